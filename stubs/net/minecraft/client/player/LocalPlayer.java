// Stand-in for the Minecraft/Forge host (stubs/): this client's own player; chat, action-bar and system messages
// addressed to it go to a plain sink (by default printed on stdout as `chat <text>` / `actionbar <text>`).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    /** Plain: default sink, prints the message with its kind. */
    public static final BiConsumer<Component, Boolean> PRINT =
            (message, actionBar) -> System.out.println((actionBar ? "actionbar " : "chat ") + message.getString());

    public final Minecraft minecraft;
    /** Plain: receives (message, actionBar) for every message shown to this player. */
    public volatile BiConsumer<Component, Boolean> messageSink = PRINT;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** displayClientMessage: action bar or chat. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Messages only reach messageSink in this stub; Minecraft shows action-bar text above the
        // hotbar and the rest in chat.
        messageSink.accept(message, actionBar);
    }

    /** sendSystemMessage: a chat line. */
    @Override
    public void m_213846_(Component message) {
        messageSink.accept(message, false);
    }
}
