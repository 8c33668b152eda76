/*
 * Defines the mod's packet channel, the message records carried over it and a per-player outbound
 * queue for server-to-client traffic. init registers each message type with a fixed discriminator
 * and routes received client-bound messages to the replaceable static handler fields. The one
 * server-bound message, Save, goes to ServerEvents.save only when a sender is attached. Server
 * code adds messages with send, which only buffers them. flush then drains at most four messages
 * per player in the server's m_11314_ list and discards queues whose UUID m_11259_ no longer
 * resolves, so nothing reaches a client until flush runs.
 */
package com.valnelio;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Network {
    private static final String VERSION = "9";
    /**
     * Both predicates accept only the exact VERSION string, so a peer reporting another version,
     * or none (equals on null is false), is rejected in either direction.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("valnelio", "main"),
            () -> VERSION, version -> VERSION.equals(version), version -> VERSION.equals(version));

    public record ProfileSkin() {}
    /**
     * In each record, write and read handle the same fields in the same order; changing one
     * without the other shifts every later field in the stream.
     */
    public record Open(UUID token, Appearance appearance, boolean required) {
        static Open read(FriendlyByteBuf buffer) {
            return new Open(buffer.m_130259_(), Appearance.read(buffer), buffer.readBoolean());
        }
        void write(FriendlyByteBuf buffer) { buffer.m_130077_(token); appearance.write(buffer); buffer.writeBoolean(required); }
    }
    public record Save(UUID token, Appearance appearance) {
        static Save read(FriendlyByteBuf buffer) { return new Save(buffer.m_130259_(), Appearance.read(buffer)); }
        void write(FriendlyByteBuf buffer) { buffer.m_130077_(token); appearance.write(buffer); }
    }
    public record Sync(UUID player, Appearance appearance, boolean removed) {
        static Sync read(FriendlyByteBuf buffer) { return new Sync(buffer.m_130259_(), Appearance.read(buffer), buffer.readBoolean()); }
        void write(FriendlyByteBuf buffer) { buffer.m_130077_(player); appearance.write(buffer); buffer.writeBoolean(removed); }
    }
    /**
     * The message string is capped at 256 on both write and read, so a longer message fails on the
     * sending side rather than being cut.
     */
    public record Result(UUID token, boolean success, String message) {
        static Result read(FriendlyByteBuf buffer) { return new Result(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130136_(256)); }
        void write(FriendlyByteBuf buffer) { buffer.m_130077_(token); buffer.writeBoolean(success); buffer.m_130072_(message, 256); }
    }

    /**
     * Client-side code can reassign these public hooks. Until then, Open and Result are logged as
     * errors showing only the token's hash, and the other three are ignored.
     */
    public static Consumer<RuntimeCatalog.Chunk> onCatalog = chunk -> {};
    public static Runnable onProfileSkin = () -> {};
    public static Consumer<Open> onOpen = open -> LogUtils.getLogger().error("Creation Open received before client handler setup token={}", open.token().hashCode());
    public static Consumer<Sync> onSync = sync -> {};
    public static Consumer<Result> onResult = result -> LogUtils.getLogger().error("Creation Result received before client handler setup token={} success={}", result.token().hashCode(), result.success());

    /**
     * Discriminators 0 to 5 must match on client and server. consumerMainThread runs each handler
     * on the receiving side's main thread rather than the network thread.
     */
    public static void init() {
        CHANNEL.messageBuilder(RuntimeCatalog.Chunk.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RuntimeCatalog.Chunk::write).decoder(RuntimeCatalog.Chunk::read)
                .consumerMainThread((message, context) -> onCatalog.accept(message)).add();
        // ProfileSkin has no fields, so its encoder writes nothing and its decoder just builds an
        // empty record.
        CHANNEL.messageBuilder(ProfileSkin.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {}).decoder(buffer -> new ProfileSkin())
                .consumerMainThread((message, context) -> onProfileSkin.run()).add();
        CHANNEL.messageBuilder(Open.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Open::write).decoder(Open::read).consumerMainThread((message, context) -> onOpen.accept(message)).add();
        CHANNEL.messageBuilder(Save.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Save::write).decoder(Save::read).consumerMainThread((message, context) -> {
                    // Without a sending player the save is not applied; it is only logged, with
                    // the token's hash instead of the token.
                    var sender = context.get().getSender();
                    if (sender != null) ServerEvents.save(sender, message);
                    else LogUtils.getLogger().warn("Creation Save without authenticated sender token={}", message.token().hashCode());
                }).add();
        CHANNEL.messageBuilder(Sync.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::write).decoder(Sync::read).consumerMainThread((message, context) -> onSync.accept(message)).add();
        CHANNEL.messageBuilder(Result.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Result::write).decoder(Result::read).consumerMainThread((message, context) -> onResult.accept(message)).add();
    }

    /**
     * Keyed by player UUID. send creates entries lazily, and flush removes them once they are
     * emptied or their UUID no longer resolves.
     */
    private static final Map<UUID, ArrayDeque<Object>> QUEUES = new HashMap<>();
    public static void send(ServerPlayer player, Object message) {
        var queue = QUEUES.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
        // Once a queue holds 2048 messages, the new message is dropped after f_8906_.m_9942_ is
        // called with the overflow text.
        if (queue.size() >= 2048) { player.f_8906_.m_9942_(Component.m_237113_("RPG Player synchronization overflow")); return; }
        queue.add(message);
    }
    /**
     * forget discards one player's unsent messages; clearQueues discards every player's.
     */
    public static void forget(UUID player) { QUEUES.remove(player); }
    public static void clearQueues() { QUEUES.clear(); }
    public static void flush(MinecraftServer server) {
        QUEUES.keySet().removeIf(id -> server.m_6846_().m_11259_(id) == null);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            var queue = QUEUES.get(player.m_20148_());
            // Messages leave in FIFO order, at most four per player per flush: a queue of 10 needs
            // three calls, sending 4, 4 and then 2.
            for (int i = 0; queue != null && i < 4 && !queue.isEmpty(); i++) CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), queue.remove());
            // Removing an emptied queue keeps idle players out of the map; the next send creates a
            // fresh one.
            if (queue != null && queue.isEmpty()) QUEUES.remove(player.m_20148_());
        }
    }

    private Network() {}
}
