/*
 * Full-screen character creator that edits an Appearance, shows it on a rotating preview player
 * and sends it to the server on confirm. m_7856_ rebuilds every widget from the fields selected,
 * scroll and appearance, so each action mutates those fields, refreshes the preview skin through
 * SkinTextures and calls m_232761_. Colour edits arrive from the HSV picker, the hex box or the
 * preset swatches, and each of them keeps hue, saturation, value and the hex text in step.
 * Submission sets waiting until result, renew or the ten-second tick timeout clears it.
 */
package com.valnelio.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.valnelio.Appearance;
import com.valnelio.BodyOptions;
import com.valnelio.Catalog;
import com.valnelio.Network;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.joml.Quaternionf;

public final class CreationScreen extends Screen {
	/**
	 * Fixed profile id under which the preview's skin is registered with SkinTextures and removed
	 * again in m_7861_.
	 */
	private static final UUID PREVIEW = UUID.fromString("89761012-03db-41fa-a12d-391ca16c9933");
	private static final int GOLD = 0xffa58b52;
	private static final int TEXT = 0xffded3b7;
	private static final String[] NAMES = {"base", "eyes", "facial_hair", "hair", "eyebrows"};
	/**
	 * Maps each tab in NAMES to its index in Catalog.CATEGORIES; category 2 has no tab, so
	 * selected holds a category index, not a tab index.
	 */
	private static final int[] CATEGORY_INDICES = {0, 1, 3, 4, 5};
	private Network.Open session;
	private final CreationFeedback feedback = new CreationFeedback();
	private final PreviewCamera camera = new PreviewCamera();
	private final GenderHairMemory hairMemory = new GenderHairMemory();
	private Appearance appearance;
	private RemotePlayer preview;
	private int selected;
	private int scroll;
	private int panelWidth;
	private int rows;
	/**
	 * HSV of the selected category's colour, each in 0..1; the picker reads and writes these
	 * instead of converting from RGB every frame.
	 */
	private float hue, saturation, value;
	/**
	 * 0 means no drag, 1 means the saturation/value square and 2 means the hue strip.
	 */
	private int colorDrag;
	private ResourceLocation pickerImage;
	/**
	 * -1 matches no real hue, so the first renderPicker call always builds the image.
	 */
	private float imageHue = -1;
	private int imageWidth;
	private boolean rotating;
	private float rotation = 180;
	private Button save;
	private EditBox hexInput;
	private boolean syncingHex;
	private boolean waiting;
	/**
	 * Set while the confirm key or button is down, so a held key or key repeat submits only once;
	 * release handlers clear it.
	 */
	private boolean confirmHeld;
	private long sentAt;
	private Component status = Component.m_237119_();

	public CreationScreen(Network.Open session) {
		super(Component.m_237115_("valnelio.screen.title"));
		this.session = session;
		this.appearance = session.appearance();
	}

