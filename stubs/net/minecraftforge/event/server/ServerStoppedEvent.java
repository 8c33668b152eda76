// Stand-in for Forge's ServerStoppedEvent: posted once a server has stopped.
package net.minecraftforge.event.server;

public class ServerStoppedEvent {}
