/*
 * Shows the phone's photos as a paged two-column grid of thumbnails, filtered by mode to all
 * photos, favorites or one album. m_7856_ releases the thumbnails it loaded before, adds the tabs,
 * reloads the path list from ClientPhotoStore or ClientGalleryMetadata, clamps page and adds one
 * PhotoThumbnailButton per visible path. Selection state (selectionMode, selectedPhotos,
 * confirmMultiDelete) is kept in instance fields, so it stays in place when a button calls
 * m_232761_, and loadPhotoList drops selected paths that are no longer listed. Deleting selected
 * photos takes two presses: the first sets confirmMultiDelete and shows a warning, and the second
 * deletes. Thumbnails held in loadedPhotos are handed back through ClientPhotoStore.release in
 * releasePhotos, which m_7856_, deleteSelected and m_7861_ call.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientGalleryMetadata;
import com.jalvoto.smartphones.client.ClientPhotoStore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class GalleryScreen extends PhoneScreen {
    /**
     * Six thumbnails per page, laid out as three rows of two; the page-count formula in both
     * m_7856_ and deleteSelected depends on it.
     */
    private static final int MAX_VISIBLE_PHOTOS = 6;

    private final GalleryMode mode;
    private final String albumName;
    private int page;
    private int pageCount;
    /**
     * Paths for the current mode, replaced as a whole by loadPhotoList; it starts empty, so the
     * page math and m_88315_ have a list before the first load.
     */
    private List<Path> photos = List.of();
    /**
     * Thumbnails loaded for the visible page; each one goes back through ClientPhotoStore.release
     * before the list is cleared.
     */
    private final List<ClientPhotoStore.LoadedPhoto> loadedPhotos = new ArrayList<>();
    /**
     * Insertion-ordered set of chosen paths, kept across page changes so one selection can span
     * several pages.
     */
    private final Set<Path> selectedPhotos = new LinkedHashSet<>();
    private boolean selectionMode;
    /**
     * True between the first and second press of the delete button; page changes, toggles and
     * cancel reset it, so the warning has to be shown again.
     */
    private boolean confirmMultiDelete;
    /**
     * Message below the grid; when its text is empty, nothing is drawn.
     */
    private Component status = Component.m_237119_();

    public GalleryScreen() {
        this(false, 0, GalleryMode.ALL, "");
    }

    GalleryScreen(final boolean photoCaptured) {
        this(photoCaptured, 0, GalleryMode.ALL, "");
    }

    GalleryScreen(final boolean photoCaptured, final int requestedPage) {
        this(photoCaptured, requestedPage, GalleryMode.ALL, "");
    }

    /**
     * requestedPage is not checked here, because m_7856_ clamps it once the photo count is known;
     * a null albumName becomes an empty string.
     */
    GalleryScreen(final boolean photoCaptured, final int requestedPage, final GalleryMode mode, final String albumName) {
        super(Component.m_237115_("app.jalvoto_smartphones.gallery"));
        this.page = requestedPage;
        this.mode = mode;
        this.albumName = albumName == null ? "" : albumName;
        if (photoCaptured) {
            this.status = Component.m_237115_("screen.jalvoto_smartphones.gallery.photo_saved");
        }
    }

    @Override
    protected void m_7856_() {
        // Releases the previous page's thumbnails before loading new ones, so each rebuild does
        // not leave the earlier ones held.
        this.releasePhotos();
        super.m_7856_();
        this.addBackButton();
        this.addTabs();
        this.loadPhotoList();
        // Ceiling division with a minimum of one page: 0 photos give 1 page, 6 give 1 and 7 give
        // 2.
        this.pageCount = Math.max(1, (this.photos.size() + MAX_VISIBLE_PHOTOS - 1) / MAX_VISIBLE_PHOTOS);
        // Clamps page into 0..pageCount-1: a requested page 5 with 2 pages becomes 1, and a
        // negative page becomes 0.
        this.page = Math.max(0, Math.min(this.page, this.pageCount - 1));

        // Casting to long before the multiplication keeps the skip count from overflowing int.
        final var visible = this.photos.stream().skip(this.page * (long) MAX_VISIBLE_PHOTOS).limit(MAX_VISIBLE_PHOTOS).toList();
        for (int index = 0; index < visible.size(); index++) {
            final Path path = visible.get(index);
            try {
                final ClientPhotoStore.LoadedPhoto photo = ClientPhotoStore.loadThumbnail(this.f_96541_, path);
                this.loadedPhotos.add(photo);
                // Even indices fill the left column and odd ones the right; index 3 lands in
                // column 1, row 1, offset by 104 across and 64 down.
                final int column = index % 2;
                final int row = index / 2;
                this.m_142416_(new PhotoThumbnailButton(
                    this.phoneX + 17 + column * 104,
                    this.phoneY + 112 + row * 64,
                    98,
                    60,
                    photo,
                    ClientGalleryMetadata.isFavorite(this.f_96541_, path),
                    this.selectionMode,
                    this.selectedPhotos.contains(path),
                    () -> this.photoPressed(path)
                ));
            } catch (final IOException | RuntimeException ignored) {
                // Photos that fail to load are skipped.
            }
        }

        this.addPageControls();
        this.addSelectionControls();
    }

    private void addTabs() {
        final int tabY = this.phoneY + 49;
        final int tabWidth = (this.phoneWidth - 28) / 3;
        final Button photosTab = this.m_142416_(PhoneButton.builder(
            Component.m_237115_("screen.jalvoto_smartphones.gallery.photos_tab"),
            button -> this.f_96541_.m_91152_(new GalleryScreen())
        ).bounds(this.phoneX + 10, tabY, tabWidth, 20).build());
        final Button favoriteTab = this.m_142416_(PhoneButton.builder(
            Component.m_237115_("screen.jalvoto_smartphones.gallery.favorites"),
            button -> this.f_96541_.m_91152_(new GalleryScreen(false, 0, GalleryMode.FAVORITES, ""))
        ).bounds(this.phoneX + 14 + tabWidth, tabY, tabWidth, 20).build());
        this.m_142416_(PhoneButton.builder(
            Component.m_237115_("screen.jalvoto_smartphones.gallery.albums"),
            button -> this.f_96541_.m_91152_(new GalleryAlbumsScreen())
        ).bounds(this.phoneX + 18 + tabWidth * 2, tabY, tabWidth, 20).build());
        // The tab for the current mode is disabled; in ALBUM mode both of these tabs stay enabled.
        photosTab.f_93623_ = this.mode != GalleryMode.ALL;
        favoriteTab.f_93623_ = this.mode != GalleryMode.FAVORITES;
    }

    private void loadPhotoList() {
        this.photos = switch (this.mode) {
            case ALL -> ClientPhotoStore.photos(this.f_96541_);
            case FAVORITES -> ClientPhotoStore.photos(this.f_96541_).stream()
                .filter(path -> ClientGalleryMetadata.isFavorite(this.f_96541_, path))
                .toList();
            case ALBUM -> ClientGalleryMetadata.photosInAlbum(this.f_96541_, this.albumName);
        };
        // Drops selected paths that are no longer in the list, such as deleted photos or ones
        // removed from favorites, so the count and the deletion only cover listed photos.
        this.selectedPhotos.retainAll(this.photos);
    }

    private void addPageControls() {
        // With a single page, no arrows are added.
        if (this.pageCount <= 1) {
            return;
        }
        final Button previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
            // page may go out of range here, and m_7856_ clamps it; turning the page also cancels
            // a pending delete confirmation.
            this.page--;
            this.confirmMultiDelete = false;
            this.m_232761_();
        }).bounds(this.phoneX + this.phoneWidth - 65, this.phoneY + 82, 22, 18).build());
        final Button next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
            this.page++;
            this.confirmMultiDelete = false;
            this.m_232761_();
        }).bounds(this.phoneX + this.phoneWidth - 24, this.phoneY + 82, 22, 18).build());
        // Each arrow is disabled at its end: on page 0 of 3, previous is off and next is on.
        previous.f_93623_ = this.page > 0;
        next.f_93623_ = this.page + 1 < this.pageCount;
    }

    private void addSelectionControls() {
        // With no photos there is nothing to select, so no selection buttons are added.
        if (this.photos.isEmpty()) {
            return;
        }
        if (!this.selectionMode) {
            this.m_142416_(PhoneButton.builder(
                Component.m_237115_("screen.jalvoto_smartphones.gallery.select"),
                button -> {
                    this.selectionMode = true;
                    this.status = Component.m_237119_();
                    this.m_232761_();
                }
            ).bounds(this.phoneX + this.phoneWidth / 2 - 60, this.phoneY + 318, 120, 20).build());
            return;
        }

        this.m_142416_(PhoneButton.builder(
            Component.m_237115_("screen.jalvoto_smartphones.gallery.cancel"),
            button -> {
                this.selectionMode = false;
                this.confirmMultiDelete = false;
                this.selectedPhotos.clear();
                this.status = Component.m_237119_();
                this.m_232761_();
            }
        ).bounds(this.phoneX + 15, this.phoneY + 318, 84, 20).build());

        // Both labels carry the selected count as an argument; the confirm key is used only while
        // the confirmation is pending.
        final Component deleteLabel = this.confirmMultiDelete
            ? Component.m_237110_("screen.jalvoto_smartphones.gallery.confirm_selected", this.selectedPhotos.size())
            : Component.m_237110_("screen.jalvoto_smartphones.gallery.delete_selected", this.selectedPhotos.size());
        final Button delete = this.m_142416_(PhoneButton.builder(deleteLabel, button -> this.deleteSelected())
            .bounds(this.phoneX + this.phoneWidth - 114, this.phoneY + 318, 99, 20).build());
        // Disabled until at least one photo is selected.
        delete.f_93623_ = !this.selectedPhotos.isEmpty();
    }

    private void photoPressed(final Path path) {
        // Outside selection mode, a press opens PhotoViewScreen and passes along the current page,
        // mode and album name.
        if (!this.selectionMode) {
            this.f_96541_.m_91152_(new PhotoViewScreen(path, this.page, this.mode, this.albumName));
            return;
        }
        // add returns false when the path is already selected, so one press toggles it either way.
        if (!this.selectedPhotos.add(path)) {
            this.selectedPhotos.remove(path);
        }
        this.confirmMultiDelete = false;
        this.status = Component.m_237119_();
        this.m_232761_();
    }

    private void deleteSelected() {
        // A press with nothing selected does nothing.
        if (this.selectedPhotos.isEmpty()) {
            return;
        }
        // The first press only sets the confirmation and shows the warning; the deletion runs on
        // the second press.
        if (!this.confirmMultiDelete) {
            this.confirmMultiDelete = true;
            this.status = Component.m_237115_("screen.jalvoto_smartphones.gallery.delete_selected_warning");
            this.m_232761_();
            return;
        }
        // Deletion works from a copy, so the loop does not read selectedPhotos, which is cleared
        // afterwards.
        final var deletion = List.copyOf(this.selectedPhotos);
        // All current thumbnails are released before any file is deleted.
        this.releasePhotos();
        int deleted = 0;
        for (final Path path : deletion) {
            // A failed delete skips the metadata removal and is not counted, so the status reports
            // only photos that were actually deleted.
            if (!ClientPhotoStore.delete(path)) {
                continue;
            }
            ClientGalleryMetadata.removePhoto(this.f_96541_, path);
            deleted++;
        }
        this.selectedPhotos.clear();
        this.selectionMode = false;
        this.confirmMultiDelete = false;
        this.status = Component.m_237110_("screen.jalvoto_smartphones.gallery.deleted_count", deleted);
        this.loadPhotoList();
        // Recomputes pages from the shorter list: deleting 2 of 7 photos leaves 5 and one page, so
        // page 1 becomes page 0.
        this.pageCount = Math.max(1, (this.photos.size() + MAX_VISIBLE_PHOTOS - 1) / MAX_VISIBLE_PHOTOS);
        this.page = Math.min(this.page, this.pageCount - 1);
        this.m_232761_();
    }

    @Override
    public void m_7861_() {
        // Releases the thumbnails before the superclass handling runs.
        this.releasePhotos();
        super.m_7861_();
    }

    private void releasePhotos() {
        // Without a client instance the thumbnails are not released, but the list is still
        // cleared.
        if (this.f_96541_ != null) {
            this.loadedPhotos.forEach(photo -> ClientPhotoStore.release(this.f_96541_, photo));
        }
        this.loadedPhotos.clear();
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        final Component section = switch (this.mode) {
            case ALL -> Component.m_237115_("screen.jalvoto_smartphones.gallery.by_date");
            case FAVORITES -> Component.m_237115_("screen.jalvoto_smartphones.gallery.favorites");
            // In album mode the album name itself is shown as literal text.
            case ALBUM -> Component.m_237113_(this.albumName);
        };
        int sectionX = this.phoneX + 16;
        if (this.mode == GalleryMode.ALBUM) {
            AlbumEmblemRenderer.render(graphics, ClientGalleryMetadata.albumEmblem(this.f_96541_, this.albumName), sectionX,
                this.phoneY + 81, 2);
            // Moves the section title right so it starts after the emblem drawn at sectionX.
            sectionX += 22;
        }
        PhoneTextRenderer.drawString(graphics, this.f_96547_, section, sectionX, this.phoneY + 85, this.contentTextColor(), false);
        if (this.pageCount > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.gallery.page", this.page + 1, this.pageCount),
                this.phoneX + this.phoneWidth - 44, this.phoneY + 86, this.contentTextColor());
        }
        graphics.m_280509_(this.phoneX + 14, this.phoneY + 104, this.phoneX + this.phoneWidth - 14,
            this.phoneY + 105, this.isDarkTheme() ? 0xFF46514C : 0xFFD6DDD8);
        if (this.photos.isEmpty()) {
            this.renderEmptyState(graphics);
        }
        // The status uses one color while a delete confirmation is pending and another color
        // otherwise.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 342,
                this.confirmMultiDelete ? 0xFFE7B84A : 0xFF69B879);
        }
    }

    private void renderEmptyState(final GuiGraphics graphics) {
        final Component message = switch (this.mode) {
            case ALL -> Component.m_237115_("screen.jalvoto_smartphones.gallery.empty");
            case FAVORITES -> Component.m_237115_("screen.jalvoto_smartphones.gallery.no_favorites");
            case ALBUM -> Component.m_237115_("screen.jalvoto_smartphones.gallery.album_empty");
        };
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, message, this.phoneX + this.phoneWidth / 2, this.phoneY + 180,
            this.contentTextColor());
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.gallery.empty_hint"), this.phoneX + this.phoneWidth / 2,
            this.phoneY + 200, this.secondaryTextColor());
    }
}
