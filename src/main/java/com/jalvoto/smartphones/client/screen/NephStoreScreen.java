/*
 * Lists the apps of one category from SmartphoneAppRegistry as cards, four per page, with two
 * category tabs, page arrows, and buttons leading back to settings and on to the permissions
 * screen. The category and page fields live across rebuilds: m_7856_ reads them to choose which
 * tab is disabled, which slice of apps becomes cards, and whether the page arrows appear. Clicking
 * a tab or an arrow changes those fields and then calls m_232761_. m_88315_ draws the heading and
 * hints from the apps list and the page count that m_7856_ last stored.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.app.SmartphoneApp;
import com.jalvoto.smartphones.app.SmartphoneAppCategory;
import com.jalvoto.smartphones.app.SmartphoneAppRegistry;
import com.jalvoto.smartphones.client.ClientPhoneState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class NephStoreScreen extends PhoneScreen {
   /**
    * Cards per page. It is also the limit below which the details hint is drawn in m_88315_.
    */
   private static final int PAGE_SIZE = 4;
   private SmartphoneAppCategory category;
   private int page;
   private int pageCount;
   private List<SmartphoneApp> apps = List.of();
   /**
    * Records whether the store was opened from the settings app list. It picks the back target and
    * is passed on to the permissions and details screens, so their own back paths can return the
    * same way.
    */
   private final boolean settingsEntry;

   /**
    * Opens on the system category, with the back button leading to the default SettingsScreen.
    */
   public NephStoreScreen() {
      this(SmartphoneAppCategory.SYSTEM, false);
   }

   NephStoreScreen(boolean settingsEntry) {
      this(SmartphoneAppCategory.SYSTEM, settingsEntry);
   }

   NephStoreScreen(SmartphoneAppCategory category) {
      this(category, false);
   }

   NephStoreScreen(SmartphoneAppCategory category, boolean settingsEntry) {
      super(Component.m_237115_("screen.jalvoto_smartphones.settings.neph_store"));
      this.category = category;
      this.settingsEntry = settingsEntry;
   }

   @Override
   protected void m_7856_() {
      super.m_7856_();
      this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button ->
              this.f_96541_.m_91152_(this.settingsEntry
                      ? new SettingsScreen(SettingsScreen.PAGE_APPS)
                      : new SettingsScreen()))
              .bounds(this.phoneX + 10, this.appBarButtonY(), 24, 20).build());
      this.m_142416_(PhoneButton.builder(Component.m_237113_("P"), button ->
              this.f_96541_.m_91152_(new AppPermissionsScreen(this.settingsEntry, true)))
              .tooltip(Tooltip.m_257550_(Component.m_237115_("screen.jalvoto_smartphones.permissions.title")))
              .bounds(this.phoneX + this.phoneWidth - 34, this.appBarButtonY(), 24, 20).build());
      // Two equal tabs with a 6-pixel gap and 12-pixel side margins. For example, a phoneWidth of
      // 200 gives 85: system spans 12..97 and optional spans 103..188.
      int tabWidth = (this.phoneWidth - 30) / 2;
      Button system = this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.store.system_apps"), button ->
                      this.switchCategory(SmartphoneAppCategory.SYSTEM))
              .bounds(this.phoneX + 12, this.phoneY + 50, tabWidth, 20).build());
      Button optional = this.m_142416_(PhoneButton.builder(Component.m_237115_("screen.jalvoto_smartphones.store.optional_apps"), button ->
                      this.switchCategory(SmartphoneAppCategory.OPTIONAL))
              .bounds(this.phoneX + 18 + tabWidth, this.phoneY + 50, tabWidth, 20).build());
      // The tab for the category already shown gets f_93623_ false, so only the other tab can be
      // pressed.
      system.f_93623_ = this.category != SmartphoneAppCategory.SYSTEM;
      optional.f_93623_ = this.category != SmartphoneAppCategory.OPTIONAL;
      this.apps = SmartphoneAppRegistry.category(this.category);
      // Ceiling division with at least one page. With 9 apps, (9+3)/4 = 3 pages. With 0 apps the
      // result is 0, which becomes 1, so the page clamp below never gets a negative upper bound.
      this.pageCount = Math.max(1, (this.apps.size() + PAGE_SIZE - 1) / PAGE_SIZE);
      // Clamps a page kept from an earlier build into range. If page was 2 and the category now
      // has 5 apps (2 pages), it drops to 1.
      this.page = Math.max(0, Math.min(this.page, this.pageCount - 1));
      // Takes the current page's slice. Page 1 of 9 apps skips 4 and shows apps 5 to 8. The long
      // cast keeps the product from overflowing int.
      List<SmartphoneApp> visible = this.apps.stream().skip((long) this.page * PAGE_SIZE).limit(PAGE_SIZE).toList();
      for (int index = 0; index < visible.size(); index++) {
         SmartphoneApp app = visible.get(index);
         // Cards stack 52 pixels apart, starting at phoneY + 92, so four cards sit at offsets 92,
         // 144, 196 and 248. The installed flag is read from ClientPhoneState at build time.
         this.m_142416_(new StoreAppCardButton(
                 this.phoneX + 14,
                 this.phoneY + 92 + index * 52,
                 this.phoneWidth - 28,
                 app,
                 ClientPhoneState.get().appInstalled(app.id().m_135815_()),
                 () -> this.f_96541_.m_91152_(new NephStoreAppDetailsScreen(app, this.settingsEntry))));
      }
      // Arrows are only added when there is more than one page, matching the page label drawn in
      // m_88315_.
      if (this.pageCount > 1) {
         Button previous = this.m_142416_(PhoneButton.builder(Component.m_237113_("‹"), button -> {
            this.page--;
            this.m_232761_();
         }).bounds(this.phoneX + 14, this.phoneY + 314, 28, 18).build());
         Button next = this.m_142416_(PhoneButton.builder(Component.m_237113_("›"), button -> {
            this.page++;
            this.m_232761_();
         }).bounds(this.phoneX + this.phoneWidth - 42, this.phoneY + 314, 28, 18).build());
         // The arrows are disabled at the ends, so page never leaves 0..pageCount-1 through them.
         previous.f_93623_ = this.page > 0;
         next.f_93623_ = this.page + 1 < this.pageCount;
      }
   }

   /**
    * A click on the current tab returns early and does not rebuild. A real switch resets page to 0
    * before the rebuild, so the new category opens on its first page instead of being clamped from
    * the old one.
    */
   private void switchCategory(SmartphoneAppCategory next) {
      if (this.category == next) {
         return;
      }
      this.category = next;
      this.page = 0;
      this.m_232761_();
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
      this.renderHeader(graphics);
      Component heading = Component.m_237115_(this.category == SmartphoneAppCategory.SYSTEM
              ? "screen.jalvoto_smartphones.store.system_heading"
              : "screen.jalvoto_smartphones.store.optional_heading");
      PhoneTextRenderer.drawString(graphics, this.f_96547_, heading, this.phoneX + 16, this.phoneY + 77,
              this.contentTextColor(), false);
      // With zero apps, both this message and the hint below are drawn: the hint at offset 108 and
      // this text at 150.
      if (this.apps.isEmpty()) {
         PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                 Component.m_237115_("screen.jalvoto_smartphones.store.empty_category"),
                 this.phoneX + this.phoneWidth / 2, this.phoneY + 150, this.contentTextColor());
      }
      // True only when every app fits on one page. The hint sits just under the last card. With 2
      // apps it is at 108 + 2*52 = 212, 16 pixels into the slot the next card would take.
      if (this.apps.size() < PAGE_SIZE) {
         PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                 Component.m_237115_("screen.jalvoto_smartphones.store.open_details_hint"),
                 this.phoneX + this.phoneWidth / 2, this.phoneY + 108 + this.apps.size() * 52, this.secondaryTextColor());
      }
      if (this.pageCount > 1) {
         // Page numbers are shown 1-based, for example "2" of "3" when page is 1.
         PhoneTextRenderer.drawCenteredString(graphics, this.f_96547_,
                 Component.m_237110_("screen.jalvoto_smartphones.gallery.page", this.page + 1, this.pageCount),
                 this.phoneX + this.phoneWidth / 2, this.phoneY + 318, this.contentTextColor());
      }
   }
}
