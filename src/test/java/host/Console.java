package host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import com.valnelio.Appearance;
import com.valnelio.Network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/** The example host for a test: lines in, printed text out, and every message sent recorded. */
public final class Console implements AutoCloseable {
	record Sent(String to, Object message, long tick) {}

	private static final AtomicLong TICKS = new AtomicLong();

	final Host host;
	final List<Sent> sent = new CopyOnWriteArrayList<>();

	Console(Path dir) throws IOException {
		host = Host.start(dir.resolve("world"), dir.resolve("config"));
		MinecraftForge.EVENT_BUS.register(Console.class);
		SimpleChannel.Transport transport = SimpleChannel.transport;
		SimpleChannel.transport = (target, message, receive) -> {
			sent.add(new Sent(target == null ? "server" : target.m_36316_().getName(), message, TICKS.get()));
			transport.deliver(target, message, receive);
		};
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START) TICKS.incrementAndGet();
	}

	String run(String... lines) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			for (String line : lines) host.run(line);
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString(StandardCharsets.UTF_8);
		out.print(text);
		return text;
	}

	/** The messages of that type sent to that player, or to "server". */
	<T> List<T> to(String name, Class<T> type) {
		return sent.stream().filter(s -> s.to.equals(name) && type.isInstance(s.message)).map(s -> type.cast(s.message)).toList();
	}

	<T> T last(String name, Class<T> type) {
		List<T> all = to(name, type);
		return all.get(all.size() - 1);
	}

	/** The player's file in the world under dir, where the server's player list keeps it. */
	static Path file(Path dir, String name) {
		return new MinecraftServer(dir.resolve("world")).m_6846_().file(Host.uuid(name));
	}

	/** The persistent data saved in the player's file. */
	static CompoundTag saved(Path dir, String name) throws IOException {
		return NbtIo.m_128937_(file(dir, name).toFile()).m_128469_("ForgeData");
	}

	/** The client sends a Save of its own, as a modified client could. */
	void save(UUID token, Appearance look) {
		host.client(() -> {
			Network.CHANNEL.sendToServer(new Network.Save(token, look));
			return null;
		});
	}

	/** A size x size PNG, every pixel argb. */
	static void png(Path file, int size, int argb) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, argb);
		Files.createDirectories(file.getParent());
		ImageIO.write(image, "png", file.toFile());
	}

	@Override
	public void close() {
		host.close();
	}
}
