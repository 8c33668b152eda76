/*
 * Creates three interface sound events in the valnelio namespace and plays them through a sound
 * manager passed in by the caller.
 */
package com.valnelio.client;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/// 界面中悬停、选择和确认反馈所用的音效。
final class UiSounds {
    /// 鼠标悬停反馈。
    static final SoundEvent HOVER = event("hover");

    /// 选择反馈。
    static final SoundEvent SELECT = event("select");

    /// 确认反馈。
    static final SoundEvent CONFIRM = event("confirm");

    /**
     * Ids become valnelio:ui.<name>, for example valnelio:ui.hover, so the sound definitions
     * need matching names.
     */
    private static SoundEvent event(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("valnelio", "ui." + name));
    }

    /**
     * Builds the sound instance that play hands to the manager, on every call.
     */
    static SimpleSoundInstance instance(SoundEvent event) {
        return SimpleSoundInstance.m_119752_(event, 1.0F);
    }

    /// 通过给定的音效管理器立即播放反馈。
    static void play(SoundManager manager, SoundEvent event) {
        manager.m_120367_(instance(event));
    }

    private UiSounds() {
    }
}
