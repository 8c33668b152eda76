// Stand-in for Minecraft's player list entry: without a mod it shows the default skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile m_105312_() { return profile; }
    public ResourceLocation getSkinLocation() { return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"); }
    public String getModelName() { return "default"; }
}
