/*
 * Shows one group chat on the phone: a header with the group icon, name and member count or typing
 * names, a scrollable column of message bubbles, a reply strip, and an input row with photo and
 * send buttons. Group data comes from currentGroup, which looks the group up in ClientPhoneState
 * by id and falls back to the snapshot passed in, so pushed updates appear without rebuilding the
 * screen. Two revision counters are compared before each frame is drawn: one catches new state
 * snapshots, the other catches finished sends, whose result re-enables the disabled input row.
 * Clicking a bubble selects it and shows the reply and reaction bar, and typing state is sent to
 * the server with throttling.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.PhoneWallpapers;
import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.data.PhoneGroupMessage;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.DismissNotificationsPayload;
import com.jalvoto.smartphones.network.payload.GroupTypingUpdatePayload;
import com.jalvoto.smartphones.network.payload.ReactGroupMessagePayload;
import com.jalvoto.smartphones.network.payload.SendGroupMessagePayload;
import com.jalvoto.smartphones.network.payload.StartMessageGroupCallPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * Uses the id of initialGroup as its identity in every payload and lookup, while all displayed
 * data is reread from the client state.
 */
public final class GroupConversationScreen extends PhoneScreen {
    /**
     * Snapshot given at construction; its id keys every lookup and payload, and it stands in
     * whenever the group is missing from ClientPhoneState.
     */
    private final PhoneSnapshot.Group initialGroup;
    private TypingEditBox messageInput;
    /**
     * Vertical position of the input row; the action bar, reply strip, status line, message area
     * bottom and scroll region are all placed relative to it.
     */
    private int inputY;
    private MessageMenuButton menuButton;
    /**
     * Last ClientPhoneState.revision() seen; a different value makes the draw method reread the
     * group and adjust the scroll offset.
     */
    private long observedRevision;
    /**
     * Message being answered; its sentAt is sent as the reply reference, and it is cleared by a
     * "sent" result or by clicking the strip's close mark.
     */
    private PhoneGroupMessage replyTarget;
    /**
     * Bubble chosen by clicking; while it is set the action bar is visible and the message area
     * shrinks to make room.
     */
    private PhoneGroupMessage selectedMessage;
    private Button replyActionButton;
    private Button heartReactionButton;
    private Button likeReactionButton;
    private Button starReactionButton;
    private Button surpriseReactionButton;
    private Button closeActionButton;
    /**
     * Rebuilt on each message render from the bubbles actually drawn, so clicks are matched
     * against the last frame's layout.
     */
    private final List<GroupBubbleHitbox> bubbleHitboxes = new ArrayList<>();
    /**
     * Typing bookkeeping: the text last compared, when it last changed, when a typing packet last
     * went out, and which state was last sent.
     */
    private String lastTypingValue = "";
    private long lastTypingActivity;
    private long lastTypingSentAt;
    private boolean typingSent;
    /**
     * Number of messages back from the newest where the view starts; 0 shows the newest at the
     * bottom, and it is kept between 0 and size minus 1.
     */
    private int messageScrollOffset;
    /**
     * Message count at the last revision check, used to tell whether new messages arrived.
     */
    private int observedConversationSize;
    private Button sendButton;
    private MessageAttachmentButton photoButton;
    /**
     * Last messageSendRevision seen; a change means a send finished and its result should be
     * applied.
     */
    private long observedSendRevision;
    /**
     * Status line drawn above the input; an empty component means nothing is drawn.
     */
    private Component sendStatus = Component.m_237119_();
    /**
     * Set when the screen opens while a photo is still being sent, so the input row starts
     * disabled with a sending notice.
     */
    private final boolean photoSending;
    /**
     * Send revision to start from, or -1 to take the live one when widgets are built.
     */
    private final long initialSendRevision;
    /**
     * Photo areas from the last render; these are checked before bubbles so a click on a photo
     * opens it rather than selecting the message.
     */
    private final List<GroupPhotoHitbox> photoHitboxes = new ArrayList<>();

    /**
     * Opens with no photo send pending and the live send revision as the baseline.
     */
    public GroupConversationScreen(PhoneSnapshot.Group group) {
        this(group, false, -1L);
    }

    /**
     * Lets a caller reopen the chat during a photo send; the title is the group name as literal
     * text.
     */
    GroupConversationScreen(PhoneSnapshot.Group group, boolean photoSending, long initialSendRevision) {
        super(Component.m_237113_(group.name()));
        this.initialGroup = group;
        this.photoSending = photoSending;
        this.initialSendRevision = initialSendRevision;
    }

