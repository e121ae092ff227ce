/*
 * Registers the mod's sound events and turns stored ringtone ids into them. Separate id lists hold
 * the message, call and alarm choices. The normalize methods replace unknown ids with a default,
 * and ringtone and callRingtone switch on the normalized id to pick a registered sound. Alarm ids
 * are handled entirely by AlarmRingtones.
 */
package com.jalvoto.smartphones.registry;

import com.jalvoto.smartphones.data.AlarmRingtones;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * These lists define which ids are accepted. An id listed here but missing a switch case below
     * would still resolve, but only to the default sound.
     */
    public static final List<String> RINGTONE_IDS = List.of("cute_sms", "xylo", "blop", "rainbow", "blink");
    public static final List<String> CALL_RINGTONE_IDS = List.of("pixel_pulse", "starlight", "retro_wave", "haikyuu", "kim_possible");
    public static final List<String> ALARM_RINGTONE_IDS = AlarmRingtones.IDS;

    /**
     * SOUNDS must come before the register calls below, because static fields initialise in order
     * and an earlier use would find it null.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jalvoto_smartphones");

    public static final RegistryObject<SoundEvent> CUTE_SMS = register("cute_sms");
    public static final RegistryObject<SoundEvent> XYLO = register("xylo");
    public static final RegistryObject<SoundEvent> BLOP = register("blop");
    public static final RegistryObject<SoundEvent> RAINBOW = register("rainbow");
    public static final RegistryObject<SoundEvent> BLINK = register("blink");
    /**
     * key_click is in none of the id lists, so ringtone and callRingtone never return it; it is
     * reached only through this field.
     */
    public static final RegistryObject<SoundEvent> KEY_CLICK = register("key_click");
    public static final RegistryObject<SoundEvent> PIXEL_PULSE = register("pixel_pulse");
    public static final RegistryObject<SoundEvent> STARLIGHT = register("starlight");
    public static final RegistryObject<SoundEvent> RETRO_WAVE = register("retro_wave");
    public static final RegistryObject<SoundEvent> HAIKYUU = register("haikyuu");
    public static final RegistryObject<SoundEvent> KIM_POSSIBLE = register("kim_possible");

    private ModSounds() {
    }

    /**
     * The sound's id and its registry name come from the same string, so "blop" becomes
     * jalvoto_smartphones:blop.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("jalvoto_smartphones", name);
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }

    /**
     * Normalizing first sends every unknown id to cute_sms, which is why cute_sms needs no case of
     * its own. For example, ringtone("bell") normalizes to "cute_sms" and falls to the default,
     * returning CUTE_SMS.
     */
    public static SoundEvent ringtone(String id) {
        return switch (normalizeRingtone(id)) {
            case "xylo" -> XYLO.get();
            case "blop" -> BLOP.get();
            case "rainbow" -> RAINBOW.get();
            case "blink" -> BLINK.get();
            default -> CUTE_SMS.get();
        };
    }

    public static String normalizeRingtone(String id) {
        return RINGTONE_IDS.contains(id) ? id : "cute_sms";
    }

    /**
     * The call list is separate from the message list, so a message id such as "xylo" passed here
     * normalizes to "pixel_pulse" and returns PIXEL_PULSE.
     */
    public static SoundEvent callRingtone(String id) {
        return switch (normalizeCallRingtone(id)) {
            case "starlight" -> STARLIGHT.get();
            case "retro_wave" -> RETRO_WAVE.get();
            case "haikyuu" -> HAIKYUU.get();
            case "kim_possible" -> KIM_POSSIBLE.get();
            default -> PIXEL_PULSE.get();
        };
    }

    public static String normalizeCallRingtone(String id) {
        return CALL_RINGTONE_IDS.contains(id) ? id : "pixel_pulse";
    }

    /**
     * Alarm ids are checked by AlarmRingtones, not by the lists in this class.
     */
    public static String normalizeAlarmRingtone(String id) {
        return AlarmRingtones.normalize(id);
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
