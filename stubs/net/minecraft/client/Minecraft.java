// Stand-in for Minecraft's client: the local player and level, the open screen, a fixed window
// (1280x720 at GUI scale 2), mouse, textures, sounds and the mod resources on the class path.
// Opening and closing a screen is printed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public volatile LocalPlayer f_91074_;
    public volatile ClientLevel f_91073_;
    public volatile Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler();
    private final Window window = new Window(1280, 720, 2);
    private final TextureManager textures = new TextureManager();
    private final SoundManager sounds = new SoundManager();
    private final ResourceManager resources = location -> {
        InputStream stream = Minecraft.class.getResourceAsStream("/assets/" + location.toString().replace(':', '/'));
        if (stream == null) throw new FileNotFoundException(location.toString());
        return stream;
    };

    public static Minecraft m_91087_() { return INSTANCE; }

    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textures; }
    public ResourceManager m_91098_() { return resources; }
    public SoundManager m_91106_() { return sounds; }

    /**
     * A null screen simply closes here, unlike Minecraft, which opens the title screen when there
     * is no level and the death screen for a dead player.
     */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85443_() / window.getGuiScale(), window.m_85444_() / window.getGuiScale());
            System.out.println("[screen] opened " + screen.getClass().getSimpleName());
        } else if (old != null) System.out.println("[screen] closed");
    }
}
