/*
 * Builds the messaging settings menu: a back button to the conversation list and five option rows,
 * each with a title, a summary read from ClientPhoneState and a target sub-screen it opens.
 * Summaries are worked out each time m_7856_ runs, not on every frame, so a row shows the state as
 * it was when the widgets were added. Rendering adds the header and a hint line above the first
 * row.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.ConversationAppearance;
import com.jalvoto.smartphones.data.MessageProfile;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class MessageSettingsScreen extends PhoneScreen {
    public MessageSettingsScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.message_settings"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The back button always returns to a new MessagesScreen rather than to whatever screen
        // came before.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new MessagesScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());

        MessageProfile profile = ClientPhoneState.get().messageProfile();
        // Uses the current player's name when one is present and an empty string otherwise.
        // resolvedName picks between the profile's own name and this fallback.
        String fallbackName = f_96541_.f_91074_ == null ? "" : f_96541_.f_91074_.m_7755_().getString();
        String profileSummary = profile.resolvedName(fallbackName);
        // The username is appended after two spaces only when it is not blank. For example, a
        // resolved name "Ana" with username "ana_k" gives "Ana  ana_k".
        if (!profile.username().isBlank()) profileSummary += "  " + profile.username();
        // Rows are 54 px apart, starting at phoneY + 64: 64, 118, 172, 226, 280. Each is inset 14
        // px on both sides, so its width is phoneWidth - 28.
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 64, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.profile"),
                Component.m_237113_(profileSummary), optionIcon("profile"),
                () -> f_96541_.m_91152_(new MessageProfileScreen())));

        // The subtitle is a translation key built from the current status value, so every status
        // needs a matching screen.jalvoto_smartphones.status.<value> entry.
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 118, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.status.title_short"),
                Component.m_237115_("screen.jalvoto_smartphones.status."
                        + ClientPhoneState.get().messageStatus()), optionIcon("status"),
                () -> f_96541_.m_91152_(new PresenceSettingsScreen())));

        ConversationAppearance appearance = ClientPhoneState.get().conversationAppearance();
        // Both parts are resolved to plain strings and joined with "  ·  ", giving a literal
        // component that is built once, for example "<theme name>  ·  <wallpaper name>".
        String appearanceSummary = Component.m_237115_(
                "screen.jalvoto_smartphones.conversation_theme." + appearance.theme()).getString()
                + "  ·  " + Component.m_237115_(
                        "screen.jalvoto_smartphones.wallpaper." + appearance.background()).getString();
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 172, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.conversation_appearance"),
                Component.m_237113_(appearanceSummary), optionIcon("appearance"),
                () -> f_96541_.m_91152_(new ConversationAppearanceScreen())));

        // The blocked player count is passed as the translation argument, so the count text is
        // filled in by the language entry.
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 226, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.blocked_contacts"),
                Component.m_237110_("screen.jalvoto_smartphones.blocked_contacts_count",
                        ClientPhoneState.get().blockedPlayers().size()), optionIcon("blocked"),
                () -> f_96541_.m_91152_(new BlockedContactsScreen())));

        // This row uses the constructor form that takes an int and a boolean where the other rows
        // take an icon location.
        m_142416_(new MessageSettingsOptionButton(phoneX + 14, phoneY + 280, phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.privacy.title"),
                Component.m_237115_("screen.jalvoto_smartphones.privacy.summary"),
                -9457774, false,
                () -> f_96541_.m_91152_(new PrivacyAndSafetyScreen())));
    }

    /**
     * For example, optionIcon("blocked") gives
     * jalvoto_smartphones:textures/gui/message_settings/blocked.png.
     */
    private static ResourceLocation optionIcon(String name) {
        return new ResourceLocation("jalvoto_smartphones",
                "textures/gui/message_settings/" + name + ".png");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        // The hint sits at phoneY + 47, between the header and the first option row at phoneY +
        // 64.
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.message_settings_hint"),
                phoneX + 14, phoneY + 47, contentTextColor(), false);
    }
}
