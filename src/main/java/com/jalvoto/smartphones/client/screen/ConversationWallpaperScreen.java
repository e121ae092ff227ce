/*
 * Lets the player pick a conversation background from PhoneWallpapers.ALL, shown six to a page in
 * a two-column grid. The constructor opens on the page that holds the current background. The page
 * buttons and the scroll wheel move between pages through changePage. Choosing a different
 * wallpaper builds a new ConversationAppearance that keeps the theme, bubble colour and read
 * receipts, sends it to the server in a SaveConversationAppearancePayload, and calls m_232761_.
 * The appearance field is replaced on each change, and the back button builds its
 * ConversationAppearanceScreen from that field, so going back carries the latest choice.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.PhoneWallpapers;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveConversationAppearancePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ConversationWallpaperScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 6;

    private ConversationAppearance appearance;
    private int page;

    ConversationWallpaperScreen(ConversationAppearance appearance) {
        super(Component.m_237115_("screen.jalvoto_smartphones.conversation_wallpapers_title"));
        this.appearance = appearance;
        // indexOf returns -1 when the normalized background is not in ALL; -1 / 6 is 0 in Java
        // integer division, so the screen opens on the first page. Index 13 gives page 13 / 6 = 2.
        var selectedIndex = PhoneWallpapers.ALL.indexOf(PhoneWallpapers.normalize(appearance.background()));
        this.page = Math.max(0, selectedIndex / PAGE_SIZE);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new ConversationAppearanceScreen(appearance)))
            .bounds(phoneX + 10, appBarButtonY(), 24, 20)
            .build());
        var gap = 8;
        // Two columns share the phone width after a 10 px margin on each side and the gap between
        // them; phoneWidth 200 gives (200 - 20 - 8) / 2 = 86 per option.
        var optionWidth = (phoneWidth - 20 - gap) / 2;
        var first = page * PAGE_SIZE;
        // last is capped at the list size, so the final page can hold fewer than six options.
        var last = Math.min(PhoneWallpapers.ALL.size(), first + PAGE_SIZE);
        for (var index = first; index < last; index++) {
            var wallpaper = PhoneWallpapers.ALL.get(index);
            // The slot on the page, 0 to 5, sets column local % 2 and row local / 2; slot 5 is
            // column 1, row 2, at y offset 51 + 2 * 76. Rows are 76 px apart for 70 px tall
            // options.
            var local = index - first;
            var column = local % 2;
            var row = local / 2;
            var x = phoneX + 10 + column * (optionWidth + gap);
            var y = phoneY + 51 + row * 76;
            // The option reads the background through a supplier rather than a captured value, so
            // it sees the new appearance after selectWallpaper replaces the field.
            m_142416_(new SettingsWallpaperButton(x, y, optionWidth, 70, wallpaper,
                () -> appearance.background(), this::selectWallpaper));
        }
        var maxPage = maxPage();
        var previous = m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> changePage(-1))
            .bounds(phoneX + 52, phoneY + 288, 34, 20)
            .build());
        // The previous button's flag is true only when an earlier page exists, and the next
        // button's flag only when page is below maxPage.
        previous.f_93623_ = page > 0;
        var next = m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> changePage(1))
            .bounds(phoneX + phoneWidth - 86, phoneY + 288, 34, 20)
            .build());
        next.f_93623_ = page < maxPage;
    }

    private int maxPage() {
        // Last valid page index: 13 wallpapers give 12 / 6 = 2, meaning pages 0 to 2. Subtracting
        // one keeps an exact multiple, such as 12, from producing an empty fourth page.
        return (PhoneWallpapers.ALL.size() - 1) / PAGE_SIZE;
    }

    private void changePage(int direction) {
        // The clamp keeps page inside 0..maxPage before m_232761_ runs, so scrolling past either
        // end changes nothing.
        page = Math.max(0, Math.min(maxPage(), page + direction));
        m_232761_();
    }

    private void selectWallpaper(String wallpaper) {
        // Picking the wallpaper already in use sends no packet and does no rebuild.
        if (appearance.background().equals(wallpaper)) {
            return;
        }
        appearance = new ConversationAppearance(
            appearance.theme(), wallpaper, appearance.sentBubbleColor(), appearance.readReceipts());
        PacketDistributor.sendToServer(new SaveConversationAppearancePayload(appearance));
        m_232761_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (scrollY != 0.0) {
            // Scrolling up (positive) goes to the earlier page and scrolling down to the next.
            // Returning true keeps super from also handling the scroll.
            changePage(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // Pages are shown 1-based, for example "1 / 3" on the first of three pages.
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, Component.m_237110_(
                "screen.jalvoto_smartphones.wallpaper_page", page + 1, maxPage() + 1),
            phoneX + phoneWidth / 2, phoneY + 294, contentTextColor());
    }
}