    /**
     * Builds the back, options, call, input, photo, send and action-bar widgets relative to the
     * phone frame, then records the current revisions and message count as the baseline that the
     * draw method compares against.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(new MessagesScreen()))
                .bounds(phoneX + 8, phoneY + STATUS_BAR_HEIGHT + 12, 20, 20)
                .build());
        // Kept in a field so the draw method can paint it again after the header band is filled
        // over it.
        menuButton = m_142416_(new MessageMenuButton(
                phoneX + phoneWidth - 28,
                phoneY + STATUS_BAR_HEIGHT + 12,
                Component.m_237115_("screen.jalvoto_smartphones.group_options"),
                () -> f_96541_.m_91152_(new GroupOptionsScreen(currentGroup()))));
        m_142416_(new ConversationCallButton(
                phoneX + phoneWidth - 56,
                phoneY + STATUS_BAR_HEIGHT + 11,
                Component.m_237115_("screen.jalvoto_smartphones.phone.call_group"),
                this::startGroupCall));

        // The input row sits 34 pixels above the phone's bottom edge; the widgets built after this
        // are laid out from it.
        inputY = phoneY + phoneHeight - 34;
        messageInput = new TypingEditBox(f_96547_, phoneX + 10, inputY, phoneWidth - 88, 20, Component.m_237115_("screen.jalvoto_smartphones.message_hint"));
        messageInput.m_94199_(512);
        messageInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.message_hint"));
        m_142416_(messageInput);
        photoButton = m_142416_(new MessageAttachmentButton(
                phoneX + phoneWidth - 73,
                inputY,
                this::openPhotoPicker));
        sendButton = m_142416_(PhoneButton.builder(Component.m_237113_("➤"), button -> sendMessage())
                .bounds(phoneX + phoneWidth - 43, inputY, 33, 20)
                .build());
        // The action bar sits 25 pixels above the input, with reaction buttons 30 pixels apart
        // starting 76 pixels in.
        int actionY = inputY - 25;
        replyActionButton = m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.message.reply"), button -> replySelected())
                .bounds(phoneX + 10, actionY, 61, 19)
                .build());
        // The reaction keys passed here must match the cases in reactionSymbol or they draw as
        // nothing.
        heartReactionButton = reactionButton(phoneX + 76, actionY, "♥", "heart");
        likeReactionButton = reactionButton(phoneX + 106, actionY, "+", "like");
        starReactionButton = reactionButton(phoneX + 136, actionY, "★", "star");
        surpriseReactionButton = reactionButton(phoneX + 166, actionY, "!", "surprise");
        closeActionButton = m_142416_(PhoneButton.builder(Component.m_237113_("×"), button -> clearSelection())
                .bounds(phoneX + phoneWidth - 38, actionY, 28, 19)
                .build());
        // The action bar stays hidden until a bubble is clicked.
        setActionsVisible(false);
        m_264313_(messageInput);
        // Seeds the last value with the current text so the first typing check does not treat it
        // as a change.
        lastTypingValue = messageInput.m_94155_();
        observedRevision = ClientPhoneState.revision();
        // A nonnegative starting revision wins over the live one, so a send that completed before
        // this screen was built still differs from the baseline and its result is applied on the
        // first frame.
        observedSendRevision = initialSendRevision >= 0L
                ? initialSendRevision
                : ClientPhoneState.messageSendRevision();
        observedConversationSize = currentGroup().messages().size();
        // While a photo send is pending the input, photo and send widgets are disabled; the draw
        // method enables them once the send revision changes.
        messageInput.f_93623_ = !photoSending;
        photoButton.f_93623_ = !photoSending;
        sendButton.f_93623_ = !photoSending;
        if (photoSending) {
            sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.sending_photo");
        }
        // Asks the server to dismiss notifications for this group conversation when the screen is
        // built.
        PacketDistributor.sendToServer(DismissNotificationsPayload.conversation("group", initialGroup.id()));
    }

    /**
     * Adds a 25 by 19 button whose press reacts to the selected message with the given key.
     */
    private Button reactionButton(int x, int y, String label, String reaction) {
        return m_142416_(PhoneButton.builder(Component.m_237113_(label), button -> reactSelected(reaction))
                .bounds(x, y, 25, 19)
                .build());
    }

