/*
 * Shows one app's store page with its icon, title, category, install state, description,
 * permissions, screens and widgets, and offers open, install or uninstall buttons. An install or
 * uninstall runs as a small state machine: toggleInstall starts a progress animation and sets
 * awaitingUpdate, m_86600_ sends SetAppInstalledPayload after a fixed delay, and the wait ends
 * when ClientPhoneState's revision changes after the send. While waiting, only the back button is
 * added and a progress bar is drawn in the button row. A status line under the buttons shows the
 * no-space error, progress text and completion.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.HomeAppLayout;
import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppCategory;
import com.jalvoto.smartphones.client.ClientAppScreens;
import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.RememberLastAppPayload;
import com.jalvoto.smartphones.network.payload.SetAppInstalledPayload;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class NephStoreAppDetailsScreen extends PhoneScreen {
    private final SmartphoneApp app;
    /**
     * Passed back to NephStoreScreen together with the app's category when the back button is
     * used.
     */
    private final boolean settingsEntry;
    /**
     * Compared against ClientPhoneState's revision to detect that the server answered the install
     * request.
     */
    private long observedRevision = ClientPhoneState.revision();
    private boolean awaitingUpdate;
    private boolean uninstalling;
    /**
     * Separates the two phases of a pending change: the animation before the send, and waiting for
     * a revision change after it.
     */
    private boolean requestSent;
    /**
     * Start time of the progress animation, or -1 when none is running.
     */
    private long progressStartedAt = -1L;
    private boolean statusError;
    private Component status = Component.m_237119_();

    NephStoreAppDetailsScreen(SmartphoneApp app) { this(app, false); }

    NephStoreAppDetailsScreen(SmartphoneApp app, boolean settingsEntry) {
        super(Component.m_237115_("screen.jalvoto_smartphones.store.app_details"));
        this.app = app;
        this.settingsEntry = settingsEntry;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(PhoneButton.builder(Component.m_237113_("‹"),
                        button -> f_96541_.m_91152_(new NephStoreScreen(app.category(), settingsEntry)))
                .bounds(phoneX + 10, appBarButtonY(), 24, 20).build());
        // While a change is pending, only the back button is added, so open, install and uninstall
        // cannot be pressed again.
        if (awaitingUpdate) return;
        boolean installed = installed();
        if (installed) {
            // A removable app gets two 94 px buttons side by side. A fixed app gets one centered
            // 150 px open button.
            int openWidth = app.removable() ? 94 : 150;
            int openX = app.removable() ? phoneX + 18 : phoneX + phoneWidth / 2 - 75;
            Button open = m_142416_(PhoneButton.builder(
                            Component.m_237115_("screen.jalvoto_smartphones.store.open"),
                            button -> openApp())
                    .bounds(openX, phoneY + 314, openWidth, 22).build());
            open.f_93623_ = !awaitingUpdate;
            if (app.removable()) {
                Button uninstall = m_142416_(PhoneButton.builder(
                                Component.m_237115_("screen.jalvoto_smartphones.store.uninstall"),
                                button -> toggleInstall(true))
                        .bounds(phoneX + phoneWidth - 112, phoneY + 314, 94, 22).build());
                uninstall.f_93623_ = !awaitingUpdate;
            }
        } else {
            Button install = m_142416_(PhoneButton.builder(
                            Component.m_237115_("screen.jalvoto_smartphones.store.install"),
                            button -> toggleInstall(false))
                    .bounds(phoneX + phoneWidth / 2 - 75, phoneY + 314, 150, 22).build());
            install.f_93623_ = !awaitingUpdate;
        }
    }

    private boolean installed() {
        // Install state is looked up by the m_135815_ part of the app id, the same key that is
        // sent in SetAppInstalledPayload.
        return ClientPhoneState.get().appInstalled(app.id().m_135815_());
    }

    private void openApp() {
        if (!installed() || awaitingUpdate) return;
        Screen screen = ClientAppScreens.create(app.id());
        // When ClientAppScreens has no screen for this id, nothing happens and no last-app payload
        // is sent.
        if (screen == null) return;
        // The server is told the last opened app before the screen switches.
        PacketDistributor.sendToServer(new RememberLastAppPayload(app.id().toString()));
        f_96541_.m_91152_(screen);
    }

    private void toggleInstall(boolean installed) {
        // Does nothing while a change is pending, and also for apps whose removable() is false.
        if (awaitingUpdate || !app.removable()) return;
        if (!installed) {
            // Installing needs a free home screen slot. A negative slot sets an error status and
            // no request or animation is started.
            int slot = HomeAppLayout.availableSlot(ClientPhoneState.get().settings(),
                    ClientPhoneState.get().installedApps(), app.id().m_135815_());
            if (slot < 0) {
                status = Component.m_237115_("screen.jalvoto_smartphones.store.no_home_space");
                statusError = true;
                return;
            }
        }
        // The revision is recorded here and again when the request is sent. Only the value at send
        // time decides when the wait ends.
        observedRevision = ClientPhoneState.revision();
        awaitingUpdate = true;
        // This flag also sets the request direction: the payload sends !uninstalling as the
        // install value.
        uninstalling = installed;
        requestSent = false;
        progressStartedAt = Util.m_137550_();
        statusError = false;
        status = Component.m_237110_(installed
                ? "screen.jalvoto_smartphones.store.uninstalling"
                : "screen.jalvoto_smartphones.store.installing", app.title());
        // m_232761_ is called so that m_7856_'s early return while awaitingUpdate takes effect.
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The request is sent only after the progress animation has run for 1100 ms.
        if (awaitingUpdate && !requestSent && Util.m_137550_() - progressStartedAt >= 1100L) {
            // Recording the revision at send time means a state change that arrived during the
            // animation does not end the wait early.
            observedRevision = ClientPhoneState.revision();
            requestSent = true;
            PacketDistributor.sendToServer(new SetAppInstalledPayload(app.id().m_135815_(),
                    !uninstalling));
        }
        // The first revision change after the send ends the wait and shows the updated status.
        // statusError was already cleared when the change started.
        if (awaitingUpdate && requestSent && ClientPhoneState.revision() != observedRevision) {
            awaitingUpdate = false;
            progressStartedAt = -1L;
            status = Component.m_237115_("screen.jalvoto_smartphones.store.updated");
            m_232761_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        renderHero(graphics);
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.store.about"),
                phoneX + 16, phoneY + 124, contentTextColor(), false);
        // Each section is a title followed by wrapped text 16 px below. Text is capped at 2, 2, 3
        // and 1 lines for description, permissions, screens and widgets.
        drawWrapped(graphics, app.description(), phoneY + 140, 2, secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.store.permissions"),
                phoneX + 16, phoneY + 174, contentTextColor(), false);
        drawWrapped(graphics, translatedList("permission", app.permissions()), phoneY + 190, 2, secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.store.screens"),
                phoneX + 16, phoneY + 224, contentTextColor(), false);
        drawWrapped(graphics, translatedList("screen", app.screens()), phoneY + 240, 3, secondaryTextColor());
        PhoneTextRenderer.drawString(graphics, f_96547_,
                Component.m_237115_("screen.jalvoto_smartphones.store.widgets"),
                phoneX + 16, phoneY + 274, contentTextColor(), false);
        Component widgets = app.widgets().isEmpty() ? Component.m_237115_("screen.jalvoto_smartphones.store.none")
                : translatedList("widget", app.widgets());
        drawWrapped(graphics, widgets, phoneY + 290, 1, secondaryTextColor());
        if (awaitingUpdate) renderProgress(graphics);
        // The status starts empty, so nothing is drawn until an install, uninstall or error sets
        // it.
        if (!status.getString().isEmpty()) {
            PhoneTextRenderer.drawCenteredString(graphics, f_96547_, status,
                    phoneX + phoneWidth / 2, phoneY + 342,
                    statusError ? errorTextColor() : successTextColor());
        }
    }

    private void renderProgress(GuiGraphics graphics) {
        int left = phoneX + 37;
        int top = phoneY + 315;
        int width = phoneWidth - 74;
        // Uninstalling uses one bar color and installing uses another.
        int color = uninstalling ? 0xFFE05252 : 0xFF59C86B;
        // Progress is the elapsed time over 1100 ms, clamped to 0..1. At 550 ms it is 0.5, so the
        // fill is round((phoneWidth - 78) * 0.5) and the label reads 50%.
        float progress = Math.min(1.0F, Math.max(0.0F, (Util.m_137550_() - progressStartedAt) / 1100.0F));
        graphics.m_280509_(left, top, left + width, top + 14, 0xFF101412);
        graphics.m_280637_(left, top, width, 14, isDarkTheme() ? 0xFF77817C : 0xFF53615A);
        // The fill is inset 2 px inside the 14 px tall frame, which leaves width - 4 px for the
        // bar.
        int fill = Math.round((width - 4) * progress);
        if (fill > 0) graphics.m_280509_(left + 2, top + 2, left + 2 + fill, top + 12, color);
        graphics.m_280653_(f_96547_, Component.m_237113_(Math.round(progress * 100.0F) + "%"),
                phoneX + phoneWidth / 2, top + 3, 0xFFFFFFFF);
    }

    private void renderHero(GuiGraphics graphics) {
        int background = isDarkTheme() ? 0xFF29312E : 0xFFF8F6F0;
        graphics.m_280509_(phoneX + 12, phoneY + 50, phoneX + phoneWidth - 12, phoneY + 116, background);
        // The 46 px frame holds the 32 px icon, offset 7 px on each side, so the icon is centered.
        graphics.m_280637_(phoneX + 22, phoneY + 61, 46, 46, app.accentColor());
        graphics.m_280411_(app.icon(), phoneX + 29, phoneY + 68, 32, 32, 0.0F, 0.0F, 32, 32, 32, 32);
        PhoneTextRenderer.drawString(graphics, f_96547_, app.title(),
                phoneX + 78, phoneY + 59, contentTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237113_("jalvoto"),
                phoneX + 78, phoneY + 76, 0xFFC87957, false);
        Component category = Component.m_237115_(app.category() == SmartphoneAppCategory.SYSTEM
                ? "screen.jalvoto_smartphones.store.category.system"
                : "screen.jalvoto_smartphones.store.category.optional");
        PhoneTextRenderer.drawString(graphics, f_96547_, category,
                phoneX + 78, phoneY + 92, secondaryTextColor(), false);
        PhoneTextRenderer.drawString(graphics, f_96547_, Component.m_237115_(
                        installed() ? "screen.jalvoto_smartphones.store.installed"
                                : "screen.jalvoto_smartphones.store.available"),
                phoneX + 78, phoneY + 103,
                installed() ? 0xFF65C879 : 0xFFC87957, false);
    }

    private Component translatedList(String kind, List<String> entries) {
        // An empty list shows the "none" text. Otherwise each entry is translated under
        // store.<kind>.<entry> and joined with " · ". For example, kind "permission" with entry
        // "camera" uses screen.jalvoto_smartphones.store.permission.camera.
        if (entries.isEmpty()) return Component.m_237115_("screen.jalvoto_smartphones.store.none");
        String value = entries.stream()
                .map(entry -> Component.m_237115_(
                        "screen.jalvoto_smartphones.store." + kind + "." + entry).getString())
                .collect(Collectors.joining(" · "));
        return Component.m_237113_(value);
    }

    private void drawWrapped(GuiGraphics graphics, Component text, int y, int maxLines, int color) {
        // The text is split to fit the width PhoneTextRenderer gives for phoneWidth - 32.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(
                text, PhoneTextRenderer.availableWidth(phoneWidth - 32));
        // At most maxLines lines are drawn, 12 px apart. Any further lines are dropped without an
        // ellipsis.
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            PhoneTextRenderer.drawString(graphics, f_96547_, lines.get(index),
                    phoneX + 16, y + index * 12, color, false);
        }
    }
}
