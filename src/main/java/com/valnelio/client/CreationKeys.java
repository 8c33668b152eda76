/*
 * Registers the editor's confirm key, which defaults to E and is active only while a GUI is open.
 */
package com.valnelio.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "valnelio", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreationKeys {
	public static final KeyMapping CONFIRM = new KeyMapping("key.valnelio.confirm",
			KeyConflictContext.GUI, InputConstants.Type.KEYSYM,
			InputConstants.KEY_E, "key.categories.valnelio");

	@SubscribeEvent
	public static void register(RegisterKeyMappingsEvent event) { event.register(CONFIRM); }

	private CreationKeys() {
	}
}
