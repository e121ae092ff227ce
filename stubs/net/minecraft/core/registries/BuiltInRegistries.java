// Stand-in for the Minecraft/Forge host (stubs/): the game's built-in registries (filled by Items/Blocks and the mod loader).
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Holds only the six registries declared below, while Minecraft's BuiltInRegistries has many
     * more, such as entity types and fluids, so any other key reaches byKey's exception here.
     */
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    /** ITEM (unknown ids give minecraft:air). */
    public static final DefaultedRegistry<Item> f_257033_ = add(new DefaultedRegistry<>(Registries.ITEM, AIR));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedRegistry<>(Registries.BLOCK, AIR));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new Registry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.f_279569_));

    private BuiltInRegistries() {
    }

    private static <R extends Registry<?>> R add(R registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    /** The registry named by a registry key (IllegalArgumentException if there is none). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = BY_KEY.get(key);
        if (registry == null) throw new IllegalArgumentException("No built-in registry " + key.location());
        return (Registry<T>) registry;
    }

    public static Iterable<Registry<?>> all() {
        return BY_KEY.values();
    }
}
