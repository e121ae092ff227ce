// Stand-in for the Minecraft/Forge host (stubs/): a screen holding widgets (children receive input,
// renderables are drawn), focus and dragging, Escape/Tab handling and the close/remove life cycle.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    private static final int KEY_TAB = 258;
    private static final int KEY_ESCAPE = 256;
    private static final int MOD_SHIFT = 0x1;
    private static final int MOD_CONTROL = 0x2;
    private static final int MOD_ALT = 0x4;

    // Modifier keys held, as GLFW mod bits; set by the program driving input.
    private static volatile int heldModifiers;

    /** title */
    protected final Component f_96539_;
    /** minecraft (null before init) */
    @Nullable
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // ---- plain accessors for the program ----

    /** Plain: the title. */
    public Component title() {
        return f_96539_;
    }

    /** Plain: the input-receiving elements, in input order. */
    public List<GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    /** Plain: the drawn elements, in drawing order. */
    public List<Renderable> renderables() {
        return Collections.unmodifiableList(renderables);
    }

    /** Plain: records which modifier keys (GLFW mod bits: 1 shift, 2 control, 4 alt) are held. */
    public static void setHeldModifiers(int modifiers) {
        heldModifiers = modifiers;
    }

    // ---- life cycle ----

    /** init(minecraft, width, height): takes the client and size, then builds the widgets */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** resize: lays the screen out again for a new size */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        m_6575_(minecraft, width, height);
    }

    /** init: the screen adds its widgets here */
    protected void m_7856_() {
    }

    /** rebuildWidgets: clears widgets and focus, then init again */
    protected void m_232761_() {
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** tick */
    public void m_86600_() {
    }

    /** onClose: leaves to no screen */
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    /** removed: called when another screen replaces this one */
    public void m_7861_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    // ---- widgets ----

    /** addRenderableWidget: drawn and receives input */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** addWidget: receives input only (the screen draws it itself) */
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** addRenderableOnly: drawn only */
    protected <T extends Renderable> T m_169394_(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(widget);
        if (focused == widget) {
            m_7522_(null);
        }
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    // ---- drawing ----

    /** render: the renderables in order (a screen draws its background itself first) */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: darkens the world behind, or a plain dark backdrop with no world */
    public void m_280273_(GuiGraphics graphics) {
        boolean inWorld = f_96541_ != null && f_96541_.f_91073_ != null;
        // A flat fill in both cases, unlike Minecraft, which draws a vertical gradient over the
        // world and a tiled dirt texture when there is no world.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, inWorld ? 0xC0101010 : 0xFF1E1E1E);
    }

    // ---- focus ----

    /** getFocused */
    @Nullable
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused(child): the old child loses focus, the new one gains it */
    public void m_7522_(@Nullable GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    /** setInitialFocus */
    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    /** isDragging */
    public boolean m_7282_() {
        return dragging;
    }

    /** setDragging */
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    /** setFocused(boolean): a screen is not itself focusable */
    @Override
    public void m_93692_(boolean focused) {
    }

    /** isFocused */
    @Override
    public boolean m_93696_() {
        return false;
    }

    // ---- input ----

    /** mouseClicked: the first child (front to back) that takes the click gets focus */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                // The click may have rebuilt the widgets; a child no longer here is not focused.
                if (children.contains(child)) {
                    m_7522_(child);
                    if (button == 0) {
                        dragging = true;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** mouseReleased: to the child being dragged, else to the child under the mouse */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean wasDragging = dragging;
        dragging = false;
        if (wasDragging && button == 0 && focused != null && children.contains(focused)) {
            return focused.m_6348_(mouseX, mouseY, button);
        }
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged: to the focused child while dragging with the left button */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled: to the child under the mouse */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, delta);
    }

    /** keyPressed: Escape closes (when allowed), else the focused child, else Tab moves focus */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == KEY_TAB) {
            // Only Tab moves focus here; Minecraft also moves focus between widgets with the arrow
            // keys.
            moveFocus(!m_96638_());
            return true;
        }
        return false;
    }

    /** charTyped: to the focused child */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** isMouseOver: the whole screen */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return true;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        // Reads the bits last given to setHeldModifiers, unlike Minecraft, which polls the window
        // for the left and right Shift keys (the same holds for Control and Alt below).
        return (heldModifiers & MOD_SHIFT) != 0;
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        return (heldModifiers & MOD_CONTROL) != 0;
    }

    /** hasAltDown */
    public static boolean m_96639_() {
        return (heldModifiers & MOD_ALT) != 0;
    }

    @Nullable
    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }

    /** Tab order: the active, visible widgets in the order they were added. */
    private void moveFocus(boolean forward) {
        List<GuiEventListener> focusable = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (!(child instanceof AbstractWidget widget) || (widget.f_93623_ && widget.f_93624_)) {
                focusable.add(child);
            }
        }
        if (focusable.isEmpty()) {
            return;
        }
        int index = focused == null ? -1 : focusable.indexOf(focused);
        int next;
        if (index < 0) {
            next = forward ? 0 : focusable.size() - 1;
        } else {
            next = Math.floorMod(index + (forward ? 1 : -1), focusable.size());
        }
        m_7522_(focusable.get(next));
    }
}
