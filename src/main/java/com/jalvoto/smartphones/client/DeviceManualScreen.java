/*
 * Shows the manual as a two-page book whose sections and page keys come from DeviceManualContent,
 * with reading state, favorites and accessibility flags kept in DeviceManualProgress. The screen
 * has two views chosen by selectedCategory: a negative value shows the index (title, progress,
 * actions and either section cards or search or favorite results), while a section index shows
 * that section's page list on the left and one page on the right. Rendering and the click, key,
 * scroll and drag handlers all compute positions through the same Rect helpers, so a layout change
 * must be made in both places. Every page change goes through navigateTo, which checks the
 * indices, marks the page read and keeps the back and forward history.
 */
package com.jalvoto.smartphones.client;

import com.mojang.math.Axis;
import com.jalvoto.smartphones.item.PhoneCaseItem;
import com.jalvoto.smartphones.registry.ModItems;
import com.jalvoto.smartphones.registry.ModSounds;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side screen; it is built only through the static open methods, which hand it the screen
 * to return to and an optional page key to start on.
 */
@OnlyIn(Dist.CLIENT)
public final class DeviceManualScreen extends Screen {
    /**
     * Colour constants shared by the drawing helpers, written as ARGB ints with a full alpha byte
     * so each one is opaque.
     */
    private static final int INK = 0xFF3A2D28;
    private static final int MUTED_INK = 0xFF75665A;
    private static final int PARCHMENT = 0xFFF4E8C8;
    private static final int PARCHMENT_DARK = 0xFFE3D1A8;
    private static final int BROWN = 0xFF54351F;
    private static final int BROWN_DARK = 0xFF2B1A12;
    private static final int GOLD = 0xFFD6A33C;
    private static List<DeviceManualContent.Section> categories = DeviceManualContent.fallback();

    /**
     * Screen shown again when this one closes; null makes closing fall back to the superclass
     * behaviour.
     */
    private final Screen previous;
    /**
     * Full translation key of the page to open first, or null to start at the index; it is applied
     * only on the first setup, while history is still empty.
     */
    private final String initialPage;
    /**
     * Book bounds, recomputed on every setup from the screen size; every Rect helper and drawing
     * method derives its position from these four values.
     */
    private int bookX;
    private int bookY;
    private int bookWidth;
    private int bookHeight;
    /**
     * A value of -1 means the index view. Any other value is an index into categories and,
     * together with selectedEntry, must point at an existing page, which navigateTo enforces
     * before assigning either field.
     */
    private int selectedCategory = -1;
    private int selectedEntry;
    /**
     * Recreated on every setup; shown only in the index view, and its visibility is toggled by
     * navigateTo, the back button and Escape.
     */
    private EditBox searchBox;
    /**
     * Kept in a field rather than read from the box, so the text survives the box being rebuilt on
     * the next setup and feeds visibleIndexPages.
     */
    private String searchQuery = "";
    /**
     * Favorites mode and a non-blank search share the right page; the search responder clears this
     * flag, and toggling it clears the search text.
     */
    private boolean favoritesOnly;
    /**
     * Index of the first result shown; the pager moves it in steps of six and renderIndex pulls it
     * back so that a full last page is shown.
     */
    private int resultOffset;
    /**
     * Step of the charging scene, cycled 0, 1, 2 by clicking the scene; it picks the extra drawing
     * and the hover tooltip key.
     */
    private int chargingSceneStage;
    /**
     * Line offset into the scrollable body text; drawWrappedScrollable clamps it, and navigateTo
     * resets it to 0 on every page change.
     */
    private int contentScroll;
    /**
     * Largest valid scroll offset, written during rendering; the key and scroll handlers clamp
     * against the value from the last frame, so pages without scrollable text set it to 0 to turn
     * scrolling off.
     */
    private int contentMaxScroll;
    /**
     * Rotation in degrees and scale of the dock model in the charging scene, changed by dragging
     * and by the scroll wheel; zoom stays between 1.0 and 2.35.
     */
    private float sceneRotation = -22.0F;
    private float sceneZoom = 1.55F;
    /**
     * Set once per screen instance. It stops the opening sound from repeating on later setups, and
     * because the initial navigation runs before it is set, that first page change makes no click
     * sound.
     */
    private boolean openedSoundPlayed;
    /**
     * Back and forward list of visited pages with a cursor; -1 means empty, and otherwise the
     * cursor points at the current entry.
     */
    private final List<PageLocation> history = new ArrayList<>();
    private int historyIndex = -1;

    /**
     * Private so screens are only created through open, openForScreen and openAt.
     */
    private DeviceManualScreen(Screen previous, String initialPage) {
        super(Component.m_237115_("manual.gui.title"));
        this.previous = previous;
        this.initialPage = initialPage;
    }