	@Override
	protected void m_7856_() {
		// Panel width is half the screen minus 14, clamped to 130..230: a width of 400 gives 186,
		// and 200 gives 130.
		panelWidth = Math.max(130, Math.min(230, f_96543_ / 2 - 14));
		// The preview entity survives rebuilds; only its skin is refreshed below.
		if (preview == null) {
			preview = new RemotePlayer(f_96541_.f_91073_, new GameProfile(PREVIEW, "Wanderer")) {
				@Override
				public boolean m_36170_(PlayerModelPart part) {
					return true;
				}
			};
			preview.m_6034_(0, 0, 0);
			preview.f_19797_ = 10;
		}
		SkinTextures.set(PREVIEW, appearance);

		int y = 38;
		int visible = 0;
		// Tabs hidden by BodyOptions.categoryVisible leave no gap, because rows are counted by
		// visible rather than by tab.
		for (int tab = 0; tab < NAMES.length; tab++) {
			int category = CATEGORY_INDICES[tab];
			if (!BodyOptions.categoryVisible(Catalog.CATEGORIES.get(category), appearance)) continue;
			int row = visible++;
			m_142416_(
					new GoldButton(14, y + row * 16, panelWidth - 16, 15, Component.m_237115_("valnelio.category." + NAMES[tab]),
							selected == category ? null : UiSounds.SELECT, () -> {
								// Reselecting the current tab does nothing; such buttons are also
								// built with a null sound.
								if (selected == category) return;
								camera.select(category, System.nanoTime());
								selected = category;
								scroll = 0;
								m_232761_();
							}));
		}
		y += visible * 16 + 2;
		if (selected == 0) {
			// With panelWidth 186, half is 83, so gender buttons sit at x 14 and 101, placed by
			// enum ordinal.
			int half = (panelWidth - 20) / 2;
			for (BodyOptions.Gender gender : BodyOptions.Gender.values()) {
				boolean active = BodyOptions.gender(appearance.parts().get(0)) == gender;
				m_142416_(new GoldButton(14 + gender.ordinal() * (half + 4), y, half, 18,
						Component.m_237113_(active ? "> " : "").m_7220_(Component.m_237115_("valnelio.gender." + gender.label())),
						active ? null : UiSounds.SELECT, () -> {
							if (BodyOptions.gender(appearance.parts().get(0)) == gender) return;
							// hairMemory.switchGender supplies the new appearance for the chosen
							// gender, and scroll resets because the option list can change.
							appearance = hairMemory.switchGender(appearance, gender);
							scroll = 0;
							SkinTextures.set(PREVIEW, appearance);
							m_232761_();
						}, gender));
			}
			y += 21;
		}

		// HSV is reloaded from the stored colour on every rebuild, so picker markers match the
		// newly selected category.
		float[] color = ColorMath.hsv(appearance.color(selected));
		hue = color[0];
		saturation = color[1];
		value = color[2];
		// Rows fit the height left under the tabs, minus 58 for the footer and 46 more when the
		// picker shows. Height 300 with y at 120 and a picker gives (300-120-58-46)/19 = 4.
		rows = Math.max(1, (f_96544_ - y - 58 - (pickerVisible() ? 46 : 0)) / 19);
		List<Catalog.Option> options = BodyOptions.options(Catalog.CATEGORIES.get(selected), appearance);
		// Scroll is clamped so the last page stays full: 10 options and 4 rows allow 0..6.
		scroll = Mth.m_14045_(scroll, 0, Math.max(0, options.size() - rows));

		for (int i = 0; i < rows && i + scroll < options.size(); i++) {
			Catalog.Option option = options.get(i + scroll);
			boolean active = appearance.parts().get(selected).equals(option.id());
			// Uses the translation key when the language has one, otherwise the option's own
			// label.
			Component label = Component.m_237113_(active ? "> " : "  ").m_7220_(
					I18n.m_118936_("valnelio.option." + Catalog.CATEGORIES.get(selected) + "." + option.id()) ? Component.m_237115_("valnelio.option." + Catalog.CATEGORIES.get(selected) + "." + option.id()) :
							Component.m_237113_(option.label()));
			m_142416_(new GoldButton(14, y + i * 19, panelWidth - 16, 18, label, active ? null : UiSounds.SELECT,
					() -> {
						if (appearance.parts().get(selected).equals(option.id())) return;
						appearance = appearance.with(selected, option.id());
						SkinTextures.set(PREVIEW, appearance);
						m_232761_();
					}));
		}
		save = m_142416_(
				new GoldButton(f_96543_ - 92, f_96544_ - 36, 78, 28, Component.m_237115_("valnelio.confirm"), null, this::submit, true));
		// Rebuilding during a pending save must not re-enable the confirm button.
		save.f_93623_ = !waiting;
		initHexInput();
		// Converts the window cursor position to GUI coordinates by the ratio of screen size to
		// window size, so hover feedback matches the newly built buttons.
		double mouseX = f_96541_.f_91067_.m_91589_() * f_96543_ / f_96541_.m_91268_().m_85443_();
		double mouseY = f_96541_.f_91067_.m_91594_() * f_96544_ / f_96541_.m_91268_().m_85444_();
		feedback.syncHover(mouseX, mouseY, hoveredButton(mouseX, mouseY));
	}

