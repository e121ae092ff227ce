/*
 * Runs a full-screen camera viewfinder as one set of static state that Forge event handlers share.
 * openViewfinder saves the player's hide-GUI flag and camera type, then forces first person with
 * the HUD hidden. While the viewfinder is active, the input handlers cancel mouse events and turn
 * them into control clicks, zoom steps, a timer countdown or the start of a capture. After a
 * capture starts, the render-tick handler waits out a short shutter flash, takes a screenshot and
 * closes the viewfinder. It then writes the image on a worker task and returns to the client
 * thread to open the gallery or a status screen. closeViewfinder resets everything and restores
 * the saved view settings.
 */
package com.jalvoto.smartphones.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.ClientPhotoStore;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class CameraCaptureManager {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static boolean active;
	private static boolean capturing;
	/**
	 * Set to 4 when a capture begins: the flash is drawn while it is 4 or 3, and the screenshot is
	 * taken once it counts down to 0.
	 */
	private static int framesRemaining;
	private static boolean previousHideGui;
	private static CameraType previousCameraType;
	private static boolean selfieMode;
	private static boolean gridEnabled;
	private static int timerSeconds;
	/**
	 * Remembers the last non-zero timer so the Alt shortcut can switch the timer back on; it
	 * starts at 3.
	 */
	private static int lastTimerSeconds = 3;
	/**
	 * Counts down in client ticks at 20 per second, so a 5-second timer starts at 100.
	 */
	private static int countdownTicks;
	/**
	 * The FOV is divided by this value, so 2.0 halves the view angle; it stays between 1.0 and 4.0
	 * in 0.25 steps, which gives 13 levels.
	 */
	private static double zoom = 1.0D;

	private static final double MIN_ZOOM = 1.0D;
	private static final double MAX_ZOOM = 4.0D;
	private static final double ZOOM_STEP = 0.25D;
	/**
	 * Timer values in click order: 0, 3, 5, 10, then back to 0.
	 */
	private static final int[] TIMER_OPTIONS = {0, 3, 5, 10};

	/**
	 * Hit-testing and drawing both use this size, so the control positions in handleControlClick
	 * and renderCameraControls must stay in step.
	 */
	private static final int CONTROL_WIDTH = 62;
	private static final int CONTROL_HEIGHT = 22;

	private CameraCaptureManager() {
	}

	/**
	 * Returns false, and changes nothing, if a viewfinder is already open or either required
	 * client reference is null; callers then show an "unavailable" status.
	 */
	public static boolean openViewfinder(Minecraft minecraft) {
		if (active || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			return false;
		}

		active = true;
		capturing = false;
		// The old values are saved before they are overwritten so that closeViewfinder can put
		// them back.
		previousHideGui = minecraft.f_91066_.f_92062_;
		previousCameraType = minecraft.f_91066_.m_92176_();
		selfieMode = false;
		gridEnabled = false;
		timerSeconds = 0;
		lastTimerSeconds = 3;
		countdownTicks = 0;
		zoom = MIN_ZOOM;
		minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
		minecraft.f_91066_.f_92062_ = true;
		minecraft.m_91152_(null);
		return true;
	}

	/**
	 * Every mouse button event is cancelled while active, so clicks never reach the game. A right
	 * press falls through to the modifier checks below, and a left press takes a photo or presses
	 * a control.
	 */
	public static void onMouseButton(InputEvent.MouseButton.Pre event) {
		if (!active) {
			return;
		}

		event.setCanceled(true);
		if (capturing || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT || event.getAction() != GLFW.GLFW_PRESS) {
			if (capturing || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT || event.getAction() != GLFW.GLFW_PRESS) {
				return;
			}

			// A left click during a running countdown is ignored, so a countdown can't be
			// restarted or cut short.
			if (countdownTicks > 0) {
				return;
			}

			Minecraft minecraft = Minecraft.m_91087_();
			// Clicks that land on a control change that setting instead of taking a photo.
			if (handleControlClick(minecraft)) {
				return;
			}

			if (timerSeconds == 0) {
				beginCapture();
			} else {
				countdownTicks = timerSeconds * 20;
			}
			return;
		}

		// Ctrl is checked before Alt and Alt before Shift, so only one action runs; a right click
		// with no modifier does nothing.
		if ((event.getModifiers() & GLFW.GLFW_MOD_CONTROL) != 0) {
			gridEnabled = !gridEnabled;
			return;
		}

		if ((event.getModifiers() & GLFW.GLFW_MOD_ALT) != 0) {
			toggleTimerShortcut();
			return;
		}

		if ((event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0) {
			Minecraft minecraft = Minecraft.m_91087_();
			toggleSelfie(minecraft);
		}
	}

	/**
	 * Returns true when the click hit one of the three controls and its action ran.
	 */
	private static boolean handleControlClick(Minecraft minecraft) {
		int screenWidth = minecraft.m_91268_().m_85445_();
		int screenHeight = minecraft.m_91268_().m_85446_();
		// Convert the raw cursor position into GUI-scaled coordinates
		double mouseX = minecraft.f_91067_.m_91589_() * screenWidth / minecraft.m_91268_().m_85443_();
		double mouseY = minecraft.f_91067_.m_91594_() * screenHeight / minecraft.m_91268_().m_85444_();
		int controlY = screenHeight - 29;
		int centerX = screenWidth / 2;
		// Each button is 62 wide with a 10-pixel gap: the grid button spans -103 to -41 from the
		// centre, the timer button -31 to 31 and the flip button 41 to 103.
		int gridX = centerX - 103;
		int timerX = centerX - 31;
		int flipX = centerX + 41;

		if (inside(mouseX, mouseY, gridX, controlY, CONTROL_WIDTH, CONTROL_HEIGHT)) {
			gridEnabled = !gridEnabled;
			return true;
		}
		if (inside(mouseX, mouseY, timerX, controlY, CONTROL_WIDTH, CONTROL_HEIGHT)) {
			cycleTimer();
			return true;
		}
		if (inside(mouseX, mouseY, flipX, controlY, CONTROL_WIDTH, CONTROL_HEIGHT)) {
			toggleSelfie(minecraft);
			return true;
		}
		return false;
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// The ranges are half-open, so the right and bottom edges fall outside the button.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * A value not in TIMER_OPTIONS resets to 0. Moving from 10 to 0 leaves lastTimerSeconds at 10.
	 */
	private static void cycleTimer() {
		for (int index = 0; index < TIMER_OPTIONS.length; index++) {
			if (TIMER_OPTIONS[index] == timerSeconds) {
				timerSeconds = TIMER_OPTIONS[(index + 1) % TIMER_OPTIONS.length];
				if (timerSeconds > 0) {
					lastTimerSeconds = timerSeconds;
				}
				return;
			}
		}
		timerSeconds = 0;
	}

	/**
	 * After cycling to 5, the Alt shortcut switches between 0 and 5.
	 */
	private static void toggleTimerShortcut() {
		if (timerSeconds == 0) {
			timerSeconds = lastTimerSeconds;
		} else {
			lastTimerSeconds = timerSeconds;
			timerSeconds = 0;
		}
	}

	private static void toggleSelfie(Minecraft minecraft) {
		selfieMode = !selfieMode;
		minecraft.f_91066_.m_92157_(selfieMode ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
	}

	/**
	 * Once capturing is set, clicks, scrolling and the countdown are all ignored until the
	 * viewfinder closes.
	 */
	private static void beginCapture() {
		capturing = true;
		framesRemaining = 4;
	}

	public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
		if (!active) {
			return;
		}

		event.setCanceled(true);
		if (capturing || event.getScrollDelta() == 0.0D) {
			return;
		}

		// Only the sign of the scroll is used, so any scroll moves exactly one 0.25 step; at 4.0,
		// scrolling further in stays at 4.0.
		double direction = Math.signum(event.getScrollDelta());
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + direction * ZOOM_STEP));
	}

	public static void onComputeFov(ViewportEvent.ComputeFov event) {
		if (active) {
			// For example, a 70-degree FOV at zoom 4.0 becomes 17.5.
			event.setFOV(event.getFOV() / zoom);
		}
	}

	public static void onKey(InputEvent.Key event) {
		// Only key presses count; repeats and releases are ignored.
		if (!active || event.getAction() != GLFW.GLFW_PRESS) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		if (event.getKey() == GLFW.GLFW_KEY_ESCAPE) {
			closeViewfinder(minecraft);
			// The viewfinder is closed first so the saved view settings are restored before the
			// home screen opens.
			minecraft.m_91152_(new HomeScreen());
			if (!ClientPhoneState.get().settings().pauseInSingleplayer()) {
				minecraft.m_91106_().m_120407_();
			}
		} else if (event.getKey() == GLFW.GLFW_KEY_F1) {
			// Keep the HUD hidden while the viewfinder is open
			minecraft.f_91066_.f_92062_ = true;
		}
	}

	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Runs once per tick in the END phase only.
		if (event.phase != TickEvent.Phase.END || !active) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		// Closes without opening any screen if a required client reference is gone or the player
		// is dying.
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.f_91074_.m_21224_()) {
			closeViewfinder(minecraft);
			return;
		}

		// Any screen that opens while the viewfinder is active is cleared on the next tick. Result
		// screens are opened only after closeViewfinder, so they are not affected.
		if (minecraft.f_91080_ != null) {
			minecraft.m_91152_(null);
		}
		// The decrement happens only while the count is positive, so a 3-second timer (60 ticks)
		// starts the capture on the 60th tick.
		if (!capturing && countdownTicks > 0 && --countdownTicks == 0) {
			beginCapture();
		}
	}

	public static void onRenderGui(RenderGuiEvent.Post event) {
		if (!active) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		GuiGraphics graphics = event.getGuiGraphics();
		int screenWidth = graphics.m_280182_();
		int screenHeight = graphics.m_280206_();

		// During a capture only the flash is drawn, with no viewfinder overlay. Rendering frames 1
		// and 2 show the flash, frames 3 and 4 show the plain scene, and the screenshot comes at
		// the end of frame 4.
		if (capturing) {
			// Shutter flash over the first frames of the capture
			if (framesRemaining >= 3) {
				int alpha = framesRemaining == 4 ? 0xE8 : 0x96;
				graphics.m_280509_(0, 0, screenWidth, screenHeight, alpha << 24 | 0x00FFFFFF);
			}
			return;
		}

		// The margin is at least 18 pixels; at a width of 480 it is 40, so the frame runs from 40
		// to 440.
		int left = Math.max(18, screenWidth / 12);
		int right = screenWidth - left;
		int top = Math.max(18, screenHeight / 12);
		int bottom = screenHeight - top;
		int overlay = 0xAA05080A;

		// A 22-pixel top bar holds the title, zoom and mode text, and a 56-pixel bottom band holds
		// the hints and controls.
		graphics.m_280509_(0, 0, screenWidth, 22, overlay);
		graphics.m_280509_(0, screenHeight - 56, screenWidth, screenHeight, overlay);
		graphics.m_280637_(left, top, right - left, bottom - top, 0x667DD3CF);
		renderCorners(graphics, left, top, right, bottom);
		if (gridEnabled) {
			renderGrid(graphics, left, top, right, bottom);
		}

		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		// Four 13-pixel ticks leave a 5-pixel gap around the centre, and an 11x11 box marks the
		// centre point itself.
		graphics.m_280509_(centerX - 18, centerY, centerX - 5, centerY + 1, 0x997DD3CF);
		graphics.m_280509_(centerX + 5, centerY, centerX + 18, centerY + 1, 0x997DD3CF);
		graphics.m_280509_(centerX, centerY - 18, centerX + 1, centerY - 5, 0x997DD3CF);
		graphics.m_280509_(centerX, centerY + 5, centerX + 1, centerY + 18, 0x997DD3CF);
		graphics.m_280637_(centerX - 5, centerY - 5, 11, 11, 0xCC7DD3CF);

		graphics.m_280653_(minecraft.f_91062_,
				Component.m_237115_("screen.jalvoto_smartphones.camera.viewfinder_title"), centerX, 7, 0xFFF1F5F3);
		graphics.m_280614_(minecraft.f_91062_,
				Component.m_237110_("screen.jalvoto_smartphones.camera.zoom", String.format(Locale.ROOT, "%.2f", zoom)), 8,
				7, 0xFF8FE4DC, false);
		Component mode = Component.m_237115_(selfieMode
				? "screen.jalvoto_smartphones.camera.mode_front"
				: "screen.jalvoto_smartphones.camera.mode_rear");
		// Right-aligned by subtracting the text width from an 8-pixel margin.
		graphics.m_280614_(minecraft.f_91062_, mode, screenWidth - 8 - minecraft.f_91062_.m_92852_(mode), 7, 0xFF8FE4DC, false);

		if (countdownTicks > 0) {
			// Rounds up to whole seconds: 100 and 81 ticks both show 5, 80 shows 4, and 1 shows 1.
			int seconds = Math.max(1, (countdownTicks + 19) / 20);
			renderCountdown(graphics, centerX, centerY, seconds);
		}

		graphics.m_280653_(minecraft.f_91062_,
				Component.m_237115_("screen.jalvoto_smartphones.camera.shortcut_controls"), centerX, screenHeight - 53, 0xFFB8C5C2);
		graphics.m_280653_(minecraft.f_91062_,
				Component.m_237115_("screen.jalvoto_smartphones.camera.viewfinder_controls"), centerX, screenHeight - 42,
				0xFFF1F5F3);
		renderCameraControls(graphics, minecraft, screenWidth, screenHeight);
	}

	private static void renderGrid(GuiGraphics graphics, int left, int top, int right, int bottom) {
		int color = 0x668FE4DC;
		// Rule-of-thirds lines using integer division; a frame from 40 to 440 gets vertical lines
		// at 173 and 306.
		int firstX = left + (right - left) / 3;
		int secondX = left + ((right - left) * 2) / 3;
		int firstY = top + (bottom - top) / 3;
		int secondY = top + ((bottom - top) * 2) / 3;
		graphics.m_280509_(firstX, top, firstX + 1, bottom, color);
		graphics.m_280509_(secondX, top, secondX + 1, bottom, color);
		graphics.m_280509_(left, firstY, right, firstY + 1, color);
		graphics.m_280509_(left, secondY, right, secondY + 1, color);
	}

	private static void renderCountdown(GuiGraphics graphics, int centerX, int centerY, int seconds) {
		String value = Integer.toString(seconds);
		// The pose is pushed and popped around the translate and 4x scale, so the enlarged digit
		// doesn't affect anything drawn afterwards.
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(centerX, centerY - 18, 0.0F);
		graphics.m_280168_().m_85841_(4.0F, 4.0F, 1.0F);
		graphics.m_280137_(Minecraft.m_91087_().f_91062_, value, 0, 0, 0xFFFFFFFF);
		graphics.m_280168_().m_85849_();
	}

	private static void renderCameraControls(GuiGraphics graphics, Minecraft minecraft, int screenWidth, int screenHeight) {
		int centerX = screenWidth / 2;
		int controlY = screenHeight - 29;

		renderControl(graphics, minecraft, centerX - 103, controlY,
				Component.m_237115_("screen.jalvoto_smartphones.camera.grid"), gridEnabled);
		Component timerLabel = timerSeconds == 0
				? Component.m_237115_("screen.jalvoto_smartphones.camera.timer_off")
				: Component.m_237110_("screen.jalvoto_smartphones.camera.timer", timerSeconds);
		renderControl(graphics, minecraft, centerX - 31, controlY, timerLabel, timerSeconds > 0);
		int flipX = centerX + 41;
		// The flip button gets an empty label so that the glyph and a left-aligned label can be
		// drawn at fixed offsets instead.
		renderControl(graphics, minecraft, flipX, controlY, Component.m_237119_(), selfieMode);
		int glyphColor = selfieMode ? 0xFF101715 : 0xFF8FE4DC;
		renderFlipGlyph(graphics, flipX + 6, controlY + 6, glyphColor);
		String label = minecraft.f_91062_.m_92834_(
				Component.m_237115_("screen.jalvoto_smartphones.camera.flip").getString(), 36);
		graphics.m_280056_(minecraft.f_91062_, label, flipX + 23, controlY + 7, glyphColor, false);
	}

	private static void renderControl(GuiGraphics graphics, Minecraft minecraft, int x, int y, Component label,
			boolean enabled) {
		// An enabled control is filled with the accent colour and uses dark text so the label
		// stays readable.
		int frame = enabled ? 0xFF8FE4DC : 0xFF52615D;
		int fill = enabled ? 0xFF8FE4DC : 0xCC111715;
		int text = enabled ? 0xFF101715 : 0xFFEAF2ED;
		// Three overlapping fills cut 2-pixel corners, which gives the button a rounded look.
		graphics.m_280509_(x + 2, y, x + CONTROL_WIDTH - 2, y + CONTROL_HEIGHT, frame);
		graphics.m_280509_(x, y + 2, x + CONTROL_WIDTH, y + CONTROL_HEIGHT - 2, frame);
		graphics.m_280509_(x + 2, y + 2, x + CONTROL_WIDTH - 2, y + CONTROL_HEIGHT - 2, fill);
		// 54 pixels is the 62-pixel width minus a 4-pixel margin on each side.
		String fitted = minecraft.f_91062_.m_92834_(label.getString(), 54);
		graphics.m_280137_(minecraft.f_91062_, fitted, x + CONTROL_WIDTH / 2, y + 7, text);
	}

	/**
	 * Draws two L-shaped strokes, each ending in a small square block, at opposite corners.
	 */
	private static void renderFlipGlyph(GuiGraphics graphics, int x, int y, int color) {
		graphics.m_280509_(x, y, x + 8, y + 1, color);
		graphics.m_280509_(x, y, x + 1, y + 5, color);
		graphics.m_280509_(x - 2, y + 3, x + 1, y + 6, color);
		graphics.m_280509_(x + 3, y + 8, x + 11, y + 9, color);
		graphics.m_280509_(x + 10, y + 4, x + 11, y + 9, color);
		graphics.m_280509_(x + 10, y + 3, x + 13, y + 6, color);
	}

	private static void renderCorners(GuiGraphics graphics, int left, int top, int right, int bottom) {
		int color = 0xFFE9F2EF;
		// Each corner bracket has 28-pixel arms that are 3 pixels thick.
		int length = 28;
		int thickness = 3;
		graphics.m_280509_(left, top, left + length, top + thickness, color);
		graphics.m_280509_(left, top, left + thickness, top + length, color);
		graphics.m_280509_(right - length, top, right, top + thickness, color);
		graphics.m_280509_(right - thickness, top, right, top + length, color);
		graphics.m_280509_(left, bottom - thickness, left + length, bottom, color);
		graphics.m_280509_(left, bottom - length, left + thickness, bottom, color);
		graphics.m_280509_(right - length, bottom - thickness, right, bottom, color);
		graphics.m_280509_(right - thickness, bottom - length, right, bottom, color);
	}

	public static void onRenderFrame(TickEvent.RenderTickEvent event) {
		// Only the END phase counts, so each rendered frame lowers framesRemaining once.
		if (event.phase != TickEvent.Phase.END || !active || !capturing) {
			return;
		}

		// Wait a few frames so the flash overlay is gone before the screenshot is taken
		framesRemaining--;
		if (framesRemaining > 0) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		NativeImage image;
		try {
			// If the screenshot fails, a failure screen is shown only when no other screen is
			// already open.
			image = Screenshot.m_92279_(minecraft.m_91385_());
		} catch (Exception exception) {
			closeViewfinder(minecraft);
			LOGGER.warn("Could not capture a jalvoto smartphones photo", exception);
			if (minecraft.f_91080_ == null) {
				minecraft.m_91152_(CameraScreen.failed());
			}
			return;
		}
		// The viewfinder closes before saving so that the HUD and camera type are restored at once
		// rather than after the disk write.
		closeViewfinder(minecraft);

		Path output;
		try {
			output = ClientPhotoStore.createPhotoPath(minecraft);
		} catch (Exception exception) {
			// The image holds native memory, so it has to be closed on this early exit as well.
			image.close();
			LOGGER.warn("Could not prepare the jalvoto smartphones photo folder", exception);
			if (minecraft.f_91080_ == null) {
				minecraft.m_91152_(CameraScreen.failed());
			}
			return;
		}

		// The file is written off the render thread, and the finally block closes the image
		// whether or not the write succeeds.
		Util.m_183992_().execute(() -> {
			boolean success = false;
			try {
				image.m_85066_(output);
				success = true;
			} catch (Exception exception) {
				LOGGER.warn("Could not save a jalvoto smartphones photo", exception);
			} finally {
				image.close();
			}

			// A final copy is needed because the inner lambda can't capture the reassigned success
			// variable.
			boolean captured = success;
			minecraft.execute(() -> {
				// Back on the client thread, the result screen is skipped if the player has opened
				// another screen in the meantime.
				if (minecraft.f_91080_ != null) {
					return;
				}
				if (!captured) {
					minecraft.m_91152_(CameraScreen.failed());
				} else if (ClientPhoneState.get().appInstalled("gallery")) {
					minecraft.m_91152_(new GalleryScreen(true));
				} else {
					minecraft.m_91152_(CameraScreen.savedWithoutGallery());
				}
			});
		});
	}

	/**
	 * Resets every setting to its opening default. Because previousCameraType is cleared after
	 * use, a second call leaves the camera type unchanged.
	 */
	private static void closeViewfinder(Minecraft minecraft) {
		active = false;
		capturing = false;
		countdownTicks = 0;
		selfieMode = false;
		gridEnabled = false;
		timerSeconds = 0;
		lastTimerSeconds = 3;
		zoom = MIN_ZOOM;
		minecraft.f_91066_.f_92062_ = previousHideGui;
		if (previousCameraType != null) {
			minecraft.f_91066_.m_92157_(previousCameraType);
			previousCameraType = null;
		}
	}
}
