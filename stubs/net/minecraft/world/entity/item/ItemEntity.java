// Stand-in for the Minecraft/Forge host (stubs/): an item stack lying in the world (dropped by a player or
// spilled from a container), with its pickup delay.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;
    @Nullable
    private UUID thrower;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        setPos(x, y, z);
    }

    /** setNoPickUpDelay */
    public void m_32061_() {
        pickupDelay = 0;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = Math.max(0, ticks);
    }

    public int getPickUpDelay() {
        return pickupDelay;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    @Nullable
    public UUID getThrower() {
        return thrower;
    }

    public void setThrower(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    /** Plain: one tick; the pickup delay runs down. */
    public void tick() {
        // Counts down every delay here; Minecraft's ItemEntity leaves a delay of 32767 unchanged,
        // so such an item never becomes pickable.
        if (pickupDelay > 0) pickupDelay--;
    }

    @Override
    public Component m_7755_() {
        return item.m_41786_();
    }
}