	/**
	 * The hex box and preset swatches exist only while the picker is visible; otherwise hexInput
	 * stays null, which every other use checks.
	 */
	private void initHexInput() {
		hexInput = null;
		if (!pickerVisible()) return;
		hexInput = new EditBox(f_96547_, 82, pickerY() + 12, 44, 16, Component.m_237115_("valnelio.hex"));
		hexInput.m_94182_(false);
		// Seven characters leave room for a leading '#' plus six hex digits.
		hexInput.m_94199_(7);
		hexInput.m_94153_(HexColor::editable);
		hexInput.m_94144_(HexColor.format(appearance.color(selected)));
		hexInput.m_94202_(TEXT);
		hexInput.m_257544_(Tooltip.m_257550_(Component.m_237115_("valnelio.hex.tooltip")));
		hexInput.m_94151_(text -> {
			// Skip text set by syncHexInput, so programmatic updates do not write the colour back.
			if (syncingHex) return;
			Integer rgb = HexColor.parse(text);
			// Text that does not parse is shown in a warning colour, and the appearance keeps its
			// last valid colour.
			hexInput.m_94202_(rgb == null ? 0xffdb8d79 : TEXT);
			if (rgb == null || rgb == appearance.color(selected)) return;
			appearance = appearance.withColor(selected, rgb);
			float[] color = ColorMath.hsv(rgb);
			hue = color[0];
			saturation = color[1];
			value = color[2];
			SkinTextures.set(PREVIEW, appearance);
		});
		m_142416_(hexInput);
		for (int i = 0; i < ColorPresets.VALUES.size(); i++) {
			ColorPresets.Preset preset = ColorPresets.VALUES.get(i);
			m_142416_(new ColorPresetButton(ColorPresets.x(panelWidth) + i * (ColorPresets.SIZE + ColorPresets.GAP), ColorPresets.y(panelWidth, pickerY()), preset));
		}
	}

	private void applyPreset(int rgb) {
		appearance = appearance.withColor(selected, rgb);
		float[] color = ColorMath.hsv(rgb);
		hue = color[0];
		saturation = color[1];
		value = color[2];
		// Unfocusing the box stops further typing from overwriting the preset just applied.
		if (hexInput != null) hexInput.m_93692_(false);
		syncHexInput();
		SkinTextures.set(PREVIEW, appearance);
	}

	private void syncHexInput() {
		if (hexInput == null) return;
		// The flag is cleared in finally so a failure in the box cannot leave the text listener
		// muted.
		syncingHex = true;
		try {
			hexInput.m_94144_(HexColor.format(appearance.color(selected)));
			hexInput.m_94202_(TEXT);
		} finally {
			syncingHex = false;
		}
	}

	/**
	 * Visible only for tinted categories whose current part is not "none".
	 */
	private boolean pickerVisible() {
		return Appearance.TINTED.contains(Catalog.CATEGORIES.get(selected))
				&& !appearance.parts().get(selected).equals("none");
	}

	private int pickerY() {
		return f_96544_ - 100;
	}

	private void renderPicker(GuiGraphics g, int mx, int my) {
		if (!pickerVisible()) return;
		int y = pickerY(), w = 40;
		// The picker image depends only on hue and panel width; it is rebuilt, and the old texture
		// released, only when either changes.
		if (pickerImage == null || imageHue != hue || imageWidth != panelWidth) {
			if (pickerImage != null) f_96541_.m_91097_().m_118513_(pickerImage);
			NativeImage image = new NativeImage(60, 40, true);
			for (int x = 0; x < image.m_84982_(); x++) for (int row = 0; row < 40; row++) {
				// Columns 0..39 form the square (saturation x/39, value 1-row/39), 40..47 stay
				// white, and 48..59 are the hue strip (hue row/39).
				int rgb = x < w ? ColorMath.hsv(hue, (float) x / (w - 1), 1 - row / 39f) :
						x >= 48 ? ColorMath.hsv(row / 39f, 1, 1) : 0xffffffff;
				// pixels are stored as ABGR, so red and blue are swapped
				image.m_84988_(x, row, rgb < 0 ? 0 : 0xff000000 | (rgb & 255) << 16 | (rgb & 0xFF00) | (rgb >> 16 & 255));
			}
			pickerImage = f_96541_.m_91097_().m_118490_("valnelio_picker", new DynamicTexture(image));
			imageHue = hue;
			imageWidth = panelWidth;
		}
		g.m_280163_(pickerImage, 14, y, 0, 0, 60, 40, 60, 40);
		// Marker positions invert the image mapping: saturation 0.5 puts the cross at x 14+20 =
		// 34.
		int sx = 14 + Math.round(saturation * (w - 1)), sy = y + Math.round((1 - value) * 39);
		g.m_280509_(sx - 2, sy, sx + 3, sy + 1, 0xff000000);
		g.m_280509_(sx, sy - 2, sx + 1, sy + 3, 0xffffffff);
		int hy = y + Math.round(hue * 39);
		g.m_280509_(60, hy, 76, hy + 1, 0xffffffff);
		String hex = HexColor.format(appearance.color(selected));
		// The tooltip covers the whole 60-pixel image and names the hue strip from screen x 62.
		if (mx >= 14 && mx < 74 && my >= y && my < y + 40) {
			g.m_280557_(f_96547_, Component.m_237110_(mx >= 62 ? "valnelio.picker.hue" : "valnelio.picker.sv", hex),
					mx, my);
		}
	}

