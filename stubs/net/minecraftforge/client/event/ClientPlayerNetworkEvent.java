// Stand-in for Forge's ClientPlayerNetworkEvent: the client's own player leaves a world.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
