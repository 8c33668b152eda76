// Stand-in for Minecraft's PlayerList: the online players, and each player's file
// <world>/playerdata/<uuid>.dat with Forge's persistent data under "ForgeData".
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /**
     * Helper absent from Minecraft's PlayerList.
     */
    public Path file(UUID id) { return server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat"); }

    /**
     * Writes only ForgeData, while Minecraft saves the whole player and logs, not throws, on a
     * write failure.
     */
    public void m_6765_(ServerPlayer player) {
        CompoundTag root = new CompoundTag();
        root.m_128365_("ForgeData", player.getPersistentData().m_6426_());
        Path file = file(player.m_20148_());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(root, file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