	private void updateColor(double x, double y) {
		if (colorDrag == 1) {
			// Dividing by 39 maps the 40-pixel square to 0..1: x 33.5 gives saturation 0.5.
			// Clamping keeps drags outside the image at the edges.
			saturation = ColorMath.clamp((float) (x - 14) / 39);
			value = 1 - ColorMath.clamp((float) (y - pickerY()) / 39);
		} else hue = ColorMath.clamp((float) (y - pickerY()) / 39);
		appearance = appearance.withColor(selected, ColorMath.hsv(hue, saturation, value));
		SkinTextures.set(PREVIEW, appearance);
		syncHexInput();
	}

	@Override
	public boolean m_6375_(double x, double y, int button) {
		// Only the square (screen x 14..53) and the hue strip (62..73) start a drag; clicks in the
		// gap fall through to the normal handling.
		if (button == 0 && pickerVisible() && y >= pickerY() && y < pickerY() + 40) {
			if (x >= 14 && x < 54) colorDrag = 1;
			else if (x >= 62 && x < 74) colorDrag = 2;
			if (colorDrag != 0) {
				if (hexInput != null) hexInput.m_93692_(false);
				// Clearing focus stops a focused hex box from taking keys during the drag.
				m_7522_(null);
				updateColor(x, y);
				return true;
			}
		}
		var bounds = PreviewBackdrop.bounds(panelWidth + 16, 40, f_96543_ - 15, f_96544_ - 76);
		// Pressing inside the preview square starts rotation; it is checked before super so the
		// flag is set even when a widget consumes the click.
		rotating = button == 0 && x >= bounds.x() && x < bounds.x() + bounds.size() &&
				y >= bounds.y() && y < bounds.y() + bounds.size();
		if (super.m_6375_(x, y, button) || rotating) return true;
		// A mouse-bound confirm key submits, unless the hex box is being edited or m_90862_
		// returns true.
		if ((hexInput == null || !hexInput.m_93696_()) && !CreationKeys.CONFIRM.m_90862_() &&
				CreationKeys.CONFIRM.m_90830_(button)) {
			boolean firstPress = !confirmHeld;
			confirmHeld = true;
			if (firstPress && save != null && save.f_93623_) submit();
			return true;
		}
		return false;
	}

	@Override
	public boolean m_6348_(double x, double y, int button) {
		// Releasing the confirm button re-arms it; releasing the left button ends any picker drag
		// or rotation.
		if (CreationKeys.CONFIRM.m_90830_(button)) confirmHeld = false;
		if (button == 0) {
			colorDrag = 0;
			rotating = false;
		}
		return super.m_6348_(x, y, button);
	}

	public void renew(Network.Open packet) {
		// A packet with the current token changes nothing; a new token replaces the session and
		// unlocks saving.
		if (session.token().equals(packet.token())) return;
		session = packet;
		waiting = false;
		if (save != null) save.f_93623_ = true;
		status = Component.m_237115_("valnelio.status.renewed");
	}

	private void submit() {
		// waiting and the disabled button guard against double submission until a result, renew or
		// timeout.
		if (waiting) return;
		waiting = true;
		sentAt = System.nanoTime() / 1_000_000L;
		save.f_93623_ = false;
		status = Component.m_237115_("valnelio.status.saving");
		// Only the token's hash code is logged, never the token itself.
		LogUtils.getLogger().info("Creation submit token={}", session.token().hashCode());
		try {
			Network.CHANNEL.sendToServer(new Network.Save(session.token(), appearance));
		} catch (RuntimeException error) {
			// If sending throws, the screen unlocks at once instead of waiting for the timeout.
			waiting = false;
			save.f_93623_ = true;
			status = Component.m_237115_("valnelio.status.send_failed");
			LogUtils.getLogger().error("Creation send failed token={}", session.token().hashCode(), error);
		}
	}

