// Stand-in for Minecraft's server: a world folder and its player list.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path world;
    private final PlayerList players = new PlayerList(this);

    public MinecraftServer(Path world) { this.world = world; }

    public PlayerList m_6846_() { return players; }
    public Path m_129843_(LevelResource resource) { return world.resolve(resource.getId()); }
}
