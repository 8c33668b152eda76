/*
 * On the client, keeps the last editor-open request until a player and a level exist, then shows
 * it or updates the editor already open.
 */
package com.valnelio.client;

import com.valnelio.Network;
import com.valnelio.RuntimeCatalog;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "valnelio", value = Dist.CLIENT)
public final class ClientEvents {
	/**
	 * Written by the Open handler set in ClientSetup. A newer request replaces one that has not
	 * been used yet.
	 */
	static Network.Open pending;

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		Minecraft mc = Minecraft.m_91087_();
		// A pending editor opens only once the player and level exist.
		if (event.phase != TickEvent.Phase.END || pending == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
		Network.Open opened = pending;
		// Cleared before the screen is shown, so each request opens at most once.
		pending = null;
		// An editor already on screen is renewed rather than replaced.
		if (mc.f_91080_ instanceof CreationScreen screen) screen.renew(opened);
		else mc.m_91152_(new CreationScreen(opened));
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Logging out drops any waiting request, the cached skin textures and the catalog.
		pending = null;
		SkinTextures.clear();
		RuntimeCatalog.disconnect();
	}
}