	public void result(Network.Result result) {
		LogUtils.getLogger().info("Creation result token={} expected={} success={} elapsedMs={}",
				result.token().hashCode(), session.token().hashCode(), result.success(),
				waiting ? (System.nanoTime() / 1_000_000L) - sentAt : -1L);
		// feedback.result compares the session token with the result's token; only CONFIRM and
		// ERROR change the screen, and every other outcome is ignored.
		switch (feedback.result(session.token(), result.token(), result.success())) {
			case CONFIRM -> {
				UiSounds.play(f_96541_.m_91106_(), UiSounds.CONFIRM);
				f_96541_.m_91152_(null);
			}
			case ERROR -> {
				waiting = false;
				save.f_93623_ = true;
				// The result's message is used as a translation key for the status line.
				status = Component.m_237115_(result.message());
			}
			default -> {
			}
		}
	}

	@Override
	public void m_86600_() {
		if (hexInput != null) hexInput.m_94120_();
		// sentAt is in milliseconds, so a save unanswered after 10,000 ms unlocks the confirm
		// button again.
		if (waiting && (System.nanoTime() / 1_000_000L) - sentAt > 10_000) {
			LogUtils.getLogger().warn("Creation timeout token={} elapsedMs={}", session.token().hashCode(),
					(System.nanoTime() / 1_000_000L) - sentAt);
			waiting = false;
			save.f_93623_ = true;
			status = Component.m_237115_("valnelio.status.timeout");
		}
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
		graphics.m_280509_(0, 0, f_96543_, f_96544_, CreationBackground.RIGHT);
		int fade = CreationBackground.fadeWidth(f_96543_);
		// The left fade is drawn as one-pixel columns, each coloured by
		// CreationBackground.colorAt.
		for (int x = 0; x < fade; x++) {
			graphics.m_280509_(x, 0, x + 1, f_96544_, CreationBackground.colorAt(x, f_96543_));
		}
		graphics.m_280614_(f_96547_, f_96539_, 17, 18, TEXT, false);
		int viewLeft = panelWidth + 16;
		int viewTop = 40;
		int viewRight = f_96543_ - 15;
		int viewBottom = f_96544_ - 76;
		PreviewBackdrop.draw(graphics, viewLeft, viewTop, viewRight, viewBottom);
		var bounds = PreviewBackdrop.bounds(viewLeft, viewTop, viewRight, viewBottom);
		int center = bounds.x() + bounds.size() / 2;
		int padding = Math.max(1, bounds.size() / 40);
		var framing = camera.frame(bounds.x() + padding, bounds.y() + padding,
				bounds.x() + bounds.size() - padding, bounds.y() + bounds.size() - padding, System.nanoTime());
		if (preview != null) {
			// Every body, head and yaw field gets the same angle, so the preview turns as one
			// piece and does not interpolate between angles.
			preview.f_20883_ = rotation;
			preview.m_146922_(rotation);
			preview.f_19859_ = rotation;
			preview.f_20885_ = rotation;
			preview.f_20886_ = rotation;
			preview.f_20884_ = rotation;
			graphics.m_280588_(bounds.x(), bounds.y(), bounds.x() + bounds.size(), bounds.y() + bounds.size());
			graphics.m_280168_().m_85836_();
			// The pose push and scissor are undone in finally so an exception while drawing the
			// entity cannot leave them open.
			try {
				graphics.m_280168_().m_252880_(bounds.x() + bounds.size() / 2f, framing.feetY(), 0);
				// The entity is drawn at size 100, so dividing framing.scale() by 100 makes
				// framing.scale() the effective size.
				graphics.m_280168_().m_85841_(framing.scale() / 100f, framing.scale() / 100f, framing.scale() / 100f);
				InventoryScreen.m_280432_(graphics, 0, 0, 100,
						new Quaternionf().rotateZ((float) Math.PI), null, preview);
			} finally {
				graphics.m_280168_().m_85849_();
				graphics.m_280618_();
			}
		}
		graphics.m_280653_(f_96547_, Component.m_237115_("valnelio.hint.rotate"), center,
				f_96544_ - 60, GOLD);
		graphics.m_280614_(f_96547_, Component.m_237115_("valnelio.hint.scroll"), 14, f_96544_ - 40, GOLD, false);
		if (!status.getString().isEmpty()) {
			graphics.m_280614_(f_96547_, status, 17, f_96544_ - 16, TEXT, false);
		}
		// Widgets are drawn after the background and preview, and the picker last, so its tooltip
		// stays on top.
		super.m_88315_(graphics, mouseX, mouseY, partial);
		renderPicker(graphics, mouseX, mouseY);
	}

