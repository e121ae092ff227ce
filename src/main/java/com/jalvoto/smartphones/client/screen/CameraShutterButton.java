/*
 * A round 42x42 button that runs the Runnable it was given when pressed. It draws a shadow, a
 * ring, a dark band and a core as stacked discs, and the ring and core take lighter or tinted
 * colours depending on the button's highlight state.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class CameraShutterButton extends PhoneAbstractButton {
	private final Runnable action;

	CameraShutterButton(int x, int y, Runnable action) {
		super(x, y, 42, 42, Component.m_237115_("screen.jalvoto_smartphones.camera.take_photo"));
		this.action = action;
	}

	@Override
	public void m_5691_() {
		this.action.run();
	}

	@Override
	protected void m_168797_(NarrationElementOutput output) {
		m_168802_(output);
	}

	@Override
	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int x = m_252754_();
		int y = m_252907_();
		int ring = m_198029_() ? 0xFFFFFFFF : 0xFFD6DDDA;
		int shadow = 0xFF111820;
		int core = m_198029_() ? 0xFF8CD8D4 : 0xFFF4F6F5;
		// The shadow is the ring's disc shifted 3 pixels down.
		fillCircle(graphics, x + 2, y + 3, 38, shadow);
		fillCircle(graphics, x + 2, y, 38, ring);
		fillCircle(graphics, x + 8, y + 6, 26, 0xFF27302D);
		fillCircle(graphics, x + 11, y + 9, 20, core);
	}

	/**
	 * Approximates a disc with three overlapping rectangles inset by 8, 4 and 0 pixels; for size
	 * 38 the widest row spans all 38 pixels.
	 */
	private static void fillCircle(GuiGraphics graphics, int x, int y, int size, int color) {
		graphics.m_280509_(x + 8, y, x + size - 8, y + size, color);
		graphics.m_280509_(x + 4, y + 4, x + size - 4, y + size - 4, color);
		graphics.m_280509_(x, y + 8, x + size, y + size - 8, color);
	}
}
