// Stand-in for Forge's ServerLifecycleHooks: the running server, set by the host.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer server;

    public static MinecraftServer getCurrentServer() { return server; }
    public static void setCurrentServer(MinecraftServer current) { server = current; }

    private ServerLifecycleHooks() {}
}
