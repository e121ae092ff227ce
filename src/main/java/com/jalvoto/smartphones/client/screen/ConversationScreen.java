/*
 * Shows a chat with one contact and lets the player send text, replies, reactions and photos,
 * place a call or open the profile. Messages are read from ClientPhoneState and drawn with the
 * newest at the bottom. The scroll offset counts how many of the newest messages are skipped.
 * Every action goes to the server as a payload, and the screen never changes message data locally.
 * Each frame, render compares its saved revision counters with ClientPhoneState to catch a server
 * reply to a send or fresh conversation data. Tick handles the typing indicator and saves the
 * draft once the input has been idle.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.data.PhoneMessage;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.MarkConversationReadPayload;
import com.jalvoto.smartphones.network.payload.ReactMessagePayload;
import com.jalvoto.smartphones.network.payload.SaveMessageDraftPayload;
import com.jalvoto.smartphones.network.payload.SendMessagePayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;
import com.jalvoto.smartphones.network.payload.TypingUpdatePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class ConversationScreen extends PhoneScreen {
	/**
	 * The contact given at construction. Its id keys drafts, payloads and message filtering, while
	 * currentContact() looks up a fresher copy with the same id.
	 */
	private final PhoneSnapshot.Contact initialContact;
	private final PlayerAvatar avatar;
	private TypingEditBox messageInput;
	private int inputY;
	private MessageMenuButton menuButton;
	private Button sendButton;
	private MessageAttachmentButton photoButton;
	/**
	 * Last values seen of ClientPhoneState.revision() and messageSendRevision(). Render acts once
	 * on each change and then stores the new value.
	 */
	private long observedRevision;
	private long observedSendRevision;
	private Component sendStatus = Component.m_237119_();
	/**
	 * When true, the input, photo and send widgets start with f_93623_ false and the status reads
	 * "sending photo". They only change once a send result arrives in render.
	 */
	private final boolean photoSending;
	/**
	 * A value of -1 means none was given. Otherwise it seeds observedSendRevision, so any send
	 * result with a later revision is handled on the first frame.
	 */
	private final long initialSendRevision;
	/**
	 * Both hitbox lists are cleared and rebuilt by renderMessages each frame. Clicks test against
	 * the layout from the last frame drawn.
	 */
	private final List<BubbleHitbox> bubbleHitboxes = new ArrayList<>();
	private final List<PhotoHitbox> photoHitboxes = new ArrayList<>();
	/**
	 * A selected message shows the reply and reaction row. replyTarget is the message whose sentAt
	 * is attached to the next send.
	 */
	private PhoneMessage selectedMessage;
	private PhoneMessage replyTarget;
	private Button replyActionButton;
	private Button heartReactionButton;
	private Button likeReactionButton;
	private Button starReactionButton;
	private Button surpriseReactionButton;
	private Button closeActionButton;
	/**
	 * Typing and draft bookkeeping used by tick: the last input text seen, when it last changed,
	 * and what was last sent to the server.
	 */
	private String lastTypingValue = "";
	private long lastTypingActivity;
	private long lastTypingSentAt;
	private boolean typingSent;
	private String savedDraftValue = "";
	private long draftChangedAt;
	/**
	 * Number of newest messages skipped when laying out bubbles. 0 shows the newest, and it is
	 * clamped to at most the message count minus one.
	 */
	private int messageScrollOffset;
	/**
	 * Conversation size at the last revision change, used to shift the scroll offset when messages
	 * arrive.
	 */
	private int observedConversationSize;

	public ConversationScreen(final PhoneSnapshot.Contact contact) {
		this(contact, false);
	}

	/**
	 * Package-level variant used when a photo send is in flight. It passes -1 so the current send
	 * revision is used as the baseline.
	 */
	ConversationScreen(final PhoneSnapshot.Contact contact, final boolean photoSending) {
		this(contact, photoSending, -1);
	}

	ConversationScreen(final PhoneSnapshot.Contact contact,
			final boolean photoSending,
			final long initialSendRevision) {
		super(Component.m_237113_(contact.name()));
		this.initialContact = contact;
		this.avatar = new PlayerAvatar(contact.id(), contact.name());
		this.photoSending = photoSending;
		this.initialSendRevision = initialSendRevision;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		this.m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"),
				button -> this.f_96541_.m_91152_(new MessagesScreen())).bounds(this.phoneX + 8,
						this.phoneY + 28,
						20,
						20).build());
		this.menuButton = this.m_142416_(new MessageMenuButton(this.phoneX + this.phoneWidth - 28,
				this.phoneY + 28,
				Component.m_237115_("screen.jalvoto_smartphones.conversation_options"),
				() -> this.f_96541_.m_91152_(new ConversationOptionsScreen(this.currentContact()))));
		final ConversationCallButton callButton = this.m_142416_(new ConversationCallButton(this.phoneX + this.phoneWidth - 56,
				this.phoneY + 27,
				Component.m_237115_("screen.jalvoto_smartphones.phone.call"),
				this::startDirectCall));
		// Rows below are placed relative to inputY: the action row 28 above it, the reply strip 17
		// above and the status text 12 above.
		this.inputY = this.phoneY + this.phoneHeight - 34;
		this.messageInput = new TypingEditBox(this.f_96547_,
				this.phoneX + 10,
				this.inputY,
				this.phoneWidth - 88,
				20,
				Component.m_237115_("screen.jalvoto_smartphones.message_hint"));
		this.messageInput.m_94199_(512);
		this.messageInput.m_257771_(Component.m_237115_("screen.jalvoto_smartphones.message_hint"));
		// savedDraftValue is set to the restored draft, so tick does not save it again as a
		// change.
		this.savedDraftValue = ClientPhoneState.messageDraft(this.initialContact.id());
		this.messageInput.m_94144_(this.savedDraftValue);
		this.m_142416_(this.messageInput);
		this.photoButton = this.m_142416_(new MessageAttachmentButton(this.phoneX + this.phoneWidth - 73,
				this.inputY,
				this::openPhotoPicker));
		this.sendButton = this.m_142416_(PhoneButton
				.builder(Component.m_237113_("\u27a4"), button -> this.sendMessage())
				.bounds(this.phoneX + this.phoneWidth - 43, this.inputY, 33, 20)
				.tooltip(Tooltip.m_257550_(Component.m_237115_("screen.jalvoto_smartphones.send")))
				.build());
		// The reply button, four reaction buttons and close button sit side by side, from
		// phoneX+10 to phoneX+228.
		final int actionY = this.inputY - 28;
		this.replyActionButton = this.m_142416_(PhoneButton
				.builder(Component.m_237115_("screen.jalvoto_smartphones.message.reply"), button -> this.beginReply())
				.bounds(this.phoneX + 10, actionY, 62, 18)
				.build());
		this.heartReactionButton = this.reactionButton(this.phoneX + 76, actionY, "\u2665", "heart");
		this.likeReactionButton = this.reactionButton(this.phoneX + 106, actionY, "+", "like");
		this.starReactionButton = this.reactionButton(this.phoneX + 136, actionY, "\u2605", "star");
		this.surpriseReactionButton = this.reactionButton(this.phoneX + 166, actionY, "!", "surprise");
		this.closeActionButton = this.m_142416_(PhoneButton
				.builder(Component.m_237113_("\u00d7"), button -> this.clearSelection())
				.bounds(this.phoneX + 200, actionY, 28, 18)
				.build());
		// Hidden until a bubble is clicked.
		this.setActionButtonsVisible(false);
		// A contact on the owner's block list turns off calling, typing and sending. A pending
		// photo send only turns off the input row.
		final boolean blocked = this.blockedByMe();
		callButton.f_93623_ = !blocked;
		final boolean active = !blocked && !this.photoSending;
		this.messageInput.f_93623_ = active;
		this.photoButton.f_93623_ = active;
		this.sendButton.f_93623_ = active;
		if (blocked) {
			this.sendStatus = Component.m_237115_("screen.jalvoto_smartphones.contact_blocked_message");
		} else if (this.photoSending) {
			this.sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.sending_photo");
		}
		this.m_264313_(this.messageInput);
		// Seeded with the restored draft, so the first tick does not count it as fresh typing and
		// send a typing update.
		this.lastTypingValue = this.messageInput.m_94155_();
		this.observedRevision = ClientPhoneState.revision();
		this.observedSendRevision = this.initialSendRevision >= 0
				? this.initialSendRevision
				: ClientPhoneState.messageSendRevision();
		// Baseline for the scroll anchoring done in render.
		this.observedConversationSize = this.conversationMessages().size();
		this.markIncomingAsRead();
	}

	/**
	 * When a call is already active, it only reopens the call screen and sends no new payload.
	 * Otherwise it sends a start request to the current contact's id and opens the call screen for
	 * that contact.
	 */
	private void startDirectCall() {
		if (ClientCallState.active()) {
			this.f_96541_.m_91152_(new PhoneCallScreen(this));
			return;
		}
		final PhoneSnapshot.Contact contact = this.currentContact();
		PacketDistributor.sendToServer(new StartPhoneCallPayload(contact.id()));
		this.f_96541_.m_91152_(new PhoneCallScreen(this, contact));
	}

	/**
	 * Requires the "gallery" app to be installed, and shows a status instead when it is not. It
	 * stops the typing indicator before switching screens.
	 */
	private void openPhotoPicker() {
		if (this.blockedByMe()) {
			return;
		}
		if (!ClientPhoneState.get().appInstalled("gallery")) {
			this.sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.gallery_required");
			return;
		}
		this.sendTyping(false);
		this.f_96541_.m_91152_(new MessagePhotoPickerScreen(this.currentContact()));
	}

	/**
	 * Text that is empty after stripping is ignored. The reply reference is the target's sentAt,
	 * or 0 for no reply. The input text stays in place here and is only cleared when render sees a
	 * "sent" result. Until any result arrives, the three input widgets keep f_93623_ false, so
	 * Enter and tick are also idle.
	 */
	private void sendMessage() {
		final String body = this.messageInput.m_94155_().strip();
		if (body.isEmpty()) {
			return;
		}
		if (this.blockedByMe()) {
			this.sendStatus = Component.m_237115_("screen.jalvoto_smartphones.contact_blocked_message");
			return;
		}
		PacketDistributor.sendToServer(new SendMessagePayload(this.initialContact.id(),
				body,
				this.replyTarget == null ? 0 : this.replyTarget.sentAt()));
		this.sendTyping(false);
		this.sendButton.f_93623_ = false;
		this.photoButton.f_93623_ = false;
		this.messageInput.f_93623_ = false;
		this.sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.sending");
	}

	/**
	 * The reaction id serves both as the payload value and as the suffix of the tooltip key. Each
	 * symbol matches what reactionSymbol maps that id to.
	 */
	private Button reactionButton(final int x, final int y, final String symbol, final String reaction) {
		return this.m_142416_(PhoneButton
				.builder(Component.m_237113_(symbol), button -> this.react(reaction))
				.bounds(x, y, 28, 18)
				.tooltip(Tooltip.m_257550_(Component.m_237115_("screen.jalvoto_smartphones.message.reaction." + reaction)))
				.build());
	}

	/**
	 * Keeps the selected message as the reply target, hides the action row and focuses the input
	 * so typing can continue at once.
	 */
	private void beginReply() {
		if (this.selectedMessage == null) {
			return;
		}
		this.replyTarget = this.selectedMessage;
		this.clearSelection();
		this.m_264313_(this.messageInput);
	}

	/**
	 * The message is identified by its sentAt. For example, if the own reaction is "heart",
	 * pressing heart sends "" and pressing star sends "star". The selection is cleared afterwards
	 * either way.
	 */
	private void react(final String reaction) {
		if (this.selectedMessage == null) {
			return;
		}
		final String current = this.ownReaction(this.selectedMessage);
		// Choosing the reaction already set removes it
		PacketDistributor.sendToServer(new ReactMessagePayload(this.initialContact.id(),
				this.selectedMessage.sentAt(),
				current.equals(reaction) ? "" : reaction));
		this.clearSelection();
	}

	/**
	 * Picks the reaction slot that belongs to the owner: senderReaction if the owner sent the
	 * message, recipientReaction otherwise. It returns "" while f_91074_ is null.
	 */
	private String ownReaction(final PhoneMessage message) {
		if (this.f_96541_.f_91074_ == null) {
			return "";
		}
		return message.sender().equals(ClientPhoneState.ownerId())
				? message.senderReaction()
				: message.recipientReaction();
	}

	private void clearSelection() {
		this.selectedMessage = null;
		this.setActionButtonsVisible(false);
	}

	/**
	 * Each button is null-checked, so the method can run before init has built them.
	 */
	private void setActionButtonsVisible(final boolean visible) {
		if (this.replyActionButton != null) {
			this.replyActionButton.f_93624_ = visible;
		}
		if (this.heartReactionButton != null) {
			this.heartReactionButton.f_93624_ = visible;
		}
		if (this.likeReactionButton != null) {
			this.likeReactionButton.f_93624_ = visible;
		}
		if (this.starReactionButton != null) {
			this.starReactionButton.f_93624_ = visible;
		}
		if (this.surpriseReactionButton != null) {
			this.surpriseReactionButton.f_93624_ = visible;
		}
		if (this.closeActionButton != null) {
			this.closeActionButton.f_93624_ = visible;
		}
	}

	@Override
	public void m_280273_(final GuiGraphics graphics) {
		super.m_280273_(graphics);
		final ConversationAppearance appearance = ClientPhoneState.get().conversationAppearance();
		final boolean dark = ConversationAppearanceRenderer.isDark(appearance, this.isDarkTheme());
		ConversationAppearanceRenderer.renderBackground(graphics,
				this.phoneX,
				this.phoneY + 60,
				this.phoneX + this.phoneWidth,
				this.phoneY + this.phoneHeight - 41,
				appearance,
				dark);
	}

	@Override
	public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
				&& this.messageInput != null
				&& this.messageInput.m_93696_()
				&& this.messageInput.f_93623_) {
			this.sendMessage();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public void m_88315_(final GuiGraphics graphics,
			final int mouseX,
			final int mouseY,
			final float partialTick) {
		// A "sent" result clears the input, the local draft, the server draft, the reply target,
		// the scroll position and the selection. Any other result becomes a status from the key
		// suffix "message.result." plus the result. In both cases the input row is turned back on
		// unless the contact is blocked.
		if (this.observedSendRevision != ClientPhoneState.messageSendRevision()) {
			this.observedSendRevision = ClientPhoneState.messageSendRevision();
			final String result = ClientPhoneState.messageSendResult();
			if (result.equals("sent")) {
				this.messageInput.m_94144_("");
				ClientPhoneState.setLocalDraft(this.initialContact.id(), "");
				this.savedDraftValue = "";
				PacketDistributor.sendToServer(new SaveMessageDraftPayload(this.initialContact.id(), ""));
				this.replyTarget = null;
				this.messageScrollOffset = 0;
				this.clearSelection();
				this.sendStatus = Component.m_237119_();
			} else {
				this.sendStatus = Component.m_237115_("screen.jalvoto_smartphones.message.result." + result);
			}
			final boolean active = !this.blockedByMe();
			this.messageInput.f_93623_ = active;
			this.photoButton.f_93623_ = active;
			this.sendButton.f_93623_ = active;
		}
		if (this.observedRevision != ClientPhoneState.revision()) {
			this.observedRevision = ClientPhoneState.revision();
			final int currentSize = this.conversationMessages().size();
			// Keep the scrolled-back view anchored when new messages arrive
			if (this.messageScrollOffset > 0 && currentSize > this.observedConversationSize) {
				this.messageScrollOffset += currentSize - this.observedConversationSize;
			}
			// Clamped after anchoring. For example, offset 4 with the size growing from 10 to 13
			// becomes 7, and it is capped at 12.
			this.messageScrollOffset = Math.min(this.messageScrollOffset, Math.max(0, currentSize - 1));
			this.observedConversationSize = currentSize;
			this.markIncomingAsRead();
		}
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		this.renderConversationHeader(graphics);
		if (this.menuButton != null) {
			this.menuButton.m_88315_(graphics, mouseX, mouseY, partialTick);
		}
		this.renderMessages(graphics);
		this.renderReplyTarget(graphics);
		// Error colour when the contact is blocked or the last send result was "blocked".
		// Otherwise the normal content colour is used.
		if (!this.sendStatus.getString().isEmpty()) {
			PhoneTextRenderer.drawCenteredString(graphics,
					this.f_96547_,
					this.sendStatus,
					this.phoneX + this.phoneWidth / 2,
					this.inputY - 12,
					this.blockedByMe()
							|| ClientPhoneState.messageSendResult().equals("blocked")
							? this.errorTextColor()
							: this.contentTextColor());
		}
	}

	/**
	 * Draws the status bar, the accent header band, the framed avatar and the clipped display
	 * name. Below the name it shows "typing" in green when the contact is typing, or the presence
	 * label in its colour otherwise.
	 */
	private void renderConversationHeader(final GuiGraphics graphics) {
		final int accent = ClientPhoneState.get().settings().accentColor();
		this.renderStatusBar(graphics);
		graphics.m_280509_(this.phoneX, this.phoneY + STATUS_BAR_HEIGHT, this.phoneX + this.phoneWidth, this.phoneY + 60, accent);
		graphics.m_280509_(this.phoneX + 31, this.phoneY + 21, this.phoneX + 65, this.phoneY + 55, 0xFF111512);
		this.avatar.render(graphics, this.phoneX + 33, this.phoneY + 23, 30);
		final PhoneSnapshot.Contact contact = this.currentContact();
		PhoneTextRenderer.drawClippedString(graphics,
				this.f_96547_,
				ClientPhoneState.displayName(contact),
				this.phoneX + 70,
				this.phoneY + 23,
				this.phoneWidth - 125,
				0xFFFFFFFF);
		final boolean typing = ClientPhoneState.isTyping(contact.id());
		final Component presence = typing
				? Component.m_237115_("screen.jalvoto_smartphones.message.typing")
				: PresenceUi.label(contact.status());
		final int presenceColor = typing ? 0xFF72D892 : PresenceUi.color(contact.status(), true);
		final int dotX = this.phoneX + 73;
		final int dotY = this.phoneY + 44;
		// Two overlapping rectangles make a 6×6 dot with its corners cut off.
		graphics.m_280509_(dotX - 2, dotY - 3, dotX + 2, dotY + 3, presenceColor);
		graphics.m_280509_(dotX - 3, dotY - 2, dotX + 3, dotY + 2, presenceColor);
		PhoneTextRenderer.drawClippedString(graphics,
				this.f_96547_,
				presence,
				this.phoneX + 80,
				this.phoneY + 39,
				this.phoneWidth - 135,
				presenceColor);
		this.renderHeaderControls(graphics);
	}

	/**
	 * Draws the reply preview strip above the input, with a photo label in place of the body for
	 * attachments. The × drawn at x+width-9 works out to phoneX+phoneWidth-57, which is where the
	 * click handler's dismiss area begins.
	 */
	private void renderReplyTarget(final GuiGraphics graphics) {
		if (this.replyTarget == null) {
			return;
		}
		final int x = this.phoneX + 38;
		final int y = this.inputY - 17;
		final int width = this.phoneWidth - 86;
		graphics.m_280509_(x, y, x + width, y + 14, this.isDarkTheme() ? 0xEE303A36 : 0xEEE5EBE6);
		graphics.m_280509_(x, y, x + 3, y + 14, ClientPhoneState.get().settings().accentColor());
		final String sender = this.f_96541_.f_91074_ != null
				&& this.replyTarget.sender().equals(ClientPhoneState.ownerId())
				? Component.m_237115_("screen.jalvoto_smartphones.message.you").getString()
				: ClientPhoneState.displayName(this.currentContact());
		final String repliedContent = this.replyTarget.hasAttachment()
				? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
				: this.replyTarget.body();
		final String preview = sender + ": " + repliedContent;
		PhoneTextRenderer.drawClippedString(graphics,
				this.f_96547_,
				preview,
				x + 7,
				y + 3,
				width - 12,
				this.contentTextColor());
		PhoneTextRenderer.drawString(graphics,
				this.f_96547_,
				Component.m_237113_("\u00d7"),
				x + width - 9,
				y + 3,
				this.contentTextColor(),
				false);
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		if (this.messageInput == null || !this.messageInput.f_93623_) {
			return;
		}
		final long now = Util.m_137550_();
		final String value = this.messageInput.m_94155_();
		// Each change updates the local draft at once. The server copy waits for the idle check
		// below. Blank text counts as stopping typing.
		if (!value.equals(this.lastTypingValue)) {
			this.lastTypingValue = value;
			this.lastTypingActivity = now;
			this.draftChangedAt = now;
			ClientPhoneState.setLocalDraft(this.initialContact.id(), value);
			if (!value.isBlank()) {
				this.sendTyping(true);
			} else {
				this.sendTyping(false);
			}
		}
		// After 2.5 seconds with no edits, "stopped typing" is sent once.
		if (this.typingSent && now - this.lastTypingActivity > 2500) {
			this.sendTyping(false);
		}
		// Persist the draft once the input has been idle for a moment
		if (!value.equals(this.savedDraftValue) && now - this.draftChangedAt >= 650) {
			this.saveDraft(value);
		}
	}

	/**
	 * Example: "typing" sent at t=0 is dropped again at t=1000 and re-sent at t=1600. A second
	 * "stopped" is always dropped while typingSent is false.
	 */
	private void sendTyping(final boolean typing) {
		final long now = Util.m_137550_();
		// Repeat a "typing" update only after a delay; never repeat "stopped typing"
		if (typing == this.typingSent && (!typing || now - this.lastTypingSentAt < 1500)) {
			return;
		}
		this.typingSent = typing;
		this.lastTypingSentAt = now;
		PacketDistributor.sendToServer(new TypingUpdatePayload(this.initialContact.id(), typing));
	}

	@Override
	public void m_7861_() {
		this.sendTyping(false);
		if (this.messageInput != null && !this.messageInput.m_94155_().equals(this.savedDraftValue)) {
			this.saveDraft(this.messageInput.m_94155_());
		}
		super.m_7861_();
	}

	/**
	 * Updates savedDraftValue, the local draft and the server draft together, so tick and close
	 * see the draft as saved.
	 */
	private void saveDraft(final String draft) {
		this.savedDraftValue = draft;
		ClientPhoneState.setLocalDraft(this.initialContact.id(), draft);
		PacketDistributor.sendToServer(new SaveMessageDraftPayload(this.initialContact.id(), draft));
	}

	/**
	 * Returns the contact entry from the current snapshot with the same id, for an up-to-date name
	 * and status. It falls back to the original if the contact is gone.
	 */
	private PhoneSnapshot.Contact currentContact() {
		return ClientPhoneState.get().contacts().stream()
				.filter(contact -> contact.id().equals(this.initialContact.id()))
				.findFirst()
				.orElse(this.initialContact);
	}

	/**
	 * Compares only the id given at construction.
	 */
	public boolean isConversationWith(final UUID contactId) {
		return this.initialContact.id().equals(contactId);
	}

	/**
	 * Lays out in two passes. The first walks back from the newest message minus the scroll
	 * offset, measuring each bubble until the area is full. The second reverses the list and draws
	 * from top to bottom so the last bubble ends at `bottom`. The area shrinks when the action row
	 * (35 pixels) or the reply strip (22 pixels) is showing.
	 */
	private void renderMessages(final GuiGraphics graphics) {
		if (this.f_96541_.f_91074_ == null) {
			return;
		}
		this.bubbleHitboxes.clear();
		this.photoHitboxes.clear();
		final ConversationAppearance appearance = ClientPhoneState.get().conversationAppearance();
		final boolean conversationDark = ConversationAppearanceRenderer.isDark(appearance, this.isDarkTheme());
		final List<PhoneMessage> messages = this.conversationMessages();
		final int top = this.phoneY + 67;
		final int bottom = this.selectedMessage != null
				? this.inputY - 35
				: this.replyTarget != null
				? this.inputY - 22
				: this.inputY - 7;
		if (messages.isEmpty()) {
			PhoneTextRenderer.drawCenteredString(graphics,
					this.f_96547_,
					Component.m_237115_("screen.jalvoto_smartphones.no_messages"),
					this.phoneX + this.phoneWidth / 2,
					top + 26,
					this.secondaryTextColor());
			return;
		}
		final List<ChatBubble> visible = new ArrayList<>();
		int usedHeight = 0;
		final int availableHeight = bottom - top;
		this.messageScrollOffset = Math.min(this.messageScrollOffset,
				Math.max(0, messages.size() - 1));
		// Collect bubbles from the newest (minus scroll offset) backwards until the area is full
		for (int index = messages.size() - 1 - this.messageScrollOffset; index >= 0; index--) {
			final PhoneMessage message = messages.get(index);
			// A blank body gives no text lines, as with a photo-only message, and its height then
			// comes from the other terms.
			final List<FormattedCharSequence> lines = message.body().isBlank()
					? List.of()
					: this.f_96547_.m_92923_(Component.m_237113_(message.body()), this.phoneWidth - 74);
			// Width is 106 for attachments, otherwise the widest wrapped line plus 14, or 34 with
			// no lines. A quoted reply widens it to at least 118, and everything is capped at
			// phoneWidth-40.
			int bubbleWidth = message.hasAttachment()
					? 106
					: lines.stream().mapToInt(this.f_96547_::m_92724_).max().orElse(20) + 14;
			final boolean mine = message.sender().equals(ClientPhoneState.ownerId());
			// The quoted message is found by sentAt among this conversation's messages only. If it
			// is not found, the bubble is drawn without a quote.
			final PhoneMessage repliedTo = message.replyToSentAt() <= 0 ? null : messages.stream()
					.filter(candidate -> candidate.sentAt() == message.replyToSentAt())
					.findFirst()
					.orElse(null);
			if (repliedTo != null) {
				bubbleWidth = Math.max(bubbleWidth, 118);
			}
			bubbleWidth = Math.min(this.phoneWidth - 40, bubbleWidth);
			final boolean hasReactions = !message.senderReaction().isBlank()
					|| !message.recipientReaction().isBlank();
			// Example: an own text message of two lines with a quote and no reactions is 0 + 20 +
			// 16 + 23 + 0 = 59 pixels tall.
			final int bubbleHeight = (message.hasAttachment() ? 54 : 0)
					+ lines.size() * 10
					+ (mine ? 16 : 10)
					+ (repliedTo == null ? 0 : 23)
					+ (hasReactions ? 12 : 0);
			// The first bubble is added even if it alone overflows, so the newest visible message
			// always shows.
			if (!visible.isEmpty() && usedHeight + bubbleHeight + 5 > availableHeight) {
				break;
			}
			visible.add(new ChatBubble(message,
					repliedTo,
					lines,
					bubbleWidth,
					bubbleHeight,
					mine,
					message.read(),
					message.readReceiptEligible(),
					message.attachmentId()));
			usedHeight += bubbleHeight + 5;
		}
		Collections.reverse(visible);
		// usedHeight includes a 5-pixel gap after every bubble, so adding 5 back makes the last
		// bubble end exactly at `bottom`.
		int y = bottom - usedHeight + 5;
		for (final ChatBubble bubble : visible) {
			final int x = bubble.mine()
					? this.phoneX + this.phoneWidth - bubble.width() - 12
					: this.phoneX + 12;
			final int color = bubble.mine()
					? appearance.sentBubbleColor()
					: conversationDark
					? 0xFF39413E
					: 0xFFE4E7E3;
			// Two overlapping rectangles give the bubble cut corners.
			graphics.m_280509_(x + 3, y, x + bubble.width() - 3, y + bubble.height(), color);
			graphics.m_280509_(x, y + 3, x + bubble.width(), y + bubble.height() - 3, color);
			// Selection is matched by sentAt, because the bubble list is rebuilt every frame.
			if (this.selectedMessage != null && this.selectedMessage.sentAt() == bubble.message().sentAt()) {
				graphics.m_280637_(x - 2,
						y - 2,
						bubble.width() + 4,
						bubble.height() + 4,
						ClientPhoneState.get().settings().accentColor());
			}
			this.bubbleHitboxes.add(new BubbleHitbox(x, y, bubble.width(), bubble.height(), bubble.message()));
			int lineY = y + 5;
			final int textColor = bubble.mine() || conversationDark ? 0xFFF1F4F2 : 0xFF24352D;
			if (bubble.repliedTo() != null) {
				final int quoteColor = conversationDark || bubble.mine()
						? 0x66202825
						: 0x55FFFFFF;
				graphics.m_280509_(x + 6, lineY, x + bubble.width() - 6, lineY + 19, quoteColor);
				graphics.m_280509_(x + 6, lineY, x + 9, lineY + 19, ClientPhoneState.get().settings().accentColor());
				final String quoteSender = bubble.repliedTo().sender().equals(ClientPhoneState.ownerId())
						? Component.m_237115_("screen.jalvoto_smartphones.message.you").getString()
						: ClientPhoneState.displayName(this.currentContact());
				PhoneTextRenderer.drawClippedString(graphics,
						this.f_96547_,
						quoteSender,
						x + 13,
						lineY + 2,
						bubble.width() - 24,
						0xFFE4C66E);
				final String repliedContent = bubble.repliedTo().hasAttachment()
						? Component.m_237115_("screen.jalvoto_smartphones.message.photo_preview").getString()
						: bubble.repliedTo().body();
				PhoneTextRenderer.drawClippedString(graphics,
						this.f_96547_,
						repliedContent,
						x + 13,
						lineY + 11,
						bubble.width() - 24,
						textColor);
				lineY += 23;
			}
			// Shows a gallery icon placeholder with a hint, not the photo itself. The hitbox marks
			// the photo as received when the contact sent it.
			if (bubble.attachmentId() != null) {
				final int mediaX = x + 7;
				final int mediaY = lineY + 1;
				final int mediaWidth = bubble.width() - 14;
				final int mediaHeight = 42;
				graphics.m_280509_(mediaX, mediaY, mediaX + mediaWidth, mediaY + mediaHeight, 0xFF080C0E);
				graphics.m_280411_(SmartphoneApps.GALLERY.icon(),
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
				PhoneTextRenderer.drawCenteredString(graphics,
						this.f_96547_,
						Component.m_237115_("screen.jalvoto_smartphones.message.tap_to_open_photo"),
						mediaX + mediaWidth / 2,
						mediaY + 27,
						0xFFCDD6D1);
				graphics.m_280637_(mediaX, mediaY, mediaWidth, mediaHeight, 0x885F6C66);
				this.photoHitboxes.add(new PhotoHitbox(mediaX,
						mediaY,
						mediaWidth,
						mediaHeight,
						bubble.attachmentId(),
						!bubble.mine()));
				lineY = mediaY + mediaHeight + 3;
			}
			for (final FormattedCharSequence line : bubble.lines()) {
				graphics.m_280649_(this.f_96547_, line, x + 7, lineY, textColor, false);
				lineY += 10;
			}
			if (!bubble.message().senderReaction().isBlank()
					|| !bubble.message().recipientReaction().isBlank()) {
				this.renderReactions(graphics,
						bubble.message(),
						x + 6,
						y + bubble.height() - 13,
						bubble.mine() || conversationDark);
			}
			// Only the owner's messages get the eye. It shows as read only when the message is
			// eligible for receipts and is read.
			if (bubble.mine()) {
				ReadReceiptRenderer.renderEye(graphics,
						x + bubble.width() - 17,
						y + bubble.height() - 10,
						bubble.receiptEligible() && bubble.read());
			}
			y += bubble.height() + 5;
		}
		this.renderMessageScrollbar(graphics, top, bottom, messages.size(), visible.size());
	}

	/**
	 * Filters the full message list each call, keeping its order, with the newest expected last by
	 * the layout code.
	 */
	private List<PhoneMessage> conversationMessages() {
		final UUID ownId = ClientPhoneState.ownerId();
		return ClientPhoneState.get().messages().stream()
				.filter(message -> this.belongsTo(message, ownId))
				.toList();
	}

	/**
	 * Hidden when every message fits or there are fewer than 2. Example: a track of 100, 3 of 10
	 * messages visible and offset 0 gives a thumb of 30 at trackTop+70. Offset 9 moves it to
	 * trackTop. maxOffset is at least 1 here, so the division is never by zero.
	 */
	private void renderMessageScrollbar(final GuiGraphics graphics,
			final int top,
			final int bottom,
			final int totalMessages,
			final int visibleMessages) {
		if (totalMessages <= visibleMessages || totalMessages < 2) {
			return;
		}
		final int trackTop = top + 2;
		final int trackHeight = Math.max(1, bottom - top - 4);
		int thumbHeight = Math.max(12, trackHeight * visibleMessages / totalMessages);
		thumbHeight = Math.min(trackHeight, thumbHeight);
		final int travel = trackHeight - thumbHeight;
		final int maxOffset = totalMessages - 1;
		// Offset 0 shows the newest messages, so the thumb sits at the bottom of the track
		final int thumbY = trackTop + travel
				- Math.round(travel * ((float) this.messageScrollOffset / maxOffset));
		final int x = this.phoneX + this.phoneWidth - 5;
		graphics.m_280509_(x,
				trackTop,
				x + 2,
				trackTop + trackHeight,
				this.isDarkTheme() ? 0x553D4843 : 0x554E5D55);
		graphics.m_280509_(x - 1,
				thumbY,
				x + 3,
				thumbY + thumbHeight,
				ClientPhoneState.get().settings().accentColor());
	}

	/**
	 * The result is clamped to the range 0 to count-1. The selection is cleared only when the
	 * offset actually moves, because the bubbles shift.
	 */
	private void scrollMessages(final int amount) {
		final int maximum = Math.max(0, this.conversationMessages().size() - 1);
		final int next = Math.max(0, Math.min(maximum, this.messageScrollOffset + amount));
		if (next == this.messageScrollOffset) {
			return;
		}
		this.messageScrollOffset = next;
		this.clearSelection();
	}

	/**
	 * When both sides chose the same reaction, one badge shows the symbol with " 2". Otherwise up
	 * to two badges are drawn, sender first, 3 pixels apart.
	 */
	private void renderReactions(final GuiGraphics graphics,
			final PhoneMessage message,
			final int x,
			final int y,
			final boolean dark) {
		final String sender = message.senderReaction();
		final String recipient = message.recipientReaction();
		if (!sender.isBlank() && sender.equals(recipient)) {
			this.drawReactionBadge(graphics, this.reactionSymbol(sender) + " 2", x, y, dark);
			return;
		}
		int next = x;
		if (!sender.isBlank()) {
			next += this.drawReactionBadge(graphics, this.reactionSymbol(sender), next, y, dark) + 3;
		}
		if (!recipient.isBlank()) {
			this.drawReactionBadge(graphics, this.reactionSymbol(recipient), next, y, dark);
		}
	}

	/**
	 * The badge is at least 14 wide, and wider for longer symbols. It returns its width so the
	 * caller can place the next badge.
	 */
	private int drawReactionBadge(final GuiGraphics graphics,
			final String symbol,
			final int x,
			final int y,
			final boolean dark) {
		final int width = Math.max(14, this.f_96547_.m_92895_(symbol) + 8);
		final int color = dark ? 0xDD202825 : 0xDDF2F4EF;
		graphics.m_280509_(x + 2, y, x + width - 2, y + 11, color);
		graphics.m_280509_(x, y + 2, x + width, y + 9, color);
		PhoneTextRenderer.drawCenteredString(graphics,
				this.f_96547_,
				Component.m_237113_(symbol),
				x + width / 2,
				y + 1,
				dark ? 0xFFFFFFFF : 0xFF26372F);
		return width;
	}

	/**
	 * Unknown reaction ids map to "", which gives an empty badge.
	 */
	private String reactionSymbol(final String reaction) {
		return switch (reaction) {
			case "heart" -> "\u2665";
			case "like" -> "+";
			case "star" -> "\u2605";
			case "surprise" -> "!";
			default -> "";
		};
	}

	/**
	 * Counts unread messages sent by this contact to the owner. If any are found, it dismisses
	 * that many from the notification overlay and sends one read payload. Zero unread sends
	 * nothing. It runs at init and on each revision change.
	 */
	private void markIncomingAsRead() {
		if (this.f_96541_.f_91074_ == null) {
			return;
		}
		final UUID ownId = ClientPhoneState.ownerId();
		final int[] unread = {0};
		ClientPhoneState.get().messages().stream()
				.filter(message -> !message.read()
						&& message.sender().equals(this.initialContact.id())
						&& message.recipient().equals(ownId))
				.forEach(message -> unread[0]++);
		if (unread[0] > 0) {
			PhoneNotificationOverlay.dismissUnreadMessages(unread[0]);
			PacketDistributor.sendToServer(new MarkConversationReadPayload(this.initialContact.id()));
		}
	}

	/**
	 * True for messages in either direction between the owner and this contact.
	 */
	private boolean belongsTo(final PhoneMessage message, final UUID ownId) {
		return (message.sender().equals(this.initialContact.id()) && message.recipient().equals(ownId))
				|| (message.sender().equals(ownId) && message.recipient().equals(this.initialContact.id()));
	}

	private boolean blockedByMe() {
		return ClientPhoneState.get().blockedPlayers().contains(this.initialContact.id());
	}

	@Override
	public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
		if (button == 0
				&& mouseX >= this.phoneX + 31
				&& mouseX < this.phoneX + this.phoneWidth - 62
				&& mouseY >= this.phoneY + STATUS_BAR_HEIGHT
				&& mouseY < this.phoneY + 60) {
			this.f_96541_.m_91152_(new ContactProfileScreen(this.currentContact(), this));
			return true;
		}
		if (button == 0
				&& this.replyTarget != null
				&& mouseX >= this.phoneX + this.phoneWidth - 57
				&& mouseX < this.phoneX + this.phoneWidth - 43
				&& mouseY >= this.inputY - 18
				&& mouseY < this.inputY - 2) {
			this.replyTarget = null;
			return true;
		}
		if (button == 0) {
			for (final PhotoHitbox hitbox : this.photoHitboxes) {
				if (hitbox.contains(mouseX, mouseY)) {
					this.f_96541_.m_91152_(new MessagePhotoViewScreen(this.currentContact(),
							hitbox.attachmentId(),
							hitbox.received()));
					return true;
				}
			}
			for (final BubbleHitbox hitbox : this.bubbleHitboxes) {
				if (hitbox.contains(mouseX, mouseY)) {
					this.selectedMessage = hitbox.message();
					this.setActionButtonsVisible(true);
					return true;
				}
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(final double mouseX,
			final double mouseY,
			final double scrollY) {
		if (scrollY != 0
				&& mouseX >= this.phoneX
				&& mouseX < this.phoneX + this.phoneWidth
				&& mouseY >= this.phoneY + 60
				&& mouseY < this.inputY) {
			this.scrollMessages(scrollY > 0 ? 3 : -3);
			return true;
		}
		return super.m_6050_(mouseX, mouseY, scrollY);
	}

	/**
	 * Layout of one bubble measured in the first pass of renderMessages and drawn in the second.
	 */
	private record ChatBubble(
			PhoneMessage message,
			PhoneMessage repliedTo,
			List<FormattedCharSequence> lines,
			int width,
			int height,
			boolean mine,
			boolean read,
			boolean receiptEligible,
			UUID attachmentId) {
	}

	/**
	 * Hit tests use half-open bounds, so a point on the right or bottom edge is outside.
	 */
	private record BubbleHitbox(
			int x,
			int y,
			int width,
			int height,
			PhoneMessage message) {
		boolean contains(final double mouseX, final double mouseY) {
			return mouseX >= this.x
					&& mouseX < this.x + this.width
					&& mouseY >= this.y
					&& mouseY < this.y + this.height;
		}
	}

	private record PhotoHitbox(
			int x,
			int y,
			int width,
			int height,
			UUID attachmentId,
			boolean received) {
		boolean contains(final double mouseX, final double mouseY) {
			return mouseX >= this.x
					&& mouseX < this.x + this.width
					&& mouseY >= this.y
					&& mouseY < this.y + this.height;
		}
	}
}
