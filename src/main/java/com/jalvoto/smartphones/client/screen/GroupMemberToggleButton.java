/*
 * Row button for picking a contact, 38 px tall, showing the contact's avatar, name and a checkbox
 * at the right. The checked state is asked from a supplier on every draw instead of being stored,
 * so the owning code keeps the state and the row follows it. A click only runs the given callback;
 * the button never flips anything itself.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.client.ClientPhoneState;
import com.jalvoto.smartphones.network.PhoneSnapshot;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class GroupMemberToggleButton extends PhoneAbstractButton {
    private final PlayerAvatar avatar;
    private final BooleanSupplier selected;
    private final Runnable action;

    GroupMemberToggleButton(int x, int y, int width, PhoneSnapshot.Contact contact, BooleanSupplier selected, Runnable action) {
        super(x, y, width, 38, Component.m_237113_(contact.name()));
        // The avatar is created once per button from the contact's id and name, and is reused on
        // every draw.
        this.avatar = new PlayerAvatar(contact.id(), contact.name());
        this.selected = selected;
        this.action = action;
    }

    @Override
    public void m_5691_() {
        this.action.run();
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean dark = ClientPhoneState.get().settings().themeMode().equals("dark");
        // Hover and theme choose among four background colors; any theme mode other than "dark"
        // counts as light.
        int background = this.m_198029_()
            ? (dark ? 0xFF35403B : 0xFFE8EFE9)
            : (dark ? 0xFF29312E : 0xFFF8F6F0);
        graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, background);
        this.avatar.render(graphics, this.m_252754_() + 5, this.m_252907_() + 5, 28);
        // With the 28 px avatar placed 5 px from the top and the name drawn at y+14, the content
        // sits centered in the 38 px row.
        PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, this.m_6035_(), this.m_252754_() + 40, this.m_252907_() + 14, dark ? 0xFFF0F3F1 : 0xFF24352D, false);

        // The 16 px checkbox sits 24 px in from the right edge and 11 px down, which is (38-16)/2,
        // so it is vertically centered.
        int boxX = this.m_252754_() + this.f_93618_ - 24;
        int boxY = this.m_252907_() + 11;
        graphics.m_280637_(boxX, boxY, 16, 16, dark ? 0xFF9AA39F : 0xFF707A75);
        if (this.selected.getAsBoolean()) {
            // When checked, the box is filled 3 px inside its frame with the user's accent color,
            // and a white check mark is drawn over it.
            graphics.m_280509_(boxX + 3, boxY + 3, boxX + 13, boxY + 13, ClientPhoneState.get().settings().accentColor());
            PhoneTextRenderer.drawString(graphics, minecraft.f_91062_, "✓", boxX + 4, boxY + 3, 0xFFFFFFFF, false);
        }
    }
}
