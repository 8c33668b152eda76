/*
 * Checks SkinCache with stub compose, release and failure callbacks. A texture is composed per
 * player only for a valid appearance that differs from the last one set. A failure, whether thrown
 * or null, keeps the last good texture and is reported. The old texture is released after its
 * replacement is stored, and reload composes again for every known player.
 */
package com.valnelio.client;

import static org.junit.jupiter.api.Assertions.*;

import com.valnelio.Appearance;
import com.valnelio.Catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SkinCacheTest {
	final UUID p = new UUID(0, 1), q = new UUID(0, 2);
	final List<String> released = new ArrayList<>();
	final List<UUID> failed = new ArrayList<>();
	/** The next compose result: "!" throws. */
	String out;
	/**
	 * Number of compose calls, used to show when composing is skipped.
	 */
	int calls;
	SkinCache<String> cache;
	Appearance a, b, bad;

	@BeforeEach
	void setUp() {
		Catalog.load();
		a = Appearance.defaults();
		b = a.with(4, "short_white");
		bad = b.with(0, "female_skin_base_a");
		// Compose returns out; a null return counts as a failure just like a throw.
		cache = new SkinCache<>((player, appearance) -> {
			calls++;
			if ("!".equals(out)) throw new Exception("broken");
			return out;
		}, texture -> {
			// The replacement is already in place when the old texture is released.
			assertNotEquals(texture, cache.get(p));
			released.add(texture);
		}, (player, e) -> failed.add(player));
	}

	@Test
	void setBuildsValidChangesAndKeepsLastGood() {
		out = "t1";
		cache.set(p, bad);
		// The female base with short_white hair is invalid, so nothing is composed or stored.
		assertEquals(0, calls);
		assertNull(cache.get(p));
		cache.set(p, a);
		cache.set(p, Appearance.defaults());
		// An equal appearance set again is not composed a second time.
		assertEquals(1, calls);
		assertEquals("t1", cache.get(p));
		out = "!";
		cache.set(p, b);
		out = null;
		cache.set(p, b);
		// A throw and a null result each report the player once.
		assertEquals(List.of(p, p), failed);
		cache.set(p, bad);
		// The invalid appearance is skipped again, so the count stays at 3 and t1 is neither
		// replaced nor released.
		assertEquals(3, calls);
		assertEquals("t1", cache.get(p));
		assertTrue(released.isEmpty());
		out = "t2";
		cache.set(p, b);
		assertEquals("t2", cache.get(p));
		assertEquals(List.of("t1"), released);
	}

	@Test
	void reloadRemoveAndClear() {
		out = "t1";
		cache.set(p, a);
		out = "!";
		cache.set(q, a);
		out = "t2";
		cache.reload();
		// Reload composes again for p and for q, even though q's only compose failed, taking calls
		// from 2 to 4.
		assertEquals(4, calls);
		assertEquals("t2", cache.get(q));
		assertEquals(List.of("t1"), released);
		cache.remove(p);
		assertNull(cache.get(p));
		// remove releases the texture the player held.
		assertEquals(List.of("t1", "t2"), released);
		cache.clear();
		assertNull(cache.get(q));
		assertEquals(List.of("t1", "t2", "t2"), released);
		// A player whose only compose failed has nothing to release.
		out = "!";
		cache.set(p, a);
		cache.clear();
		cache.remove(q);
		// The failed compose stored nothing for p, and q is already gone, so nothing more is
		// released.
		assertEquals(3, released.size());
	}
}
