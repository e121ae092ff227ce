/*
 * Registers the charging dock's block entity type in the jalvoto_smartphones namespace through a
 * deferred register. Nothing is created until register(bus) attaches that register to the event
 * bus.
 */
package com.jalvoto.smartphones.registry;

import com.jalvoto.smartphones.block.entity.ChargingDockBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "jalvoto_smartphones");

    /**
     * The builder runs inside the supplier, so ModBlocks.CHARGING_DOCK is looked up when the
     * registry event fires rather than when this class loads.
     */
    public static final RegistryObject<BlockEntityType<ChargingDockBlockEntity>> CHARGING_DOCK =
            TYPES.register("charging_dock", () -> BlockEntityType.Builder.m_155273_(ChargingDockBlockEntity::new, ModBlocks.CHARGING_DOCK.get())
                    .m_58966_(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