    /**
     * With a call already active it only shows the call screen; otherwise it first asks the server
     * to start a call for this group. Both paths open PhoneCallScreen with this screen passed in.
     */
    private void startGroupCall() {
        if (ClientCallState.active()) {
            f_96541_.m_91152_(new PhoneCallScreen(this));
            return;
        }
        PacketDistributor.sendToServer(new StartMessageGroupCallPayload(initialGroup.id()));
        f_96541_.m_91152_(new PhoneCallScreen(this));
    }

    /**
     * Requires the installed gallery app; without it only the status line changes. Otherwise
     * typing is reported stopped before the picker screen replaces this one.
     */
    private void openPhotoPicker() {
        if (!ClientPhoneState.get().appInstalled("gallery")) {
            sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.gallery_required");
            return;
        }
        sendTyping(false);
        f_96541_.m_91152_(new MessagePhotoPickerScreen(currentGroup()));
    }

    /**
     * Blank or whitespace-only text sends nothing. The stripped text goes out with the group id
     * and the reply target's sentAt, or 0 when not replying. The text stays in the box and the row
     * stays disabled until the draw method sees a new send revision; only a "sent" result clears
     * the text and reply.
     */
    private void sendMessage() {
        String body = messageInput.m_94155_().strip();
        if (body.isEmpty()) {
            return;
        }
        PacketDistributor.sendToServer(new SendGroupMessagePayload(
                initialGroup.id(),
                body,
                replyTarget == null ? 0L : replyTarget.sentAt()));
        sendTyping(false);
        messageInput.f_93623_ = false;
        photoButton.f_93623_ = false;
        sendButton.f_93623_ = false;
        sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.sending");
    }

    /**
     * Turns the selection into the reply target and returns focus to the input; clearSelection
     * also hides the action bar.
     */
    private void replySelected() {
        if (selectedMessage == null) {
            return;
        }
        replyTarget = selectedMessage;
        clearSelection();
        m_264313_(messageInput);
    }

    /**
     * Does nothing without a selection or when f_96541_.f_91074_ is null; the message is
     * identified to the server by its sentAt, and the selection is cleared afterwards.
     */
    private void reactSelected(String reaction) {
        if (selectedMessage == null || f_96541_.f_91074_ == null) {
            return;
        }
        // Example: if the owner's stored reaction is "heart", pressing heart sends an empty
        // reaction while pressing star sends "star"; with no stored reaction the default is empty.
        String current = selectedMessage.reactions().getOrDefault(ClientPhoneState.ownerId(), "");
        // Choosing the reaction already given removes it
        PacketDistributor.sendToServer(new ReactGroupMessagePayload(
                initialGroup.id(),
                selectedMessage.sentAt(),
                current.equals(reaction) ? "" : reaction));
        clearSelection();
    }

    private void clearSelection() {
        selectedMessage = null;
        setActionsVisible(false);
    }

    /**
     * The null checks let this run before every action button exists; each button's visibility
     * flag is set the same way.
     */
    private void setActionsVisible(boolean visible) {
        if (replyActionButton != null) {
            replyActionButton.f_93624_ = visible;
        }
        if (heartReactionButton != null) {
            heartReactionButton.f_93624_ = visible;
        }
        if (likeReactionButton != null) {
            likeReactionButton.f_93624_ = visible;
        }
        if (starReactionButton != null) {
            starReactionButton.f_93624_ = visible;
        }
        if (surpriseReactionButton != null) {
            surpriseReactionButton.f_93624_ = visible;
        }
        if (closeActionButton != null) {
            closeActionButton.f_93624_ = visible;
        }
    }

    /**
     * While the input has focus, Enter is consumed even when the input is disabled, so a pending
     * send is not repeated and the key does not reach the base handler.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter sends the message
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && messageInput != null && messageInput.m_93696_()) {
            if (messageInput.f_93623_) {
                sendMessage();
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Each call compares the input text with the last value: a change records activity and reports
     * typing true for nonblank text or false for blank text. After 2.5 seconds with no change,
     * typing is reported stopped.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (messageInput == null) {
            return;
        }
        long now = Util.m_137550_();
        String value = messageInput.m_94155_();
        if (!value.equals(lastTypingValue)) {
            lastTypingValue = value;
            lastTypingActivity = now;
            sendTyping(!value.isBlank());
        }
        if (typingSent && now - lastTypingActivity > 2_500L) {
            sendTyping(false);
        }
    }

    /**
     * Skips when the state is unchanged and it is either false or was sent under 1.5 seconds ago,
     * so a repeated false is never resent while a repeated true is resent at most every 1.5
     * seconds. Example: true last sent at 1000 ms, another true at 2000 is skipped, at 2600 it is
     * sent.
     */
    private void sendTyping(boolean typing) {
        long now = Util.m_137550_();
        if (typing == typingSent && (!typing || now - lastTypingSentAt < 1_500L)) {
            return;
        }
        typingSent = typing;
        lastTypingSentAt = now;
        PacketDistributor.sendToServer(new GroupTypingUpdatePayload(initialGroup.id(), typing));
    }

