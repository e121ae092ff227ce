/*
 * Maps app IDs to suppliers that build each app's full-screen UI on demand. Each ID can be
 * registered once, and opening an app calls its supplier anew every time.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.app.SmartphoneApp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

/** Lazy opener registry for full-screen smartphone-app screens. */
public final class ClientAppScreens {
    private static final Map<ResourceLocation, Supplier<Screen>> FACTORIES = new HashMap<>();

    private ClientAppScreens() {
    }

    public static void register(SmartphoneApp app, Supplier<Screen> factory) {
        // Registering through the app object also requires the app to declare at least one screen.
        if (app.screens().isEmpty()) {
            throw new IllegalArgumentException("App does not declare any screens: " + app.id());
        }
        register(app.id(), factory);
    }

    public static void register(ResourceLocation appId, Supplier<Screen> factory) {
        // putIfAbsent keeps the first factory; a second registration for the same ID throws
        // instead of replacing it.
        if (FACTORIES.putIfAbsent(appId, factory) != null) {
            throw new IllegalArgumentException("Duplicate screen factory: " + appId);
        }
    }

    public static Screen create(ResourceLocation appId) {
        Supplier<Screen> factory = FACTORIES.get(appId);
        // Unregistered IDs give null, so callers must handle apps without a screen.
        return factory == null ? null : factory.get();
    }
}
