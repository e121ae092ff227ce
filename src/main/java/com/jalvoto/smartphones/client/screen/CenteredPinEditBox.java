/*
 * An edit box that draws its value as one bullet per character, centred in the box, instead of the
 * text itself. While focused and holding fewer than 4 characters, it also draws a blinking bar
 * just after the bullets.
 */
package com.jalvoto.smartphones.client.screen;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

final class CenteredPinEditBox extends EditBox {
	private final Font font;

	CenteredPinEditBox(Font font, int x, int y, int width, int height, Component message) {
		super(font, x, y, width, height, message);
		this.font = font;
		m_94182_(false);
	}

	@Override
	public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		String masked = "•".repeat(m_94155_().length());
		int centerX = m_252754_() + f_93618_ / 2;
		int textY = m_252907_() + (f_93619_ - font.f_43364_) / 2;
		graphics.m_280056_(font, masked, centerX - font.m_92895_(masked) / 2, textY, 0xFFFFFFFF, false);
		// Blinks every 500 ms and is hidden once 4 characters are entered. The bar is always
		// placed after the last bullet, wherever the editing cursor is.
		if (m_93696_() && m_94155_().length() < 4 && Util.m_137550_() / 500L % 2L == 0L) {
			int cursorX = centerX + font.m_92895_(masked) / 2 + 2;
			graphics.m_280509_(cursorX, textY, cursorX + 1, textY + font.f_43364_, 0xFFFFFFFF);
		}
	}
}
