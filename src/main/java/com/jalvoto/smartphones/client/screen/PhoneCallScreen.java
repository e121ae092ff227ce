/*
 * Shows the current phone call and its controls, reading all call data from ClientCallState. Setup
 * records the call-state revision and adds the buttons for the current state: reject and answer
 * while incoming, cancel and back while outgoing, mute, speaker, add and end while connected, and
 * a back button once the call has finished. Each button either sends a PhoneCallActionPayload
 * carrying the call id, an action name and a flag, or switches to another screen. Each frame
 * compares the stored revision with the live one and, on a change, rebuilds the avatars before
 * painting the gradient background, the caller identity, the status and the timer.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.call.PhoneCallState;
import com.jalvoto.smartphones.client.ClientCallState;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.PhoneSnapshot;
import com.jalvoto.smartphones.network.payload.PhoneCallActionPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PhoneCallScreen extends PhoneScreen {
    /**
     * Screen to return to; when null, the back actions open a new PhoneAppScreen instead.
     */
    private final Screen previous;
    /**
     * Optional contact known before ClientCallState has the remote identity; it seeds the avatar
     * and supplies the name while the call's remote name is blank.
     */
    private final PhoneSnapshot.Contact provisionalContact;
    /**
     * Set during setup and compared on every frame against ClientCallState.revision() to detect
     * call updates.
     */
    private long observedRevision;
    private PlayerAvatar avatar;
    private final List<PlayerAvatar> groupAvatars = new ArrayList<>();

    public PhoneCallScreen(Screen previous) {
        this(previous, null);
    }

    public PhoneCallScreen(Screen previous, PhoneSnapshot.Contact provisionalContact) {
        super(Component.m_237115_("screen.jalvoto_smartphones.phone.title"));
        this.previous = previous;
        this.provisionalContact = provisionalContact;
        // Without a provisional contact the avatar comes from the remote phone id and name in the
        // current call state.
        UUID avatarId = provisionalContact == null ? ClientCallState.get().remotePhoneId() : provisionalContact.id();
        String avatarName = provisionalContact == null ? ClientCallState.get().remoteName() : provisionalContact.name();
        this.avatar = new PlayerAvatar(avatarId, avatarName);
        rebuildGroupAvatars();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recording the revision here means any update that arrives after setup is picked up on
        // the next frame.
        observedRevision = ClientCallState.revision();
        ClientCallState.CallView call = ClientCallState.get();
        int leftX = phoneX + 44;
        int rightX = phoneX + phoneWidth - 108;
        int singleX = phoneX + phoneWidth / 2 - 36;
        int y = phoneY + 231;
        switch (call.state()) {
            case INCOMING -> {
                // The answer button sends the flag true and the reject button sends false, each
                // through action(), which adds the current call id.
                m_142416_(new CallActionButton(leftX, phoneY + 241, 64, 52, Component.m_237115_("screen.jalvoto_smartphones.phone.reject"), CallActionButton.Icon.HANG_UP, false, () -> action("reject", false)));
                m_142416_(new CallActionButton(rightX, phoneY + 241, 64, 52, Component.m_237115_("screen.jalvoto_smartphones.phone.answer"), CallActionButton.Icon.ANSWER, false, () -> action("answer", true)));
            }
            case OUTGOING -> {
                m_142416_(new CallActionButton(singleX, phoneY + 243, 72, 50, Component.m_237115_("screen.jalvoto_smartphones.phone.cancel"), CallActionButton.Icon.HANG_UP, false, () -> action("end", false)));
                // Back while outgoing only switches screens and leaves ClientCallState untouched,
                // unlike closeCallScreen.
                m_142416_(new CallActionButton(phoneX + phoneWidth / 2 - 32, phoneY + 306, 64, 52, Component.m_237115_("screen.jalvoto_smartphones.phone.back"), CallActionButton.Icon.BACK, false, () -> f_96541_.m_91152_(previous == null ? new PhoneAppScreen() : previous)));
            }
            case CONNECTED -> {
                // The lambda closes over the view read at setup, so it sends the opposite of the
                // muted value seen then; the label and highlight reflect that same snapshot. The
                // speaker button works the same way.
                m_142416_(new CallActionButton(phoneX + 20, y, 62, 52, Component.m_237115_(call.muted() ? "screen.jalvoto_smartphones.phone.unmute" : "screen.jalvoto_smartphones.phone.mute"), CallActionButton.Icon.MICROPHONE, call.muted(), () -> action("mute", !call.muted())));
                m_142416_(new CallActionButton(phoneX + 89, y, 62, 52, Component.m_237115_(call.speakerphone() ? "screen.jalvoto_smartphones.phone.speaker_off" : "screen.jalvoto_smartphones.phone.speaker"), CallActionButton.Icon.SPEAKER, call.speakerphone(), () -> action("speaker", !call.speakerphone())));
                m_142416_(new CallActionButton(
                        phoneX + 158,
                        y,
                        62,
                        52,
                        Component.m_237115_("screen.jalvoto_smartphones.phone.add"),
                        CallActionButton.Icon.ADD,
                        false,
                        this::openParticipantPicker
                ));
                m_142416_(new CallActionButton(singleX, phoneY + 298, 72, 48, Component.m_237115_("screen.jalvoto_smartphones.phone.end"), CallActionButton.Icon.HANG_UP, false, () -> action("end", false)));
            }
            // All four finished states share one back button, which also clears the client call
            // state.
            case ENDED, REJECTED, BUSY, UNAVAILABLE -> m_142416_(new CallActionButton(phoneX + phoneWidth / 2 - 32, phoneY + 286, 64, 52, Component.m_237115_("screen.jalvoto_smartphones.phone.back"), CallActionButton.Icon.BACK, false, this::closeCallScreen));
            // IDLE and any other state get no buttons.
            default -> {
            }
        }
    }

    private void action(String action, boolean enabled) {
        ClientCallState.CallView call = ClientCallState.get();
        // With no active call there is no call id to address, so nothing is sent.
        if (call.state() == PhoneCallState.IDLE) {
            return;
        }
        PacketDistributor.sendToServer(new PhoneCallActionPayload(call.callId(), action, enabled));
    }

    private void closeCallScreen() {
        // The call state is cleared before the screen changes.
        ClientCallState.clear();
        f_96541_.m_91152_(previous == null ? new PhoneAppScreen() : previous);
    }

    private void openParticipantPicker() {
        ClientCallState.CallView call = ClientCallState.get();
        // The add button exists only in CONNECTED, but the state may have changed between setup
        // and the click, so it is checked again.
        if (call.state() != PhoneCallState.CONNECTED) {
            return;
        }
        f_96541_.m_91152_(new PhoneCallParticipantPickerScreen(call.callId()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A changed revision means the remote party or participants may differ, so both avatar
        // sources are rebuilt from the new state before drawing.
        if (observedRevision != ClientCallState.revision()) {
            observedRevision = ClientCallState.revision();
            ClientCallState.CallView call = ClientCallState.get();
            avatar = new PlayerAvatar(call.remotePhoneId(), call.remoteName());
            rebuildGroupAvatars();
            m_232761_();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderStatusBar(graphics);
        renderCall(graphics);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        int headerY = phoneY + 16;
        int height = phoneHeight - 16;
        // Paints the gradient in 8-pixel bands. progress runs from 0 at the top towards 1,
        // Math.max keeps the division defined for a zero height, and Math.min clips the last band
        // to the phone's bottom edge.
        for (int row = 0; row < height; row += 8) {
            float progress = row / (float) Math.max(1, height);
            int start = 0xFF3E2948;
            int end = 0xFF071513;
            graphics.m_280509_(phoneX, headerY + row, phoneX + phoneWidth, Math.min(phoneY + phoneHeight, headerY + row + 8), blend(start, end, progress));
        }
        // Four small translucent squares decorate the header area.
        graphics.m_280509_(phoneX + 8, headerY + 10, phoneX + 24, headerY + 25, 0x183F1E4B);
        graphics.m_280509_(phoneX + 25, headerY + 4, phoneX + 39, headerY + 18, 0x144D2E58);
        graphics.m_280509_(phoneX + phoneWidth - 47, headerY + 15, phoneX + phoneWidth - 31, headerY + 31, 0x163D2149);
        graphics.m_280509_(phoneX + phoneWidth - 27, headerY + 4, phoneX + phoneWidth - 13, headerY + 18, 0x12331D3E);
    }

    private void renderCall(GuiGraphics graphics) {
        ClientCallState.CallView call = ClientCallState.get();
        // The provisional contact's name is used only while the call carries no remote name;
        // otherwise the local contact list is searched, falling back to the remote name. If the
        // result is still blank, the translated "calling" text is shown.
        String rawName = call.remoteName().isBlank() && provisionalContact != null
                ? ClientPhoneState.displayName(provisionalContact)
                : localDisplayName(call);
        String name = rawName.isBlank() ? Component.m_237115_("screen.jalvoto_smartphones.phone.calling").getString() : rawName;
        int centerX = phoneX + phoneWidth / 2;
        Component status = stateLabel(call);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status, centerX, phoneY + 39,
                call.state() == PhoneCallState.CONNECTED ? 0xFFEAF6EF : 0xFFD1A5E7);
        if (call.state() == PhoneCallState.OUTGOING || call.state() == PhoneCallState.INCOMING) {
            renderAnimatedDots(graphics, centerX, phoneY + 61);
        }
        if (call.groupCall()) {
            renderGroupIdentity(graphics, call, centerX);
        } else {
            int avatarX = centerX - 37;
            graphics.m_280509_(avatarX - 3, phoneY + 78, avatarX + 77, phoneY + 158, 0xFF070B0C);
            graphics.m_280509_(avatarX, phoneY + 81, avatarX + 74, phoneY + 155, 0xFF281D22);
            avatar.render(graphics, avatarX + 3, phoneY + 84, 68);
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, name, centerX, phoneY + 166, 0xFFF2F7F4);
            // Positive numbers are zero-padded to four digits, e.g. 42 becomes "#0042"; zero or
            // negative numbers draw an empty string.
            String number = call.remoteNumber() > 0 ? String.format(Locale.ROOT, "#%04d", call.remoteNumber()) : "";
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, number, centerX, phoneY + 183, 0xFFAAB2B0);
        }
        if (call.state() == PhoneCallState.CONNECTED) {
            // Whole seconds since connectedAt, clamped at 0 in case connectedAt is ahead of the
            // local clock; e.g. 125000 ms elapsed shows "02:05".
            long seconds = Math.max(0L, (System.currentTimeMillis() - call.connectedAt()) / 1_000L);
            String timer = String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L);
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, timer, centerX, phoneY + 202, 0xFFD1D8D5);
        } else {
            PhoneTextRenderer.drawCenteredString(
                    graphics,
                    f_96547_,
                    animatedStateLabel(call),
                    centerX,
                    phoneY + 202,
                    0xFFC5CECA
            );
        }
    }

    private void renderGroupIdentity(GuiGraphics graphics, ClientCallState.CallView call, int centerX) {
        List<PhoneCallUpdatePayload.Participant> participants = call.participants();
        // Up to three avatars are drawn, limited by both lists because groupAvatars is rebuilt
        // only on a revision change. With 46-pixel avatars 38 apart, neighbours overlap by 8
        // pixels; e.g. 2 visible gives totalWidth 84, starting 42 pixels left of center.
        int visible = Math.min(3, Math.min(participants.size(), groupAvatars.size()));
        int avatarSize = 46;
        int spacing = 38;
        int totalWidth = avatarSize + (visible - 1) * spacing;
        int startX = centerX - totalWidth / 2;
        for (int index = 0; index < visible; index++) {
            int x = startX + index * spacing;
            graphics.m_280509_(x - 2, phoneY + 87, x + avatarSize + 2, phoneY + 137, 0xFF080C0D);
            groupAvatars.get(index).render(graphics, x, phoneY + 89, avatarSize);
        }
        String group = call.callName().isBlank()
                ? Component.m_237115_("screen.jalvoto_smartphones.phone.group_call").getString()
                : call.callName();
        // The group name is truncated to the phone width minus 32 pixels before being centered.
        group = f_96547_.m_92834_(group, phoneWidth - 32);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_, group, centerX, phoneY + 155, 0xFFF2F7F4);
        // The count covers every participant, even when only three avatars are shown.
        PhoneTextRenderer.drawCenteredString(
                graphics,
                f_96547_,
                Component.m_237110_("screen.jalvoto_smartphones.phone.participants_count", participants.size()),
                centerX,
                phoneY + 176,
                0xFFAAB2B0
        );
    }

    private void rebuildGroupAvatars() {
        groupAvatars.clear();
        for (PhoneCallUpdatePayload.Participant participant : ClientCallState.get().participants()) {
            groupAvatars.add(new PlayerAvatar(participant.phoneId(), participant.name()));
        }
    }

    private void renderAnimatedDots(GuiGraphics graphics, int centerX, int y) {
        // Every 280 ms the highlight moves to the next of three 6-pixel dots spaced 10 pixels
        // apart, starting 12 pixels left of center.
        int frame = (int) ((Util.m_137550_() / 280L) % 3L);
        for (int index = 0; index < 3; index++) {
            int color = index == frame ? 0xFFD4A5EB : 0xFF745681;
            int x = centerX - 12 + index * 10;
            graphics.m_280509_(x, y, x + 6, y + 6, color);
        }
    }

    private Component animatedStateLabel(ClientCallState.CallView call) {
        Component base = stateLabel(call);
        if (call.state() != PhoneCallState.OUTGOING && call.state() != PhoneCallState.INCOMING) {
            return base;
        }
        // Appends 0 to 3 dots, stepping every 450 ms; e.g. at 1000 ms, 1000/450 = 2, so two dots
        // are shown.
        int dots = (int) ((Util.m_137550_() / 450L) % 4L);
        return Component.m_237113_(base.getString() + ".".repeat(dots));
    }

    /**
     * Interpolates each color channel linearly and forces full opacity; e.g. red channels 0x3E
     * (62) and 0x07 (7) at progress 0.5 give 34.5, which rounds to 35.
     */
    private static int blend(int start, int end, float progress) {
        int red = Math.round(((start >> 16) & 0xFF) * (1f - progress) + ((end >> 16) & 0xFF) * progress);
        int green = Math.round(((start >> 8) & 0xFF) * (1f - progress) + ((end >> 8) & 0xFF) * progress);
        int blue = Math.round((start & 0xFF) * (1f - progress) + (end & 0xFF) * progress);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    private static String localDisplayName(ClientCallState.CallView call) {
        // A matching local contact's display name wins over the name carried by the call.
        return ClientPhoneState.get().contacts().stream()
                .filter(contact -> contact.id().equals(call.remotePhoneId()))
                .map(ClientPhoneState::displayName)
                .findFirst()
                .orElse(call.remoteName());
    }

    private static Component stateLabel(ClientCallState.CallView call) {
        // ENDED with detail "no_answer" is labelled as missed. UNAVAILABLE picks a specific key
        // from the detail, falling back to "unavailable" for unknown details. States not listed,
        // such as IDLE, show "calling". The key is appended to the shared state prefix.
        String key = switch (call.state()) {
            case INCOMING -> call.groupCall() ? "incoming_group" : "incoming";
            case OUTGOING -> "outgoing";
            case CONNECTED -> "connected";
            case ENDED -> call.detail().equals("no_answer") ? "missed" : "ended";
            case REJECTED -> "rejected";
            case BUSY -> "busy";
            case UNAVAILABLE -> switch (call.detail()) {
                case "offline" -> "offline";
                case "rate_limited" -> "rate_limited";
                case "not_allowed" -> "not_allowed";
                case "server_disabled" -> "server_disabled";
                default -> "unavailable";
            };
            default -> "calling";
        };
        return Component.m_237115_("screen.jalvoto_smartphones.phone.state." + key);
    }

    private static int stateColor(PhoneCallState state) {
        return switch (state) {
            case INCOMING, OUTGOING -> 0xFFFFC857;
            case CONNECTED -> 0xFF65C77B;
            case REJECTED, BUSY, UNAVAILABLE -> 0xFFE05252;
            default -> 0xFFB8C1BC;
        };
    }

}
