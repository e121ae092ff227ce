/*
 * Lists every id in ModSounds.RINGTONE_IDS as a row. Picking a row saves it as the message
 * ringtone on the server and plays a preview. The choice lives in selected, seeded from the
 * client's settings. Each row reads it through a lambda, so the check mark moves as soon as select
 * runs, before any settings come back.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.NotificationSoundPlayer;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;
import com.jalvoto.smartphones.registry.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class RingtoneSelectionScreen extends PhoneScreen {
    private String selected;
    private Component status = Component.m_237119_();

    public RingtoneSelectionScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.message_ringtone"));
        this.selected = ClientPhoneState.get().settings().messageRingtone();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> f_96541_.m_91152_(
                new SoundSettingsScreen()))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20)
                .build());

        // Rows are 38 high and placed 43 apart, leaving a 5-pixel gap: the first at phoneY + 58,
        // the second at phoneY + 101.
        int y = phoneY + 58;
        for (String ringtone : ModSounds.RINGTONE_IDS) {
            m_142416_(new RingtoneOptionButton(phoneX + 14, y,
                    phoneWidth - 28,
                    Component.m_237115_("screen.jalvoto_smartphones.settings.ringtone." + ringtone),
                    () -> selected.equals(ringtone),
                    () -> select(ringtone)));
            y += 43;
        }
    }

    private void select(String ringtone) {
        selected = ringtone;
        // Sends the current client settings with the ringtone swapped through withMessageRingtone,
        // and previews at the stored soundVolume.
        PhoneSettings current = ClientPhoneState.get().settings();
        PacketDistributor.sendToServer(new SaveSettingsPayload(
                current.withMessageRingtone(selected)));
        NotificationSoundPlayer.play(selected, current.soundVolume());
        // Status is set only here and kept in a field, so the previewing message stays until
        // another row is picked.
        status = Component.m_237110_("screen.jalvoto_smartphones.settings.ringtone.previewing",
                Component.m_237115_("screen.jalvoto_smartphones.settings.ringtone." + selected));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY,
            float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.settings.ringtone_hint"),
                phoneX + phoneWidth / 2, phoneY + 47, secondaryTextColor());
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 286, successTextColor());
        }
    }
}
