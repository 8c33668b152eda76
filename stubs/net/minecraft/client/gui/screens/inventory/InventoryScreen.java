// Stand-in for Minecraft's InventoryScreen: the entity renderer is not rebuilt; drawing a player
// prints the skin and model it would use, where it stands and which way it faces.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;

public final class InventoryScreen {
    public static void m_280432_(GuiGraphics graphics, int x, int y, int size, Quaternionf pose, Quaternionf camera, Player entity) {
        String skin = entity instanceof AbstractClientPlayer player ? " skin " + player.getSkinTextureLocation() + " model " + player.getModelName() : "";
        System.out.printf("[draw] player \"%s\"%s at %d,%d facing %.1f%n", entity.m_36316_().getName(), skin, graphics.m_280168_().x(x), graphics.m_280168_().y(y), entity.f_20883_);
    }

    private InventoryScreen() {}
}
