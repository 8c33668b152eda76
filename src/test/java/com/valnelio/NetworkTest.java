/*
 * Checks the outgoing Result queue kept per player. A full queue disconnects the player and drops
 * the new message. flush sends four messages per player per call in the cases shown and drops the
 * queue of a player no longer listed on the server. SimpleChannel.transport is replaced so that
 * every send is recorded as "name:message".
 */
package com.valnelio;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NetworkTest {
    private final MinecraftServer server = new MinecraftServer(Path.of("world"));
    private final List<String> sent = new ArrayList<>();

    private ServerPlayer player(String name) {
        return new ServerPlayer(server, new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * A success Result whose id and text both come from i, so the order of sends can be read back.
     */
    private static Network.Result message(int i) {
        return new Network.Result(new UUID(0, i), true, "m" + i);
    }

    @BeforeAll
    static void init() {
        Network.init();
    }

    @BeforeEach
    void setUp() {
        // Queues are static, so they are emptied before and after every case to keep them from
        // leaking between cases.
        Network.clearQueues();
        SimpleChannel.transport = (target, message, receive) -> sent.add(target.m_36316_().getName() + ":" + ((Network.Result) message).message());
    }

    @AfterEach
    void tearDown() {
        Network.clearQueues();
        SimpleChannel.transport = null;
    }

    @Test
    void sendDisconnectsAtCapacityAndDropsTheNewMessage() {
        var player = player("p");
        // Without this the player would be treated as gone at flush, as the next case shows.
        server.m_6846_().m_11314_().add(player);
        for (int i = 0; i < 2048; i++) Network.send(player, message(i));
        assertFalse(player.f_8906_.isDisconnected());
        // 2048 queued messages leave the player connected; the 2049th disconnects them.
        Network.send(player, message(2048));
        assertTrue(player.f_8906_.isDisconnected());
        // 513 flushes at four each can send 2052 messages, enough to empty the queue. Only 2048
        // arrive, ending at m2047, so m2048 was never queued.
        for (int i = 0; i < 513; i++) Network.flush(server);
        assertEquals(2048, sent.size());
        assertEquals("p:m2047", sent.get(2047));
    }

    @Test
    void flushSendsFourPerPlayerAndDropsQueuesOfPlayersGone() {
        var a = player("a");
        var b = player("b");
        var gone = player("gone");
        server.m_6846_().m_11314_().addAll(List.of(a, b));
        // Five messages each for a, b and a player not in the server list.
        for (int i = 0; i < 5; i++) for (var player : List.of(a, b, gone)) Network.send(player, message(i));
        Network.flush(server);
        // Four for a, then four for b, in list order; nothing for the absent player.
        assertEquals(List.of("a:m0", "a:m1", "a:m2", "a:m3", "b:m0", "b:m1", "b:m2", "b:m3"), sent);
        // Adding the player back shows that its queue was discarded: the second flush sends only
        // m4 for a and b.
        server.m_6846_().m_11314_().add(gone);
        sent.clear();
        Network.flush(server);
        assertEquals(List.of("a:m4", "b:m4"), sent);
    }
}
