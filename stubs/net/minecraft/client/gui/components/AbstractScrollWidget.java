// Stand-in for the Minecraft/Forge host (stubs/): a bordered box whose contents scroll vertically
// (mouse wheel, dragging the scrollbar, Up/Down keys), drawn clipped and shifted by the scroll amount.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractScrollWidget extends AbstractWidget implements Renderable {
    private static final int KEY_DOWN = 264;
    private static final int KEY_UP = 265;
    private static final int SCROLLBAR_WIDTH = 8;

    private double scrollAmount;
    private boolean scrolling;

    public AbstractScrollWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getInnerHeight: height of the whole content */
    protected abstract int m_239019_();

    /** scrollRate: pixels per wheel step or key press */
    protected abstract double m_239725_();

    /** renderContents, in content coordinates (already shifted by the scroll amount) */
    protected abstract void m_239197_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** mouseClicked: focuses on a click inside; a click on the scrollbar starts dragging it */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = m_239606_(mouseX, mouseY);
        boolean onBar = m_239656_() && mouseX >= m_252754_() + f_93618_ && mouseX <= m_252754_() + f_93618_ + SCROLLBAR_WIDTH
                && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        if (onBar && button == 0) {
            scrolling = true;
            return true;
        }
        return inside;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            scrolling = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged: moves the content with the scrollbar while it is held */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!f_93624_ || !scrolling) {
            return false;
        }
        if (mouseY < m_252907_()) {
            m_240206_(0.0);
        } else if (mouseY > m_252907_() + f_93619_) {
            m_240206_(maxScrollAmount());
        } else {
            int barHeight = scrollBarHeight();
            double perPixel = Math.max(1, maxScrollAmount()) / Math.max(1, f_93619_ - barHeight);
            m_240206_(scrollAmount + dragY * perPixel);
        }
        return true;
    }

    /** mouseScrolled: one wheel step moves scrollRate pixels (positive delta scrolls up) */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!f_93624_) {
            return false;
        }
        m_240206_(scrollAmount - delta * m_239725_());
        return true;
    }

    /** keyPressed: Up/Down scroll by scrollRate */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_UP) {
            m_240206_(scrollAmount - m_239725_());
            return true;
        }
        if (keyCode == KEY_DOWN) {
            m_240206_(scrollAmount + m_239725_());
            return true;
        }
        return false;
    }

    /** isMouseOver: the box itself (scrollbar included), while visible */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93624_ && mouseX >= m_252754_() && mouseY >= m_252907_()
                && mouseX < m_252754_() + f_93618_ + (m_239656_() ? SCROLLBAR_WIDTH : 0)
                && mouseY < m_252907_() + f_93619_;
    }

    /** renderWidget: background, clipped and scrolled contents, then decorations */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        m_240048_(graphics);
        graphics.m_280588_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, (float) -scrollAmount, 0.0F);
        m_239197_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
        m_239516_(graphics);
    }

    /** renderBackground: a border (white when focused) around a black box */
    protected void m_240048_(GuiGraphics graphics) {
        int x = m_252754_();
        int y = m_252907_();
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, 0xFF000000);
    }

    /** renderDecorations: the scrollbar right of the box when the content overflows */
    protected void m_239516_(GuiGraphics graphics) {
        if (!m_239656_()) {
            return;
        }
        int barHeight = scrollBarHeight();
        int left = m_252754_() + f_93618_;
        int top = Math.max(m_252907_(), (int) scrollAmount * (f_93619_ - barHeight) / Math.max(1, maxScrollAmount())
                + m_252907_());
        graphics.m_280509_(left, top, left + SCROLLBAR_WIDTH, top + barHeight, 0xFF808080);
        graphics.m_280509_(left, top, left + SCROLLBAR_WIDTH - 1, top + barHeight - 1, 0xFFC0C0C0);
    }

    /** scrollbarVisible: the content is taller than the box */
    protected boolean m_239656_() {
        return m_239019_() > m_93694_();
    }

    /** innerPadding */
    protected int m_239244_() {
        return 4;
    }

    /** totalInnerPadding: both sides */
    protected int m_240012_() {
        return m_239244_() * 2;
    }

    /** scrollAmount */
    protected double m_239030_() {
        return scrollAmount;
    }

    /** setScrollAmount, clamped to the scrollable range */
    protected void m_240206_(double amount) {
        scrollAmount = Math.max(0.0, Math.min(maxScrollAmount(), amount));
    }

    /** withinContentAreaTopBottom: a content row (unscrolled y) shows at least partly in the box */
    protected boolean m_239942_(int top, int bottom) {
        return bottom - scrollAmount >= m_252907_() && top - scrollAmount <= m_252907_() + f_93619_;
    }

    /** withinContentAreaPoint */
    protected boolean m_239606_(double mouseX, double mouseY) {
        return mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_
                && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
    }

    private int maxScrollAmount() {
        return Math.max(0, m_239019_() + m_240012_() - f_93619_);
    }

    private int scrollBarHeight() {
        int content = m_239019_() + m_240012_();
        // The bar here shrinks to as little as 4 pixels, while Minecraft clamps its scrollbar
        // height to at least 32 pixels (or the box height when smaller). For example, a box 40
        // high with 400 pixels of padded content gives 40 * 40 / 400 = 4 here, where Minecraft
        // would draw a 32-pixel bar.
        return Math.max(4, Math.min(f_93619_, f_93619_ * f_93619_ / Math.max(1, content)));
    }
}
