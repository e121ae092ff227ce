// Stand-in for the Minecraft/Forge host (stubs/): a rectangular widget with position, size, label,
// active/visible flags, hover and focus, tooltip, click handling and the click sound.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private static SoundEvent clickSound;
    private static Font fallbackFont;

    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** isHovered (updated on each render) */
    protected boolean f_93622_;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    @Nullable
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** render: updates hover, draws the widget, then its tooltip while hovered */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        f_93622_ = within(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
        // The tooltip is recorded on every frame while the mouse is over the widget and never for
        // a focused widget. Minecraft also shows it when the widget has keyboard focus.
        if (f_93622_ && tooltip != null) {
            graphics.recordTooltip(widgetFont().wrap(tooltip.message().getString(), 170), mouseX, mouseY);
        }
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getWidth */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return f_93619_;
    }

    /** setWidth */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** setTooltip */
    public void m_257544_(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** getTooltip */
    @Nullable
    public Tooltip m_278622_() {
        return tooltip;
    }

    /** isHovered (as of the last render) */
    public boolean m_274382_() {
        return f_93622_;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    /** isMouseOver: active, visible and inside the bounds */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && within(mouseX, mouseY);
    }

    /** mouseClicked: a valid button on an active, visible widget under the mouse clicks it */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && m_7972_(button) && m_93680_(mouseX, mouseY)) {
            Minecraft minecraft = Minecraft.m_91087_();
            m_7435_(minecraft == null ? null : minecraft.m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** mouseReleased */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (m_7972_(button)) {
            m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** mouseDragged */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (m_7972_(button)) {
            m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** onRelease */
    public void m_7691_(double mouseX, double mouseY) {
    }

    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
    }

    /** isValidClickButton: the left button */
    protected boolean m_7972_(int button) {
        return button == 0;
    }

    /** clicked: active, visible and inside the bounds */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && within(mouseX, mouseY);
    }

    /** playDownSound: the vanilla button click */
    public void m_7435_(@Nullable SoundManager soundManager) {
        if (soundManager == null) {
            return;
        }
        if (clickSound == null) {
            clickSound = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("minecraft", "ui.button.click"));
        }
        soundManager.m_120367_(SimpleSoundInstance.m_119755_(clickSound, 1.0F, 0.25F));
    }

    /** updateNarration */
    @Override
    public final void m_142291_(NarrationElementOutput output) {
        m_168797_(output);
    }

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);

    /** createNarrationMessage */
    protected MutableComponent m_5646_() {
        return Component.m_237110_("gui.narrate.button", m_6035_());
    }

    /** defaultButtonNarrationText */
    protected void m_168802_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, m_5646_());
        if (f_93623_) {
            output.m_169146_(NarratedElementType.USAGE, Component.m_237115_(focused
                    ? "narration.button.usage.focused" : "narration.button.usage.hovered"));
        }
    }

    /**
     * renderScrollingString: the label centred in the box, or left-aligned and clipped to the box
     * when it is wider (the marquee motion is not reproduced).
     */
    protected static void m_280138_(GuiGraphics graphics, Font font, Component text, int minX, int minY,
            int maxX, int maxY, int color) {
        int textWidth = font.m_92852_(text);
        int y = (minY + maxY - font.f_43364_) / 2 + 1;
        if (textWidth > maxX - minX) {
            graphics.m_280588_(minX, minY, maxX, maxY);
            graphics.m_280614_(font, text, minX, y, color, true);
            graphics.m_280618_();
        } else {
            graphics.m_280653_(font, text, (minX + maxX) / 2, y, color);
        }
    }

    /** The client's font, or a stand-alone one when no client runs (tests). */
    static Font widgetFont() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91062_ != null) {
            return minecraft.f_91062_;
        }
        if (fallbackFont == null) {
            fallbackFont = new Font();
        }
        return fallbackFont;
    }

    private boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }
}