	private Button hoveredButton(double x, double y) {
		// Returns the first Button, in child order, whose bounds contain the point, or null.
		for (var child : m_6702_()) {
			if (child instanceof Button button && button.m_5953_(x, y)) return button;
		}
		return null;
	}

	@Override
	public void m_94757_(double x, double y) {
		if (feedback.mouseMoved(x, y, hoveredButton(x, y))) {
			UiSounds.play(f_96541_.m_91106_(), UiSounds.HOVER);
		}
		super.m_94757_(x, y);
	}

	@Override
	public boolean m_6050_(double x, double y, double delta) {
		// Wheel events over the hex box are consumed so they do not scroll the list.
		if (hexInput != null && hexInput.m_5953_(x, y)) return true;
		if (x < panelWidth + 10) {
			// Each wheel event moves one row against the sign of delta, clamped the same way as in
			// m_7856_.
			scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0,
					Math.max(0, BodyOptions.options(Catalog.CATEGORIES.get(selected), appearance).size() - rows));
			m_232761_();
			return true;
		}
		return super.m_6050_(x, y, delta);
	}

	@Override
	public boolean m_7979_(double x, double y, int button, double dx, double dy) {
		if (button == 0 && colorDrag != 0) {
			updateColor(x, y);
			return true;
		}
		if (button == 0 && rotating) {
			// Each pixel of horizontal drag turns the preview by 1.5 degrees.
			rotation += (float) dx * 1.5f;
			return true;
		}
		return super.m_7979_(x, y, button, dx, dy);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		boolean editingHex = hexInput != null && hexInput.m_93696_();
		// Marks the confirm key as held while typing, so leaving the box with it still down does
		// not submit.
		if (editingHex && CreationKeys.CONFIRM.m_90832_(keyCode, scanCode)) confirmHeld = true;
		// GLFW key codes for Enter and keypad Enter: invalid text is reset to the stored colour,
		// and the box gives up focus.
		if (editingHex && (keyCode == 257 || keyCode == 335)) {
			if (HexColor.parse(hexInput.m_94155_()) == null) syncHexInput();
			hexInput.m_93692_(false);
			m_7522_(null);
			return true;
		}
		// While the box has focus it takes every key, so other keys never reach super.
		if (editingHex) {
			hexInput.m_7933_(keyCode, scanCode, modifiers);
			return true;
		}
		if (!CreationKeys.CONFIRM.m_90862_() && CreationKeys.CONFIRM.m_90832_(keyCode, scanCode)) {
			boolean firstPress = !confirmHeld;
			confirmHeld = true;
			if (firstPress && save != null && save.f_93623_) submit();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
		if (CreationKeys.CONFIRM.m_90832_(keyCode, scanCode)) confirmHeld = false;
		return super.m_7920_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_7379_() {
	}

	@Override
	public boolean m_6913_() {
		return false;
	}

	@Override
	public void m_7861_() {
		// Releases the preview skin and the picker texture; pickerImage is nulled so a later
		// render builds a fresh one.
		SkinTextures.remove(PREVIEW);
		if (pickerImage != null) {
			f_96541_.m_91097_().m_118513_(pickerImage);
			pickerImage = null;
		}
	}

	/**
	 * Swatch that applies a preset colour to the selected category.
	 */
	private final class ColorPresetButton extends Button {
		private final int rgb;

		ColorPresetButton(int x, int y, ColorPresets.Preset preset) {
			super(x, y, ColorPresets.SIZE, ColorPresets.SIZE, Component.m_237115_(preset.name()),
					button -> applyPreset(preset.rgb()), f_252438_);
			this.rgb = preset.rgb();
			m_257544_(Tooltip.m_257550_(Component.m_237115_(preset.name()).m_130946_(" \u00b7 " + HexColor.format(rgb))));
		}

		@Override
		public void m_7435_(SoundManager sounds) {
			// Plays the select sound only when the preset differs from the current colour.
			if (rgb != appearance.color(selected)) UiSounds.play(sounds, UiSounds.SELECT);
		}

		@Override
		public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
			// Border is TEXT when hovered, GOLD when the swatch matches the current colour, and
			// grey otherwise.
			int border = m_198029_() ? TEXT :
					rgb == appearance.color(selected) ? GOLD : 0xff686257;
			g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);
			g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, 0xff000000 | rgb);
		}
	}

	private void drawFitted(GuiGraphics g, Component text, int x, int y, int w, int h) {
		// Shrinks text to fit w by h, never enlarging it: a 102-pixel label in 51 pixels is drawn
		// at 0.5. The max(1, ...) guards against zero-width text.
		float scale = Math.min(1, Math.min((float) w / Math.max(1, f_96547_.m_92852_(text)), (float) h / f_96547_.f_92710_));
		g.m_280168_().m_85836_();
		try {
			g.m_280168_().m_252880_(x + w / 2f, y + h / 2f, 0);
			g.m_280168_().m_85841_(scale, scale, 1);
			g.m_280614_(f_96547_, text, -f_96547_.m_92852_(text) / 2,
					-f_96547_.f_92710_ / 2, save.f_93623_ ? TEXT : 0xff777066, false);
		} finally {
			g.m_280168_().m_85849_();
		}
	}

	/**
	 * Button whose look depends on its kind: the confirm button, a gender button when gender is
	 * set, or a plain list button.
	 */
	private final class GoldButton extends Button {
		private final SoundEvent pressSound;
		private final boolean confirmation;
		private final BodyOptions.Gender gender;

		GoldButton(int x, int y, int width, int height, Component text, SoundEvent pressSound, Runnable action) {
			this(x, y, width, height, text, pressSound, action, false);
		}

		GoldButton(int x, int y, int width, int height, Component text, SoundEvent pressSound,
				Runnable action, boolean confirmation) {
			this(x, y, width, height, text, pressSound, action, confirmation, null);
		}

		GoldButton(int x, int y, int width, int height, Component text, SoundEvent pressSound,
				Runnable action, BodyOptions.Gender gender) {
			this(x, y, width, height, text, pressSound, action, false, gender);
		}

		GoldButton(int x, int y, int width, int height, Component text, SoundEvent pressSound,
				Runnable action, boolean confirmation, BodyOptions.Gender gender) {
			super(x, y, width, height, text, button -> action.run(), f_252438_);
			this.gender = gender;
			this.confirmation = confirmation;
			this.pressSound = pressSound;
		}

		@Override
		public void m_7435_(SoundManager sounds) {
			// A null sound means a silent press, as used for the current selection.
			if (pressSound != null) UiSounds.play(sounds, pressSound);
		}

		@Override
		public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
			if (confirmation) {
				ConfirmButtonTexture.draw(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
						m_198029_(), f_93623_);
				// Label, binding and tooltip are rebuilt each frame, so they follow a changed key
				// binding.
				Component label = Component.m_237115_("valnelio.confirm");
				Component binding = CreationKeys.CONFIRM.m_90863_();
				Component description = Component.m_237110_("valnelio.confirm.binding", label, binding);
				m_93666_(description);
				m_257544_(Tooltip.m_257550_(description));
				drawFitted(g, label, m_252754_() + 3, m_252907_() + 4, 51, 10);
				// Bindings wider than 9 pixels go on a second line under the label; shorter ones
				// fit the 9-pixel slot at the right.
				if (f_96547_.m_92852_(binding) > 9) {
					drawFitted(g, binding, m_252754_() + 3, m_252907_() + 16, 51, 9);
				} else {
					drawFitted(g, binding, m_252754_() + 58, m_252907_() + 16, 9, 9);
				}
				return;
			}
			if (gender != null) {
				GenderButtonTexture.draw(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
						gender, m_198029_() || BodyOptions.gender(appearance.parts().get(0)) == gender, f_93623_);
			} else {
				SkinButtonTexture.draw(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
						m_198029_(), f_93623_);
			}
			Font f = Minecraft.m_91087_().f_91062_;
			// The label is trimmed to the button width minus 10 and is vertically centred for an
			// 8-pixel font.
			String label = f.m_92834_(m_6035_().getString(), f_93618_ - 10);
			g.m_280056_(f, label, m_252754_() + 5, m_252907_() + (f_93619_ - 8) / 2,
					f_93623_ ? TEXT : 0xff777066, false);
		}
	}
}
