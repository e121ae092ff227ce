/*
 * Registers the mod's items: the smartphone, the chip, the charging dock's block item, the device
 * manual and sixteen coloured phone cases. Each phone case carries a model-data number from 1 to
 * 16, and phoneCaseForModelData turns that number back into the registered item. Every entry is a
 * deferred supplier that only runs once register(bus) has attached ITEMS to the event bus.
 */
package com.jalvoto.smartphones.registry;

import com.jalvoto.smartphones.item.ChipItem;
import com.jalvoto.smartphones.item.DeviceManualItem;
import com.jalvoto.smartphones.item.PhoneCaseItem;
import com.jalvoto.smartphones.item.SmartphoneItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * ITEMS must stay above every field that registers with it. Static fields initialise from top
     * to bottom, so an earlier use would see null.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jalvoto_smartphones");

    public static final RegistryObject<SmartphoneItem> SMARTPHONE = ITEMS.register("smartphone",
            () -> new SmartphoneItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<ChipItem> CHIP = ITEMS.register("chip",
            () -> new ChipItem(new Item.Properties().m_41487_(1)));

    /**
     * The block item looks up ModBlocks.CHARGING_DOCK inside its supplier, so the block must
     * already be registered when the item registry event runs.
     */
    public static final RegistryObject<BlockItem> CHARGING_DOCK = ITEMS.register("charging_dock",
            () -> new BlockItem(ModBlocks.CHARGING_DOCK.get(), new Item.Properties()));

    public static final RegistryObject<DeviceManualItem> DEVICE_MANUAL = ITEMS.register("device_manual",
            () -> new DeviceManualItem(new Item.Properties().m_41487_(1)));

    /**
     * The second argument is each case's model-data number, from 1 to 16, and each number is used
     * once. phoneCaseForModelData relies on these exact numbers, so changing one here means
     * changing its switch case too.
     */
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_BLACK = registerPhoneCase("black", 1);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_BLUE = registerPhoneCase("blue", 2);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_PINK = registerPhoneCase("pink", 3);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_GREEN = registerPhoneCase("green", 4);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_WHITE = registerPhoneCase("white", 5);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_ORANGE = registerPhoneCase("orange", 6);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_MAGENTA = registerPhoneCase("magenta", 7);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_LIGHT_BLUE = registerPhoneCase("light_blue", 8);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_YELLOW = registerPhoneCase("yellow", 9);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_LIME = registerPhoneCase("lime", 10);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_GRAY = registerPhoneCase("gray", 11);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_LIGHT_GRAY = registerPhoneCase("light_gray", 12);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_CYAN = registerPhoneCase("cyan", 13);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_PURPLE = registerPhoneCase("purple", 14);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_BROWN = registerPhoneCase("brown", 15);
    public static final RegistryObject<PhoneCaseItem> PHONE_CASE_RED = registerPhoneCase("red", 16);

    private ModItems() {
    }

    /**
     * The registry name is "phone_case_" followed by the colour, so "light_blue" gives
     * phone_case_light_blue. The same colour and the model-data number are also passed into the
     * PhoneCaseItem.
     */
    private static RegistryObject<PhoneCaseItem> registerPhoneCase(String color, int modelData) {
        return ITEMS.register("phone_case_" + color,
                () -> new PhoneCaseItem(new Item.Properties().m_41487_(16), modelData, color));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * This reverses the numbers assigned above; for example, 8 returns the light blue case. Values
     * 0, 17 or any negative number return null, so callers must check the result. The get() calls
     * work only after registration has run.
     */
    public static Item phoneCaseForModelData(int modelData) {
        return switch (modelData) {
            case 1 -> PHONE_CASE_BLACK.get();
            case 2 -> PHONE_CASE_BLUE.get();
            case 3 -> PHONE_CASE_PINK.get();
            case 4 -> PHONE_CASE_GREEN.get();
            case 5 -> PHONE_CASE_WHITE.get();
            case 6 -> PHONE_CASE_ORANGE.get();
            case 7 -> PHONE_CASE_MAGENTA.get();
            case 8 -> PHONE_CASE_LIGHT_BLUE.get();
            case 9 -> PHONE_CASE_YELLOW.get();
            case 10 -> PHONE_CASE_LIME.get();
            case 11 -> PHONE_CASE_GRAY.get();
            case 12 -> PHONE_CASE_LIGHT_GRAY.get();
            case 13 -> PHONE_CASE_CYAN.get();
            case 14 -> PHONE_CASE_PURPLE.get();
            case 15 -> PHONE_CASE_BROWN.get();
            case 16 -> PHONE_CASE_RED.get();
            default -> null;
        };
    }
}
