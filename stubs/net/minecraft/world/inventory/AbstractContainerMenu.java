// Stand-in for the Minecraft/Forge host (stubs/): a menu's slots, synced ints, the carried stack and slot clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> f_38839_ = new ArrayList<>(); // slots
    public final int f_38840_; // containerId
    @Nullable
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack lastCarried = ItemStack.f_41583_;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() { // getType
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack m_7648_(Player player, int index); // quickMoveStack

    public abstract boolean m_6875_(Player player); // stillValid

    protected Slot m_38897_(Slot slot) { // addSlot
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot slot) { // addDataSlot
        dataSlots.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) { // addDataSlots
        for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.forContainer(data, i));
    }

    public Slot m_38853_(int index) { // getSlot
        return f_38839_.get(index);
    }

    public NonNullList<ItemStack> m_38927_() { // getItems
        NonNullList<ItemStack> items = NonNullList.m_122780_(f_38839_.size(), ItemStack.f_41583_);
        for (int i = 0; i < f_38839_.size(); i++) items.set(i, f_38839_.get(i).m_7993_());
        return items;
    }

    public ItemStack m_142621_() { // getCarried
        return carried;
    }

    public void m_142503_(ItemStack stack) { // setCarried
        carried = stack;
    }

    // Host side of syncing: the server menu pushes changes through the synchronizer, the client menu applies them.
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack copy = f_38839_.get(i).m_7993_().m_41777_();
            lastSlots.set(i, copy);
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.m_41777_());
        }
        lastCarried = carried.m_41777_();
        if (synchronizer != null) synchronizer.sendCarriedChange(this, lastCarried.m_41777_());
        for (int i = 0; i < dataSlots.size(); i++) {
            dataSlots.get(i).checkAndClearUpdateFlag();
            if (synchronizer != null) synchronizer.sendDataChange(this, i, dataSlots.get(i).m_6501_());
        }
    }

    /**
     * Only the synchronizer hears of changes in this stub. Minecraft's broadcastChanges also tells
     * any added ContainerListeners about each slot and data change, and this stub keeps no
     * listeners.
     */
    public void m_38946_() { // broadcastChanges
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack current = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), current)) {
                ItemStack copy = current.m_41777_();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.m_41777_());
            }
        }
        if (!ItemStack.m_41728_(lastCarried, carried)) {
            lastCarried = carried.m_41777_();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, lastCarried.m_41777_());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            if (slot.checkAndClearUpdateFlag() && synchronizer != null) synchronizer.sendDataChange(this, i, slot.m_6501_());
        }
    }

    /** Client side: a slot's content as the server sent it. */
    public void setItem(int slotId, ItemStack stack) {
        // An out-of-range id is ignored in this stub. Minecraft's setItem also takes a state id
        // and stores it, and a bad slot index fails in getSlot.
        if (slotId >= 0 && slotId < f_38839_.size()) f_38839_.get(slotId).m_5852_(stack);
    }

    public void m_7511_(int id, int value) { // setData
        // An out-of-range id is ignored here. In Minecraft, a bad id fails on the data-slot list
        // lookup.
        if (id >= 0 && id < dataSlots.size()) dataSlots.get(id).m_6422_(value);
    }

    /** clicked: PICKUP (button 0 all, 1 half/one), QUICK_MOVE (shift), SWAP (button = hotbar 0-8 or 40 off-hand), THROW. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only PICKUP, QUICK_MOVE, SWAP and THROW are handled here, and CLONE, QUICK_CRAFT and
        // PICKUP_ALL do nothing. Minecraft handles those too: it copies a full stack in creative,
        // spreads a dragged stack over slots, and gathers matching items on a double-click.
        if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) {
            if (button != 0 && button != 1) return;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.m_41619_()) {
                    if (button == 0) {
                        player.m_36176_(carried, true);
                        carried = ItemStack.f_41583_;
                    } else {
                        player.m_36176_(carried.m_41620_(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = f_38839_.get(slotId);
                if (!slot.m_8010_(player)) return;
                for (ItemStack moved = m_7648_(player, slotId);
                        !moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved);
                        moved = m_7648_(player, slotId)) {
                }
            } else {
                if (slotId < 0) return;
                pickup(f_38839_.get(slotId), button, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0) {
            swap(f_38839_.get(slotId), button, player);
        } else if (clickType == ClickType.THROW && slotId >= 0 && carried.m_41619_()) {
            Slot slot = f_38839_.get(slotId);
            int count = button == 0 ? 1 : slot.m_7993_().m_41613_();
            ItemStack thrown = slot.m_150647_(count, Integer.MAX_VALUE, player);
            if (!thrown.m_41619_()) player.m_36176_(thrown, true);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack here = slot.m_7993_();
        if (here.m_41619_()) {
            if (!carried.m_41619_()) {
                carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int count = button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2;
                Optional<ItemStack> taken = slot.m_150641_(count, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    carried = stack;
                    slot.m_142406_(player, stack);
                });
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(here, carried)) {
                    carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    slot.m_5852_(carried);
                    carried = here;
                }
            } else if (ItemStack.m_150942_(here, carried)) {
                Optional<ItemStack> taken = slot.m_150641_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                taken.ifPresent(stack -> {
                    carried.m_41769_(stack.m_41613_());
                    slot.m_142406_(player, stack);
                });
            }
        }
        slot.m_6654_();
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.m_150109_();
        ItemStack fromInventory = inventory.m_8020_(button);
        ItemStack here = slot.m_7993_();
        if (fromInventory.m_41619_() && here.m_41619_()) return;
        if (fromInventory.m_41619_()) {
            if (slot.m_8010_(player)) {
                inventory.m_6836_(button, here);
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_142406_(player, here);
            }
        } else if (here.m_41619_()) {
            if (slot.m_5857_(fromInventory)) {
                int max = slot.m_5866_(fromInventory);
                if (fromInventory.m_41613_() > max) {
                    slot.m_5852_(fromInventory.m_41620_(max));
                } else {
                    inventory.m_6836_(button, ItemStack.f_41583_);
                    slot.m_5852_(fromInventory);
                }
            }
        } else if (slot.m_8010_(player) && slot.m_5857_(fromInventory)) {
            int max = slot.m_5866_(fromInventory);
            if (fromInventory.m_41613_() > max) {
                slot.m_5852_(fromInventory.m_41620_(max));
                slot.m_142406_(player, here);
                if (!inventory.m_36054_(here)) player.m_36176_(here, true);
            } else {
                inventory.m_6836_(button, here);
                slot.m_5852_(fromInventory);
                slot.m_142406_(player, here);
            }
        }
    }

    /** removed: the server gives a still-carried stack back to the player (or drops it). */
    public void m_6877_(Player player) {
        // The stack goes back into the inventory even for a dead or disconnected player in this
        // stub. Minecraft drops it in that case, and otherwise uses placeItemBackInInventory.
        if (player instanceof ServerPlayer && !carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    /** moveItemStackTo: merges into matching stacks in [start, end), then the first empty slot that accepts it. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            int i = reverse ? end - 1 : start;
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                    int total = here.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(here);
                    if (total <= max) {
                        stack.m_41764_(0);
                        here.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (here.m_41613_() < max) {
                        stack.m_41774_(max - here.m_41613_());
                        here.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
