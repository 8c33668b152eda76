/*
 * Keeps each player's character appearance on the server and shares it with everyone online. The
 * appearance lives in the "PlayerPersisted" compound of the player's persistent data, beside a
 * profile-skin flag from ProfileSkinState. A creation session gives each player a token: open
 * issues a new one, and save checks it before it writes, saves the player file and checks that
 * save. If the save fails, a snapshot of the persistent data is put back, so memory never runs
 * ahead of disk. Event handlers send the catalog and appearances to clients, reopen the editor
 * while an appearance is still needed, and clear the shared static state when the server stops.
 */
package com.valnelio;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.commands.CommandRuntimeException;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public final class ServerEvents {
	/**
	 * Name of the compound that holds the appearance inside "PlayerPersisted".
	 */
	private static final String KEY = ProfileSkinState.APPEARANCE;
	/**
	 * Per-player sessions keyed by UUID, shared by the commands, the save path and the login and
	 * logout handlers.
	 */
	private static final CreationSessions SESSIONS = new CreationSessions();
	private static final Logger LOG = LogUtils.getLogger();

	/**
	 * Returns null in three cases: profile-skin mode is on, no appearance compound is stored, or
	 * the stored appearance is not valid once it is cut down to availableParts(). Callers treat
	 * null as "use defaults".
	 */
	public static Appearance appearance(Player player) {
		CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		if (ProfileSkinState.enabled(persisted) || !persisted.m_128425_(KEY, Tag.TAG_COMPOUND)) return null;
		Appearance appearance = Appearance.fromTag(persisted.m_128469_(KEY)).availableParts();
		return appearance.valid() ? appearance : null;
	}

	/**
	 * True only when there is no usable appearance and profile-skin mode is off, so a player who
	 * was reset to the base skin is never asked to create a character again.
	 */
	private static boolean needsCreation(Player player) {
		return appearance(player) == null
				&& !ProfileSkinState.enabled(player.getPersistentData().m_128469_("PlayerPersisted"));
	}

	private static void store(Player player, Appearance appearance) {
		CompoundTag data = player.getPersistentData();
		CompoundTag persisted = data.m_128469_("PlayerPersisted");
		ProfileSkinState.custom(persisted);
		persisted.m_128365_(KEY, appearance.toTag());
		// Puts the compound back, because a "PlayerPersisted" compound read while missing is a new
		// tag that is not yet attached to the player's data.
		data.m_128365_("PlayerPersisted", persisted);
	}

	/**
	 * The snapshot is taken before the reset. If the save fails, it is put back and a
	 * CommandRuntimeException reports the failure to the command. The session is removed only
	 * after the save succeeds, and the client is told to close its editor.
	 */
	public static void setBaseSkin(ServerPlayer player) {
		CompoundTag previous = player.getPersistentData().m_6426_();
		CompoundTag data = player.getPersistentData();
		CompoundTag persisted = data.m_128469_("PlayerPersisted");
		ProfileSkinState.reset(persisted);
		data.m_128365_("PlayerPersisted", persisted);
		try {
			persist(player);
		} catch (Exception error) {
			restore(player, previous);
			LOG.error("Profile skin reset save failed player={}", player.m_20148_(), error);
			throw new CommandRuntimeException(Component.m_237115_("valnelio.command.save_failed"));
		}
		SESSIONS.remove(player.m_20148_());
		broadcast(player);
		Network.send(player, new Network.ProfileSkin());
	}

	public static void open(ServerPlayer player) {
		Appearance appearance = appearance(player);
		// Each call replaces the player's token, so a Save that still carries an older token
		// cannot match. Logs show only the token's hash.
		UUID token = SESSIONS.open(player.m_20148_());
		LOG.info("Creation open player={} token={}", player.m_20148_(), token.hashCode());
		Network.send(player, new Network.Open(token, appearance == null ? Appearance.defaults() : appearance, appearance == null));
	}

	private static void reply(ServerPlayer player, UUID token, boolean success, String message) {
		LOG.info("Creation response player={} token={} success={} reason={}", player.m_20148_(), token.hashCode(), success, message);
		Network.send(player, new Network.Result(token, success, message));
	}

	public static void save(ServerPlayer player, Network.Save payload) {
		long started = System.nanoTime();
		CreationSessions.Decision decision = SESSIONS.attempt(
				player.m_20148_(), payload.token(), started / 1_000_000L);
		LOG.info("Creation request player={} token={} decision={}", player.m_20148_(), payload.token().hashCode(), decision);
		switch (decision) {
			// A token that has already completed gets another success reply, and nothing is
			// written again.
			case COMPLETED -> {
				reply(player, payload.token(), true, "valnelio.result.saved");
				return;
			}
			case MISSING -> {
				reply(player, payload.token(), false, "valnelio.result.missing");
				return;
			}
			case STALE -> {
				reply(player, payload.token(), false, "valnelio.result.stale");
				Appearance current = appearance(player);
				// Sends the editor again with the session's current token, so the client can retry
				// with a token that matches.
				Network.send(player, new Network.Open(SESSIONS.token(player.m_20148_()),
						current == null ? Appearance.defaults() : current, needsCreation(player)));
				return;
			}
			case THROTTLED -> {
				reply(player, payload.token(), false, "valnelio.result.throttled");
				return;
			}
			// Any other decision goes on to validation and the real write.
			default -> {
			}
		}
		if (!payload.appearance().valid()) {
			reply(player, payload.token(), false, "valnelio.result.invalid");
			return;
		}
		// A deep copy of all persistent data is taken, so that a rollback also undoes the
		// profile-skin flag and the save-receipt key.
		CompoundTag previous = player.getPersistentData().m_6426_();
		try {
			store(player, payload.appearance());
			persist(player);
		} catch (Exception error) {
			restore(player, previous);
			LOG.error("Creation save failed player={} token={}", player.m_20148_(), payload.token().hashCode(), error);
			reply(player, payload.token(), false, "valnelio.result.save_failed");
			return;
		}
		// The session completes only after the save on disk has been checked.
		SESSIONS.complete(player.m_20148_(), payload.token());
		reply(player, payload.token(), true, "valnelio.result.saved");
		LOG.info("Creation committed player={} token={} elapsedMs={}",
				player.m_20148_(), payload.token().hashCode(), (System.nanoTime() - started) / 1_000_000L);
		// The save is already committed, so a failed broadcast is only logged and does not change
		// the reply.
		try {
			broadcast(player);
		} catch (Exception error) {
			LOG.error("Creation sync failed player={}", player.m_20148_(), error);
		}
	}

	private static void restore(ServerPlayer player, CompoundTag previous) {
		CompoundTag data = player.getPersistentData();
		// Goes over a copy of the key set, because removing keys while iterating the live set
		// would throw ConcurrentModificationException. Then the snapshot is merged back in.
		for (String key : new HashSet<>(data.m_128431_())) data.m_128473_(key);
		data.m_128391_(previous);
	}

	// Saves the player file and checks that the written file carries the fresh receipt.
	private static void persist(ServerPlayer player) {
		// The receipt is a fresh random UUID for each write, so SaveReceipt.verify can tell
		// whether the file on disk holds this save and not an earlier one.
		String receipt = UUID.randomUUID().toString();
		player.getPersistentData().m_128359_(SaveReceipt.KEY, receipt);
		player.f_8924_.m_6846_().m_6765_(player);
		File file = player.f_8924_.m_129843_(LevelResource.f_78176_)
				.resolve(player.m_20148_() + ".dat").toFile();
		try {
			SaveReceipt.verify(file, receipt);
		} catch (IOException error) {
			// Wraps the checked exception, so the catch (Exception) blocks in callers roll back
			// and report the failure.
			throw new UncheckedIOException(error);
		}
	}

	private static Network.Sync sync(Player player) {
		Appearance appearance = appearance(player);
		// When there is no usable appearance, it sends the defaults and sets the flag to true.
		return new Network.Sync(player.m_20148_(), appearance == null ? Appearance.defaults() : appearance, appearance == null);
	}

	private static void broadcast(ServerPlayer updated) {
		// Every online player gets the packet, the updated player too.
		for (ServerPlayer target : updated.f_8924_.m_6846_().m_11314_()) {
			Network.send(target, sync(updated));
		}
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		// Operator commands at permission level 2 under "charactermemu", each acting on one target
		// player. If setBaseSkin throws, no success message is sent.
		event.getDispatcher().register(Commands.m_82127_("charactermemu")
				.requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("skinopen")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(context -> {
							ServerPlayer target = EntityArgument.m_91474_(context, "player");
							open(target);
							context.getSource().m_288197_(() -> Component.m_237110_(
									"valnelio.command.opened", target.m_36316_().getName()), true);
							return 1;
						})))
				.then(Commands.m_82127_("setbaseskin")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(context -> {
							ServerPlayer target = EntityArgument.m_91474_(context, "player");
							setBaseSkin(target);
							context.getSource().m_288197_(() -> Component.m_237110_(
									"valnelio.command.reset", target.m_36316_().getName()), true);
							target.m_213846_(Component.m_237115_("valnelio.command.restored"));
							return 1;
						}))));
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		// Clears per-player network state before anything is sent to this player.
		Network.forget(player.m_20148_());
		boolean changed = RuntimeCatalog.refresh(FMLPaths.CONFIGDIR.get().resolve("valnelio/human"));
		// After a catalog change, every player gets the new catalog and every player's appearance
		// again, and open sessions get the editor again so it shows the new options.
		if (changed) {
			for (ServerPlayer target : player.f_8924_.m_6846_().m_11314_()) {
				RuntimeCatalog.send(target);
				// Sends one packet for each pair of online players.
				for (ServerPlayer updated : player.f_8924_.m_6846_().m_11314_()) Network.send(target, sync(updated));
				if (SESSIONS.token(target.m_20148_()) != null) open(target);
			}
		} else {
			RuntimeCatalog.send(player);
		}
		// The player who joins gets all current appearances, and all players then get this
		// player's appearance.
		for (ServerPlayer updated : player.f_8924_.m_6846_().m_11314_()) Network.send(player, sync(updated));
		broadcast(player);
		if (needsCreation(player)) open(player);
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		// Only player-to-player tracking sends a packet; other entities are ignored.
		if (event.getEntity() instanceof ServerPlayer tracker && event.getTarget() instanceof ServerPlayer target) {
			Network.send(tracker, sync(target));
		}
	}

	@SubscribeEvent
	public static void clone(PlayerEvent.Clone event) {
		CompoundTag original = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
		// The profile-skin flag takes priority: if the old entity had both, the new one is reset.
		// Otherwise the appearance is deep-copied, so the two entities share no tag.
		if (original.m_128425_(KEY, Tag.TAG_COMPOUND) || ProfileSkinState.enabled(original)) {
			CompoundTag data = event.getEntity().getPersistentData();
			CompoundTag persisted = data.m_128469_("PlayerPersisted");
			if (ProfileSkinState.enabled(original)) ProfileSkinState.reset(persisted);
			else {
				ProfileSkinState.custom(persisted);
				persisted.m_128365_(KEY, original.m_128469_(KEY).m_6426_());
			}
			data.m_128365_("PlayerPersisted", persisted);
		}
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			broadcast(player);
			if (needsCreation(player)) open(player);
		}
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			broadcast(player);
			if (needsCreation(player)) open(player);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Removes the session and network state even when the entity is not a ServerPlayer.
		SESSIONS.remove(event.getEntity().m_20148_());
		Network.forget(event.getEntity().m_20148_());
		if (event.getEntity() instanceof ServerPlayer player)
			for (ServerPlayer target : player.f_8924_.m_6846_().m_11314_())
				Network.send(target, new Network.Sync(player.m_20148_(), Appearance.defaults(), true));
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// These are static, so without clearing they would carry over into the next server started
		// in the same JVM.
		SESSIONS.clear();
		Network.clearQueues();
		RuntimeCatalog.stopped();
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		// Queued packets are flushed once per tick, in the END phase only.
		if (event.phase == TickEvent.Phase.END) Network.flush(ServerLifecycleHooks.getCurrentServer());
	}

	private ServerEvents() {
	}
}
