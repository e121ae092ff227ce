/*
 * Mod entry point that wires everything up during construction. It hands the mod event bus to each
 * registry holder, fills the app catalogue and sets up the network channel. It then registers
 * three server config files and attaches call and admin-command listeners to the global Forge bus.
 * Client setup runs last, and only on the client side.
 */
package com.jalvoto.smartphones;

import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.battery.PhoneBatteryConfig;
import com.jalvoto.smartphones.call.PhoneCallConfig;
import com.jalvoto.smartphones.call.PhoneCallEvents;
import com.jalvoto.smartphones.client.JalvotoSmartphonesClient;
import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.registry.ModBlockEntities;
import com.jalvoto.smartphones.registry.ModBlocks;
import com.jalvoto.smartphones.registry.ModCreativeTabs;
import com.jalvoto.smartphones.registry.ModItems;
import com.jalvoto.smartphones.registry.ModMenus;
import com.jalvoto.smartphones.registry.ModSounds;
import com.jalvoto.smartphones.security.PhoneAbuseConfig;
import com.jalvoto.smartphones.server.PhoneAdminCommands;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(JalvotoSmartphones.MOD_ID)
public final class JalvotoSmartphones {
    public static final String MOD_ID = "jalvoto_smartphones";
    public static final String LEGACY_MOD_ID = "duskleaf_smartphone";

    public JalvotoSmartphones() {
        // This is the mod-specific bus, separate from MinecraftForge.EVENT_BUS below; the registry
        // holders attach their deferred entries to it.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModItems.register(modEventBus);
        ModSounds.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        // Fills the app registry before any later code reads it; InstalledApps also calls
        // bootstrap before each lookup.
        SmartphoneApps.bootstrap();
        SmartphoneNetwork.register();
        // SERVER-type configs are loaded per world save, and each one gets its own file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PhoneCallConfig.SPEC, "jalvoto-smartphones-calls.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PhoneAbuseConfig.SPEC, "jalvoto-smartphones-security.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PhoneBatteryConfig.SPEC, "jalvoto-smartphones-battery.toml");
        // Game-wide events (ticks, logout, death, server stop, command registration) go to the
        // Forge bus, not the mod bus; addListener infers each event type from the method's
        // parameter.
        MinecraftForge.EVENT_BUS.addListener(PhoneCallEvents::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(PhoneCallEvents::onLogout);
        MinecraftForge.EVENT_BUS.addListener(PhoneCallEvents::onDeath);
        MinecraftForge.EVENT_BUS.addListener(PhoneCallEvents::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(PhoneAdminCommands::register);

        // The double supplier keeps the client class out of the server path; initialize also
        // receives the mod bus so it can add client-side registrations.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> JalvotoSmartphonesClient.initialize(modEventBus));
    }
}
