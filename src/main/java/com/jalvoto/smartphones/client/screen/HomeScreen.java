/*
 * Draws a phone home screen and, when built with editing set, an editor for the same layout.
 * m_7856_ works out slot and dock geometry from the settings. It then adds app buttons for the
 * dock and the current page, plus widget cards, or in the editor empty-slot targets and widget
 * move and resize controls. Editor changes live only in editingPositions, editingWidgetPositions
 * and the two expansion flags until saveAppOrder sends a full SaveSettingsPayload. m_88315_ then
 * waits for ClientPhoneState.revision to change before swapping in a fresh non-editing screen.
 * Mouse press and release handlers tell page swipes and upward dock swipes apart from plain
 * clicks, which they replay at the press point.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.HomePageLayout;
import com.jalvoto.smartphones.app.HomeWidgetLayout;
import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.app.SmartphoneApps;
import com.jalvoto.smartphones.client.ClientAppScreens;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.RememberLastAppPayload;
import com.jalvoto.smartphones.network.payload.SaveSettingsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class HomeScreen extends PhoneScreen {
    /**
     * App slots are numbered so that a local slot divided by 4 gives its row and the remainder
     * gives its column.
     */
    private static final int SLOT_COLUMNS = 4;
    /**
     * Minimum horizontal travel, in pixels, between press and release for a page swipe; shorter
     * moves are treated as a click.
     */
    private static final int PAGE_DRAG_THRESHOLD = 32;
    /**
     * Minimum upward travel from the dock area that opens the app drawer.
     */
    private static final int DRAWER_DRAG_THRESHOLD = 44;

    private final boolean editing;
    /**
     * Working copy of app path to slot, filled only in the editor. Insertion order is kept so
     * editorAppOrder serialises entries in a stable order.
     */
    private final Map<String, Integer> editingPositions;
    private final Map<String, Integer> editingWidgetPositions;
    private boolean editingMessagesExpanded;
    private boolean editingWeatherExpanded;
    /**
     * Set once at construction rather than in m_7856_, so rebuilding the widgets does not restart
     * the entrance animation.
     */
    private final long openedAt = Util.m_137550_();
    private int dockLeft;
    private int dockTop;
    private int dockRight;
    private int dockBottom;
    private int slotGridLeft;
    private int slotButtonWidth;
    private int slotButtonHeight;
    private int slotGap;
    private String selectedApp = "";
    private String selectedWidget = "";
    /**
     * Revision last seen by m_88315_; a change outside a pending save triggers m_232761_.
     */
    private long observedRevision;
    /**
     * -1 means no save is in flight; otherwise it holds the revision at send time, and any later
     * revision means the server applied the save.
     */
    private long saveRevision = -1L;
    private Button confirmButton;
    private Component editStatus = Component.m_237119_();
    /**
     * Widget tap in progress: the key being animated, when it started (-1 when none), and the
     * action to run once the tap animation ends.
     */
    private String tappingWidget = "";
    private long widgetTapStartedAt = -1L;
    private Runnable pendingWidgetAction;
    private int currentPage;
    private boolean draggingPage;
    private boolean draggingDrawer;
    private double pageDragStartX;
    private double pageDragStartY;
    /**
     * -1 means no page slide is running, so currentPageOffset returns 0.
     */
    private long pageSlideStartedAt = -1L;
    private int pageSlideDirection;
    /**
     * Only widgets added through addPageWidget are shifted during a slide. Dock buttons are
     * registered directly and stay put.
     */
    private final List<AbstractWidget> pageWidgets = new ArrayList<>();
    /**
     * X each page widget had when added, so the slide offset is applied to a fixed base rather
     * than accumulating frame by frame.
     */
    private final Map<AbstractWidget, Integer> pageWidgetBaseX = new HashMap<>();

    public HomeScreen() {
        this(false, 0);
    }

    public HomeScreen(boolean editing) {
        this(editing, 0);
    }

    private HomeScreen(boolean editing, int page) {
        super(Component.m_237115_("screen.jalvoto_smartphones.home"));
        this.editing = editing;
        // Out-of-range pages are clamped, so a negative page opens page 0.
        this.currentPage = Math.max(0, Math.min(HomePageLayout.PAGE_COUNT - 1, page));
        PhoneSettings settings = ClientPhoneState.get().settings();
        this.editingPositions = editing
                ? new LinkedHashMap<>(PhoneSettings.homeAppPositions(settings.homeAppOrder()))
                : new LinkedHashMap<>();
        if (editing) {
            // Uninstalled apps are dropped up front, so the editor never shows, swaps or saves a
            // slot for them.
            editingPositions.entrySet().removeIf(entry -> !ClientPhoneState.get().appInstalled(entry.getKey()));
        }
        editingWidgetPositions = new LinkedHashMap<>(HomeWidgetLayout.positions(settings.homeWidgetLayout()));
        editingMessagesExpanded = settings.expandHomeMessagesWidget();
        editingWeatherExpanded = settings.expandHomeWeatherWidget();
    }

    @Override
    protected void m_7856_() {
        // These lists are rebuilt on every m_7856_ call; clearing first keeps stale widgets from
        // earlier builds out of the slide offset.
        pageWidgets.clear();
        pageWidgetBaseX.clear();
        super.m_7856_();
        observedRevision = ClientPhoneState.revision();
        PhoneSettings settings = ClientPhoneState.get().settings();
        if (editing) initEditingHeader();

        // The compact layout applies only outside the editor, and the editor always shows labels
        // so each icon is identifiable while arranging.
        boolean compactLayout = !editing && settings.homeLayout().equals("compact");
        boolean labels = editing || settings.showAppLabels();
        // With labels and the normal layout, width 46, height 42 and gap 8 give a grid width of
        // 4*46+3*8 = 208, centred inside the phone frame.
        slotButtonWidth = labels ? (compactLayout ? 40 : 46) : (compactLayout ? 28 : 34);
        slotButtonHeight = labels ? (compactLayout ? 36 : 42) : slotButtonWidth;
        slotGap = labels ? 8 : (compactLayout ? 10 : 12);
        int gridWidth = SLOT_COLUMNS * slotButtonWidth + (SLOT_COLUMNS - 1) * slotGap;
        slotGridLeft = phoneX + (phoneWidth - gridWidth) / 2;
        // The dock row sits 24 pixels above the frame bottom; the dock panel starts 8 pixels above
        // that row and ends 10 pixels above the frame bottom.
        int dockGridTop = phoneY + phoneHeight - 24 - slotButtonHeight;
        dockLeft = phoneX + 10;
        dockTop = dockGridTop - 8;
        dockRight = phoneX + phoneWidth - 10;
        dockBottom = phoneY + phoneHeight - 10;

        Map<String, Integer> positions =
                editing ? editingPositions : PhoneSettings.homeAppPositions(settings.homeAppOrder());
        Map<String, SmartphoneApp> appsById = appsByPath();
        for (Map.Entry<String, Integer> entry : positions.entrySet()) {
            SmartphoneApp app = appsById.get(entry.getKey());
            // Entries whose id is not in the registry, whose app is not installed, or whose slot
            // lies on another page are skipped without error.
            if (app != null && ClientPhoneState.get().appInstalled(entry.getKey())
                    && isVisibleSlot(entry.getValue())) addAppButton(app, entry.getValue(), labels);
        }

        if (editing) {
            PhoneSettings editingSettings = editorSettings(settings);
            // Every free main slot on the current page becomes a move target unless an enabled
            // widget covers it. Free dock slots are always targets.
            for (int localSlot = 0; localSlot < HomePageLayout.MAIN_SLOTS_PER_PAGE; localSlot++) {
                int slot = HomePageLayout.mainSlot(currentPage, localSlot);
                if (!positions.containsValue(slot) && !isSlotBlocked(slot, editingSettings)) addEmptySlot(slot);
            }
            for (int slot = HomePageLayout.DOCK_START; slot < HomePageLayout.DOCK_END; slot++) {
                if (!positions.containsValue(slot)) addEmptySlot(slot);
            }
            // Both control builders read the editor state through editorSettings, so unsaved moves
            // and resizes are reflected at once.
            initWidgetResizeControls(settings);
            initWidgetMoveControls(settings);
        } else {
            initWidgets(settings);
        }
    }

    private boolean isVisibleSlot(int slot) {
        // Dock slots are visible on every page; main slots only on their own page.
        return HomePageLayout.isDockSlot(slot) || HomePageLayout.pageOf(slot) == currentPage;
    }

    private <T extends AbstractWidget> T addPageWidget(T widget) {
        pageWidgets.add(widget);
        // The base X is recorded before registration and later offset by
        // updatePageWidgetPositions.
        pageWidgetBaseX.put(widget, widget.m_252754_());
        return m_142416_(widget);
    }

    private void addAppButton(SmartphoneApp app, int slot, boolean labels) {
        boolean unreadMessages = app.id().equals(SmartphoneApps.MESSAGES.id());
        // Entrance order follows the column, so icons appear left to right. Column 3 gets delay
        // 45*(2+3) = 225, after the dock's delay of 45.
        int entrance = HomePageLayout.isDockSlot(slot)
                ? slot - HomePageLayout.DOCK_START
                : HomePageLayout.localMainSlot(slot) % SLOT_COLUMNS;
        HomeAppButton button = new HomeAppButton(slotX(slot), slotY(slot), slotButtonWidth, slotButtonHeight,
                app.title(), app.icon(), app.accentColor(), labels, unreadMessages,
                () -> editing && selectedApp.equals(app.id().m_135815_()),
                () -> editing ? 1.0F : entranceProgress(delayFor(2 + entrance)),
                () -> {
                    if (editing) selectApp(app);
                    else openApp(app);
                });
        // Dock buttons bypass addPageWidget, so they neither slide on page change nor leave with
        // the page.
        if (HomePageLayout.isDockSlot(slot)) m_142416_(button);
        else addPageWidget(button);
    }

    private void addEmptySlot(int slot) {
        HomeEmptySlotButton button = new HomeEmptySlotButton(
                slotX(slot), slotY(slot), slotButtonWidth, slotButtonHeight, () -> moveSelection(slot));
        if (HomePageLayout.isDockSlot(slot)) m_142416_(button);
        else addPageWidget(button);
    }

    private int slotX(int slot) {
        // Dock slots count from DOCK_START, so the first dock slot is column 0. For example, main
        // local slot 6 gives column 2 and x = slotGridLeft + 2*(46+8) with the labelled layout.
        int local = HomePageLayout.isDockSlot(slot)
                ? slot - HomePageLayout.DOCK_START : HomePageLayout.localMainSlot(slot);
        return slotGridLeft + (local % SLOT_COLUMNS) * (slotButtonWidth + slotGap);
    }

    private int slotY(int slot) {
        if (HomePageLayout.isDockSlot(slot)) return phoneY + phoneHeight - 24 - slotButtonHeight;
        int local = HomePageLayout.localMainSlot(slot);
        int row = local / SLOT_COLUMNS;
        // Rows 0 to 2 have fixed heights; a local slot in row 3 or beyond is placed on the dock's
        // y.
        return switch (row) { case 0 -> phoneY + 60; case 1 -> phoneY + 117; case 2 -> phoneY + 182; default -> phoneY + phoneHeight - 24 - slotButtonHeight; };
    }

    static boolean isSlotBlocked(int slot, PhoneSettings settings) {
        // Dock slots are never blocked; a main slot is blocked when the widget layout built from
        // these settings and the installed apps lists it as occupied.
        return HomePageLayout.isMainSlot(slot) && HomeWidgetLayout.occupiedWidgetSlots(
                settings, ClientPhoneState.get().installedApps(), settings.homeWidgetLayout()).contains(slot);
    }

    private PhoneSettings editorSettings(PhoneSettings base) {
        // Builds a settings value from the uncommitted editor state, so placement checks and
        // rendering see the layout as it currently stands in the editor.
        return base.withHomeAppOrder(editorAppOrder()).withHomeWidgetLayout(
                HomeWidgetLayout.serialize(editingWidgetPositions),
                editingMessagesExpanded, editingWeatherExpanded);
    }

    private String editorAppOrder() {
        // Produces entries like "notes@5,clock@17", joined with commas in editingPositions'
        // insertion order; an empty map yields an empty string.
        return editingPositions.entrySet().stream()
                .map(entry -> entry.getKey() + "@" + entry.getValue()).collect(Collectors.joining(","));
    }

    private int widgetX(int anchor, int columns) {
        // Widgets 4 columns wide span the frame with a 14 pixel margin. Narrower ones take the
        // left half for anchor columns 0–1 and the right half for 2–3, with an 8 pixel gap. With
        // phoneWidth 200 each half is 82 wide and the right one starts at phoneX+104.
        if (columns >= SLOT_COLUMNS) return phoneX + 14;
        int halfWidth = (phoneWidth - 36) / 2;
        int column = HomePageLayout.localMainSlot(anchor) % SLOT_COLUMNS;
        return column >= 2 ? phoneX + 22 + halfWidth : phoneX + 14;
    }

    private int widgetWidth(int columns) {
        return columns >= SLOT_COLUMNS ? phoneWidth - 28 : (phoneWidth - 36) / 2;
    }

    /** Moves to the neighbouring page, by a drag or the mouse wheel, with a slide animation. */
    private void switchPage(int direction) {
        // Only the sign of direction is used, so any scroll or swipe moves exactly one page, and
        // nothing happens at the first or last page.
        int target = Math.max(0, Math.min(HomePageLayout.PAGE_COUNT - 1, currentPage + Integer.signum(direction)));
        if (target == currentPage) return;
        pageSlideDirection = target > currentPage ? 1 : -1;
        currentPage = target;
        // With animations off the start stays -1, so the new page appears without an offset.
        pageSlideStartedAt = ClientPhoneState.effectiveAnimationMode().equals("off") ? -1L : Util.m_137550_();
        m_232761_();
    }

    private long pageSlideDuration() {
        return ClientPhoneState.effectiveAnimationMode().equals("reduced") ? 90L : 170L;
    }

    private int currentPageOffset() {
        if (pageSlideStartedAt < 0L) return 0;
        // Quadratic ease-out of a 48 pixel shift toward 0. Halfway through, progress 0.5 eases to
        // 0.75, giving an offset of direction*48*0.25 = 12. The start time is reset when the slide
        // finishes.
        float progress = Math.min(1.0F, (Util.m_137550_() - pageSlideStartedAt) / (float) pageSlideDuration());
        if (progress >= 1.0F) {
            pageSlideStartedAt = -1L;
            return 0;
        }
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        return Math.round(pageSlideDirection * 48.0F * (1.0F - eased));
    }

    private void updatePageWidgetPositions() {
        int offset = currentPageOffset();
        for (AbstractWidget widget : pageWidgets) {
            Integer base = pageWidgetBaseX.get(widget);
            // Widgets missing from the base map are left where they are.
            if (base != null) widget.m_252865_(base + offset);
        }
    }

    /**
     * Card height depends on the anchor's row: 68 for row 0, 62 for row 1, and 58 for later rows.
     */
    private static final int WIDGET_HEIGHT = 68;
    private static final int SHORT_WIDGET_HEIGHT = 62;
    private static final int FULL_WIDGET_HEIGHT = 58;

    private int widgetY(int anchor) {
        int row = HomePageLayout.localMainSlot(anchor) / SLOT_COLUMNS;
        // Rows 2 and beyond share one y, so an anchor in row 3 is drawn like one in row 2.
        return switch (row) { case 0 -> phoneY + 30; case 1 -> phoneY + 106; default -> phoneY + 176; };
    }

    private int widgetHeight(int anchor) {
        int row = HomePageLayout.localMainSlot(anchor) / SLOT_COLUMNS;
        return switch (row) { case 0 -> WIDGET_HEIGHT; case 1 -> SHORT_WIDGET_HEIGHT; default -> FULL_WIDGET_HEIGHT; };
    }

    private void initWidgetResizeControls(PhoneSettings settings) {
        PhoneSettings editingSettings = editorSettings(settings);
        // Only the weather ("info") and messages widgets are resizable. Each toggle keeps the
        // original settings and rebuilds its candidate from editor state when pressed.
        addWidgetResizeControl("info", editingSettings, editingWeatherExpanded,
                () -> toggleWeatherWidgetWidth(settings));
        addWidgetResizeControl("messages", editingSettings, editingMessagesExpanded,
                () -> toggleMessagesWidgetWidth(settings));
    }

    /**
     * Adds nothing for a disabled widget or one anchored on another page. Otherwise the 76-wide
     * button is centred on the card, 22 pixels above its bottom edge; on an 82-wide card it starts
     * 3 pixels in.
     */
    private void addWidgetResizeControl(String key, PhoneSettings settings, boolean expanded, Runnable action) {
        if (!HomeWidgetLayout.enabled(key, settings, ClientPhoneState.get().installedApps())) return;
        int columns = HomeWidgetLayout.widthCells(key, settings);
        int anchor = HomeWidgetLayout.anchor(settings.homeWidgetLayout(), key, settings);
        if (HomePageLayout.pageOf(anchor) != currentPage) return;
        int width = widgetWidth(columns);
        int buttonWidth = 76;
        int x = widgetX(anchor, columns) + (width - buttonWidth) / 2;
        int y = widgetY(anchor) + widgetHeight(anchor) - 22;
        Component label = Component.m_237115_(expanded
                ? "screen.jalvoto_smartphones.home.edit.shrink_widget"
                : "screen.jalvoto_smartphones.home.edit.expand_widget");
        addPageWidget(PhoneButton.builder(label, button -> action.run())
                .bounds(x, y, buttonWidth, 18)
                .build());
    }

    private void toggleWeatherWidgetWidth(PhoneSettings settings) {
        toggleWidgetWidth("info", settings, !editingWeatherExpanded);
    }

    private void toggleMessagesWidgetWidth(PhoneSettings settings) {
        toggleWidgetWidth("messages", settings, !editingMessagesExpanded);
    }

    private void toggleWidgetWidth(String key, PhoneSettings settings, boolean expand) {
        boolean nextMessagesExpanded = key.equals("messages") ? expand : editingMessagesExpanded;
        boolean nextWeatherExpanded = key.equals("info") ? expand : editingWeatherExpanded;
        String widgetLayout = HomeWidgetLayout.serialize(editingWidgetPositions);
        // The candidate differs from the editor state only in the toggled expansion flag, so
        // canPlace judges the new width against the current layout.
        PhoneSettings candidate = settings.withHomeAppOrder(editorAppOrder())
                .withHomeWidgetLayout(widgetLayout, nextMessagesExpanded, nextWeatherExpanded);
        // An anchor stored in the editor wins; otherwise the one HomeWidgetLayout derives from the
        // candidate is used.
        int anchor = editingWidgetPositions.getOrDefault(key,
                HomeWidgetLayout.anchor(widgetLayout, key, candidate));
        // Only expanding is checked for space; shrinking is always accepted.
        if (expand && !HomeWidgetLayout.canPlace(key, anchor, candidate,
                ClientPhoneState.get().installedApps(), editorAppOrder(), widgetLayout)) {
            editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.widget_no_space");
            return;
        }
        editingMessagesExpanded = nextMessagesExpanded;
        editingWeatherExpanded = nextWeatherExpanded;
        // The anchor is normalised for the new width before storing, so a widened card keeps a
        // valid starting slot.
        editingWidgetPositions.put(key, HomeWidgetLayout.normalizeAnchor(
                anchor, HomeWidgetLayout.widthCells(key, candidate)));
        // The weather widget has its own status messages; any other key uses the generic expanded
        // or shrunk text.
        String verb = key.equals("info")
                ? (expand ? "weather_widget_expanded" : "weather_widget_shrunk")
                : (expand ? "widget_expanded" : "widget_shrunk");
        editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit." + verb);
        m_232761_();
    }

    private void initWidgetMoveControls(PhoneSettings settings) {
        PhoneSettings editingSettings = editorSettings(settings);
        // One move button per enabled widget on the current page, covering the card so tapping it
        // selects that widget.
        for (String key : HomeWidgetLayout.WIDGETS) {
            if (!HomeWidgetLayout.enabled(key, editingSettings, ClientPhoneState.get().installedApps())) continue;
            int columns = HomeWidgetLayout.widthCells(key, editingSettings);
            int anchor = HomeWidgetLayout.anchor(editingSettings.homeWidgetLayout(), key, editingSettings);
            if (HomePageLayout.pageOf(anchor) != currentPage) continue;
            int height = widgetHeight(anchor);
            // For the two resizable widgets the move button is shorter, leaving the bottom of the card to the resize button.
            boolean resizable = key.equals("info") || key.equals("messages");
            addPageWidget(new HomeWidgetMoveButton(widgetX(anchor, columns), widgetY(anchor),
                    widgetWidth(columns), resizable ? Math.max(20, height - 24) : height,
                    Component.m_237115_("screen.jalvoto_smartphones.home.widget." + key),
                    () -> selectWidget(key), () -> selectedWidget.equals(key)));
        }
    }

    private void initEditingHeader() {
        // The × button discards editor changes by switching to the home page of SettingsScreen; OK
        // calls saveAppOrder, and the button is kept so it can be disabled while saving.
        m_142416_(PhoneButton.builder(Component.m_237113_("\u00d7"),
                        button -> f_96541_.m_91152_(new SettingsScreen(SettingsScreen.PAGE_HOME)))
                .bounds(phoneX + 8, appBarButtonY(), 28, 20)
                .build());
        confirmButton = m_142416_(PhoneButton.builder(
                        Component.m_237113_("OK"), button -> saveAppOrder())
                .bounds(phoneX + phoneWidth - 42, appBarButtonY(), 34, 20)
                .build());
    }

    private void initWidgets(PhoneSettings settings) {
        int nextDelay = 0;
        // Delays are handed out in this order and only to widgets actually shown, so if info is
        // hidden or on another page, messages gets delay 0.
        nextDelay = addHomeWidget(settings, "info", HomeWidgetButton.Kind.INFO, 0xFFFFC857, nextDelay, () -> f_96541_.m_91152_(new WeatherScreen()));
        nextDelay = addHomeWidget(settings, "messages", HomeWidgetButton.Kind.MESSAGES,
                SmartphoneApps.MESSAGES.accentColor(), nextDelay, () -> openApp(SmartphoneApps.MESSAGES));
        nextDelay = addHomeWidget(settings, "notes", HomeWidgetButton.Kind.NOTES,
                SmartphoneApps.NOTES.accentColor(), nextDelay, () -> openApp(SmartphoneApps.NOTES));
        addHomeWidget(settings, "profile", HomeWidgetButton.Kind.PROFILE,
                SmartphoneApps.CONTACTS.accentColor(), nextDelay, () -> f_96541_.m_91152_(new MessageProfileScreen(true)));
    }

    private int addHomeWidget(PhoneSettings settings, String key, HomeWidgetButton.Kind kind,
                              int accent, int entranceDelay, Runnable action) {
        // A widget that is skipped returns the delay unchanged, so the next shown widget takes its
        // place in the sequence.
        if (!HomeWidgetLayout.enabled(key, settings, ClientPhoneState.get().installedApps())) return entranceDelay;
        int anchor = HomeWidgetLayout.anchor(settings.homeWidgetLayout(), key, settings);
        if (HomePageLayout.pageOf(anchor) != currentPage) return entranceDelay;
        int columns = HomeWidgetLayout.widthCells(key, settings);
        // Copied into an effectively final local so the progress lambda can capture it.
        int currentEntranceDelay = entranceDelay;
        addPageWidget(new HomeWidgetButton(widgetX(anchor, columns), widgetY(anchor),
                widgetWidth(columns), widgetHeight(anchor), kind, accent,
                () -> entranceProgress(delayFor(currentEntranceDelay)), () -> widgetTapProgress(key),
                () -> beginWidgetAction(key, action)));
        return entranceDelay + 1;
    }

    private int delayFor(int order) {
        // Each entrance step is 45 time units later, e.g. order 2 starts at 90.
        return order * 45;
    }

    /**
     * Returns 0 until the delay has passed since openedAt, then eases out over 260 units (120 when
     * reduced). In reduced mode, 60 units in gives 0.5, eased to 1-0.25 = 0.75; animations off
     * always return 1.
     */
    private float entranceProgress(int delay) {
        String mode = ClientPhoneState.effectiveAnimationMode();
        if (mode.equals("off")) return 1.0F;
        long duration = mode.equals("reduced") ? 120L : 260L;
        long elapsed = Util.m_137550_() - openedAt - delay;
        if (elapsed <= 0L) return 0.0F;
        float value = Math.min(1.0F, elapsed / (float) duration);
        return 1.0F - (1.0F - value) * (1.0F - value);
    }

    private long widgetTapDuration() {
        return switch (ClientPhoneState.effectiveAnimationMode()) {
            case "off" -> 0L;
            case "reduced" -> 80L;
            default -> 140L;
        };
    }

    private float widgetTapProgress(String key) {
        // Only the widget being tapped animates; every other widget reports 0.
        if (!key.equals(tappingWidget) || widgetTapStartedAt < 0L) return 0.0F;
        long duration = widgetTapDuration();
        if (duration <= 0L) return 1.0F;
        return Math.min(1.0F, (Util.m_137550_() - widgetTapStartedAt) / (float) duration);
    }

    private void beginWidgetAction(String key, Runnable action) {
        // A second tap while one is pending is ignored, so an action cannot run twice.
        if (pendingWidgetAction != null) return;
        // With animations off the action runs at once; otherwise it is deferred to m_86600_ once
        // the tap animation has finished.
        if (widgetTapDuration() <= 0L) {
            action.run();
            return;
        }
        tappingWidget = key;
        widgetTapStartedAt = Util.m_137550_();
        pendingWidgetAction = action;
    }

    private void openApp(SmartphoneApp app) {
        // Nothing happens for an uninstalled app or one with no client screen; the last-app packet
        // is sent only when a screen really opens.
        if (!ClientPhoneState.get().appInstalled(app.id().m_135815_())) return;
        Screen screen = ClientAppScreens.create(app.id());
        if (screen == null) return;
        PacketDistributor.sendToServer(new RememberLastAppPayload(app.id().toString()));
        f_96541_.m_91152_(screen);
    }

    /**
     * The first tap selects an app, a second tap on it deselects, and a tap on another app swaps
     * the two slots. Any widget selection is cleared first.
     */
    private void selectApp(SmartphoneApp app) {
        String id = app.id().m_135815_();
        selectedWidget = "";
        if (selectedApp.isEmpty()) {
            selectedApp = id;
            editStatus = Component.m_237110_("screen.jalvoto_smartphones.home.edit.selected", app.title());
        } else if (selectedApp.equals(id)) {
            selectedApp = "";
            editStatus = Component.m_237119_();
        } else {
            Integer first = editingPositions.get(selectedApp);
            Integer second = editingPositions.get(id);
            // If either app has no editor position, the swap is skipped but the selection is still
            // cleared and the swapped status shown.
            if (first != null && second != null) {
                editingPositions.put(selectedApp, second);
                editingPositions.put(id, first);
            }
            selectedApp = "";
            editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.swapped");
        }
        m_232761_();
    }

    private void selectWidget(String key) {
        selectedApp = "";
        if (selectedWidget.equals(key)) {
            selectedWidget = "";
            editStatus = Component.m_237119_();
        } else {
            selectedWidget = key;
            editStatus = Component.m_237110_("screen.jalvoto_smartphones.home.edit.widget_selected",
                    Component.m_237115_("screen.jalvoto_smartphones.home.widget." + key));
        }
        m_232761_();
    }

    private void moveSelection(int slot) {
        // A selected widget takes priority over a selected app.
        if (!selectedWidget.isEmpty()) moveSelectedWidget(slot);
        else moveSelectedApp(slot);
    }

    private void moveSelectedApp(int slot) {
        if (selectedApp.isEmpty()) {
            editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.select_first");
            return;
        }
        // Overwrites the selected app's slot; the empty-slot targets only offer unused slots, so
        // two apps never share one through this path.
        editingPositions.put(selectedApp, slot);
        selectedApp = "";
        editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.moved");
        m_232761_();
    }

    private void moveSelectedWidget(int slot) {
        // Widgets can only be anchored in the main grid, never in the dock.
        if (!HomePageLayout.isMainSlot(slot)) {
            editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.widget_main_area");
            return;
        }
        PhoneSettings settings = editorSettings(ClientPhoneState.get().settings());
        String currentWidgetLayout = HomeWidgetLayout.serialize(editingWidgetPositions);
        // Placement is checked against the editor's own order and layout, not the saved settings.
        if (!HomeWidgetLayout.canPlace(selectedWidget, slot, settings, ClientPhoneState.get().installedApps(),
                editorAppOrder(), currentWidgetLayout)) {
            editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.widget_no_space");
            return;
        }
        editingWidgetPositions.put(selectedWidget, HomeWidgetLayout.normalizeAnchor(
                slot, HomeWidgetLayout.widthCells(selectedWidget, settings)));
        selectedWidget = "";
        editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.widget_moved");
        m_232761_();
    }

    private void saveAppOrder() {
        // Ignores repeat presses while a save is in flight.
        if (saveRevision >= 0L) return;
        PhoneSettings current = ClientPhoneState.get().settings();
        String order = editorAppOrder();
        String widgetLayout = HomeWidgetLayout.serialize(editingWidgetPositions);
        // The revision at send time is kept and OK is disabled through f_93623_; m_88315_ replaces
        // this screen once the revision moves on.
        saveRevision = ClientPhoneState.revision();
        editStatus = Component.m_237115_("screen.jalvoto_smartphones.home.edit.saving");
        confirmButton.f_93623_ = false;
        // Every field is copied from the current settings except the app order, both widget
        // expansion flags and the widget layout, which come from the editor.
        PacketDistributor.sendToServer(new SaveSettingsPayload(new PhoneSettings(
                current.themeMode(), current.accentColor(), current.wallpaper(), current.soundsEnabled(),
                current.soundVolume(), current.notificationsEnabled(), current.twentyFourHourTime(),
                current.confirmBeforeDelete(), current.openLastApp(), current.showClock(),
                current.showAppLabels(), current.homeLayout(), current.messageRingtone(),
                current.lockScreenEnabled(), current.lockPin(), current.lockWallpaper(),
                current.interfaceTextSize(), current.animationMode(), current.highContrast(),
                current.leftHanded(), current.escapeAction(), current.pauseInSingleplayer(),
                current.closeOnDamage(), current.buttonSoundsEnabled(), current.buttonSoundVolume(),
                order, current.showHomeInfoWidget(), current.showHomeMessagesWidget(),
                current.showHomeNotesWidget(), current.showHomeProfileWidget(),
                editingMessagesExpanded, editingWeatherExpanded, widgetLayout,
                current.lockNotificationPrivacy(), current.callRingtone(), current.visualTheme())));
    }

    /**
     * Installed registry apps sorted by their saved slot. Apps with no slot sort after all placed
     * ones at MAX_SLOT_EXCLUSIVE, and since List.sort is stable they keep registry order among
     * themselves.
     */
    static List<SmartphoneApp> orderedApps(String order) {
        Map<String, Integer> positions = PhoneSettings.homeAppPositions(order);
        List<SmartphoneApp> apps = new ArrayList<>(SmartphoneAppRegistry.all());
        apps.removeIf(app -> !ClientPhoneState.get().appInstalled(app.id().m_135815_()));
        apps.sort(Comparator.comparingInt(app ->
                positions.getOrDefault(app.id().m_135815_(), HomePageLayout.MAX_SLOT_EXCLUSIVE)));
        return apps;
    }

    private static Map<String, SmartphoneApp> appsByPath() {
        Map<String, SmartphoneApp> result = new HashMap<>();
        // Keyed by the same id string used in positions; if two apps share it, the later one in
        // the registry wins.
        SmartphoneAppRegistry.all().forEach(app -> result.put(app.id().m_135815_(), app));
        return result;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The pending state is cleared before the action runs, so an action that switches screen
        // leaves no tap in progress behind.
        if (pendingWidgetAction != null && Util.m_137550_() - widgetTapStartedAt >= widgetTapDuration()) {
            Runnable action = pendingWidgetAction;
            pendingWidgetAction = null;
            tappingWidget = "";
            widgetTapStartedAt = -1L;
            action.run();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // In the editor Escape leaves without saving and returns to the settings screen.
        if (editing && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            f_96541_.m_91152_(new SettingsScreen(SettingsScreen.PAGE_HOME));
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (insidePageArea(mouseX, mouseY) && scrollY != 0.0D) {
            // Scrolling down (negative scrollY) goes to the next page, scrolling up to the
            // previous one.
            switchPage(scrollY < 0.0D ? 1 : -1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Outside the editor, a left press in the dock area is claimed as a possible drawer swipe;
        // the dock's buttons get no press until release.
        if (!editing && button == 0 && insideDrawerGestureArea(mouseX, mouseY)) {
            draggingDrawer = true;
            pageDragStartX = mouseX;
            pageDragStartY = mouseY;
            return true;
        }
        // A left press in the page area is claimed as a possible page swipe, so widgets under it
        // are not pressed yet.
        if (button == 0 && insidePageArea(mouseX, mouseY)) {
            draggingPage = true;
            pageDragStartX = mouseX;
            pageDragStartY = mouseY;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While either gesture is tracked, drag events are consumed so widgets do not react to
        // them.
        if ((draggingPage || draggingDrawer) && button == 0) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingDrawer && button == 0) {
            draggingDrawer = false;
            double deltaX = mouseX - pageDragStartX;
            double deltaY = mouseY - pageDragStartY;
            // Opens the drawer only for an upward move of at least 44 pixels that is more vertical
            // than horizontal; for example a move of (10, -50) qualifies.
            if (deltaY <= -DRAWER_DRAG_THRESHOLD && Math.abs(deltaY) > Math.abs(deltaX)) {
                f_96541_.m_91152_(new AppDrawerScreen(true));
                return true;
            }
            // Anything else replays a press and a release at the original press point, so a dock
            // icon still gets its click. The release is sent only while this screen is still
            // current.
            boolean dispatchedPress = super.m_6375_(pageDragStartX, pageDragStartY, button);
            if (f_96541_.f_91080_ == this) super.m_6348_(pageDragStartX, pageDragStartY, button);
            return dispatchedPress;
        }
        if (draggingPage && button == 0) {
            draggingPage = false;
            double deltaX = mouseX - pageDragStartX;
            double deltaY = mouseY - pageDragStartY;
            // A swipe needs at least 32 pixels of mostly horizontal travel; swiping left (negative
            // deltaX) moves to the next page.
            if (Math.abs(deltaX) >= PAGE_DRAG_THRESHOLD && Math.abs(deltaX) > Math.abs(deltaY)) {
                switchPage(deltaX < 0.0D ? 1 : -1);
                return true;
            }
            // A plain release must stay the widget's or icon's usual click.
            boolean dispatchedPress = super.m_6375_(pageDragStartX, pageDragStartY, button);
            if (f_96541_.f_91080_ == this) super.m_6348_(pageDragStartX, pageDragStartY, button);
            return dispatchedPress;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private boolean insidePageArea(double mouseX, double mouseY) {
        // Starts below the editor header or the status bar and stops 2 pixels above the dock, so
        // the dock is never part of a page swipe.
        return mouseX >= phoneX && mouseX < phoneX + phoneWidth
                && mouseY >= phoneY + (editing ? HEADER_HEIGHT : STATUS_BAR_HEIGHT) && mouseY < dockTop - 2;
    }

    private boolean insideDrawerGestureArea(double mouseX, double mouseY) {
        return mouseX >= phoneX && mouseX < phoneX + phoneWidth
                && mouseY >= dockTop && mouseY < phoneY + phoneHeight;
    }

    private void renderPageIndicator(GuiGraphics graphics) {
        // Dots are 11 pixels apart starting 11 left of the centre; the row sits 13 above the dock
        // but no lower than phoneY+276.
        int x = phoneX + phoneWidth / 2;
        int y = Math.min(dockTop - 13, phoneY + 276);
        int startX = x - 11;
        for (int page = 0; page < HomePageLayout.PAGE_COUNT; page++) {
            int dotX = startX + page * 11;
            int color = page == currentPage ? 0xFFEAF2ED : 0x7799A69F;
            // Two overlapping rectangles give each dot a small rounded shape; the current page
            // uses the bright colour.
            graphics.m_280509_(dotX - 2, y, dotX + 2, y + 4, color);
            graphics.m_280509_(dotX - 3, y + 1, dotX + 3, y + 3, color);
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        String wallpaper = ClientPhoneState.get().settings().wallpaper();
        WallpaperRenderer.renderCover(graphics, phoneX, phoneY, phoneWidth, phoneHeight, wallpaper);
        graphics.m_280509_(phoneX, phoneY, phoneX + phoneWidth, phoneY + STATUS_BAR_HEIGHT, 0x77000000);
        graphics.m_280509_(phoneX, phoneY + STATUS_BAR_HEIGHT - 1, phoneX + phoneWidth, phoneY + STATUS_BAR_HEIGHT,
                ClientPhoneState.get().settings().accentColor());
        int dockColor = isDarkTheme() ? 0x45121916 : 0x38F1F5F2;
        // In the screen's entrance animation the dock slides into its place a little later.
        int entranceOffset = editing ? 0 : Math.round((1.0F - entranceProgress(delayFor(1))) * 12.0F);
        int dockTopOffset = dockTop + entranceOffset;
        int dockBottomOffset = dockBottom + entranceOffset;
        fillPixelRounded(graphics, dockLeft + 3, dockTopOffset + 4, dockRight + 3, dockBottomOffset + 4, 0x20000000);
        fillPixelRounded(graphics, dockLeft, dockTopOffset, dockRight, dockBottomOffset, dockColor);
        graphics.m_280509_(dockLeft + 8, dockTopOffset, dockRight - 8, dockTopOffset + 1, 0x26FFFFFF);

        if (editing) {
            // The editor draws reserved widget areas from the unsaved layout; the header band is
            // filled over the top with the accent colour.
            renderReservedWidgetAreas(graphics, editorSettings(ClientPhoneState.get().settings()));
            graphics.m_280509_(phoneX, phoneY + STATUS_BAR_HEIGHT, phoneX + phoneWidth, phoneY + HEADER_HEIGHT,
                    ClientPhoneState.get().settings().accentColor());
        }
    }

    private void renderReservedWidgetAreas(GuiGraphics graphics, PhoneSettings settings) {
        int fill = 0x66434B47;
        for (String key : HomeWidgetLayout.WIDGETS) {
            if (!HomeWidgetLayout.enabled(key, settings, ClientPhoneState.get().installedApps())) continue;
            int columns = HomeWidgetLayout.widthCells(key, settings);
            int anchor = HomeWidgetLayout.anchor(settings.homeWidgetLayout(), key, settings);
            if (HomePageLayout.pageOf(anchor) != currentPage) continue;
            // These areas are drawn, not added as widgets, so the slide offset is added here by
            // hand to keep them in step with the page widgets.
            renderReservedArea(graphics, widgetX(anchor, columns) + currentPageOffset(),
                    widgetY(anchor), widgetWidth(columns), widgetHeight(anchor), key, fill);
        }
    }

    private void renderReservedArea(GuiGraphics graphics, int x, int y, int width, int height,
                                    String key, int fill) {
        fillPixelRounded(graphics, x, y, x + width, y + height, fill);
        graphics.m_280637_(x + 2, y + 2, width - 4, height - 4, 0x999AA39E);
        if (selectedWidget.equals(key)) graphics.m_280637_(x, y, width, height, 0xFFFFD45C);
        boolean interactiveControl = key.equals("info") || key.equals("messages");
        // Resizable widgets put their title near the top to leave room for the resize button;
        // others centre the title and reserved label vertically.
        int titleY = interactiveControl ? y + 7 : y + height / 2 - 12;
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.home.widget." + key),
                x + width / 2, titleY, 0xFFD4DBD7);
        PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.home.edit.reserved_label"),
                x + width / 2, titleY + 13, 0xFFB8C1BC);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Once a save is pending, any revision change means the server answered, so a fresh
        // non-editing HomeScreen replaces the editor.
        if (saveRevision >= 0L && ClientPhoneState.revision() != saveRevision) {
            f_96541_.m_91152_(new HomeScreen());
            return;
        }
        // Outside a save, a revision change from elsewhere causes m_232761_ so the screen follows
        // new state.
        if (saveRevision < 0L && observedRevision != ClientPhoneState.revision()) {
            observedRevision = ClientPhoneState.revision();
            m_232761_();
        }
        // Positions are updated before drawing so page widgets appear at this frame's slide
        // offset.
        updatePageWidgetPositions();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderStatusBar(graphics);
        if (editing) {
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                    Component.m_237115_("screen.jalvoto_smartphones.home.edit.title"),
                    phoneX + phoneWidth / 2, phoneY + STATUS_BAR_HEIGHT + 10, 0xFFFFFFFF);
            // The status line shows the hint in light text while no status is set, and the last
            // status in yellow otherwise.
            Component status = editStatus.getString().isEmpty()
                    ? Component.m_237115_("screen.jalvoto_smartphones.home.edit.hint") : editStatus;
            int statusTop = phoneY + 246;
            fillPixelRounded(graphics, phoneX + 24, statusTop - 5, phoneX + phoneWidth - 24, statusTop + 15, 0xAA242A27);
            PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_, status,
                    phoneX + phoneWidth / 2, statusTop, editStatus.getString().isEmpty() ? 0xFFEAF2ED : 0xFFFFE08A);
            renderPageIndicator(graphics);
        } else {
            float scale = 0.72F;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, 1.0F);
            // Coordinates are divided by the 0.72 scale so the scaled title lands at the intended
            // spot; phoneY+5 = 105 becomes 145.8, rounded to 146.
            graphics.m_280653_(this.f_96547_, this.f_96539_, Math.round((phoneX + phoneWidth / 2.0F) / scale),
                    Math.round((phoneY + 5.0F) / scale), 0xFFF4F7F5);
            graphics.m_280168_().m_85849_();
            renderPageIndicator(graphics);
            int homeBarY = phoneY + phoneHeight - 7;
            graphics.m_280509_(phoneX + phoneWidth / 2 - 15, homeBarY,
                    phoneX + phoneWidth / 2 + 15, homeBarY + 2, 0xBBDDE6E1);
        }
    }

    /**
     * Three overlapping fills make stepped corners: full height inset 5 at the sides, inset 2 on
     * all sides, and full width inset 5 at top and bottom. Boxes under about 10 pixels in either
     * dimension yield inverted rectangles.
     */
    private static void fillPixelRounded(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left + 5, top, right - 5, bottom, color);
        graphics.m_280509_(left + 2, top + 2, right - 2, bottom - 2, color);
        graphics.m_280509_(left, top + 5, right, bottom - 5, color);
    }
}
