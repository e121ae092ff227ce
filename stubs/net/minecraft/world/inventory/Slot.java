// Stand-in for the Minecraft/Forge host (stubs/): one slot of a menu, a view on a container index at a screen position.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_; // container
    public int f_40219_; // index in the menu
    public final int f_40220_; // x
    public final int f_40221_; // y

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { // getItem
        return f_40218_.m_8020_(slot);
    }

    public boolean m_6657_() { // hasItem
        return !m_7993_().m_41619_();
    }

    public void m_5852_(ItemStack stack) { // set
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { // setChanged
        f_40218_.m_6596_();
    }

    public int m_6641_() { // getMaxStackSize
        return f_40218_.m_6893_();
    }

    public int m_5866_(ItemStack stack) { // getMaxStackSize(stack)
        return Math.min(m_6641_(), stack.m_41741_());
    }

    public ItemStack m_6201_(int amount) { // remove
        return f_40218_.m_7407_(slot, amount);
    }

    public boolean m_5857_(ItemStack stack) { // mayPlace
        return true;
    }

    public boolean m_8010_(Player player) { // mayPickup
        return true;
    }

    public void m_142406_(Player player, ItemStack stack) { // onTake
        m_6654_();
    }

    public boolean m_6659_() { // isActive
        return true;
    }

    public int m_150661_() { // getContainerSlot
        return slot;
    }

    public int getSlotIndex() { // Forge
        return slot;
    }

    /** safeInsert: puts as much of stack as fits (and is allowed); returns the rest. */
    public ItemStack m_150656_(ItemStack stack, int max) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack here = m_7993_();
        int room = Math.min(Math.min(max, stack.m_41613_()), m_5866_(stack) - here.m_41613_());
        if (room <= 0) return stack;
        if (here.m_41619_()) {
            m_5852_(stack.m_41620_(room));
        } else if (ItemStack.m_150942_(here, stack)) {
            stack.m_41774_(room);
            here.m_41769_(room);
            m_5852_(here);
        }
        return stack;
    }

    public ItemStack m_150659_(ItemStack stack) { // safeInsert
        return m_150656_(stack, stack.m_41613_());
    }

    /** tryRemove: up to count (at most limit) items, if the player may take them. */
    public Optional<ItemStack> m_150641_(int count, int limit, Player player) {
        // This stub skips Minecraft's allowModification check, which refuses a partial take when
        // modification isn't allowed and the limit is below the stack count. Here any amount up to
        // count and limit is taken.
        if (!m_8010_(player)) return Optional.empty();
        int amount = Math.min(count, limit);
        ItemStack taken = m_6201_(amount);
        if (taken.m_41619_()) return Optional.empty();
        if (m_7993_().m_41619_()) m_5852_(ItemStack.f_41583_);
        return Optional.of(taken);
    }

    /** safeTake: tryRemove then onTake. */
    public ItemStack m_150647_(int count, int limit, Player player) {
        Optional<ItemStack> taken = m_150641_(count, limit, player);
        taken.ifPresent(stack -> m_142406_(player, stack));
        return taken.orElse(ItemStack.f_41583_);
    }
}
