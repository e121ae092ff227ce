// Stand-in for the Minecraft/Forge host (stubs/): a player (ServerPlayer on the server, LocalPlayer on the
// client): profile, inventory and hands, abilities, game mode, open menu, op level and dropping items.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    /** Plain: op level known on this side (the client program copies the server's value). */
    protected int permissionLevel;
    /** inventoryMenu: the always-open menu over the player's own inventory. */
    public final AbstractContainerMenu f_36095_;
    /** containerMenu: the open menu; f_36095_ when none is open. */
    public AbstractContainerMenu f_36096_;

    public Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.gameProfile = profile;
        this.f_36095_ = new PlayerMenu(this);
        this.f_36096_ = f_36095_;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getName: the profile name. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** displayClientMessage(message, actionBar): nothing here; ServerPlayer sends it, LocalPlayer shows it. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** isCreative */
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    /** Plain: the game mode. */
    public GameType getGameMode() {
        return gameMode;
    }

    /** Plain: sets the game mode and the abilities that follow from it. */
    public void setGameMode(GameType mode) {
        this.gameMode = mode;
        boolean creative = mode == GameType.CREATIVE;
        abilities.f_35937_ = creative;
        abilities.invulnerable = creative;
        abilities.mayfly = creative;
    }

    /** hasPermissions(level) */
    @Override
    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    /** Plain: the op level this side knows about. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** getItemInHand: main hand is the selected hotbar slot, off hand the off-hand slot. */
    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.f_35976_.get(0);
    }

    /** setItemInHand */
    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.f_35974_.set(inventory.f_35977_, stack);
        } else {
            inventory.f_35976_.set(0, stack);
        }
        inventory.m_6596_();
    }

    /**
     * drop(stack, includeThrowerName): throws the stack into the level in front of the player, as an item
     * entity that cannot be picked up for 2 seconds. Null for an empty stack.
     */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // Placed with no motion here; Minecraft's Player.drop starts the entity near eye height
        // with a throw velocity along the player's facing plus some randomness.
        ItemEntity entity = new ItemEntity(m_9236_(), getX(), getY() + 1.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (includeThrowerName) entity.setThrower(m_20148_());
        if (m_9236_() != null) m_9236_().m_7967_(entity);
        return entity;
    }

    /** openMenu: nothing on this side (ServerPlayer opens it and tells its client). */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Plain: closes the open menu (its carried stack goes back) and returns to the inventory menu. */
    public void closeContainer() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** Plain: saves inventory, health, game mode and position. */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("Health", Math.round(m_21223_() * 100));
        tag.m_128359_("GameMode", gameMode.name());
        CompoundTag pos = new CompoundTag();
        pos.m_128356_("X", Double.doubleToLongBits(getX()));
        pos.m_128356_("Y", Double.doubleToLongBits(getY()));
        pos.m_128356_("Z", Double.doubleToLongBits(getZ()));
        tag.m_128365_("Pos", pos);
        return tag;
    }

    /** Plain: reads what saveData wrote. */
    public void loadData(CompoundTag tag) {
        if (tag.m_128441_("Inventory")) inventory.load(tag.m_128469_("Inventory"));
        if (tag.m_128441_("Health")) setHealth(tag.m_128451_("Health") / 100.0F);
        if (tag.m_128441_("GameMode")) {
            try {
                setGameMode(GameType.valueOf(tag.m_128461_("GameMode")));
            } catch (IllegalArgumentException ignored) {
                setGameMode(GameType.SURVIVAL);
            }
        }
        if (tag.m_128441_("Pos")) {
            CompoundTag pos = tag.m_128469_("Pos");
            setPos(Double.longBitsToDouble(pos.m_128454_("X")), Double.longBitsToDouble(pos.m_128454_("Y")),
                    Double.longBitsToDouble(pos.m_128454_("Z")));
        }
    }

    /** The player's own inventory as a menu: slots 0-40 are inventory slots 0-40 (hotbar, main, armor, off-hand). */
    private static final class PlayerMenu extends AbstractContainerMenu {
        /**
         * Menu slots follow inventory order here; Minecraft's InventoryMenu puts the crafting
         * result and 2x2 grid at 0-4, armor at 5-8, main at 9-35, hotbar at 36-44 and off-hand at
         * 45, so slot indexes differ.
         */
        PlayerMenu(Player player) {
            super(null, 0);
            Inventory inventory = player.m_150109_();
            for (int i = 0; i < inventory.m_6643_(); i++) {
                int x;
                int y;
                if (i < 9) {
                    x = 8 + i * 18;
                    y = 142;
                } else if (i < 36) {
                    x = 8 + (i % 9) * 18;
                    y = 84 + (i / 9 - 1) * 18;
                } else if (i < 40) {
                    x = 8;
                    y = 8 + (39 - i) * 18;
                } else {
                    x = 77;
                    y = 62;
                }
                m_38897_(new Slot(inventory, i, x, y));
            }
        }

        /** quickMoveStack: hotbar <-> main; armor and off-hand go to the main inventory. */
        @Override
        public ItemStack m_7648_(Player player, int index) {
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack original = stack.m_41777_();
            boolean moved = index < 9 ? m_38903_(stack, 9, 36, false)
                    : index < 36 ? m_38903_(stack, 0, 9, false)
                    : m_38903_(stack, 0, 36, false);
            if (!moved) return ItemStack.f_41583_;
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            return original;
        }

        /** stillValid */
        @Override
        public boolean m_6875_(Player player) {
            return true;
        }
    }
}
