// Stand-in for the Minecraft/Forge host (stubs/): a player's inventory: 36 main slots (0-8 the hotbar), 4 armor
// slots and 1 off-hand slot, seen as one 41-slot Container (main, armor, off-hand, in that order).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;
    public static final int ARMOR_SIZE = 4;

    /** items: main inventory, hotbar first. */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(MAIN_SIZE, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(ARMOR_SIZE, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected hotbar slot, 0-8 */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** Plain: the stack in the selected hotbar slot (main hand). */
    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < HOTBAR_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** Plain: selects a hotbar slot (0-8). */
    public void setSelected(int slot) {
        if (slot >= 0 && slot < HOTBAR_SIZE) f_35977_ = slot;
    }

    /** Plain: counts setChanged calls, so the program can tell when to sync the inventory. */
    public int getTimesChanged() {
        return timesChanged;
    }

    /**
     * add(stack): merges into matching stacks (selected slot, off-hand, then main), then fills empty main
     * slots. The stack keeps what did not fit. True when anything was added.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        mergeInto(f_35974_, f_35977_, stack);
        mergeInto(f_35976_, 0, stack);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) mergeInto(f_35974_, i, stack);
        // There is no creative case here; Minecraft's Inventory.add empties the stack and reports
        // success for an instabuild player even when nothing fit.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            int moved = Math.min(stack.m_41613_(), limit(stack));
            f_35974_.set(i, stack.m_255036_(moved));
            stack.m_41774_(moved);
        }
        boolean added = stack.m_41613_() < before || stack.m_41619_();
        if (added) m_6596_();
        return added;
    }

    private void mergeInto(NonNullList<ItemStack> list, int index, ItemStack stack) {
        if (stack.m_41619_() || index < 0 || index >= list.size()) return;
        ItemStack existing = list.get(index);
        if (existing.m_41619_() || !ItemStack.m_150942_(existing, stack)) return;
        int room = limit(existing) - existing.m_41613_();
        if (room <= 0) return;
        int moved = Math.min(room, stack.m_41613_());
        existing.m_41764_(existing.m_41613_() + moved);
        stack.m_41774_(moved);
    }

    private int limit(ItemStack stack) {
        return Math.min(stack.m_41741_(), m_6893_());
    }

    /** Plain: calls Item.inventoryTick for every stack (the selected flag only for the selected hotbar slot). */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (stack.m_41619_()) continue;
                // Only the selected main slot gets the flag here; Minecraft passes the
                // in-compartment index and compares it with the selected slot in every
                // compartment, so an armor or off-hand slot at that index is also flagged.
                stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, list == f_35974_ && i == f_35977_);
            }
        }
    }

    // Maps a container slot (0-40) to its list; the index inside it is slot - offset.
    private NonNullList<ItemStack> listFor(int slot) {
        int offset = 0;
        for (NonNullList<ItemStack> list : compartments) {
            if (slot >= offset && slot < offset + list.size()) return list;
            offset += list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        int offset = 0;
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < offset + list.size()) return slot - offset;
            offset += list.size();
        }
        return -1;
    }

    /** getContainerSize: 36 + 4 + 1 */
    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    /** isEmpty */
    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.m_41619_()) return false;
        }
        return true;
    }

    /** getItem */
    @Override
    public ItemStack m_8020_(int slot) {
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    /** removeItem: splits up to amount off the slot. */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        NonNullList<ItemStack> list = listFor(slot);
        if (list == null) return ItemStack.f_41583_;
        ItemStack removed = ContainerHelper.m_18969_(list, indexIn(slot), amount);
        if (!removed.m_41619_()) m_6596_();
        return removed;
    }

    /** removeItemNoUpdate: takes the whole slot. */
    @Override
    public ItemStack m_8016_(int slot) {
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : ContainerHelper.m_18966_(list, indexIn(slot));
    }

    /** setItem */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = listFor(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    /** getMaxStackSize */
    @Override
    public int m_6893_() {
        return 64;
    }

    /** canPlaceItem */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    /** setChanged */
    @Override
    public void m_6596_() {
        timesChanged++;
    }

    /** stillValid */
    @Override
    public boolean m_6542_(Player player) {
        // Checks only identity and removal here; Minecraft's Inventory instead requires the owner
        // not removed and the given player within 8 blocks of the owner.
        return player == f_35978_ && !player.isRemoved();
    }

    /** clearContent */
    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
        }
    }

    /** Plain: writes the three compartments and the selected slot. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Main", ContainerHelper.m_18973_(new CompoundTag(), f_35974_));
        tag.m_128365_("Armor", ContainerHelper.m_18973_(new CompoundTag(), f_35975_));
        tag.m_128365_("Offhand", ContainerHelper.m_18973_(new CompoundTag(), f_35976_));
        tag.m_128405_("Selected", f_35977_);
        return tag;
    }

    /** Plain: reads what save() wrote. */
    public void load(CompoundTag tag) {
        m_6211_();
        ContainerHelper.m_18980_(tag.m_128469_("Main"), f_35974_);
        ContainerHelper.m_18980_(tag.m_128469_("Armor"), f_35975_);
        ContainerHelper.m_18980_(tag.m_128469_("Offhand"), f_35976_);
        setSelected(tag.m_128451_("Selected"));
        m_6596_();
    }
}
