/*
 * A cosmetic case item that writes its modelData number into the CustomModelData tag of a
 * smartphone held in the other hand. Each instance carries its own modelData and colorKey, and
 * colorKey is used only to build the applied message. On the server, applying a different case
 * overwrites that number. Unless the f_35937_ flag is set, m_41774_(1) also runs on the used case
 * stack, and the case item for the previous number is handed back through
 * ModItems.phoneCaseForModelData and returnPreviousCase.
 */
package com.jalvoto.smartphones.item;

import com.jalvoto.smartphones.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class PhoneCaseItem extends Item {
    private final int modelData;
    private final String colorKey;

    public PhoneCaseItem(Properties properties, int modelData, String colorKey) {
        super(properties);
        this.modelData = modelData;
        this.colorKey = colorKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack caseStack = player.m_21120_(hand);
        // The phone is looked for in whichever hand did not trigger the call.
        InteractionHand phoneHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack phone = player.m_21120_(phoneHand);
        if (!phone.m_150930_(ModItems.SMARTPHONE.get())) {
            // The hint message is sent only on the server, but both sides return the same result.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_5661_(Component.m_237115_("message.jalvoto_smartphones.phone_case.hold_phone"), true);
            }
            return InteractionResultHolder.m_19092_(caseStack, level.m_5776_());
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(caseStack, true);
        }

        int currentModelData = phone.m_41784_().m_128451_("CustomModelData");
        // Reapplying the same case ends here without touching either stack.
        if (currentModelData == modelData) {
            serverPlayer.m_5661_(Component.m_237115_("message.jalvoto_smartphones.phone_case.already_applied"), true);
            return InteractionResultHolder.m_19090_(caseStack);
        }

        phone.m_41784_().m_128405_("CustomModelData", modelData);
        if (!serverPlayer.m_150110_().f_35937_) {
            caseStack.m_41774_(1);
            // A null lookup means no case item matches the old number, so nothing is handed back.
            Item previousCase = ModItems.phoneCaseForModelData(currentModelData);
            if (previousCase != null) {
                returnPreviousCase(serverPlayer, hand, caseStack, new ItemStack(previousCase));
            }
        }
        serverPlayer.m_5661_(Component.m_237110_("message.jalvoto_smartphones.phone_case.applied",
                Component.m_237115_("item.jalvoto_smartphones.phone_case_" + colorKey)), true);
        // The hand is read again because returnPreviousCase may have put the returned case into
        // it.
        return InteractionResultHolder.m_19090_(serverPlayer.m_21120_(hand));
    }

    private static void returnPreviousCase(ServerPlayer player, InteractionHand usedHand, ItemStack usedCaseStack, ItemStack returnedCase) {
        // An empty used stack lets the returned case take that hand. Otherwise the inventory is
        // tried, and if m_36054_ reports false the case is dropped, with m_32061_ applied to the
        // entity when one is created.
        if (usedCaseStack.m_41619_()) {
            player.m_21008_(usedHand, returnedCase);
            return;
        }
        if (player.m_150109_().m_36054_(returnedCase)) {
            return;
        }

        ItemEntity droppedCase = player.m_36176_(returnedCase, false);
        if (droppedCase != null) {
            droppedCase.m_32061_();
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.phone_case.use").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.phone_case.cosmetic").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
