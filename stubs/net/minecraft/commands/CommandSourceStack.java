// Stand-in for the Minecraft/Forge host (stubs/): who runs a command: output, server, op level, name, entity.
package net.minecraft.commands;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource output;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final String textName;
    @Nullable private final Entity entity;

    public CommandSourceStack(CommandSource output, MinecraftServer server, int permissionLevel, String textName,
                              @Nullable Entity entity) {
        this.output = output;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.entity = entity;
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** hasPermission(level): op level at least level. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess: to this source; when broadcast, also "[name: message]" to the other online ops. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        output.sendSystemMessage(text);
        // Here a broadcast ignores game rules and reaches players with op level 2; Minecraft
        // checks the sendCommandFeedback rule, uses the ops list and also tells the console.
        if (broadcast && server != null) {
            Component notice = Component.m_237119_().m_130946_("[" + textName + ": ").m_7220_(text).m_130946_("]")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != entity && player.m_20310_(2)) player.m_213846_(notice);
            }
        }
    }

    /** sendFailure: the message in red. */
    public void m_81352_(Component message) {
        output.sendSystemMessage(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public String getTextName() {
        return textName;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    /** The player running the command, or null for the console. */
    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public CommandSource getOutput() {
        return output;
    }
}
