/*
 * Gives every phone app a shared frame: it centres the handset in the window, draws the shell,
 * status bar and accent header, and routes taps, the Escape key and damage ticks to navigation or
 * closing. m_7856_ must run before anything else because it fills phoneX, phoneY, phoneWidth and
 * phoneHeight, and every drawing and hit-test method reads them. m_88315_ records the latest mouse
 * position and partial tick so that renderHeaderControls can redraw header widgets later in the
 * same frame. Every close path in this class goes through m_7379_, which first sends
 * ClosePhoneSessionPayload to the server.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.client.DeviceManualScreen;
import com.jalvoto.smartphones.data.PhoneAlarm;
import com.jalvoto.smartphones.data.PhoneSettings;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.ClosePhoneSessionPayload;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Base phone frame. Applications draw their content below this header. */
public abstract class PhoneScreen extends Screen {
    /**
     * Height of the status strip at the top of the screen area; click hit-tests and the header
     * band both start from it.
     */
    protected static final int STATUS_BAR_HEIGHT = 16;
    /**
     * Measured from phoneY, not from the status bar, so the accent band under the status bar is 44
     * - 16 = 28 pixels tall.
     */
    protected static final int HEADER_HEIGHT = 44;

    protected int phoneX;
    protected int phoneY;
    protected int phoneWidth;
    protected int phoneHeight;
    /**
     * Starts as NaN so the tick check cannot fire a damage close until a real reading has been
     * stored.
     */
    private float lastVitality = Float.NaN;
    /**
     * These three fields hold the arguments of the latest m_88315_ call; they stay 0 until the
     * first one.
     */
    private int lastRenderMouseX;
    private int lastRenderMouseY;
    private float lastRenderPartialTick;

    protected PhoneScreen(Component title) {
        super(title);
    }

    @Override
    protected void m_7856_() {
        // The phone is capped at 240×356 and keeps a margin otherwise; with f_96543_ = 320 and
        // f_96544_ = 300, width = 240, height = 268, phoneX = 40 and phoneY = 16 - 6 = 10, which
        // lifts the phone 6 pixels to leave room for the home button.
        phoneWidth = Math.min(240, f_96543_ - 24);
        phoneHeight = Math.min(356, f_96544_ - 32);
        phoneX = (f_96543_ - phoneWidth) / 2;
        phoneY = (f_96544_ - phoneHeight) / 2 - 6;
        // The home button is 28 wide, centred on the phone and placed 3 pixels below the screen
        // area, inside the shell's 22-pixel bottom margin.
        PhoneHomeButton home = m_142416_(new PhoneHomeButton(
                phoneX + phoneWidth / 2 - 14, phoneY + phoneHeight + 3, 28, 16, this::navigateHome));
        // Subclasses can switch the home button off by overriding homeButtonEnabled; the button is
        // still added.
        home.f_93623_ = homeButtonEnabled();
        // Seeds the damage baseline at layout time so damage taken before the first tick is not
        // compared against NaN.
        if (f_96541_.f_91074_ != null) {
            lastVitality = f_96541_.f_91074_.m_21223_() + f_96541_.f_91074_.m_6103_();
        }
    }

