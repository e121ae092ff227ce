// Stand-in for the Minecraft/Forge host (stubs/): a slider holding a value in 0..1, set by clicking or
// dragging along it or with the arrow keys; the click sound plays when the mouse is released.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int HANDLE_WIDTH = 8;

    /** value, 0..1 */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    /** onClick: jumps to the clicked point */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** onDrag: follows the mouse */
    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
        super.m_7212_(mouseX, mouseY, dragX, dragY);
    }

    /** keyPressed: Left/Right move the handle one pixel step */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) {
            return false;
        }
        // In Minecraft, Left/Right only move the slider after Enter or Space has toggled it into
        // value-changing mode; this stub lets the arrows change the value directly whenever the
        // slider is active and visible.
        if (keyCode == KEY_LEFT || keyCode == KEY_RIGHT) {
            double step = 1.0 / Math.max(1, f_93618_ - HANDLE_WIDTH);
            setSliderValue(f_93577_ + (keyCode == KEY_LEFT ? -step : step));
            return true;
        }
        return false;
    }

    /** playDownSound: nothing on press; the release plays it */
    @Override
    public void m_7435_(@Nullable SoundManager soundManager) {
    }

    /** onRelease: the click sound */
    @Override
    public void m_7691_(double mouseX, double mouseY) {
        Minecraft minecraft = Minecraft.m_91087_();
        super.m_7435_(minecraft == null ? null : minecraft.m_91106_());
    }

    /** renderWidget: track, handle and the centred message */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        // Plain filled rectangles stand in for the slider track and handle, where Minecraft draws
        // them from its slider textures.
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, 0xFF3A3A3A);
        int handleX = x + (int) (f_93577_ * (f_93618_ - HANDLE_WIDTH));
        graphics.m_280509_(handleX, y, handleX + HANDLE_WIDTH, y + f_93619_,
                m_198029_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        m_280138_(graphics, widgetFont(), m_6035_(), x + 2, y, x + f_93618_ - 2, y + f_93619_,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, Component.m_237110_("gui.narrate.slider", m_6035_()));
    }

    private void setValueFromMouse(double mouseX) {
        setSliderValue((mouseX - (m_252754_() + HANDLE_WIDTH / 2.0)) / (f_93618_ - HANDLE_WIDTH));
    }

    /** Clamps to 0..1; applies only on a change, and always refreshes the message. */
    private void setSliderValue(double value) {
        double previous = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (previous != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }
}
