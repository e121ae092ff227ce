// Stand-in for the Minecraft/Forge host (stubs/): which screen opens for which menu type; the client
// program asks it for the screen of a menu the server opened.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** register: one screen constructor per menu type (a second registration is refused) */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        synchronized (SCREENS) {
            if (SCREENS.containsKey(type)) {
                throw new IllegalStateException("Duplicate attempt to register a screen for menu type " + type);
            }
            SCREENS.put(type, constructor);
        }
    }

    /** Plain: whether a screen is registered for the menu type. */
    public static boolean has(MenuType<?> type) {
        synchronized (SCREENS) {
            return SCREENS.containsKey(type);
        }
    }

    /**
     * Plain: builds the registered screen for a menu of the given type (null when none is
     * registered). The caller shows it with Minecraft.setScreen.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen create(MenuType<?> type, M menu, Inventory inventory,
            Component title) {
        ScreenConstructor<M, ?> constructor;
        synchronized (SCREENS) {
            constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        }
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    /** Plain: forgets all registrations (a fresh client). */
    public static void clear() {
        synchronized (SCREENS) {
            SCREENS.clear();
        }
    }

    // U is bounded by Screen only here: with the MenuAccess bound on the interface too, javac cannot
    // type the mod's implicitly typed (menu, inventory, title) -> ... lambda; m_96206_ still demands it.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
