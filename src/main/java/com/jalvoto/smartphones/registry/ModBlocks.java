/*
 * Declares the mod's blocks in a Forge deferred register; the charging dock is added when the
 * register is attached to the mod event bus and Forge fires block registration.
 */
package com.jalvoto.smartphones.registry;

import com.jalvoto.smartphones.block.ChargingDockBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    /**
     * Entries get the jalvoto_smartphones namespace, so the dock's id is
     * jalvoto_smartphones:charging_dock.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "jalvoto_smartphones");

    /**
     * The supplier runs only during registration; call get() only after that.
     */
    public static final RegistryObject<ChargingDockBlock> CHARGING_DOCK = BLOCKS.register("charging_dock", () -> new ChargingDockBlock(
            Block.Properties.m_284310_()
                    .m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    private ModBlocks() {
    }

    /**
     * Call this during mod setup, before registration events fire, or no block is registered.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
