// Stand-in for the Minecraft/Forge host (stubs/): base of everything that lives in a Level (players, dropped
// items): its level, UUID, position and the messages/permission queries the mod makes.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private Level level;
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean removed;

    protected Entity(Level level) {
        this(level, UUID.randomUUID());
    }

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** Plain: moves the entity to another level (the program does this on login). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getServer: the level's server, null on the client. */
    @Nullable
    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** Plain: sets the UUID (loading saved entities). */
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getName: overridden by players with their profile name. */
    public Component m_7755_() {
        // Gives the Java class name here; Minecraft's Entity gives the custom name if one is set,
        // otherwise the entity type's name.
        return Component.m_237113_(getClass().getSimpleName());
    }

    /** hasPermissions(level): plain entities have none; players consult the op list. */
    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    /** sendSystemMessage: plain entities ignore it; ServerPlayer forwards it to its client. */
    public void m_213846_(Component message) {
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Plain: facing in degrees (0 = south, 90 = west, as Minecraft counts it). */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Plain: removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
