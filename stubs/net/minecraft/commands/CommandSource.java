// Stand-in for the Minecraft/Forge host (stubs/): where command feedback goes (console, player, nowhere).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    CommandSource NULL = message -> {
    };

    void sendSystemMessage(Component message);
}
