/*
 * Runs the mod's phone network channel and every server-side handler behind it. Each payload type
 * is registered once with a direction, a codec and a handler. Outgoing payloads are encoded to a
 * byte body and wrapped in a serverbound or clientbound envelope that carries the type id;
 * incoming envelopes are looked up by that id, decoded and handled from a task queued on the
 * network context. Most server handlers find the player's active phone through phoneId, check app
 * and permission state, change SmartphoneSavedData through mutate or mutateGroup, and then push
 * fresh JSON snapshots to each online player whose view changed. Per-player session state (opened
 * phone owner and device, bank unlocks, unfinished chunked photo uploads) lives in static maps
 * that clearTransientState empties for one player or for all.
 */
package com.jalvoto.smartphones.network;

import com.google.gson.Gson;
import com.mojang.logging.LogUtils;
import com.jalvoto.smartphones.app.HomeAppLayout;
import com.jalvoto.smartphones.app.HomeWidgetLayout;
import com.jalvoto.smartphones.app.InstalledApps;
import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.battery.PhoneBatteryConfig;
import com.jalvoto.smartphones.data.GroupNotificationSettings;
import com.jalvoto.smartphones.data.MarketplaceChatMessage;
import com.jalvoto.smartphones.data.MarketplaceConversation;
import com.jalvoto.smartphones.data.MarketplaceListing;
import com.jalvoto.smartphones.data.MessagePresence;
import com.jalvoto.smartphones.data.MessageProfile;
import com.jalvoto.smartphones.data.NotificationPreference;
import com.jalvoto.smartphones.data.PhoneAlarm;
import com.jalvoto.smartphones.data.PhoneAppFolder;
import com.jalvoto.smartphones.data.PhoneCalendarEvent;
import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.PhoneData;
import com.jalvoto.smartphones.data.PhoneGroup;
import com.jalvoto.smartphones.data.PhoneGroupMessage;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.data.PhoneNote;
import com.jalvoto.smartphones.data.PhoneNoteSpan;
import com.jalvoto.smartphones.data.PhoneNotificationEntry;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.data.PhotoAttachment;
import com.jalvoto.smartphones.data.ServerPhotoAttachmentStore;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.item.PhoneBattery;
import com.jalvoto.smartphones.item.PhoneIdentity;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhonePayloadContext;
import com.jalvoto.smartphones.network.compat.PhonePayloadRegistrar;
import com.jalvoto.smartphones.network.payload.AddContactByUsernamePayload;
import com.jalvoto.smartphones.network.payload.AddContactPayload;
import com.jalvoto.smartphones.network.payload.AddGroupMemberPayload;
import com.jalvoto.smartphones.network.payload.BankCreateAccountPayload;
import com.jalvoto.smartphones.network.payload.BankCreateAccountResultPayload;
import com.jalvoto.smartphones.network.payload.BankLockPayload;
import com.jalvoto.smartphones.network.payload.BankSettingsResultPayload;
import com.jalvoto.smartphones.network.payload.BankTransferNotificationPayload;
import com.jalvoto.smartphones.network.payload.BankTransferPayload;
import com.jalvoto.smartphones.network.payload.BankTransferResultPayload;
import com.jalvoto.smartphones.network.payload.BankUnlockPayload;
import com.jalvoto.smartphones.network.payload.BankUnlockResultPayload;
import com.jalvoto.smartphones.network.payload.ClearCallHistoryPayload;
import com.jalvoto.smartphones.network.payload.ClosePhoneSessionPayload;
import com.jalvoto.smartphones.network.payload.ContactAddResultPayload;
import com.jalvoto.smartphones.network.payload.ContactSearchResultPayload;
import com.jalvoto.smartphones.network.payload.CreateGroupPayload;
import com.jalvoto.smartphones.network.payload.CreateGroupResultPayload;
import com.jalvoto.smartphones.network.payload.CreateMarketplaceListingPayload;
import com.jalvoto.smartphones.network.payload.DeleteConversationPayload;
import com.jalvoto.smartphones.network.payload.DeleteMarketplaceListingPayload;
import com.jalvoto.smartphones.network.payload.DeleteNotePayload;
import com.jalvoto.smartphones.network.payload.DirectMessageNotificationPayload;
import com.jalvoto.smartphones.network.payload.DismissNotificationsPayload;
import com.jalvoto.smartphones.network.payload.GroupMessageNotificationPayload;
import com.jalvoto.smartphones.network.payload.GroupTypingIndicatorPayload;
import com.jalvoto.smartphones.network.payload.GroupTypingUpdatePayload;
import com.jalvoto.smartphones.network.payload.InvitePhoneCallParticipantPayload;
import com.jalvoto.smartphones.network.payload.LeaveGroupPayload;
import com.jalvoto.smartphones.network.payload.MarkConversationReadPayload;
import com.jalvoto.smartphones.network.payload.MarketplaceActionResultPayload;
import com.jalvoto.smartphones.network.payload.MarketplaceBalanceResultPayload;
import com.jalvoto.smartphones.network.payload.MarketplaceChatNotificationPayload;
import com.jalvoto.smartphones.network.payload.MessageSendResultPayload;
import com.jalvoto.smartphones.network.payload.OpenDeviceManualPayload;
import com.jalvoto.smartphones.network.payload.OpenPhonePayload;
import com.jalvoto.smartphones.network.payload.PhoneBatteryPayload;
import com.jalvoto.smartphones.network.payload.PhoneBatteryWarningPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallActionPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;
import com.jalvoto.smartphones.network.payload.PhoneSnapshotPayload;
import com.jalvoto.smartphones.network.payload.PhotoAttachmentPayload;
import com.jalvoto.smartphones.network.payload.PhotoAttachmentStatusPayload;
import com.jalvoto.smartphones.network.payload.ProfileSaveResultPayload;
import com.jalvoto.smartphones.network.payload.PurchaseMarketplaceListingPayload;
import com.jalvoto.smartphones.network.payload.ReactGroupMessagePayload;
import com.jalvoto.smartphones.network.payload.ReactMessagePayload;
import com.jalvoto.smartphones.network.payload.RememberLastAppPayload;
import com.jalvoto.smartphones.network.payload.RemoveContactPayload;
import com.jalvoto.smartphones.network.payload.RemoveGroupMemberPayload;
import com.jalvoto.smartphones.network.payload.ReportContactPayload;
import com.jalvoto.smartphones.network.payload.ReportResultPayload;
import com.jalvoto.smartphones.network.payload.RequestMarketplaceBalancePayload;
import com.jalvoto.smartphones.network.payload.RequestPhotoAttachmentPayload;
import com.jalvoto.smartphones.network.payload.RespondContactRequestPayload;
import com.jalvoto.smartphones.network.payload.SaveAlarmPayload;
import com.jalvoto.smartphones.network.payload.SaveAppFoldersPayload;
import com.jalvoto.smartphones.network.payload.SaveBankSettingsPayload;
import com.jalvoto.smartphones.network.payload.SaveCalendarEventPayload;
import com.jalvoto.smartphones.network.payload.SaveCommunicationPrivacyPayload;
import com.jalvoto.smartphones.network.payload.SaveConversationAppearancePayload;
import com.jalvoto.smartphones.network.payload.SaveGroupIconPayload;
import com.jalvoto.smartphones.network.payload.SaveGroupNotificationSettingsPayload;
import com.jalvoto.smartphones.network.payload.SaveGroupWallpaperPayload;
import com.jalvoto.smartphones.network.payload.SaveMessageDraftPayload;
import com.jalvoto.smartphones.network.payload.SaveMessageProfilePayload;
import com.jalvoto.smartphones.network.payload.SaveMessageStatusPayload;
import com.jalvoto.smartphones.network.payload.SaveNotesPayload;
import com.jalvoto.smartphones.network.payload.SaveNotificationPreferencePayload;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;
import com.jalvoto.smartphones.network.payload.SearchContactPayload;
import com.jalvoto.smartphones.network.payload.SendGroupMessagePayload;
import com.jalvoto.smartphones.network.payload.SendGroupPhotoMessagePayload;
import com.jalvoto.smartphones.network.payload.SendMarketplaceChatMessagePayload;
import com.jalvoto.smartphones.network.payload.SendMessagePayload;
import com.jalvoto.smartphones.network.payload.SendPhotoMessagePayload;
import com.jalvoto.smartphones.network.payload.SetAppInstalledPayload;
import com.jalvoto.smartphones.network.payload.SetAppPermissionPayload;
import com.jalvoto.smartphones.network.payload.SetBatterySaverPayload;
import com.jalvoto.smartphones.network.payload.SetContactBlockedPayload;
import com.jalvoto.smartphones.network.payload.SetContactFavoritePayload;
import com.jalvoto.smartphones.network.payload.SetContactNicknamePayload;
import com.jalvoto.smartphones.network.payload.SetConversationPinnedPayload;
import com.jalvoto.smartphones.network.payload.SetGroupModeratorPayload;
import com.jalvoto.smartphones.network.payload.SetMarketplaceListingSavedPayload;
import com.jalvoto.smartphones.network.payload.StartGroupPhoneCallPayload;
import com.jalvoto.smartphones.network.payload.StartMessageGroupCallPayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;
import com.jalvoto.smartphones.network.payload.TypingIndicatorPayload;
import com.jalvoto.smartphones.network.payload.TypingUpdatePayload;
import com.jalvoto.smartphones.registry.ModItems;
import com.jalvoto.smartphones.registry.ModSounds;
import com.jalvoto.smartphones.security.PhoneAbuseConfig;
import com.jalvoto.smartphones.security.PhoneAbuseGuard;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

public final class SmartphoneNetwork {
    /**
     * One shared serializer for the snapshot object; its JSON is the only content of each
     * PhoneSnapshotPayload sent from here.
     */
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Upper bound, in chars, for note content. saveNotes cuts longer content to this length
     * instead of rejecting the note, and clamps every formatting span into the kept range.
     */
    private static final int MAX_NOTES_LENGTH = 16_384;
    /**
     * Cap for direct and group text bodies after strip(), and for drafts before any stripping.
     * Over-long bodies are dropped with no result payload at all, so the client gets neither
     * "sent" nor an error key.
     */
    private static final int MAX_MESSAGE_LENGTH = 512;
    /**
     * Measured from the first chunk of an upload, not the latest one. Expired uploads are only
     * purged when a later chunk from any sender reaches acceptPhotoUpload; there is no timer.
     */
    private static final long PHOTO_UPLOAD_TIMEOUT_MS = 30_000L;
    /**
     * Per-sender limit on pending uploads. With 1, a chunk 0 for a second attachment id is refused
     * with invalid_photo until the first upload completes, fails or expires.
     */
    private static final int MAX_ACTIVE_PHOTO_UPLOADS = 1;
    /**
     * Server-wide cap on entries in PHOTO_UPLOADS; once 16 uploads are pending, any new chunk 0
     * from any sender is refused with invalid_photo.
     */
    private static final int MAX_GLOBAL_PHOTO_UPLOADS = 16;
    /**
     * Unfinished uploads keyed by sender phone id and attachment id. Entries are added on an
     * accepted chunk 0 and removed on completion, on any bad chunk, on timeout, or by
     * clearTransientState.
     */
    private static final java.util.Map<PhotoUploadKey, IncomingPhotoUpload> PHOTO_UPLOADS = new java.util.HashMap<>();
    /**
     * Player UUID to the owner id of the phone item that player opened. While an entry exists and
     * the item is still carried, phoneId acts for that owner, which may be another player.
     */
    private static final java.util.Map<java.util.UUID, java.util.UUID> ACTIVE_PHONE_OWNERS = new java.util.HashMap<>();
    /**
     * Player UUID to the opened item's device id. No entry means the item had none, and then
     * matchesActivePhone accepts any smartphone with the session's owner id.
     */
    private static final java.util.Map<java.util.UUID, java.util.UUID> ACTIVE_PHONE_DEVICES = new java.util.HashMap<>();
    /**
     * Player UUID to the phone owner whose bank this player unlocked. openPhone,
     * closePhoneSession, lockBank and clearTransientState drop it; sendSnapshot compares it with
     * the shown phone to set the unlocked flag.
     */
    private static final java.util.Map<java.util.UUID, java.util.UUID> AUTHENTICATED_BANK_OWNERS = new java.util.HashMap<>();
    /**
     * Both the channel's version supplier and its two acceptance checks use this string with
     * equals, so client and server must carry exactly the same text to connect.
     */
    private static final String PROTOCOL_VERSION = "77-forge-1.20.1";
    /**
     * Assigned by register; sendToServer and sendToPlayer dereference it directly.
     */
    private static SimpleChannel channel;
    /**
     * Type id to registered entry. It starts as an empty map, so until register replaces it every
     * encodePayload call throws IllegalArgumentException and every lookup in receive finds
     * nothing.
     */
    private static java.util.Map<ResourceLocation, PhonePayloadRegistrar.Entry<?>> payloads = java.util.Map.of();

    private SmartphoneNetwork() {
    }

