/*
 * Applies the same skin and model overrides to player list entries, keyed by the UUID that the
 * entry's m_105312_() object gives through getId(). This lets displays that read list entries
 * instead of entities show the composed skin.
 */
package com.valnelio.mixin.client;

import com.valnelio.client.SkinTextures;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public abstract class PlayerInfoMixin {
    /// 通过玩家列表身份为非实体显示提供相同的换肤纹理。
    @Inject(method = "getSkinLocation", at = @At("HEAD"), cancellable = true)
    private void valnelio$skin(CallbackInfoReturnable<ResourceLocation> callback) {
        // The cache is keyed only by UUID, so an entry whose id matches a player's gets the same
        // skin as the entity hook.
        ResourceLocation skin = SkinTextures.get(((PlayerInfo) (Object) this).m_105312_().getId());
        if (skin != null) callback.setReturnValue(skin);
    }

    /// 让玩家列表条目使用与角色相同的模型名称。
    @Inject(method = "getModelName", at = @At("HEAD"), cancellable = true)
    private void valnelio$model(CallbackInfoReturnable<String> callback) {
        String model = SkinTextures.modelName(((PlayerInfo) (Object) this).m_105312_().getId());
        if (model != null) callback.setReturnValue(model);
    }
}
