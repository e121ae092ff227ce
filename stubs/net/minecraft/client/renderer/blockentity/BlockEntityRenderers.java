// Stand-in for the Minecraft/Forge host (stubs/): the registry of block entity renderer providers, by block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new LinkedHashMap<>();

    private BlockEntityRenderers() {
    }

    /** Plain (register): remembers the provider for a type. */
    public static synchronized <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
            BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** Plain: builds every registered renderer with the context (replacing earlier ones). */
    public static synchronized void createRenderers(BlockEntityRendererProvider.Context context) {
        RENDERERS.clear();
        PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.m_173570_(context)));
    }

    /** Plain: the renderer built for the block entity's type, or null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public static synchronized <T extends BlockEntity> BlockEntityRenderer<T> rendererFor(BlockEntityType<?> type) {
        return (BlockEntityRenderer<T>) RENDERERS.get(type);
    }

    /** Plain: the registered providers. */
    public static synchronized Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(PROVIDERS));
    }
}
