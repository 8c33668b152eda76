/*
 * Checks the server's side of the mod through a Console: the startup catalog, importing custom
 * part PNGs from the config folders, and what a joining player receives. It also covers the
 * skinopen and setbaseskin commands, resending a look on death and on a change of dimension, and
 * reading looks saved in an older format. Each test starts a host in its own temp folder. It
 * drives the host with typed lines, then checks the messages recorded per recipient and the player
 * files on disk.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnelio.Appearance;
import com.valnelio.Catalog;
import com.valnelio.Network;
import com.valnelio.ServerEvents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import launch.InHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The server's jobs, run from the example host's lines. */
@ExtendWith(InHost.class)
class ServerJobsTest {
	@TempDir
	Path dir;

	/**
	 * Which players the syncs were about, each id once and sorted, whatever their number or order.
	 */
	private static List<UUID> subjects(List<Network.Sync> syncs) {
		return syncs.stream().map(Network.Sync::player).distinct().sorted().toList();
	}

	@Test
	void modStart() throws IOException {
		try (Console console = new Console(dir)) {
			// Base options are listed in catalog order, the male base before the female one.
			assertEquals(List.of("male_skin_base_a", "female_skin_base_a"), Catalog.options("base").stream().map(Catalog.Option::id).toList());
			String out = console.run("join Alice", "/charactermemu skinopen Alice");
			// Read on the server thread through host.server; only the four packaged hair options
			// exist, because no custom PNG was written.
			assertEquals(4, console.host.server(() -> Catalog.options("hair")).size(), "no packaged part is taken as a custom one");
			assertTrue(out.contains("[screen] opened CreationScreen"), out);
			assertTrue(out.contains("[command] Opened the character editor for Alice"), out);
		}
	}

	@Test
	void partImport() throws IOException {
		// The braid is put under "famale", and the assertions further on expect it as
		// female_custom_hair_braid with that folder gone.
		Path human = dir.resolve("config/valnelio/human");
		Console.png(human.resolve("famale/hair/braid.png"), 64, 0xFF804020);
		Console.png(human.resolve("male/hair/crest.png"), 64, 0xFF804020);
		// At 32x32 this image is not registered, unlike the 64x64 crest.
		Console.png(human.resolve("male/hair/small.png"), 32, 0xFF804020);
		try (Console console = new Console(dir)) {
			console.run("join Alice");
			for (String id : List.of("male_custom_hair_crest", "female_custom_hair_braid")) {
				// Each imported part must exist in both the server's catalog and the client's.
				assertNotNull(console.host.server(() -> Catalog.option("hair", id)), id);
				assertNotNull(console.host.client(() -> Catalog.option("hair", id)), id);
			}
			assertNull(console.host.server(() -> Catalog.option("hair", "male_custom_hair_small")));
			assertFalse(Files.exists(human.resolve("famale")));
			// Counts only folders exactly two levels below human; after the import there are nine.
			try (Stream<Path> folders = Files.find(human, 2, (path, attributes) -> attributes.isDirectory() && path.getNameCount() == human.getNameCount() + 2)) {
				assertEquals(9, folders.count());
			}
		}
	}

	@Test
	void join() throws IOException {
		try (Console console = new Console(dir)) {
			// Alice saves with E, leaves and rejoins, yet she has received only one Open, the one
			// from her first join, and it asked for the defaults.
			console.run("join Alice", "key 69", "leave Alice", "join Alice", "join Bob");
			Network.Open open = console.last("Alice", Network.Open.class);
			assertEquals(1, console.to("Alice", Network.Open.class).size());
			assertTrue(open.required());
			assertEquals(Appearance.defaults(), open.appearance());
			assertTrue(console.last("Bob", Network.Open.class).required());
			// Each player has Syncs about both players.
			List<UUID> both = Stream.of("Alice", "Bob").map(Host::uuid).sorted().toList();
			assertEquals(both, subjects(console.to("Bob", Network.Sync.class)));
			assertEquals(both, subjects(console.to("Alice", Network.Sync.class)));
		}
	}

	@Test
	void skinOpen() throws IOException {
		try (Console console = new Console(dir)) {
			console.run("join Alice", "key 69");
			Appearance look = console.last("server", Network.Save.class).appearance();
			String out = console.run("/charactermemu skinopen Alice", "/charactermemu skinopen Nobody");
			assertTrue(out.contains("[command] Opened the character editor for Alice") && out.contains("[screen] opened CreationScreen"), out);
			// The token is taken from the same Open, so this checks only the look and that
			// required is false on a reopen.
			assertEquals(new Network.Open(console.last("Alice", Network.Open.class).token(), look, false), console.last("Alice", Network.Open.class));
			assertTrue(out.contains("[command] failed: No player was found"), out);
		}
	}

