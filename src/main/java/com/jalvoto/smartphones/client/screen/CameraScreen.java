/*
 * Shows the phone's camera app, either as a launch splash or as a status card. The public
 * constructor shows the splash: on its first tick it opens the viewfinder and shows no buttons.
 * failed and savedWithoutGallery, which the capture manager uses after a photo, build the card
 * mode instead. The card has a back button, a shutter button for retrying, and a status line
 * coloured by whether it is an error.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApps;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CameraScreen extends PhoneScreen {
	private Component status;
	private boolean statusError;
	private boolean autoOpen;
	/**
	 * Makes sure the automatic launch is tried only once, even though the tick method runs
	 * repeatedly.
	 */
	private boolean launched;

	public CameraScreen() {
		this(Component.m_237115_("screen.jalvoto_smartphones.camera.opening"), false, true);
	}

	private CameraScreen(Component status, boolean statusError, boolean autoOpen) {
		super(Component.m_237115_("app.jalvoto_smartphones.camera"));
		this.status = status;
		this.statusError = statusError;
		this.autoOpen = autoOpen;
	}

	static CameraScreen failed() {
		return new CameraScreen(Component.m_237115_("screen.jalvoto_smartphones.camera.capture_failed"), true, false);
	}

	static CameraScreen savedWithoutGallery() {
		return new CameraScreen(Component.m_237115_("screen.jalvoto_smartphones.camera.saved_without_gallery"), false, false);
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Splash mode adds no widgets, so nothing can be clicked while the viewfinder launches.
		if (autoOpen) {
			return;
		}
		addBackButton();
		m_142416_(new CameraShutterButton(
				phoneX + phoneWidth / 2 - 21,
				phoneY + 266,
				this::openViewfinder));
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		if (autoOpen && !launched) {
			launched = true;
			if (!CameraCaptureManager.openViewfinder(f_96541_)) {
				// If the launch fails, the screen switches to card mode with an error; the rebuild
				// call re-runs setup so the back and shutter buttons are added.
				autoOpen = false;
				statusError = true;
				status = Component.m_237115_("screen.jalvoto_smartphones.camera.unavailable");
				m_232761_();
			}
		}
	}

	private void openViewfinder() {
		// On success the viewfinder clears this screen itself; on failure only the status changes,
		// since the buttons already exist.
		if (!CameraCaptureManager.openViewfinder(f_96541_)) {
			status = Component.m_237115_("screen.jalvoto_smartphones.camera.unavailable");
			statusError = true;
		}
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		renderHeader(graphics);

		if (autoOpen) {
			graphics.m_280411_(SmartphoneApps.CAMERA.icon(),
					phoneX + phoneWidth / 2 - 16, phoneY + 142, 32, 32,
					0.0F, 0.0F, 32, 32, 32, 32);
			PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
					phoneX + phoneWidth / 2, phoneY + 190, contentTextColor());
			return;
		}

		int cardX = phoneX + 32;
		int cardY = phoneY + 86;
		int cardWidth = phoneWidth - 64;
		// Two overlapping fills leave notched corners on the card; its colour follows the theme.
		graphics.m_280509_(cardX + 4, cardY, cardX + cardWidth - 4, cardY + 130, isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0);
		graphics.m_280509_(cardX, cardY + 4, cardX + cardWidth, cardY + 126, isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0);
		graphics.m_280411_(SmartphoneApps.CAMERA.icon(),
				phoneX + phoneWidth / 2 - 24, cardY + 18, 48, 48,
				0.0F, 0.0F, 32, 32, 32, 32);
		PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
				phoneX + phoneWidth / 2, cardY + 84,
				statusError ? errorTextColor() : successTextColor());
		PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
				Component.m_237115_("screen.jalvoto_smartphones.camera.retry_hint"),
				phoneX + phoneWidth / 2, cardY + 103, secondaryTextColor());
	}

}
