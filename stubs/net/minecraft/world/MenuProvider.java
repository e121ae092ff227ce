// Stand-in for the Minecraft/Forge host (stubs/): something a player can open as a menu (title + menu factory).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_(); // getDisplayName
}