    /**
     * Reports typing stopped before the base behavior runs.
     */
    @Override
    public void m_7861_() {
        sendTyping(false);
        super.m_7861_();
    }

    /**
     * After the base background, fills the message area from the header's bottom to 41 pixels
     * above the phone bottom with the group appearance, dark or light as
     * ConversationAppearanceRenderer.isDark decides.
     */
    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        super.m_280273_(guiGraphics);
        ConversationAppearance appearance = groupAppearance();
        boolean dark = ConversationAppearanceRenderer.isDark(appearance, isDarkTheme());
        ConversationAppearanceRenderer.renderBackground(
                guiGraphics,
                phoneX,
                phoneY + 60,
                phoneX + phoneWidth,
                phoneY + phoneHeight - 41,
                appearance,
                dark);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A changed send revision means the last send finished. "sent" clears the text, reply,
        // scroll and selection; any other result shows a translation key built from it under
        // screen.jalvoto_smartphones.message.result. In both cases the input row is enabled again.
        if (observedSendRevision != ClientPhoneState.messageSendRevision()) {
            observedSendRevision = ClientPhoneState.messageSendRevision();
            String result = ClientPhoneState.messageSendResult();
            if (result.equals("sent")) {
                messageInput.m_94144_("");
                replyTarget = null;
                messageScrollOffset = 0;
                clearSelection();
                sendStatus = Component.m_237119_();
            } else {
                sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.result." + result);
            }
            messageInput.f_93623_ = true;
            photoButton.f_93623_ = true;
            sendButton.f_93623_ = true;
        }

        // A new state revision rereads the group; if it no longer exists the chat switches to
        // MessagesScreen and nothing more is drawn this frame.
        if (observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            if (findCurrentGroup() == null) {
                f_96541_.m_91152_(new MessagesScreen());
                return;
            }
            int currentSize = currentGroup().messages().size();
            boolean receivedNewMessage = currentSize > observedConversationSize;
            // Keep the scrolled-back view anchored on the same messages when new ones arrive
            if (messageScrollOffset > 0 && currentSize > observedConversationSize) {
                // Example: offset 4 with the count going from 20 to 23 becomes 7, so the same
                // messages stay in view.
                messageScrollOffset += currentSize - observedConversationSize;
            }
            // Clamps to the last message index, so a shrinking list cannot leave the offset past
            // the oldest message.
            messageScrollOffset = Math.min(messageScrollOffset, Math.max(0, currentSize - 1));
            observedConversationSize = currentSize;
            // Only a growth in message count sends another dismiss request.
            if (receivedNewMessage) {
                PacketDistributor.sendToServer(DismissNotificationsPayload.conversation("group", initialGroup.id()));
            }
        }

        // Order matters: base drawing first, then the header band over it, then the menu button on
        // top of the header, then bubbles and the reply strip.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderGroupHeader(guiGraphics);
        if (menuButton != null) {
            menuButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
        renderMessages(guiGraphics);
        renderReplyStrip(guiGraphics);

        // The color depends on the latest send result string, not on the text of sendStatus
        // itself.
        if (!sendStatus.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(
                    guiGraphics,
                    f_96547_,
                    sendStatus,
                    phoneX + phoneWidth / 2,
                    inputY - 12,
                    ClientPhoneState.messageSendResult().equals("sent") ? contentTextColor() : errorTextColor());
        }
    }

