/*
 * Clock app screen that adds a back button on init and, each frame, draws the header, a bordered
 * card with the time at double size, the day number, a caption and a wrapped hint, all placed from
 * the phoneX, phoneY and phoneWidth it inherits.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Lightweight clock app showing the world time and day. */
public final class ClockScreen extends PhoneScreen {
    public ClockScreen() {
        super(Component.m_237115_("app.jalvoto_smartphones.clock"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addBackButton();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // While f_96541_.f_91073_ is null, only the header is drawn.
        if (f_96541_.f_91073_ == null) {
            return;
        }
        long ticks = f_96541_.f_91073_.m_46468_();
        int centerX = phoneX + phoneWidth / 2;
        int top = phoneY + 78;
        graphics.m_280509_(phoneX + 28, top, phoneX + phoneWidth - 28, top + 116, isDarkTheme() ? 0xFF27312D : 0xFFF8F5EC);
        graphics.m_280637_(phoneX + 28, top, phoneWidth - 56, 116, 0xFF5BA8D8);
        String clock = phoneTime(ticks, ClientPhoneState.get().settings().twentyFourHourTime());
        // Between m_85836_ and m_85849_, the stack is given a factor of 2 in x and y, so positions
        // are halved first: a centerX of 200 is passed as 100 and lands back at 200.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280056_(f_96547_, clock, centerX / 2 - f_96547_.m_92895_(clock) / 2, (top + 31) / 2, contentTextColor(), false);
        graphics.m_280168_().m_85849_();
        // Days count from 1 in blocks of 24000 ticks, so 30000 ticks shows day 2.
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.home.day", ticks / 24_000L + 1L),
                centerX, top + 78, contentTextColor());
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.clock.world_time"),
                centerX, top + 96, secondaryTextColor());
        // The hint may wrap over up to two lines instead of being clipped.
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.clock.live_hint"),
                centerX, phoneY + 232, phoneWidth - 32, 2, secondaryTextColor());
    }
}