    /**
     * Builds the payload table before the channel. All mod payloads travel through just two
     * channel messages: discriminator 0 carries serverbound envelopes and 1 carries clientbound
     * ones, each pinned to its play direction. The real payload type is the ResourceLocation
     * inside the envelope, resolved later by receive against the payloads map.
     */
    public static void register() {
        PhonePayloadRegistrar registrar = new PhonePayloadRegistrar();
        registerPayloads(registrar);
        // Published before the channel is created, so no envelope can arrive and be looked up
        // against the empty initial map.
        payloads = registrar.entries();
        channel = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("jalvoto_smartphones", "main"),
                () -> PROTOCOL_VERSION,
                PROTOCOL_VERSION::equals,
                PROTOCOL_VERSION::equals);
        // Client-to-server envelopes; the handler passes TO_SERVER so receive drops any type id
        // that was registered as client-bound.
        channel.registerMessage(0,
                ServerboundEnvelope.class,
                SmartphoneNetwork::encodeEnvelope,
                SmartphoneNetwork::decodeServerbound,
                (message, context) -> receive(message.typeId(), message.body(), PhonePayloadRegistrar.Direction.TO_SERVER,
                        context),
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Server-to-client envelopes, checked against TO_CLIENT in the same way.
        channel.registerMessage(1,
                ClientboundEnvelope.class,
                SmartphoneNetwork::encodeEnvelope,
                SmartphoneNetwork::decodeClientbound,
                (message, context) -> receive(message.typeId(), message.body(), PhonePayloadRegistrar.Direction.TO_CLIENT,
                        context),
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Declares every payload with its direction, codec and handler. All client-bound entries route
     * to ClientPayloadDispatch::handle; all server-bound ones route to a private handler in this
     * class. The resulting map is looked up by payload.type().id() in encodePayload and by the
     * envelope's id in receive, and both reject an entry whose direction differs from the one
     * being used.
     */
    private static void registerPayloads(PhonePayloadRegistrar registrar) {
        registrar.playToClient(OpenPhonePayload.TYPE, OpenPhonePayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(OpenDeviceManualPayload.TYPE, OpenDeviceManualPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(PhoneBatteryPayload.TYPE, PhoneBatteryPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(PhoneBatteryWarningPayload.TYPE, PhoneBatteryWarningPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(PhoneSnapshotPayload.TYPE, PhoneSnapshotPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(ProfileSaveResultPayload.TYPE, ProfileSaveResultPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(ContactAddResultPayload.TYPE, ContactAddResultPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(ContactSearchResultPayload.TYPE, ContactSearchResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(CreateGroupResultPayload.TYPE, CreateGroupResultPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(GroupMessageNotificationPayload.TYPE, GroupMessageNotificationPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(DirectMessageNotificationPayload.TYPE, DirectMessageNotificationPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(MessageSendResultPayload.TYPE, MessageSendResultPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(ReportResultPayload.TYPE, ReportResultPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(BankTransferResultPayload.TYPE, BankTransferResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(BankCreateAccountResultPayload.TYPE, BankCreateAccountResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(BankUnlockResultPayload.TYPE, BankUnlockResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(BankSettingsResultPayload.TYPE, BankSettingsResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(BankTransferNotificationPayload.TYPE, BankTransferNotificationPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(MarketplaceActionResultPayload.TYPE, MarketplaceActionResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(MarketplaceBalanceResultPayload.TYPE, MarketplaceBalanceResultPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(MarketplaceChatNotificationPayload.TYPE, MarketplaceChatNotificationPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(TypingIndicatorPayload.TYPE, TypingIndicatorPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(GroupTypingIndicatorPayload.TYPE, GroupTypingIndicatorPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(PhotoAttachmentPayload.TYPE, PhotoAttachmentPayload.STREAM_CODEC, ClientPayloadDispatch::handle);
        registrar.playToClient(PhotoAttachmentStatusPayload.TYPE, PhotoAttachmentStatusPayload.STREAM_CODEC,
                ClientPayloadDispatch::handle);
        registrar.playToClient(PhoneCallUpdatePayload.TYPE, PhoneCallUpdatePayload.STREAM_CODEC, ClientPayloadDispatch::handle);

        registrar.playToServer(SaveNotesPayload.TYPE, SaveNotesPayload.STREAM_CODEC, SmartphoneNetwork::saveNotes);
        registrar.playToServer(DeleteNotePayload.TYPE, DeleteNotePayload.STREAM_CODEC, SmartphoneNetwork::deleteNote);
        registrar.playToServer(SaveSettingsPayload.TYPE, SaveSettingsPayload.STREAM_CODEC, SmartphoneNetwork::saveSettings);
        registrar.playToServer(SetAppInstalledPayload.TYPE, SetAppInstalledPayload.STREAM_CODEC,
                SmartphoneNetwork::setAppInstalled);
        registrar.playToServer(RememberLastAppPayload.TYPE, RememberLastAppPayload.STREAM_CODEC,
                SmartphoneNetwork::rememberLastApp);
        registrar.playToServer(AddContactPayload.TYPE, AddContactPayload.STREAM_CODEC, SmartphoneNetwork::addContact);
        registrar.playToServer(SendMessagePayload.TYPE, SendMessagePayload.STREAM_CODEC, SmartphoneNetwork::sendMessage);
        registrar.playToServer(SendPhotoMessagePayload.TYPE, SendPhotoMessagePayload.STREAM_CODEC,
                SmartphoneNetwork::sendPhotoMessage);
        registrar.playToServer(ReactMessagePayload.TYPE, ReactMessagePayload.STREAM_CODEC, SmartphoneNetwork::reactMessage);
        registrar.playToServer(TypingUpdatePayload.TYPE, TypingUpdatePayload.STREAM_CODEC, SmartphoneNetwork::updateTyping);
        registrar.playToServer(ReactGroupMessagePayload.TYPE, ReactGroupMessagePayload.STREAM_CODEC,
                SmartphoneNetwork::reactGroupMessage);
        registrar.playToServer(GroupTypingUpdatePayload.TYPE, GroupTypingUpdatePayload.STREAM_CODEC,
                SmartphoneNetwork::updateGroupTyping);
        // Unlike every other server-bound entry, this handler passes requestPhotoAttachment
        // through context.enqueueWork; the others are called straight from the task that receive
        // already queued.
        registrar.playToServer(RequestPhotoAttachmentPayload.TYPE, RequestPhotoAttachmentPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> requestPhotoAttachment(payload, context)));
        registrar.playToServer(SaveMessageStatusPayload.TYPE, SaveMessageStatusPayload.STREAM_CODEC,
                SmartphoneNetwork::saveMessageStatus);
        registrar.playToServer(SaveMessageProfilePayload.TYPE, SaveMessageProfilePayload.STREAM_CODEC,
                SmartphoneNetwork::saveMessageProfile);
        registrar.playToServer(AddContactByUsernamePayload.TYPE, AddContactByUsernamePayload.STREAM_CODEC,
                SmartphoneNetwork::addContactByUsername);
        registrar.playToServer(SearchContactPayload.TYPE, SearchContactPayload.STREAM_CODEC, SmartphoneNetwork::searchContact);
        registrar.playToServer(RespondContactRequestPayload.TYPE, RespondContactRequestPayload.STREAM_CODEC,
                SmartphoneNetwork::respondContactRequest);
        registrar.playToServer(DeleteConversationPayload.TYPE, DeleteConversationPayload.STREAM_CODEC,
                SmartphoneNetwork::deleteConversation);
        registrar.playToServer(SetContactBlockedPayload.TYPE, SetContactBlockedPayload.STREAM_CODEC,
                SmartphoneNetwork::setContactBlocked);
        registrar.playToServer(SetContactFavoritePayload.TYPE, SetContactFavoritePayload.STREAM_CODEC,
                SmartphoneNetwork::setContactFavorite);
        registrar.playToServer(SetConversationPinnedPayload.TYPE, SetConversationPinnedPayload.STREAM_CODEC,
                SmartphoneNetwork::setConversationPinned);
        registrar.playToServer(SetContactNicknamePayload.TYPE, SetContactNicknamePayload.STREAM_CODEC,
                SmartphoneNetwork::setContactNickname);
        registrar.playToServer(SaveMessageDraftPayload.TYPE, SaveMessageDraftPayload.STREAM_CODEC,
                SmartphoneNetwork::saveMessageDraft);
        registrar.playToServer(RemoveContactPayload.TYPE, RemoveContactPayload.STREAM_CODEC, SmartphoneNetwork::removeContact);
        registrar.playToServer(SaveConversationAppearancePayload.TYPE, SaveConversationAppearancePayload.STREAM_CODEC,
                SmartphoneNetwork::saveConversationAppearance);
        registrar.playToServer(MarkConversationReadPayload.TYPE, MarkConversationReadPayload.STREAM_CODEC,
                SmartphoneNetwork::markConversationRead);
        registrar.playToServer(CreateGroupPayload.TYPE, CreateGroupPayload.STREAM_CODEC, SmartphoneNetwork::createGroup);
        registrar.playToServer(SendGroupMessagePayload.TYPE, SendGroupMessagePayload.STREAM_CODEC,
                SmartphoneNetwork::sendGroupMessage);
        registrar.playToServer(SendGroupPhotoMessagePayload.TYPE, SendGroupPhotoMessagePayload.STREAM_CODEC,
                SmartphoneNetwork::sendGroupPhotoMessage);
        registrar.playToServer(AddGroupMemberPayload.TYPE, AddGroupMemberPayload.STREAM_CODEC, SmartphoneNetwork::addGroupMember);
        registrar.playToServer(SetGroupModeratorPayload.TYPE, SetGroupModeratorPayload.STREAM_CODEC,
                SmartphoneNetwork::setGroupModerator);
        registrar.playToServer(RemoveGroupMemberPayload.TYPE, RemoveGroupMemberPayload.STREAM_CODEC,
                SmartphoneNetwork::removeGroupMember);
        registrar.playToServer(LeaveGroupPayload.TYPE, LeaveGroupPayload.STREAM_CODEC, SmartphoneNetwork::leaveGroup);
        registrar.playToServer(SaveGroupNotificationSettingsPayload.TYPE, SaveGroupNotificationSettingsPayload.STREAM_CODEC,
                SmartphoneNetwork::saveGroupNotificationSettings);
        registrar.playToServer(SaveGroupWallpaperPayload.TYPE, SaveGroupWallpaperPayload.STREAM_CODEC,
                SmartphoneNetwork::saveGroupWallpaper);
        registrar.playToServer(SaveGroupIconPayload.TYPE, SaveGroupIconPayload.STREAM_CODEC, SmartphoneNetwork::saveGroupIcon);
        registrar.playToServer(DismissNotificationsPayload.TYPE, DismissNotificationsPayload.STREAM_CODEC,
                SmartphoneNetwork::dismissNotifications);
        registrar.playToServer(SaveAppFoldersPayload.TYPE, SaveAppFoldersPayload.STREAM_CODEC, SmartphoneNetwork::saveAppFolders);
        registrar.playToServer(SetAppPermissionPayload.TYPE, SetAppPermissionPayload.STREAM_CODEC,
                SmartphoneNetwork::setAppPermission);
        registrar.playToServer(SaveNotificationPreferencePayload.TYPE, SaveNotificationPreferencePayload.STREAM_CODEC,
                SmartphoneNetwork::saveNotificationPreference);
        registrar.playToServer(SaveAlarmPayload.TYPE, SaveAlarmPayload.STREAM_CODEC, SmartphoneNetwork::saveAlarm);
        registrar.playToServer(SaveCalendarEventPayload.TYPE, SaveCalendarEventPayload.STREAM_CODEC,
                SmartphoneNetwork::saveCalendarEvent);
        registrar.playToServer(BankTransferPayload.TYPE, BankTransferPayload.STREAM_CODEC, SmartphoneNetwork::transferBank);
        registrar.playToServer(BankCreateAccountPayload.TYPE, BankCreateAccountPayload.STREAM_CODEC,
                SmartphoneNetwork::createBankAccount);
        registrar.playToServer(BankUnlockPayload.TYPE, BankUnlockPayload.STREAM_CODEC, SmartphoneNetwork::unlockBank);
        registrar.playToServer(BankLockPayload.TYPE, BankLockPayload.STREAM_CODEC, SmartphoneNetwork::lockBank);
        registrar.playToServer(SaveBankSettingsPayload.TYPE, SaveBankSettingsPayload.STREAM_CODEC,
                SmartphoneNetwork::saveBankSettings);
        registrar.playToServer(CreateMarketplaceListingPayload.TYPE, CreateMarketplaceListingPayload.STREAM_CODEC,
                SmartphoneNetwork::createMarketplaceListing);
        registrar.playToServer(DeleteMarketplaceListingPayload.TYPE, DeleteMarketplaceListingPayload.STREAM_CODEC,
                SmartphoneNetwork::deleteMarketplaceListing);
        registrar.playToServer(PurchaseMarketplaceListingPayload.TYPE, PurchaseMarketplaceListingPayload.STREAM_CODEC,
                SmartphoneNetwork::purchaseMarketplaceListing);
        registrar.playToServer(RequestMarketplaceBalancePayload.TYPE, RequestMarketplaceBalancePayload.STREAM_CODEC,
                SmartphoneNetwork::previewMarketplaceBalance);
        registrar.playToServer(SetMarketplaceListingSavedPayload.TYPE, SetMarketplaceListingSavedPayload.STREAM_CODEC,
                SmartphoneNetwork::setMarketplaceListingSaved);
        registrar.playToServer(SendMarketplaceChatMessagePayload.TYPE, SendMarketplaceChatMessagePayload.STREAM_CODEC,
                SmartphoneNetwork::sendMarketplaceChatMessage);
        registrar.playToServer(ClosePhoneSessionPayload.TYPE, ClosePhoneSessionPayload.STREAM_CODEC,
                SmartphoneNetwork::closePhoneSession);
        registrar.playToServer(SetBatterySaverPayload.TYPE, SetBatterySaverPayload.STREAM_CODEC, SmartphoneNetwork::setBatterySaver);
        registrar.playToServer(StartPhoneCallPayload.TYPE, StartPhoneCallPayload.STREAM_CODEC, SmartphoneNetwork::startPhoneCall);
        registrar.playToServer(StartGroupPhoneCallPayload.TYPE, StartGroupPhoneCallPayload.STREAM_CODEC,
                SmartphoneNetwork::startGroupPhoneCall);
        registrar.playToServer(StartMessageGroupCallPayload.TYPE, StartMessageGroupCallPayload.STREAM_CODEC,
                SmartphoneNetwork::startMessageGroupCall);
        registrar.playToServer(InvitePhoneCallParticipantPayload.TYPE, InvitePhoneCallParticipantPayload.STREAM_CODEC,
                SmartphoneNetwork::invitePhoneCallParticipant);
        registrar.playToServer(PhoneCallActionPayload.TYPE, PhoneCallActionPayload.STREAM_CODEC, SmartphoneNetwork::phoneCallAction);
        registrar.playToServer(ClearCallHistoryPayload.TYPE, ClearCallHistoryPayload.STREAM_CODEC, SmartphoneNetwork::clearCallHistory);
        registrar.playToServer(SaveCommunicationPrivacyPayload.TYPE, SaveCommunicationPrivacyPayload.STREAM_CODEC,
                SmartphoneNetwork::saveCommunicationPrivacy);
        registrar.playToServer(ReportContactPayload.TYPE, ReportContactPayload.STREAM_CODEC, SmartphoneNetwork::reportContact);
    }

    /**
     * Client side: encodes with the TO_SERVER entry and sends one envelope. A payload registered
     * only as client-bound makes encodePayload throw IllegalArgumentException before anything is
     * sent.
     */
    public static void sendToServer(PhonePayload payload) {
        channel.sendToServer(serverbound(payload));
    }

    /**
     * Encodes with the TO_CLIENT entry and targets exactly one player through Forge's PLAYER
     * distributor.
     */
    public static void sendToPlayer(ServerPlayer player, PhonePayload payload) {
        channel.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), clientbound(payload));
    }

    /**
     * Wraps the encoded body in the record registered under discriminator 0; clientbound does the
     * same for discriminator 1.
     */
    private static ServerboundEnvelope serverbound(PhonePayload payload) {
        EncodedPayload encoded = encodePayload(payload, PhonePayloadRegistrar.Direction.TO_SERVER);
        return new ServerboundEnvelope(encoded.typeId(), encoded.body());
    }

    private static ClientboundEnvelope clientbound(PhonePayload payload) {
        EncodedPayload encoded = encodePayload(payload, PhonePayloadRegistrar.Direction.TO_CLIENT);
        return new ClientboundEnvelope(encoded.typeId(), encoded.body());
    }

    /**
     * Serializes a payload through its registered codec into a standalone byte array. The entry
     * must exist and have the requested direction, otherwise IllegalArgumentException names the
     * type id. The codec writes into a fresh unpooled buffer, the readable bytes are copied out,
     * and the buffer is released in finally, also when the codec throws.
     */
    @SuppressWarnings("unchecked")
    private static EncodedPayload encodePayload(
            PhonePayload payload,
            PhonePayloadRegistrar.Direction direction) {
        ResourceLocation typeId = payload.type().id();
        // The cast is unchecked; it relies on the entry stored under this id having been
        // registered with a codec for this payload's class.
        PhonePayloadRegistrar.Entry<PhonePayload> entry =
                (PhonePayloadRegistrar.Entry<PhonePayload>) payloads.get(typeId);
        if (entry == null || entry.direction() != direction) {
            throw new IllegalArgumentException("Unregistered phone payload: " + typeId);
        }
        var buffer = new net.minecraft.network.FriendlyByteBuf(Unpooled.buffer());
        try {
            entry.codec().encode(buffer, payload);
            // Copies exactly the written bytes; the array behind the buffer can be larger than
            // readableBytes.
            byte[] body = new byte[buffer.readableBytes()];
            buffer.readBytes(body);
            return new EncodedPayload(typeId, body);
        } finally {
            buffer.release();
        }
    }

    /**
     * Writes the type id and then the body. decodeServerbound and decodeClientbound read the same
     * two fields in this same order, so the order here and there must change together.
     */
    private static void encodeEnvelope(Envelope envelope, net.minecraft.network.FriendlyByteBuf buffer) {
        buffer.m_130085_(envelope.typeId());
        buffer.m_130087_(envelope.body());
    }

    /**
     * Reads back the type id and body in the order encodeEnvelope wrote them.
     */
    private static ServerboundEnvelope decodeServerbound(net.minecraft.network.FriendlyByteBuf buffer) {
        return new ServerboundEnvelope(buffer.m_130281_(), buffer.m_130052_());
    }

    private static ClientboundEnvelope decodeClientbound(net.minecraft.network.FriendlyByteBuf buffer) {
        return new ClientboundEnvelope(buffer.m_130281_(), buffer.m_130052_());
    }

    /**
     * Runs when a channel message arrives: it only queues work and marks the packet handled. The
     * queued task looks the id up, silently drops unknown ids and ids registered for the other
     * direction, wraps the body bytes in a buffer without copying, decodes and calls the handler.
     * The sender comes from Forge's context, which gives null for packets handled on the client.
     */
    private static void receive(ResourceLocation typeId,
                                byte[] body,
                                PhonePayloadRegistrar.Direction direction,
                                Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context networkContext = contextSupplier.get();
        networkContext.enqueueWork(() -> {
            PhonePayloadRegistrar.Entry<?> registered = payloads.get(typeId);
            if (registered == null || registered.direction() != direction) {
                return;
            }
            // Unpooled.wrappedBuffer shares the body array; the buffer is released in finally even
            // when decoding or the handler throws.
            var buffer = new net.minecraft.network.FriendlyByteBuf(Unpooled.wrappedBuffer(body));
            try {
                decodeAndHandle(registered, buffer, new PhonePayloadContext(networkContext.getSender()));
            } finally {
                buffer.release();
            }
        });
        // Set right after queuing, before the task runs; a failure inside the task does not change
        // it.
        networkContext.setPacketHandled(true);
    }

    /**
     * Binds the wildcard entry to one type T so the decoded value and the handler agree at compile
     * time; the cast is unchecked and depends on the registrar pairing each codec with its own
     * handler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends PhonePayload> void decodeAndHandle(
            PhonePayloadRegistrar.Entry<?> registered,
            net.minecraft.network.FriendlyByteBuf buffer,
            PhonePayloadContext context) {
        PhonePayloadRegistrar.Entry<T> typed = (PhonePayloadRegistrar.Entry<T>) registered;
        T decoded = typed.codec().decode(buffer);
        typed.handler().accept(decoded, context);
    }

    /**
     * Shared view of both envelope records so one encoder method serves discriminators 0 and 1.
     */
    private interface Envelope {
        ResourceLocation typeId();

        byte[] body();
    }

    /**
     * Result of encodePayload before it is wrapped for a direction.
     */
    private record EncodedPayload(ResourceLocation typeId, byte[] body) {
    }

    /**
     * Separate record types per direction because each channel message is registered by its class;
     * the fields are identical.
     */
    private record ServerboundEnvelope(ResourceLocation typeId, byte[] body) implements Envelope {
    }

    private record ClientboundEnvelope(ResourceLocation typeId, byte[] body) implements Envelope {
    }

    /**
     * Starts a session for the phone item the player opened; items with no owner id are ignored
     * entirely. It records the owner and device, always drops any earlier bank unlock, claims
     * saved data that has no owner yet using the item's owner name, and then sends the snapshot
     * and battery state ahead of the open payload, so both reach the client before the open
     * command.
     */
    public static void openPhone(ServerPlayer player, ItemStack phoneStack) {
        java.util.UUID phoneOwnerId = PhoneIdentity.ownerId(phoneStack);
        if (phoneOwnerId == null) return;
        ACTIVE_PHONE_OWNERS.put(player.m_20148_(), phoneOwnerId);
        AUTHENTICATED_BANK_OWNERS.remove(player.m_20148_());
        java.util.UUID deviceId = PhoneIdentity.deviceId(phoneStack);
        // A device-less item removes any device id left from an earlier session, so matching falls
        // back to owner id alone.
        if (deviceId == null) ACTIVE_PHONE_DEVICES.remove(player.m_20148_());
        else ACTIVE_PHONE_DEVICES.put(player.m_20148_(), deviceId);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(phoneOwnerId);
        // A null phoneOwnerId marks phone data that was never claimed; claimPhone stores both the
        // owner id and the name read from the item.
        if (phone.phoneOwnerId() == null) {
            String ownerName = PhoneIdentity.ownerName(phoneStack);
            saved.mutate(phoneOwnerId, data -> data.claimPhone(phoneOwnerId, ownerName));
        }
        // sendSnapshot resolves the phone through phoneId, which returns phoneOwnerId only while a
        // matching item is found in the inventory.
        sendSnapshot(player);
        sendBatteryState(player, phoneStack, false);
        PacketDistributor.sendToPlayer(player, new OpenPhonePayload());
    }

    /**
     * Sends only the open command; no session state or saved data is touched.
     */
    public static void openDeviceManual(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenDeviceManualPayload());
    }

    /**
     * Ends the session of the sending player: afterwards phoneId returns the player's own UUID and
     * any bank unlock is gone. Packets without a ServerPlayer are ignored.
     */
    private static void closePhoneSession(ClosePhoneSessionPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        ACTIVE_PHONE_OWNERS.remove(player.m_20148_());
        ACTIVE_PHONE_DEVICES.remove(player.m_20148_());
        AUTHENTICATED_BANK_OWNERS.remove(player.m_20148_());
    }

    // Falls back to the player's own phone once the opened phone is no longer in the inventory.
    private static java.util.UUID phoneId(ServerPlayer player) {
        // Every later step compares against this session owner; with no session the player's own
        // UUID is used directly.
        java.util.UUID activeOwnerId = ACTIVE_PHONE_OWNERS.get(player.m_20148_());
        if (activeOwnerId == null) return player.m_20148_();
        // The session stays valid only while some slot holds an item matching owner and device;
        // the scan stops at the first match. Example: player P opens a phone owned by Q and then
        // drops it; the next call finds no match, removes both session entries and returns P's own
        // id.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (matchesActivePhone(player, stack)) return activeOwnerId;
        }
        // Removing both entries makes later calls take the no-session path without scanning the
        // inventory again.
        ACTIVE_PHONE_OWNERS.remove(player.m_20148_());
        ACTIVE_PHONE_DEVICES.remove(player.m_20148_());
        return player.m_20148_();
    }

    /**
     * Public entry to phoneId; note that it can end a session as a side effect when the opened
     * item is no longer carried.
     */
    public static java.util.UUID activePhoneId(ServerPlayer player) {
        return phoneId(player);
    }

    /**
     * Reads only the map, not the inventory, so it stays true after the item has left the
     * inventory until phoneId next runs and clears the entry.
     */
    public static boolean isPhoneSessionActive(ServerPlayer player, java.util.UUID phoneOwnerId) {
        return player != null && phoneOwnerId != null && phoneOwnerId.equals(ACTIVE_PHONE_OWNERS.get(player.m_20148_()));
    }

    /**
     * Checks one given stack against the session; a null player or stack gives false.
     */
    public static boolean isPhysicalPhoneSessionActive(ServerPlayer player, ItemStack stack) {
        return player != null && stack != null && matchesActivePhone(player, stack);
    }

    /**
     * A stack matches when it is the SMARTPHONE item (tested with m_150930_), its owner id equals
     * the session owner, and either no device was recorded or the device ids are equal. Example: a
     * session for owner Q and device D does not match a second phone of Q with device E, but a
     * session with no recorded device matches both.
     */
    private static boolean matchesActivePhone(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || !stack.m_150930_(ModItems.SMARTPHONE.get())) return false;
        java.util.UUID activeOwner = ACTIVE_PHONE_OWNERS.get(player.m_20148_());
        if (activeOwner == null || !activeOwner.equals(PhoneIdentity.ownerId(stack))) return false;
        java.util.UUID activeDevice = ACTIVE_PHONE_DEVICES.get(player.m_20148_());
        return activeDevice == null || activeDevice.equals(PhoneIdentity.deviceId(stack));
    }

    /**
     * Sends the stack's units and saver flag together with the configured drain and charge
     * timings; stacks that are not smartphones are ignored. The charging flag is not read from the
     * stack but supplied by the caller.
     */
    public static void sendBatteryState(ServerPlayer player, ItemStack stack, boolean charging) {
        if (player == null || stack == null || !stack.m_150930_(ModItems.SMARTPHONE.get())) return;
        PacketDistributor.sendToPlayer(player,
                batteryPayload(PhoneBattery.units(stack), charging, PhoneBattery.saverActive(stack)));
    }

    /**
     * Every battery payload carries the four config values alongside the state.
     */
    private static PhoneBatteryPayload batteryPayload(int units, boolean charging, boolean saver) {
        return new PhoneBatteryPayload(units, charging, saver,
                PhoneBatteryConfig.standbySeconds(), PhoneBatteryConfig.screenSeconds(),
                PhoneBatteryConfig.callSeconds(), PhoneBatteryConfig.chargeIntervalTicks());
    }

    /**
     * Percent is clamped into 0..100 before sending; for example -3 is sent as 0 and 140 as 100.
     */
    public static void sendBatteryWarning(ServerPlayer player, int percent) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new PhoneBatteryWarningPayload(Math.max(0, Math.min(100, percent))));
    }

    /**
     * Sends one-time alerts when the charge drops across a threshold; rising or unchanged charge
     * returns at once. Each check needs old above and new at or below its threshold, so several
     * can fire together: a drop from 30 to 4 sends the 20% warning and the critical message, plus
     * the auto-saver message when AUTO_SAVER_PERCENT lies between 4 and 29. At 0 or below, the
     * phone of the stack's owner is powered off and the empty message shown.
     */
    public static void handleBatteryTransition(ServerPlayer player, ItemStack stack, int oldPercent, int newPercent) {
        if (player == null || stack == null || newPercent >= oldPercent) return;
        if (oldPercent > 20 && newPercent <= 20) sendBatteryWarning(player, newPercent);
        if (oldPercent > PhoneBattery.AUTO_SAVER_PERCENT && newPercent <= PhoneBattery.AUTO_SAVER_PERCENT) {
            player.m_5661_(Component.m_237115_("message.jalvoto_smartphones.battery.auto_saver"), true);
        }
        if (oldPercent > 5 && newPercent <= 5) {
            player.m_5661_(Component.m_237115_("message.jalvoto_smartphones.battery.critical"), true);
        }
        if (newPercent <= 0) {
            java.util.UUID ownerId = PhoneIdentity.ownerId(stack);
            // Only a stack with an owner id can end a session; the empty-battery message is shown
            // either way.
            if (ownerId != null) powerOff(player, ownerId);
            player.m_5661_(Component.m_237115_("message.jalvoto_smartphones.battery.empty"), true);
        }
    }

    /**
     * Ends the player's session only when it is for this owner, then tells the client the battery
     * is at 0, not charging and saver off.
     */
    public static void powerOff(ServerPlayer player, java.util.UUID phoneOwnerId) {
        if (isPhoneSessionActive(player, phoneOwnerId)) {
            ACTIVE_PHONE_OWNERS.remove(player.m_20148_());
            ACTIVE_PHONE_DEVICES.remove(player.m_20148_());
            PacketDistributor.sendToPlayer(player, batteryPayload(0, false, false));
        }
        // The call manager is told this player's endpoint is unavailable even when no session
        // matched the owner.
        com.jalvoto.smartphones.call.PhoneCallManager.get()
                .endpointUnavailable(player.m_20194_(), player.m_20148_(), "battery_empty");
    }

    /**
     * Applies the toggle to the first inventory stack that matches the session and echoes the new
     * state. With no session or no matching stack nothing changes and no reply is sent.
     */
    private static void setBatterySaver(SetBatterySaverPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = ACTIVE_PHONE_OWNERS.get(player.m_20148_());
        if (ownerId == null) return;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!matchesActivePhone(player, stack)) continue;
            PhoneBattery.setSaverEnabled(stack, payload.enabled());
            sendBatteryState(player, stack, false);
            return;
        }
    }

    /**
     * Charges the active phone for one action and returns whether the action may go on. It returns
     * true without draining when batteries are disabled, when units is zero or less, or when
     * creativeInfinite is set and m_7500_ is true. Otherwise the first matching stack must hold at
     * least the cost: with 3 units left and a cost of 5 it sends battery_empty plus the state and
     * returns false. With no matching stack it returns false and sends nothing, so a caller that
     * just returns gives the client no reply.
     */
    public static boolean consumeActivePhone(ServerPlayer player, int units) {
        if (!PhoneBatteryConfig.enabled() || units <= 0
                || PhoneBatteryConfig.creativeInfinite() && player.m_7500_()) return true;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!matchesActivePhone(player, stack)) continue;
            if (PhoneBattery.units(stack) < units) {
                PacketDistributor.sendToPlayer(player, new MessageSendResultPayload("battery_empty"));
                sendBatteryState(player, stack, false);
                return false;
            }
            // Percent is read before and after the charge so handleBatteryTransition can detect
            // thresholds crossed by this exact action.
            int oldPercent = PhoneBattery.percent(stack);
            PhoneBattery.consume(stack, units);
            int newPercent = PhoneBattery.percent(stack);
            sendBatteryState(player, stack, false);
            handleBatteryTransition(player, stack, oldPercent, newPercent);
            return true;
        }
        return false;
    }

    /**
     * Drops every kind of session state for one id, including pending uploads whose sender key
     * equals that id; saved phone data is untouched.
     */
    public static void clearTransientState(java.util.UUID endpointPlayerId) {
        ACTIVE_PHONE_OWNERS.remove(endpointPlayerId);
        ACTIVE_PHONE_DEVICES.remove(endpointPlayerId);
        AUTHENTICATED_BANK_OWNERS.remove(endpointPlayerId);
        // Upload keys hold the sender's phone id, so this only removes uploads made while that id
        // was the active phone.
        PHOTO_UPLOADS.keySet().removeIf(key -> key.senderId().equals(endpointPlayerId));
    }

    /**
     * Clears all four session maps for every player at once.
     */
    public static void clearTransientState() {
        ACTIVE_PHONE_OWNERS.clear();
        ACTIVE_PHONE_DEVICES.clear();
        AUTHENTICATED_BANK_OWNERS.clear();
        PHOTO_UPLOADS.clear();
    }

    /**
     * True when any inventory slot holds a smartphone owned by ownerId that still has charge;
     * charge is ignored when batteries are disabled. Unlike matchesActivePhone it ignores device
     * ids and whether a session is open. The message, bank and marketplace paths use it to decide
     * whether a live notification payload is sent.
     */
    public static boolean hasBoundPhone(ServerPlayer player, java.util.UUID ownerId) {
        if (player == null || ownerId == null) return false;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(ModItems.SMARTPHONE.get())
                    && ownerId.equals(PhoneIdentity.ownerId(stack))
                    && (!PhoneBatteryConfig.enabled() || !PhoneBattery.isEmpty(stack))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call handlers pass the active phone id as the caller; what happens next is decided by
     * PhoneCallManager.
     */
    private static void startPhoneCall(StartPhoneCallPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        com.jalvoto.smartphones.call.PhoneCallManager.get()
                .startCall(player, phoneId(player), payload.targetPhoneId());
    }

    private static void startGroupPhoneCall(StartGroupPhoneCallPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        com.jalvoto.smartphones.call.PhoneCallManager.get()
                .startGroupCall(player, phoneId(player), payload.targetPhoneIds());
    }

    private static void startMessageGroupCall(StartMessageGroupCallPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        com.jalvoto.smartphones.call.PhoneCallManager.get()
                .startMessageGroupCall(player, phoneId(player), payload.groupId());
    }

    private static void invitePhoneCallParticipant(InvitePhoneCallParticipantPayload payload,
                                                   PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // Invites and call actions pass the call id and the player, not the phone id.
        com.jalvoto.smartphones.call.PhoneCallManager.get()
                .inviteParticipant(player, payload.callId(), payload.targetPhoneId());
    }

    private static void phoneCallAction(PhoneCallActionPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        com.jalvoto.smartphones.call.PhoneCallManager.get()
                .action(player, payload.callId(), payload.action(), payload.enabled());
    }

    /**
     * Clears the active phone's call history and resends the snapshot.
     */
    private static void clearCallHistory(ClearCallHistoryPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        saved.mutate(ownerId, PhoneData::clearCallHistory);
        sendSnapshot(player);
    }

    /**
     * Snapshot of whichever phone phoneId resolves to, which may end an expired session first.
     */
    public static void sendSnapshot(ServerPlayer player) {
        sendSnapshot(player, phoneId(player));
    }

    /**
     * Used when a change alters how the owner appears to others, such as status, profile or read
     * receipts. The owner gets the given phone's snapshot, then each online contact gets one; the
     * UUID comparison skips a contact entry that is the owner itself.
     */
    private static void sendSnapshotToOwnerAndContacts(ServerPlayer owner, java.util.UUID ownerId) {
        sendSnapshot(owner, ownerId);
        PhoneData phone = SmartphoneSavedData.get(owner.m_20194_()).phone(ownerId);
        for (PhoneContact contact : phone.contacts()) {
            ServerPlayer onlineContact = owner.m_20194_().m_6846_().m_11259_(contact.id());
            if (onlineContact != null && !onlineContact.m_20148_().equals(owner.m_20148_())) {
                // sendSnapshot(onlineContact) shows the contact's own active phone, which differs
                // from contact.id() when that player is holding someone else's phone.
                sendSnapshot(onlineContact);
            }
        }
    }

    /**
     * Builds the full client view of one phone and sends it as JSON. Before building, it refreshes
     * the stored account name and adds one-sided legacy contacts. Contacts, requests and group
     * members each get their display name from their own message profile and a visible status from
     * their own saved status combined with whether they are online; online state comes from one
     * id-to-player map built per call.
     */
    public static void sendSnapshot(ServerPlayer player, java.util.UUID phoneOwnerId) {
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(phoneOwnerId);
        ServerPlayer ownerPlayer = player.m_20194_().m_6846_().m_11259_(phoneOwnerId);
        // Name source order: the online owner's m_36316_ name, else the stored minecraftName, else
        // phoneOwnerName. The stored name is rewritten only when the chosen name is not blank and
        // differs.
        String accountName = ownerPlayer == null ? phone.minecraftName() : ownerPlayer.m_36316_().getName();
        if (accountName.isBlank()) accountName = phone.phoneOwnerName();
        if (!accountName.isBlank() && !phone.minecraftName().equals(accountName)) {
            String currentName = accountName;
            saved.mutate(phoneOwnerId, data -> data.setMinecraftName(currentName));
        }
        // Runs on every snapshot, so one-sided message contacts are added as soon as either
        // player's phone is viewed.
        repairLegacyMessageContacts(saved, phoneOwnerId, phone);
        // Built once and shared by contacts, requests and group members; Collectors.toMap throws
        // if the list holds one UUID twice.
        Map<java.util.UUID, ServerPlayer> online = player.m_20194_().m_6846_().m_11314_()
                .stream()
                .collect(Collectors.toMap(ServerPlayer::m_20148_, other -> other));

        List<PhoneSnapshot.Contact> contacts = phone.contacts()
                .stream()
                .map(contact -> {
                    PhoneData contactData = saved.phone(contact.id());
                    MessageProfile profile = contactData.messageProfile();
                    return new PhoneSnapshot.Contact(contact.id(), profile.resolvedName(contact.name()),
                            profile.username(), MessagePresence.visibleStatus(contactData.messageStatus(),
                            online.containsKey(contact.id())), contactData.conversationAppearance().readReceipts());
                })
                .toList();

        java.util.Set<java.util.UUID> savedIds = phone.contacts().stream()
                .map(PhoneContact::id)
                .collect(Collectors.toSet());

        // Suggestions are online players other than the phone owner who are not already saved
        // contacts, and they are always reported as online.
        List<PhoneSnapshot.Contact> availableContacts = player.m_20194_().m_6846_().m_11314_()
                .stream()
                .filter(other -> !other.m_20148_().equals(phoneOwnerId) && !savedIds.contains(other.m_20148_()))
                .map(other -> {
                    PhoneData otherData = saved.phone(other.m_20148_());
                    MessageProfile profile = otherData.messageProfile();
                    return new PhoneSnapshot.Contact(other.m_20148_(), profile.resolvedName(other.m_36316_().getName()),
                            profile.username(), MessagePresence.visibleStatus(otherData.messageStatus(), true),
                            otherData.conversationAppearance().readReceipts());
                })
                .toList();

        // Requesters whose saved data has no name use "Jogador" as the fallback name.
        List<PhoneSnapshot.Contact> contactRequests = phone.contactRequests().stream()
                .map(requesterId -> contactSnapshot(saved, online, requesterId, "Jogador"))
                .toList();

        // Lists every group that saved data returns for this owner.
        List<PhoneSnapshot.Group> groups = saved.groupsFor(phoneOwnerId).stream()
                .map(group -> {
                    List<PhoneSnapshot.Contact> members = group.members().stream()
                            .map(member -> {
                                PhoneData memberData = saved.phone(member.id());
                                MessageProfile profile = memberData.messageProfile();
                                return new PhoneSnapshot.Contact(member.id(), profile.resolvedName(member.name()),
                                        profile.username(), MessagePresence.visibleStatus(memberData.messageStatus(),
                                        online.containsKey(member.id())), memberData.conversationAppearance().readReceipts());
                            })
                            .toList();
                    // Notification settings, wallpaper and last-read time are read from this
                    // phone, so each member sees their own; name, owner, moderators, members,
                    // messages and icon are shared group state.
                    return new PhoneSnapshot.Group(group.id(), group.name(), group.owner(), group.moderators(),
                            phone.groupNotificationSettings(group.id()), members, group.messages(),
                            phone.groupWallpaper(group.id()), group.icon(), phone.groupLastReadAt(group.id()));
                })
                .toList();

        // marketplaceAvailable decides both marketplace lists; when it returns false the snapshot
        // carries two empty lists.
        List<com.jalvoto.smartphones.data.MarketplaceListing> visibleListings = marketplaceAvailable(phone)
                ? saved.marketplaceListings().stream()
                .map(listing -> listing.viewerCopy(phoneOwnerId))
                .toList()
                : List.of();
        List<com.jalvoto.smartphones.data.MarketplaceConversation> visibleMarketplaceChats =
                marketplaceAvailable(phone)
                        ? saved.marketplaceConversationsFor(phoneOwnerId).stream()
                        .map(conversation -> {
                            var listing = saved.marketplaceListing(conversation.listingId());
                            // Anonymity comes from the listing; a listing no longer present counts
                            // as not anonymous.
                            return conversation.viewerCopy(phoneOwnerId, listing != null && listing.anonymous());
                        })
                        .toList()
                        : List.of();
        // The bank flag is true only when this player's unlock is for the phone being shown, so an
        // unlock of one's own bank does not show as unlocked on a borrowed phone.
        PacketDistributor.sendToPlayer(player, new PhoneSnapshotPayload(GSON.toJson(PhoneSnapshot.of(phone,
                contacts, availableContacts, contactRequests, groups,
                phoneOwnerId.equals(AUTHENTICATED_BANK_OWNERS.get(player.m_20148_())),
                visibleListings, visibleMarketplaceChats))));
    }

    /**
     * Builds a contact card for any UUID, online or not. Name order is the online name, then the
     * stored minecraftName, then fallbackName, all passed through the profile's resolvedName.
     * Example: an offline player with a blank stored name who was searched as "steve" gets
     * resolvedName("steve") as the card name. Status comes from MessagePresence with online
     * meaning present in the given map.
     */
    private static PhoneSnapshot.Contact contactSnapshot(SmartphoneSavedData saved,
                                                         Map<java.util.UUID, ServerPlayer> online,
                                                         java.util.UUID playerId,
                                                         String fallbackName) {
        PhoneData data = saved.phone(playerId);
        MessageProfile profile = data.messageProfile();
        ServerPlayer onlinePlayer = online.get(playerId);
        String accountName = onlinePlayer == null ? data.minecraftName() : onlinePlayer.m_36316_().getName();
        if (accountName.isBlank()) accountName = fallbackName;
        return new PhoneSnapshot.Contact(playerId, profile.resolvedName(accountName), profile.username(),
                MessagePresence.visibleStatus(data.messageStatus(), onlinePlayer != null),
                data.conversationAppearance().readReceipts());
    }

    /**
     * Adds a contact for each person this phone has exchanged messages with when the owner does
     * not list them, has not dismissed them, and they already list the owner. Every message is
     * scanned and the other party collected in first-seen order. Example: owner O has messages
     * with A and B; A lists O and B does not; only A is added to O's contacts.
     */
    private static void repairLegacyMessageContacts(SmartphoneSavedData saved,
                                                    java.util.UUID phoneOwnerId,
                                                    PhoneData phone) {
        java.util.LinkedHashSet<java.util.UUID> participants = new java.util.LinkedHashSet<>();
        for (PhoneMessage message : phone.messages()) {
            if (message.sender().equals(phoneOwnerId)) participants.add(message.recipient());
            if (message.recipient().equals(phoneOwnerId)) participants.add(message.sender());
        }
        // Self-addressed messages add the owner as a participant; it is removed here.
        participants.remove(phoneOwnerId);
        for (java.util.UUID participantId : participants) {
            if (hasContact(phone, participantId) || phone.dismissedLegacyContact(participantId)) continue;
            // The repair only restores a contact that the other side still keeps; a one-way former
            // contact is left out.
            if (!hasContact(saved.phone(participantId), phoneOwnerId)) continue;
            PhoneData participant = saved.phone(participantId);
            // Name fallback: A's stored minecraftName, else the first non-blank senderName on a
            // message A sent to this phone, else "Jogador"; the result is then passed through A's
            // profile.
            String fallback = participant.minecraftName();
            if (fallback.isBlank()) {
                fallback = phone.messages().stream()
                        .filter(candidate -> candidate.sender().equals(participantId))
                        .map(PhoneMessage::senderName)
                        .filter(candidateName -> !candidateName.isBlank())
                        .findFirst()
                        .orElse("Jogador");
            }
            String name = participant.messageProfile().resolvedName(fallback);
            saved.mutate(phoneOwnerId, data -> data.addContact(new PhoneContact(participantId, name)));
        }
    }

    /**
     * Upserts one note after the notes app and local_storage permission check. Content is cut to
     * MAX_NOTES_LENGTH, fonts other than minecraft:uniform become minecraft:default, and sizes are
     * clamped to 0..2. At most 2048 spans are read, each clamped into the kept content; spans left
     * empty are dropped. The timestamp is the server clock, not one sent by the client.
     */
    private static void saveNotes(SaveNotesPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        PhoneData phone = SmartphoneSavedData.get(player.m_20194_()).phone(ownerId);
        if (!phone.isAppInstalled("notes") || !phone.isPermissionGranted("notes", "local_storage")) return;

        String content = payload.content();
        if (content.length() > MAX_NOTES_LENGTH) {
            content = content.substring(0, MAX_NOTES_LENGTH);
        }
        // Only two fonts exist on the server side; any other client value, including an unknown
        // one, silently becomes the default.
        String font = payload.font().equals("minecraft:uniform") ? "minecraft:uniform" : "minecraft:default";
        int size = Math.max(0, Math.min(2, payload.fontSize()));
        int contentLength = content.length();
        List<PhoneNoteSpan> spans = payload.spans().stream()
                .limit(2048L)
                .map(span -> {
                    // End is clamped to at least start, so a reversed span collapses to empty and
                    // is filtered out. Example: with content cut to 10 chars, span 8..15 becomes
                    // 8..10 and is kept, while span 12..20 becomes 10..10 and is dropped.
                    int start = Math.max(0, Math.min(contentLength, span.start()));
                    int end = Math.max(start, Math.min(contentLength, span.end()));
                    String spanFont = span.font().equals("minecraft:uniform") ? "minecraft:uniform" : "minecraft:default";
                    return new PhoneNoteSpan(start, end, span.textColor(), spanFont, span.bold(),
                            span.underlined(), Math.max(0, Math.min(2, span.fontSize())));
                })
                .filter(span -> span.end() > span.start())
                .toList();
        // Both colours and the draft flag are stored exactly as the client sent them.
        PhoneNote note = new PhoneNote(payload.id(), content, payload.paperColor(), payload.textColor(),
                System.currentTimeMillis(), payload.draft(), font, payload.bold(), payload.underlined(), size, spans);
        SmartphoneSavedData.get(player.m_20194_()).mutate(ownerId, data -> data.upsertNote(note));
        sendSnapshot(player);
    }

    /**
     * Same app and permission gate as saveNotes; the id is passed to deleteNote without checking
     * that such a note exists.
     */
    private static void deleteNote(DeleteNotePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        if (!phone.isAppInstalled("notes") || !phone.isPermissionGranted("notes", "local_storage")) return;
        saved.mutate(ownerId, data -> data.deleteNote(payload.id()));
        sendSnapshot(player);
    }

    /**
     * Rebuilds the whole settings record from the client's copy, normalizing each field rather
     * than rejecting the request. Enumerated strings fall back to a default, volumes are clamped
     * to 0..100, and every boolean not derived here is stored as sent. Example: lockScreenEnabled
     * true with PIN "12a4" stores an empty PIN and turns the lock screen off.
     */
    private static void saveSettings(SaveSettingsPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        var incoming = payload.settings();
        String theme = incoming.themeMode().equals("dark") ? "dark" : "light";
        String wallpaper = com.jalvoto.smartphones.app.PhoneWallpapers.normalize(incoming.wallpaper());
        // Only the ten listed accent values pass; any other int becomes -14_469_843.
        int accent = switch (incoming.accentColor()) {
            case -13_018_268, -12_559_036, -12_332_515, -11_739_858, -11_560_078,
                    -10_838_073, -9_810_829, -7_717_070, -7_710_140, -3_703_905 -> incoming.accentColor();
            default -> -14_469_843;
        };
        // A PIN must be exactly four ASCII digits; anything else, including five digits, stores an
        // empty PIN.
        String lockPin = incoming.lockPin().matches("\\d{4}") ? incoming.lockPin() : "";
        String lockWallpaper = switch (incoming.lockWallpaper()) {
            case "midnight", "sunset", "amethyst" -> incoming.lockWallpaper();
            default -> "forest";
        };
        // The lock screen is kept on only when a valid PIN survived the check above.
        boolean lockScreenEnabled = incoming.lockScreenEnabled() && !lockPin.isEmpty();
        String interfaceTextSize = PhoneSettings.normalizeTextSize(incoming.interfaceTextSize());
        String animationMode = PhoneSettings.normalizeAnimationMode(incoming.animationMode());
        String homeAppOrder = PhoneSettings.normalizeHomeAppOrder(incoming.homeAppOrder());
        // Widgets are checked against the apps installed right now, read before the settings
        // change; only names in acceptedWidgets turn their widget on.
        java.util.List<String> installedApps = SmartphoneSavedData.get(player.m_20194_()).phone(ownerId).installedApps();
        String widgetLayout = HomeWidgetLayout.normalize(incoming.homeWidgetLayout());
        java.util.Set<String> acceptedWidgets = HomeWidgetLayout.acceptedWidgets(
                incoming, installedApps, homeAppOrder, widgetLayout);
        boolean infoWidget = acceptedWidgets.contains("info");
        boolean messagesWidget = acceptedWidgets.contains("messages");
        boolean notesWidget = acceptedWidgets.contains("notes");
        boolean profileWidget = acceptedWidgets.contains("profile");
        // The two expanded-widget flags pass through unchecked.
        boolean expandedMessagesWidget = incoming.expandHomeMessagesWidget();
        boolean expandedWeatherWidget = incoming.expandHomeWeatherWidget();
        var settings = new PhoneSettings(theme, accent, wallpaper,
                incoming.soundsEnabled(), Math.max(0, Math.min(100, incoming.soundVolume())),
                incoming.notificationsEnabled(), incoming.twentyFourHourTime(),
                incoming.confirmBeforeDelete(), incoming.openLastApp(),
                incoming.showClock(), incoming.showAppLabels(),
                incoming.homeLayout().equals("compact") ? "compact" : "comfortable",
                ModSounds.normalizeRingtone(incoming.messageRingtone()),
                lockScreenEnabled, lockPin, lockWallpaper,
                interfaceTextSize, animationMode, incoming.highContrast(), incoming.leftHanded(),
                PhoneSettings.normalizeEscapeAction(incoming.escapeAction()), incoming.pauseInSingleplayer(),
                incoming.closeOnDamage(), incoming.buttonSoundsEnabled(),
                Math.max(0, Math.min(100, incoming.buttonSoundVolume())), homeAppOrder,
                infoWidget, messagesWidget, notesWidget, profileWidget,
                expandedMessagesWidget, expandedWeatherWidget, widgetLayout,
                PhoneSettings.normalizeLockNotificationPrivacy(incoming.lockNotificationPrivacy()),
                ModSounds.normalizeCallRingtone(incoming.callRingtone()),
                PhoneSettings.normalizeVisualTheme(incoming.visualTheme()));
        SmartphoneSavedData.get(player.m_20194_()).mutate(ownerId, data -> data.setSettings(settings));
        sendSnapshot(player);
    }

    /**
     * Installs or removes one removable app; the id is lower-cased first and non-removable ids are
     * ignored. Installing needs a free home slot from HomeAppLayout.availableSlot; a negative slot
     * drops the request with no snapshot. The home order change and the install are applied in the
     * same mutate.
     */
    private static void setAppInstalled(SetAppInstalledPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        // Lower-casing with Locale.ROOT keeps the id independent of the server's language
        // settings.
        String appId = payload.appId().toLowerCase(java.util.Locale.ROOT);
        if (!InstalledApps.removable(appId)) {
            return;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        if (payload.installed()) {
            int destination = HomeAppLayout.availableSlot(phone.settings(), phone.installedApps(), appId);
            if (destination < 0) return;
            String order = PhoneSettings.moveHomeApp(phone.settings().homeAppOrder(), appId, destination);
            saved.mutate(ownerId, data -> {
                data.setSettings(data.settings().withHomeAppOrder(order));
                data.setAppInstalled(appId, true);
            });
        } else {
            saved.mutate(ownerId, data -> {
                data.setAppInstalled(appId, false);
                // Uninstalling clears lastApp when it ends with ":" plus the app id, so a stored
                // "ns:notes" is cleared when "notes" is removed.
                if (data.lastApp().endsWith(":" + appId)) {
                    data.setLastApp("");
                }
            });
        }
        sendSnapshot(player);
    }

    /**
     * Stores the full id as lastApp only when it parses, is in the app registry, and its m_135815_
     * part is installed on the phone. No snapshot follows this change.
     */
    private static void rememberLastApp(RememberLastAppPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        ResourceLocation id = ResourceLocation.m_135820_(payload.appId());
        if (id == null || SmartphoneAppRegistry.get(id) == null) {
            return;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        // Installed state is keyed by the short app id, while lastApp keeps the full namespaced
        // form.
        if (!saved.phone(ownerId).isAppInstalled(id.m_135815_())) return;
        saved.mutate(ownerId, data -> data.setLastApp(id.toString()));
    }

    /**
     * Request by UUID; every check lives in sendContactRequest.
     */
    private static void addContact(AddContactPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        sendContactRequest(player, payload.contactId());
    }

    /**
     * Stores a pending request on the target phone after checks in a fixed order, replying with
     * the first failure: server_disabled, rate_limited, not_found, already_added, not_allowed,
     * already_pending. The rate check runs before the target checks, so requests to unknown
     * players also pass through it. A target counts as found when online, or when its saved data
     * has a name or a username.
     */
    private static void sendContactRequest(ServerPlayer player, java.util.UUID targetId) {
        java.util.UUID senderId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        ServerPlayer target = player.m_20194_().m_6846_().m_11259_(targetId);
        PhoneData targetPhone = saved.phone(targetId);
        if (!PhoneAbuseConfig.contactRequestsEnabled()) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("server_disabled"));
            return;
        }
        if (!PhoneAbuseGuard.allowContactRequest(senderId)) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("rate_limited"));
            return;
        }
        // An offline target with neither a stored name nor a username has never been seen by the
        // phone system.
        if (target == null
                && targetPhone.minecraftName().isBlank()
                && targetPhone.messageProfile().username().isBlank()) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("not_found"));
            return;
        }
        if (hasContact(saved.phone(senderId), targetId)) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("already_added"));
            return;
        }
        if (targetId.equals(senderId) || saved.phone(senderId).isBlocked(targetId)
                || targetPhone.isBlocked(senderId) || !targetPhone.communicationPrivacy().allowsContactRequest()) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("not_allowed"));
            return;
        }
        if (targetPhone.hasContactRequest(senderId)) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("already_pending"));
            return;
        }
        // The request is stored on the target's phone, not the sender's; respondContactRequest
        // later reads it from there.
        saved.mutate(targetId, data -> data.addContactRequest(senderId));
        PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("request_sent"));
        sendSnapshot(player);
        // Only an online target gets a fresh snapshot; an offline one sees the request in its next
        // snapshot.
        if (target != null && !targetId.equals(senderId)) sendSnapshot(target);
    }

    /**
     * Sends one direct text message. Checks run: length (silent drop), server switch, rate limit,
     * sender app and permission, mutual contact, blocks, recipient privacy, battery. Each failure
     * after the length check replies with a MessageSendResultPayload key; a failed battery charge
     * leaves the reply to consumeActivePhone. The message is stored on both phones; the recipient
     * may also get a stored notification and, when online with a charged bound phone, a live one.
     */
    private static void sendMessage(SendMessagePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        java.util.UUID senderId = phoneId(sender);
        String body = payload.body().strip();
        if (body.isEmpty() || body.length() > MAX_MESSAGE_LENGTH) {
            return;
        }

        ServerPlayer recipient = sender.m_20194_().m_6846_().m_11259_(payload.recipient());
        SmartphoneSavedData saved = SmartphoneSavedData.get(sender.m_20194_());
        java.util.UUID recipientId = payload.recipient();
        var senderPhone = saved.phone(senderId);
        var recipientPhone = saved.phone(recipientId);
        if (!PhoneAbuseConfig.messagesEnabled()) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("server_disabled"));
            return;
        }
        if (!PhoneAbuseGuard.allowDirectMessage(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("rate_limited"));
            return;
        }
        if (!senderPhone.isAppInstalled("messages") || !senderPhone.isPermissionGranted("messages", "network")) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("permission_denied"));
            return;
        }

