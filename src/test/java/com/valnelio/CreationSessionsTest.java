/*
 * Checks the per-player decisions for creation attempts. A session opened by open hands out a
 * token. Attempts are refused as MISSING, STALE, THROTTLED or COMPLETED by the session state, the
 * token and the time since the last accepted attempt.
 */
package com.valnelio;

import static org.junit.jupiter.api.Assertions.*;

import com.valnelio.CreationSessions.Decision;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CreationSessionsTest {
  private final CreationSessions sessions = new CreationSessions();
  private final UUID player = UUID.randomUUID();

  @Test
  void attemptDecidesByTokenAndThrottle() {
    var other = UUID.randomUUID();
    assertEquals(Decision.MISSING, sessions.attempt(player, other, 0));
    var token = sessions.open(player);
    assertEquals(Decision.STALE, sessions.attempt(player, other, 0));
    assertEquals(Decision.ACCEPT, sessions.attempt(player, token, 100));
    assertEquals(Decision.ACCEPT, sessions.attempt(player, token, 1000));
    // Accepted at 1000, so 1499 (499 later) is throttled and 1500 (500 later) is accepted again.
    assertEquals(Decision.THROTTLED, sessions.attempt(player, token, 1499));
    assertEquals(Decision.ACCEPT, sessions.attempt(player, token, 1500));
    sessions.complete(player, token);
    assertEquals(Decision.COMPLETED, sessions.attempt(player, token, 9000));
    // After complete, the same token reports COMPLETED, but a foreign token gets MISSING rather
    // than STALE.
    assertEquals(Decision.MISSING, sessions.attempt(player, other, 9000));
    sessions.remove(player);
    assertEquals(Decision.MISSING, sessions.attempt(player, token, 9000));
  }

  @Test
  void completeAfterNewerOpenThrows() {
    var token = sessions.open(player);
    assertEquals(Decision.ACCEPT, sessions.attempt(player, token, 0));
    var newer = sessions.open(player);
    // A newer open replaces the session, so completing with the old token throws. The newer token
    // is accepted at time 0 even though the old one was, so the throttle does not carry over.
    assertThrows(IllegalStateException.class, () -> sessions.complete(player, token));
    assertEquals(Decision.ACCEPT, sessions.attempt(player, newer, 0));
  }
}
