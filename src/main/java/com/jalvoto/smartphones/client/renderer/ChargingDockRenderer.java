/*
 * Draws the stack returned by m_8020_(0) on top of a charging dock, turned to the block's FACING.
 * When the dock's level reports m_276867_ true at the dock's position, it also draws a two-layer
 * LED glow. The render method opens two pose frames. The outer frame holds only the facing
 * rotation, which renderLed draws in. The inner frame adds the phone's lift, tilt and scale.
 * renderLed picks a steady green when PhoneBattery.isFull is true and a sine-pulsed red otherwise.
 * renderGlowQuad writes each layer as one camera-facing quad at a fixed depth with a constant
 * light value.
 */
package com.jalvoto.smartphones.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.jalvoto.smartphones.block.ChargingDockBlock;
import com.jalvoto.smartphones.block.entity.ChargingDockBlockEntity;
import com.jalvoto.smartphones.item.PhoneBattery;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ChargingDockRenderer implements BlockEntityRenderer<ChargingDockBlockEntity> {
    /**
     * Texture shared by both LED layers through the render type built in renderLed.
     */
    private static final ResourceLocation LED_GLOW = new ResourceLocation("jalvoto_smartphones", "textures/block/charging_dock_led_glow.png");
    private final ItemRenderer itemRenderer;

    public ChargingDockRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public void m_6922_(ChargingDockBlockEntity dock, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack phone = dock.m_8020_(0);
        // Returns before any pose push, so an empty stack owes no matching pop.
        if (phone.m_41619_()) return;
        poseStack.m_85836_();
        Direction facing = dock.m_58900_().m_61143_(ChargingDockBlock.FACING);
        // Rotate around the block centre to match the dock's facing
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        // The angle from the facing is negated and wrapped between two half-block translates, so
        // the turn pivots on the block's vertical centre line instead of its corner.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
                poseStack.m_252880_(-0.5F, 0.0F, -0.5F);
        // The level is null-checked first because m_276867_ is called on it; with no level the LED
        // is simply not drawn.
        boolean powered = dock.m_58904_() != null && dock.m_58904_().m_276867_(dock.m_58899_());
        // Drawn in the outer frame before the phone's translate, tilt and scale, so the LED quad
        // coordinates are plain block units that only follow the facing rotation.
        if (powered) renderLed(phone, dock, partialTick, poseStack, bufferSource, packedOverlay);
        // Inner frame for the phone only; it is popped first at the end, leaving the outer frame
        // to be popped last.
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.205F, 0.5F);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        poseStack.m_85841_(0.72F, 0.72F, 0.72F);
        // The long from m_121878_ on the dock position is narrowed to int for the final argument,
        // so high bits are dropped.
        itemRenderer.m_269128_(phone, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, bufferSource, dock.m_58904_(), (int) dock.m_58899_().m_121878_());
        poseStack.m_85849_();
        poseStack.m_85849_();
    }

    private void renderLed(ItemStack phone, ChargingDockBlockEntity dock, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedOverlay) {
        boolean full = PhoneBattery.isFull(phone);
        // pulse is 1 when the phone is full or there is no level, otherwise 0.5 +
        // 0.5·sin((m_46467_ + partialTick)·0.18), which stays in 0..1 and repeats about every
        // 2π/0.18 ≈ 35 ticks; adding partialTick smooths it between ticks.
        float pulse = full || dock.m_58904_() == null ? 1.0F : 0.5F + 0.5F * (float) Math.sin((dock.m_58904_().m_46467_() + partialTick) * 0.18F);
        int red;
        int green;
        int blue;
        if (full) {
            red = 52;
            green = 255;
            blue = 96;
        } else {
            // With pulse from 0 to 1 the charging colour runs from (190, 22, 18) to (255, 57, 36);
            // 255 is the highest any channel reaches.
            red = 190 + Math.round(65.0F * pulse);
            green = 22 + Math.round(35.0F * pulse);
            blue = 18 + Math.round(18.0F * pulse);
        }
        // Charging alphas pulse too: halo 42 to 112 and lens 220 to 255, against fixed 82 and 250
        // when full.
        int haloAlpha = full ? 82 : 42 + Math.round(70.0F * pulse);
        int lensAlpha = full ? 250 : 220 + Math.round(35.0F * pulse);
        VertexConsumer glow = bufferSource.m_6299_(RenderType.m_234338_(LED_GLOW));
        PoseStack.Pose pose = poseStack.m_85850_();
        // The wide, faint halo is drawn first and the narrower, brighter lens second, inset by
        // 0.022 on each side in x and about 0.01 in y, so the lens sits inside the halo.
        renderGlowQuad(glow, pose, 0.392F, 0.018F, 0.608F, 0.079F, red, green, blue, haloAlpha, packedOverlay);
        renderGlowQuad(glow, pose, 0.414F, 0.027F, 0.586F, 0.070F, red, green, blue, lensAlpha, packedOverlay);
    }

    private static void renderGlowQuad(VertexConsumer consumer, PoseStack.Pose pose, float minX, float minY, float maxX, float maxY, int red, int green, int blue, int alpha, int packedOverlay) {
        // Every vertex uses this depth, so both layers lie in one plane near the block's front
        // face after the facing rotation.
        float z = 0.949F;
        // Vertices go counter-clockwise from (minX, minY), with v = 1 at the bottom so the texture
        // is not drawn upside down. The light value is the fixed 15728880 rather than the block's
        // packedLight, which keeps the LED the same brightness in the dark.
        consumer.m_252986_(pose.m_252922_(), minX, minY, z).m_6122_(red, green, blue, alpha).m_7421_(0.0F, 1.0F).m_86008_(packedOverlay).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(pose.m_252922_(), maxX, minY, z).m_6122_(red, green, blue, alpha).m_7421_(1.0F, 1.0F).m_86008_(packedOverlay).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(pose.m_252922_(), maxX, maxY, z).m_6122_(red, green, blue, alpha).m_7421_(1.0F, 0.0F).m_86008_(packedOverlay).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(pose.m_252922_(), minX, maxY, z).m_6122_(red, green, blue, alpha).m_7421_(0.0F, 0.0F).m_86008_(packedOverlay).m_85969_(15728880).m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F).m_5752_();
    }
}
