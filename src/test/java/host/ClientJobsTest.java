/*
 * Drives the client's character editor through a Console in a fresh temp folder, one scripted
 * session per test. Each run call feeds host lines such as join, click, drag, scroll, key, type,
 * draw, wait and skin, and returns what was printed. The tests read that text with regexes, and
 * they read the network messages the Console recorded for each recipient. The three tests cover
 * the editor's controls, saving against tokens that can go stale, and the skin image built from
 * the chosen parts.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnelio.Appearance;
import com.valnelio.Network;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import launch.InHost;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The client's jobs, worked by the client's player through the example host's lines. */
@ExtendWith(InHost.class)
class ClientJobsTest {
	/**
	 * The line that draw prints for the Confirm button; the tests look for it after a failed save
	 * to show the editor stayed open.
	 */
	private static final String ACTIVE_CONFIRM = "\"Confirm\" at 556,329 colour FFDED3B7";

	/**
	 * Filled anew for each test; InHost copies it onto the instance it runs in the host loader.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns capture group 1 of the first match, so each pattern needs exactly one group; with no
	 * match the assertion fails and prints the pattern and the whole text.
	 */
	private static String find(String pattern, String text) {
		Matcher matcher = Pattern.compile(pattern).matcher(text);
		assertTrue(matcher.find(), pattern + " in " + text);
		return matcher.group(1);
	}

	/**
	 * Reads the colour field's text, drawn at 86,276, as '#' plus six uppercase hex digits, for
	 * example "#36251E".
	 */
	private static String hex(String draw) {
		return find("\"(#[0-9A-F]{6})\" at 86,276", draw);
	}

	/**
	 * Every Result message sent to Alice, in the order sent, reduced to its message key.
	 */
	private static List<String> results(Console console) {
		return console.to("Alice", Network.Result.class).stream().map(Network.Result::message).toList();
	}

