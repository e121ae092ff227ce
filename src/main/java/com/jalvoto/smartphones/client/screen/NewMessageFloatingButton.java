/*
 * Draws a 38-pixel round button in the user's accent color, which runs a given Runnable when
 * pressed. The disc and its offset shadow are built from stacked rectangles, and a block glyph is
 * drawn on top in a foreground color chosen for contrast with the accent. While m_198029_ is true,
 * the accent is lightened first, and the foreground is derived from that lightened color.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class NewMessageFloatingButton extends PhoneAbstractButton {
   private final Runnable action;

   NewMessageFloatingButton(int x, int y, Runnable action) {
      super(x, y, 38, 38, Component.m_237115_("screen.jalvoto_smartphones.new_conversation"));
      this.action = action;
   }

   public void m_5691_() {
      // Pressing does nothing beyond running the action given to the constructor.
      this.action.run();
   }

   protected void m_168797_(NarrationElementOutput output) {
      this.m_168802_(output);
   }

   protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      int centerX = this.m_252754_() + this.f_93618_ / 2;
      int centerY = this.m_252907_() + this.f_93619_ / 2;
      int accent = ClientPhoneState.get().settings().accentColor();
      // The hover tint is applied before the foreground is chosen, so the glyph color stays
      // matched to the color actually drawn.
      if (this.m_198029_()) {
         accent = brighten(accent, 24);
      }
      int foreground = PhoneThemePalette.readableTextOn(accent);
      // The shadow disc is drawn first, 2 pixels right and down, so the accent disc covers all of
      // it except a crescent at the lower right.
      pixelDisc(graphics, centerX + 2, centerY + 2, 18, 0x66000000);
      pixelDisc(graphics, centerX, centerY, 18, accent);
      // The glyph is a filled block with a small tab under its left side and two accent-colored
      // stripes cut across it. The last two rectangles cross to form a plus-shaped mark at the
      // upper right.
      graphics.m_280509_(centerX - 9, centerY - 7, centerX + 8, centerY + 6, foreground);
      graphics.m_280509_(centerX - 6, centerY + 5, centerX - 1, centerY + 10, foreground);
      graphics.m_280509_(centerX - 6, centerY - 3, centerX + 5, centerY - 1, accent);
      graphics.m_280509_(centerX - 6, centerY + 1, centerX + 2, centerY + 3, accent);
      graphics.m_280509_(centerX + 7, centerY - 10, centerX + 10, centerY - 3, foreground);
      graphics.m_280509_(centerX + 5, centerY - 8, centerX + 12, centerY - 5, foreground);
   }

   /**
    * Approximates a circle with three overlapping rectangles that trade height for width. With
    * radius 18 they are 26x36, 32x30 and 36x22, centered on the same point.
    */
   private static void pixelDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
      graphics.m_280509_(centerX - radius + 5, centerY - radius, centerX + radius - 5, centerY + radius, color);
      graphics.m_280509_(centerX - radius + 2, centerY - radius + 3, centerX + radius - 2, centerY + radius - 3, color);
      graphics.m_280509_(centerX - radius, centerY - radius + 7, centerX + radius, centerY + radius - 7, color);
   }

   /**
    * Adds amount to each RGB channel, caps each at 255 and keeps alpha. For example, 0xFF3366CC
    * with 24 gives 0xFF4B7EE4, while a channel of 0xF0 caps at 0xFF instead of carrying into the
    * next channel.
    */
   private static int brighten(int color, int amount) {
      int red = Math.min(255, ((color >> 16) & 0xFF) + amount);
      int green = Math.min(255, ((color >> 8) & 0xFF) + amount);
      int blue = Math.min(255, (color & 0xFF) + amount);
      return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
   }
}
