// Stand-in for the Minecraft/Forge host (stubs/): mod-bus event fired on both sides after registration.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
