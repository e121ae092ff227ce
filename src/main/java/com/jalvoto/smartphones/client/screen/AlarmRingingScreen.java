/*
 * Fills the phone with a ringing-alarm alert: a pulsing bell clock, the alarm time, label and
 * ringtone, and two buttons that snooze or stop the alarm through ClientAlarmManager and then
 * return to the home screen. The home button and notification center are turned off for this
 * screen. On each m_86600_ call it checks ClientAlarmManager.ringing() and goes home once the
 * alarm has stopped some other way. Drawing reads ClientAlarmManager.activeAlarm() each time.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientAlarmManager;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.data.PhoneAlarm;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Full-screen alert shown while an alarm is ringing. */
public final class AlarmRingingScreen extends PhoneScreen {
    public AlarmRingingScreen() {
        super(Component.m_237115_("screen.jalvoto_smartphones.alarms.ringing.title"));
    }

    @Override
    protected boolean homeButtonEnabled() {
        return false;
    }

    @Override
    protected boolean notificationCenterEnabled() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int gap = 10;
        // Two equal buttons with a 14-pixel margin on each side and a 10-pixel gap take 38 pixels
        // from the width: phoneWidth 200 gives buttons 81 wide at x + 14 and x + 105, ending at x
        // + 186.
        int buttonWidth = (phoneWidth - 38) / 2;
        int buttonY = phoneY + phoneHeight - 47;
        m_142416_(PhoneButton.builder(
                        Component.m_237115_("screen.jalvoto_smartphones.alarms.ringing.snooze"),
                        button -> snooze())
                .bounds(phoneX + 14, buttonY, buttonWidth, 30)
                .build());
        m_142416_(PhoneButton.builder(
                        Component.m_237115_("screen.jalvoto_smartphones.alarms.ringing.stop"),
                        button -> dismiss())
                .bounds(phoneX + 14 + buttonWidth + gap, buttonY, buttonWidth, 30)
                .build());
    }

    private void snooze() {
        // Both actions hand the alarm to ClientAlarmManager before switching screens.
        ClientAlarmManager.snooze();
        f_96541_.m_91152_(new HomeScreen());
    }

    private void dismiss() {
        ClientAlarmManager.dismiss();
        f_96541_.m_91152_(new HomeScreen());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Leave once the alarm stops ringing by other means
        if (!ClientAlarmManager.ringing() && f_96541_.f_91080_ == this) {
            f_96541_.m_91152_(new HomeScreen());
        }
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        super.m_280273_(graphics);
        int top = phoneY + STATUS_BAR_HEIGHT;
        // Dark base over the area below the status bar, then two bands of 78 and 86 pixels behind
        // the clock, a thin line near the top and a divider above the buttons.
        graphics.m_280509_(phoneX, top, phoneX + phoneWidth, phoneY + phoneHeight, 0xFF120D10);
        graphics.m_280509_(phoneX, top, phoneX + phoneWidth, top + 78, 0xFF281116);
        graphics.m_280509_(phoneX, top + 78, phoneX + phoneWidth, top + 164, 0xFF1E1014);
        graphics.m_280509_(phoneX + 10, top + 10, phoneX + phoneWidth - 10, top + 12, 0xFF6F2730);
        graphics.m_280509_(phoneX + 24, phoneY + phoneHeight - 67, phoneX + phoneWidth - 24,
                phoneY + phoneHeight - 65, 0xFF352126);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderStatusBar(graphics);
        PhoneAlarm alarm = ClientAlarmManager.activeAlarm();
        // With no active alarm, only the background, the buttons and the status bar appear.
        if (alarm == null) {
            return;
        }

        int centerX = phoneX + phoneWidth / 2;
        boolean animated = !ClientPhoneState.batterySaver();
        // Pulse alternates every 420 units of Util.m_137550_(): values 0 to 419 give bright, 420
        // to 839 dim. With battery saver on it stays false, so the bell keeps its dim colors.
        boolean pulse = animated && ((Util.m_137550_() / 420L) % 2L == 0L);
        renderLargeAlarm(graphics, centerX, phoneY + 92, pulse);

        PhoneTextRenderer.drawCenteredString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.alarms.ringing.now"),
                centerX, phoneY + 31, 0xFFFFB3AA);
        // Locale.ROOT keeps plain digits; hour 7 and minute 5 give "07:05".
        String time = String.format(Locale.ROOT, "%02d:%02d", alarm.hour(), alarm.minute());
        float timeScale = 2.15F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, phoneY + 166, 0.0F);
        graphics.m_280168_().m_85841_(timeScale, timeScale, 1.0F);
        // Drawn at x = -width / 2 after translating to centerX and scaling by 2.15, so the middle
        // of the text lands on centerX at the larger size.
        graphics.m_280056_(f_96547_, time, -f_96547_.m_92895_(time) / 2, 0, 0xFFF8ECEA, false);
        graphics.m_280168_().m_85849_();
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, Component.m_237113_(alarm.label()),
                centerX, phoneY + 198, phoneWidth - 36, 0xFFF0D7D3);
        PhoneTextRenderer.drawCenteredClippedString(graphics, f_96547_, Component.m_237110_(
                        "screen.jalvoto_smartphones.alarms.ringing.ringtone",
                        Component.m_237115_("screen.jalvoto_smartphones.alarms.ringtone."
                                + alarm.ringtone())),
                centerX, phoneY + 221, phoneWidth - 30, 0xFFBDA8A7);
        PhoneTextRenderer.drawCenteredWrappedString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.alarms.ringing.hint"),
                centerX, phoneY + 250, phoneWidth - 40, 2, 0xFFD8C4C1);
    }

    private static void renderLargeAlarm(GuiGraphics g, int cx, int cy, boolean bright) {
        // bright swaps the glow, bell and inner colors for lighter ones; the face and hands keep
        // fixed colors.
        int glow = bright ? 0x44FF6559 : 0x226F2730;
        int bell = bright ? 0xFFFF6A5F : 0xFFE14E4B;
        int inner = bright ? 0xFFFFA097 : 0xFFF37A70;
        int face = 0xFF21191C;
        int hand = 0xFFF7E9E6;
        // Three overlapping glow rectangles, each wider and shorter than the last, give a stepped
        // halo.
        g.m_280509_(cx - 34, cy - 36, cx + 34, cy + 37, glow);
        g.m_280509_(cx - 40, cy - 29, cx + 40, cy + 30, glow);
        g.m_280509_(cx - 44, cy - 20, cx + 44, cy + 21, glow);
        // Two bell lobes on top.
        g.m_280509_(cx - 45, cy - 19, cx - 34, cy - 5, bell);
        g.m_280509_(cx + 34, cy - 19, cx + 45, cy - 5, bell);
        g.m_280509_(cx - 40, cy - 24, cx - 30, cy - 19, inner);
        g.m_280509_(cx + 30, cy - 24, cx + 40, cy - 19, inner);
        // Body and face with stepped edges.
        g.m_280509_(cx - 29, cy - 30, cx + 29, cy + 30, bell);
        g.m_280509_(cx - 35, cy - 22, cx + 35, cy + 22, bell);
        g.m_280509_(cx - 26, cy - 26, cx + 26, cy + 26, face);
        g.m_280509_(cx - 30, cy - 18, cx + 30, cy + 18, face);
        g.m_280509_(cx - 22, cy - 21, cx + 22, cy - 18, 0xFF3A2D30);
        // Hands pointing to 12 and 3.
        g.m_280509_(cx - 2, cy - 13, cx + 2, cy + 3, hand);
        g.m_280509_(cx, cy, cx + 13, cy + 4, hand);
        g.m_280509_(cx - 3, cy - 3, cx + 4, cy + 4, inner);
        // Feet and top handle.
        g.m_280509_(cx - 27, cy + 27, cx - 18, cy + 34, bell);
        g.m_280509_(cx + 18, cy + 27, cx + 27, cy + 34, bell);
        g.m_280509_(cx - 4, cy - 39, cx + 4, cy - 30, bell);
    }

    @Override public boolean m_7043_() { return false; }
}
