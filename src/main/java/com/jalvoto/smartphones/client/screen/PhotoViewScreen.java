/*
 * Full-screen view of one photo file, with favourite toggling, album management and a two-step
 * delete. The photo texture is loaded on each screen init and released before any reload, before
 * deletion and when the screen is removed, so the field holds at most one live texture. The
 * gallery page, mode and album name are kept only to reopen the same gallery view or pass it on to
 * the album screen. Status messages from actions are drawn under the photo details.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientGalleryMetadata;
import com.jalvoto.smartphones.client.ClientPhotoStore;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shows a single photo with back navigation, favorite, album and delete actions. */
public final class PhotoViewScreen extends PhoneScreen {
    private final Path path;
    /**
     * galleryPage, mode and albumName are never changed here; they only rebuild the gallery view
     * the user came from.
     */
    private final int galleryPage;
    private final GalleryMode mode;
    private final String albumName;
    /**
     * Null when loading failed or after release; render then shows the load-failure text.
     */
    private ClientPhotoStore.LoadedPhoto photo;
    private Button favoriteButton;
    private Button deleteButton;
    /**
     * True between the first and second delete click; the second click actually deletes.
     */
    private boolean confirmDelete;
    private Component status = Component.m_237119_();

    /**
     * Defaults to the all-photos mode with no album.
     */
    public PhotoViewScreen(Path path, int galleryPage) {
        this(path, galleryPage, GalleryMode.ALL, "");
    }

    PhotoViewScreen(Path path, int galleryPage, GalleryMode mode, String albumName) {
        super(Component.m_237115_("screen.jalvoto_smartphones.gallery.photo"));
        this.path = path;
        this.galleryPage = galleryPage;
        this.mode = mode;
        this.albumName = albumName == null ? "" : albumName;
    }

    @Override
    protected void m_7856_() {
        if (photo != null) {
            ClientPhotoStore.release(f_96541_, photo);
        }
        photo = null;
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> returnToGallery())
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());
        favoriteButton = m_142416_(PhoneButton.builder(favoriteLabel(), button ->
                        toggleFavorite())
                .bounds(phoneX + 14, phoneY + 294, 101, 20)
                .build());
        m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.gallery.manage_albums"), button ->
                        f_96541_.m_91152_(new GalleryAddToAlbumScreen(path, galleryPage, mode, albumName)))
                .bounds(phoneX + phoneWidth - 115, phoneY + 294, 101, 20)
                .build());
        deleteButton = m_142416_(PhoneButton.builder(
                        Component.m_237115_(confirmDelete ? "screen.jalvoto_smartphones.gallery.confirm_delete"
                                : "screen.jalvoto_smartphones.gallery.delete_photo"),
                        button -> deletePhoto())
                .bounds(phoneX + phoneWidth / 2 - 70, phoneY + 320, 140, 20)
                .build());
        try {
            // Loaded after the widgets are added, so a failure here still leaves working buttons.
            photo = ClientPhotoStore.load(f_96541_, path);
        } catch (IOException | RuntimeException ignored) {
            // photo stays null; render shows the load failure message
        }
    }

    private Component favoriteLabel() {
        return Component.m_237115_(ClientGalleryMetadata.isFavorite(f_96541_, path)
                ? "screen.jalvoto_smartphones.gallery.unfavorite"
                : "screen.jalvoto_smartphones.gallery.favorite");
    }

    /**
     * Reads the stored state, stores its inverse, then refreshes the button label and status from
     * the new value.
     */
    private void toggleFavorite() {
        boolean favorite = !ClientGalleryMetadata.isFavorite(f_96541_, path);
        ClientGalleryMetadata.setFavorite(f_96541_, path, favorite);
        favoriteButton.m_93666_(favoriteLabel());
        status = Component.m_237115_(favorite
                ? "screen.jalvoto_smartphones.gallery.favorite_added"
                : "screen.jalvoto_smartphones.gallery.favorite_removed");
    }

    private void returnToGallery() {
        f_96541_.m_91152_(new GalleryScreen(false, galleryPage, mode, albumName));
    }

    /**
     * The first click only arms the delete and shows a warning. The second click releases the
     * texture before deleting the file, then removes its gallery metadata and returns. On failure
     * it disarms, so two more clicks are needed.
     */
    private void deletePhoto() {
        if (!confirmDelete) {
            confirmDelete = true;
            deleteButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.gallery.confirm_delete"));
            status = Component.m_237115_("screen.jalvoto_smartphones.gallery.delete_warning");
            return;
        }
        if (photo != null) {
            ClientPhotoStore.release(f_96541_, photo);
        }
        photo = null;
        if (ClientPhotoStore.delete(path)) {
            ClientGalleryMetadata.removePhoto(f_96541_, path);
            returnToGallery();
        } else {
            status = Component.m_237115_("screen.jalvoto_smartphones.gallery.delete_failed");
            confirmDelete = false;
            deleteButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.gallery.delete_photo"));
        }
    }

    @Override
    public void m_7861_() {
        if (photo != null) {
            ClientPhotoStore.release(f_96541_, photo);
        }
        photo = null;
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int left = phoneX + 8;
        int top = phoneY + 50;
        int right = phoneX + phoneWidth - 8;
        // The photo area is fixed from phoneY+50 to phoneY+239. If phoneWidth were 200, a 640x360
        // photo would get scale min(178/640, 183/360) = 0.278 and draw 178x100, 43 pixels below
        // top.
        int bottom = phoneY + 239;
        graphics.m_280509_(left, top, right, bottom, 0xFF050708);
        if (photo == null) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.gallery.load_failed"),
                    phoneX + phoneWidth / 2, phoneY + 145, errorTextColor());
        } else {
            int maxWidth = right - left - 6;
            int maxHeight = bottom - top - 6;
            float scale = Math.min((float) maxWidth / photo.width(), (float) maxHeight / photo.height());
            int drawWidth = Math.max(1, Math.round(photo.width() * scale));
            int drawHeight = Math.max(1, Math.round(photo.height() * scale));
            int drawX = phoneX + (phoneWidth - drawWidth) / 2;
            int drawY = top + (maxHeight - drawHeight) / 2 + 2;
            graphics.m_280411_(photo.texture(), drawX, drawY, drawWidth, drawHeight,
                    0.0F, 0.0F, photo.width(), photo.height(), photo.width(), photo.height());
        }

        // The file name is cut to the width left beside the label.
        String displayName = f_96547_.m_92834_(
                ClientPhotoStore.displayName(path), PhoneTextRenderer.availableWidth(phoneWidth - 76));
        ClientPhotoStore.PhotoDimensions dimensions = ClientPhotoStore.dimensions(path);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.gallery.name", displayName),
                phoneX + 14, phoneY + 247, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.gallery.date",
                        ClientPhotoStore.displayDate(path)),
                phoneX + 14, phoneY + 264, secondaryTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.gallery.dimensions",
                        dimensions.width(), dimensions.height()),
                phoneX + 14, phoneY + 281, secondaryTextColor(), false);
        // Status is shown only when non-empty; red while a delete is armed, the success colour
        // otherwise.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2,
                    phoneY + 344, confirmDelete ? errorTextColor() : successTextColor());
        }
    }
}
