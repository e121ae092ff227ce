/*
 * A written-book item whose stack tag is filled on demand with a title, an author and one
 * translatable page for each entry of PAGE_KEYS, in the same order. Both m_7968_ and m_7203_ pass
 * the stack through ensureContent, which writes the tag once and skips on later calls because of
 * the marker flag. On the server, m_7203_ also asks SmartphoneNetwork to open the manual for the
 * player. pageComponents gives the same keys as components without touching any stack.
 */
package com.jalvoto.smartphones.item;

import com.jalvoto.smartphones.network.SmartphoneNetwork;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.level.Level;

public final class DeviceManualItem extends WrittenBookItem {
    /**
     * ensureContent sets this flag last. Once it is present the pages are never rewritten, so a
     * change to PAGE_KEYS reaches only stacks that do not have the flag yet.
     */
    private static final String MANUAL_MARKER = "JalvotoDeviceManual";

    /**
     * The order here is the page order, both in the book tag and in pageComponents, so adding a
     * key adds a page at that position.
     */
    private static final String[] PAGE_KEYS = {
            "manual.jalvoto_smartphones.page.cover",
            "manual.jalvoto_smartphones.page.manual_recipe",
            "manual.jalvoto_smartphones.page.requirements.forge",
            "manual.jalvoto_smartphones.page.smartphone_recipe",
            "manual.jalvoto_smartphones.page.chip_recipe",
            "manual.jalvoto_smartphones.page.activation",
            "manual.jalvoto_smartphones.page.navigation",
            "manual.jalvoto_smartphones.page.battery",
            "manual.jalvoto_smartphones.page.dock_recipe",
            "manual.jalvoto_smartphones.page.profile",
            "manual.jalvoto_smartphones.page.contacts",
            "manual.jalvoto_smartphones.page.messages",
            "manual.jalvoto_smartphones.page.groups",
            "manual.jalvoto_smartphones.page.calls",
            "manual.jalvoto_smartphones.page.camera",
            "manual.jalvoto_smartphones.page.gallery",
            "manual.jalvoto_smartphones.page.notes",
            "manual.jalvoto_smartphones.page.calendar",
            "manual.jalvoto_smartphones.page.alarms_weather",
            "manual.jalvoto_smartphones.page.store",
            "manual.jalvoto_smartphones.page.home",
            "manual.jalvoto_smartphones.page.sounds",
            "manual.jalvoto_smartphones.page.security",
            "manual.jalvoto_smartphones.page.cases",
            "manual.jalvoto_smartphones.page.troubleshooting"
    };

    public DeviceManualItem(Properties properties) {
        super(properties);
    }

    public static List<Component> pageComponents() {
        // Stream.toList returns an unmodifiable list, so callers cannot add pages to it.
        return Arrays.stream(PAGE_KEYS).map(Component::m_237115_).toList();
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        ensureContent(stack);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Content is ensured on both sides before the server-only open, so the stack in hand
        // always carries pages.
        ensureContent(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            SmartphoneNetwork.openDeviceManual(serverPlayer);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is a fixed translation key, so the plain "Device Manual" title tag is not what
        // appears as the item name.
        return Component.m_237115_("item.jalvoto_smartphones.device_manual");
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.device_manual.use").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.jalvoto_smartphones.device_manual.language").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static void ensureContent(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // Returns as soon as the marker reads true, so repeated calls cost one tag lookup.
        if (tag.m_128471_(MANUAL_MARKER)) {
            return;
        }
        ListTag pages = new ListTag();
        for (String key : PAGE_KEYS) {
            // Each page is stored as a serialized translatable component rather than literal text,
            // so the wording follows the reader's language.
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_(key))));
        }
        // Title, author, generation and resolved are written next to pages so the stack carries
        // the full set of written-book fields.
        tag.m_128359_("title", "Device Manual");
        tag.m_128359_("author", "Pocket Devices");
        tag.m_128405_("generation", 0);
        tag.m_128379_("resolved", true);
        tag.m_128365_("pages", pages);
        tag.m_128379_(MANUAL_MARKER, true);
    }
}
