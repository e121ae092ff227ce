/*
 * Carries a full PhoneSettings snapshot in one packet by writing every field into a
 * FriendlyByteBuf in a fixed order and rebuilding the record from that same order. The encode
 * lambda and the decode lambda are a hand-written pair. The sequence of writes, the sequence of
 * reads and the PhoneSettings constructor parameter order must all match. type() exposes TYPE so
 * the channel can route the packet under save_settings.
 */
package com.jalvoto.smartphones.network.payload;

import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhoneStreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SaveSettingsPayload(PhoneSettings settings) implements PhonePayload {
    public static final Type<SaveSettingsPayload> TYPE = new Type<>(
            new ResourceLocation("jalvoto_smartphones", "save_settings"));
    /**
     * Each string is written with m_130072_ and a maximum length, then read back with m_130136_
     * using the same maximum. For example, homeLayout uses 4096 on both sides, while lockPin uses
     * 4. Adding, removing or moving a setting means changing the write list, the read list and the
     * constructor call together. Otherwise every later field is read from the wrong bytes.
     */
    public static final PhoneStreamCodec<FriendlyByteBuf, SaveSettingsPayload> STREAM_CODEC = PhoneStreamCodec.of((buf, payload) -> {
        PhoneSettings s = payload.settings();
        buf.m_130072_(s.themeMode(), 16);
        buf.writeInt(s.accentColor());
        buf.m_130072_(s.wallpaper(), 64);
        buf.writeBoolean(s.soundsEnabled());
        // soundVolume and buttonSoundVolume go out through m_130130_ and come back through
        // m_130242_. accentColor uses writeInt/readInt instead. Each field must keep the same
        // write/read pairing on both sides.
        buf.m_130130_(s.soundVolume());
        buf.writeBoolean(s.notificationsEnabled());
        buf.writeBoolean(s.twentyFourHourTime());
        buf.writeBoolean(s.confirmBeforeDelete());
        buf.writeBoolean(s.openLastApp());
        buf.writeBoolean(s.showClock());
        buf.writeBoolean(s.showAppLabels());
        buf.m_130072_(s.homeLayout(), 4096);
        buf.m_130072_(s.messageRingtone(), 64);
        buf.writeBoolean(s.lockScreenEnabled());
        buf.m_130072_(s.lockPin(), 4);
        buf.m_130072_(s.lockWallpaper(), 64);
        buf.m_130072_(s.interfaceTextSize(), 16);
        buf.m_130072_(s.animationMode(), 16);
        buf.writeBoolean(s.highContrast());
        buf.writeBoolean(s.leftHanded());
        buf.m_130072_(s.escapeAction(), 16);
        buf.writeBoolean(s.pauseInSingleplayer());
        buf.writeBoolean(s.closeOnDamage());
        buf.writeBoolean(s.buttonSoundsEnabled());
        buf.m_130130_(s.buttonSoundVolume());
        buf.m_130072_(s.homeAppOrder(), 4096);
        buf.writeBoolean(s.showHomeInfoWidget());
        buf.writeBoolean(s.showHomeMessagesWidget());
        buf.writeBoolean(s.showHomeNotesWidget());
        buf.writeBoolean(s.showHomeProfileWidget());
        buf.writeBoolean(s.expandHomeMessagesWidget());
        buf.writeBoolean(s.expandHomeWeatherWidget());
        buf.m_130072_(s.homeWidgetLayout(), 4096);
        buf.m_130072_(s.lockNotificationPrivacy(), 32);
        buf.m_130072_(s.callRingtone(), 64);
        buf.m_130072_(s.visualTheme(), 32);
    }, buf -> new SaveSettingsPayload(new PhoneSettings(
            buf.m_130136_(16),
            buf.readInt(),
            buf.m_130136_(64),
            buf.readBoolean(),
            buf.m_130242_(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.m_130136_(4096),
            buf.m_130136_(64),
            buf.readBoolean(),
            buf.m_130136_(4),
            buf.m_130136_(64),
            buf.m_130136_(16),
            buf.m_130136_(16),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.m_130136_(16),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.m_130242_(),
            buf.m_130136_(4096),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.m_130136_(4096),
            buf.m_130136_(32),
            buf.m_130136_(64),
            buf.m_130136_(32)
    )));

    /**
     * Returns the shared TYPE, so every instance reports the same
     * jalvoto_smartphones:save_settings identifier.
     */
    @Override
    public Type<? extends PhonePayload> type() {
        return TYPE;
    }
}
