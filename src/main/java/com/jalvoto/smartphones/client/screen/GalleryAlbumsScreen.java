/*
 * Lists the saved albums five per page, each with its photo count, an open button and a two-click
 * delete button. m_7856_ loads names from ClientGalleryMetadata, clamps the page and builds the
 * rows. Opening an album starts GalleryScreen in ALBUM mode at page 0. The new-album button opens
 * GalleryAlbumCreateScreen with this screen to return to and no photo. m_88315_ recomputes the
 * same page slice to place emblems beside the rows and shows the status text.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientGalleryMetadata;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class GalleryAlbumsScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 5;
    private int page;
    private int pageCount;
    private List<String> albums = List.of();
    /**
     * Name of the album whose delete is armed; empty means none is armed, and changing page
     * disarms it.
     */
    private String pendingDelete = "";
    private Component status = Component.m_237119_();

    GalleryAlbumsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.gallery.albums"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new GalleryScreen()))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20)
                .build());
        this.albums = ClientGalleryMetadata.albums(this.f_96541_);
        // At least one page: 6 albums give (6 + 4) / 5 = 2 pages, and an empty list gives 1.
        this.pageCount = Math.max(1, (this.albums.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Keeps page valid after a delete empties the last page. For example, deleting the only
        // album on the second of two pages moves index 1 back to 0.
        this.page = Math.max(0, Math.min(this.page, this.pageCount - 1));
        List<String> visible = this.albums.stream().skip((long) this.page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            String album = visible.get(index);
            // Rows are 46 pixels apart, and the emblem drawn in m_88315_ sits 10 pixels below each
            // row's top.
            int y = this.phoneY + 76 + index * 46;
            int count = ClientGalleryMetadata.albumPhotoCount(this.f_96541_, album);
            this.m_142416_(PhoneButton.builder(Component.m_237110_("screen.jalvoto_smartphones.gallery.album_entry", album, count),
                    button -> this.f_96541_.m_91152_(new GalleryScreen(false, 0, GalleryMode.ALBUM, album)))
                    .bounds(this.phoneX + 14, y, this.phoneWidth - 54, 36)
                    .build());
            // The × button sits in the 40-pixel strip to the right of the entry button, which ends
            // at phoneX + phoneWidth - 40.
            this.m_142416_(PhoneButton.builder(Component.m_237113_("×"), button -> this.deleteAlbum(album))
                    .bounds(this.phoneX + this.phoneWidth - 34, y + 7, 22, 22)
                    .build());
        }
        this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.gallery.new_album"), button -> this.f_96541_.m_91152_(new GalleryAlbumCreateScreen(this, null)))
                .bounds(this.phoneX + this.phoneWidth / 2 - 70, this.phoneY + 316, 140, 20)
                .build());
        if (this.pageCount > 1) {
            Button previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                this.page--;
                // Clearing the armed name means a delete click made on one page must be repeated
                // after paging.
                this.pendingDelete = "";
                this.m_232761_();
            }).bounds(this.phoneX + 14, this.phoneY + 292, 28, 18).build());
            Button next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                this.page++;
                this.pendingDelete = "";
                this.m_232761_();
            }).bounds(this.phoneX + this.phoneWidth - 42, this.phoneY + 292, 28, 18).build());
            previous.f_93623_ = this.page > 0;
            next.f_93623_ = this.page + 1 < this.pageCount;
        }
    }

    // The first click on an album's delete button only arms it; a second click on the same album deletes it
    private void deleteAlbum(String album) {
        // Clicking × on album A and then on B re-arms for B, so A then needs two more clicks.
        if (!this.pendingDelete.equals(album)) {
            this.pendingDelete = album;
            this.status = Component.m_237115_("screen.jalvoto_smartphones.gallery.album_delete_warning");
            return;
        }
        // pendingDelete is cleared before the rebuild so no name stays armed for an album that no
        // longer exists.
        ClientGalleryMetadata.deleteAlbum(this.f_96541_, album);
        this.pendingDelete = "";
        this.status = Component.m_237115_("screen.jalvoto_smartphones.gallery.album_deleted");
        this.m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.album_hint"), this.phoneX + 16, this.phoneY + 56, this.contentTextColor(), false);
        if (this.albums.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.albums_empty"), this.phoneX + this.phoneWidth / 2, this.phoneY + 150, this.contentTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.albums_empty_hint"), this.phoneX + this.phoneWidth / 2, this.phoneY + 170, this.secondaryTextColor());
        }
        List<String> visible = this.albums.stream().skip((long) this.page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            String album = visible.get(index);
            AlbumEmblemRenderer.render(graphics, ClientGalleryMetadata.albumEmblem(this.f_96541_, album), this.phoneX + 22, this.phoneY + 86 + index * 46, 2);
        }
        if (this.pageCount > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237110_("screen.jalvoto_smartphones.gallery.page", this.page + 1, this.pageCount), this.phoneX + this.phoneWidth / 2, this.phoneY + 296, this.contentTextColor());
        }
        if (!this.status.getString().isEmpty()) {
            // The colour depends on whether a delete is still armed, so the warning and the
            // deleted message are drawn in different colours.
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 342, this.pendingDelete.isEmpty() ? 0xFF69B879 : 0xFFE7B84A);
        }
    }
}
