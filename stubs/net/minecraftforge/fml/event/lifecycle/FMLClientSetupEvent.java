// Stand-in for the Minecraft/Forge host (stubs/): mod-bus event fired on the client after common setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
