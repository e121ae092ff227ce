/*
 * Static registry of apps keyed by id. It keeps registration order, so all, byPath and category
 * see apps in the order they were added.
 */
package com.jalvoto.smartphones.app;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SmartphoneAppRegistry {
    private static final Map<ResourceLocation, SmartphoneApp> APPS = new LinkedHashMap<>();

    private SmartphoneAppRegistry() {
    }

    /**
     * A second app with the same id is rejected instead of replacing the first.
     */
    public static SmartphoneApp register(SmartphoneApp app) {
        if (APPS.putIfAbsent(app.id(), app) != null) {
            throw new IllegalArgumentException("Duplicate smartphone app: " + app.id());
        }
        return app;
    }

    public static SmartphoneApp get(ResourceLocation id) {
        return APPS.get(id);
    }

    /**
     * Returns a copy, so later registrations don't appear in it.
     */
    public static Collection<SmartphoneApp> all() {
        return List.copyOf(APPS.values());
    }

    /**
     * Linear scan that compares each id's m_135815_() with path; the first match in registration
     * order wins, and null means there was no match.
     */
    public static SmartphoneApp byPath(String path) {
        return APPS.values().stream()
                .filter(app -> app.id().m_135815_().equals(path))
                .findFirst()
                .orElse(null);
    }

    public static List<SmartphoneApp> category(SmartphoneAppCategory category) {
        return APPS.values().stream()
                .filter(app -> app.category() == category)
                .toList();
    }
}
