/*
 * Registers the charging dock's menu type in the jalvoto_smartphones namespace. The type is
 * created when the event bus fires the deferred register that register(bus) attaches.
 */
package com.jalvoto.smartphones.registry;

import com.jalvoto.smartphones.menu.ChargingDockMenu;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "jalvoto_smartphones");

    /**
     * ChargingDockMenu::new is handed to the MenuType as its constructor reference, together with
     * a feature flag set. The menu type is only built inside the supplier.
     */
    public static final RegistryObject<MenuType<ChargingDockMenu>> CHARGING_DOCK =
            MENUS.register("charging_dock", () -> new MenuType<>(ChargingDockMenu::new, FeatureFlags.f_244332_));

    private ModMenus() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
