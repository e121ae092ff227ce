/*
 * A settings screen that lists every ID in ModSounds.CALL_RINGTONE_IDS as a RingtoneOptionButton,
 * stacked under a hint line. Picking an option stores the ID in the screen, sends the settings
 * with that ringtone to the server, plays a preview at the saved volume and sets a status line.
 * The option buttons read the selection through a supplier, so they follow later picks without
 * being rebuilt. The back button opens SoundSettingsScreen.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.CallRingtonePlayer;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;
import com.jalvoto.smartphones.registry.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CallRingtoneSelectionScreen extends PhoneScreen {
    private String selected;
    private Component status = Component.m_237119_();

    public CallRingtoneSelectionScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.settings.call_ringtone"));
        // The selection is read once, at construction, so it survives m_7856_ running again. Later
        // changes come only from select.
        this.selected = ClientPhoneState.get().settings().callRingtone();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("\u2039"), button -> this.f_96541_.m_91152_(new SoundSettingsScreen()))
            .bounds(this.phoneX + 10, appBarButtonY(), 24, 20).build());
        // The first option sits at phoneY+58, under the hint drawn at phoneY+47. Each later option
        // is 43 pixels lower.
        int y = this.phoneY + 58;
        for (String id : ModSounds.CALL_RINGTONE_IDS) {
            m_142416_(new RingtoneOptionButton(
                this.phoneX + 14, y, this.phoneWidth - 28,
                Component.m_237115_("screen.jalvoto_smartphones.settings.call_ringtone." + id),
                () -> this.selected.equals(id),
                () -> select(id)));
            y += 43;
        }
    }

    private void select(String id) {
        this.selected = id;
        // The settings used here come from ClientPhoneState, which this method does not update. So
        // the preview volume and the other saved fields are whatever that state holds.
        PhoneSettings settings = ClientPhoneState.get().settings();
        PacketDistributor.sendToServer(new SaveSettingsPayload(settings.withCallRingtone(this.selected)));
        CallRingtonePlayer.play(this.selected, settings.soundVolume());
        this.status = Component.m_237110_("screen.jalvoto_smartphones.settings.ringtone.previewing",
            Component.m_237115_("screen.jalvoto_smartphones.settings.call_ringtone." + this.selected));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        PhoneTextRenderer.drawCenteredWrappedString(graphics, this.f_96547_,
            Component.m_237115_("screen.jalvoto_smartphones.settings.call_ringtone_hint"),
            this.phoneX + this.phoneWidth / 2, this.phoneY + 47,
            this.phoneWidth - 28, 2, secondaryTextColor());
        // The status stays empty until the first pick, so nothing is drawn at phoneY+286 before
        // then.
        if (!this.status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, this.status,
                this.phoneX + this.phoneWidth / 2, this.phoneY + 286, successTextColor());
        }
    }
}
