// Stand-in for the Minecraft/Forge host (stubs/): a widget pressed by a click or by Enter/Space while
// focused; draws a plain box with its label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    private static final int KEY_SPACE = 32;
    private static final int KEY_ENTER = 257;
    private static final int KEY_KP_ENTER = 335;

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();

    /** onClick: presses the button */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    /** keyPressed: Enter, keypad Enter or Space press an active, visible button */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) {
            return false;
        }
        if (keyCode == KEY_ENTER || keyCode == KEY_SPACE || keyCode == KEY_KP_ENTER) {
            Minecraft minecraft = Minecraft.m_91087_();
            m_7435_(minecraft == null ? null : minecraft.m_91106_());
            m_5691_();
            return true;
        }
        return false;
    }

    /** renderWidget: frame, body (lighter when hovered, dark when inactive) and the label */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int body = !f_93623_ ? 0xFF2C2C2C : m_198029_() ? 0xFF7E8FB0 : 0xFF6B6B6B;
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, body);
        Font font = widgetFont();
        // The label colour is opaque here. The game mixes the widget's alpha into it.
        m_280138_(graphics, font, m_6035_(), x + 2, y, x + f_93618_ - 2, y + f_93619_,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