    protected void addBackButton() {
        // Its "‹" label is what the Escape handler searches for, so changing the text breaks the
        // "back" escape action.
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> navigateHome())
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
    }

    protected void navigateHome() {
        f_96541_.m_91152_(new HomeScreen());
    }

    protected int appBarButtonY() {
        // A 20-pixel button at this Y ends at phoneY + 40, inside the header band that ends at
        // phoneY + 44.
        return phoneY + STATUS_BAR_HEIGHT + 4;
    }

    protected boolean homeButtonEnabled() {
        return true;
    }

    protected boolean notificationCenterEnabled() {
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The battery hotspot (the rightmost 32 pixels of the status bar) is tested before the
        // whole-bar test because it lies inside that region; with phoneX = 40 and width 240 it
        // covers x 248–279. BatteryScreen skips it so it does not open itself again.
        if (!(this instanceof BatteryScreen) && button == 0 && mouseX >= phoneX + phoneWidth - 32 && mouseX < phoneX + phoneWidth
                && mouseY >= phoneY && mouseY < phoneY + STATUS_BAR_HEIGHT) {
            f_96541_.m_91152_(new BatteryScreen(this));
            return true;
        }
        // Any other left click on the status bar opens quick controls, passing this screen along.
        if (notificationCenterEnabled() && button == 0 && mouseX >= phoneX && mouseX < phoneX + phoneWidth
                && mouseY >= phoneY && mouseY < phoneY + STATUS_BAR_HEIGHT) {
            f_96541_.m_91152_(new QuickControlsScreen(this));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The value compared is the sum of the two readings from f_91074_; a drop of more than
        // 0.001 from the last tick counts as damage.
        if (f_96541_.f_91074_ == null) return;
        float vitality = f_96541_.f_91074_.m_21223_() + f_96541_.f_91074_.m_6103_();
        if (ClientPhoneState.get().settings().closeOnDamage() && !Float.isNaN(lastVitality) && vitality + 0.001f < lastVitality) {
            // The baseline is updated before closing so a later check compares against the damaged
            // value.
            lastVitality = vitality;
            m_7379_();
            return;
        }
        lastVitality = vitality;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The frame is drawn before the mouse data is stored and before super draws the widgets,
        // so the widgets appear on top of the shell.
        m_280273_(graphics);
        lastRenderMouseX = mouseX;
        lastRenderMouseY = mouseY;
        lastRenderPartialTick = partialTick;
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    protected final int renderMouseX() {
        return lastRenderMouseX;
    }

    protected final int renderMouseY() {
        return lastRenderMouseY;
    }

    protected final float renderPartialTick() {
        return lastRenderPartialTick;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_F1) {
            DeviceManualScreen.openForScreen(this);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (ClientPhoneState.get().settings().escapeAction().equals("back")) {
                // In "back" mode Escape presses the first active Button whose text is exactly "‹";
                // if no such button exists it falls through and closes the phone.
                for (GuiEventListener listener : m_6702_()) {
                    if (listener instanceof Button button
                            && button.f_93623_ && button.m_6035_().getString().equals("‹")) {
                        button.m_5691_();
                        return true;
                    }
                }
            }
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // The payload is sent before super so the server learns the session ended on every close
        // path that runs through here.
        PacketDistributor.sendToServer(new ClosePhoneSessionPayload());
        super.m_7379_();
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        // The shell extends 8 pixels left and right, 10 above and 22 below the screen area; the
        // larger bottom margin holds the home button.
        int outerX = phoneX - 8;
        int outerY = phoneY - 10;
        int outerRight = phoneX + phoneWidth + 8;
        int outerBottom = phoneY + phoneHeight + 22;
        // Layers from back to front: a dark outline, the theme shell inset by 2, a highlight on
        // the top and left edges, a shadow on the bottom and right edges, then a dark bezel 3
        // pixels around the screen and the content backdrop.
        fillPixelRounded(graphics, outerX, outerY, outerRight, outerBottom, 0xFF080B10);
        fillPixelRounded(graphics, outerX + 2, outerY + 2, outerRight - 2, outerBottom - 2,
                PhoneThemePalette.shell(ClientPhoneState.get().settings()));
        int highlight = PhoneThemePalette.shellHighlight(ClientPhoneState.get().settings());
        int shadow = PhoneThemePalette.shellShadow(ClientPhoneState.get().settings());
        graphics.m_280509_(outerX + 6, outerY + 3, outerRight - 6, outerY + 4, highlight);
        graphics.m_280509_(outerX + 3, outerY + 6, outerX + 4, outerBottom - 6, highlight);
        graphics.m_280509_(outerX + 6, outerBottom - 4, outerRight - 6, outerBottom - 3, shadow);
        graphics.m_280509_(outerRight - 4, outerY + 6, outerRight - 3, outerBottom - 6, shadow);

        fillPixelRounded(graphics, phoneX - 3, phoneY - 3, phoneX + phoneWidth + 3, phoneY + phoneHeight + 3, 0xFF05070A);
        int backdrop = PhoneThemePalette.content(ClientPhoneState.get().settings());
        graphics.m_280509_(phoneX, phoneY, phoneX + phoneWidth, phoneY + phoneHeight, backdrop);
        // The "allcmenes" theme paints the right half of the screen area in a second colour; the
        // status bar and header repeat the same split.
        if (PhoneThemePalette.id(ClientPhoneState.get().settings()).equals("allcmenes")) {
            graphics.m_280509_(phoneX + phoneWidth / 2, phoneY, phoneX + phoneWidth, phoneY + phoneHeight,
                    PhoneThemePalette.contentSecondary(ClientPhoneState.get().settings()));
        }

        // A 36-pixel slot centred on the phone, with a 2-pixel dark border, and a 3-pixel dark
        // mark 26 pixels right of centre.
        int speakerX = phoneX + phoneWidth / 2 - 18;
        graphics.m_280509_(speakerX - 2, outerY + 4, speakerX + 38, outerY + 8, 0xFF05070A);
        graphics.m_280509_(speakerX, outerY + 5, speakerX + 36, outerY + 7, 0xFF596074);
        graphics.m_280509_(phoneX + phoneWidth / 2 + 26, outerY + 5, phoneX + phoneWidth / 2 + 29,
                outerY + 8, 0xFF05070A);
    }

    private static void fillPixelRounded(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        // Three overlapping rectangles give stepped corners: full height inset 4 on each side,
        // inset 2 on all sides, and full width inset 4 top and bottom.
        graphics.m_280509_(x0 + 4, y0, x1 - 4, y1, color);
        graphics.m_280509_(x0 + 2, y0 + 2, x1 - 2, y1 - 2, color);
        graphics.m_280509_(x0, y0 + 4, x1, y1 - 4, color);
    }

    protected void renderHeader(GuiGraphics graphics) {
        renderStatusBar(graphics);
        // Header band from the bottom of the status bar down to HEADER_HEIGHT, filled with the
        // accent colour.
        graphics.m_280509_(phoneX, phoneY + STATUS_BAR_HEIGHT, phoneX + phoneWidth,
                phoneY + HEADER_HEIGHT, ClientPhoneState.get().settings().accentColor());
        if (PhoneThemePalette.id(ClientPhoneState.get().settings()).equals("allcmenes")) {
            graphics.m_280509_(phoneX + phoneWidth / 2, phoneY + STATUS_BAR_HEIGHT, phoneX + phoneWidth,
                    phoneY + HEADER_HEIGHT, PhoneThemePalette.secondaryAccent("allcmenes"));
        }
        // The title is clipped to phoneWidth - 88, which leaves 44 pixels on each side for
        // controls such as the back button at phoneX + 10.
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, f_96539_, phoneX + phoneWidth / 2,
                phoneY + STATUS_BAR_HEIGHT + 10, phoneWidth - 88,
                PhoneThemePalette.readableTextOn(ClientPhoneState.get().settings().accentColor()));
        // Runs after the band is filled so the back button and other header widgets are drawn
        // again on top of it.
        renderHeaderControls(graphics);
    }

    protected void renderHeaderControls(GuiGraphics graphics) {
        int top = phoneY + STATUS_BAR_HEIGHT;
        int bottom = phoneY + HEADER_HEIGHT;
        for (GuiEventListener listener : m_6702_()) {
            // A widget is redrawn when its vertical span from m_252907_ to m_252907_ + m_93694_
            // overlaps the half-open band [top, bottom), using the mouse data stored by the latest
            // m_88315_.
            if (listener instanceof AbstractWidget widget
                    && widget.f_93624_ && widget.m_252907_() < bottom && widget.m_252907_() + widget.m_93694_() > top) {
                widget.m_88315_(graphics, lastRenderMouseX, lastRenderMouseY, lastRenderPartialTick);
            }
        }
    }

    protected void renderStatusBar(GuiGraphics graphics) {
        // Battery saver replaces the status bar with a fixed orange and turns off the "allcmenes"
        // split.
        boolean saving = ClientPhoneState.batterySaver();
        graphics.m_280509_(phoneX, phoneY, phoneX + phoneWidth, phoneY + STATUS_BAR_HEIGHT,
                saving ? 0xFFB8651B : PhoneThemePalette.statusBar(ClientPhoneState.get().settings()));
        if (!saving && PhoneThemePalette.id(ClientPhoneState.get().settings()).equals("allcmenes")) {
            graphics.m_280509_(phoneX + phoneWidth / 2, phoneY, phoneX + phoneWidth, phoneY + STATUS_BAR_HEIGHT, 0xFFBC176F);
        }
        // The clock is skipped whenever f_91073_ is null, whatever showClock is set to.
        if (f_96541_.f_91073_ != null && ClientPhoneState.get().settings().showClock()) {
            String time = phoneTime(f_96541_.f_91073_.m_46468_(),
                    ClientPhoneState.get().settings().twentyFourHourTime());
            PhoneTextRenderer.drawString(graphics, f_96547_, time, phoneX + 8, phoneY + 4, 0xFFEAF2ED, false);
        }
        // Icons run right to left from batteryRight: the battery (plus its 3-pixel tip), the
        // signal ending 30 pixels left, the alarm at 58 and the notification mark at 76.
        int batteryRight = phoneX + phoneWidth - 7;
        renderBattery(graphics, batteryRight, phoneY + 2);
        renderCellSignal(graphics, batteryRight - 30, phoneY + 13, 0xFFEAF2ED);
        if (ClientPhoneState.get().alarms().stream().anyMatch(
                PhoneAlarm::enabled)) {
            renderAlarmIcon(graphics, batteryRight - 58, phoneY + 3, 0xFFEAF2ED);
        }
        renderNotificationModeIcon(graphics, batteryRight - 76, phoneY + 3);
    }

    protected void renderBattery(GuiGraphics graphics, int right, int y) {
        int x = right - 22;
        int outline = 0xFFE7E9E3;
        int empty = 0xFF30343A;
        int charge = ClientPhoneState.batteryPercent();
        // This is the charge divided by 25, rounded up and capped at 4: 1% and 25% give 1 bar, 26%
        // gives 2, 100% or more gives 4, and 0 or below gives none.
        int bars = charge <= 0 ? 0 : Math.min(4, (charge + 24) / 25);
        // One bar or none is red, two is amber, and three or four is green; each bar has a darker
        // lower part.
        int barColor = bars <= 1 ? 0xFFFF6666 : bars == 2 ? 0xFFFFC45B : 0xFF58CE83;
        int barShadow = bars <= 1 ? 0xFF9E2929 : bars == 2 ? 0xFF9A6821 : 0xFF2E8248;

        graphics.m_280509_(x + 2, y, right - 2, y + 1, outline);
        graphics.m_280509_(x + 1, y + 1, right - 1, y + 9, outline);
        graphics.m_280509_(x + 2, y + 9, right - 2, y + 10, outline);
        graphics.m_280509_(x + 3, y + 2, right - 2, y + 8, empty);

        for (int bar = 0; bar < bars; bar++) {
            // Bars are 3 wide and 4 apart, so four bars span x+4 to x+19, inside the dark interior
            // that ends at right - 2.
            int barX = x + 4 + bar * 4;
            graphics.m_280509_(barX, y + 3, barX + 3, y + 6, barColor);
            graphics.m_280509_(barX, y + 6, barX + 3, y + 8, barShadow);
        }
        graphics.m_280509_(right, y + 2, right + 3, y + 8, outline);
        graphics.m_280509_(right, y + 3, right + 2, y + 7, 0xFFBFC3BC);
        // The charging bolt is drawn last, on top of the bars.
        if (ClientPhoneState.charging()) {
            int bolt = 0xFFFFFFFF;
            graphics.m_280509_(x + 11, y + 2, x + 14, y + 5, bolt);
            graphics.m_280509_(x + 9, y + 4, x + 13, y + 7, bolt);
            graphics.m_280509_(x + 10, y + 6, x + 12, y + 9, bolt);
        }
    }

    protected void renderNotificationModeIcon(GuiGraphics graphics, int x, int y) {
        PhoneSettings settings = ClientPhoneState.get().settings();
        // Nothing is drawn when notifications and sounds are both on; the mark is light when only
        // sounds are off and red when notifications are off.
        if (settings.notificationsEnabled() && settings.soundsEnabled()) return;
        int color = settings.notificationsEnabled() ? 0xFFF2F5F3 : 0xFFE55353;
        graphics.m_280509_(x + 4, y, x + 7, y + 1, color);
        graphics.m_280509_(x + 3, y + 1, x + 8, y + 2, color);
        graphics.m_280509_(x + 2, y + 2, x + 3, y + 7, color);
        graphics.m_280509_(x + 8, y + 2, x + 9, y + 7, color);
        graphics.m_280509_(x + 1, y + 6, x + 10, y + 8, color);
        graphics.m_280509_(x + 4, y + 8, x + 7, y + 10, color);
        // Five 2×2 blocks at offsets 0, 2, 4, 6 and 8 draw a diagonal stroke from the top left to
        // the bottom right across the shape.
        for (int index = 0; index < 9; index += 2) graphics.m_280509_(
                x + index, y + 1 + index, x + index + 2, y + 3 + index, color);
    }

    protected void renderAlarmIcon(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 1, y, x + 4, y + 1, color);
        graphics.m_280509_(x + 7, y, x + 10, y + 1, color);
        graphics.m_280509_(x + 3, y + 1, x + 8, y + 2, color);
        graphics.m_280509_(x + 2, y + 2, x + 3, y + 8, color);
        graphics.m_280509_(x + 8, y + 2, x + 9, y + 8, color);
        graphics.m_280509_(x + 3, y + 8, x + 8, y + 9, color);
        graphics.m_280509_(x + 5, y + 3, x + 6, y + 6, color);
        graphics.m_280509_(x + 5, y + 5, x + 7, y + 6, color);
        graphics.m_280509_(x + 2, y + 9, x + 4, y + 10, color);
        graphics.m_280509_(x + 7, y + 9, x + 9, y + 10, color);
    }

    protected boolean isDarkTheme() {
        // Only the exact value "dark" counts as dark; any other themeMode gets the light colours.
        return ClientPhoneState.get().settings().themeMode().equals("dark");
    }

    protected boolean isHighContrast() {
        return ClientPhoneState.get().settings().highContrast();
    }

    protected int contentTextColor() {
        // High contrast makes primary and secondary text the same pure white or near-black,
        // dropping the muted secondary tone.
        return isHighContrast()
                ? (isDarkTheme() ? 0xFFFFFFFF : 0xFF050706)
                : (isDarkTheme() ? 0xFFE8ECE9 : 0xFF33443C);
    }

    protected int secondaryTextColor() {
        return isHighContrast()
                ? (isDarkTheme() ? 0xFFFFFFFF : 0xFF050706)
                : (isDarkTheme() ? 0xFFAAB2AE : 0xFF536158);
    }

    protected int successTextColor() { return isDarkTheme() ? 0xFF65B96E : 0xFF18743C; }

    protected int warningTextColor() { return isDarkTheme() ? 0xFFE7B75B : 0xFF875600; }

    protected int errorTextColor() { return isDarkTheme() ? 0xFFE05252 : 0xFFA82C35; }

    protected void renderCellSignal(GuiGraphics graphics,
                                    int right, int bottom, int color) {
        // The signal icon always shows all four bars, 2 wide and 3 apart, with heights 2, 4, 6 and
        // 8, bottom-aligned, the last ending at right.
        int startX = right - 11;
        for (int bar = 0; bar < 4; bar++) {
            int height = 2 + bar * 2;
            int x = startX + bar * 3;
            graphics.m_280509_(x, bottom - height, x + 2, bottom, color);
        }
    }

    protected static String phoneTime(long dayTime, boolean twentyFourHour) {
        // The value is reduced to one 24000-unit cycle, scaled to 1440 minutes, then shifted by
        // 360 minutes so 0 reads 06:00; 1000 gives 60 + 360 = 420, which is 07:00, and 18000 gives
        // 1080 + 360 = 1440, which wraps to 00:00.
        int minuteOfDay = (int) (((dayTime % 24000L) * 1440L / 24000L) + 360L) % 1440;
        int hour = minuteOfDay / 60;
        int minute = minuteOfDay % 60;
        // Locale.ROOT keeps the digits ASCII whatever the default locale is.
        if (twentyFourHour) return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
        // The 12-hour form maps hours 0 and 12 to 12 and 13 to 1, with no suffix and no leading
        // zero on the hour.
        int displayHour = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.ROOT, "%d:%02d", displayHour, minute);
    }

    @Override
    public boolean m_7043_() {
        // Returns true only when the pauseInSingleplayer setting is on, f_96541_ is present and
        // its m_91091_ check passes.
        return ClientPhoneState.get().settings().pauseInSingleplayer()
                && f_96541_ != null && f_96541_.m_91091_();
    }
}
