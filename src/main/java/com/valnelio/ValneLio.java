/*
 * Mod entry point: loads the built-in catalog, scans packaged PNGs under assets/valnelio/human in
 * the mod file, registers network messages, then subscribes ServerEvents to the Forge event bus.
 */
package com.valnelio;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod(ValneLio.MOD_ID)
public final class ValneLio {
    public static final String MOD_ID = "valnelio";

    public ValneLio() {
        Catalog.load();
        RuntimeCatalog.loadPackaged(ModList.get().getModFileById(MOD_ID).getFile().findResource("assets", MOD_ID, "human"));
        Network.init();
        MinecraftForge.EVENT_BUS.register(ServerEvents.class);
    }
}