    /**
     * Opens at the index with nothing to return to.
     */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new DeviceManualScreen(null, null));
    }

    /**
     * Chooses the starting page from the simple class name of the calling screen; previous must
     * not be null, because its class is read here.
     */
    public static void openForScreen(Screen previous) {
        Minecraft.m_91087_().m_91152_(
                new DeviceManualScreen(previous, contextualPage(previous.getClass().getSimpleName())));
    }

    /**
     * The suffix is expanded to a full key by page; if no loaded section holds that key, setup
     * finds no location and the index is shown.
     */
    public static void openAt(String pageSuffix, Screen previous) {
        Minecraft.m_91087_().m_91152_(new DeviceManualScreen(previous, page(pageSuffix)));
    }

    /**
     * Rebuilds the layout and the search box each time it runs, restoring the query and current
     * page from fields, so running it again keeps the reader's place.
     */
    @Override
    protected void m_7856_() {
        // categories is static and reloaded on every setup. It starts as the fallback list so
        // static helpers such as totalPages have content before the first load. Every
        // PageLocation, selectedCategory and selectedEntry indexes into this list.
        categories = DeviceManualContent.load();
        // Book size is clamped between 300 and 420 wide and 230 and 270 high, keeping a 12 pixel
        // margin when possible. For a screen width of 854, min(420, max(300, 830)) gives 420; for
        // a width of 280 the book stays at 300, wider than the screen.
        bookWidth = Math.min(420, Math.max(300, f_96543_ - 24));
        bookHeight = Math.min(270, Math.max(230, f_96544_ - 24));
        // Centres the book; when the screen is smaller than the minimum size this offset turns
        // negative and the book spills past the edges.
        bookX = (f_96543_ - bookWidth) / 2;
        bookY = (f_96544_ - bookHeight) / 2;
        // The box sits under the left page title rule, inset 14 pixels like the other left-page
        // content.
        searchBox = new EditBox(f_96547_, leftPageX() + 14, bookY + 42, pageWidth() - 28, 18,
                text("manual.gui.search"));
        // Caps the query at 64 characters.
        searchBox.m_94199_(64);
        searchBox.m_257771_(text("manual.gui.search_hint"));
        // Puts back the text from before the rebuild, so the search results persist across setups.
        searchBox.m_94144_(searchQuery);
        // Any edit sends the pager back to the first results page, and a non-blank query leaves
        // favorites mode because the heading and visibleIndexPages give search priority.
        searchBox.m_94151_(value -> {
            searchQuery = value; resultOffset = 0;
            if (!value.isBlank()) {
                favoritesOnly = false;
            }
        });
        // Hidden while a section is open so it neither draws nor takes input over the page list.
        searchBox.f_93624_ = selectedCategory < 0;
        m_142416_(searchBox);
        // History is empty only before the first navigation, so the initial page is applied once
        // and later setups do not jump back to it.
        if (initialPage != null && history.isEmpty()) {
            PageLocation location = findPage(initialPage);
            if (location != null) { navigateTo(location, true); }
        }
        ManualQuickLookup.scanDiscoveries();
        // Played after the initial navigation, so opening straight onto a page produces just this
        // sound and not also the page click.
        if (!openedSoundPlayed) { openedSoundPlayed = true; playManualSound(0.78F); }
    }

    /**
     * Drawing order sets stacking: background, book, page content, footer and finally the search
     * box, so later layers sit on top of earlier ones.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Full-screen fill drawn before the book, so the book and its pages sit above it.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, -1341125623);
        renderBook(graphics);
        if (selectedCategory < 0) {
            renderIndex(graphics, mouseX, mouseY);
        } else {
            renderCategory(graphics, mouseX, mouseY);
        }
        renderFooter(graphics, mouseX, mouseY);
        // The search box is drawn last so it overlays the left page, and only in the index view,
        // matching the visibility set in setup and navigateTo.
        if (selectedCategory < 0) {
            searchBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws the cover, pages and spine from back to front. High contrast swaps the parchment page
     * colour for white, which all page content is then drawn on.
     */
    private void renderBook(GuiGraphics graphics) {
        int pageColor = DeviceManualProgress.highContrast() ? 0xFFFFFFFF : PARCHMENT;
        // Drop shadow offset by 5 and 6 pixels, then the dark border and the brown cover inset by
        // 4.
        graphics.m_280509_(bookX + 5, bookY + 6, bookX + bookWidth + 5, bookY + bookHeight + 6, 1996488704);
        graphics.m_280509_(bookX, bookY, bookX + bookWidth, bookY + bookHeight, BROWN_DARK);
        graphics.m_280509_(bookX + 4, bookY + 4, bookX + bookWidth - 4, bookY + bookHeight - 4, BROWN);
        // Page rectangles: the left page starts at bookX + 8 and the right at bookX + bookWidth /
        // 2 + 3, each bookWidth / 2 - 11 wide, which matches leftPageX, rightPageX and pageWidth;
        // change them together.
        graphics.m_280509_(bookX + 8, bookY + 7, bookX + bookWidth / 2 - 3, bookY + bookHeight - 7, pageColor);
        graphics.m_280509_(bookX + bookWidth / 2 + 3, bookY + 7, bookX + bookWidth - 8, bookY + bookHeight - 7,
                pageColor);
        // The 6-pixel gutter between the pages, with a 2-pixel line centred on the spine.
        graphics.m_280509_(bookX + bookWidth / 2 - 3, bookY + 7, bookX + bookWidth / 2 + 3, bookY + bookHeight - 7,
                -4617131);
        graphics.m_280509_(bookX + bookWidth / 2 - 1, bookY + 9, bookX + bookWidth / 2 + 1,
                bookY + bookHeight - 9, -9616600);

        // Small square marks inset in the four page corners.
        graphics.m_280509_(bookX + 12, bookY + 11, bookX + 15, bookY + 14, PARCHMENT_DARK);
        graphics.m_280509_(bookX + bookWidth - 15, bookY + 11, bookX + bookWidth - 12, bookY + 14,
                PARCHMENT_DARK);
        graphics.m_280509_(bookX + 12, bookY + bookHeight - 14, bookX + 15, bookY + bookHeight - 11,
                PARCHMENT_DARK);
        graphics.m_280509_(bookX + bookWidth - 15, bookY + bookHeight - 14, bookX + bookWidth - 12,
                bookY + bookHeight - 11, PARCHMENT_DARK);
    }

    /**
     * Left page: title, intro text, reading progress and the two action buttons. Right page:
     * section cards, or search or favorite results when either mode is on.
     */
    private void renderIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        int leftX = leftPageX(); int pageWidth = pageWidth();
        drawCenteredNoShadow(graphics, text("manual.gui.title"), leftX + pageWidth / 2, bookY + 18, INK);
        graphics.m_280509_(leftX + 14, bookY + 33, leftX + pageWidth - 14, bookY + 35, GOLD);
        int introY = bookY + 68;
        drawWrapped(graphics, text("manual.gui.intro"), leftX + 14, introY, pageWidth - 28, INK, 5);
        int progressY = bookY + 121;
        // Counts the pages of the currently loaded sections, so the total follows whatever content
        // the last setup loaded.
        int totalPages = totalPages();
        graphics.m_280614_(f_96547_, text("manual.gui.progress", DeviceManualProgress.readCount(), totalPages),
                leftX + 14, progressY, MUTED_INK, false);
        int progressWidth = pageWidth - 28; graphics.m_280509_(leftX + 14, progressY + 11, leftX + 14 + progressWidth,
                progressY + 15, PARCHMENT_DARK);
        // Bar fill is progressWidth * min(total, read) / total. With bookWidth 420 the bar is 171
        // wide, so 6 of 24 pages read gives 171 * 6 / 24 = 42 pixels; min keeps a read count above
        // the total at full width.
        graphics.m_280509_(leftX + 14, progressY + 11, leftX + 14 + progressWidth * Math.min(totalPages,
                DeviceManualProgress.readCount()) / totalPages, progressY + 15, -11888528);
        // Continue is drawn disabled when there is no recent page, matching the click handler,
        // which checks the same list.
        drawIndexAction(graphics, continueRect(), text("manual.gui.continue_reading"),
                !DeviceManualProgress.recent().isEmpty(), continueRect().contains(mouseX, mouseY));
        // Favorites is always enabled and stays highlighted while favorites mode is on, even when
        // the pointer is elsewhere.
        drawIndexAction(graphics, favoritesRect(), text("manual.gui.favorites",
                DeviceManualProgress.favorites().size()), true,
                favoritesRect().contains(mouseX, mouseY) || favoritesOnly);

        int rightX = rightPageX();
        // Heading priority matches visibleIndexPages: search results first, then favorites,
        // otherwise the section list.
        Component heading = !searchQuery.isBlank() ? text("manual.gui.search_results")
                : favoritesOnly ? text("manual.gui.favorite_pages") : text("manual.gui.categories");
        drawCenteredNoShadow(graphics, heading, rightX + pageWidth / 2, bookY + 18, INK);
        graphics.m_280509_(rightX + 14, bookY + 38, rightX + pageWidth - 14, bookY + 40, GOLD);
        if (searchQuery.isBlank() && !favoritesOnly) {
            for (int i = 0; i < categories.size(); i++) {
                Rect rect = categoryRect(i);
                boolean hovered = rect.contains(mouseX, mouseY);
                drawCategoryCard(graphics, rect, categories.get(i), hovered);
            }
        } else {
            List<PageLocation> results = visibleIndexPages();
            if (results.isEmpty()) {
                drawWrapped(graphics, text("manual.gui.no_results"), rightX + 14, bookY + 55,
                        pageWidth - 28, MUTED_INK, 4);
            } else {
                // Clamps the offset during rendering so the last page of results is full. With 8
                // results and an offset of 6, min(6, max(0, 2)) gives 2, so results 2 to 7 are
                // shown.
                resultOffset = Math.min(resultOffset, Math.max(0, results.size() - 6));
                // At most six results per page, drawn in category slots 0 to 5; the click handler
                // walks the same range to find which result was hit.
                for (int i = resultOffset; i < Math.min(resultOffset + 6, results.size()); i++) {
                    Rect rect = categoryRect(i - resultOffset);
                    drawPageResultCard(graphics, rect, results.get(i), rect.contains(mouseX, mouseY));
                }
            }
        }
    }

    /**
     * Disabled buttons get their own fill and muted text, and the gold border appears only when
     * the button is both hovered and enabled.
     */
    private void drawIndexAction(GuiGraphics graphics, Rect rect, Component label, boolean enabled,
                                 boolean hovered) {
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                !enabled ? 1724956312 : hovered ? -992865 : PARCHMENT_DARK);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height, hovered && enabled ? GOLD : -4348036);
        graphics.m_280056_(f_96547_, clipped(label.getString(), rect.width - 18), rect.x + 9, rect.y + 6,
                enabled ? INK : MUTED_INK, false);
    }

    /**
     * Section card: accent stripe, icon box, label, a description when the card is tall enough,
     * and a read counter aligned to the right.
     */
    private void drawCategoryCard(GuiGraphics graphics, Rect rect, DeviceManualContent.Section category,
                                  boolean hovered) {
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                hovered ? -464967 : -1517649);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height, hovered ? category.accent() : -4348036);
        graphics.m_280509_(rect.x, rect.y, rect.x + 4, rect.y + rect.height, category.accent());
        graphics.m_280509_(rect.x + 7, rect.y + 3, rect.x + 28, rect.y + rect.height - 3, 1442840575);
        // Centres the 16 pixel item icon vertically, but never less than 1 pixel from the top.
        graphics.m_280480_(category.icon(), rect.x + 9, rect.y + Math.max(1, (rect.height - 16) / 2));
        // Cards 27 pixels or taller use two lines with the label at the top; shorter cards centre
        // the single label line.
        int labelY = rect.height >= 27 ? rect.y + 4 : rect.y + Math.max(1, (rect.height - 8) / 2);
        graphics.m_280056_(f_96547_, clipped(text(category.labelKey()).getString(), rect.width - 45), rect.x + 34,
                labelY, INK, false);
        if (rect.height >= 27) {
            graphics.m_280056_(f_96547_, clipped(text(category.descriptionKey()).getString(), rect.width - 45),
                    rect.x + 34, rect.y + 15, MUTED_INK, false);
        }
        // Read counter for the section, such as "3/7" when three of seven page keys are marked
        // read.
        int read = (int) category.pages().stream().filter(DeviceManualProgress::isRead).count();
        String progress = read + "/" + category.pages().size();
        // Right-aligned 7 pixels from the card edge using the measured text width.
        graphics.m_280056_(f_96547_, progress, rect.x + rect.width - f_96547_.m_92895_(progress) - 7,
                rect.y + Math.max(1, (rect.height - 8) / 2), category.accent(), false);
    }

    /**
     * The location must be valid for the currently loaded categories, since both indices are used
     * without checks.
     */
    private void drawPageResultCard(GuiGraphics graphics, Rect rect, PageLocation location, boolean hovered) {
        DeviceManualContent.Section category = categories.get(location.category());
        String key = category.pages().get(location.entry());
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                hovered ? -464967 : -1517649);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height, hovered ? category.accent() : -4348036);
        graphics.m_280509_(rect.x, rect.y, rect.x + 4, rect.y + rect.height, category.accent());
        // Small accent square marking an unread page.
        if (!DeviceManualProgress.isRead(key)) {
            graphics.m_280509_(rect.x + 9, rect.y + rect.height / 2 - 2, rect.x + 13, rect.y + rect.height / 2 + 2,
                    category.accent());
        }
        int titleX = rect.x + 18;
        graphics.m_280056_(f_96547_, clipped(pageTitle(key), rect.width - 29), titleX,
                rect.y + 4, INK, false);
        if (rect.height >= 27) {
            graphics.m_280056_(f_96547_, clipped(text(category.labelKey()).getString(), rect.width - 29),
                    titleX, rect.y + 15, MUTED_INK, false);
        }
        // The favorite star takes priority over the "new" label, so a favorite page never shows
        // both.
        if (DeviceManualProgress.isFavorite(key)) {
            graphics.m_280056_(f_96547_, "*", rect.x + rect.width - 10, rect.y + 4, GOLD, false);
        } else if (DeviceManualProgress.isNew(key)) {
            String newLabel = text("manual.gui.new").getString();
            graphics.m_280056_(f_96547_, newLabel, rect.x + rect.width - f_96547_.m_92895_(newLabel) - 6, rect.y + 15,
                    category.accent(), false);
        }
    }

    /**
     * The page list is drawn first, then the right page is picked by key suffix: troubleshooting
     * pages first, then pages with a recipe, then plain text pages.
     */
    private void renderCategory(GuiGraphics graphics, int mouseX, int mouseY) {
        DeviceManualContent.Section category = categories.get(selectedCategory);
        int leftX = leftPageX();
        int pageWidth = pageWidth(); graphics.m_280480_(category.icon(), leftX + 14, bookY + 18);
        graphics.m_280614_(f_96547_, text(category.labelKey()), leftX + 36, bookY + 23, INK, false);
        graphics.m_280509_(leftX + 14, bookY + 43, leftX + pageWidth - 14, bookY + 45, GOLD);
        for (int i = 0; i < category.pages().size(); i++) {
            // The selected row gets the selected panel style and white text and markers so it
            // stands out from hovered rows.
            Rect rect = entryRect(i); boolean selected = i == selectedEntry;
            drawPanel(graphics, rect, rect.contains(mouseX, mouseY), selected);
            String pageKey = category.pages().get(i); boolean fresh = DeviceManualProgress.isNew(pageKey);
            if (!DeviceManualProgress.isRead(pageKey)) {
                graphics.m_280509_(rect.x + 7, rect.y + rect.height / 2 - 2,
                        rect.x + 11, rect.y + rect.height / 2 + 2, selected ? 0xFFFFFFFF : category.accent());
            }
            // The title is clipped narrower when a "new" label is shown (58 instead of 30 pixels
            // reserved) so the two don't overlap.
            graphics.m_280056_(f_96547_, clipped(pageTitle(pageKey), rect.width - (fresh ? 58 : 30)),
                    rect.x + 15, rect.y + Math.max(1, (rect.height - 8) / 2),
                    selected ? 0xFFFFFFFF : INK, false);
            if (fresh) {
                String label = text("manual.gui.new").getString();
                graphics.m_280056_(f_96547_, label, rect.x + rect.width - f_96547_.m_92895_(label) - 15,
                        rect.y + Math.max(1, (rect.height - 8) / 2), category.accent(), false);
            }
            if (DeviceManualProgress.isFavorite(pageKey)) {
                graphics.m_280056_(f_96547_, "*", rect.x + rect.width - 11,
                        rect.y + Math.max(1, (rect.height - 8) / 2),
                        selected ? 0xFFFFFFFF : GOLD, false);
            }
        }

        // selectedEntry is valid here because navigateTo range-checks every location before it is
        // stored.
        String key = category.pages().get(selectedEntry);
        if (key.endsWith("troubleshooting")) {
            renderTroubleshooting(graphics, mouseX, mouseY);
        } else {
            RecipeView recipe = recipeFor(key);
            if (recipe == null) {
                renderTextEntry(graphics, key, mouseX, mouseY);
            } else {
                renderRecipeEntry(graphics, key, recipe, mouseX, mouseY);
            }
        }
        // Both buttons are drawn after the page body, so they are never covered by page content.
        renderFavoriteButton(graphics, key, mouseX, mouseY);
        renderAccessibilityButton(graphics, mouseX, mouseY);
    }

    /**
     * Progress and diagnostics pages replace the body with live lists and return early without the
     * illustration. Other pages show an illustration, an optional notice and scrollable body text.
     */
    private void renderTextEntry(GuiGraphics graphics, String key, int mouseX, int mouseY) {
        int rightX = rightPageX(); int pageWidth = pageWidth();
        drawPageHeading(graphics, key, rightX, pageWidth);
        graphics.m_280509_(rightX + 14, bookY + 38, rightX + pageWidth - 14, bookY + 40, GOLD);
        if (key.endsWith("progress")) {
            renderLearningProgress(graphics, rightX, pageWidth);
            renderRelatedLinks(graphics, key, mouseX, mouseY);
            return;
        }
        if (key.endsWith("diagnostics")) {
            renderDiagnostics(graphics, rightX, pageWidth);
            renderRelatedLinks(graphics, key, mouseX, mouseY);
            return;
        }
        renderTopicIllustration(graphics, key, rightX, pageWidth, mouseX, mouseY);
        String translated = normalizedPageText(key);
        // The translation holds a title, a blank line and then the body. For "Title\n\nBody" the
        // body is "Body"; without a blank line the whole text, title included, becomes the body.
        int separator = translated.indexOf("\n\n");
        String body = separator >= 0 ? translated.substring(separator + 2) : translated;
        // Identity and security pages get a notice box, which pushes the body down from 95 to 125
        // pixels below the book top.
        boolean notice = key.endsWith("device_identity") || key.endsWith("security");
        if (notice) { renderNoticeBox(graphics, key, rightX, pageWidth); }
        int bodyY = bookY + (notice ? 125 : 95);
        // Lines that fit above the related links, with at least 5. With bookHeight 270 this gives
        // (270 - 70 - 95) / 10 = 10 lines, or 7 when the notice is shown.
        int maxLines = Math.max(5, (bookY + bookHeight - 70 - bodyY) / 10);
        // Width is pageWidth - 34, 6 pixels less than other text, which leaves room for the scroll
        // track drawn at x + maxWidth + 4.
        drawWrappedScrollable(graphics, Component.m_237113_(body), rightX + 14, bodyY, pageWidth - 34,
                INK, maxLines);
        renderRelatedLinks(graphics, key, mouseX, mouseY);
    }

    /**
     * Goal checklist, one row every 17 pixels with a filled box and a check mark for finished
     * goals; rows are not clipped, so a long goal list runs down the page.
     */
    private void renderLearningProgress(GuiGraphics graphics, int rightX, int pageWidth) {
        List<ManualDiagnostics.Goal> goals = ManualDiagnostics.goals();
        int completed = (int) goals.stream().filter(ManualDiagnostics.Goal::complete).count();
        graphics.m_280614_(f_96547_, text("manual.gui.goal.progress", completed, goals.size()), rightX + 14,
                bookY + 50, MUTED_INK, false);
        for (int i = 0; i < goals.size(); i++) {
            ManualDiagnostics.Goal goal = goals.get(i);
            int y = bookY + 65 + i * 17; int color = goal.complete() ? -12678313 : -4348036;
            graphics.m_280509_(rightX + 14, y, rightX + 25, y + 11, color);
            if (goal.complete()) {
                graphics.m_280509_(rightX + 17, y + 5, rightX + 20, y + 8, 0xFFFFFFFF);
                graphics.m_280509_(rightX + 19, y + 7, rightX + 23, y + 9, 0xFFFFFFFF);
            }
            graphics.m_280056_(f_96547_, clipped(text(goal.labelKey()).getString(), pageWidth - 50),
                    rightX + 31, y + 2, goal.complete() ? INK : MUTED_INK, false);
        }
        // Nothing on this page scrolls, so the maximum is reset to stop the arrow keys and wheel
        // moving a stale offset.
        contentMaxScroll = 0;
    }

    /**
     * One status per 22 pixel row: a coloured bar, the label, and the value underneath.
     */
    private void renderDiagnostics(GuiGraphics graphics, int rightX, int pageWidth) {
        List<ManualDiagnostics.Status> statuses = ManualDiagnostics.statuses();
        graphics.m_280614_(f_96547_, text("manual.gui.diagnostic.live"), rightX + 14, bookY + 50,
                MUTED_INK, false);
        for (int i = 0; i < statuses.size(); i++) {
            ManualDiagnostics.Status status = statuses.get(i);
            int y = bookY + 67 + i * 22;
            int color = status.ok() ? -12678313 : -4175043;
            graphics.m_280509_(rightX + 14, y, rightX + 18, y + 15, color);
            graphics.m_280056_(f_96547_, clipped(text(status.labelKey()).getString(), pageWidth - 48),
                    rightX + 24, y, INK, false);
            // Values starting with "manual." are treated as translation keys; anything else is
            // shown as given.
            String value = status.value().startsWith("manual.")
                    ? text(status.value()).getString() : status.value();
            graphics.m_280056_(f_96547_, clipped(value, pageWidth - 48), rightX + 24, y + 10,
                    status.ok() ? -12678313 : MUTED_INK, false);
        }
        contentMaxScroll = 0;
    }

    /**
     * Draws a 3x3 crafting grid of 20 pixel slots, an arrow and the output slot. The click handler
     * and hoveredRecipeStack rebuild these exact positions (grid at rightPageX + 16, bookY + 45;
     * output at +88, +20), so change them together.
     */
    private void renderRecipeEntry(GuiGraphics graphics, String key, RecipeView recipe,
                                          int mouseX, int mouseY) {
        int rightX = rightPageX(); int pageWidth = pageWidth();
        drawPageHeading(graphics, key, rightX, pageWidth);
        graphics.m_280509_(rightX + 14, bookY + 34, rightX + pageWidth - 14, bookY + 36, GOLD);
        int gridX = rightX + 16; int gridY = bookY + 45;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int slotX = gridX + column * 20; int slotY = gridY + row * 20;
                drawSlot(graphics, slotX, slotY);
                // The grid array is row-major, so slot row r and column c read index r * 3 + c.
                ItemStack stack = recipe.grid()[row * 3 + column];
                if (!stack.m_41619_()) {
                    graphics.m_280480_(stack, slotX + 2, slotY + 2);
                }
            }
        }
        // The arrow sits between the 60 pixel wide grid and the output slot, level with the middle
        // row.
        int arrowX = gridX + 67; int arrowY = gridY + 24;
        drawPixelArrowRight(graphics, arrowX, arrowY, 17, MUTED_INK);
        int outputX = gridX + 88; int outputY = gridY + 20;
        drawSlot(graphics, outputX, outputY);
        graphics.m_280480_(recipe.output(), outputX + 2, outputY + 2);
        // Text starts 69 pixels below the grid top, just under its three 20 pixel rows; shapeless
        // recipes push the note down one more line for their label.
        int labelY = gridY + 69;
        if (recipe.shapeless()) {
            graphics.m_280614_(f_96547_, text("manual.gui.shapeless"), gridX, labelY, MUTED_INK, false);
            labelY += 12;
        }
        drawWrapped(graphics, text(recipe.noteKey()), rightX + 14, labelY, pageWidth - 28, INK, 5);
        renderRelatedLinks(graphics, key, mouseX, mouseY);
        // The item tooltip is drawn last so it covers the note and the related links.
        ItemStack hovered = hoveredRecipeStack(recipe, gridX, gridY, outputX, outputY, mouseX, mouseY);
        if (!hovered.m_41619_()) {
            graphics.m_280153_(f_96547_, hovered, mouseX, mouseY);
        }
    }

    /**
     * Shows a star when the page is a favorite and a plus otherwise; the tooltip text follows the
     * same state.
     */
    private void renderFavoriteButton(GuiGraphics graphics, String key, int mouseX, int mouseY) {
        Rect rect = favoriteToggleRect(); boolean active = DeviceManualProgress.isFavorite(key);
        boolean hovered = rect.contains(mouseX, mouseY);
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                hovered ? -992865 : PARCHMENT_DARK);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                active ? GOLD : -4348036);
        drawCenteredNoShadow(graphics, active ? "*" : "+", rect.x + rect.width / 2,
                rect.y + 3, active ? GOLD : MUTED_INK);
        if (hovered) {
            graphics.m_280557_(f_96547_, text(active ? "manual.gui.remove_favorite"
                    : "manual.gui.add_favorite"), mouseX, mouseY);
        }
    }

    private void renderAccessibilityButton(GuiGraphics graphics, int mouseX, int mouseY) {
        Rect rect = accessibilityRect();
        // Marked active when either accessibility flag is on.
        boolean active = DeviceManualProgress.highContrast() || DeviceManualProgress.reducedMotion();
        boolean hovered = rect.contains(mouseX, mouseY);
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                hovered ? -992865 : PARCHMENT_DARK);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                active ? GOLD : -4348036);
        drawCenteredNoShadow(graphics, "Aa", rect.x + rect.width / 2, rect.y + 4,
                active ? GOLD : MUTED_INK);
        if (hovered) {
            graphics.m_280557_(f_96547_, text("manual.gui.accessibility.tooltip"), mouseX, mouseY);
        }
    }

    /**
     * "See also" row of equal-width buttons. Width is (pageWidth - 28 - 4 * (n - 1)) / n; with
     * pageWidth 199 and two links that is (171 - 4) / 2 = 83 pixels each. The click handler
     * repeats this formula.
     */
    private void renderRelatedLinks(GuiGraphics graphics, String key, int mouseX, int mouseY) {
        List<String> related = relatedPages(key);
        // Returning here when empty also keeps the width formula from dividing by zero.
        if (related.isEmpty()) { return; }
        int rightX = rightPageX(); int y = bookY + bookHeight - 61;
        graphics.m_280614_(f_96547_, text("manual.gui.see_also"), rightX + 14, y - 10, MUTED_INK, false);
        int gap = 4; int width = (pageWidth() - 28 - gap * (related.size() - 1)) / related.size();
        for (int i = 0; i < related.size(); i++) {
            Rect rect = new Rect(rightX + 14 + i * (width + gap), y, width, 18);
            boolean hovered = rect.contains(mouseX, mouseY);
            graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    hovered ? -992865 : PARCHMENT_DARK);
            graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                    hovered ? GOLD : -4348036);
            graphics.m_280056_(f_96547_, clipped(pageTitle(related.get(i)), width - 10),
                    rect.x + 5, rect.y + 5, INK, false);
        }
    }

    /**
     * Shows the hint and one button per entry of troubleshootingPages; the click handler maps
     * button i to the same list index.
     */
    private void renderTroubleshooting(GuiGraphics graphics, int mouseX, int mouseY) {
        int rightX = rightPageX();
        int pageWidth = pageWidth(); String key = categories.get(selectedCategory)
                .pages().get(selectedEntry); drawPageHeading(graphics, key, rightX, pageWidth);
        graphics.m_280509_(rightX + 14, bookY + 38, rightX + pageWidth - 14, bookY + 40, GOLD);
        drawWrapped(graphics, text("manual.gui.troubleshooting_hint"), rightX + 14, bookY + 49,
                pageWidth - 28, MUTED_INK, 2);
        // Rows start 75 pixels below the book top and repeat every 31 pixels, as laid out by
        // troubleshootingRect.
        for (int i = 0; i < troubleshootingPages().size(); i++) {
            Rect rect = troubleshootingRect(i); boolean hovered = rect.contains(mouseX, mouseY);
            graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    hovered ? -992865 : PARCHMENT_DARK);
            graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                    hovered ? GOLD : -4348036);
            // Button i is labelled by the key "manual.gui.troubleshooting." + i, so labels 0 to 3
            // have to follow the order of troubleshootingPages.
            graphics.m_280056_(f_96547_, clipped(text("manual.gui.troubleshooting." + i).getString(),
                    rect.width - 18), rect.x + 8, rect.y + 6, INK, false);
            drawPixelArrowRight(graphics, rect.x + rect.width - 17, rect.y + 5, 10, GOLD);
        }
    }

    /**
     * Fills a 41 pixel panel under the heading, then picks a drawing from the section index and,
     * within some sections, from the key suffix.
     */
    private void renderTopicIllustration(GuiGraphics graphics, String key, int rightX,
                                         int pageWidth, int mouseX, int mouseY) {
        int panelX = rightX + 14; int panelY = bookY + 47;
        int panelWidth = pageWidth - 28;
        int accent = categories.get(selectedCategory).accent();
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + 41, -1649234);
        graphics.m_280637_(panelX, panelY, panelWidth, 41, -4348036);
        graphics.m_280509_(panelX, panelY, panelX + 4, panelY + 41, accent);
        int centerX = panelX + panelWidth / 2;
        // The switch uses the section position, not its content, so reordering the loaded sections
        // changes which drawing each one gets; unmatched indices use the plain phone.
        switch (selectedCategory) {
            case 0 -> {
                if (key.endsWith("activation")) {
                    drawActivationIllustration(graphics, centerX, panelY + 4, accent);
                } else {
                    drawPhoneIllustration(graphics, centerX, panelY + 4, accent,
                            key.endsWith("device_identity"));
                }
            }
            case 2 -> drawCommunicationIllustration(graphics, centerX, panelY + 5, accent);
            case 3 -> drawMediaIllustration(graphics, centerX, panelY + 5, accent);
            case 4 -> drawSystemIllustration(graphics, centerX, panelY + 5, accent);
            case 5 -> {
                if (key.endsWith("charging")) {
                    drawChargingScene(graphics, panelX, panelY, panelWidth, accent);
                    // The scene panel and sceneRect cover the same area, so the stage tooltip
                    // appears anywhere over the illustration.
                    if (sceneRect().contains(mouseX, mouseY)) {
                        graphics.m_280557_(f_96547_, text("manual.gui.scene." + chargingSceneStage),
                                mouseX, mouseY);
                    }
                } else if (key.endsWith("battery")) {
                    drawBatteryComparisonIllustration(graphics, centerX, panelY + 5, accent);
                } else {
                    drawBatteryIllustration(graphics, centerX, panelY + 7, accent);
                }
            }
            default -> drawPhoneIllustration(graphics, centerX, panelY + 4, accent, false);
        }
    }

    /**
     * Warning box placed 93 to 118 pixels below the book top, just above the body, which moves to
     * 125 on these pages.
     */
    private void renderNoticeBox(GuiGraphics graphics, String key, int rightX, int pageWidth) {
        // Security pages use one border colour and label key; every other page that reaches here
        // uses the privacy ones.
        int x = rightX + 14; int y = bookY + 93; int color = key.endsWith("security") ? -4175043 : -4027604;
        graphics.m_280509_(x, y, x + pageWidth - 28, y + 25, -7752);
        graphics.m_280637_(x, y, pageWidth - 28, 25, color);
        graphics.m_280509_(x, y, x + 4, y + 25, color);
        graphics.m_280056_(f_96547_, "!", x + 9, y + 8, color, false);
        drawWrapped(graphics, text(key.endsWith("security") ? "manual.gui.notice.security"
                : "manual.gui.notice.privacy"), x + 20, y + 4, pageWidth - 52, INK, 2);
    }

    /**
     * A chip slides toward a phone, with the phone placed 18 pixels right of centre.
     */
    private void drawActivationIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int phoneX = centerX + 18;
        graphics.m_280509_(phoneX, y, phoneX + 22, y + 34, -14407894);
        graphics.m_280509_(phoneX + 3, y + 3, phoneX + 19, y + 28, -660789);
        graphics.m_280509_(phoneX + 6, y + 12, phoneX + 16, y + 20, accent);
        // The phase runs from 0 to 1 along a sine wave lasting about 2π * 260 ≈ 1634 ms. Reduced
        // motion fixes it at 1, leaving the chip at the end of its 24 pixel travel.
        double phase = DeviceManualProgress.reducedMotion() ? 1
                : (Math.sin(System.currentTimeMillis() / 260.0) + 1) / 2;
        int chipX = centerX - 45 + (int) Math.round(phase * 24);
        graphics.m_280480_(new ItemStack(ModItems.CHIP.get()), chipX, y + 9);
        drawPixelArrowRight(graphics, centerX - 7, y + 12, 17, accent);
    }

    /**
     * Two batteries draining side by side; the second drains at half the rate and stops higher up.
     */
    private void drawBatteryComparisonIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int cycle = DeviceManualProgress.reducedMotion() ? 8
                : (int) ((System.currentTimeMillis() / 180) % 24);
        // cycle counts 0 to 23, one step every 180 ms. At cycle 10, normal = max(2, 8) = 8 and
        // saver = max(7, 13) = 13; reduced motion fixes the cycle at 8, giving 10 and 14.
        int normal = Math.max(2, 18 - cycle);
        int saver = Math.max(7, 18 - cycle / 2);
        drawMiniBattery(graphics, centerX - 74, y + 7, normal, 18, -3904689);
        drawMiniBattery(graphics, centerX + 11, y + 7, saver, 18, -9462685);
        graphics.m_280614_(f_96547_, text("manual.gui.battery.normal"), centerX - 72, y + 27, MUTED_INK, false);
        graphics.m_280614_(f_96547_, text("manual.gui.battery.saver"), centerX + 13, y + 27, accent, false);
    }

    /**
     * Battery body, inner face and terminal, with a fill bar of up to 45 pixels.
     */
    private void drawMiniBattery(GuiGraphics graphics, int x, int y, int fill, int max, int color) {
        graphics.m_280509_(x, y, x + 57, y + 18, -13223363);
        graphics.m_280509_(x + 3, y + 3, x + 54, y + 15, -529200);
        graphics.m_280509_(x + 57, y + 5, x + 62, y + 13, -13223363);
        // Multiplying before dividing keeps integer precision: fill 9 of 18 gives 45 * 9 / 18 = 22
        // pixels, while 9 / 18 first would be 0.
        graphics.m_280509_(x + 5, y + 5, x + 5 + 45 * fill / max, y + 13, color);
    }

    /**
     * Interactive illustration for the charging page: a zoomable, rotatable dock model plus one
     * extra drawing per stage, all inside the panel.
     */
    private void drawChargingScene(GuiGraphics graphics, int panelX, int panelY, int panelWidth, int accent) {
        // Vertical bob of -1, 0 or 1 pixel from a rounded sine; reduced motion holds it at 0.
        int bob = DeviceManualProgress.reducedMotion() ? 0
                : (int) Math.round(Math.sin(System.currentTimeMillis() / 220.0));
        int centerX = panelX + panelWidth / 2;
        // The region set here bounds all scene drawing to the panel interior and must be released
        // by the matching call at the end of this method.
        graphics.m_280588_(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 40);
        // Dock model, zoomed and rotated by the reader's scroll and drag input.
        graphics.m_280168_().m_85836_();
        // Saved transform state: move to the pivot at depth 40, scale by sceneZoom, rotate by
        // sceneRotation, then shift by -8 so the pivot sits 8 pixels in from the item's drawing
        // origin; the state is restored right after the dock is drawn.
        graphics.m_280168_().m_252880_(centerX - 30, panelY + 13 + bob, 40.0F);
        graphics.m_280168_().m_85841_(sceneZoom, sceneZoom, sceneZoom);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(sceneRotation));
        graphics.m_280168_().m_252880_(-8.0F, -8.0F, 0.0F);
        graphics.m_280480_(new ItemStack(ModItems.CHARGING_DOCK.get()), 0, 0);
        graphics.m_280168_().m_85849_();

        // Stage 0 shows an item and an arrow in one colour, stage 1 the smartphone bobbing with an
        // accent arrow, and stage 2 a row of four cells.
        if (chargingSceneStage == 0) {
            graphics.m_280480_(new ItemStack(Items.f_42451_), centerX + 20, panelY + 11);
            drawPixelArrowRight(graphics, centerX - 5, panelY + 14, 19, -4904406);
        } else if (chargingSceneStage == 1) {
            graphics.m_280480_(new ItemStack(ModItems.SMARTPHONE.get()), centerX + 20, panelY + 10 + bob);
            drawPixelArrowRight(graphics, centerX - 5, panelY + 14, 19, accent);
        } else {
            for (int cell = 0; cell < 4; cell++) {
                // lit goes 0 to 4 every 240 ms, so the cells light one by one and then all go
                // dark; the value is the same for all four cells within a frame.
                int cellX = centerX + 15 + cell * 10; int lit = (int) ((System.currentTimeMillis() / 240) % 5);
                graphics.m_280509_(cellX, panelY + 15, cellX + 7, panelY + 24, cell < lit ? -9462685 : -4348036);
            }
        }
        // Stage counter shown 1-based, for example "2/3" for stage 1.
        graphics.m_280056_(f_96547_, (chargingSceneStage + 1) + "/3", panelX + 8, panelY + 27, MUTED_INK, false);
        String controls = text("manual.gui.scene.controls").getString();
        // Controls hint aligned to the right panel edge by measuring the clipped text, not the
        // full text.
        graphics.m_280056_(f_96547_, clipped(controls, panelWidth - 18),
                panelX + panelWidth - f_96547_.m_92895_(clipped(controls, panelWidth - 18)) - 6,
                panelY + 29, MUTED_INK, false);
        // Releases the region opened at the start of the scene.
        graphics.m_280618_();
    }

    /**
     * Phone front with a top bar and either a padlock or two text lines, plus three rising bars to
     * its right.
     */
    private void drawPhoneIllustration(GuiGraphics graphics, int centerX, int y, int accent, boolean locked) {
        int x = centerX - 13;
        graphics.m_280509_(x, y, x + 26, y + 34, -14407894);
        graphics.m_280509_(x + 3, y + 3, x + 23, y + 28, -660789);
        graphics.m_280509_(x + 5, y + 5, x + 21, y + 8, accent);
        graphics.m_280509_(x + 10, y + 30, x + 16, y + 32, -7829368);
        if (locked) {
            graphics.m_280509_(x + 9, y + 14, x + 17, y + 22, accent);
            graphics.m_280509_(x + 11, y + 11, x + 15, y + 15, accent);
            graphics.m_280509_(x + 12, y + 16, x + 14, y + 19, -660789);
        } else {
            graphics.m_280509_(x + 7, y + 13, x + 19, y + 15, accent);
            graphics.m_280509_(x + 7, y + 18, x + 16, y + 20, -4348036);
        }
        graphics.m_280509_(x + 32, y + 20, x + 35, y + 26, accent);
        graphics.m_280509_(x + 37, y + 16, x + 40, y + 26, accent);
        graphics.m_280509_(x + 42, y + 11, x + 45, y + 26, accent);
    }

    /**
     * Two overlapping speech bubbles with tails.
     */
    private void drawCommunicationIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int x = centerX - 43;
        graphics.m_280509_(x, y + 2, x + 47, y + 21, -529200);
        graphics.m_280637_(x, y + 2, 47, 19, accent);
        graphics.m_280509_(x + 8, y + 8, x + 33, y + 10, accent);
        graphics.m_280509_(x + 8, y + 13, x + 28, y + 15, -4348036);
        graphics.m_280509_(x + 7, y + 21, x + 14, y + 26, accent);
        graphics.m_280509_(x + 40, y + 12, x + 86, y + 31, -529200);
        graphics.m_280637_(x + 40, y + 12, 46, 19, accent);
        graphics.m_280509_(x + 50, y + 18, x + 76, y + 20, accent);
        graphics.m_280509_(x + 55, y + 23, x + 76, y + 25, -4348036);
        graphics.m_280509_(x + 72, y + 31, x + 79, y + 35, accent);
    }

    /**
     * Framed picture with small coloured shapes and an accent bar.
     */
    private void drawMediaIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int x = centerX - 42;
        graphics.m_280509_(x, y, x + 84, y + 31, -529200);
        graphics.m_280637_(x, y, 84, 31, accent);
        graphics.m_280509_(x + 62, y + 5, x + 70, y + 13, -1792724);
        graphics.m_280509_(x + 8, y + 12, x + 27, y + 23, -9725080);
        graphics.m_280509_(x + 22, y + 8, x + 43, y + 23, -11698846);
        graphics.m_280509_(x + 38, y + 15, x + 59, y + 23, -9725080);
        graphics.m_280509_(x + 5, y + 24, x + 79, y + 27, accent);
    }

    /**
     * Two rows of three tiles; the top row centres use the accent colour.
     */
    private void drawSystemIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int x = centerX - 38;
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 3; column++) {
                int cellX = x + column * 22; int cellY = y + row * 18;
                graphics.m_280509_(cellX, cellY, cellX + 14, cellY + 14, -529200);
                graphics.m_280637_(cellX, cellY, 14, 14, accent);
                graphics.m_280509_(cellX + 4, cellY + 4, cellX + 10, cellY + 10, row == 0 ? accent : -4348036);
            }
        }
    }

    /**
     * Battery outline with four filled cells.
     */
    private void drawBatteryIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int x = centerX - 38;
        graphics.m_280509_(x, y + 2, x + 69, y + 29, -13223363);
        graphics.m_280509_(x + 4, y + 6, x + 65, y + 25, -529200);
        graphics.m_280509_(x + 69, y + 10, x + 76, y + 21, -13223363);
        int cellColor = -9466283;
        for (int cell = 0; cell < 4; cell++) {
            int cellX = x + 8 + cell * 14;
            graphics.m_280509_(cellX, y + 9, cellX + 10, y + 22, cellColor);
            graphics.m_280509_(cellX + 1, y + 9, cellX + 9, y + 11, -7229582);
        }
    }

    /**
     * Phone on a base with an arrow and a small shape drawn over the screen.
     */
    private void drawChargingIllustration(GuiGraphics graphics, int centerX, int y, int accent) {
        int x = centerX - 34;
        graphics.m_280509_(x + 18, y, x + 42, y + 29, -14407894);
        graphics.m_280509_(x + 21, y + 3, x + 39, y + 23, -660789);
        graphics.m_280509_(x + 24, y + 8, x + 36, y + 18, accent);
        graphics.m_280509_(x + 8, y + 28, x + 52, y + 33, -11183523);
        graphics.m_280509_(x + 13, y + 25, x + 47, y + 29, -8288374);
        drawPixelArrowRight(graphics, x + 54, y + 25, 17, -4904406);
        graphics.m_280509_(x + 27, y + 5, x + 32, y + 12, -10934);
        graphics.m_280509_(x + 24, y + 10, x + 32, y + 14, -10934);
        graphics.m_280509_(x + 24, y + 13, x + 28, y + 19, -10934);
    }

    /**
     * The two small arrow buttons next to Close do two jobs: in a section they move through
     * history, and on the index with search or favorites on they page results by six. The click
     * handler uses the same split.
     */
    private void renderFooter(GuiGraphics graphics, int mouseX, int mouseY) {
        Rect close = closeRect();
        drawFooterButton(graphics, close, text("manual.gui.close"), close.contains(mouseX, mouseY));
        if (selectedCategory >= 0) {
            Rect back = backRect();
            drawFooterButton(graphics, back, text("manual.gui.back_categories"), back.contains(mouseX, mouseY));
            drawPixelArrowLeft(graphics, back.x + 8, back.y + 7, 10, 0xFFFFFFFF);
            Rect previousPage = historyBackRect();
            Rect nextPage = historyForwardRect();
            drawHistoryButton(graphics, previousPage, false, historyIndex > 0,
                    previousPage.contains(mouseX, mouseY));
            drawHistoryButton(graphics, nextPage, true, historyIndex + 1 < history.size(),
                    nextPage.contains(mouseX, mouseY));
            // Position in the section, 1-based, such as "3/7".
            String counter = (selectedEntry + 1) + "/"
                    + categories.get(selectedCategory).pages().size();
            graphics.m_280056_(f_96547_, counter, rightPageX() + 14, bookY + bookHeight - 25, MUTED_INK, false);
        } else if (!searchQuery.isBlank() || favoritesOnly) {
            List<PageLocation> results = visibleIndexPages();
            Rect previousResult = historyBackRect();
            Rect nextResult = historyForwardRect();
            drawHistoryButton(graphics, previousResult, false, resultOffset > 0,
                    previousResult.contains(mouseX, mouseY));
            drawHistoryButton(graphics, nextResult, true, resultOffset + 6 < results.size(),
                    nextResult.contains(mouseX, mouseY));
        }
    }

    /**
     * Arrow button that takes a direction; disabled buttons get a dimmer fill and arrow and never
     * show the gold hover border.
     */
    private void drawHistoryButton(GuiGraphics graphics, Rect rect, boolean pointsRight,
                                   boolean enabled, boolean hovered) {
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                !enabled ? 1430993196 : hovered ? -8957649 : BROWN);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                hovered && enabled ? GOLD : BROWN_DARK);
        // Centres the 12 by 9 pixel arrow: in a 20 pixel button that is an offset of 4 across and
        // 5 down.
        int arrowX = rect.x + (rect.width - 12) / 2;
        int arrowY = rect.y + (rect.height - 9) / 2;
        if (pointsRight) {
            drawPixelArrowRight(graphics, arrowX, arrowY, 12, enabled ? 0xFFFFFFFF : -7570582);
        } else {
            drawPixelArrowLeft(graphics, arrowX, arrowY, 12, enabled ? 0xFFFFFFFF : -7570582);
        }
    }

    /**
     * Handles only the primary button. The checks run in a fixed order and the first hit consumes
     * the click, so where rects overlap the earlier check wins.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) { return super.m_6375_(mouseX, mouseY, button); }
        // Close is checked before anything else, in both views.
        if (closeRect().contains(mouseX, mouseY)) { m_7379_(); return true; }
        if (selectedCategory < 0) {
            // Opens the most recent page, the first entry of the recent list; the click is
            // consumed even when that key is no longer in the loaded content.
            if (continueRect().contains(mouseX, mouseY) && !DeviceManualProgress.recent().isEmpty()) {
                PageLocation location = findPage(DeviceManualProgress.recent().get(0));
                if (location != null) { navigateTo(location, true); }
                return true;
            } else if (favoritesRect().contains(mouseX, mouseY)) {
                // Toggling favorites clears the search text, since search would otherwise take
                // priority over the favorites list.
                favoritesOnly = !favoritesOnly; resultOffset = 0;
                searchBox.m_94144_(""); playManualSound(1.12F); return true;
            } else if (searchQuery.isBlank() && !favoritesOnly) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categoryRect(i).contains(mouseX, mouseY)) {
                        navigateTo(new PageLocation(i, 0), true); return true;
                    }
                }
            } else {
                List<PageLocation> results = visibleIndexPages();
                // Steps results back by six, not below 0; the forward step is only allowed while
                // more results remain past the current six.
                if (historyBackRect().contains(mouseX, mouseY) && resultOffset > 0) {
                    resultOffset = Math.max(0, resultOffset - 6); return true;
                } else if (historyForwardRect().contains(mouseX, mouseY)
                        && resultOffset + 6 < results.size()) {
                    resultOffset += 6; return true;
                }
                // Hit-tests the same slots renderIndex drew for the current page of results.
                for (int i = resultOffset; i < Math.min(resultOffset + 6, results.size()); i++) {
                    if (categoryRect(i - resultOffset).contains(mouseX, mouseY)) {
                        navigateTo(results.get(i), true); return true;
                    }
                }
            }
        } else {
            // Returns to the index without touching history, so back and forward still work after
            // opening another section.
            if (backRect().contains(mouseX, mouseY)) {
                selectedCategory = -1; searchBox.f_93624_ = true; playManualSound(0.88F); return true;
            }
            // History moves call navigateTo without recording, so the entries ahead of the cursor
            // stay available for forward.
            if (historyBackRect().contains(mouseX, mouseY) && historyIndex > 0) {
                historyIndex--; navigateTo(history.get(historyIndex), false); playManualSound(0.92F); return true;
            } else if (historyForwardRect().contains(mouseX, mouseY)
                    && historyIndex + 1 < history.size()) {
                historyIndex++; navigateTo(history.get(historyIndex), false); playManualSound(1.08F); return true;
            }
            List<String> pages = categories.get(selectedCategory).pages();
            for (int i = 0; i < pages.size(); i++) {
                if (entryRect(i).contains(mouseX, mouseY)) {
                    navigateTo(new PageLocation(selectedCategory, i), true); return true;
                }
            }
            // Read after the list check, so it is the page that was showing when the click
            // arrived.
            String key = pages.get(selectedEntry);
            if (accessibilityRect().contains(mouseX, mouseY)) {
                DeviceManualProgress.cycleAccessibility(); playManualSound(1.16F);
                return true;
            }
            // Clicking an ingredient or the output jumps to that item's manual page. The grid and
            // output positions repeat those in renderRecipeEntry, and the click is consumed
            // whenever the item has a target, even when that page isn't loaded.
            RecipeView visibleRecipe = recipeFor(key);
            if (visibleRecipe != null) {
                int gridX = rightPageX() + 16; int gridY = bookY + 45;
                ItemStack clicked = hoveredRecipeStack(visibleRecipe, gridX, gridY,
                        gridX + 88, gridY + 20, (int) mouseX, (int) mouseY);
                String target = manualPageFor(clicked);
                if (target != null) {
                    PageLocation location = findPage(target);
                    if (location != null) { navigateTo(location, true); }
                    return true;
                }
            }
            // Moves 0 to 1 to 2 and back to 0; it is only checked on charging pages because
            // sceneRect overlaps other content elsewhere.
            if (key.endsWith("charging") && sceneRect().contains(mouseX, mouseY)) {
                chargingSceneStage = (chargingSceneStage + 1) % 3; playManualSound(1.22F); return true;
            } else if (favoriteToggleRect().contains(mouseX, mouseY)) {
                DeviceManualProgress.toggleFavorite(key);
                // The pitch reflects the new state: higher when the page became a favorite, lower
                // when it was removed.
                playManualSound(DeviceManualProgress.isFavorite(key) ? 1.35F : 0.82F);
                return true;
            }
            // Troubleshooting pages have option buttons instead of the related-links row, so only
            // one of the two is hit-tested.
            if (key.endsWith("troubleshooting")) {
                List<String> targets = troubleshootingPages();
                for (int i = 0; i < targets.size(); i++) {
                    if (troubleshootingRect(i).contains(mouseX, mouseY)) {
                        PageLocation location = findPage(targets.get(i));
                        if (location != null) { navigateTo(location, true); }
                        return true;
                    }
                }
            } else {
                List<String> related = relatedPages(key);
                // Repeats the link layout from renderRelatedLinks; max(1, n) avoids dividing by
                // zero, and with no links the loop does not run.
                int gap = 4; int linkWidth = (pageWidth() - 28 - gap * (related.size() - 1))
                        / Math.max(1, related.size());
                for (int i = 0; i < related.size(); i++) {
                    Rect rect = new Rect(rightPageX() + 14 + i * (linkWidth + gap),
                            bookY + bookHeight - 61, linkWidth, 18);
                    if (rect.contains(mouseX, mouseY)) {
                        PageLocation location = findPage(related.get(i));
                        if (location != null) { navigateTo(location, true); }
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Keys act only while a section is open, apart from falling through to super, so typing in the
     * search box on the index, including the letter A, is not taken here.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Down and Page Down move 1 and 5 lines, capped at the maximum from the last render.
        if (selectedCategory >= 0 && (keyCode == GLFW.GLFW_KEY_DOWN
                || keyCode == GLFW.GLFW_KEY_PAGE_DOWN)) {
            contentScroll = Math.min(contentMaxScroll, contentScroll
                    + (keyCode == GLFW.GLFW_KEY_PAGE_DOWN ? 5 : 1));
            return true;
        } else if (selectedCategory >= 0 && (keyCode == GLFW.GLFW_KEY_UP
                || keyCode == GLFW.GLFW_KEY_PAGE_UP)) {
            contentScroll = Math.max(0, contentScroll
                    - (keyCode == GLFW.GLFW_KEY_PAGE_UP ? 5 : 1));
            return true;
        } else if (selectedCategory >= 0 && keyCode == GLFW.GLFW_KEY_LEFT
                && historyIndex > 0) {
            // Left and Right walk history the same way as the footer arrows, without recording.
            historyIndex--; navigateTo(history.get(historyIndex), false); return true;
        } else if (selectedCategory >= 0 && keyCode == GLFW.GLFW_KEY_RIGHT
                && historyIndex + 1 < history.size()) {
            historyIndex++; navigateTo(history.get(historyIndex), false); return true;
        } else if (keyCode == GLFW.GLFW_KEY_A && selectedCategory >= 0) {
            // Cycles the accessibility settings through DeviceManualProgress.
            DeviceManualProgress.cycleAccessibility(); return true;
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectedCategory >= 0) {
            // Escape in a section returns to the index and shows the search box instead of
            // reaching super.
            selectedCategory = -1; searchBox.f_93624_ = true; return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Over the charging scene the wheel zooms; elsewhere on the right page it scrolls the body
     * text.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (selectedCategory >= 0 && currentPage().endsWith("charging")
                && sceneRect().contains(mouseX, mouseY)) {
            // Each notch changes zoom by 0.12, kept between 1.0 and 2.35: from the starting 1.55,
            // one notch up gives 1.67.
            sceneZoom = Math.max(1.0F, Math.min(2.35F, sceneZoom + (float) scrollY * 0.12F));
            return true;
        } else if (selectedCategory >= 0 && mouseX >= rightPageX()) {
            // Only the sign of the delta is used, giving 2 lines per event; a positive delta
            // scrolls back toward the top.
            contentScroll = Math.max(0, Math.min(contentMaxScroll,
                    contentScroll - (int) Math.signum(scrollY) * 2));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    /**
     * Only a primary-button drag over the charging scene rotates the dock.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        if (button == 0 && selectedCategory >= 0 && currentPage().endsWith("charging")
                && sceneRect().contains(mouseX, mouseY)) {
            // Four degrees per unit of horizontal drag: from -22, a drag of 5 gives -2. The
            // remainder keeps the angle between -360 and 360.
            sceneRotation = (sceneRotation + (float) dragX * 4.0F) % 360.0F;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Returns an empty string on the index, so the suffix checks in the scroll and drag handlers
     * all fail there.
     */
    private String currentPage() {
        return selectedCategory < 0 ? "" : categories.get(selectedCategory).pages().get(selectedEntry);
    }

    /**
     * Maps a clicked recipe item to its manual page; an empty stack or an item without a page
     * gives null, which the click handler treats as no link.
     */
    private String manualPageFor(ItemStack stack) {
        if (stack.m_41619_()) { return null; }
        if (stack.m_150930_(ModItems.SMARTPHONE.get())) { return page("smartphone_recipe"); }
        if (stack.m_150930_(ModItems.CHIP.get())) { return page("chip_recipe"); }
        if (stack.m_150930_(ModItems.CHARGING_DOCK.get())) { return page("dock_recipe"); }
        if (stack.m_150930_(ModItems.DEVICE_MANUAL.get())) { return page("manual_recipe"); }
        // Every PhoneCaseItem, whatever its variant, links to the cases page.
        if (stack.m_41720_() instanceof PhoneCaseItem) { return page("cases"); }
        return null;
    }

    /**
     * Goes back to the screen that opened the manual if there was one, otherwise closes the usual
     * way.
     */
    @Override
    public void m_7379_() {
        if (previous != null) {
            f_96541_.m_91152_(previous);
        } else {
            super.m_7379_();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void drawWrapped(GuiGraphics graphics, Component value, int x, int y, int maxWidth,
                             int color, int maxLines) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(value, maxWidth);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            graphics.m_280649_(f_96547_, lines.get(i), x, y + i * 10, color, false);
        }
    }

    /**
     * Wraps the text, updates the scroll limits from the line count, draws the visible window and
     * adds a scroll bar when the text overflows.
     */
    private void drawWrappedScrollable(GuiGraphics graphics, Component value, int x, int y,
                                       int maxWidth, int color, int maxLines) {
        List<FormattedCharSequence> lines = f_96547_.m_92923_(value, maxWidth);
        // Example: 14 wrapped lines with 10 visible gives a maximum of 4; text that fits gives 0
        // and disables scrolling.
        contentMaxScroll = Math.max(0, lines.size() - maxLines);
        // Clamps again here because the limit can shrink between frames, for instance after the
        // accessibility settings change.
        contentScroll = Math.max(0, Math.min(contentScroll, contentMaxScroll));
        int visible = Math.min(maxLines, Math.max(0, lines.size() - contentScroll));
        // Bounds drawing to the text area plus the scroll track; released by the matching call at
        // the end.
        graphics.m_280588_(x, y, x + maxWidth + 8, y + maxLines * 10);
        for (int i = 0; i < visible; i++) {
            graphics.m_280649_(f_96547_, lines.get(i + contentScroll), x, y + i * 10, color, false);
        }
        if (contentMaxScroll > 0) {
            int trackX = x + maxWidth + 4; int trackHeight = maxLines * 10;
            graphics.m_280509_(trackX, y, trackX + 2, y + trackHeight, PARCHMENT_DARK);
            // Thumb size is proportional to the visible share, at least 8 pixels: a 100 pixel
            // track showing 10 of 14 lines gives 100 * 10 / 14 = 71.
            int thumb = Math.max(8, trackHeight * maxLines / lines.size());
            // Thumb position scales with the offset: at scroll 2 of 4 it sits (100 - 71) * 2 / 4 =
            // 14 pixels down the track.
            int thumbY = y + (trackHeight - thumb) * contentScroll / contentMaxScroll;
            graphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumb, GOLD);
        }
        graphics.m_280618_();
    }

    /**
     * Selected takes priority over hovered for both fill and border.
     */
    private void drawPanel(GuiGraphics graphics, Rect rect, boolean hovered, boolean selected) {
        int background = selected ? -8957649 : hovered ? -1518945 : -1998335576;
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, background);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                selected ? GOLD : hovered ? -4684746 : -4348036);
    }

    private void drawFooterButton(GuiGraphics graphics, Rect rect, Component label, boolean hovered) {
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                hovered ? -8957649 : BROWN);
        graphics.m_280637_(rect.x, rect.y, rect.width, rect.height,
                hovered ? GOLD : BROWN_DARK);
        drawCenteredNoShadow(graphics, label, rect.x + rect.width / 2, rect.y + 6, 0xFFFFFFFF);
    }

    /**
     * Centres by moving left half the measured width; the overloads for Component and String
     * measure each type in its own way.
     */
    private void drawCenteredNoShadow(GuiGraphics graphics, Component value, int centerX, int y, int color) {
        graphics.m_280614_(f_96547_, value, centerX - f_96547_.m_92852_(value) / 2, y, color, false);
    }

    private void drawCenteredNoShadow(GuiGraphics graphics, String value, int centerX, int y, int color) {
        graphics.m_280056_(f_96547_, value, centerX - f_96547_.m_92895_(value) / 2, y, color, false);
    }

    /**
     * Three nested squares of 20, 18 and 16 pixels give the slot its bevel; items are drawn 2
     * pixels in.
     */
    private void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x, y, x + 20, y + 20, -7440035);
        graphics.m_280509_(x + 1, y + 1, x + 19, y + 19, -991560);
        graphics.m_280509_(x + 2, y + 2, x + 18, y + 18, -2505317);
    }

    /**
     * Right-pointing arrow 9 pixels tall whose head takes the last 7 pixels, so length must be at
     * least 7. For length 17 the shaft runs from x to x + 11 and the head columns are 9, 7 and 3
     * pixels tall, narrowing to the tip at x + 17.
     */
    private void drawPixelArrowRight(GuiGraphics graphics, int x, int y, int length, int color) {
        int baseX = x + length - 7;
        graphics.m_280509_(x, y + 3, baseX + 1, y + 6, color);
        graphics.m_280509_(baseX, y, baseX + 3, y + 9, color);
        graphics.m_280509_(baseX + 3, y + 1, baseX + 5, y + 8, color);
        graphics.m_280509_(baseX + 5, y + 3, x + length, y + 6, color);
    }

    /**
     * Mirror of drawPixelArrowRight: the tip sits at x and the shaft runs from x + 6 to x +
     * length.
     */
    private void drawPixelArrowLeft(GuiGraphics graphics, int x, int y, int length, int color) {
        int shaftX = x + 7;
        graphics.m_280509_(shaftX - 1, y + 3, x + length, y + 6, color);
        graphics.m_280509_(x + 4, y, x + 7, y + 9, color);
        graphics.m_280509_(x + 2, y + 1, x + 4, y + 8, color);
        graphics.m_280509_(x, y + 3, x + 2, y + 6, color);
    }

    /**
     * Finds the slot under the pointer using half-open 20 pixel bounds and the row-major mapping
     * (column i % 3, row i / 3); returns the shared empty stack when nothing is hit.
     */
    private ItemStack hoveredRecipeStack(RecipeView recipe, int gridX, int gridY, int outputX,
                                                int outputY, int mouseX, int mouseY) {
        for (int i = 0; i < recipe.grid().length; i++) {
            int slotX = gridX + (i % 3) * 20; int slotY = gridY + (i / 3) * 20;
            if (mouseX >= slotX && mouseX < slotX + 20 && mouseY >= slotY && mouseY < slotY + 20) {
                return recipe.grid()[i];
            }
        }
        if (mouseX >= outputX && mouseX < outputX + 20 && mouseY >= outputY && mouseY < outputY + 20) {
            return recipe.output();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Uses the world's recipe when one matches the page's output item, otherwise the built-in
     * layout; null means the page has no recipe and is drawn as text.
     */
    private RecipeView recipeFor(String key) {
        ItemStack output = recipeOutputFor(key);
        if (!output.m_41619_()) {
            RecipeView dynamic = recipeFromRegistry(output, recipeNoteFor(key));
            if (dynamic != null) { return dynamic; }
        }
        return fallbackRecipeFor(key);
    }

    /**
     * Returns null when f_96541_ or its f_91073_ is null, so outside a world the built-in layouts
     * are used.
     */
    private RecipeView recipeFromRegistry(ItemStack expectedOutput, String noteKey) {
        if (f_96541_ == null || f_96541_.f_91073_ == null) { return null; }
        for (CraftingRecipe recipe : f_96541_.f_91073_.m_7465_()
                .m_44013_(RecipeType.f_44107_)) {
            ItemStack result = recipe.m_8043_(
                    f_96541_.f_91073_.m_9598_());
            // Compares only the item, not count or other data; the first crafting recipe with a
            // matching result is used.
            if (!result.m_150930_(expectedOutput.m_41720_())) { continue; }
            ItemStack[] grid = new ItemStack[9];
            Arrays.fill(grid, ItemStack.f_41583_);
            List<Ingredient> ingredients = recipe.m_7527_();
            // Shaped recipes use their own width; everything else is laid out three per row. For a
            // shaped width of 2, ingredient 3 goes to row 1, column 1, which is slot 4.
            int width = recipe instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
            for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                Ingredient ingredient = ingredients.get(i);
                ItemStack[] choices = ingredient.m_43908_();
                // Ingredients with no choices leave the slot empty; otherwise the first choice is
                // copied in.
                if (choices.length == 0) { continue; }
                int row = i / Math.max(1, width); int column = i % Math.max(1, width);
                // Capped at 8 so an unusual ingredient list cannot write past the nine slots.
                int slot = Math.min(8, row * 3 + column);
                grid[slot] = choices[0].m_41777_();
            }
            // Any recipe that is not a ShapedRecipe is marked shapeless, which adds the label
            // under the grid.
            return new RecipeView(grid, result.m_41777_(), noteKey,
                    !(recipe instanceof ShapedRecipe));
        }
        return null;
    }

    /**
     * Output item per recipe page; the cases page uses the red case. Any other key gives the empty
     * stack, which makes recipeFor skip the world lookup.
     */
    private ItemStack recipeOutputFor(String key) {
        if (key.endsWith("smartphone_recipe")) { return new ItemStack(ModItems.SMARTPHONE.get()); }
        if (key.endsWith("chip_recipe")) { return new ItemStack(ModItems.CHIP.get()); }
        if (key.endsWith("dock_recipe")) { return new ItemStack(ModItems.CHARGING_DOCK.get()); }
        if (key.endsWith("cases")) { return new ItemStack(ModItems.PHONE_CASE_RED.get()); }
        if (key.endsWith("manual_recipe")) { return new ItemStack(ModItems.DEVICE_MANUAL.get()); }
        return ItemStack.f_41583_;
    }

    /**
     * Note key per recipe page; keys not listed fall to the manual note. It is only called after
     * recipeOutputFor found an item, so that default covers the manual recipe page.
     */
    private String recipeNoteFor(String key) {
        if (key.endsWith("smartphone_recipe")) { return "manual.gui.recipe.smartphone"; }
        if (key.endsWith("chip_recipe")) { return "manual.gui.recipe.chip"; }
        if (key.endsWith("dock_recipe")) { return "manual.gui.recipe.dock"; }
        if (key.endsWith("cases")) { return "manual.gui.recipe.case"; }
        return "manual.gui.recipe.manual";
    }

    /**
     * Built-in layouts as row-major arrays of nine stacks, used when the world holds no matching
     * recipe; keys not listed get null.
     */
    private RecipeView fallbackRecipeFor(String key) {
        if (key.endsWith("smartphone_recipe")) {
            return new RecipeView(new ItemStack[] {
                    stack(Items.f_42416_), stack(Items.f_42027_), stack(Items.f_42416_),
                    stack(Items.f_42416_), stack(Items.f_42451_), stack(Items.f_42416_),
                    stack(Items.f_42416_), stack(Items.f_42416_), stack(Items.f_42416_)
            }, new ItemStack(ModItems.SMARTPHONE.get()), "manual.gui.recipe.smartphone", false);
        } else if (key.endsWith("chip_recipe")) {
            return new RecipeView(new ItemStack[] {
                    stack(Items.f_42587_), stack(Items.f_42451_), stack(Items.f_42587_),
                    stack(Items.f_42451_), stack(Items.f_151052_), stack(Items.f_42451_),
                    stack(Items.f_42749_), stack(Items.f_42749_), stack(Items.f_42749_)
            }, new ItemStack(ModItems.CHIP.get()), "manual.gui.recipe.chip", false);
        } else if (key.endsWith("dock_recipe")) {
            return new RecipeView(new ItemStack[] {
                    ItemStack.f_41583_, stack(Items.f_151052_), ItemStack.f_41583_,
                    stack(Items.f_42416_), stack(Items.f_42451_), stack(Items.f_42416_),
                    stack(Items.f_42416_), stack(Items.f_42416_), stack(Items.f_42416_)
            }, new ItemStack(ModItems.CHARGING_DOCK.get()), "manual.gui.recipe.dock", false);
        } else if (key.endsWith("cases")) {
            return new RecipeView(new ItemStack[] {
                    stack(Items.f_42454_), ItemStack.f_41583_, stack(Items.f_42454_), stack(Items.f_42454_),
                    ItemStack.f_41583_, stack(Items.f_42497_), stack(Items.f_42454_), stack(Items.f_42454_),
                    stack(Items.f_42454_)
            }, new ItemStack(ModItems.PHONE_CASE_RED.get()), "manual.gui.recipe.case", false);
        } else if (key.endsWith("manual_recipe")) {
            return new RecipeView(new ItemStack[] {
                    stack(Items.f_42517_), stack(Items.f_42451_), ItemStack.f_41583_,
                    stack(Items.f_42416_), ItemStack.f_41583_, ItemStack.f_41583_,
                    ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_
            }, new ItemStack(ModItems.DEVICE_MANUAL.get()), "manual.gui.recipe.manual", false);
        }
        return null;
    }

    private Rect categoryRect(int index) {
        // footerLimit keeps the cards 36 pixels above the bottom edge so they clear the footer
        // buttons.
        int gap = 3; int startY = bookY + 47; int footerLimit = bookY + bookHeight - 36;
        int cardHeight = Math.max(18, (footerLimit - startY
                - gap * Math.max(0, categories.size() - 1)) / categories.size());
        // Search and favorite results reuse these slots, so their height follows
        // categories.size(), not the result count. Example with bookHeight 270 and six sections:
        // (187 - 3 * 5) / 6 = 28 pixels. That is tall enough (27 or more) for the second text
        // line.
        return new Rect(rightPageX() + 14, startY + index * (cardHeight + gap),
                pageWidth() - 28, cardHeight);
    }

    private Rect continueRect() {
        return new Rect(leftPageX() + 14, bookY + 148, pageWidth() - 28, 22);
    }

    private Rect favoritesRect() {
        return new Rect(leftPageX() + 14, bookY + 176, pageWidth() - 28, 22);
    }

    /**
     * Page rows for the open section; it needs a valid selectedCategory with at least one page.
     */
    private Rect entryRect(int index) {
        int count = categories.get(selectedCategory).pages().size(); int gap = 4;
        int startY = bookY + 54; int footerLimit = bookY + bookHeight - 39;
        // Row height is kept between 18 and 27. With bookHeight 270 and six pages: (177 - 4 * 5) /
        // 6 = 26; with three pages the raw 56 is capped at 27.
        int cardHeight = Math.min(27, Math.max(18, (footerLimit - startY
                - gap * Math.max(0, count - 1)) / count));
        return new Rect(leftPageX() + 14, startY + index * (cardHeight + gap),
                pageWidth() - 28, cardHeight);
    }

    /**
     * Back and Close share the footer row, 92 by 20 pixels, at opposite corners 31 pixels above
     * the bottom edge.
     */
    private Rect backRect() {
        return new Rect(bookX + 13, bookY + bookHeight - 31, 92, 20);
    }

    private Rect closeRect() {
        return new Rect(bookX + bookWidth - 105, bookY + bookHeight - 31, 92, 20);
    }

    private Rect favoriteToggleRect() {
        return new Rect(rightPageX() + pageWidth() - 30, bookY + 13, 16, 16);
    }

    private Rect accessibilityRect() {
        return new Rect(rightPageX() + pageWidth() - 50, bookY + 13, 16, 16);
    }

    /**
     * The two arrow buttons sit left of Close, 20 pixels wide with a 4 pixel gap between them.
     */
    private Rect historyBackRect() {
        return new Rect(closeRect().x - 47, bookY + bookHeight - 31, 20, 20);
    }

    private Rect historyForwardRect() {
        return new Rect(closeRect().x - 23, bookY + bookHeight - 31, 20, 20);
    }

    /**
     * Troubleshooting buttons, 24 pixels high and repeating every 31 pixels from 75 below the book
     * top.
     */
    private Rect troubleshootingRect(int index) {
        return new Rect(rightPageX() + 14, bookY + 75 + index * 31, pageWidth() - 28, 24);
    }

    /**
     * Same area as the illustration panel in renderTopicIllustration, so hover, click, scroll and
     * drag all hit exactly the drawn scene.
     */
    private Rect sceneRect() {
        return new Rect(rightPageX() + 14, bookY + 47, pageWidth() - 28, 41);
    }

    /**
     * These three match the page rectangles drawn in renderBook; change them together.
     */
    private int leftPageX() {
        return bookX + 8;
    }

    private int rightPageX() {
        return bookX + bookWidth / 2 + 3;
    }

    private int pageWidth() {
        return bookWidth / 2 - 11;
    }

    /**
     * The title is the first line of the normalized translation: for "Title\n\nBody" it is
     * "Title", and single-line text is used whole.
     */
    private String pageTitle(String key) {
        String translated = normalizedPageText(key);
        int newline = translated.indexOf('\n');
        return newline < 0 ? translated : translated.substring(0, newline);
    }

    /**
     * Turns escaped line-break sequences in the translated text into real newlines; the
     * two-character pair is replaced first, because replacing the single escape first would leave
     * a stray carriage-return escape behind.
     */
    private String normalizedPageText(String key) {
        return Component.m_237115_(key).getString()
                .replace("\\r\\n", "\n").replace("\\n", "\n");
    }

    /**
     * Centres the title between the left text margin and 5 pixels before the accessibility button,
     * so it never runs under the two buttons.
     */
    private void drawPageHeading(GuiGraphics graphics, String key, int rightX, int pageWidth) {
        int left = rightX + 14; int right = accessibilityRect().x - 5;
        // Clip width is at least 24 pixels, even when the space is narrower.
        String heading = clipped(pageTitle(key), Math.max(24, right - left));
        graphics.m_280056_(f_96547_, heading, left + Math.max(0, (right - left
                - f_96547_.m_92895_(heading)) / 2), bookY + 18, INK, false);
    }

    /**
     * Width is at least 8 pixels, so a tiny or negative budget still keeps some text.
     */
    private String clipped(String value, int maxWidth) {
        return f_96547_.m_92834_(value, Math.max(8, maxWidth));
    }

    /**
     * The single path for changing page: it validates, selects, resets scroll, marks the page
     * read, updates history and plays the click sound.
     */
    private void navigateTo(PageLocation location, boolean recordHistory) {
        // Locations outside the loaded content are ignored without any effect, which covers stale
        // history entries and bad keys.
        if (location.category() < 0 || location.category() >= categories.size()) { return; }
        if (location.entry() < 0 || location.entry() >= categories.get(location.category()).pages().size()) {
            return;
        }
        // Computed before assigning, so reopening the current page gives no sound.
        boolean changed = selectedCategory != location.category()
                || selectedEntry != location.entry();
        selectedCategory = location.category(); selectedEntry = location.entry();
        contentScroll = 0; contentMaxScroll = 0;
        // The box can still be null on the first call from setup before it exists, hence the
        // check.
        if (searchBox != null) { searchBox.f_93624_ = false; }
        String key = categories.get(selectedCategory).pages().get(selectedEntry);
        DeviceManualProgress.markRead(key);
        if (recordHistory) {
            // Recording a visit drops every entry ahead of the cursor. With history [A, B, C] and
            // the cursor on A, visiting D leaves [A, D] with the cursor on D.
            while (history.size() > historyIndex + 1) {
                history.remove(history.size() - 1);
            }
            // Records compare by value, so visiting the page already at the end of the history
            // adds no duplicate.
            if (history.isEmpty() || !history.get(history.size() - 1).equals(location)) {
                history.add(location);
            }
            historyIndex = history.size() - 1;
        }
        // Silent during the initial navigation in setup, which runs before openedSoundPlayed is
        // set.
        if (changed && openedSoundPlayed) { playManualSound(1.0F); }
    }

    /**
     * Each action passes its own pitch so they sound different; nothing plays before f_96541_ is
     * set.
     */
    private void playManualSound(float pitch) {
        if (f_96541_ == null) { return; }
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                ModSounds.KEY_CLICK.get(), pitch, 0.28F));
    }

    /**
     * Exact key lookup in section order; the first section holding the key wins, and null means it
     * isn't loaded.
     */
    private PageLocation findPage(String key) {
        for (int category = 0; category < categories.size(); category++) {
            int entry = categories.get(category).pages().indexOf(key);
            if (entry >= 0) { return new PageLocation(category, entry); }
        }
        return null;
    }

    /**
     * Recomputed on every call, both while rendering and on clicks. Favorites mode keeps the
     * stored order and skips keys that are no longer loaded; otherwise a blank query gives no
     * results.
     */
    private List<PageLocation> visibleIndexPages() {
        List<PageLocation> result = new ArrayList<>();
        if (favoritesOnly) {
            for (String key : DeviceManualProgress.favorites()) {
                PageLocation location = findPage(key);
                if (location != null) { result.add(location); }
            }
            return result;
        }
        // Search is a plain substring match of the normalized query against the page text, section
        // label and aliases joined into one string.
        String query = normalize(searchQuery);
        if (query.isBlank()) { return result; }
        for (int category = 0; category < categories.size(); category++) {
            for (int entry = 0; entry < categories.get(category).pages().size(); entry++) {
                String key = categories.get(category).pages().get(entry);
                String translated = normalizedPageText(key);
                String categoryText = text(categories.get(category).labelKey()).getString();
                // Aliases add search words beyond the translated text, so a query can match a page
                // whose visible text lacks that word.
                String haystack = normalize(translated + " " + categoryText + " " + aliasesFor(key));
                if (haystack.contains(query)) { result.add(new PageLocation(category, entry)); }
            }
        }
        return result;
    }

    /**
     * Decomposes accents, strips the combining marks, lowercases with the root locale and trims: "
     * Ativação" becomes "ativacao", which matches the activation aliases.
     */
    private static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Suffix checks run in order and the first match wins; keys with no match return themselves,
     * so the raw key text is still searchable.
     */
    private static String aliasesFor(String key) {
        if (key.endsWith("activation")) { return "ativacao activate setup chip configurar"; }
        if (key.endsWith("device_identity")) { return "identidade owner dono privacidade privacy unique unico dados"; }
        if (key.endsWith("smartphone_recipe")) { return "celular phone craft receita fabricar"; }
        if (key.endsWith("chip_recipe")) { return "chip sim card craft receita"; }
        if (key.endsWith("dock_recipe")) { return "base carregador charging dock charger recipe receita"; }
        if (key.endsWith("manual_recipe")) { return "livro book guide manual craft receita"; }
        if (key.endsWith("battery")) { return "bateria battery energia power economia saver"; }
        if (key.endsWith("charging")) { return "carregar carga charging recharge redstone base"; }
        if (key.endsWith("cases")) { return "capinha case cover couro leather corante dye"; }
        if (key.endsWith("calls")) { return "ligacao chamada call voice audio voz"; }
        if (key.endsWith("messages")) { return "mensagem chat message conversa"; }
        if (key.endsWith("groups")) { return "grupo group chat moderador"; }
        if (key.endsWith("contacts")) { return "contato contact friend amigo bloqueio"; }
        if (key.endsWith("camera")) { return "camera foto photo selfie zoom"; }
        if (key.endsWith("gallery")) { return "galeria gallery album foto photo"; }
        if (key.endsWith("notes")) { return "notas notes post it texto"; }
        if (key.endsWith("calendar")) { return "calendario calendar agenda evento reminder"; }
        if (key.endsWith("alarms_weather")) { return "alarme alarm clima weather relogio clock"; }
        if (key.endsWith("app_index")) { return "aplicativos apps indice index"; }
        if (key.endsWith("permissions")) { return "permissoes permissions privacidade rede camera notificacao"; }
        if (key.endsWith("store")) { return "loja store app aplicativo instalar remover"; }
        if (key.endsWith("home")) { return "inicio home widget dock pasta folder"; }
        if (key.endsWith("sounds")) { return "som sound toque ringtone notificacao notification"; }
        if (key.endsWith("security")) { return "seguranca security pin senha password privacidade"; }
        if (key.endsWith("troubleshooting")) { return "ajuda help erro problem problema solucao fix"; }
        if (key.endsWith("diagnostics")) { return "diagnostico diagnostic verificar status bateria chip"; }
        if (key.endsWith("accessibility")) { return "acessibilidade accessibility contraste animacao teclado"; }
        if (key.endsWith("progress")) { return "progresso objetivos checklist tutorial"; }
        if (key.endsWith("glossary")) { return "glossario termos significado"; }
        if (key.endsWith("profile")) { return "perfil profile usuario username status avatar"; }
        if (key.endsWith("navigation")) { return "navegacao navigation tela screen controles"; }
        // Uses contains rather than a suffix, so every key with "requirements" in it, such as
        // "requirements.forge", gets these words.
        if (key.contains("requirements")) { return "requisitos requirements forge neoforge java voice chat servidor"; }
        return key;
    }

    /**
     * Up to two targets per page, chosen by the same kind of suffix checks; an empty list hides
     * the "See also" row. A target that isn't loaded still draws a button, but clicking it only
     * consumes the click.
     */
    private static List<String> relatedPages(String key) {
        if (key.contains("requirements")) { return List.of(page("smartphone_recipe"), page("manual_recipe")); }
        if (key.endsWith("activation")) { return List.of(page("chip_recipe"), page("device_identity")); }
        if (key.endsWith("device_identity")) { return List.of(page("security"), page("profile")); }
        if (key.endsWith("navigation")) { return List.of(page("home"), page("battery")); }
        if (key.endsWith("profile")) { return List.of(page("contacts"), page("security")); }
        if (key.endsWith("progress")) { return List.of(page("activation"), page("diagnostics")); }
        if (key.endsWith("glossary")) { return List.of(page("navigation"), page("app_index")); }
        if (key.endsWith("smartphone_recipe")) { return List.of(page("chip_recipe"), page("activation")); }
        if (key.endsWith("chip_recipe")) { return List.of(page("activation"), page("device_identity")); }
        if (key.endsWith("dock_recipe")) { return List.of(page("charging"), page("battery")); }
        if (key.endsWith("manual_recipe")) { return List.of(page("navigation")); }
        if (key.endsWith("contacts")) { return List.of(page("messages"), page("profile")); }
        if (key.endsWith("messages")) { return List.of(page("contacts"), page("groups")); }
        if (key.endsWith("groups")) { return List.of(page("calls"), page("messages")); }
        if (key.endsWith("calls")) { return List.of(page("contacts"), page("sounds")); }
        if (key.endsWith("camera")) { return List.of(page("gallery")); }
        if (key.endsWith("gallery")) { return List.of(page("camera"), page("messages")); }
        if (key.endsWith("notes")) { return List.of(page("calendar")); }
        if (key.endsWith("calendar")) { return List.of(page("notes"), page("alarms_weather")); }
        if (key.endsWith("alarms_weather")) { return List.of(page("sounds"), page("calendar")); }
        if (key.endsWith("app_index")) { return List.of(page("store"), page("permissions")); }
        if (key.endsWith("permissions")) { return List.of(page("security"), page("app_index")); }
        if (key.endsWith("store")) { return List.of(page("home"), page("permissions")); }
        if (key.endsWith("home")) { return List.of(page("store"), page("navigation")); }
        if (key.endsWith("sounds")) { return List.of(page("alarms_weather"), page("calls")); }
        if (key.endsWith("battery")) { return List.of(page("charging"), page("dock_recipe")); }
        if (key.endsWith("charging")) { return List.of(page("dock_recipe"), page("battery")); }
        if (key.endsWith("security")) { return List.of(page("device_identity"), page("profile")); }
        if (key.endsWith("cases")) { return List.of(page("smartphone_recipe")); }
        if (key.endsWith("diagnostics")) { return List.of(page("troubleshooting"), page("progress")); }
        if (key.endsWith("accessibility")) { return List.of(page("navigation")); }
        return List.of();
    }

    /**
     * The order must match the label keys "manual.gui.troubleshooting.0" to ".3" used when the
     * buttons are drawn.
     */
    private static List<String> troubleshootingPages() {
        return List.of(page("charging"), page("calls"), page("contacts"), page("requirements.forge"));
    }

    /**
     * Substring checks on the simple class name in a fixed order, so the first match wins: a name
     * containing both "Contact" and "Call" opens contacts. Names with no match open the navigation
     * page.
     */
    private static String contextualPage(String screenName) {
        if (screenName.contains("Battery")) { return page("battery"); }
        if (screenName.contains("NephStore")) { return page("store"); }
        if (screenName.contains("Permission")) { return page("permissions"); }
        if (screenName.contains("Contact") || screenName.contains("Profile")) { return page("contacts"); }
        if (screenName.contains("Group")) { return page("groups"); }
        if (screenName.contains("Conversation") || screenName.contains("Message")) { return page("messages"); }
        if (screenName.contains("Call") || screenName.contains("PhoneApp")) { return page("calls"); }
        if (screenName.contains("Camera")) { return page("camera"); }
        if (screenName.contains("Gallery") || screenName.contains("Photo")) { return page("gallery"); }
        if (screenName.contains("Note")) { return page("notes"); }
        if (screenName.contains("Calendar")) { return page("calendar"); }
        if (screenName.contains("Alarm") || screenName.contains("Weather") || screenName.contains("Clock")) { return page("alarms_weather"); }
        if (screenName.contains("Sound") || screenName.contains("Ringtone") || screenName.contains("Notification")) { return page("sounds"); }
        if (screenName.contains("Lock") || screenName.contains("Privacy")) { return page("security"); }
        if (screenName.contains("Home") || screenName.contains("Drawer") || screenName.contains("Folder")) { return page("home"); }
        return page("navigation");
    }

    private static Component text(String key) { return Component.m_237115_(key); }
    private static Component text(String key, Object... arguments) {
        return Component.m_237110_(key, arguments);
    }
    /**
     * Builds a full page key: page("battery") gives "manual.jalvoto_smartphones.page.battery".
     */
    private static String page(String suffix) { return "manual.jalvoto_smartphones.page." + suffix; }
    /**
     * Summed from the static list, so it reflects the last loaded content.
     */
    private static int totalPages() {
        return categories.stream().mapToInt(category -> category.pages().size()).sum();
    }
    private static ItemStack stack(Item item) { return new ItemStack(item); }

    /**
     * Half-open hit test: a 20 pixel rect at x = 10 covers 10 up to but not including 30.
     */
    private record Rect(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * grid holds nine stacks in row-major order, using the empty stack for blank slots; shapeless
     * only adds the label under the grid.
     */
    private record RecipeView(ItemStack[] grid, ItemStack output, String noteKey, boolean shapeless) {
    }

    /**
     * Indexes into categories and its page list; valid only for the content currently loaded.
     */
    private record PageLocation(int category, int entry) { }
}
