/*
 * Lets the player choose the phone's own home wallpaper from a paged two-column grid, six
 * wallpapers per page. The starting selection and page come from the current settings in
 * ClientPhoneState. Picking a wallpaper stores it locally, sends a SaveSettingsPayload with a copy
 * of the settings that carries the new wallpaper, and rebuilds the widgets. Each render compares
 * ClientPhoneState.revision() with the last revision seen and, when it has changed, reloads the
 * selection from the settings.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.PhoneWallpapers;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class HomeWallpaperScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 6;
    /**
     * Field initialisers run at construction, so the selection reflects the settings as they are
     * when the screen is created.
     */
    private String selected = PhoneWallpapers.normalize(ClientPhoneState.get().settings().wallpaper());
    /**
     * An unknown wallpaper gives indexOf -1, and -1 / 6 is 0, so the first page opens. An index of
     * 11 opens page 1.
     */
    private int page = Math.max(0, PhoneWallpapers.ALL.indexOf(selected) / PAGE_SIZE);
    private long observedRevision;

    public HomeWallpaperScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.wallpapers_title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        // The back button returns to the home-appearance page of the settings screen.
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new SettingsScreen(SettingsScreen.PAGE_HOME_APPEARANCE)))
                .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());

        int gap = 8;
        // Two equal columns fill the width left after 10-pixel side margins and an 8-pixel gap.
        int optionWidth = (phoneWidth - 20 - gap) / 2;
        int first = page * PAGE_SIZE;
        int last = Math.min(PhoneWallpapers.ALL.size(), first + PAGE_SIZE);
        for (int index = first; index < last; index++) {
            String wallpaper = PhoneWallpapers.ALL.get(index);
            int local = index - first;
            int column = local % 2;
            int row = local / 2;
            int x = phoneX + 10 + column * (optionWidth + gap);
            // Rows are 76 pixels apart (a 70-pixel tile plus a 6-pixel gap), and six slots fill a
            // 2×3 grid.
            int y = phoneY + 51 + row * 76;
            this.m_142416_(new SettingsWallpaperButton(x, y, optionWidth, 70, wallpaper, () -> selected, this::selectWallpaper));
        }

        PhoneButton previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> changePage(-1))
                .bounds(this.phoneX + 52, this.phoneY + 288, 34, 20).build());
        // The arrows are disabled on the first and last pages, so changePage only moves within
        // range.
        previous.f_93623_ = page > 0;
        PhoneButton next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> changePage(1))
                .bounds(this.phoneX + phoneWidth - 86, this.phoneY + 288, 34, 20).build());
        next.f_93623_ = page < maxPage();
    }

    private int maxPage() {
        // With n wallpapers the last page is (n - 1) / 6; for example, 7 wallpapers give page 1.
        return (PhoneWallpapers.ALL.size() - 1) / PAGE_SIZE;
    }

    private void changePage(int direction) {
        page = Math.max(0, Math.min(maxPage(), page + direction));
        this.m_232761_();
    }

    private void selectWallpaper(String wallpaper) {
        // The comparison uses the value exactly as the button gives it, without normalize, and
        // selecting the same wallpaper again sends nothing.
        if (selected.equals(wallpaper)) {
            return;
        }
        selected = wallpaper;
        // Only the wallpaper changes in the current settings; the other settings are sent back as
        // they are.
        PacketDistributor.sendToServer(new SaveSettingsPayload(ClientPhoneState.get().settings().withWallpaper(wallpaper)));
        this.m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            // A new revision means the server's settings win over the local selection.
            selected = PhoneWallpapers.normalize(ClientPhoneState.get().settings().wallpaper());
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(
                graphics,
                this.f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.wallpaper_page", page + 1, maxPage() + 1),
                this.phoneX + phoneWidth / 2,
                this.phoneY + 294,
                contentTextColor()
        );
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Any non-zero scroll consumes the event: scrolling up goes to the previous page and
        // scrolling down to the next.
        if (scrollY != 0.0D) {
            changePage(scrollY > 0.0D ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }
}
