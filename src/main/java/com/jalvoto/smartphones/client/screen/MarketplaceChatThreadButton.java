/*
 * Draws one marketplace conversation as a 43-pixel row and runs the supplied action when pressed.
 * The row shows the buyer's avatar, the buyer's name, the body of the last message and an unread
 * badge. The unread count is taken once at construction from ClientPhoneState notifications, so it
 * changes only when the button is recreated. The theme, by contrast, is read from settings on
 * every draw.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.MarketplaceConversation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class MarketplaceChatThreadButton extends PhoneAbstractButton {
    private final MarketplaceConversation conversation;
    private final Runnable action;
    private final PlayerAvatar avatar;
    /**
     * Number of "marketplace" notifications whose sourceId equals this conversation's
     * notificationId.
     */
    private final int unread;

    MarketplaceChatThreadButton(int x, int y, int width, MarketplaceConversation conversation, Runnable action) {
        super(x, y, width, 43, Component.m_237113_(conversation.buyerName()));
        this.conversation = conversation;
        this.action = action;
        this.avatar = new PlayerAvatar(conversation.buyerId(), conversation.buyerName());
        this.unread = (int) ClientPhoneState.get().notifications().stream()
                .filter(notification -> notification.type().equals("marketplace")
                        && notification.sourceId().equals(conversation.notificationId())).count();
    }

    @Override
    public void m_5691_() {
        action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // m_198029_ and the dark theme together pick one of four background colours.
        int background = m_198029_() ? (dark ? -12897491 : -3870)
                : (dark ? -14080220 : -330001);
        fillPixelRounded(graphics, m_252754_(), m_252907_(), m_252754_() + f_93618_,
                m_252907_() + f_93619_, background);
        avatar.render(graphics, m_252754_() + 7, m_252907_() + 7, 29);
        PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, conversation.buyerName(),
                m_252754_() + 44, m_252907_() + 7, f_93618_ - 62, dark ? -593429 : -13227230);
        // An empty conversation gets an empty preview instead of reading index -1.
        String preview = conversation.messages().isEmpty() ? "" : conversation.messages()
                .get(conversation.messages().size() - 1).body();
        PhoneTextRenderer.drawClippedString(graphics, minecraft.f_91062_, preview,
                m_252754_() + 44, m_252907_() + 25, f_93618_ - 62,
                dark ? -4344662 : -9148579);
        PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, "›", m_252754_() + f_93618_ - 9,
                m_252907_() + 14, dark ? -1450541 : -8758718);
        // Counts above 9 show as "9+" in a wider 18-pixel badge, while smaller counts use 14
        // pixels. Either way, the badge's right edge sits 16 pixels from the row's edge, clear of
        // the arrow.
        if (unread > 0) {
            String count = unread > 9 ? "9+" : Integer.toString(unread);
            int badgeWidth = unread > 9 ? 18 : 14;
            graphics.m_280509_(m_252754_() + f_93618_ - badgeWidth - 16, m_252907_() + 25,
                    m_252754_() + f_93618_ - 16, m_252907_() + 38, -2061749);
            PhoneTextRenderer.drawCenteredString(graphics, minecraft.f_91062_, count,
                    m_252754_() + f_93618_ - badgeWidth / 2 - 16, m_252907_() + 27, 0xffffffff);
        }
    }

    /**
     * The same stepped-corner fill as in MarketplaceChatScreen: three rectangles inset 3, 1 and 0
     * pixels.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 3, top, right - 3, bottom, color);
        graphics.m_280509_(left + 1, top + 2, right - 1, bottom - 2, color);
        graphics.m_280509_(left, top + 3, right, bottom - 3, color);
    }
}