        // One-sided repair: if the sender lists the recipient and the recipient has not dismissed
        // the sender, the sender is added to the recipient's contacts here, before block and
        // privacy checks run. A dismissed sender fails with not_contact.
        boolean senderHasRecipient = hasContact(senderPhone, recipientId);
        boolean recipientHasSender = hasContact(recipientPhone, senderId);
        if (senderHasRecipient && !recipientHasSender
                && !recipientPhone.dismissedLegacyContact(senderId)) {
            String senderName = senderPhone.messageProfile()
                    .resolvedName(senderPhone.minecraftName());
            saved.mutate(recipientId, data -> data.addContact(new PhoneContact(senderId, senderName)));
            recipientHasSender = true;
        }
        if (!senderHasRecipient || !recipientHasSender) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("not_contact"));
            return;
        }
        if (senderPhone.isBlocked(recipientId) || recipientPhone.isBlocked(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("blocked"));
            return;
        }
        if (!recipientPhone.communicationPrivacy().allowsMessage(recipientPhone.isFavorite(senderId))) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("not_allowed"));
            return;
        }
        // The battery is charged only after all policy checks pass.
        if (!consumeActivePhone(sender, PhoneBatteryConfig.messageCostUnits())) return;

        // Read receipts apply only when both sides have them on at send time; the result is stored
        // on the message.
        boolean receiptEligible = saved.phone(senderId).conversationAppearance().readReceipts()
                && saved.phone(recipientId).conversationAppearance().readReceipts();
        long requestedReply = payload.replyToSentAt();
        long replyToSentAt = 0L;
        // A reply reference is kept only when a message between these two with exactly that sentAt
        // exists on the sender's phone; otherwise 0 is stored, meaning no reply. Example:
        // replyToSentAt 5000 with no such message is stored as 0.
        if (requestedReply > 0L) {
            boolean validReply = senderPhone.messages().stream().anyMatch(candidate ->
                    candidate.sentAt() == requestedReply
                            && ((candidate.sender().equals(senderId)
                            && candidate.recipient().equals(recipientId))
                            || (candidate.sender().equals(recipientId)
                            && candidate.recipient().equals(senderId))));
            if (validReply) replyToSentAt = requestedReply;
        }
        // The sender's account name is the stored minecraftName, or phoneOwnerName when that is
        // blank; the display name is derived from it below.
        String senderAccountName = senderPhone.minecraftName().isBlank()
                ? senderPhone.phoneOwnerName() : senderPhone.minecraftName();
        PhoneMessage message = new PhoneMessage(senderId, recipientId, senderAccountName,
                body, System.currentTimeMillis(), false, receiptEligible, null, replyToSentAt, "", "");
        saved.mutate(senderId, data -> data.addMessage(message));
        String senderName = senderPhone.messageProfile().resolvedName(senderAccountName);
        // Bodies up to 80 chars are shown whole; longer ones become the first 79 chars plus an
        // ellipsis, 80 chars in all. Example: a 100-char body shows chars 0..78 and "…".
        String preview = body.length() <= 80 ? body : body.substring(0, 79) + "…";
        // A message to oneself is stored once, on the sender's phone, and produces no
        // notification.
        if (!recipientId.equals(senderId)) {
            NotificationPreference appPreference = recipientPhone.appNotificationSettings("messages");
            NotificationPreference contactPreference = recipientPhone.contactNotificationSettings(senderId);
            // A stored notification needs the app, global notifications, the notifications
            // permission, and both the app and per-contact preferences enabled.
            boolean keepNotification = recipientPhone.isAppInstalled("messages")
                    && recipientPhone.settings().notificationsEnabled()
                    && recipientPhone.isPermissionGranted("messages", "notifications")
                    && appPreference.enabled() && contactPreference.enabled();
            saved.mutate(recipientId, data -> {
                data.addMessage(message);
                if (keepNotification) {
                    data.addNotification(new PhoneNotificationEntry("direct", senderId, senderName,
                            senderName, preview, message.sentAt()));
                }
            });
        }
        sendSnapshot(sender);
        if (recipient != null && !recipientId.equals(senderId)) {
            sendSnapshot(recipient);
            // The live payload goes out whenever the recipient carries a charged phone bound to
            // them with messages installed; show and sound only tell the client how to present it,
            // and sound also requires show.
            if (hasBoundPhone(recipient, recipientId)
                    && recipientPhone.isAppInstalled("messages")) {
                NotificationPreference appPreference = recipientPhone.appNotificationSettings("messages");
                NotificationPreference contactPreference = recipientPhone.contactNotificationSettings(senderId);
                boolean show = recipientPhone.settings().notificationsEnabled()
                        && recipientPhone.isPermissionGranted("messages", "notifications")
                        && appPreference.enabled() && contactPreference.enabled();
                boolean sound = show && recipientPhone.settings().soundsEnabled()
                        && appPreference.sound() && contactPreference.sound();
                PacketDistributor.sendToPlayer(recipient,
                        new DirectMessageNotificationPayload(senderId, senderName,
                                preview, show, sound, recipientPhone.settings().soundVolume()));
            }
        }
        PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("sent"));
    }

    /**
     * Sets this phone's reaction on one direct message, named by counterpart and sentAt. It needs
     * the messages app, network permission, mutual contact and no block either way, and the
     * message must exist on the reacting phone. The same call is applied to both phones with the
     * reactor's id, and both players' snapshots are refreshed.
     */
    private static void reactMessage(ReactMessagePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        // Normalized once before the checks; both phones store this same value.
        String reaction = PhoneMessage.normalizeReaction(payload.reaction());
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData ownPhone = saved.phone(ownerId);
        PhoneData contactPhone = saved.phone(payload.contactId());
        if (!ownPhone.isAppInstalled("messages") || !ownPhone.isPermissionGranted("messages", "network")
                || !hasContact(ownPhone, payload.contactId()) || !hasContact(contactPhone, ownerId)
                || ownPhone.isBlocked(payload.contactId()) || contactPhone.isBlocked(ownerId)) return;
        boolean found = ownPhone.messages().stream().anyMatch(message ->
                message.sentAt() == payload.sentAt()
                        && ((message.sender().equals(ownerId)
                        && message.recipient().equals(payload.contactId()))
                        || (message.sender().equals(payload.contactId())
                        && message.recipient().equals(ownerId))));
        if (!found) return;
        saved.mutate(ownerId, phone -> phone.setMessageReaction(ownerId,
                payload.contactId(), payload.sentAt(), reaction));
        // A reaction on a message to oneself is applied only once.
        if (!payload.contactId().equals(ownerId)) {
            saved.mutate(payload.contactId(), phone -> phone.setMessageReaction(ownerId,
                    payload.contactId(), payload.sentAt(), reaction));
        }
        sendSnapshot(player);
        ServerPlayer contact = player.m_20194_().m_6846_().m_11259_(payload.contactId());
        if (contact != null && !contact.m_20148_().equals(ownerId)) sendSnapshot(contact);
    }

    /**
     * Relays a typing flag to the recipient when online with messages installed; nothing is
     * stored. Self-targets, non-mutual contacts and blocked pairs are dropped with no reply. The
     * indicator names the sender by phone id, not player id.
     */
    private static void updateTyping(TypingUpdatePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        if (payload.recipient().equals(ownerId)) return;
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData ownPhone = saved.phone(ownerId);
        PhoneData recipientPhone = saved.phone(payload.recipient());
        if (!ownPhone.isAppInstalled("messages") || !ownPhone.isPermissionGranted("messages", "network")
                || !hasContact(ownPhone, payload.recipient()) || !hasContact(recipientPhone, ownerId)
                || ownPhone.isBlocked(payload.recipient()) || recipientPhone.isBlocked(ownerId)) return;
        ServerPlayer recipient = player.m_20194_().m_6846_().m_11259_(payload.recipient());
        if (recipient != null && recipientPhone.isAppInstalled("messages")) {
            PacketDistributor.sendToPlayer(recipient, new TypingIndicatorPayload(ownerId, payload.typing()));
        }
    }

    /**
     * Each chunk of a direct photo arrives as its own payload; acceptPhotoUpload collects them.
     */
    private static void sendPhotoMessage(SendPhotoMessagePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;
        acceptPhotoUpload(sender, payload.attachmentId(), payload.recipient(), false,
                payload.chunkIndex(), payload.totalChunks(), payload.chunkData());
    }

    /**
     * Group chunks use the same collector with groupTarget set, so the group id sits where a
     * recipient id would.
     */
    private static void sendGroupPhotoMessage(SendGroupPhotoMessagePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;
        acceptPhotoUpload(sender, payload.attachmentId(), payload.groupId(), true,
                payload.chunkIndex(), payload.totalChunks(), payload.chunkData());
    }

    /**
     * Assembles one photo from chunks keyed by sender phone and attachment id. Each call first
     * drops uploads older than PHOTO_UPLOAD_TIMEOUT_MS. A new upload must begin at chunk 0 and
     * pass the start checks, the photo rate limit, and the per-sender and global caps; later
     * chunks must name the same target, target kind and chunk count. Any mismatch or byte overflow
     * removes the upload. Once every chunk is present the bytes are joined and passed to the
     * direct or group completion, which checks policy again.
     */
    private static void acceptPhotoUpload(ServerPlayer sender, java.util.UUID attachmentId,
                                          java.util.UUID targetId, boolean groupTarget,
                                          int chunkIndex, int totalChunks, byte[] chunkData) {
        java.util.UUID senderId = phoneId(sender);
        // validChunk screens index, count and data before any state is read or changed.
        if (!com.jalvoto.smartphones.network.payload.PhotoTransferProtocol.validChunk(chunkIndex, totalChunks, chunkData)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
            return;
        }
        long now = System.currentTimeMillis();
        // Age counts from the first chunk, so the timeout bounds the whole photo transfer, not the
        // gap between chunks.
        PHOTO_UPLOADS.entrySet().removeIf(entry
                -> now - entry.getValue().startedAt() > PHOTO_UPLOAD_TIMEOUT_MS);
        PhotoUploadKey key = new PhotoUploadKey(senderId, attachmentId);
        IncomingPhotoUpload upload = PHOTO_UPLOADS.get(key);
        if (upload == null) {
            // A later chunk for an unknown or expired upload is refused the same way as a full
            // server. Example: with 16 uploads pending from others, a chunk 0 from anyone fails
            // with invalid_photo.
            if (chunkIndex != 0 || PHOTO_UPLOADS.size() >= MAX_GLOBAL_PHOTO_UPLOADS) {
                PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
                return;
            }
            // The start check returns an empty string to allow or a reason key to refuse, and runs
            // only for chunk 0.
            String rejection = groupTarget
                    ? groupPhotoUploadStartRejection(sender, targetId)
                    : photoUploadStartRejection(sender, targetId);
            if (!rejection.isEmpty()) {
                PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload(rejection));
                return;
            }
            if (!PhoneAbuseGuard.allowPhotoUpload(senderId)) {
                PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("rate_limited"));
                return;
            }
            // Counts pending uploads under this phone id; with the cap of 1 any earlier unfinished
            // upload blocks a new one.
            long activeUploads = PHOTO_UPLOADS.keySet().stream()
                    .filter(candidate -> candidate.senderId().equals(senderId))
                    .count();
            if (activeUploads >= MAX_ACTIVE_PHOTO_UPLOADS) {
                PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
                return;
            }
            upload = new IncomingPhotoUpload(targetId, groupTarget, totalChunks, now);
            PHOTO_UPLOADS.put(key, upload);
        }
        // matches refuses a reused attachment id with a different target, kind or chunk count; add
        // refuses only when the byte cap would be passed.
        if (!upload.matches(targetId, groupTarget, totalChunks) || !upload.add(chunkIndex, chunkData)) {
            PHOTO_UPLOADS.remove(key);
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
            return;
        }
        // An incomplete upload stays in the map until more chunks, a failure or the timeout.
        if (!upload.complete()) return;
        PHOTO_UPLOADS.remove(key);
        if (groupTarget) completeGroupPhotoMessage(sender, targetId, attachmentId, upload.join());
        else completePhotoMessage(sender, targetId, attachmentId, upload.join());
    }

    /**
     * Early policy check for a direct photo, run once on chunk 0; returns a reason key or empty.
     * It follows completePhotoMessage's checks but leaves out the rate limit and the battery. The
     * recipient counts as knowing the sender when they list the sender or have not dismissed them,
     * matching the contact repair done at completion.
     */
    private static String photoUploadStartRejection(ServerPlayer sender, java.util.UUID recipientId) {
        SmartphoneSavedData saved = SmartphoneSavedData.get(sender.m_20194_());
        java.util.UUID senderId = phoneId(sender);
        PhoneData senderPhone = saved.phone(senderId);
        PhoneData recipientPhone = saved.phone(recipientId);
        if (!PhoneAbuseConfig.messagesEnabled()) return "server_disabled";
        if (!PhoneAbuseConfig.photoMessagesEnabled()) return "photo_disabled";
        if (!senderPhone.isAppInstalled("messages")
                || !senderPhone.isPermissionGranted("messages", "network")) {
            return "permission_denied";
        }
        if (!senderPhone.isAppInstalled("gallery")) return "gallery_required";
        // A recipient who lacks the sender but never dismissed them passes, because
        // completePhotoMessage adds the sender to their contacts.
        boolean recipientRecognizesSender = hasContact(recipientPhone, senderId)
                || !recipientPhone.dismissedLegacyContact(senderId);
        if (!hasContact(senderPhone, recipientId) || !recipientRecognizesSender) {
            return "not_contact";
        }
        if (senderPhone.isBlocked(recipientId) || recipientPhone.isBlocked(senderId)) return "blocked";
        if (!recipientPhone.communicationPrivacy().allowsMessage(recipientPhone.isFavorite(senderId))) {
            return "not_allowed";
        }
        return "";
    }

    /**
     * Group start check: after the switches, app, permission and gallery, the group must exist and
     * list the sender as a member.
     */
    private static String groupPhotoUploadStartRejection(ServerPlayer sender, java.util.UUID groupId) {
        SmartphoneSavedData saved = SmartphoneSavedData.get(sender.m_20194_());
        java.util.UUID senderId = phoneId(sender);
        PhoneData senderPhone = saved.phone(senderId);
        PhoneGroup group = saved.group(groupId);
        if (!PhoneAbuseConfig.messagesEnabled()) return "server_disabled";
        if (!PhoneAbuseConfig.photoMessagesEnabled()) return "photo_disabled";
        if (!senderPhone.isAppInstalled("messages")
                || !senderPhone.isPermissionGranted("messages", "network")) {
            return "permission_denied";
        }
        if (!senderPhone.isAppInstalled("gallery")) return "gallery_required";
        if (group == null || !group.hasMember(senderId)) return "not_allowed";
        return "";
    }

    /**
     * Re-runs the direct-message checks on the joined bytes, charges photoCostUnits, validates and
     * stores the attachment, then records a message with an empty body and the attachment id on
     * both phones. An attachment id already in saved data, or bytes that
     * PhotoAttachment.fromUpload refuses, reply invalid_photo. Notification rules match
     * sendMessage, with "[Foto]" as the preview.
     */
    private static void completePhotoMessage(ServerPlayer sender, java.util.UUID recipientId,
                                             java.util.UUID attachmentId, byte[] pngData) {
        ServerPlayer recipient = sender.m_20194_().m_6846_().m_11259_(recipientId);
        SmartphoneSavedData saved = SmartphoneSavedData.get(sender.m_20194_());
        java.util.UUID senderId = phoneId(sender);
        PhoneData senderPhone = saved.phone(senderId);
        PhoneData recipientPhone = saved.phone(recipientId);
        if (!PhoneAbuseConfig.messagesEnabled()) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("server_disabled"));
            return;
        }
        if (!PhoneAbuseConfig.photoMessagesEnabled()) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("photo_disabled"));
            return;
        }
        if (!PhoneAbuseGuard.allowDirectMessage(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("rate_limited"));
            return;
        }
        if (!senderPhone.isAppInstalled("messages") || !senderPhone.isPermissionGranted("messages", "network")) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("permission_denied"));
            return;
        }
        if (!senderPhone.isAppInstalled("gallery")) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("gallery_required"));
            return;
        }

        boolean senderHasRecipient = hasContact(senderPhone, recipientId);
        boolean recipientHasSender = hasContact(recipientPhone, senderId);
        if (senderHasRecipient && !recipientHasSender
                && !recipientPhone.dismissedLegacyContact(senderId)) {
            String senderName = senderPhone.messageProfile().resolvedName(senderPhone.minecraftName());
            saved.mutate(recipientId, data -> data.addContact(new PhoneContact(senderId, senderName)));
            recipientHasSender = true;
        }
        if (!senderHasRecipient || !recipientHasSender) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("not_contact"));
            return;
        }
        if (senderPhone.isBlocked(recipientId) || recipientPhone.isBlocked(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("blocked"));
            return;
        }
        if (!recipientPhone.communicationPrivacy().allowsMessage(recipientPhone.isFavorite(senderId))) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("not_allowed"));
            return;
        }
        // The photo cost is separate from the text message cost and is charged after every policy
        // check.
        if (!consumeActivePhone(sender, PhoneBatteryConfig.photoCostUnits())) return;
        PhotoAttachment attachment;
        try {
            // A known attachment id takes the same catch path as invalid bytes, so both reply
            // invalid_photo.
            if (saved.photoAttachment(attachmentId) != null) throw new IllegalArgumentException("Duplicate attachment");
            attachment = PhotoAttachment.fromUpload(attachmentId, senderId, pngData, System.currentTimeMillis());
        } catch (IllegalArgumentException exception) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
            return;
        }
        boolean receiptEligible = senderPhone.conversationAppearance().readReceipts()
                && recipientPhone.conversationAppearance().readReceipts();
        String senderAccountName = senderPhone.minecraftName().isBlank()
                ? senderPhone.phoneOwnerName() : senderPhone.minecraftName();
        // sentAt is taken from attachment.createdAt(), so the message and its attachment carry the
        // same time.
        PhoneMessage message = new PhoneMessage(senderId, recipientId, senderAccountName,
                "", attachment.createdAt(), false, receiptEligible, attachment.id());
        // The file is stored before any message is recorded; when storing fails no message exists
        // on either phone.
        if (!saved.storePhotoAttachment(sender.m_20194_(), attachment, pngData)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
            return;
        }
        saved.mutate(senderId, data -> data.addMessage(message));
        String senderName = senderPhone.messageProfile().resolvedName(senderAccountName);
        // Photos sent to oneself are stored once, like text.
        if (!recipientId.equals(senderId)) {
            NotificationPreference appPreference = recipientPhone.appNotificationSettings("messages");
            NotificationPreference contactPreference = recipientPhone.contactNotificationSettings(senderId);
            boolean keepNotification = recipientPhone.isAppInstalled("messages")
                    && recipientPhone.settings().notificationsEnabled()
                    && recipientPhone.isPermissionGranted("messages", "notifications")
                    && appPreference.enabled() && contactPreference.enabled();
            saved.mutate(recipientId, data -> {
                data.addMessage(message);
                // Stored photo notifications use the fixed preview "[Foto]" in place of a body.
                if (keepNotification) {
                    data.addNotification(new PhoneNotificationEntry("direct", senderId, senderName,
                            senderName, "[Foto]", message.sentAt()));
                }
            });
        }
        sendSnapshot(sender);
        if (recipient != null && !recipientId.equals(senderId)) {
            sendSnapshot(recipient);
            if (hasBoundPhone(recipient, recipientId) && recipientPhone.isAppInstalled("messages")) {
                NotificationPreference appPreference =
                        recipientPhone.appNotificationSettings("messages");
                NotificationPreference contactPreference =
                        recipientPhone.contactNotificationSettings(senderId);
                boolean show = recipientPhone.settings().notificationsEnabled()
                        && recipientPhone.isPermissionGranted("messages", "notifications")
                        && appPreference.enabled() && contactPreference.enabled();
                boolean sound = show && recipientPhone.settings().soundsEnabled()
                        && appPreference.sound() && contactPreference.sound();
                PacketDistributor.sendToPlayer(recipient,
                        new DirectMessageNotificationPayload(senderId, senderName, "[Foto]", show, sound,
                                recipientPhone.settings().soundVolume()));
            }
        }
        PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("sent"));
    }

    /**
     * Group counterpart of completePhotoMessage. Checks run: server switch, photo switch, group
     * rate limit, membership, app and permission, gallery; then battery, attachment validation and
     * storage. The stored group message has an empty body, no reply and no reactions, and
     * notifications and snapshots go to members as for text.
     */
    private static void completeGroupPhotoMessage(ServerPlayer sender, java.util.UUID groupId,
                                                  java.util.UUID attachmentId, byte[] pngData) {
        SmartphoneSavedData saved = SmartphoneSavedData.get(sender.m_20194_());
        java.util.UUID senderId = phoneId(sender);
        PhoneData senderPhone = saved.phone(senderId);
        PhoneGroup group = saved.group(groupId);
        if (!PhoneAbuseConfig.messagesEnabled()) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("server_disabled"));
            return;
        }
        if (!PhoneAbuseConfig.photoMessagesEnabled()) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("photo_disabled"));
            return;
        }
        if (!PhoneAbuseGuard.allowGroupMessage(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("rate_limited"));
            return;
        }
        if (group == null || !group.hasMember(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("not_allowed"));
            return;
        }
        if (!senderPhone.isAppInstalled("messages") || !senderPhone.isPermissionGranted("messages", "network")) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("permission_denied"));
            return;
        }
        if (!senderPhone.isAppInstalled("gallery")) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("gallery_required"));
            return;
        }
        if (!consumeActivePhone(sender, PhoneBatteryConfig.photoCostUnits())) return;
        PhotoAttachment attachment;
        try {
            if (saved.photoAttachment(attachmentId) != null) throw new IllegalArgumentException("Duplicate attachment");
            attachment = PhotoAttachment.fromUpload(attachmentId, senderId, pngData, System.currentTimeMillis());
        } catch (IllegalArgumentException exception) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
            return;
        }
        if (!saved.storePhotoAttachment(sender.m_20194_(), attachment, pngData)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("invalid_photo"));
            return;
        }
        String accountName = senderPhone.minecraftName().isBlank()
                ? senderPhone.phoneOwnerName() : senderPhone.minecraftName();
        String senderName = senderPhone.messageProfile().resolvedName(accountName);
        // The group message's sentAt is the attachment's creation time.
        saved.mutateGroup(group.id(), value -> value.addMessage(new PhoneGroupMessage(
                senderId, senderName, "", attachment.createdAt(), 0L, java.util.Map.of(), attachment.id())));
        // group is the instance read before mutateGroup; its member list drives the notification
        // and snapshot fan-out.
        sendGroupNotifications(sender, senderId, group, senderName, "[Foto]", saved);
        sendGroupSnapshots(sender.m_20194_(), group);
        PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("sent"));
    }

    /**
     * Sends a stored photo to a client asking for it on behalf of a phone id. The player must be
     * using that phone or carry a charged phone bound to it, and saved data must allow that phone
     * to see the attachment; otherwise wrong_phone. The download rate limit is per phone owner. An
     * empty read is logged and answered with missing_file; on success a ready status is sent
     * before the chunks.
     */
    private static void requestPhotoAttachment(RequestPhotoAttachmentPayload payload,
                                                PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID requestedOwner = payload.phoneOwnerId();
        java.util.UUID activeOwner = phoneId(player);
        // Both parts must hold: carrying a bound phone is enough to name it, but
        // canAccessPhotoAttachment must still allow that phone to see this attachment.
        boolean ownsRequestedPhone = (requestedOwner.equals(activeOwner)
                || hasBoundPhone(player, requestedOwner))
                && SmartphoneSavedData.get(player.m_20194_()).canAccessPhotoAttachment(requestedOwner, payload.attachmentId());
        if (!ownsRequestedPhone) {
            sendPhotoAttachmentStatus(player, payload.attachmentId(), "wrong_phone");
            return;
        }
        if (!PhoneAbuseGuard.allowPhotoDownload(requestedOwner)) {
            sendPhotoAttachmentStatus(player, payload.attachmentId(), "rate_limited");
            return;
        }
        byte[] pngData = ServerPhotoAttachmentStore.read(player.m_20194_(), payload.attachmentId());
        // An empty array is the store's way of saying nothing could be read; the log line includes
        // the store's description of where it looked.
        if (pngData.length == 0) {
            LOGGER.warn("Phone photo {} requested by {} could not be read from {}",
                    payload.attachmentId(), requestedOwner,
                    ServerPhotoAttachmentStore.describe(player.m_20194_(), payload.attachmentId()));
            sendPhotoAttachmentStatus(player, payload.attachmentId(), "missing_file");
            return;
        }
        sendPhotoAttachmentStatus(player, payload.attachmentId(), "ready");
        sendPhotoAttachment(player, payload.attachmentId(), pngData);
    }

    private static void sendPhotoAttachmentStatus(ServerPlayer player,
                                                  java.util.UUID attachmentId,
                                                  String status) {
        PacketDistributor.sendToPlayer(player, new PhotoAttachmentStatusPayload(attachmentId, status));
    }

    /**
     * Splits the bytes into CHUNK_BYTES pieces and sends each as its own payload with its index
     * and the total from chunkCount. Chunk i covers bytes from i times CHUNK_BYTES up to the next
     * multiple or the array end. Example: with a chunk size of 1000 and 2500 bytes, the third
     * chunk covers bytes 2000 to 2500.
     */
    private static void sendPhotoAttachment(ServerPlayer player, java.util.UUID attachmentId, byte[] pngData) {
        int totalChunks = com.jalvoto.smartphones.network.payload.PhotoTransferProtocol.chunkCount(pngData.length);
        for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
            // Each piece is copied with copyOfRange, so each payload owns its own array.
            int start = chunkIndex * com.jalvoto.smartphones.network.payload.PhotoTransferProtocol.CHUNK_BYTES;
            int end = Math.min(pngData.length, start + com.jalvoto.smartphones.network.payload.PhotoTransferProtocol.CHUNK_BYTES);
            PacketDistributor.sendToPlayer(player, new PhotoAttachmentPayload(attachmentId, chunkIndex, totalChunks,
                    java.util.Arrays.copyOfRange(pngData, start, end)));
        }
    }

    /**
     * Only saved contacts can be blocked or unblocked. Blocking also tells the call manager that
     * the pair is unavailable; unblocking does not.
     */
    private static void setContactBlocked(SetContactBlockedPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        boolean isContact = phone.contacts().stream()
                .anyMatch(contact -> contact.id().equals(payload.contactId()));
        if (!isContact) {
            return;
        }
        saved.mutate(ownerId, data -> data.setBlocked(payload.contactId(), payload.blocked()));
        // A block takes effect on calls at once; messages are refused by the block checks in the
        // send paths.
        if (payload.blocked()) {
            com.jalvoto.smartphones.call.PhoneCallManager.get()
                    .relationshipUnavailable(player.m_20194_(), ownerId, payload.contactId(), "blocked");
        }
        sendSnapshot(player);
    }

    /**
     * Favorites feed privacy: send paths pass isFavorite of the sender to the recipient's
     * allowsMessage.
     */
    private static void setContactFavorite(SetContactFavoritePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        boolean isContact = phone.contacts().stream().anyMatch(contact -> contact.id().equals(payload.contactId()));
        if (!isContact) return;
        saved.mutate(ownerId, data -> data.setFavorite(payload.contactId(), payload.favorite()));
        sendSnapshot(player);
    }

    /**
     * No contact check here; the pin flag is stored for whatever id is sent.
     */
    private static void setConversationPinned(SetConversationPinnedPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        saved.mutate(ownerId, data -> data.setConversationPinned(payload.contactId(), payload.pinned()));
        sendSnapshot(player);
    }

    /**
     * Nicknames are stripped and limited to 24 chars with no control chars; an empty nickname
     * passes and is stored as empty. The id is not checked against the contact list.
     */
    private static void setContactNickname(SetContactNicknamePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        String nickname = payload.nickname().strip();
        if (nickname.length() > 24 || nickname.chars().anyMatch(Character::isISOControl)) return;
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        saved.mutate(ownerId, data -> data.setContactNickname(payload.contactId(), nickname));
        sendSnapshot(player);
    }

    /**
     * Drafts are checked without stripping: over MAX_MESSAGE_LENGTH chars or containing a NUL char
     * they are dropped. No snapshot follows.
     */
    private static void saveMessageDraft(SaveMessageDraftPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        String draft = payload.draft();
        if (draft.length() > MAX_MESSAGE_LENGTH || draft.chars().anyMatch(character -> character == 0)) return;
        SmartphoneSavedData.get(player.m_20194_())
                .mutate(ownerId, data -> data.setMessageDraft(payload.contactId(), draft));
    }

    /**
     * Removal is refused for non-contacts and for blocked contacts; a blocked contact must be
     * unblocked before it can be removed.
     */
    private static void removeContact(RemoveContactPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        boolean isContact = phone.contacts().stream()
                .anyMatch(contact -> contact.id().equals(payload.contactId()));
        if (!isContact || phone.isBlocked(payload.contactId())) {
            return;
        }

        saved.mutate(ownerId, data -> data.removeContact(payload.contactId()));
        sendSnapshot(player);
    }

    /**
     * The status is normalized and stored, then pushed to contacts as well, since each contact's
     * snapshot shows it.
     */
    private static void saveMessageStatus(SaveMessageStatusPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        String status = MessagePresence.normalizePreference(payload.status());
        SmartphoneSavedData.get(player.m_20194_()).mutate(ownerId, data -> data.setMessageStatus(status));
        sendSnapshotToOwnerAndContacts(player, ownerId);
    }

    /**
     * Display name: stripped, 1 to 24 chars, no control chars. Username: stripped and lower-cased,
     * then must be "#" followed by 3 to 16 of a-z, 0-9 and "_". A username held by another phone
     * is refused; keeping one's own is allowed. Example: " #Alex_1 " becomes "#alex_1" and is
     * accepted.
     */
    private static void saveMessageProfile(SaveMessageProfilePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        String displayName = payload.displayName().strip();
        if (displayName.isEmpty() || displayName.length() > 24
                || displayName.chars().anyMatch(Character::isISOControl)) {
            PacketDistributor.sendToPlayer(player, new ProfileSaveResultPayload("invalid_name"));
            return;
        }
        String username = normalizeUsername(payload.username());
        if (!validUsername(username)) {
            PacketDistributor.sendToPlayer(player, new ProfileSaveResultPayload("invalid_username"));
            return;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        // Lookup of the normalized username; a match on this same phone is not a conflict.
        java.util.UUID owner = saved.findPlayerByUsername(username);
        if (owner != null && !owner.equals(ownerId)) {
            PacketDistributor.sendToPlayer(player, new ProfileSaveResultPayload("username_taken"));
            return;
        }
        saved.mutate(ownerId, data -> data.setMessageProfile(new MessageProfile(displayName, username)));
        PacketDistributor.sendToPlayer(player, new ProfileSaveResultPayload("saved"));
        sendSnapshotToOwnerAndContacts(player, ownerId);
    }

    /**
     * Same normalization as profiles; unknown usernames reply not_found, and known ones continue
     * into sendContactRequest.
     */
    private static void addContactByUsername(AddContactByUsernamePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        String username = normalizeUsername(payload.username());
        if (!validUsername(username)) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("invalid_username"));
            return;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        java.util.UUID targetId = saved.findPlayerByUsername(username);
        if (targetId == null) {
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("not_found"));
            return;
        }
        sendContactRequest(player, targetId);
    }

    /**
     * A query starting with "#" is a username lookup. Anything else must be 3 to 16 letters,
     * digits or "_" and is matched case-insensitively against online players first, then against
     * stored names. An online match also refreshes its stored minecraftName. The reply is the
     * contactSnapshot card, with the raw query as the fallback name.
     */
    private static void searchContact(SearchContactPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        String query = payload.query().strip();
        java.util.UUID targetId = null;
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        if (query.startsWith("#")) {
            String username = normalizeUsername(query);
            if (!validUsername(username)) {
                sendSearchFailure(player, "invalid_query");
                return;
            }
            targetId = saved.findPlayerByUsername(username);
        } else {
            // Example: "St" fails (two chars), "Steve_1" passes, "Ste ve" fails on the space.
            if (!query.matches("[A-Za-z0-9_]{3,16}")) {
                sendSearchFailure(player, "invalid_query");
                return;
            }
            ServerPlayer onlineMatch = player.m_20194_().m_6846_().m_11314_().stream()
                    .filter(candidate -> candidate.m_36316_().getName().equalsIgnoreCase(query))
                    .findFirst()
                    .orElse(null);
            // Offline lookup uses findPlayerByMinecraftName with the query as typed.
            targetId = onlineMatch == null ? saved.findPlayerByMinecraftName(query) : onlineMatch.m_20148_();
            if (onlineMatch != null) {
                String matchedName = onlineMatch.m_36316_().getName();
                saved.mutate(onlineMatch.m_20148_(), data -> data.setMinecraftName(matchedName));
            }
        }
        if (targetId == null) {
            sendSearchFailure(player, "not_found");
            return;
        }
        Map<java.util.UUID, ServerPlayer> online = player.m_20194_().m_6846_().m_11314_().stream()
                .collect(Collectors.toMap(ServerPlayer::m_20148_, candidate -> candidate));
        PhoneSnapshot.Contact result = contactSnapshot(saved, online, targetId, query);
        PacketDistributor.sendToPlayer(player, new ContactSearchResultPayload("found", result.id(), result.name(),
                result.username(), result.status(), result.readReceipts()));
    }

    /**
     * Failure replies carry NO_PLAYER, empty name and username, offline status and no read
     * receipts.
     */
    private static void sendSearchFailure(ServerPlayer player, String result) {
        PacketDistributor.sendToPlayer(player, new ContactSearchResultPayload(result,
                ContactSearchResultPayload.NO_PLAYER, "", "", "offline", false));
    }

    /**
     * Acts only on a request pending on this phone. Accepting with a block on either side only
     * drops the request and replies not_allowed. Otherwise both phones add each other and drop any
     * request between them in either direction, so crossed requests resolve together. Declining
     * removes only this phone's request.
     */
    private static void respondContactRequest(RespondContactRequestPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData playerPhone = saved.phone(ownerId);
        // A response for a requester with no pending request is ignored with no reply.
        if (!playerPhone.hasContactRequest(payload.requesterId())) return;
        if (payload.accepted()) {
            PhoneData requesterPhone = saved.phone(payload.requesterId());
            if (playerPhone.isBlocked(payload.requesterId()) || requesterPhone.isBlocked(ownerId)) {
                saved.mutate(ownerId, data -> data.removeContactRequest(payload.requesterId()));
                PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("not_allowed"));
                sendSnapshot(player);
                return;
            }
            String requesterName = requesterPhone.messageProfile()
                    .resolvedName(requesterPhone.minecraftName());
            // Blank resolved names fall back to "Jogador"; the accepting side uses minecraftName,
            // then phoneOwnerName.
            if (requesterName.isBlank()) requesterName = "Jogador";
            String ownerAccountName = playerPhone.minecraftName().isBlank()
                    ? playerPhone.phoneOwnerName() : playerPhone.minecraftName();
            String playerName = playerPhone.messageProfile().resolvedName(ownerAccountName);
            String finalRequesterName = requesterName;
            saved.mutate(ownerId, data -> {
                data.removeContactRequest(payload.requesterId());
                data.addContact(new PhoneContact(payload.requesterId(), finalRequesterName));
            });
            // Removing the reverse request too settles the case where both sides asked each other.
            saved.mutate(payload.requesterId(), data -> {
                data.removeContactRequest(ownerId);
                data.addContact(new PhoneContact(ownerId, playerName));
            });
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("accepted"));
        } else {
            saved.mutate(ownerId, data -> data.removeContactRequest(payload.requesterId()));
            PacketDistributor.sendToPlayer(player, new ContactAddResultPayload("declined"));
        }
        sendSnapshot(player);
        ServerPlayer requester = player.m_20194_().m_6846_().m_11259_(payload.requesterId());
        if (requester != null && !requester.m_20148_().equals(ownerId)) sendSnapshot(requester);
    }

    /**
     * Linear scan of the contact list by id.
     */
    private static boolean hasContact(PhoneData phone, java.util.UUID playerId) {
        return phone.contacts().stream().anyMatch(contact -> contact.id().equals(playerId));
    }

    /**
     * Only this phone's copy changes; the other side keeps its messages.
     */
    private static void deleteConversation(DeleteConversationPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData.get(player.m_20194_())
                .mutate(ownerId, data -> data.deleteConversation(ownerId, payload.contactId()));
        sendSnapshot(player);
    }

    /**
     * Themes other than light or dark become system; the bubble colour must be one of three listed
     * values, else -11_564_440. Contacts get snapshots because each contact card carries this
     * phone's read receipts flag.
     */
    private static void saveConversationAppearance(SaveConversationAppearancePayload payload,
                                                   PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        var incoming = payload.appearance();
        String theme = switch (incoming.theme()) {
            case "light", "dark" -> incoming.theme();
            default -> "system";
        };
        String background = com.jalvoto.smartphones.app.PhoneWallpapers.normalize(incoming.background());
        int bubbleColor = switch (incoming.sentBubbleColor()) {
            case -11_829_341, -8_363_864, -5_674_923 -> incoming.sentBubbleColor();
            default -> -11_564_440;
        };
        SmartphoneSavedData.get(player.m_20194_()).mutate(ownerId, data ->
                data.setConversationAppearance(new com.jalvoto.smartphones.data.ConversationAppearance(
                        theme, background, bubbleColor, incoming.readReceipts())));
        sendSnapshotToOwnerAndContacts(player, ownerId);
    }

    /**
     * Wallpaper is kept per member on this phone only; any member may set it.
     */
    private static void saveGroupWallpaper(SaveGroupWallpaperPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(ownerId)) return;
        String wallpaper = com.jalvoto.smartphones.app.PhoneWallpapers.normalize(payload.wallpaper());
        saved.mutate(ownerId, data -> data.setGroupWallpaper(group.id(), wallpaper));
        sendSnapshot(player);
    }

    /**
     * The icon is shared group state, so it needs canManageMembers and refreshes every online
     * member.
     */
    private static void saveGroupIcon(SaveGroupIconPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.canManageMembers(ownerId)) return;
        saved.mutateGroup(group.id(), value -> value.setIcon(
                com.jalvoto.smartphones.app.GroupIcons.normalize(payload.icon())));
        sendGroupSnapshots(player.m_20194_(), group);
    }

    /**
     * Marks messages from the contact as read on both copies, so the sender's view of receipts
     * updates too, and clears this phone's direct notifications from that contact. Only saved
     * contacts qualify.
     */
    private static void markConversationRead(MarkConversationReadPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer viewer)) {
            return;
        }

        java.util.UUID viewerId = phoneId(viewer);
        SmartphoneSavedData saved = SmartphoneSavedData.get(viewer.m_20194_());
        boolean isContact = saved.phone(viewerId).contacts().stream()
                .anyMatch(contact -> contact.id().equals(payload.contactId()));
        if (!isContact) {
            return;
        }
        saved.mutate(viewerId, data -> {
            data.markMessagesRead(payload.contactId(), viewerId);
            data.dismissNotifications("direct", payload.contactId());
        });
        // A conversation with oneself is marked once.
        if (!payload.contactId().equals(viewerId)) {
            saved.mutate(payload.contactId(), data -> data.markMessagesRead(payload.contactId(), viewerId));
        }
        sendSnapshot(viewer);

        ServerPlayer sender = viewer.m_20194_().m_6846_().m_11259_(payload.contactId());
        if (sender != null && !sender.m_20148_().equals(viewerId)) {
            sendSnapshot(sender);
        }
    }

    /**
     * Creates a group whose first member is the creator, followed by up to 15 of the creator's
     * contacts from the request. Unknown ids are skipped and duplicate ids collapse. The name is
     * stripped, 1 to 24 chars, no control chars. Checks run name, rate limit, then the per-creator
     * group count.
     */
    private static void createGroup(CreateGroupPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer creator)) return;

        java.util.UUID creatorId = phoneId(creator);
        String name = payload.name().strip();
        if (name.isEmpty() || name.length() > 24 || name.chars().anyMatch(Character::isISOControl)) {
            PacketDistributor.sendToPlayer(creator, new CreateGroupResultPayload("invalid_name", CreateGroupResultPayload.NO_GROUP));
            return;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(creator.m_20194_());
        if (!PhoneAbuseGuard.allowGroupCreate(creatorId)) {
            PacketDistributor.sendToPlayer(creator, new CreateGroupResultPayload("rate_limited", CreateGroupResultPayload.NO_GROUP));
            return;
        }
        if (!saved.canCreateGroup(creatorId)) {
            PacketDistributor.sendToPlayer(creator, new CreateGroupResultPayload("limit_reached", CreateGroupResultPayload.NO_GROUP));
            return;
        }
        PhoneData creatorPhone = saved.phone(creatorId);
        com.jalvoto.smartphones.data.MessageProfile creatorProfile = creatorPhone.messageProfile();
        List<PhoneContact> members = new ArrayList<>();
        String creatorAccountName = creatorPhone.minecraftName().isBlank()
                ? creatorPhone.phoneOwnerName()
                : creatorPhone.minecraftName();
        members.add(new PhoneContact(creatorId, creatorProfile.resolvedName(creatorAccountName)));
        // LinkedHashSet keeps the request order while removing duplicates.
        java.util.LinkedHashSet<java.util.UUID> requested = new java.util.LinkedHashSet<>(payload.members());
        for (java.util.UUID memberId : requested) {
            // The cap counts the creator: creator plus 20 valid contact ids gives 16 members, and
            // ids beyond that are ignored.
            if (members.size() >= 16) break;
            creatorPhone.contacts().stream()
                    .filter(contact -> contact.id().equals(memberId))
                    .findFirst()
                    .ifPresent(members::add);
        }
        var group = saved.createGroup(creatorId, name, members);
        sendGroupSnapshots(creator.m_20194_(), group);
        PacketDistributor.sendToPlayer(creator, new CreateGroupResultPayload("created", group.id()));
    }

    /**
     * Bad bodies, missing groups and non-members are dropped silently, and so is a missing app or
     * permission; only the server switch and rate limit reply. A reply reference is kept only if
     * some group message has exactly that sentAt.
     */
    private static void sendGroupMessage(SendGroupMessagePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) return;

        java.util.UUID senderId = phoneId(sender);
        String body = payload.body().strip();
        if (body.isEmpty() || body.length() > MAX_MESSAGE_LENGTH) return;
        SmartphoneSavedData saved = SmartphoneSavedData.get(sender.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(senderId)) return;

        PhoneData senderPhone = saved.phone(senderId);
        if (!PhoneAbuseConfig.messagesEnabled()) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("server_disabled"));
            return;
        }
        if (!PhoneAbuseGuard.allowGroupMessage(senderId)) {
            PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("rate_limited"));
            return;
        }
        if (!senderPhone.isAppInstalled("messages") || !senderPhone.isPermissionGranted("messages", "network")) {
            return;
        }
        if (!consumeActivePhone(sender, PhoneBatteryConfig.messageCostUnits())) return;
        long requestedReply = payload.replyToSentAt();
        long replyToSentAt = requestedReply > 0L && group.messages().stream()
                .anyMatch(message -> message.sentAt() == requestedReply) ? requestedReply : 0L;
        String senderAccountName = senderPhone.minecraftName().isBlank()
                ? senderPhone.phoneOwnerName()
                : senderPhone.minecraftName();
        String senderName = senderPhone.messageProfile().resolvedName(senderAccountName);
        saved.mutateGroup(group.id(), value -> value.addMessage(new PhoneGroupMessage(
                senderId, senderName, body, System.currentTimeMillis(), replyToSentAt, java.util.Map.of())));
        sendGroupNotifications(sender, senderId, group, senderName, body, saved);
        sendGroupSnapshots(sender.m_20194_(), group);
        PacketDistributor.sendToPlayer(sender, new MessageSendResultPayload("sent"));
    }

    /**
     * Reactions live on the shared group, keyed by reacting phone and message sentAt, and every
     * online member is refreshed.
     */
    private static void reactGroupMessage(ReactGroupMessagePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        if (!phone.isAppInstalled("messages") || !phone.isPermissionGranted("messages", "network")) return;
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(ownerId)) return;
        if (group.messages().stream().noneMatch(message -> message.sentAt() == payload.sentAt())) return;
        String reaction = PhoneMessage.normalizeReaction(payload.reaction());
        saved.mutateGroup(group.id(), value ->
                value.setMessageReaction(ownerId, payload.sentAt(), reaction));
        sendGroupSnapshots(player.m_20194_(), group);
    }

    /**
     * Relays to each other member who is online with messages installed; nothing is stored.
     */
    private static void updateGroupTyping(GroupTypingUpdatePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        if (!phone.isAppInstalled("messages") || !phone.isPermissionGranted("messages", "network")) return;
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(ownerId)) return;
        String ownerAccountName = phone.minecraftName().isBlank()
                ? phone.phoneOwnerName() : phone.minecraftName();
        String name = phone.messageProfile().resolvedName(ownerAccountName);
        for (PhoneContact member : group.members()) {
            if (member.id().equals(ownerId)) continue;
            ServerPlayer recipient = player.m_20194_().m_6846_().m_11259_(member.id());
            if (recipient != null && saved.phone(member.id()).isAppInstalled("messages")) {
                PacketDistributor.sendToPlayer(recipient,
                        new GroupTypingIndicatorPayload(group.id(), ownerId, name, payload.typing()));
            }
        }
    }

    /**
     * Owners and moderators who pass canManageMembers can add only their own saved contacts who
     * are not already members and whom canJoinAnotherGroup allows.
     */
    private static void addGroupMember(AddGroupMemberPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer requester)) return;

        java.util.UUID requesterId = phoneId(requester);
        SmartphoneSavedData saved = SmartphoneSavedData.get(requester.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.canManageMembers(requesterId) || group.hasMember(payload.memberId())) return;
        PhoneContact contact = saved.phone(requesterId).contacts().stream()
                .filter(candidate -> candidate.id().equals(payload.memberId()))
                .findFirst()
                .orElse(null);
        // A refused add still answers with a snapshot, so the waiting screen takes taps again.
        if (contact == null || !saved.canJoinAnotherGroup(payload.memberId())) {
            sendSnapshot(requester);
            return;
        }
        // The contact record from the requester's list is added as is, including its name.
        saved.mutateGroup(group.id(), value -> value.addMember(contact));
        sendGroupSnapshots(requester.m_20194_(), group);
    }

    /**
     * Only the owner may change moderator state, never on the owner itself and never for
     * non-members.
     */
    private static void setGroupModerator(SetGroupModeratorPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer administrator)) return;
        java.util.UUID administratorId = phoneId(administrator);
        SmartphoneSavedData saved = SmartphoneSavedData.get(administrator.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.isOwner(administratorId) || group.isOwner(payload.memberId())
                || !group.hasMember(payload.memberId())) return;
        saved.mutateGroup(group.id(), value -> value.setModerator(payload.memberId(), payload.moderator()));
        sendGroupSnapshots(administrator.m_20194_(), group);
    }

    /**
     * Owners and moderators can remove any member other than the owner and themselves; leaving is
     * separate. The removed player's per-group wallpaper, notification settings and last-read time
     * are cleared.
     */
    private static void removeGroupMember(RemoveGroupMemberPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer requester)) return;
        java.util.UUID requesterId = phoneId(requester);
        SmartphoneSavedData saved = SmartphoneSavedData.get(requester.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(payload.memberId()) || group.isOwner(payload.memberId())) {
            return;
        }
        boolean administrator = group.isOwner(requesterId);
        boolean moderator = group.isModerator(requesterId);
        // Precedence makes this (neither owner nor moderator) or self-removal.
        if (!administrator && !moderator || requesterId.equals(payload.memberId())) return;
        // Looked up before the change so the removed player can be sent a snapshot of their own.
        ServerPlayer removed = requester.m_20194_().m_6846_().m_11259_(payload.memberId());
        saved.mutateGroup(group.id(), value -> value.removeMember(payload.memberId()));
        saved.mutate(payload.memberId(), value -> {
            value.clearGroupNotificationSettings(group.id());
            value.clearGroupWallpaper(group.id());
            value.clearGroupLastReadAt(group.id());
        });
        sendGroupSnapshots(requester.m_20194_(), group);
        if (removed != null) sendSnapshot(removed);
    }

    /**
     * Leaving clears this phone's per-group settings. The member list is captured first so
     * everyone who was in the group, the leaver included, is refreshed.
     */
    private static void leaveGroup(LeaveGroupPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(ownerId)) return;
        List<PhoneContact> previousMembers = group.members();
        saved.mutateGroup(group.id(), value -> value.leave(ownerId));
        saved.mutate(ownerId, value -> {
            value.clearGroupNotificationSettings(group.id());
            value.clearGroupWallpaper(group.id());
            value.clearGroupLastReadAt(group.id());
        });
        // An empty member list after the leave deletes the group from saved data.
        if (group.members().isEmpty()) saved.deleteGroup(group.id());
        for (PhoneContact member : previousMembers) {
            ServerPlayer onlineMember = player.m_20194_().m_6846_().m_11259_(member.id());
            if (onlineMember != null) sendSnapshot(onlineMember);
        }
    }

    /**
     * Stored per member as muted, show and sound flags that sendGroupNotifications reads for later
     * messages.
     */
    private static void saveGroupNotificationSettings(SaveGroupNotificationSettingsPayload payload,
                                                      PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneGroup group = saved.group(payload.groupId());
        if (group == null || !group.hasMember(ownerId)) return;
        var incoming = payload.settings();
        saved.mutate(ownerId, phone -> phone.setGroupNotificationSettings(group.id(), new GroupNotificationSettings(
                        incoming.muted(), incoming.showNotifications(), incoming.soundEnabled())));
        sendSnapshot(player);
    }

    /**
     * Either clears every notification or one category and source. Only direct, group, call, bank
     * and marketplace are accepted. Dismissing a group also sets that group's last-read time to
     * the newest message's sentAt, or 0 when the group is missing, empty or not joined.
     */
    private static void dismissNotifications(DismissNotificationsPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        if (payload.clearAll()) {
            saved.mutate(ownerId, PhoneData::clearNotifications);
        } else {
            if (!payload.category().equals("direct")
                    && !payload.category().equals("group")
                    && !payload.category().equals("call")
                    && !payload.category().equals("bank")
                    && !payload.category().equals("marketplace")) {
                return;
            }
            // Example: group messages at 100, 300 and 200 set last-read to 300.
            long groupReadAt = 0L;
            if (payload.category().equals("group")) {
                PhoneGroup group = saved.group(payload.sourceId());
                if (group != null && group.hasMember(ownerId)) {
                    groupReadAt = group.messages().stream()
                            .mapToLong(PhoneGroupMessage::sentAt)
                            .max()
                            .orElse(0L);
                }
            }
            long readAt = groupReadAt;
            saved.mutate(ownerId, phone -> {
                phone.dismissNotifications(payload.category(), payload.sourceId());
                if (payload.category().equals("group")) phone.setGroupLastReadAt(payload.sourceId(), readAt);
            });
        }
        sendSnapshot(player);
    }

    /**
     * Parses text of the form "name|app,app;name|app". Each folder needs a non-blank name and at
     * least one supported app; at most 12 apps per folder and 12 folders are kept, and commas in
     * names become spaces. The parsed list replaces all earlier folders, even when it is empty.
     * Apps are checked as supported, not as installed.
     */
    private static void saveAppFolders(SaveAppFoldersPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        List<PhoneAppFolder> folders = new ArrayList<>();
        for (String encodedFolder : payload.encoded().split(";")) {
            // Split at the first "|" only; an entry with no "|" has one part and is skipped.
            String[] parts = encodedFolder.split("\\|", 2);
            if (parts.length != 2) continue;
            String name = PhoneAppFolder.normalizeName(parts[0].replace(',', ' '));
            List<String> apps = java.util.Arrays.stream(parts[1].split(","))
                    .map(String::strip)
                    .filter(InstalledApps::supported)
                    .limit(12L)
                    .toList();
            if (!name.isBlank() && !apps.isEmpty()) {
                folders.add(new PhoneAppFolder(name, apps));
            }
            if (folders.size() >= 12) break;
        }
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        saved.mutate(ownerId, phone -> phone.setAppFolders(folders));
        sendSnapshot(player);
    }

    /**
     * The permission must be one the registered app declares, and the app must be installed on
     * this phone.
     */
    private static void setAppPermission(SetAppPermissionPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneApp app = SmartphoneAppRegistry.byPath(payload.appId());
        if (app == null || !app.permissions().contains(payload.permission())) return;
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        if (!saved.phone(ownerId).isAppInstalled(payload.appId())) return;
        saved.mutate(ownerId, phone -> phone.setPermissionGranted(payload.appId(), payload.permission(), payload.granted()));
        sendSnapshot(player);
    }

    /**
     * Scope "app" needs a supported, installed app id as key; scope "contact" needs a key that
     * parses as a UUID of a saved contact; any other scope is ignored.
     */
    private static void saveNotificationPreference(SaveNotificationPreferencePayload payload,
                                                   PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        if (!payload.scope().equals("app") && !payload.scope().equals("contact")) return;
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        if (payload.scope().equals("app") && (!InstalledApps.supported(payload.key())
                || !phone.isAppInstalled(payload.key()))) return;
        if (payload.scope().equals("contact")) {
            java.util.UUID contactId;
            // A key that is not a UUID string throws here and the request is dropped.
            try { contactId = java.util.UUID.fromString(payload.key()); }
            catch (IllegalArgumentException exception) { return; }
            if (!hasContact(phone, contactId)) return;
        }
        saved.mutate(ownerId, value -> value.setNotificationPreference(payload.scope(), payload.key(),
                new NotificationPreference(payload.enabled(), payload.sound())));
        sendSnapshot(player);
    }

    /**
     * Stores the three privacy values as sent; CommunicationPrivacy decides how they are read.
     */
    private static void saveCommunicationPrivacy(SaveCommunicationPrivacyPayload payload,
                                                 PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        com.jalvoto.smartphones.data.CommunicationPrivacy privacy =
                new com.jalvoto.smartphones.data.CommunicationPrivacy(
                        payload.contactRequests(), payload.calls(), payload.messages());
        SmartphoneSavedData.get(player.m_20194_()).mutate(ownerId,
                value -> value.setCommunicationPrivacy(privacy));
        sendSnapshot(player);
    }

    /**
     * Reports a saved contact. Unknown reasons become "other"; details are stripped, control chars
     * replaced by spaces and cut to 160 chars. The report is logged as a warning and sent as red
     * chat text to every online player for whom m_20310_(2) is true; nothing is stored.
     */
    private static void reportContact(ReportContactPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer reporter)) return;
        if (!PhoneAbuseConfig.reportsEnabled()) {
            PacketDistributor.sendToPlayer(reporter, new ReportResultPayload("disabled"));
            return;
        }
        java.util.UUID reporterId = phoneId(reporter);
        SmartphoneSavedData saved = SmartphoneSavedData.get(reporter.m_20194_());
        PhoneData reporterPhone = saved.phone(reporterId);
        if (!hasContact(reporterPhone, payload.contactId())) {
            PacketDistributor.sendToPlayer(reporter, new ReportResultPayload("invalid"));
            return;
        }
        if (!PhoneAbuseGuard.allowReport(reporterId)) {
            PacketDistributor.sendToPlayer(reporter, new ReportResultPayload("rate_limited"));
            return;
        }
        String reason = switch (payload.reason()) {
            case "spam", "harassment", "inappropriate", "scam", "other" -> payload.reason();
            default -> "other";
        };
        // Control chars are replaced before the length cut, so the cut counts spaces left by them.
        String details = payload.details().strip().replaceAll("\\p{Cntrl}", " ");
        if (details.length() > 160) details = details.substring(0, 160);
        PhoneData targetPhone = saved.phone(payload.contactId());
        String reporterName = reporterPhone.messageProfile().resolvedName(reporter.m_36316_().getName());
        String targetName = targetPhone.messageProfile().resolvedName(targetPhone.minecraftName()
                .isBlank() ? targetPhone.phoneOwnerName() : targetPhone.minecraftName());
        LOGGER.warn("[Smartphone report] reporter={} ({}) target={} ({}) reason={} details={}",
                reporterName, reporterId, targetName, payload.contactId(), reason, details);
        Component adminNotice = Component.m_237113_("[Smartphone] " + reporterName
                + " denunciou " + targetName + " (" + reason + ")").m_130940_(ChatFormatting.RED);
        for (ServerPlayer online : reporter.m_20194_().m_6846_().m_11314_()) {
            if (online.m_20310_(2)) online.m_213846_(adminNotice);
        }
        PacketDistributor.sendToPlayer(reporter, new ReportResultPayload("submitted"));
    }

    /**
     * Deletes or upserts an alarm by id behind the alarms app and local_storage permission; alarm
     * fields are stored as sent.
     */
    private static void saveAlarm(SaveAlarmPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData current = saved.phone(ownerId);
        if (!current.isAppInstalled("alarms") || !current.isPermissionGranted("alarms", "local_storage")) return;
        saved.mutate(ownerId, phone -> {
            if (payload.delete()) {
                phone.deleteAlarm(payload.id());
            } else {
                phone.upsertAlarm(new PhoneAlarm(payload.id(), payload.hour(), payload.minute(), payload.label(),
                        payload.enabled(), payload.triggerMinute(), payload.ringtone()));
            }
        });
        sendSnapshot(player);
    }

    /**
     * Only the phone's own owner may transfer. After app, permission and rate checks,
     * SmartphoneSavedData.transfer does the work and returns the result key. The sender always
     * gets the result and a snapshot. On success the recipient may get a stored bank notification,
     * a snapshot if online, and a live payload if they carry a charged bound phone.
     */
    private static void transferBank(BankTransferPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData current = saved.phone(ownerId);
        // With a borrowed phone phoneId returns the lender's id, which differs from the player's
        // UUID, so the request is refused as account_owner_required.
        if (!ownerId.equals(player.m_20148_())) {
            PacketDistributor.sendToPlayer(player,
                    new BankTransferResultPayload("account_owner_required", "", 0L));
            return;
        }
        if (!current.isAppInstalled("bank")
                || !current.isPermissionGranted("bank", "network")
                || !current.isPermissionGranted("bank", "local_storage")) {
            PacketDistributor.sendToPlayer(player, new BankTransferResultPayload("app_unavailable", "", 0L));
            return;
        }
        if (!PhoneAbuseGuard.allowBankTransfer(player.m_20148_())) {
            PacketDistributor.sendToPlayer(player, new BankTransferResultPayload("rate_limited", "", 0L));
            return;
        }

        // The security code and amount are checked inside transfer; the echoed amount is 0 unless
        // it succeeded.
        SmartphoneSavedData.BankTransferOutcome outcome = saved.transfer(ownerId,
                payload.recipientAccountId(), payload.amountCents(), payload.securityCode(), System.currentTimeMillis());
        PacketDistributor.sendToPlayer(player, new BankTransferResultPayload(outcome.result(), outcome.recipientName(),
                outcome.successful() ? payload.amountCents() : 0L));
        sendSnapshot(player, ownerId);
        if (!outcome.successful()) return;

        PhoneData recipientPhone = saved.phone(outcome.recipientId());
        com.jalvoto.smartphones.data.NotificationPreference preference =
                recipientPhone.appNotificationSettings("bank");
        // The recipient's stored notification needs the bank app, global notifications, its
        // notifications permission and the app preference.
        boolean enabled = recipientPhone.isAppInstalled("bank")
                && recipientPhone.settings().notificationsEnabled()
                && recipientPhone.isPermissionGranted("bank", "notifications")
                && preference.enabled();
        String senderName = current.bankAccountName();
        if (enabled) {
            saved.mutate(outcome.recipientId(), data -> data.addNotification(new PhoneNotificationEntry(
                    "bank", ownerId, "Banco", senderName,
                    com.jalvoto.smartphones.data.BankCurrency.format(payload.amountCents()),
                    System.currentTimeMillis())));
        }
        ServerPlayer recipient = player.m_20194_().m_6846_().m_11259_(outcome.recipientId());
        if (recipient == null) return;
        sendSnapshot(recipient, outcome.recipientId());
        if (hasBoundPhone(recipient, outcome.recipientId())) {
            boolean sound = enabled && recipientPhone.settings().soundsEnabled() && preference.sound();
            PacketDistributor.sendToPlayer(recipient, new BankTransferNotificationPayload(senderName,
                    payload.amountCents(), enabled, sound, recipientPhone.settings().soundVolume()));
        }
    }

    /**
     * Same owner, app and permission gate as transferBank, with its own rate limit. A successful
     * creation also unlocks the bank for this session; both success and already_created refresh
     * the snapshot before the result is sent.
     */
    private static void createBankAccount(BankCreateAccountPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData current = saved.phone(ownerId);
        if (!ownerId.equals(player.m_20148_())) {
            PacketDistributor.sendToPlayer(player,
                    new BankCreateAccountResultPayload("account_owner_required", ""));
            return;
        }
        if (!current.isAppInstalled("bank")
                || !current.isPermissionGranted("bank", "network")
                || !current.isPermissionGranted("bank", "local_storage")) {
            PacketDistributor.sendToPlayer(player,
                    new BankCreateAccountResultPayload("app_unavailable", ""));
            return;
        }
        if (!PhoneAbuseGuard.allowBankAccountCreate(player.m_20148_())) {
            PacketDistributor.sendToPlayer(player, new BankCreateAccountResultPayload("rate_limited", ""));
            return;
        }

        SmartphoneSavedData.BankAccountCreationOutcome outcome = saved.createBankAccount(ownerId,
                payload.accountName(), payload.transferId(), payload.securityCode());
        // Unlock is recorded before the snapshot so its bank flag already reads true.
        if (outcome.successful()) AUTHENTICATED_BANK_OWNERS.put(player.m_20148_(), ownerId);
        if (outcome.successful() || outcome.result().equals("already_created")) {
            sendSnapshot(player, ownerId);
        }
        PacketDistributor.sendToPlayer(player,
                new BankCreateAccountResultPayload(outcome.result(), outcome.transferId()));
    }

    /**
     * The first matching case picks the result key. The rate check runs before the code is tested,
     * so wrong guesses count toward it. A valid code records the unlock for this owner and sends a
     * snapshot.
     */
    private static void unlockBank(BankUnlockPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        String result;
        if (!ownerId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!bankAvailable(phone)) result = "app_unavailable";
        else if (!phone.bankAccountCreated()) result = "account_required";
        else if (!PhoneAbuseGuard.allowBankUnlock(player.m_20148_())) result = "rate_limited";
        else if (com.jalvoto.smartphones.data.BankSecurity.validSecurityCode(payload.securityCode())
                && phone.verifyBankSecurityCode(payload.securityCode())) {
            AUTHENTICATED_BANK_OWNERS.put(player.m_20148_(), ownerId);
            result = "success";
            sendSnapshot(player, ownerId);
        } else {
            result = "invalid_security_code";
        }
        PacketDistributor.sendToPlayer(player, new BankUnlockResultPayload(result));
    }

    /**
     * Ends the bank unlock for this player and resends the snapshot so its bank flag clears.
     */
    private static void lockBank(BankLockPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        AUTHENTICATED_BANK_OWNERS.remove(player.m_20148_());
        sendSnapshot(player, ownerId);
    }

    /**
     * Same gate as unlockBank, sharing its rate limit; a valid code stores the require-unlock flag
     * and also unlocks the session.
     */
    private static void saveBankSettings(SaveBankSettingsPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        String result;
        if (!ownerId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!bankAvailable(phone)) result = "app_unavailable";
        else if (!phone.bankAccountCreated()) result = "account_required";
        else if (!PhoneAbuseGuard.allowBankUnlock(player.m_20148_())) result = "rate_limited";
        else if (com.jalvoto.smartphones.data.BankSecurity.validSecurityCode(payload.securityCode())
                && phone.verifyBankSecurityCode(payload.securityCode())) {
            saved.mutate(ownerId, data -> data.setBankRequireUnlockOnOpen(payload.requireUnlockOnOpen()));
            AUTHENTICATED_BANK_OWNERS.put(player.m_20148_(), ownerId);
            result = "success";
            sendSnapshot(player, ownerId);
        } else {
            result = "invalid_security_code";
        }
        PacketDistributor.sendToPlayer(player, new BankSettingsResultPayload(result));
    }

    private static boolean bankAvailable(PhoneData phone) {
        return false;
    }

    /**
     * Creates a listing that holds items from the player's hand in escrow. marketplaceSaleItem
     * picks the stack, and the quantity must be from 1 up to its count. The escrow stack is built
     * first and handed to saved data; only after it reports success is m_41774_ applied to the
     * held stack and the inventory and menu refreshed, followed by snapshots for everyone online.
     */
    private static void createMarketplaceListing(CreateMarketplaceListingPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        java.util.UUID listingId = null;
        String result;
        if (!ownerId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!marketplaceAvailable(phone)) result = "app_unavailable";
        else if (!bankAvailable(phone) || !phone.bankAccountCreated()) result = "bank_required";
        else if (!PhoneAbuseGuard.allowMarketplaceListing(player.m_20148_())) result = "rate_limited";
        else {
            // An empty chosen stack gives item_required.
            ItemStack held = marketplaceSaleItem(player);
            if (held.m_41619_()) result = "item_required";
            else if (payload.quantity() <= 0 || payload.quantity() > held.m_41613_()) {
                result = "invalid_quantity";
            } else {
                // Built from the held stack with the requested quantity before saved data is asked
                // to accept the listing.
                ItemStack escrow = held.m_255036_(payload.quantity());
                String sellerName = phone.messageProfile().resolvedName(player.m_36316_().getName());
                var outcome = saved.createMarketplaceListing(ownerId, sellerName, payload.title(),
                        payload.description(), payload.priceCents(), System.currentTimeMillis(),
                        payload.anonymous(), escrow);
                result = outcome.result();
                listingId = outcome.listingId();
                // The inventory changes only on success, so a refused listing leaves the held
                // stack alone.
                if (outcome.successful()) {
                    held.m_41774_(payload.quantity());
                    player.m_150109_().m_6596_();
                    player.f_36096_.m_38946_();
                    broadcastMarketplaceSnapshots(player);
                }
            }
        }
        PacketDistributor.sendToPlayer(player, new MarketplaceActionResultPayload(result, listingId));
    }

    /**
     * Only the owner may delete. On success the escrow item goes back through
     * deliverMarketplaceItem; online players are refreshed only for the "deleted" result.
     */
    private static void deleteMarketplaceListing(DeleteMarketplaceListingPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        String result;
        if (!ownerId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!marketplaceAvailable(phone)) result = "app_unavailable";
        else {
            var outcome = saved.deleteMarketplaceListing(ownerId, payload.listingId());
            result = outcome.result();
            if (outcome.successful()) deliverMarketplaceItem(player, outcome.item());
        }
        // Other result keys, including failures, only reach the requester.
        if (result.equals("deleted")) broadcastMarketplaceSnapshots(player);
        PacketDistributor.sendToPlayer(player, new MarketplaceActionResultPayload(result, payload.listingId()));
    }

    /**
     * The buyer needs an existing listing and room for its escrow item before saved data is asked
     * to charge anything. On success the item is delivered, the seller is notified and everyone
     * online refreshed. The rate limit is the same one transferBank uses.
     */
    private static void purchaseMarketplaceListing(PurchaseMarketplaceListingPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID buyerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData buyerPhone = saved.phone(buyerId);
        String result;
        SmartphoneSavedData.MarketplacePurchaseOutcome outcome = null;
        if (!buyerId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!marketplaceAvailable(buyerPhone) || !bankAvailable(buyerPhone)) result = "app_unavailable";
        else if (!PhoneAbuseGuard.allowBankTransfer(player.m_20148_())) result = "rate_limited";
        else {
            MarketplaceListing listing = saved.marketplaceListing(payload.listingId());
            if (listing == null) result = "not_found";
            else if (!canFitMarketplaceItem(player, listing.escrowItem())) result = "inventory_full";
            else {
                outcome = saved.purchaseMarketplaceListing(buyerId, payload.listingId(),
                        payload.securityCode(), System.currentTimeMillis());
                result = outcome.result();
            }
        }
        // outcome stays null when an earlier check failed, so nothing is delivered in that case.
        if (outcome != null && outcome.successful()) {
            deliverMarketplaceItem(player, outcome.item());
            notifyMarketplaceSeller(player, saved, buyerId, outcome);
            broadcastMarketplaceSnapshots(player);
        }
        PacketDistributor.sendToPlayer(player, new MarketplaceActionResultPayload(result, payload.listingId()));
    }

    /**
     * Returns the balance only with a valid security code and 0 otherwise; it shares the unlock
     * rate limit.
     */
    private static void previewMarketplaceBalance(RequestMarketplaceBalancePayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        String result;
        long balance = 0L;
        if (!ownerId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!marketplaceAvailable(phone) || !bankAvailable(phone)) result = "app_unavailable";
        else if (!phone.bankAccountCreated()) result = "account_required";
        else if (!PhoneAbuseGuard.allowBankUnlock(player.m_20148_())) result = "rate_limited";
        else if (com.jalvoto.smartphones.data.BankSecurity.validSecurityCode(payload.securityCode())
                && phone.verifyBankSecurityCode(payload.securityCode())) {
            result = "success";
            balance = phone.bankBalanceCents();
        } else {
            result = "invalid_security_code";
        }
        PacketDistributor.sendToPlayer(player, new MarketplaceBalanceResultPayload(result, balance));
    }

    /**
     * Owner, availability and rate checks first; no reply is sent on failure.
     */
    private static void setMarketplaceListingSaved(SetMarketplaceListingSavedPayload payload,
                                                   PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData phone = saved.phone(ownerId);
        if (!ownerId.equals(player.m_20148_()) || !marketplaceAvailable(phone)
                || !PhoneAbuseGuard.allowMarketplaceSave(player.m_20148_())) return;
        // Saving needs the listing to exist, while unsaving does not, so ids of listings already
        // gone can still be removed.
        if (payload.saved() && saved.marketplaceListing(payload.listingId()) == null) return;
        saved.mutate(ownerId, data -> data.setMarketplaceListingSaved(payload.listingId(), payload.saved()));
        sendSnapshot(player, ownerId);
    }

    /**
     * The seller writes to the buyer named in the payload; anyone else may only write as that
     * buyer. Blocks either way give chat_not_allowed. A battery failure returns with no result
     * payload. On success the recipient may get a notification entry keyed by listing and buyer, a
     * snapshot, and a live payload.
     */
    private static void sendMarketplaceChatMessage(SendMarketplaceChatMessagePayload payload,
                                                   PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        java.util.UUID senderId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData senderPhone = saved.phone(senderId);
        MarketplaceListing listing = saved.marketplaceListing(payload.listingId());
        String result;
        if (!senderId.equals(player.m_20148_())) result = "account_owner_required";
        else if (!marketplaceAvailable(senderPhone)) result = "app_unavailable";
        else if (!PhoneAbuseGuard.allowMarketplaceMessage(player.m_20148_())) result = "rate_limited";
        else if (listing == null) result = "not_found";
        else {
            // The recipient is the named buyer when the seller writes, and the seller otherwise.
            boolean senderIsSeller = listing.sellerId().equals(senderId);
            java.util.UUID recipientId = senderIsSeller ? payload.buyerId() : listing.sellerId();
            PhoneData recipientPhone = saved.phone(recipientId);
            // A non-seller must name themselves as buyer, so they cannot write into another
            // buyer's chat.
            if (!senderIsSeller && !payload.buyerId().equals(senderId)) result = "not_allowed";
            else if (senderPhone.isBlocked(recipientId) || recipientPhone.isBlocked(senderId)) {
                result = "chat_not_allowed";
            } else {
                if (!consumeActivePhone(player, PhoneBatteryConfig.messageCostUnits())) return;
                // An anonymous listing replaces the seller's name with a fixed marker string;
                // buyers always show their own name.
                String senderName = senderIsSeller && listing.anonymous()
                        ? "__marketplace_anonymous__"
                        : senderPhone.messageProfile().resolvedName(player.m_36316_().getName());
                var outcome = saved.appendMarketplaceMessage(senderId, senderName,
                        payload.listingId(), payload.buyerId(), payload.body(), System.currentTimeMillis());
                result = outcome.result();
                if (outcome.successful()) {
                    sendSnapshot(player, senderId);
                    ServerPlayer recipient = player.m_20194_().m_6846_().m_11259_(outcome.recipientId());
                    NotificationPreference preference =
                            recipientPhone.appNotificationSettings("marketplace");
                    boolean enabled = marketplaceAvailable(recipientPhone)
                            && recipientPhone.settings().notificationsEnabled()
                            && recipientPhone.isPermissionGranted("marketplace", "notifications")
                            && preference.enabled();
                    // One notification id per listing and buyer, so all messages in one chat share
                    // it.
                    java.util.UUID notificationId = MarketplaceConversation.notificationId(
                            payload.listingId(), payload.buyerId());
                    if (enabled) {
                        saved.mutate(outcome.recipientId(), data -> data.addNotification(new PhoneNotificationEntry(
                                "marketplace", notificationId, listing.title(), senderName,
                                MarketplaceChatMessage.normalizeBody(payload.body()),
                                System.currentTimeMillis())));
                    }
                    if (recipient != null) {
                        sendSnapshot(recipient, outcome.recipientId());
                        if (hasBoundPhone(recipient, outcome.recipientId())) {
                            boolean sound = enabled && recipientPhone.settings().soundsEnabled()
                                    && preference.sound();
                            PacketDistributor.sendToPlayer(recipient,
                                    new MarketplaceChatNotificationPayload(payload.listingId(), payload.buyerId(),
                                            senderName, listing.title(), enabled, sound,
                                            recipientPhone.settings().soundVolume()));
                        }
                    }
                }
            }
        }
        PacketDistributor.sendToPlayer(player, new MarketplaceActionResultPayload(result, payload.listingId()));
    }

    // Picks the held item to sell, skipping the hand that holds a smartphone.
    private static ItemStack marketplaceSaleItem(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // Example: a phone in the main hand returns the off-hand stack; a phone only in the off
        // hand returns the main-hand stack; with no phone in either hand the off-hand stack is
        // used if non-empty, else the main-hand one.
        if (!matchesActivePhone(player, main) && !main.m_150930_(ModItems.SMARTPHONE.get())) {
            if (!matchesActivePhone(player, off) && !off.m_150930_(ModItems.SMARTPHONE.get())) {
                return !off.m_41619_() ? off : main;
            }
            return main;
        }
        return off;
    }

    /**
     * Checks room in the inventory's f_35974_ list without changing it. It first subtracts the
     * free room of non-empty stacks that m_150942_ counts as the same item, then subtracts the
     * incoming item's m_41741_ for each empty slot. Example: 40 incoming with m_41741_ of 64 and
     * one same-item stack of 50 leaves 40 minus 14, so 26, which the first empty slot covers. Null
     * or empty input gives false.
     */
    private static boolean canFitMarketplaceItem(ServerPlayer player, ItemStack incoming) {
        if (incoming == null || incoming.m_41619_()) return false;
        int remaining = incoming.m_41613_();
        // The first pass only fills existing stacks; empty slots wait for the second pass.
        for (ItemStack existing : player.m_150109_().f_35974_) {
            if (existing.m_41619_()) continue;
            if (ItemStack.m_150942_(existing, incoming)) {
                remaining -= Math.max(0, existing.m_41741_() - existing.m_41613_());
            }
            if (remaining <= 0) return true;
        }
        // Each empty slot takes up to one full stack of the incoming item.
        for (ItemStack existing : player.m_150109_().f_35974_) {
            if (existing.m_41619_()) remaining -= incoming.m_41741_();
            if (remaining <= 0) return true;
        }
        return false;
    }

    /**
     * Works on a copy. Whatever m_36054_ leaves in the copy is passed to m_36176_, and the
     * inventory and menu are refreshed either way.
     */
    private static void deliverMarketplaceItem(ServerPlayer player, ItemStack item) {
        if (item == null || item.m_41619_()) return;
        ItemStack delivery = item.m_41777_();
        player.m_150109_().m_36054_(delivery);
        if (!delivery.m_41619_()) player.m_36176_(delivery, false);
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
    }

    /**
     * The seller is notified through the bank app's notification path with "Marketplace" as title
     * and the buyer's name, following the same enabled and sound rules as transferBank's recipient
     * side.
     */
    private static void notifyMarketplaceSeller(ServerPlayer buyer,
                                                SmartphoneSavedData saved,
                                                java.util.UUID buyerId,
                                                SmartphoneSavedData.MarketplacePurchaseOutcome outcome) {
        PhoneData sellerPhone = saved.phone(outcome.sellerId());
        // The seller's preference is read from the bank app, not the marketplace app.
        NotificationPreference preference = sellerPhone.appNotificationSettings("bank");
        boolean enabled = sellerPhone.isAppInstalled("bank")
                && sellerPhone.settings().notificationsEnabled()
                && sellerPhone.isPermissionGranted("bank", "notifications")
                && preference.enabled();
        if (enabled) {
            saved.mutate(outcome.sellerId(), data -> data.addNotification(new PhoneNotificationEntry(
                    "bank", buyerId, "Marketplace", outcome.buyerName(),
                    com.jalvoto.smartphones.data.BankCurrency.format(outcome.priceCents()),
                    System.currentTimeMillis())));
        }
        ServerPlayer seller = buyer.m_20194_().m_6846_().m_11259_(outcome.sellerId());
        if (seller == null) return;
        sendSnapshot(seller, outcome.sellerId());
        if (hasBoundPhone(seller, outcome.sellerId())) {
            boolean sound = enabled && sellerPhone.settings().soundsEnabled() && preference.sound();
            PacketDistributor.sendToPlayer(seller, new BankTransferNotificationPayload(outcome.buyerName(),
                    outcome.priceCents(), enabled, sound, sellerPhone.settings().soundVolume()));
        }
    }

    private static boolean marketplaceAvailable(PhoneData phone) {
        return false;
    }

    /**
     * Listings are global, so every online player's snapshot is rebuilt.
     */
    private static void broadcastMarketplaceSnapshots(ServerPlayer source) {
        for (ServerPlayer online : source.m_20194_().m_6846_().m_11314_()) sendSnapshot(online);
    }

    /**
     * Deletes by id or upserts; an upsert with a blank title is ignored but a snapshot is still
     * sent.
     */
    private static void saveCalendarEvent(SaveCalendarEventPayload payload, PhonePayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID ownerId = phoneId(player);
        SmartphoneSavedData saved = SmartphoneSavedData.get(player.m_20194_());
        PhoneData current = saved.phone(ownerId);
        if (!current.isAppInstalled("calendar") || !current.isPermissionGranted("calendar", "local_storage")) return;
        saved.mutate(ownerId, phone -> {
            if (payload.delete()) {
                phone.deleteCalendarEvent(payload.id());
            } else if (!payload.title().isBlank()) {
                phone.upsertCalendarEvent(new PhoneCalendarEvent(payload.id(), payload.worldDay(), payload.title()));
            }
        });
        sendSnapshot(player);
    }

    /**
     * For each other member with messages installed: enabled needs global notifications, no mute,
     * the notifications permission and the app preference. Show also needs the group's
     * showNotifications; sound needs enabled, the group's soundEnabled, global sounds and the
     * app's sound flag. A stored entry is added only when show is true; the live payload goes to
     * online members with a charged bound phone and carries both flags.
     */
    private static void sendGroupNotifications(ServerPlayer sender, java.util.UUID senderId, PhoneGroup group,
                                               String senderName, String body, SmartphoneSavedData saved) {
        // Same preview rule as direct messages: up to 80 chars whole, else 79 chars and an
        // ellipsis.
        String preview = body.length() <= 80 ? body : body.substring(0, 79) + "…";
        for (PhoneContact member : group.members()) {
            if (member.id().equals(senderId)) continue;
            PhoneData phone = saved.phone(member.id());
            if (!phone.isAppInstalled("messages")) continue;
            GroupNotificationSettings groupSettings = phone.groupNotificationSettings(group.id());
            NotificationPreference appPreference = phone.appNotificationSettings("messages");
            boolean enabled = phone.settings().notificationsEnabled() && !groupSettings.muted()
                    && phone.isPermissionGranted("messages", "notifications")
                    && appPreference.enabled();
            // Sound does not depend on show, so a member can get a sound with no visible
            // notification.
            boolean show = enabled && groupSettings.showNotifications();
            boolean sound = enabled && groupSettings.soundEnabled()
                    && phone.settings().soundsEnabled() && appPreference.sound();
            if (show) {
                saved.mutate(member.id(), data -> data.addNotification(new PhoneNotificationEntry(
                        "group", group.id(), group.name(), senderName, preview, System.currentTimeMillis())));
            }
            ServerPlayer recipient = sender.m_20194_().m_6846_().m_11259_(member.id());
            if (recipient != null && hasBoundPhone(recipient, member.id())) {
                PacketDistributor.sendToPlayer(recipient, new GroupMessageNotificationPayload(
                        group.id(), group.name(), senderName, preview, show, sound, phone.settings().soundVolume()));
            }
        }
    }

    /**
     * Refreshes each online member; offline members see the change in their next snapshot.
     */
    private static void sendGroupSnapshots(MinecraftServer server, PhoneGroup group) {
        for (PhoneContact member : group.members()) {
            ServerPlayer onlineMember = server.m_6846_().m_11259_(member.id());
            if (onlineMember != null) sendSnapshot(onlineMember);
        }
    }

    /**
     * Only strips and lower-cases; the "#" prefix is kept and validUsername requires it.
     */
    private static String normalizeUsername(String input) {
        return input.strip().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Example: "#ab" fails with two chars after "#", "#abc" passes, and "#Abc" fails unless
     * normalized first.
     */
    private static boolean validUsername(String username) {
        return username.matches("#[a-z0-9_]{3,16}");
    }

    /**
     * The sender part is the phone id, not the player id, so two players using the same phone
     * share the per-sender cap.
     */
    private record PhotoUploadKey(UUID senderId, UUID attachmentId) {
    }

    /**
     * One upload's chunk slots, fixed at totalChunks when created, plus counters used for
     * completion and the byte cap.
     */
    private static final class IncomingPhotoUpload {
        private final UUID targetId;
        private final boolean groupTarget;
        private final byte[][] chunks;
        private final long startedAt;
        private int receivedChunks;
        private int receivedBytes;

        /**
         * totalChunks was screened by validChunk on chunk 0 before this array is sized.
         */
        private IncomingPhotoUpload(UUID targetId, boolean groupTarget, int totalChunks, long startedAt) {
            this.targetId = targetId;
            this.groupTarget = groupTarget;
            this.chunks = new byte[totalChunks][];
            this.startedAt = startedAt;
        }

        private long startedAt() {
            return startedAt;
        }

        /**
         * A later chunk must agree with the first on target, target kind and chunk count.
         */
        private boolean matches(UUID targetId, boolean groupTarget, int totalChunks) {
            return this.targetId.equals(targetId)
                    && this.groupTarget == groupTarget
                    && chunks.length == totalChunks;
        }

        // Duplicate chunks are ignored; the whole upload is capped in size.
        private boolean add(int index, byte[] data) {
            if (chunks[index] != null) return true;
            // The cap applies to the sum of distinct chunks; a chunk that would push the total
            // past PhotoAttachment.MAX_BYTES fails, and the caller then drops the whole upload.
            if (receivedBytes + data.length > PhotoAttachment.MAX_BYTES) {
                return false;
            }
            // Cloned so later changes to the payload's array cannot alter stored data.
            chunks[index] = data.clone();
            receivedChunks++;
            receivedBytes += data.length;
            return true;
        }

        /**
         * Complete once every slot is filled; repeated chunks never count twice.
         */
        private boolean complete() {
            return receivedChunks == chunks.length;
        }

        /**
         * Called only after complete(), so every slot is filled. receivedBytes is the sum of the
         * stored chunk lengths, so chunks are copied back to back with no gaps.
         */
        private byte[] join() {
            byte[] joined = new byte[receivedBytes];
            int offset = 0;
            for (byte[] chunk : chunks) {
                System.arraycopy(chunk, 0, joined, offset, chunk.length);
                offset += chunk.length;
            }
            return joined;
        }
    }
}