	@Test
	void setBaseSkin() throws IOException {
		try (Console console = new Console(dir)) {
			console.run("join Alice", "key 69", "/charactermemu skinopen Alice");
			UUID token = console.last("Alice", Network.Open.class).token();
			String out = console.run("/charactermemu setbaseskin Alice");
			assertTrue(out.contains("[command] Reset the character of Alice to the profile skin"), out);
			assertTrue(out.contains("[Alice] Your profile skin has been restored") && out.contains("[screen] closed"), out);
			CompoundTag persisted = Console.saved(dir, "Alice").m_128469_("PlayerPersisted");
			// The reset sets the profile flag and removes the saved look, and Bob-side clients get
			// a Sync marked removed.
			assertTrue(persisted.m_128471_("valnelio_profile_skin") && !persisted.m_128441_("valnelio_appearance"));
			assertTrue(console.last("Alice", Network.Sync.class).removed());
			// A Save that uses the token from before the reset is answered missing.
			console.save(token, Appearance.defaults());
			console.run("wait 0.2");
			assertEquals("valnelio.result.missing", console.last("Alice", Network.Result.class).message());

			console.run("/charactermemu skinopen Alice", "key 69");
			Path file = Console.file(dir, "Alice");
			// Putting a directory in place of the player file makes the write fail; the command
			// then reports it, and the server still holds Alice's look.
			Files.delete(file);
			Files.createDirectory(file);
			out = console.run("/charactermemu setbaseskin Alice");
			assertTrue(out.contains("[command] failed: Could not save the player file"), out);
			assertNotNull(console.host.server(() -> ServerEvents.appearance(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(Host.uuid("Alice")))));
			Files.delete(file);
		}
	}

	@Test
	void keepingTheLook() throws IOException {
		try (Console console = new Console(dir)) {
			console.run("join Bob", "key 69", "leave Bob", "join Alice", "key 69", "join Bob");
			// Messages to Bob are grouped by the server tick in which they were sent; the busiest
			// tick carries four.
			Map<String, Long> perTick = console.sent.stream().filter(sent -> sent.to().equals("Bob")).collect(Collectors.groupingBy(sent -> sent.tick() + "", Collectors.counting()));
			assertEquals(4, perTick.values().stream().mapToLong(Long::longValue).max().orElseThrow());
			Appearance look = console.last("server", Network.Save.class).appearance();
			UUID token = console.last("Alice", Network.Open.class).token();
			// Each of death and a dimension change sends Bob exactly one new Sync with Alice's
			// saved look.
			for (String line : List.of("die Alice", "dim Alice")) {
				int before = console.to("Bob", Network.Sync.class).size();
				console.run(line);
				assertEquals(new Network.Sync(Host.uuid("Alice"), look, false), console.last("Bob", Network.Sync.class));
				assertEquals(before + 1, console.to("Bob", Network.Sync.class).size());
			}
			// Neither event opens the editor for Alice again.
			assertEquals(1, console.to("Alice", Network.Open.class).size());
			assertTrue(console.run("skin Bob").contains("in world valnelio:skins/"));
			// While Bob is present his skin is a mod texture; once he leaves it falls back to the
			// default one.
			assertTrue(console.run("leave Bob", "skin Bob").contains("in world minecraft:textures/entity/player/wide/steve.png"));

			// After a stop and a fresh join, the token from the last session is answered missing.
			console.run("stop", "join Alice");
			console.save(token, look);
			console.run("wait 0.2");
			assertEquals("valnelio.result.missing", console.last("Alice", Network.Result.class).message());
		}
	}

	@Test
	void oldSavedLooks() throws IOException {
		// A version-1 look with named parts is written into Alice's file before the host starts.
		CompoundTag look = new CompoundTag();
		look.m_128405_("version", 1);
		for (String[] part : new String[][] {{"base", "male_skin_base_a"}, {"eyes", "blue"}, {"facial_hair", "none"}, {"hair", "long_red"}, {"eyebrows", "black"}}) look.m_128359_(part[0], part[1]);
		CompoundTag persisted = new CompoundTag(), forge = new CompoundTag(), root = new CompoundTag();
		persisted.m_128365_("valnelio_appearance", look);
		forge.m_128365_("PlayerPersisted", persisted);
		root.m_128365_("ForgeData", forge);
		Files.createDirectories(Console.file(dir, "Alice").getParent());
		NbtIo.write(root, Console.file(dir, "Alice").toFile());
		try (Console console = new Console(dir)) {
			console.run("join Alice");
			// Reading the old look yields six parts and four colours, and since a look exists no
			// Open is sent.
			assertEquals(new Appearance(List.of("male_skin_base_a", "white", "none", "none", "long_white", "white"), List.of(2187416, 0x202020, 11290675, 4669250)),
					console.last("Alice", Network.Sync.class).appearance());
			assertTrue(console.to("Alice", Network.Open.class).isEmpty());
		}
	}
}
