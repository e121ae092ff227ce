// Stand-in for the Minecraft/Forge host (stubs/): a screen for a container menu: a centred panel
// (background by the subclass), the menu's slot items, labels, the hovered slot's tooltip, the carried
// stack; clicks on slots (Shift: quick move) and closing go through hooks the client program sets.
package net.minecraft.client.gui.screens.inventory;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    private static final int SLOT_SIZE = 16;
    private static final int KEY_E = 69;
    private static final int SLOT_CLICKED_OUTSIDE = -999;

    /** Plain: receives a slot click (slot index in the menu, or -999 outside the panel). */
    @FunctionalInterface
    public interface SlotClickHandler {
        void click(AbstractContainerMenu menu, int slotId, int button, ClickType type);
    }

    /**
     * Plain hook: where slot clicks go. The default applies them to the menu for the local player
     * only; the client program replaces it to send them to the server.
     */
    public static volatile SlotClickHandler slotClicks = (menu, slotId, button, type) -> {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91074_ != null) {
            menu.m_150399_(slotId, button, type, minecraft.f_91074_);
        }
    };

    /** Plain hook: told when the player closes a container screen (the program tells the server). */
    public static volatile Consumer<AbstractContainerMenu> menuClosed = menu -> { };

    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX */
    protected int f_97728_ = 8;
    /** titleLabelY */
    protected int f_97729_ = 6;
    /** inventoryLabelX */
    protected int f_97730_ = 8;
    /** inventoryLabelY */
    protected int f_97731_;
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;
    /** hoveredSlot (as of the last render) */
    @Nullable
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        // A literal text here, unlike Minecraft, which uses the player inventory's display name, a
        // translatable component.
        this.f_169604_ = Component.m_237113_("Inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    /** init: centres the panel */
    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** render: panel background, widgets, then slot items and labels relative to the panel */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) {
                continue;
            }
            ItemStack stack = slot.m_7993_();
            graphics.m_280480_(stack, slot.f_40220_, slot.f_40221_);
            graphics.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
        }
        // No hover highlight is drawn over this slot, unlike Minecraft, which tints the hovered
        // slot.
        f_97734_ = slotAt(mouseX, mouseY);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) {
            graphics.m_280480_(carried, mouseX - 8, mouseY - 8);
            graphics.m_280370_(f_96547_, carried, mouseX - 8, mouseY - 8);
        }
    }

    /** mouseClicked: widgets first, then the slot under the mouse (Shift: quick move), else outside */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        // Only left and right clicks, as PICKUP or QUICK_MOVE; Minecraft also clones with a middle
        // click, gathers with a double click and splits stacks by dragging.
        if (button != 0 && button != 1) {
            return false;
        }
        Slot slot = slotAt(mouseX, mouseY);
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_
                || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        if (slot != null) {
            slotClicks.click(f_97732_, f_97732_.f_38839_.indexOf(slot), button,
                    m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        if (outside) {
            slotClicks.click(f_97732_, SLOT_CLICKED_OUTSIDE, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    /** keyPressed: as a screen, and E (the inventory key) closes too */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        // A fixed E key here; Minecraft checks the configurable inventory key binding, and its
        // container screens also swap with the hotbar on number keys and drop with the drop key.
        if (keyCode == KEY_E) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** onClose: tells the menuClosed hook, then leaves to no screen */
    @Override
    public void m_7379_() {
        menuClosed.accept(f_97732_);
        super.m_7379_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: title and inventory title, relative to the panel */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the hovered slot's item */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (f_97734_ != null && f_97734_.m_6657_()) {
            graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    /** Forge: leftPos, the panel's left edge */
    public int getGuiLeft() {
        return f_97735_;
    }

    /** Forge: topPos, the panel's top edge */
    public int getGuiTop() {
        return f_97736_;
    }

    /** Forge: the slot under the mouse as of the last render, or null */
    @Nullable
    public Slot getSlotUnderMouse() {
        return f_97734_;
    }

    @Nullable
    private Slot slotAt(double mouseX, double mouseY) {
        double x = mouseX - f_97735_;
        double y = mouseY - f_97736_;
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_() && x >= slot.f_40220_ - 1 && x < slot.f_40220_ + SLOT_SIZE + 1
                    && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + SLOT_SIZE + 1) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public T m_6262_() {
        return f_97732_;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