    /**
     * Fills the band from the status bar down to 60 pixels with the accent color. The subtitle
     * lists comma-joined typing names in green when anyone is typing, otherwise a participant
     * count using the singular key only for exactly one member.
     */
    private void renderGroupHeader(GuiGraphics guiGraphics) {
        int accent = ClientPhoneState.get().settings().accentColor();
        renderStatusBar(guiGraphics);
        guiGraphics.m_280509_(phoneX, phoneY + STATUS_BAR_HEIGHT, phoneX + phoneWidth, phoneY + 60, accent);
        PhoneSnapshot.Group group = currentGroup();
        GroupIconRenderer.render(guiGraphics, phoneX + 33, phoneY + 23, 30, group.icon(), 0xFF202825);
        PhoneTextRenderer.drawClippedString(guiGraphics, f_96547_, group.name(), phoneX + 70, phoneY + 23, phoneWidth - 125, 0xFFFFFFFF);
        List<String> typingNames = ClientPhoneState.groupTypingNames(group.id());
        Component subtitle = typingNames.isEmpty()
                ? Component.m_237110_(
                group.members().size() == 1
                        ? "screen.jalvoto_smartphones.group.participant"
                        : "screen.jalvoto_smartphones.group.participants",
                group.members().size())
                : Component.m_237110_("screen.jalvoto_smartphones.group.typing", String.join(", ", typingNames));
        PhoneTextRenderer.drawClippedString(
                guiGraphics,
                f_96547_,
                subtitle,
                phoneX + 70,
                phoneY + 40,
                phoneWidth - 125,
                typingNames.isEmpty() ? 0xFFDDE7E1 : 0xFF8BE09D);
        renderHeaderControls(guiGraphics);
    }

    /**
     * Draws the strip in the 20-pixel band above the input with a green left edge; photo messages
     * preview as the photo label instead of their body. The × here is plain text, and the click
     * handler tests its area by coordinates.
     */
    private void renderReplyStrip(GuiGraphics guiGraphics) {
        if (replyTarget == null) {
            return;
        }
        int y = inputY - 23;
        guiGraphics.m_280509_(phoneX + 10, y, phoneX + phoneWidth - 10, inputY - 3, isDarkTheme() ? 0xEE28322E : 0xEEE6ECE8);
        guiGraphics.m_280509_(phoneX + 10, y, phoneX + 13, inputY - 3, 0xFF65B96E);
        String content = replyTarget.hasAttachment()
                ? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
                : replyTarget.body();
        String preview = replyTarget.senderName() + ": " + content;
        PhoneTextRenderer.drawClippedString(guiGraphics, f_96547_, preview, phoneX + 17, y + 6, phoneWidth - 52, contentTextColor());
        PhoneTextRenderer.drawString(guiGraphics, f_96547_, "×", phoneX + phoneWidth - 23, y + 6, contentTextColor(), false);
    }

