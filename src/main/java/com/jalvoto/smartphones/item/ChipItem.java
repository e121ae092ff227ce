/*
 * Item logic for a chip that is first bound to a player and then installed into a smartphone
 * stack. On the server, m_7203_ binds an unowned chip to the acting player and records the claim
 * in SmartphoneSavedData, and it refuses a chip owned by someone else. It then copies the chip's
 * owner into the stack from m_21206_ through PhoneIdentity.bindPhone, but only if that stack is a
 * smartphone with no owner yet. The tooltip method reads the same owner tag to show either the
 * unregistered or the registered state.
 */
package com.jalvoto.smartphones.item;

import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class ChipItem extends Item {
    public ChipItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack chip = player.m_21120_(hand);
        // Only a ServerPlayer reaches the binding and saved-data code below. Any other player gets
        // the chip back with no tag changes.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(chip, level.m_5776_());
        }

        UUID ownerId = PhoneIdentity.ownerId(chip);
        boolean welcome = ownerId == null;
        if (welcome) {
            ownerId = serverPlayer.m_20148_();
            String ownerName = serverPlayer.m_36316_().getName();
            PhoneIdentity.bindChip(chip, ownerId, ownerName);
            // A separate variable is needed because ownerId is reassigned above, so the lambda
            // cannot capture it.
            UUID registeredOwner = ownerId;
            SmartphoneSavedData.get(serverPlayer.m_20194_())
                    .mutate(registeredOwner, data -> {
                        data.claimPhone(registeredOwner, ownerName);
                        data.setMinecraftName(ownerName);
                    });
        } else if (!ownerId.equals(serverPlayer.m_20148_())) {
            serverPlayer.m_5661_(Component.m_237115_("message.jalvoto_smartphones.chip.belongs_to_other"), true);
            return InteractionResultHolder.m_19090_(chip);
        }

        ItemStack phone = serverPlayer.m_21206_();
        if (!phone.m_150930_(ModItems.SMARTPHONE.get())) {
            // A first use that registers the chip stops here with the registered message if there
            // is no smartphone. A chip that already has an owner gets the hold-phone message
            // instead.
            serverPlayer.m_5661_(Component.m_237115_(
                            welcome ? "message.jalvoto_smartphones.chip.registered" : "message.jalvoto_smartphones.chip.hold_phone_offhand"),
                    true);
            return InteractionResultHolder.m_19090_(chip);
        }

        // A phone with any owner, including the same player, is left unchanged.
        if (PhoneIdentity.ownerId(phone) != null) {
            serverPlayer.m_5661_(Component.m_237115_("message.jalvoto_smartphones.phone.already_has_chip"), true);
            return InteractionResultHolder.m_19090_(chip);
        }

        String ownerName = PhoneIdentity.ownerName(chip);
        // A blank stored name, for example a null name that bindChip wrote as empty, falls back to
        // the player's current name.
        if (ownerName.isBlank()) {
            ownerName = serverPlayer.m_36316_().getName();
        }
        PhoneIdentity.bindPhone(phone, ownerId, ownerName);

        // m_41774_(1) runs on the chip only when the f_35937_ flag is false.
        if (!serverPlayer.m_150110_().f_35937_) {
            chip.m_41774_(1);
        }
        serverPlayer.m_5661_(Component.m_237110_("message.jalvoto_smartphones.chip.installed", ownerName), true);
        return InteractionResultHolder.m_19090_(chip);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        UUID ownerId = PhoneIdentity.ownerId(stack);
        if (ownerId == null) {
            tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.chip.unregistered").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.chip.use").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237110_("tooltip.jalvoto_smartphones.chip.registered", PhoneIdentity.ownerName(stack)).m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.chip.install").m_130940_(ChatFormatting.GRAY));
        }
    }
}
