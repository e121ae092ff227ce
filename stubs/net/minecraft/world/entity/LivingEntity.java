// Stand-in for the Minecraft/Forge host (stubs/): an entity with health, absorption and two hands.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /**
     * A fixed cap for every entity here; Minecraft takes maximum health from each entity's
     * max-health attribute, so it can differ between entities and change.
     */
    public static final float MAX_HEALTH = 20.0F;

    private float health = MAX_HEALTH;
    private float absorption;
    // Hands of a non-player entity; Player keeps its hands in its Inventory instead.
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;

    protected LivingEntity(Level level) {
        super(level);
    }

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** Plain: sets health, clamped to 0..MAX_HEALTH (the client program copies the server's value). */
    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(MAX_HEALTH, health));
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    /**
     * Plain: takes damage, absorption first. Returns true when it hurt; the program posts the death event
     * when m_21224_() turns true.
     */
    public boolean hurt(float amount) {
        if (amount <= 0.0F || m_21224_()) return false;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
        return true;
    }

    /** Plain: kills outright. */
    public void kill() {
        absorption = 0.0F;
        setHealth(0.0F);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }
}
