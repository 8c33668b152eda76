/*
 * Hooks the start of three player methods. When SkinTextures has a composed skin for the player's
 * UUID, each hook returns the composed location, its model name, or true for the loaded check, and
 * the original method is skipped. With no composed skin no value is set, so the original code runs
 * as before.
 */
package com.valnelio.mixin.client;

import com.valnelio.client.SkinTextures;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin {
    /// 为世界中的玩家使用组合后的换肤纹理。
    @Inject(method = "getSkinTextureLocation", at = @At("HEAD"), cancellable = true)
    private void valnelio$skin(CallbackInfoReturnable<ResourceLocation> callback) {
        // The cast through Object is needed because the mixin class doesn't extend the target; at
        // runtime this is the player.
        ResourceLocation skin = SkinTextures.get(((AbstractClientPlayer) (Object) this).m_20148_());
        // Setting a return value on a cancellable callback skips the rest of the original method.
        if (skin != null) callback.setReturnValue(skin);
    }

    /// 使用换肤所选的模型名称。
    @Inject(method = "getModelName", at = @At("HEAD"), cancellable = true)
    private void valnelio$model(CallbackInfoReturnable<String> callback) {
        String model = SkinTextures.modelName(((AbstractClientPlayer) (Object) this).m_20148_());
        if (model != null) callback.setReturnValue(model);
    }

    /// 已注册换肤纹理时报告皮肤已加载，使原版默认皮肤不会胜出。
    @Inject(method = "isSkinLoaded", at = @At("HEAD"), cancellable = true)
    private void valnelio$loaded(CallbackInfoReturnable<Boolean> callback) {
        // Uses the same lookup as the skin hook, so the skin counts as loaded exactly when a
        // composed location would be returned.
        if (SkinTextures.get(((AbstractClientPlayer) (Object) this).m_20148_()) != null) {
            callback.setReturnValue(true);
        }
    }
}
