/*
 * Lets the user add or remove one photo from each saved album, five albums per page. m_7856_ loads
 * album names from ClientGalleryMetadata, sizes and clamps the page, and builds one toggle button
 * per visible album, marked ✓ or + from the photo's current membership. m_88315_ then draws an
 * emblem beside each of those rows. The back button opens PhotoViewScreen with the photo, gallery
 * page, mode and album name this screen was given.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientGalleryMetadata;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class GalleryAddToAlbumScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 5;
    private final Path photo;
    private final int galleryPage;
    private final GalleryMode mode;
    private final String albumName;
    private int page;
    private int pageCount;
    private List<String> albums = List.of();
    private Component status = Component.m_237119_();

    GalleryAddToAlbumScreen(Path photo, int galleryPage, GalleryMode mode, String albumName) {
        super(Component.m_237115_("screen.jalvoto_smartphones.gallery.albums"));
        this.photo = photo;
        this.galleryPage = galleryPage;
        this.mode = mode;
        this.albumName = albumName;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(new PhotoViewScreen(this.photo, this.galleryPage, this.mode, this.albumName)))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20)
                .build());
        this.albums = ClientGalleryMetadata.albums(this.f_96541_);
        // Ceiling division with a floor of one page: 11 albums give (11 + 4) / 5 = 3 pages, and no
        // albums still give 1, so pageCount - 1 is never negative.
        this.pageCount = Math.max(1, (this.albums.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pulls a stale page back into range. For example, page index 2 with only 2 pages left
        // becomes 1.
        this.page = Math.max(0, Math.min(this.page, this.pageCount - 1));
        // The long cast keeps page * PAGE_SIZE from overflowing int before skip; page index 1
        // shows albums 5 to 9.
        List<String> visible = this.albums.stream().skip((long) this.page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            String album = visible.get(index);
            boolean included = ClientGalleryMetadata.isInAlbum(this.f_96541_, this.photo, album);
            // Rows are 44 pixels apart from phoneY + 76, and m_88315_ places each emblem on the
            // same 44-pixel step, 9 pixels lower.
            this.m_142416_(PhoneButton.builder(Component.m_237113_((included ? "✓ " : "+ ") + album), button -> this.toggleAlbum(album))
                    .bounds(this.phoneX + 20, this.phoneY + 76 + index * 44, this.phoneWidth - 40, 34)
                    .build());
        }
        this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.gallery.new_album"), button -> this.f_96541_.m_91152_(new GalleryAlbumCreateScreen(this, this.photo)))
                .bounds(this.phoneX + this.phoneWidth / 2 - 70, this.phoneY + 316, 140, 20)
                .build());
        if (this.pageCount > 1) {
            Button previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
                this.page--;
                this.m_232761_();
            }).bounds(this.phoneX + 14, this.phoneY + 292, 28, 18).build());
            Button next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
                this.page++;
                this.m_232761_();
            }).bounds(this.phoneX + this.phoneWidth - 42, this.phoneY + 292, 28, 18).build());
            // Previous is enabled only off the first page and next only before the last, which
            // keeps page within 0 to pageCount - 1.
            previous.f_93623_ = this.page > 0;
            next.f_93623_ = this.page + 1 < this.pageCount;
        }
    }

    private void toggleAlbum(String album) {
        // Writes the opposite of the current membership, so clicking a ticked album removes the
        // photo and clicking an unticked one adds it; the status names the album either way.
        boolean included = ClientGalleryMetadata.isInAlbum(this.f_96541_, this.photo, album);
        ClientGalleryMetadata.setInAlbum(this.f_96541_, this.photo, album, !included);
        this.status = Component.m_237110_(included
                ? "screen.jalvoto_smartphones.gallery.removed_from_album"
                : "screen.jalvoto_smartphones.gallery.added_to_album", album);
        // The ✓ and + labels are set only when m_7856_ builds the buttons.
        this.m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.choose_albums"), this.phoneX + 18, this.phoneY + 57, this.contentTextColor(), false);
        if (this.albums.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.albums_empty_hint"), this.phoneX + this.phoneWidth / 2, this.phoneY + 150, this.contentTextColor());
        }
        // Recomputes the same slice as m_7856_ from albums and page, so each emblem lines up with
        // its toggle button.
        List<String> visible = this.albums.stream().skip((long) this.page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        for (int index = 0; index < visible.size(); index++) {
            String album = visible.get(index);
            AlbumEmblemRenderer.render(graphics, ClientGalleryMetadata.albumEmblem(this.f_96541_, album), this.phoneX + 27, this.phoneY + 85 + index * 44, 2);
        }
        if (this.pageCount > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237110_("screen.jalvoto_smartphones.gallery.page", this.page + 1, this.pageCount), this.phoneX + this.phoneWidth / 2, this.phoneY + 296, this.contentTextColor());
        }
        // The status line is drawn only once a toggle has given it non-empty text.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 342, 0xFF69B879);
        }
    }
}