	@Test
	void creationEditor() throws IOException {
		// Six 64x64 hair images h1 to h6 whose pixels are all -1, which as ARGB is 0xFFFFFFFF,
		// opaque white.
		for (int i = 1; i <= 6; i++) Console.png(dir.resolve("config/valnelio/human/male/hair/h" + i + ".png"), 64, -1);
		try (Console console = new Console(dir)) {
			String out = console.run("join Alice", "draw");
			for (String tab : List.of("Body", "Eyes", "Facial hair", "Hair", "Eyebrows")) assertTrue(out.contains("\"" + tab + "\""), tab);
			// The preview's skin value is kept so the test can check that picking hair changes it.
			String skin = find("Wanderer\" skin (\\S+)", out);
			out = console.run("click 20 90", "click 20 160", "draw");
			assertTrue(out.contains("\"> Long\""), out);
			assertNotEquals(skin, find("Wanderer\" skin (\\S+)", out));
			// Scrolling the list by one row moves Short up to y 125 and takes None out of view.
			out = console.run("scroll 20 150 -1", "draw");
			assertTrue(out.contains("\"  Short\" at 19,125") && !out.contains("\"  None\""), out);

			// Four ways to set the colour: the start value, a click in the square, a drag and a
			// click on the strip; each hex call runs its lines and then reads the field.
			String before = hex(out), square = hex(console.run("click 34 270", "draw")), dragged = hex(console.run("drag 40 285 6 15", "release 40 285", "draw"));
			String strip = hex(console.run("click 66 280", "release 66 280", "draw"));
			assertEquals(4, List.of(before, square, dragged, strip).stream().distinct().count());
			// Key 259 is backspace, and seven presses clear the seven characters of "#RRGGBB"; of
			// "#12G4" the G is refused, leaving "#124".
			out = console.run("click 90 280", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type #12G4", "draw");
			assertTrue(out.contains("\"#124\" at 86,276 colour FFDB8D79"), out);
			// Key 257 is Enter; the incomplete "#124" is not taken, and the field goes back to the
			// strip's colour.
			assertTrue(console.run("key 257", "draw").contains("\"" + strip + "\" at 86,276 colour FFDED3B7"));
			assertEquals("#3366CC", hex(console.run("click 90 280", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type #3366CC", "draw")));
			assertEquals("#36251E", hex(console.run("click 135 271", "draw")));

			// These clicks change the body, after which the Facial hair tab is no longer drawn and
			// the preview uses the slim model.
			out = console.run("click 20 42", "click 130 125", "draw");
			assertFalse(out.contains("\"Facial hair\""), out);
			assertTrue(out.contains("model slim"), out);
			// Hair stays Long and keeps its colour across the body change, and dragging the
			// preview 20 pixels turns it to facing 210.0.
			out = console.run("click 20 110", "click 20 90", "click 400 150", "drag 420 150 20 0", "release 420 150", "draw");
			assertTrue(out.contains("\"> Long\"") && out.contains("facing 210.0"), out);
			assertEquals("#36251E", hex(out));

			// Under lag, E is pressed twice and Confirm is clicked, yet only one Save reaches the
			// server.
			out = console.run("lag 1", "key 69", "keyup 69", "key 69", "click 560 330", "wait 1.5");
			assertEquals(1, console.to("server", Network.Save.class).size());
			Appearance saved = console.last("server", Network.Save.class).appearance();
			// Part index 4 is the hair, and color(4) is its colour.
			assertEquals("long_white", saved.parts().get(4));
			assertEquals(0x36251E, saved.color(4));
			assertTrue(out.contains("[sound] valnelio:ui.confirm") && out.contains("[screen] closed"), out);
		}
	}

	@Test
	void saveRoundTrip() throws IOException {
		try (Console console = new Console(dir)) {
			console.run("join Alice", "join Bob");
			UUID first = console.last("Alice", Network.Open.class).token();
			Appearance look = Appearance.defaults();
			// 0x1000000 needs 25 bits, one more than an RGB colour holds, so the server answers
			// invalid; pressing E at once after that gives throttled.
			console.save(first, look.withColor(1, 0x1000000));
			String out = console.run("key 69", "keyup 69", "draw");
			assertEquals(List.of("valnelio.result.invalid", "valnelio.result.throttled"), results(console));
			assertTrue(out.contains("\"Too fast, wait a moment\"") && out.contains(ACTIVE_CONFIRM), out);

			assertTrue(console.run("/charactermemu skinopen Alice", "draw").contains("\"Session renewed, confirm again\""));
			UUID second = console.last("Alice", Network.Open.class).token();
			// A Save with the token that skinopen replaced is answered stale, the third Result.
			console.save(first, look);
			console.run("wait 0.1");
			assertEquals("valnelio.result.stale", results(console).get(2));
			assertEquals(List.of(first, second, second), console.to("Alice", Network.Open.class).stream().map(Network.Open::token).toList());

			out = console.run("key 69", "keyup 69");
			assertTrue(out.contains("[sound] valnelio:ui.confirm") && out.contains("[screen] closed"), out);
			assertEquals(new Network.Result(second, true, "valnelio.result.saved"), console.last("Alice", Network.Result.class));
			assertEquals(new Network.Sync(Host.uuid("Alice"), look, false), console.last("Bob", Network.Sync.class));
			CompoundTag data = Console.saved(dir, "Alice");
			assertEquals(look.toTag().m_128431_(), data.m_128469_("PlayerPersisted").m_128469_("valnelio_appearance").m_128431_());
			assertFalse(data.m_128461_("valnelio_save_receipt").isEmpty());
			// A second Save with the same token is still answered saved.
			console.save(second, look);
			console.run("wait 0.1");
			assertEquals(new Network.Result(second, true, "valnelio.result.saved"), console.last("Alice", Network.Result.class));

			// The lag holds the reply back past "wait 10.5", so the editor shows the no-answer
			// message and keeps Confirm usable; the late reply closes it within the next wait.
			out = console.run("/charactermemu skinopen Alice", "lag 12", "key 69", "wait 10.5", "draw");
			assertTrue(out.contains("\"No answer from the server, try again\"") && out.contains(ACTIVE_CONFIRM), out);
			assertTrue(console.run("wait 1").contains("[screen] closed"));
		}
	}

	@Test
	void composedSkins() throws IOException {
		Path human = dir.resolve("config/valnelio/human/male");
		Console.png(human.resolve("base/grey.png"), 64, 0xFF808080);
		Console.png(human.resolve("hair/veil.png"), 64, 0x80FFFFFF);
		try (Console console = new Console(dir)) {
			String out = console.run("join Alice", "click 20 165", "click 20 90", "click 20 200", "click 135 271", "key 69", "skin Alice " + dir.resolve("alice.png"));
			String location = find("in world (valnelio:skins/\\S+) model default loaded true, in list (?:\\S+) model default", out);
			assertTrue(out.contains("in list " + location + " model default"), out);
			// veil tinted chestnut (0x36251E) at half alpha over opaque grey, hair drawn after the base
			assertEquals(0xFF5B524F, ImageIO.read(dir.resolve("alice.png").toFile()).getRGB(10, 10));
			assertTrue(console.run("/charactermemu skinopen Alice", "click 130 125", "key 69", "skin Alice").contains("model slim loaded true"));
			String reset = console.run("/charactermemu setbaseskin Alice", "skin Alice", "skin Bob");
			// Splitting on the line and subtracting one counts its matches: two, one for Alice and
			// one for Bob, both back on the default skin.
			assertEquals(2, reset.split("in world minecraft:textures/entity/player/wide/steve.png model default loaded false, in list minecraft:textures/entity/player/wide/steve.png model default").length - 1, reset);
		}
	}
}
