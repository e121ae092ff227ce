/*
 * Builds the device manual's sections from the manual/content.json resource in the
 * jalvoto_smartphones namespace. A built-in list is used instead when that resource is missing,
 * malformed or empty. Each section has label and description translation keys, an icon stack, an
 * ARGB accent colour and page keys prefixed with manual.jalvoto_smartphones.page.
 */
package com.jalvoto.smartphones.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class DeviceManualContent {
    private static final String PAGE_PREFIX = "manual.jalvoto_smartphones.page.";

    private DeviceManualContent() {
    }

    /**
     * Expects an object with a sections array whose entries have label, description, icon, accent
     * and pages. A missing field, wrong type or parse error is caught below and returns the whole
     * fallback, never a partial list.
     */
    public static List<Section> load() {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("jalvoto_smartphones", "manual/content.json");
        try {
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(location);
            if (resource.isEmpty()) return fallback();
            try (Reader reader = resource.get().m_215508_()) {
                JsonArray sections = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("sections");
                List<Section> result = new ArrayList<>();
                for (JsonElement element : sections) {
                    JsonObject object = element.getAsJsonObject();
                    List<String> pages = new ArrayList<>();
                    // Page ids in the file are bare and get the same prefix as the fallback's
                    // pages.
                    for (JsonElement page : object.getAsJsonArray("pages")) pages.add(PAGE_PREFIX + page.getAsString());
                    ResourceLocation iconId = new ResourceLocation(object.get("icon").getAsString());
                    Item icon = BuiltInRegistries.f_257033_.m_7745_(iconId);
                    // Parsed as a long and then cast, so an eight-digit hex value such as FF397FA5
                    // keeps its alpha byte. As a positive number it is beyond the int range.
                    int accent = (int) Long.parseLong(object.get("accent").getAsString(), 16);
                    result.add(new Section(object.get("label").getAsString(), object.get("description").getAsString(), new ItemStack(icon), accent, List.copyOf(pages)));
                }
                return result.isEmpty() ? fallback() : List.copyOf(result);
            }
        } catch (Exception ignored) {
            return fallback();
        }
    }

    /**
     * Six fixed sections, in display order, each with its own icon, accent and page ids.
     */
    public static List<Section> fallback() {
        return List.of(
                section("start", Items.f_42522_, 0xFF397FA5, "requirements.forge", "activation", "device_identity", "navigation", "profile", "progress", "glossary"),
                section("crafting", Items.f_41960_, 0xFFC28B2C, "smartphone_recipe", "chip_recipe", "dock_recipe", "manual_recipe"),
                section("communication", Items.f_42614_, 0xFF88549B, "contacts", "messages", "groups", "calls"),
                section("media", Items.f_42573_, 0xFF4A9870, "camera", "gallery", "notes", "calendar"),
                section("system", Items.f_42451_, 0xFFC04B3D, "app_index", "permissions", "alarms_weather", "store", "home", "sounds"),
                section("help", Items.f_42740_, 0xFF6E7750, "battery", "charging", "security", "cases", "diagnostics", "accessibility", "troubleshooting")
        );
    }

    /**
     * Example: section("media", ...) gives label manual.gui.category.media and description
     * manual.gui.category.media.desc.
     */
    private static Section section(String id, Item icon, int accent, String... pages) {
        return new Section("manual.gui.category." + id, "manual.gui.category." + id + ".desc", new ItemStack(icon), accent,
                Arrays.stream(pages).map(page -> PAGE_PREFIX + page).toList());
    }

    public record Section(String labelKey, String descriptionKey, ItemStack icon, int accent, List<String> pages) {
    }
}
