/*
 * Two keys in a player's persisted CompoundTag record the skin choice: enabled returns the PROFILE
 * flag, reset applies m_128473_ to APPEARANCE and stores true under PROFILE, and custom applies
 * m_128473_ to PROFILE.
 */
package com.valnelio;

import net.minecraft.nbt.CompoundTag;

public final class ProfileSkinState {
    public static final String APPEARANCE = "valnelio_appearance";
    public static final String PROFILE = "valnelio_profile_skin";

    public static boolean enabled(CompoundTag persisted) { return persisted.m_128471_(PROFILE); }
    public static void reset(CompoundTag persisted) { persisted.m_128473_(APPEARANCE); persisted.m_128379_(PROFILE, true); }
    public static void custom(CompoundTag persisted) { persisted.m_128473_(PROFILE); }

    private ProfileSkinState() {}
}
