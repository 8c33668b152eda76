// Stand-in for Minecraft's Player (with the Entity and LivingEntity members the code uses): a
// profile, Forge's persistent data, and messages shown to the player printed as they arrive.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public abstract class Player {
    private final GameProfile profile;
    private final CompoundTag persistentData = new CompoundTag();
    public int f_19797_;
    public float f_20883_, f_20884_, f_19859_, f_20885_, f_20886_;

    protected Player(GameProfile profile) { this.profile = profile; }

    public CompoundTag getPersistentData() { return persistentData; }
    public UUID m_20148_() { return profile.getId(); }
    public GameProfile m_36316_() { return profile; }
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }
    public void m_213846_(Component message) { System.out.println("[" + profile.getName() + "] " + message.getString()); }
    public boolean m_36170_(PlayerModelPart part) { return false; }
    public void m_6034_(double x, double y, double z) {}
    public void m_146922_(float yaw) {}
}
