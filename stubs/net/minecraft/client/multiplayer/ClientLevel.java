// Stand-in for the Minecraft/Forge host (stubs/): the client's copy of the level (time, weather, blocks the server syncs).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public ClientLevel(ResourceLocation dimension) {
        super(true, dimension);
    }
}
