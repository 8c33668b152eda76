// Stand-in for Minecraft's server-side connection of a player: a disconnect is printed and
// recorded; the host removes the player at the end of the tick.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private volatile Component disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void m_9942_(Component reason) {
        if (disconnected != null) return;
        disconnected = reason;
        System.out.println("[disconnect] " + player.m_36316_().getName() + ": " + reason.getString());
    }

    public boolean isDisconnected() { return disconnected != null; }
}