    /**
     * First pass measures bubbles from the newest message minus the scroll offset toward older
     * ones; second pass reverses them and draws top to bottom so the newest visible bubble ends at
     * the bottom edge. Both hitbox lists are rebuilt here.
     */
    private void renderMessages(GuiGraphics guiGraphics) {
        if (f_96541_.f_91074_ == null) {
            return;
        }
        PhoneSnapshot.Group group = currentGroup();
        List<PhoneGroupMessage> messages = group.messages();
        int top = phoneY + 67;
        // The area loses 22 pixels at the bottom while the reply strip or the action bar is
        // showing.
        int bottom = replyTarget == null && selectedMessage == null ? inputY - 7 : inputY - 29;
        bubbleHitboxes.clear();
        photoHitboxes.clear();
        if (messages.isEmpty()) {
            PhoneTextRenderer.drawCenteredString(
                    guiGraphics,
                    f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.no_messages"),
                    phoneX + phoneWidth / 2,
                    top + 26,
                    secondaryTextColor());
            return;
        }

        // Collect bubbles from the newest (minus the scroll offset) backwards until the area is full
        List<GroupBubble> visible = new ArrayList<>();
        int usedHeight = 0;
        int availableHeight = bottom - top;
        messageScrollOffset = Math.min(messageScrollOffset, Math.max(0, messages.size() - 1));
        for (int index = messages.size() - 1 - messageScrollOffset; index >= 0; index--) {
            PhoneGroupMessage message = messages.get(index);
            List<FormattedCharSequence> lines = message.body().isBlank()
                    ? List.of()
                    : f_96547_.m_92923_(Component.m_237113_(message.body()), phoneWidth - 74);
            // The quoted message is found by matching sentAt within the loaded list; a reply to a
            // message not in the list draws no quote and takes no extra height.
            PhoneGroupMessage repliedTo = message.replyToSentAt() <= 0L
                    ? null
                    : messages.stream()
                    .filter(candidate -> candidate.sentAt() == message.replyToSentAt())
                    .findFirst()
                    .orElse(null);
            // Photo bubbles use a fixed content width of 106; text bubbles use their widest
            // wrapped line plus 14, or 34 when there are no lines.
            int contentWidth = message.hasAttachment()
                    ? 106
                    : lines.stream().mapToInt(f_96547_::m_92724_).max().orElse(20) + 14;
            // At least the sender name's width plus 14 and at most phoneWidth minus 24.
            int bubbleWidth = Math.min(phoneWidth - 24, Math.max(f_96547_.m_92895_(message.senderName()) + 14, contentWidth));
            boolean mine = message.sender().equals(ClientPhoneState.ownerId());
            // Example: someone else's two-line message with a quote and reactions is 20 + 21 + 23
            // + 12 = 76 pixels, while an own one-line message with nothing else is 10 + 10 = 20.
            int bubbleHeight = (message.hasAttachment() ? 54 : 0)
                    + lines.size() * 10
                    + (mine ? 10 : 21)
                    + (repliedTo == null ? 0 : 23)
                    + (message.reactions().isEmpty() ? 0 : 12);
            // The first bubble is always taken even when taller than the area; later ones stop
            // once the next bubble plus its 5-pixel gap would overflow.
            if (!visible.isEmpty() && usedHeight + bubbleHeight + 5 > availableHeight) {
                break;
            }
            visible.add(new GroupBubble(message, lines, bubbleWidth, bubbleHeight, mine, repliedTo));
            usedHeight += bubbleHeight + 5;
        }

        Collections.reverse(visible);
        ConversationAppearance appearance = groupAppearance();
        boolean conversationDark = ConversationAppearanceRenderer.isDark(appearance, isDarkTheme());
        // usedHeight counts a 5-pixel gap after every bubble, so adding 5 back makes the last
        // bubble's bottom land exactly on bottom.
        int y = bottom - usedHeight + 5;
        for (GroupBubble bubble : visible) {
            int x = bubble.mine()
                    ? phoneX + phoneWidth - bubble.width() - 12
                    : phoneX + 12;
            int color = bubble.mine()
                    ? appearance.sentBubbleColor()
                    : (conversationDark ? 0xFF39413E : 0xFFE4E7E3);
            // Two overlapping rectangles, each inset by 3 pixels on one axis, give the bubble cut
            // corners.
            guiGraphics.m_280509_(x + 3, y, x + bubble.width() - 3, y + bubble.height(), color);
            guiGraphics.m_280509_(x, y + 3, x + bubble.width(), y + bubble.height() - 3, color);
            int lineY = y + 5;
            // Only others' bubbles show a sender name, which is why their height allows 11 more
            // pixels than own bubbles.
            if (!bubble.mine()) {
                guiGraphics.m_280056_(f_96547_, clippedRaw(bubble.message().senderName(), bubble.width() - 14), x + 7, lineY, 0xFF65B96E, false);
                lineY += 11;
            }
            if (bubble.repliedTo() != null) {
                int quoteColor = conversationDark ? 0xFF27302C : 0xFFD4DBD6;
                guiGraphics.m_280509_(x + 6, lineY, x + bubble.width() - 6, lineY + 19, quoteColor);
                guiGraphics.m_280509_(x + 6, lineY, x + 9, lineY + 19, 0xFF65B96E);
                String repliedContent = bubble.repliedTo().hasAttachment()
                        ? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
                        : bubble.repliedTo().body();
                String quote = clippedRaw(bubble.repliedTo().senderName() + ": " + repliedContent, bubble.width() - 26);
                guiGraphics.m_280056_(f_96547_, quote, x + 13, lineY + 6, conversationDark ? 0xFFDDE5E0 : 0xFF334039, false);
                lineY += 23;
            }
            int textColor = bubble.mine() || conversationDark ? 0xFFF1F4F2 : 0xFF24352D;
            // Photos draw as a 42-pixel placeholder with the gallery icon and a tap hint rather
            // than the image; the area is recorded so a click opens the photo view.
            if (bubble.message().hasAttachment()) {
                int mediaX = x + 7;
                int mediaY = lineY + 1;
                int mediaWidth = bubble.width() - 14;
                int mediaHeight = 42;
                guiGraphics.m_280509_(mediaX, mediaY, mediaX + mediaWidth, mediaY + mediaHeight, 0xFF080C0E);
                guiGraphics.m_280411_(
                        SmartphoneApps.GALLERY.icon(),
                        mediaX + mediaWidth / 2 - 8,
                        mediaY + 5,
                        16,
                        16,
                        0.0F,
                        0.0F,
                        32,
                        32,
                        32,
                        32);
                PhoneTextRenderer.drawCenteredString(
                        guiGraphics,
                        f_96547_,
                        Component.m_237115_("screen.jalvoto_smartphones.message.tap_to_open_photo"),
                        mediaX + mediaWidth / 2,
                        mediaY + 27,
                        0xFFCDD6D1);
                guiGraphics.m_280637_(mediaX, mediaY, mediaWidth, mediaHeight, 0x885F6C66);
                photoHitboxes.add(new GroupPhotoHitbox(mediaX, mediaY, mediaWidth, mediaHeight, bubble.message().attachmentId()));
                lineY = mediaY + mediaHeight + 3;
            }
            for (FormattedCharSequence line : bubble.lines()) {
                guiGraphics.m_280649_(f_96547_, line, x + 7, lineY, textColor, false);
                lineY += 10;
            }
            // Reactions show as symbols joined by spaces in a pill at the bubble bottom; an
            // unknown key maps to an empty symbol.
            if (!bubble.message().reactions().isEmpty()) {
                String reactions = bubble.message().reactions().values().stream()
                        .map(this::reactionSymbol)
                        .collect(Collectors.joining(" "));
                guiGraphics.m_280509_(
                        x + 6,
                        y + bubble.height() - 13,
                        x + 12 + f_96547_.m_92895_(reactions),
                        y + bubble.height() - 2,
                        conversationDark ? 0xFF202824 : 0xFFE9EDE9);
                guiGraphics.m_280056_(
                        f_96547_,
                        reactions,
                        x + 9,
                        y + bubble.height() - 12,
                        conversationDark ? 0xFFF0F3F1 : 0xFF314039,
                        false);
            }
            // Selection is matched by sentAt, so the highlight follows the message even when a new
            // snapshot supplies a different object.
            if (selectedMessage != null && selectedMessage.sentAt() == bubble.message().sentAt()) {
                guiGraphics.m_280637_(x - 2, y - 2, bubble.width() + 4, bubble.height() + 4, 0xFFFFD66B);
            }
            bubbleHitboxes.add(new GroupBubbleHitbox(x, y, bubble.width(), bubble.height(), bubble.message()));
            y += bubble.height() + 5;
        }
        renderMessageScrollbar(guiGraphics, top, bottom, messages.size(), visible.size());
    }

