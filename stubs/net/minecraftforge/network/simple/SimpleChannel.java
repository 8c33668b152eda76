// Stand-in for Forge's SimpleChannel: each message is written by its encoder under its id and
// read back by the decoder registered for that id; the host's transport carries the bytes and runs
// the consumer on the receiving side's thread.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Carries one message: to a player, or to the server when the target is null. */
    public interface Transport {
        void deliver(ServerPlayer target, Object message, Consumer<ServerPlayer> receiveFromSender);
    }

    public static volatile Transport transport;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    /**
     * Direction is ignored here; Forge checks it on receipt.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(this, type, id); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) { deliver(target.player(), message); }
    public <M> void sendToServer(M message) { deliver(null, message); }

    @SuppressWarnings("unchecked")
    private void deliver(ServerPlayer target, Object message) {
        MessageBuilder<Object> type = (MessageBuilder<Object>) byClass.get(message.getClass());
        FriendlyByteBuf out = new FriendlyByteBuf();
        // The id goes out as a VarInt; Forge writes the index as one unsigned byte.
        out.m_130130_(type.id);
        type.encoder.accept(message, out);
        byte[] bytes = out.array();
        transport.deliver(target, message, sender -> {
            FriendlyByteBuf in = new FriendlyByteBuf(bytes);
            MessageBuilder<Object> received = (MessageBuilder<Object>) byId.get(in.m_130242_());
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            // The context carries only the sender, and nothing marks the packet handled as Forge
            // does.
            received.consumer.accept(received.decoder.apply(in), () -> context);
        });
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            channel.byClass.put(type, this);
            channel.byId.put(id, this);
        }
    }
}
