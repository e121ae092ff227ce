/*
 * Displays one photo attachment from a direct or group conversation, scaled to fit a dark viewport
 * on the phone. During setup it asks ClientMessageAttachmentStore for the attachment, and every
 * render polls the store for it. While nothing is loaded, the screen shows a loading or failure
 * message and the retry button. Once the photo is loaded, it draws the texture and enables saving
 * when the gallery app is installed. Save results are kept in status and saveSucceeded so the
 * per-frame enabling logic does not undo them, and m_7861_ hands the attachment back to the store
 * with release.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientMessageAttachmentStore;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class MessagePhotoViewScreen extends PhoneScreen {
    /**
     * Exactly one of contact and group is non-null, set by whichever public constructor was used;
     * returnScreen relies on this to pick the conversation to go back to.
     */
    private final PhoneSnapshot.Contact contact;
    private final PhoneSnapshot.Group group;
    private final UUID attachmentId;
    private Button saveButton;
    private Button retryButton;
    /**
     * Empty until a save is attempted; render only draws it once its text is non-empty.
     */
    private Component status = Component.m_237119_();
    /**
     * Once true, render stops re-enabling the save button, so a finished save cannot be repeated.
     */
    private boolean saveSucceeded;

    public MessagePhotoViewScreen(PhoneSnapshot.Contact contact, UUID attachmentId, boolean received) {
        this(contact, null, attachmentId);
    }

    public MessagePhotoViewScreen(PhoneSnapshot.Group group, UUID attachmentId) {
        this(null, group, attachmentId);
    }

    private MessagePhotoViewScreen(PhoneSnapshot.Contact contact, PhoneSnapshot.Group group, UUID attachmentId) {
        super(Component.m_237115_("screen.jalvoto_smartphones.message.photo"));
        this.contact = contact;
        this.group = group;
        this.attachmentId = attachmentId;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(returnScreen())).bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // The request is made during setup; render then polls the store every frame for the
        // result.
        ClientMessageAttachmentStore.request(attachmentId);

        boolean galleryInstalled = ClientPhoneState.get().appInstalled("gallery");
        // The label is picked once here from whether the gallery app is installed, while render
        // decides each frame whether the button is clickable.
        saveButton = m_142416_(PhoneButton.builder(Component.m_237115_(galleryInstalled
                ? "screen.jalvoto_smartphones.message.save_to_gallery"
                : "screen.jalvoto_smartphones.message.install_gallery"), button -> saveToGallery())
                .bounds(phoneX + phoneWidth / 2 - 72, phoneY + 315, 144, 20)
                .build());
        // Starts disabled until the attachment has loaded.
        saveButton.f_93623_ = false;

        retryButton = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.message.retry_photo"),
                button -> ClientMessageAttachmentStore.retry(attachmentId))
                .bounds(phoneX + phoneWidth / 2 - 54, phoneY + 278, 108, 20)
                .build());
        // Hidden until the store reports the attachment as unavailable.
        retryButton.f_93624_ = false;
    }

    private PhoneScreen returnScreen() {
        // Uses group when present and otherwise the contact, matching which constructor built this
        // screen.
        return group == null ? new ConversationScreen(contact) : new GroupConversationScreen(group);
    }

    private void saveToGallery() {
        try {
            // If the store call throws, the status shows the failure and the button is left as it
            // was so the user can try again; on success the button is disabled and relabelled.
            ClientMessageAttachmentStore.saveToGallery(f_96541_, attachmentId);
            status = Component.m_237115_("screen.jalvoto_smartphones.message.saved_to_gallery");
            saveSucceeded = true;
            saveButton.f_93623_ = false;
            saveButton.m_93666_(Component.m_237115_("screen.jalvoto_smartphones.message.saved_to_gallery"));
        } catch (Exception exception) {
            saveSucceeded = false;
            status = Component.m_237115_("screen.jalvoto_smartphones.message.save_photo_failed");
        }
    }

    @Override
    public void m_7861_() {
        // Releases the attachment before the base cleanup runs.
        ClientMessageAttachmentStore.release(f_96541_, attachmentId);
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        renderHeader(graphics);

        int viewX = phoneX + 8;
        int viewY = phoneY + 50;
        int viewRight = phoneX + phoneWidth - 8;
        int viewBottom = phoneY + 304;
        graphics.m_280509_(viewX, viewY, viewRight, viewBottom, 0xFF050708);
        // Null means the photo is not loaded yet or has failed; this branch returns early, so
        // neither the image nor the save status is drawn.
        ClientMessageAttachmentStore.LoadedAttachment attachment = ClientMessageAttachmentStore.get(attachmentId);
        if (attachment == null) {
            // Called before the unavailable check so that any expiry this call records shows up in
            // the same frame's message.
            ClientMessageAttachmentStore.expireIfTimedOut(attachmentId);
            boolean failed = ClientMessageAttachmentStore.unavailable(attachmentId);
            Component message = failed
                    ? loadFailureMessage()
                    : Component.m_237115_("screen.jalvoto_smartphones.message.photo_loading");
            PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_, message, phoneX + phoneWidth / 2, phoneY + 166,
                    phoneWidth - 36, 2, failed ? 0xFFE05252 : 0xFFCED6D2);
            if (saveButton != null) {
                saveButton.f_93623_ = false;
            }
            if (retryButton != null) {
                // Retry is visible and clickable only while the load has failed, and in that case
                // it is drawn directly here.
                retryButton.f_93624_ = failed;
                retryButton.f_93623_ = failed;
                if (retryButton.f_93624_) {
                    retryButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
                }
            }
            return;
        }
        if (retryButton != null) {
            retryButton.f_93624_ = false;
        }
        // After a successful save the button stays disabled; otherwise it follows whether the
        // gallery app is installed right now.
        if (saveButton != null && !saveSucceeded) {
            saveButton.f_93623_ = ClientPhoneState.get().appInstalled("gallery");
        }

        int availableWidth = viewRight - viewX - 6;
        int availableHeight = viewBottom - viewY - 6;
        // Fits the image inside the viewport minus a 6 pixel margin while keeping its aspect
        // ratio. For example, with phoneWidth 180 the area is 158 by 248. A 320 by 240 photo gets
        // scale min(0.494, 1.033) = 0.494 and is drawn 158 by 119 at phoneX + 11 and viewY + 64.
        float scale = Math.min((float) availableWidth / attachment.width(), (float) availableHeight / attachment.height());
        // Clamped to at least 1 pixel so that a very thin image still draws.
        int drawWidth = Math.max(1, Math.round(attachment.width() * scale));
        int drawHeight = Math.max(1, Math.round(attachment.height() * scale));
        int drawX = phoneX + (phoneWidth - drawWidth) / 2;
        int drawY = viewY + (availableHeight - drawHeight) / 2;
        // Samples the whole texture, using the attachment's own size both as the region and as the
        // texture size.
        graphics.m_280411_(attachment.texture(), drawX, drawY, drawWidth, drawHeight,
                0.0F, 0.0F, attachment.width(), attachment.height(), attachment.width(), attachment.height());

        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, phoneX + phoneWidth / 2, phoneY + 340,
                    saveSucceeded ? successTextColor() : errorTextColor());
        }
    }

    private Component loadFailureMessage() {
        // Maps the store's failure reason to a translation key suffix. invalid_data and decode
        // share one message, and any unrecognised reason uses photo_error_unknown. For example,
        // rate_limited yields screen.jalvoto_smartphones.message.photo_error_rate.
        String reason = ClientMessageAttachmentStore.failureReason(attachmentId);
        String suffix = switch (reason) {
            case "missing_file" -> "missing";
            case "wrong_phone" -> "phone";
            case "timeout" -> "timeout";
            case "rate_limited" -> "rate";
            case "invalid_data", "decode" -> "decode";
            case "transfer" -> "transfer";
            default -> "unknown";
        };
        return Component.m_237115_("screen.jalvoto_smartphones.message.photo_error_" + suffix);
    }
}
