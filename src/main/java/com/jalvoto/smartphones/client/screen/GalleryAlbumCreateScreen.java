/*
 * Collects a name and an emblem for a new album, creates it through ClientGalleryMetadata, then
 * returns to the screen that opened it. m_7856_ builds the text field, a five-column grid of
 * emblem buttons and a create button. selectEmblem marks only the button whose emblem matches the
 * choice, and both the create button and Enter go to createAlbum. When a photo path was passed in,
 * the new album also receives that photo.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientGalleryMetadata;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

final class GalleryAlbumCreateScreen extends PhoneScreen {
    /**
     * Reopened as the same instance on back or after a successful create.
     */
    private final Screen previous;
    /**
     * Null when opened from the album list; otherwise this is the photo to add to the new album.
     */
    private final Path photo;
    private EditBox nameInput;
    private final List<AlbumEmblemButton> emblemButtons = new ArrayList<>();
    /**
     * Index into the emblem set. It is kept across calls to m_7856_, so the rebuilt grid still
     * marks the current choice.
     */
    private int selectedEmblem;
    private Component status = Component.m_237119_();

    GalleryAlbumCreateScreen(Screen previous, Path photo) {
        super(Component.m_237115_("screen.jalvoto_smartphones.gallery.new_album"));
        this.previous = previous;
        this.photo = photo;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared first so selectEmblem only walks the buttons of the latest build.
        this.emblemButtons.clear();
        this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> this.f_96541_.m_91152_(this.previous))
                .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20)
                .build());
        this.nameInput = new EditBox(this.f_96547_, this.phoneX + 24, this.phoneY + 91, this.phoneWidth - 48, 22,
                Component.m_237115_("screen.jalvoto_smartphones.gallery.album_name"));
        this.nameInput.m_94199_(24);
        this.nameInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.gallery.album_name_hint"));
        this.m_142416_(this.nameInput);

        for (int emblem = 0; emblem < AlbumEmblemRenderer.COUNT; emblem++) {
            final int current = emblem;
            // Five emblems per row, 36 pixels across and 34 down. For example, emblem 7 lands in
            // column 2, row 1, at phoneX + 106, phoneY + 173.
            int column = emblem % 5;
            int row = emblem / 5;
            AlbumEmblemButton emblemButton = new AlbumEmblemButton(this.phoneX + 34 + column * 36, this.phoneY + 139 + row * 34,
                    emblem, emblem == this.selectedEmblem, () -> this.selectEmblem(current));
            this.emblemButtons.add(emblemButton);
            this.m_142416_(emblemButton);
        }

        this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.gallery.create_album"), button -> this.createAlbum())
                .bounds(this.phoneX + this.phoneWidth / 2 - 70, this.phoneY + 218, 140, 22)
                .build());
        this.nameInput.m_93692_(true);
    }

    private void selectEmblem(int emblem) {
        this.selectedEmblem = emblem;
        for (AlbumEmblemButton button : this.emblemButtons) {
            button.setSelected(button.emblem() == this.selectedEmblem);
        }
    }

    private void createAlbum() {
        // Surrounding whitespace is stripped before the blank check, and the stripped name is the
        // one stored and used for the photo.
        String name = this.nameInput.m_94155_().strip();
        if (name.isBlank()) {
            this.status = Component.m_237115_("screen.jalvoto_smartphones.gallery.album_name_required");
            return;
        }
        // A false result shows the album-exists message and leaves this screen open with the typed
        // name.
        if (!ClientGalleryMetadata.createAlbum(this.f_96541_, name, this.selectedEmblem)) {
            this.status = Component.m_237115_("screen.jalvoto_smartphones.gallery.album_exists");
            return;
        }
        if (this.photo != null) {
            ClientGalleryMetadata.setInAlbum(this.f_96541_, this.photo, name, true);
        }
        this.f_96541_.m_91152_(this.previous);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter while the name field is focused creates the album
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.nameInput != null && this.nameInput.m_93696_()) {
            this.createAlbum();
            // Returning true keeps the key from the default handling; the null check covers a key
            // arriving before m_7856_ has assigned nameInput.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.create_album_hint"), this.phoneX + this.phoneWidth / 2, this.phoneY + 63, this.contentTextColor());
        PhoneTextRenderer.drawString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.emblem"), this.phoneX + 24, this.phoneY + 120, this.contentTextColor(), false);
        // The caption key is built from the index, so emblem 3 reads the key ending in emblem.3.
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, Component.m_237115_("screen.jalvoto_smartphones.gallery.emblem." + this.selectedEmblem), this.phoneX + this.phoneWidth / 2, this.phoneY + 205, this.secondaryTextColor());
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status, this.phoneX + this.phoneWidth / 2, this.phoneY + 252, 0xFFE7B84A);
        }
    }
}
