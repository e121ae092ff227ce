/*
 * Lets the user pick a photo from ClientPhotoStore and sends it to whichever of contact and group
 * is not null. m_7856_ loads up to six thumbnails for the current page into a two-column grid and
 * tracks them in loadedPhotos, which releasePhotos frees on each layout and in m_7861_. Picking a
 * photo prepares it on the Util.m_183992_ executor. The result then goes back through
 * f_96541_.execute, where the PNG is split into chunked payloads and the conversation screen
 * opens.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.ClientPhotoStore;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.PhotoTransferProtocol;
import com.jalvoto.smartphones.network.payload.SendGroupPhotoMessagePayload;
import com.jalvoto.smartphones.network.payload.SendPhotoMessagePayload;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MessagePhotoPickerScreen extends PhoneScreen {
    private static final int PAGE_SIZE = 6;

    /**
     * The public constructors set one of these and leave the other null; group == null selects the
     * direct-message path throughout.
     */
    private final PhoneSnapshot.Contact contact;
    private final PhoneSnapshot.Group group;
    /**
     * Fixed per instance; the page arrows create a new screen rather than change it.
     */
    private final int requestedPage;
    private final List<ClientPhotoStore.LoadedPhoto> loadedPhotos = new ArrayList<>();
    private List<Path> photos = List.of();
    private int page;
    private int pageCount;
    private boolean preparing;
    private Component status = Component.m_237119_();

    public MessagePhotoPickerScreen(PhoneSnapshot.Contact contact) {
        this(contact, null, 0);
    }

    public MessagePhotoPickerScreen(PhoneSnapshot.Group group) {
        this(null, group, 0);
    }

    private MessagePhotoPickerScreen(PhoneSnapshot.Contact contact, PhoneSnapshot.Group group, int requestedPage) {
        super(Component.m_237115_("screen.jalvoto_smartphones.message.photo_picker"));
        this.contact = contact;
        this.group = group;
        this.requestedPage = requestedPage;
    }

    @Override
    protected void m_7856_() {
        // Releasing first frees thumbnails from an earlier layout and empties the list whose size
        // drives the grid positions below.
        releasePhotos();
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(returnScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        photos = ClientPhotoStore.photos(f_96541_);
        // Six per page with a floor of one: 7 photos give (7 + 5) / 6 = 2 pages.
        pageCount = Math.max(1, (photos.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // A requested page beyond the photos now present falls back to the last page.
        page = Math.max(0, Math.min(requestedPage, pageCount - 1));
        int gridTop = phoneY + 80;
        for (Path path : photos.stream().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).toList()) {
            // A thumbnail that throws is skipped, and the rest of the page still loads.
            try {
                ClientPhotoStore.LoadedPhoto photo = ClientPhotoStore.loadThumbnail(f_96541_, path);
                // Positions come from the count of loaded thumbnails, so a failed load leaves no
                // gap. Index 3 lands in column 1, row 1, offset by 124 and 72 pixels.
                int index = loadedPhotos.size();
                loadedPhotos.add(photo);
                int column = index % 2;
                int row = index / 2;
                m_142416_(new PhotoThumbnailButton(phoneX + 18 + column * 106, gridTop + row * 72, 98, 64,
                        photo, () -> select(path)));
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (pageCount > 1) {
            m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                            button -> f_96541_.m_91152_(new MessagePhotoPickerScreen(contact, group, page - 1)))
                    .bounds(phoneX + phoneWidth - 70, phoneY + 52, 22, 18).build()).f_93623_ = page > 0;
            m_142416_(PhoneButton.builder(Component.m_237113_("›"),
                            button -> f_96541_.m_91152_(new MessagePhotoPickerScreen(contact, group, page + 1)))
                    .bounds(phoneX + phoneWidth - 26, phoneY + 52, 22, 18).build()).f_93623_ = page + 1 < pageCount;
        }
    }

    private void select(Path path) {
        // The flag blocks further picks while one is being prepared; only the failure path clears
        // it, because on success the screen is replaced.
        if (preparing) {
            return;
        }
        preparing = true;
        status = Component.m_237115_("screen.jalvoto_smartphones.message.photo_preparing");
        // Both outcomes return through f_96541_.execute before they touch screen fields or send
        // anything.
        Util.m_183992_().execute(() -> {
            try {
                ClientPhotoStore.PreparedAttachment prepared = ClientPhotoStore.prepareForMessage(path);
                f_96541_.execute(() -> {
                    // If another screen has replaced this one in the meantime, the prepared photo
                    // is dropped and nothing is sent.
                    if (f_96541_.f_91080_ != this) {
                        return;
                    }
                    // The revision is read before the payloads go out and is handed to the
                    // conversation screen along with true.
                    long sendRevision = ClientPhoneState.messageSendRevision();
                    sendPreparedPhoto(prepared);
                    f_96541_.m_91152_(group == null
                            ? new ConversationScreen(contact, true, sendRevision)
                            : new GroupConversationScreen(group, true, sendRevision));
                });
            } catch (IOException | RuntimeException exception) {
                f_96541_.execute(() -> {
                    if (f_96541_.f_91080_ != this) {
                        return;
                    }
                    // Clearing the flag lets the user pick again after the failure message.
                    preparing = false;
                    status = Component.m_237115_("screen.jalvoto_smartphones.message.photo_prepare_failed");
                });
            }
        });
    }

    private void sendPreparedPhoto(ClientPhotoStore.PreparedAttachment prepared) {
        // One random id is shared by every chunk of this image, along with the chunk index and the
        // total count.
        UUID attachmentId = UUID.randomUUID();
        byte[] pngData = prepared.pngData();
        int totalChunks = PhotoTransferProtocol.chunkCount(pngData.length);
        for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
            int start = chunkIndex * PhotoTransferProtocol.CHUNK_BYTES;
            // Each chunk covers CHUNK_BYTES from its start, and Math.min cuts the last one short.
            // With a chunk size of 100, 250 bytes split into 0–99, 100–199 and 200–249, provided
            // chunkCount returns 3.
            int end = Math.min(pngData.length, start + PhotoTransferProtocol.CHUNK_BYTES);
            byte[] chunk = Arrays.copyOfRange(pngData, start, end);
            if (group == null) {
                PacketDistributor.sendToServer(new SendPhotoMessagePayload(
                        attachmentId,
                        contact.id(),
                        chunkIndex,
                        totalChunks,
                        chunk
                ));
            } else {
                PacketDistributor.sendToServer(new SendGroupPhotoMessagePayload(
                        attachmentId,
                        group.id(),
                        chunkIndex,
                        totalChunks,
                        chunk
                ));
            }
        }
    }

    private PhoneScreen returnScreen() {
        // The back arrow returns to the plain conversation screen for the same contact or group.
        return group == null ? new ConversationScreen(contact) : new GroupConversationScreen(group);
    }

    @Override
    public void m_7861_() {
        // Thumbnails loaded by the last layout are released here as well.
        releasePhotos();
        super.m_7861_();
    }

    private void releasePhotos() {
        if (f_96541_ != null) {
            loadedPhotos.forEach(photo -> ClientPhotoStore.release(f_96541_, photo));
        }
        loadedPhotos.clear();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.message.choose_photo"),
                phoneX + 16, phoneY + 57, contentTextColor(), false);
        if (pageCount > 1) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237110_("screen.jalvoto_smartphones.gallery.page", page + 1, pageCount),
                    phoneX + phoneWidth - 47, phoneY + 57, contentTextColor());
        }
        if (photos.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.message.gallery_empty"),
                    phoneX + phoneWidth / 2, phoneY + 156, contentTextColor());
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.message.gallery_empty_hint"),
                    phoneX + phoneWidth / 2, phoneY + 175, secondaryTextColor());
        }
        // The status starts empty. It uses the warning color while preparing and the error color
        // after a failed preparation.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 318,
                    preparing ? warningTextColor() : errorTextColor());
        }
    }
}
