/*
 * Defines the mod's one creative tab through a deferred register and fills it with the smartphone,
 * chip, charging dock, manual and the sixteen phone cases. The tab, its icon and its contents are
 * all built lazily inside suppliers, so the items are fetched only after they have been
 * registered. register(bus) must be called for the tab to exist at all.
 */
package com.jalvoto.smartphones.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "jalvoto_smartphones");

    /**
     * The tab's title comes from the itemGroup.jalvoto_smartphones.main key. The icon lambda
     * fetches the smartphone item only when the icon is requested.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.jalvoto_smartphones.main"))
            .m_257737_(() -> ModItems.SMARTPHONE.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // Items appear in the tab in the order they are added. The cases here run from
                // white to black, which is not the 1 to 16 model-data order used in ModItems. Any
                // new item must be added in this list to show up in the tab.
                output.m_246326_(ModItems.SMARTPHONE.get());
                output.m_246326_(ModItems.CHIP.get());
                output.m_246326_(ModItems.CHARGING_DOCK.get());
                output.m_246326_(ModItems.DEVICE_MANUAL.get());
                output.m_246326_(ModItems.PHONE_CASE_WHITE.get());
                output.m_246326_(ModItems.PHONE_CASE_ORANGE.get());
                output.m_246326_(ModItems.PHONE_CASE_MAGENTA.get());
                output.m_246326_(ModItems.PHONE_CASE_LIGHT_BLUE.get());
                output.m_246326_(ModItems.PHONE_CASE_YELLOW.get());
                output.m_246326_(ModItems.PHONE_CASE_LIME.get());
                output.m_246326_(ModItems.PHONE_CASE_PINK.get());
                output.m_246326_(ModItems.PHONE_CASE_GRAY.get());
                output.m_246326_(ModItems.PHONE_CASE_LIGHT_GRAY.get());
                output.m_246326_(ModItems.PHONE_CASE_CYAN.get());
                output.m_246326_(ModItems.PHONE_CASE_PURPLE.get());
                output.m_246326_(ModItems.PHONE_CASE_BLUE.get());
                output.m_246326_(ModItems.PHONE_CASE_BROWN.get());
                output.m_246326_(ModItems.PHONE_CASE_GREEN.get());
                output.m_246326_(ModItems.PHONE_CASE_RED.get());
                output.m_246326_(ModItems.PHONE_CASE_BLACK.get());
            })
            .m_257652_());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
