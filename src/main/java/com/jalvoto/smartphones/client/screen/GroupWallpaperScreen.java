/*
 * Lets the player pick the background wallpaper of one chat group from a paged two-column grid,
 * six wallpapers per page. The constructor opens on the page holding the group's current
 * background. Each init builds the back button, the wallpaper buttons for the current page and the
 * page arrows. Choosing a wallpaper updates the local selection, sends a SaveGroupWallpaperPayload
 * with the group id and rebuilds the widgets. Each render compares ClientPhoneState.revision()
 * with the last revision seen: when it has changed, the selection is reloaded from the newest
 * snapshot, or the screen returns to MessagesScreen if the group is gone.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.PhoneWallpapers;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.SaveGroupWallpaperPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class GroupWallpaperScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 6;
    /**
     * The snapshot passed in at construction; its id is the key used to find the group in later
     * snapshots.
     */
    private final PhoneSnapshot.Group initialGroup;
    private String selected;
    private int page;
    /**
     * Last ClientPhoneState revision seen; a different value means a new snapshot has arrived
     * since then.
     */
    private long observedRevision;

    GroupWallpaperScreen(PhoneSnapshot.Group group) {
        super(Component.m_237115_("screen.jalvoto_smartphones.group.wallpaper_title"));
        this.initialGroup = group;
        selected = PhoneWallpapers.normalize(group.background());
        // indexOf gives -1 when the background is not in ALL, and -1 / 6 truncates to 0, so the
        // first page opens. An index of 7 opens page 1.
        page = Math.max(0, PhoneWallpapers.ALL.indexOf(selected) / PAGE_SIZE);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        // The back button reopens the options screen with the newest copy of the group, falling
        // back to the constructor's copy.
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new GroupOptionsScreen(currentGroup())))
                .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());

        int gap = 8;
        // Two columns share the width left after a 10-pixel margin on each side and the gap; for
        // example, a width of 180 gives (180 - 28) / 2 = 76.
        int optionWidth = (phoneWidth - 20 - gap) / 2;
        int first = page * PAGE_SIZE;
        int last = Math.min(PhoneWallpapers.ALL.size(), first + PAGE_SIZE);
        for (int index = first; index < last; index++) {
            String wallpaper = PhoneWallpapers.ALL.get(index);
            int local = index - first;
            int x = phoneX + 10 + (local % 2) * (optionWidth + gap);
            // local runs from 0 to 5: local % 2 picks the column and local / 2 the row, and rows
            // sit 76 pixels apart (a 70-pixel tile plus a 6-pixel gap). For example, local 3 lands
            // in column 1, row 1.
            int y = phoneY + 51 + (local / 2) * 76;
            // The supplier reads selected each time it is called, so a button shows the current
            // choice without being rebuilt.
            this.m_142416_(new SettingsWallpaperButton(x, y, optionWidth, 70, wallpaper, () -> selected, this::selectWallpaper));
        }

        PhoneButton previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> changePage(-1))
                .bounds(this.phoneX + 52, this.phoneY + 288, 34, 20).build());
        // The arrows are disabled at either end, so changePage only ever runs toward a page that
        // exists.
        previous.f_93623_ = page > 0;
        PhoneButton next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> changePage(1))
                .bounds(this.phoneX + phoneWidth - 86, this.phoneY + 288, 34, 20).build());
        next.f_93623_ = page < maxPage();
    }

    private int maxPage() {
        // Last zero-based page: 13 wallpapers give 12 / 6 = 2, and 12 wallpapers give 1.
        return (PhoneWallpapers.ALL.size() - 1) / PAGE_SIZE;
    }

    private void changePage(int direction) {
        // Clamps to 0..maxPage, then rebuilds the widgets so that init lays out the new page.
        page = Math.max(0, Math.min(maxPage(), page + direction));
        this.m_232761_();
    }

    private void selectWallpaper(String wallpaper) {
        String normalized = PhoneWallpapers.normalize(wallpaper);
        // Choosing the selection again sends nothing.
        if (selected.equals(normalized)) {
            return;
        }
        selected = normalized;
        // The local selection changes before the server confirms it; the next revision check then
        // replaces it with the server's value.
        PacketDistributor.sendToServer(new SaveGroupWallpaperPayload(initialGroup.id(), selected));
        this.m_232761_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        // Any non-zero scroll consumes the event. Scrolling up (a positive value) moves to the
        // previous page and scrolling down to the next.
        if (scrollY != 0.0D) {
            changePage(scrollY > 0.0D ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            PhoneSnapshot.Group current = findCurrentGroup();
            // The group is no longer in the snapshot, so the screen switches away and returns
            // before drawing anything this frame.
            if (current == null) {
                f_96541_.m_91152_(new MessagesScreen());
                return;
            }
            selected = PhoneWallpapers.normalize(current.background());
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(
                graphics,
                f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.wallpaper_page", page + 1, maxPage() + 1),
                phoneX + phoneWidth / 2,
                phoneY + 294,
                contentTextColor()
        );
        PhoneTextRenderer.drawCenteredString(
                graphics,
                f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.group.wallpaper_personal_hint"),
                phoneX + phoneWidth / 2,
                phoneY + 318,
                secondaryTextColor()
        );
    }

    private PhoneSnapshot.Group findCurrentGroup() {
        // Finds the group by id in the latest snapshot and gives null when no group matches.
        return ClientPhoneState.get().groups().stream()
                .filter(group -> group.id().equals(initialGroup.id()))
                .findFirst()
                .orElse(null);
    }

    private PhoneSnapshot.Group currentGroup() {
        PhoneSnapshot.Group current = findCurrentGroup();
        return current == null ? initialGroup : current;
    }
}