    /**
     * Hidden when every message fits or there are fewer than two. The thumb is the visible share
     * of the track, at least 12 pixels and never taller than the track.
     */
    private void renderMessageScrollbar(GuiGraphics guiGraphics, int top, int bottom, int totalMessages, int visibleMessages) {
        if (totalMessages <= visibleMessages || totalMessages < 2) {
            return;
        }
        int trackTop = top + 2;
        int trackHeight = Math.max(1, bottom - top - 4);
        int thumbHeight = Math.max(12, trackHeight * visibleMessages / totalMessages);
        thumbHeight = Math.min(trackHeight, thumbHeight);
        int travel = trackHeight - thumbHeight;
        // Example: a 100-pixel track with 5 of 20 visible gives a 25-pixel thumb and 75 pixels of
        // travel; offset 0 puts it at the bottom and offset 19 at the top.
        int maxOffset = totalMessages - 1;
        // Offset 0 shows the newest messages, so the thumb sits at the bottom
        int thumbY = trackTop + travel - Math.round(travel * (messageScrollOffset / (float) maxOffset));
        int x = phoneX + phoneWidth - 5;
        guiGraphics.m_280509_(x, trackTop, x + 2, trackTop + trackHeight, isDarkTheme() ? 0x553D4843 : 0x554E5D55);
        guiGraphics.m_280509_(x - 1, thumbY, x + 3, thumbY + thumbHeight, ClientPhoneState.get().settings().accentColor());
    }

    /**
     * Clamps the offset to 0 through size minus 1; an unchanged value returns early and keeps the
     * selection, while an actual move clears it.
     */
    private void scrollMessages(int amount) {
        int maximum = Math.max(0, currentGroup().messages().size() - 1);
        int next = Math.max(0, Math.min(maximum, messageScrollOffset + amount));
        if (next == messageScrollOffset) {
            return;
        }
        messageScrollOffset = next;
        clearSelection();
    }

