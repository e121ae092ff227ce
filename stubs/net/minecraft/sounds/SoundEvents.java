// Stand-in for the Minecraft/Forge host (stubs/): the vanilla sounds the mod plays (note-block instruments).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** NOTE_BLOCK_BIT. */
    public static final Holder<SoundEvent> f_12170_ = register("block.note_block.bit");
    /** NOTE_BLOCK_BELL. */
    public static final Holder<SoundEvent> f_12210_ = register("block.note_block.bell");
    /** NOTE_BLOCK_CHIME. */
    public static final Holder<SoundEvent> f_12211_ = register("block.note_block.chime");
    /** NOTE_BLOCK_PLING. */
    public static final Holder<SoundEvent> f_12215_ = register("block.note_block.pling");

    private SoundEvents() {
    }

    private static Holder<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent sound = SoundEvent.m_262824_(id);
        BuiltInRegistries.SOUND_EVENT.register(id, sound);
        // A direct holder is returned, not the registry reference Minecraft's SoundEvents hands
        // out.
        return Holder.direct(sound);
    }
}
