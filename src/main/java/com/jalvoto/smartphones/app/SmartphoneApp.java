/*
 * Immutable record of one phone app: its id, display texts, colour, icon, category, essential
 * flag, and the screens, permissions and widgets it declares.
 */
package com.jalvoto.smartphones.app;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record SmartphoneApp(
        ResourceLocation id,
        Component title,
        Component description,
        int accentColor,
        ResourceLocation icon,
        SmartphoneAppCategory category,
        boolean essential,
        List<String> screens,
        List<String> permissions,
        List<String> widgets
) {
    /**
     * List.copyOf detaches the lists from the caller and rejects null lists or null elements; an
     * app without at least one screen is refused.
     */
    public SmartphoneApp {
        screens = List.copyOf(screens);
        permissions = List.copyOf(permissions);
        widgets = List.copyOf(widgets);
        if (screens.isEmpty()) {
            throw new IllegalArgumentException("App requires a primary screen: " + id);
        }
    }

    /**
     * Essential apps can't be removed, and InstalledApps.normalize re-adds them.
     */
    public boolean removable() {
        return !essential;
    }
}