    /**
     * Maps the reaction keys sent by the action bar to their display symbols.
     */
    private String reactionSymbol(String reaction) {
        return switch (reaction) {
            case "heart" -> "♥";
            case "like" -> "+";
            case "star" -> "★";
            case "surprise" -> "!";
            default -> "";
        };
    }

    /**
     * Left clicks are tested in order: the header band between the back and call buttons opens the
     * participants screen, the reply strip's close area drops the reply, then photo areas, then
     * bubbles; anything else goes to the base handler.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0
                && mouseX >= phoneX + 31
                && mouseX < phoneX + phoneWidth - 60
                && mouseY >= phoneY + STATUS_BAR_HEIGHT
                && mouseY < phoneY + 60) {
            f_96541_.m_91152_(new GroupParticipantsScreen(currentGroup()));
            return true;
        }
        if (button == 0
                && replyTarget != null
                && mouseX >= phoneX + phoneWidth - 32
                && mouseX <= phoneX + phoneWidth - 8
                && mouseY >= inputY - 25
                && mouseY <= inputY) {
            replyTarget = null;
            return true;
        }
        if (button == 0) {
            for (GroupPhotoHitbox hitbox : photoHitboxes) {
                if (hitbox.contains(mouseX, mouseY)) {
                    f_96541_.m_91152_(new MessagePhotoViewScreen(currentGroup(), hitbox.attachmentId()));
                    return true;
                }
            }
            for (GroupBubbleHitbox hitbox : bubbleHitboxes) {
                if (hitbox.contains(mouseX, mouseY)) {
                    selectedMessage = hitbox.message();
                    setActionsVisible(true);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Scrolling over the message area moves three messages per notch: upward toward older ones,
     * downward toward newer.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (scrollY != 0.0
                && mouseX >= phoneX
                && mouseX < phoneX + phoneWidth
                && mouseY >= phoneY + 60
                && mouseY < inputY) {
            scrollMessages(scrollY > 0.0 ? 3 : -3);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    /**
     * Prefers the live group from ClientPhoneState and falls back to initialGroup, so it never
     * returns null.
     */
    private PhoneSnapshot.Group currentGroup() {
        PhoneSnapshot.Group group = findCurrentGroup();
        return group == null ? initialGroup : group;
    }

    /**
     * Cuts text to fit maxWidth pixels and appends an ellipsis, leaving at least one pixel of room
     * for the kept text.
     */
    private String clippedRaw(String value, int maxWidth) {
        if (f_96547_.m_92895_(value) <= maxWidth) {
            return value;
        }
        String suffix = "…";
        return f_96547_.m_92834_(value, Math.max(1, maxWidth - f_96547_.m_92895_(suffix))) + suffix;
    }

    /**
     * Uses the phone's conversation appearance but swaps in this group's own background,
     * normalized by PhoneWallpapers.
     */
    private ConversationAppearance groupAppearance() {
        ConversationAppearance base = ClientPhoneState.get().conversationAppearance();
        return new ConversationAppearance(
                base.theme(),
                PhoneWallpapers.normalize(currentGroup().background()),
                base.sentBubbleColor(),
                base.readReceipts());
    }

    /**
     * Compares against the initial group id, which stays fixed for this screen.
     */
    public boolean isConversationWith(UUID groupId) {
        return initialGroup.id().equals(groupId);
    }

    /**
     * Linear search by id; null means the group is gone from the client state.
     */
    private PhoneSnapshot.Group findCurrentGroup() {
        return ClientPhoneState.get().groups().stream()
                .filter(group -> group.id().equals(initialGroup.id()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Layout measured in the first pass of renderMessages and reused when drawing.
     */
    private record GroupBubble(
            PhoneGroupMessage message,
            List<FormattedCharSequence> lines,
            int width,
            int height,
            boolean mine,
            PhoneGroupMessage repliedTo) {
    }

    /**
     * All four edges are inclusive, so a click on the right or bottom border line still counts.
     */
    private record GroupBubbleHitbox(int x, int y, int width, int height, PhoneGroupMessage message) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }

    /**
     * Uses the same inclusive edge test as the bubble hitbox and carries the attachment id for the
     * photo view.
     */
    private record GroupPhotoHitbox(int x, int y, int width, int height, UUID attachmentId) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}
