// Stand-in for Minecraft's client-side player: without a mod it shows the default skin, not yet
// loaded.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(profile); }

    public ResourceLocation getSkinTextureLocation() { return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"); }
    public String getModelName() { return "default"; }
    public boolean isSkinLoaded() { return false; }
}
