/*
 * Connects incoming Network packets to client actions, such as catalog reloads, editor requests,
 * appearance syncs and save results. It also rebuilds the skin textures when resources reload.
 */
package com.valnelio.client;

import com.mojang.logging.LogUtils;
import com.valnelio.Network;
import com.valnelio.RuntimeCatalog;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "valnelio", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		// The handlers are set inside enqueueWork, so they are installed on the main client thread
		// and not during parallel mod setup.
		event.enqueueWork(() -> {
			Network.onCatalog = payload -> {
				// Textures are rebuilt only when the catalog accepts the payload.
				if (RuntimeCatalog.accept(payload)) SkinTextures.reload();
			};
			Network.onProfileSkin = () -> {
				// Profile-skin mode drops any waiting request and closes an editor that is open.
				ClientEvents.pending = null;
				if (Minecraft.m_91087_().f_91080_ instanceof CreationScreen)
					Minecraft.m_91087_().m_91152_(null);
			};
			Network.onOpen = payload -> {
				LogUtils.getLogger().info("Creation Open received token={} replacingPending={}",
						payload.token().hashCode(), ClientEvents.pending != null);
				ClientEvents.pending = payload;
			};
			Network.onSync = payload -> {
				// A sync that is not removed and holds an invalid appearance is ignored, and the
				// old texture stays.
				if (payload.removed()) SkinTextures.remove(payload.player());
				else if (payload.appearance().valid()) SkinTextures.set(payload.player(), payload.appearance());
			};
			Network.onResult = payload -> {
				if (Minecraft.m_91087_().f_91080_ instanceof CreationScreen current) current.result(payload);
				else {
					LogUtils.getLogger().warn("Creation result without editor token={} success={}",
							payload.token().hashCode(), payload.success());
					if (Minecraft.m_91087_().f_91074_ != null)
						Minecraft.m_91087_().f_91074_.m_5661_(
								Component.m_237115_(payload.message()), false);
				}
			};
		});
	}

	@SubscribeEvent
	public static void reload(RegisterClientReloadListenersEvent event) {
		event.registerReloadListener((ResourceManagerReloadListener) manager -> SkinTextures.reload());
	}
}
