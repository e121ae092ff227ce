/*
 * Sets up the client side of the phone mod from one call to initialize, which must receive the mod
 * event bus during client startup. Registration work goes on the mod bus: the charging dock's menu
 * screen and its block entity renderer. Runtime handlers go on the game-wide Forge bus, so
 * notification overlays, alarm and ringtone ticks, logout handling, camera capture input and
 * rendering, and manual quick lookup all run as static listeners. Each phone app identifier is
 * also mapped to the constructor of its screen through ClientAppScreens.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.renderer.ChargingDockRenderer;
import com.jalvoto.smartphones.client.screen.AlarmsScreen;
import com.jalvoto.smartphones.client.screen.CalendarScreen;
import com.jalvoto.smartphones.client.screen.CameraCaptureManager;
import com.jalvoto.smartphones.client.screen.CameraScreen;
import com.jalvoto.smartphones.client.screen.ChargingDockScreen;
import com.jalvoto.smartphones.client.screen.ContactsScreen;
import com.jalvoto.smartphones.client.screen.GalleryScreen;
import com.jalvoto.smartphones.client.screen.MessagesScreen;
import com.jalvoto.smartphones.client.screen.NotesScreen;
import com.jalvoto.smartphones.client.screen.PhoneAppScreen;
import com.jalvoto.smartphones.client.screen.PhoneNotificationOverlay;
import com.jalvoto.smartphones.client.screen.SettingsScreen;
import com.jalvoto.smartphones.menu.ChargingDockMenu;
import com.jalvoto.smartphones.registry.ModBlockEntities;
import com.jalvoto.smartphones.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class JalvotoSmartphonesClient {
    private JalvotoSmartphonesClient() {
    }

    /**
     * Must run before the mod bus fires client setup and renderer registration, or the two mod-bus
     * listeners added first miss their events. Forge picks the event type for each addListener
     * call from the parameter type of the referenced method, so each handler's signature decides
     * which event it receives.
     */
    public static void initialize(IEventBus modEventBus) {
        modEventBus.addListener(JalvotoSmartphonesClient::registerMenuScreens);
        modEventBus.addListener(JalvotoSmartphonesClient::registerBlockEntityRenderers);
        // These nine registrations only store constructor references, so no screen is built here;
        // a screen exists only once its factory is called.
        ClientAppScreens.register(SmartphoneApps.CONTACTS, ContactsScreen::new);
        ClientAppScreens.register(SmartphoneApps.PHONE, PhoneAppScreen::new);
        ClientAppScreens.register(SmartphoneApps.MESSAGES, MessagesScreen::new);
        ClientAppScreens.register(SmartphoneApps.NOTES, NotesScreen::new);
        ClientAppScreens.register(SmartphoneApps.SETTINGS, SettingsScreen::new);
        ClientAppScreens.register(SmartphoneApps.GALLERY, GalleryScreen::new);
        ClientAppScreens.register(SmartphoneApps.CAMERA, CameraScreen::new);
        ClientAppScreens.register(SmartphoneApps.ALARMS, AlarmsScreen::new);
        ClientAppScreens.register(SmartphoneApps.CALENDAR, CalendarScreen::new);
        // These listeners go on the game-wide bus rather than the mod bus because they react to
        // rendering, input, tick and logout events that fire throughout play.
        MinecraftForge.EVENT_BUS.addListener(PhoneNotificationOverlay::onScreenRender);
        MinecraftForge.EVENT_BUS.addListener(PhoneNotificationOverlay::onHudRender);
        MinecraftForge.EVENT_BUS.addListener(ClientAlarmManager::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientCallRingtoneManager::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientSessionEvents::onLoggingOut);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onRenderFrame);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onRenderGui);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onMouseButton);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onMouseScroll);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onComputeFov);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onKey);
        MinecraftForge.EVENT_BUS.addListener(CameraCaptureManager::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ManualQuickLookup::onKey);
        MinecraftForge.EVENT_BUS.addListener(ManualQuickLookup::onTooltip);
    }

    private static void registerMenuScreens(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main client thread, since setup events can
        // run in parallel with other mods' setup. The lambda casts the generic menu to
        // ChargingDockMenu because the screen's constructor needs that concrete type.
        event.enqueueWork(() -> MenuScreens.m_96206_(
            ModMenus.CHARGING_DOCK.get(),
            (menu, playerInventory, title) -> new ChargingDockScreen((ChargingDockMenu) menu, playerInventory, title)
        ));
    }

    /**
     * Every charging dock block entity is drawn by a ChargingDockRenderer built from the renderer
     * context Forge passes to the provider.
     */
    private static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.CHARGING_DOCK.get(), ChargingDockRenderer::new);
    }
}
