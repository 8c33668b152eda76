// Stand-in for Forge's NetworkEvent: the context a message arrives in.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The player who sent a message to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }
    }
}
