/*
 * Tracks one character-creation session per player using a random token. open() starts a session,
 * attempt() decides whether a submission may proceed, and complete() moves the token to the
 * completed map so that a late resend reports COMPLETED rather than MISSING.
 */
package com.valnelio;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class CreationSessions {
  public enum Decision {
    ACCEPT,
    COMPLETED,
    MISSING,
    STALE,
    THROTTLED
  }

  /**
   * attempted is the caller-supplied time of the last accepted attempt; tried is false until the
   * first one.
   */
  private record Session(UUID token, long attempted, boolean tried) {}

  private final Map<UUID, Session> active = new HashMap<>();
  private final Map<UUID, UUID> completed = new HashMap<>();

  public UUID open(UUID player) {
    var token = UUID.randomUUID();
    active.put(player, new Session(token, 0, false));
    // Reopening forgets the old completed token, so a resend with it then gets MISSING.
    completed.remove(player);
    return token;
  }

  public UUID token(UUID player) {
    var session = active.get(player);
    return session == null ? null : session.token;
  }

  public Decision attempt(UUID player, UUID token, long now) {
    var session = active.get(player);
    if (session == null)
      return token.equals(completed.get(player)) ? Decision.COMPLETED : Decision.MISSING;
    if (!session.token.equals(token))
      return Decision.STALE;
    // The first attempt is never throttled. After an accept at 1000, a call at 1300 gets THROTTLED
    // and one at 1500 gets ACCEPT.
    if (session.tried && now - session.attempted < 500)
      return Decision.THROTTLED;
    active.put(player, new Session(token, now, true));
    return Decision.ACCEPT;
  }

  /**
   * Must be called with the token of the still-active session; otherwise it throws without
   * changing either map.
   */
  public void complete(UUID player, UUID token) {
    if (!token.equals(token(player)))
      throw new IllegalStateException("Session changed during save");
    active.remove(player);
    completed.put(player, token);
  }

  public void remove(UUID player) {
    active.remove(player);
    completed.remove(player);
  }

  public void clear() {
    active.clear();
    completed.clear();
  }
}
