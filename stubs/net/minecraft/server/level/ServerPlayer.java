// Stand-in for the Minecraft/Forge host (stubs/): a player logged in to the server. What the mod says to the
// player (system and action-bar messages) and menus it opens go to the client through connection's HostLink;
// its op level comes from the server's op list.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** The link to this player's client (the server program sets its HostLink). */
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /** getServer */
    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** Plain: the level this player is in. */
    public ServerLevel serverLevel() {
        return (ServerLevel) m_9236_();
    }

    /** Plain: the op level from the server's op list (so m_20310_ hasPermissions follows it). */
    @Override
    public int getPermissionLevel() {
        return server.m_6846_().getOpLevel(m_36316_());
    }

    /** displayClientMessage: chat, or the action bar when actionBar. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        connection.link().system(message, actionBar);
    }

    /** sendSystemMessage: a chat line. */
    @Override
    public void m_213846_(Component message) {
        connection.link().system(message, false);
    }

    /**
     * openMenu: closes the open menu, builds the provider's menu with the next container id (1-100) and
     * tells the link. Empty when the provider gives no menu.
     */
    @Override
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        // No PlayerContainerEvent.Open is posted and no open-screen packet is sent, unlike Forge's
        // openMenu; only the link is told.
        f_36096_ = menu;
        connection.link().menuOpened(menu, containerCounter, provider.m_5446_());
        return OptionalInt.of(containerCounter);
    }

    /** Plain: closes the open menu and tells the link. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu open = f_36096_;
        super.closeContainer();
        if (open != f_36095_) connection.link().menuClosed(open);
    }

    /**
     * Plain: one tick: inventory ticks (Item.inventoryTick), the open menu is closed when no longer valid,
     * then the menus send their changes.
     */
    public void tick() {
        m_150109_().tick();
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) closeContainer();
        f_36095_.m_38946_();
        if (f_36096_ != f_36095_) f_36096_.m_38946_();
    }
}
