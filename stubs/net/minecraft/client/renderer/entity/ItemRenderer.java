// Stand-in for the Minecraft/Forge host (stubs/): item rendering in the world; nothing is rendered, each call is counted.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private int rendered;

    /** renderStatic */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffers, @Nullable Level level, int seed) {
        // Counts only; Minecraft draws the item model into the buffers, also skipping empty
        // stacks.
        if (!stack.m_41619_()) {
            rendered++;
        }
    }

    /** Plain: how many non-empty stacks were passed to renderStatic. */
    public int renderedCount() {
        return rendered;
    }
}
