/*
 * Reads and writes owner and device identity on chip and phone stacks. The readers use data(),
 * which substitutes a detached empty tag when the stack has none, so reading never attaches a tag.
 * The binders write through m_41784_. bindPhone also assigns a fresh random device id and resets
 * the battery to full through PhoneBattery, so installing a chip recharges the phone. phoneNumber
 * derives a four-digit number from the owner id alone.
 */
package com.jalvoto.smartphones.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Owner and device identity live in the stack tag. Jalvoto keys are read first with Duskleaf keys
 * as a fallback, and writes use only Jalvoto keys.
 */
public final class PhoneIdentity {
    private static final String OWNER_ID = "JalvotoOwnerId";
    private static final String OWNER_NAME = "JalvotoOwnerName";
    private static final String DEVICE_ID = "JalvotoDeviceId";
    private static final String LEGACY_OWNER_ID = "DuskleafOwnerId";
    private static final String LEGACY_OWNER_NAME = "DuskleafOwnerName";
    private static final String LEGACY_DEVICE_ID = "DuskleafDeviceId";

    private PhoneIdentity() {
    }

    public static UUID ownerId(ItemStack stack) {
        CompoundTag tag = data(stack);
        if (tag.m_128403_(OWNER_ID)) {
            return tag.m_128342_(OWNER_ID);
        }
        return tag.m_128403_(LEGACY_OWNER_ID) ? tag.m_128342_(LEGACY_OWNER_ID) : null;
    }

    public static String ownerName(ItemStack stack) {
        CompoundTag tag = data(stack);
        // The legacy name is read whenever the current key is absent, even if the legacy key is
        // absent as well.
        return tag.m_128441_(OWNER_NAME) ? tag.m_128461_(OWNER_NAME) : tag.m_128461_(LEGACY_OWNER_NAME);
    }

    public static UUID deviceId(ItemStack stack) {
        CompoundTag tag = data(stack);
        if (tag.m_128403_(DEVICE_ID)) {
            return tag.m_128342_(DEVICE_ID);
        }
        return tag.m_128403_(LEGACY_DEVICE_ID) ? tag.m_128342_(LEGACY_DEVICE_ID) : null;
    }

    public static void bindChip(ItemStack stack, UUID ownerId, String ownerName) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(OWNER_ID, ownerId);
        // A null name is stored as an empty string, which ChipItem then treats as blank.
        tag.m_128359_(OWNER_NAME, ownerName == null ? "" : ownerName);
    }

    public static void bindPhone(ItemStack stack, UUID ownerId, String ownerName) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(OWNER_ID, ownerId);
        tag.m_128359_(OWNER_NAME, ownerName == null ? "" : ownerName);
        // Each bind draws a new random id, so binding the same phone again changes its device id.
        tag.m_128362_(DEVICE_ID, UUID.randomUUID());
        PhoneBattery.setUnits(stack, PhoneBattery.MAX_UNITS);
    }

    public static int phoneNumber(UUID ownerId) {
        // floorMod never returns a negative value, so any hashCode maps into 1000 to 9999.
        // Example: a hashCode of -1 gives 1000 + 8999 = 9999.
        return 1000 + Math.floorMod(ownerId.hashCode(), 9000);
    }

    private static CompoundTag data(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? new CompoundTag() : tag;
    }
}
