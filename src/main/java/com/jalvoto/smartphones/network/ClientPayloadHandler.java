/*
 * Dispatches phone payloads that reach the client to one handler per payload type. Most handlers
 * copy payload fields into ClientPhoneState, ClientCallState or ClientMessageAttachmentStore; the
 * rest build a Screen and pass it to the client, show overlay notifications, play sounds, or send
 * a dismissal back through PacketDistributor. The three message-notification handlers follow one
 * rule: if the matching conversation screen is already held in f_91080_, the overlay and ringtone
 * are skipped and only a quieter in-conversation sound may play. Only the two photo attachment
 * handlers defer their work through context.enqueueWork; every other handler acts directly on the
 * thread that calls handle.
 */
package com.jalvoto.smartphones.network;

import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.client.ClientAlarmManager;
import com.jalvoto.smartphones.client.ClientAppScreens;
import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientMessageAttachmentStore;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.DeviceManualScreen;
import com.jalvoto.smartphones.client.NotificationSoundPlayer;
import com.jalvoto.smartphones.client.screen.AlarmRingingScreen;
import com.jalvoto.smartphones.client.screen.ConversationScreen;
import com.jalvoto.smartphones.client.screen.GroupConversationScreen;
import com.jalvoto.smartphones.client.screen.HomeScreen;
import com.jalvoto.smartphones.client.screen.InitialSetupScreen;
import com.jalvoto.smartphones.client.screen.MarketplaceChatScreen;
import com.jalvoto.smartphones.client.screen.PhoneCallScreen;
import com.jalvoto.smartphones.client.screen.PhoneLockScreen;
import com.jalvoto.smartphones.client.screen.PhoneNotificationOverlay;
import com.jalvoto.smartphones.client.screen.PhoneScreen;
import com.jalvoto.smartphones.client.screen.PhoneShutdownScreen;
import com.jalvoto.smartphones.data.MarketplaceConversation;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhonePayloadContext;
import com.jalvoto.smartphones.network.payload.BankCreateAccountResultPayload;
import com.jalvoto.smartphones.network.payload.BankSettingsResultPayload;
import com.jalvoto.smartphones.network.payload.BankTransferNotificationPayload;
import com.jalvoto.smartphones.network.payload.BankTransferResultPayload;
import com.jalvoto.smartphones.network.payload.BankUnlockResultPayload;
import com.jalvoto.smartphones.network.payload.ContactAddResultPayload;
import com.jalvoto.smartphones.network.payload.ContactSearchResultPayload;
import com.jalvoto.smartphones.network.payload.CreateGroupResultPayload;
import com.jalvoto.smartphones.network.payload.DirectMessageNotificationPayload;
import com.jalvoto.smartphones.network.payload.DismissNotificationsPayload;
import com.jalvoto.smartphones.network.payload.GroupMessageNotificationPayload;
import com.jalvoto.smartphones.network.payload.GroupTypingIndicatorPayload;
import com.jalvoto.smartphones.network.payload.MarketplaceActionResultPayload;
import com.jalvoto.smartphones.network.payload.MarketplaceBalanceResultPayload;
import com.jalvoto.smartphones.network.payload.MarketplaceChatNotificationPayload;
import com.jalvoto.smartphones.network.payload.MessageSendResultPayload;
import com.jalvoto.smartphones.network.payload.OpenDeviceManualPayload;
import com.jalvoto.smartphones.network.payload.OpenPhonePayload;
import com.jalvoto.smartphones.network.payload.PhoneBatteryPayload;
import com.jalvoto.smartphones.network.payload.PhoneBatteryWarningPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;
import com.jalvoto.smartphones.network.payload.PhoneSnapshotPayload;
import com.jalvoto.smartphones.network.payload.PhotoAttachmentPayload;
import com.jalvoto.smartphones.network.payload.PhotoAttachmentStatusPayload;
import com.jalvoto.smartphones.network.payload.ProfileSaveResultPayload;
import com.jalvoto.smartphones.network.payload.ReportResultPayload;
import com.jalvoto.smartphones.network.payload.TypingIndicatorPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Marked client-only, so this class must not be reached from server-side code; the private
 * constructor below leaves it as a holder of static methods.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    /**
     * Tests the payload against each known type in turn and calls the first handler that matches;
     * the chain is exclusive, so exactly one handler runs. A payload of any other type, or null
     * (instanceof is false for null), falls through and nothing happens.
     */
    public static void handle(final PhonePayload payload, final PhonePayloadContext context) {
        if (payload instanceof OpenDeviceManualPayload value) {
            openDeviceManual(value, context);
        } else if (payload instanceof OpenPhonePayload value) {
            openPhone(value, context);
        } else if (payload instanceof PhoneBatteryPayload value) {
            receiveBattery(value, context);
        } else if (payload instanceof PhoneBatteryWarningPayload value) {
            receiveBatteryWarning(value, context);
        } else if (payload instanceof PhoneSnapshotPayload value) {
            receiveSnapshot(value, context);
        } else if (payload instanceof ProfileSaveResultPayload value) {
            receiveProfileSaveResult(value, context);
        } else if (payload instanceof ContactAddResultPayload value) {
            receiveContactAddResult(value, context);
        } else if (payload instanceof ContactSearchResultPayload value) {
            receiveContactSearchResult(value, context);
        } else if (payload instanceof CreateGroupResultPayload value) {
            receiveGroupCreateResult(value, context);
        } else if (payload instanceof GroupMessageNotificationPayload value) {
            receiveGroupMessageNotification(value, context);
        } else if (payload instanceof DirectMessageNotificationPayload value) {
            receiveDirectMessageNotification(value, context);
        } else if (payload instanceof MessageSendResultPayload value) {
            receiveMessageSendResult(value, context);
        } else if (payload instanceof ReportResultPayload value) {
            receiveReportResult(value, context);
        } else if (payload instanceof BankTransferResultPayload value) {
            receiveBankTransferResult(value, context);
        } else if (payload instanceof BankCreateAccountResultPayload value) {
            receiveBankAccountCreationResult(value, context);
        } else if (payload instanceof BankUnlockResultPayload value) {
            receiveBankUnlockResult(value, context);
        } else if (payload instanceof BankSettingsResultPayload value) {
            receiveBankSettingsResult(value, context);
        } else if (payload instanceof BankTransferNotificationPayload value) {
            receiveBankTransferNotification(value, context);
        } else if (payload instanceof MarketplaceActionResultPayload value) {
            receiveMarketplaceActionResult(value, context);
        } else if (payload instanceof MarketplaceBalanceResultPayload value) {
            receiveMarketplaceBalanceResult(value, context);
        } else if (payload instanceof MarketplaceChatNotificationPayload value) {
            receiveMarketplaceChatNotification(value, context);
        } else if (payload instanceof TypingIndicatorPayload value) {
            receiveTypingIndicator(value, context);
        } else if (payload instanceof GroupTypingIndicatorPayload value) {
            receiveGroupTypingIndicator(value, context);
        } else if (payload instanceof PhotoAttachmentPayload value) {
            receivePhotoAttachment(value, context);
        } else if (payload instanceof PhotoAttachmentStatusPayload value) {
            receivePhotoAttachmentStatus(value, context);
        } else if (payload instanceof PhoneCallUpdatePayload value) {
            receivePhoneCallUpdate(value, context);
        }
    }

    /**
     * Neither the payload's content nor the context is read; receiving the payload is enough to
     * open the manual.
     */
    public static void openDeviceManual(final OpenDeviceManualPayload value, final PhonePayloadContext context) {
        DeviceManualScreen.open();
    }

    /**
     * Picks the first screen shown when the phone opens and plays an opening sound, reading
     * everything from the current ClientPhoneState snapshot and the alarm manager.
     */
    public static void openPhone(final OpenPhonePayload value, final PhonePayloadContext context) {
        final var minecraft = Minecraft.m_91087_();
        final var snapshot = ClientPhoneState.get();
        // Setup counts as required when there is no message profile, or its username is null or
        // blank; a username of "   " is treated as missing.
        final var setupRequired = snapshot.messageProfile() == null
            || snapshot.messageProfile().username() == null
            || snapshot.messageProfile().username().isBlank();
        final var alarmRinging = ClientAlarmManager.ringing();
        // Precedence is alarm, then setup, then HomeScreen; for example, an alarm ringing while no
        // profile exists still yields AlarmRingingScreen.
        Screen screen = alarmRinging ? new AlarmRingingScreen() : setupRequired ? new InitialSetupScreen() : new HomeScreen();
        // Restoring the last app and adding the lock screen happen only on the normal path, so the
        // alarm and setup screens are never wrapped in a lock screen.
        if (!alarmRinging && !setupRequired) {
            if (snapshot.settings().openLastApp() && !snapshot.lastApp().isBlank()) {
                // The stored lastApp string becomes a ResourceLocation; a null result, or an app
                // that the snapshot does not report as installed, leaves HomeScreen in place.
                final var appId = ResourceLocation.m_135820_(snapshot.lastApp());
                final Screen lastScreen = appId != null && snapshot.appInstalled(appId.m_135815_())
                    ? ClientAppScreens.create(appId)
                    : null;
                // ClientAppScreens.create can also yield null, which again keeps HomeScreen rather
                // than passing null on.
                if (lastScreen != null) {
                    screen = lastScreen;
                }
            }
            // The lock applies only when the PIN is exactly four digits: "0427" locks, while "427"
            // or "04a7" leaves the phone unlocked even with the lock screen enabled. The lock
            // screen wraps whichever screen was chosen above.
            if (snapshot.settings().lockScreenEnabled() && snapshot.settings().lockPin().matches("\\d{4}")) {
                screen = new PhoneLockScreen(screen);
            }
        }
        // No opening sound plays while the alarm rings. The stored volume is a percentage, so a
        // setting of 75 becomes 0.75f.
        if (!alarmRinging && snapshot.settings().soundsEnabled()) {
            final var volume = snapshot.settings().soundVolume() / 100f;
            minecraft.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(
                    SoundEvents.f_12211_.m_203334_(),
                    1.5f,
                    volume
                )
            );
        }
        // The chosen screen, possibly wrapped in a lock screen, is passed to the client once, at
        // the end.
        minecraft.m_91152_(screen);
    }

    /**
     * The whole snapshot arrives as JSON and is handed unchanged to ClientPhoneState.update; no
     * fields are read here.
     */
    public static void receiveSnapshot(final PhoneSnapshotPayload value, final PhonePayloadContext context) {
        ClientPhoneState.update(value.json());
    }

    /**
     * The battery state is stored first, before the shutdown check below, and every field is
     * forwarded as received.
     */
    public static void receiveBattery(final PhoneBatteryPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveBattery(
            value.units(),
            value.charging(),
            value.saverEnabled(),
            value.standbySeconds(),
            value.screenSeconds(),
            value.callSeconds(),
            value.chargeIntervalTicks()
        );

        final var minecraft = Minecraft.m_91087_();
        // A charge of zero or less replaces an open PhoneScreen with a PhoneShutdownScreen built
        // from that screen; any other screen in f_91080_ is left alone.
        if (value.units() <= 0 && minecraft.f_91080_ instanceof PhoneScreen screen) {
            minecraft.m_91152_(new PhoneShutdownScreen(screen));
        }
    }

    /**
     * Only the percentage field is forwarded to the overlay.
     */
    public static void receiveBatteryWarning(final PhoneBatteryWarningPayload value, final PhonePayloadContext context) {
        PhoneNotificationOverlay.receiveBatteryWarning(value.percent());
    }

    /**
     * This handler and the other result handlers copy the payload's result fields into
     * ClientPhoneState without change.
     */
    public static void receiveProfileSaveResult(final ProfileSaveResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveProfileSaveResult(value.result());
    }

    public static void receiveReportResult(final ReportResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveReportResult(value.result());
    }

    public static void receiveBankTransferResult(final BankTransferResultPayload value, final PhonePayloadContext context) {
        // The transfer amount is carried in cents, together with the recipient's name.
        ClientPhoneState.receiveBankTransferResult(value.result(), value.recipientName(), value.amountCents());
    }

    public static void receiveBankAccountCreationResult(
        final BankCreateAccountResultPayload value,
        final PhonePayloadContext context
    ) {
        // Account creation also forwards a transferId along with the result.
        ClientPhoneState.receiveBankAccountCreationResult(value.result(), value.transferId());
    }

    public static void receiveBankUnlockResult(final BankUnlockResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveBankUnlockResult(value.result());
    }

    public static void receiveBankSettingsResult(final BankSettingsResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveBankSettingsResult(value.result());
    }

    public static void receiveBankTransferNotification(
        final BankTransferNotificationPayload value,
        final PhonePayloadContext context
    ) {
        // The overlay is called even when showNotification is false, with the flag passed along;
        // the sound is governed separately by playSound, so either can happen without the other.
        PhoneNotificationOverlay.receiveBankTransfer(
            value.senderName(),
            value.amountCents(),
            value.showNotification()
        );
        if (value.playSound()) {
            // The ringtone comes from the user's current settings, while the volume comes from the
            // payload.
            NotificationSoundPlayer.play(
                ClientPhoneState.get().settings().messageRingtone(),
                value.volume()
            );
        }
    }

    public static void receiveMarketplaceActionResult(
        final MarketplaceActionResultPayload value,
        final PhonePayloadContext context
    ) {
        ClientPhoneState.receiveMarketplaceActionResult(value.result(), value.listingId());
    }

    public static void receiveMarketplaceBalanceResult(
        final MarketplaceBalanceResultPayload value,
        final PhonePayloadContext context
    ) {
        ClientPhoneState.receiveMarketplaceBalanceResult(value.result(), value.balanceCents());
    }

    public static void receiveMarketplaceChatNotification(
        final MarketplaceChatNotificationPayload value,
        final PhonePayloadContext context
    ) {
        // When the MarketplaceChatScreen in f_91080_ already shows this listing and buyer, the
        // server is told to dismiss that conversation's notifications and only the soft
        // in-conversation sound may play; the early return skips the overlay and the ringtone.
        if (Minecraft.m_91087_().f_91080_ instanceof MarketplaceChatScreen openConversation
            && openConversation.isConversationWith(value.listingId(), value.buyerId())) {
            // The dismissal is keyed by the "marketplace" category plus an id that
            // MarketplaceConversation.notificationId derives from the listing and buyer ids.
            PacketDistributor.sendToServer(DismissNotificationsPayload.conversation(
                "marketplace",
                MarketplaceConversation.notificationId(value.listingId(), value.buyerId())
            ));
            playInConversationSound(value.playSound(), value.volume());
            return;
        }
        // Any other screen, including a chat about a different listing or buyer, gets the full
        // notification path.
        PhoneNotificationOverlay.receiveMarketplaceMessage(
            value.senderName(),
            value.listingTitle(),
            value.showNotification()
        );
        if (value.playSound()) {
            NotificationSoundPlayer.play(
                ClientPhoneState.get().settings().messageRingtone(),
                value.volume()
            );
        }
    }

    public static void receiveContactAddResult(final ContactAddResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveContactAddResult(value.result());
    }

    public static void receiveContactSearchResult(final ContactSearchResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveContactSearchResult(
            value.result(),
            value.playerId(),
            value.name(),
            value.username(),
            value.status(),
            value.readReceipts()
        );
    }

    public static void receiveGroupCreateResult(final CreateGroupResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveGroupCreateResult(value.result(), value.groupId());
    }

    public static void receiveGroupMessageNotification(final GroupMessageNotificationPayload value, final PhonePayloadContext context) {
        // Same rule as the marketplace case, matched on group id only. No dismissal is sent to the
        // server here.
        if (Minecraft.m_91087_().f_91080_ instanceof GroupConversationScreen openConversation
            && openConversation.isConversationWith(value.groupId())) {
            playInConversationSound(value.playSound(), value.volume());
            return;
        }
        // The overlay text is a translatable component that takes the group name as its argument.
        PhoneNotificationOverlay.receiveMessage(
            Component.m_237110_(
                "screen.jalvoto_smartphones.group.notification_received",
                value.groupName()
            ),
            value.showNotification()
        );
        if (value.playSound()) {
            NotificationSoundPlayer.play(
                ClientPhoneState.get().settings().messageRingtone(),
                value.volume()
            );
        }
    }

    public static void receiveDirectMessageNotification(
        final DirectMessageNotificationPayload value,
        final PhonePayloadContext context
    ) {
        // A ConversationScreen counts as already open only when it is talking with the sender's
        // id; a conversation with someone else still gets the overlay.
        if (Minecraft.m_91087_().f_91080_ instanceof ConversationScreen openConversation
            && openConversation.isConversationWith(value.senderId())) {
            playInConversationSound(value.playSound(), value.volume());
            return;
        }
        // The sender's name fills the translatable notification text.
        PhoneNotificationOverlay.receiveMessage(
            Component.m_237110_(
                "screen.jalvoto_smartphones.message.notification_received",
                value.senderName()
            ),
            value.showNotification()
        );
        if (value.playSound()) {
            NotificationSoundPlayer.play(
                ClientPhoneState.get().settings().messageRingtone(),
                value.volume()
            );
        }
    }

    /**
     * Plays the quiet sound used when a message arrives in a conversation that is already open.
     * The percentage is clamped to 0..100 and then scaled by 0.32: 50 gives 0.5f × 0.32 = 0.16f,
     * 150 is capped at 0.32f, and -20 gives 0.
     */
    private static void playInConversationSound(final boolean playSound, final int volumePercent) {
        if (!playSound) {
            return;
        }
        final var volume = Math.max(0, Math.min(100, volumePercent)) / 100f;
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(
                SoundEvents.f_12215_.m_203334_(),
                1.65f,
                volume * 0.32f
            )
        );
    }

    public static void receiveMessageSendResult(final MessageSendResultPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveMessageSendResult(value.result());
    }

    /**
     * Direct typing state is keyed by the other player's id alone.
     */
    public static void receiveTypingIndicator(final TypingIndicatorPayload value, final PhonePayloadContext context) {
        ClientPhoneState.receiveTypingIndicator(value.playerId(), value.typing());
    }

    public static void receiveGroupTypingIndicator(final GroupTypingIndicatorPayload value, final PhonePayloadContext context) {
        // Group typing state also carries the player's name, so it can be stored without a
        // separate lookup.
        ClientPhoneState.receiveGroupTypingIndicator(
            value.groupId(),
            value.playerId(),
            value.playerName(),
            value.typing()
        );
    }

    /**
     * Unlike the other handlers, the chunk is queued through context.enqueueWork rather than
     * handled inline. Each chunk carries its own index and the total chunk count, and all of these
     * are passed to receiveChunk.
     */
    public static void receivePhotoAttachment(final PhotoAttachmentPayload value, final PhonePayloadContext context) {
        context.enqueueWork(() -> ClientMessageAttachmentStore.receiveChunk(
            value.attachmentId(),
            value.chunkIndex(),
            value.totalChunks(),
            value.chunkData()
        ));
    }

    public static void receivePhotoAttachmentStatus(final PhotoAttachmentStatusPayload value, final PhonePayloadContext context) {
        // Status updates go through the same enqueueWork queue as the chunks.
        context.enqueueWork(() -> ClientMessageAttachmentStore.receiveStatus(value.attachmentId(), value.status()));
    }

    /**
     * Records every call update and, for an incoming call, brings up the call screen or a lock
     * screen in front of whatever was showing.
     */
    public static void receivePhoneCallUpdate(final PhoneCallUpdatePayload value, final PhonePayloadContext context) {
        final var minecraft = Minecraft.m_91087_();
        // f_91080_ is read before the call state changes, and that earlier screen becomes the
        // parent of any call or lock screen built below.
        final Screen parentScreen = minecraft.f_91080_;
        // Call state is stored for every update, whatever its state value.
        ClientCallState.receive(value);
        // Only INCOMING opens anything, and only when no PhoneCallScreen is held already; any
        // other state changes ClientCallState and nothing else.
        if (PhoneCallState.fromNetwork(value.state()) == PhoneCallState.INCOMING && !(minecraft.f_91080_ instanceof PhoneCallScreen)) {
            final var settings = ClientPhoneState.get().settings();
            // Uses the same four-digit PIN rule as openPhone.
            final var lockScreenRequired = settings.lockScreenEnabled() && settings.lockPin().matches("\\d{4}");
            if (lockScreenRequired) {
                // With a lock required, an incoming call gets a PhoneLockScreen over the previous
                // screen instead of the call screen, and a lock screen that is already showing is
                // kept rather than stacked.
                if (!(minecraft.f_91080_ instanceof PhoneLockScreen)) {
                    minecraft.m_91152_(new PhoneLockScreen(parentScreen));
                }
            } else {
                // Without a lock, the call screen opens directly over the previous screen.
                minecraft.m_91152_(new PhoneCallScreen(parentScreen));
            }
        }
    }
}
