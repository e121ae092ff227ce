// Stand-in for the Minecraft/Forge host (stubs/): the camera perspective (F5).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT
}
