// Stand-in for Forge's PlayerEvent and the player events the mod listens to.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerEvent {
    private final Player player;

    public PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) { super(player); }
    }

    /** The new player entity, copied from the original one after death. */
    public static class Clone extends PlayerEvent {
        /**
         * Forge also clones on leaving the End; no isWasDeath here tells them apart.
         */
        private final Player original;

        public Clone(Player player, Player original) {
            super(player);
            this.original = original;
        }

        public Player getOriginal() { return original; }
    }

    /** The player starts seeing the target. */
    public static class StartTracking extends PlayerEvent {
        /**
         * Narrowed to Player here; Forge's StartTracking target may be any Entity.
         */
        private final Player target;

        public StartTracking(Player player, Player target) {
            super(player);
            this.target = target;
        }

        public Player getTarget() { return target; }
    }
}
