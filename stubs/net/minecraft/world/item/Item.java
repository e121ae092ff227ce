// Stand-in for the Minecraft/Forge host (stubs/): an item kind; its id is its key in BuiltInRegistries.f_257033_.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.extensions.IForgeItem;

public class Item implements IForgeItem {
    /** Block -> its BlockItem, filled by BlockItem. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>(); // BY_BLOCK

    private final int maxStackSize;
    @Nullable
    private String descriptionId;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use
        // The result is always PASS in this stub, and Properties carry only a stack size.
        // Minecraft's use starts eating an edible item.
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { // inventoryTick
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { // appendHoverText
    }

    public ItemStack m_7968_() { // getDefaultInstance
        return new ItemStack(this);
    }

    public Component m_7626_(ItemStack stack) { // getName
        return Component.m_237115_(m_5671_(stack));
    }

    public Component m_41466_() { // getDescription
        return Component.m_237115_(m_5524_());
    }

    public String m_5524_() { // getDescriptionId: "item.<namespace>.<path>"
        if (descriptionId == null) descriptionId = descriptionId("item", BuiltInRegistries.f_257033_.m_7981_(this));
        return descriptionId;
    }

    public String m_5671_(ItemStack stack) { // getDescriptionId(stack)
        return m_5524_();
    }

    public int m_41459_() { // getMaxStackSize
        return maxStackSize;
    }

    public Item m_5456_() { // asItem
        return this;
    }

    public static String descriptionId(String kind, @Nullable ResourceLocation id) {
        return kind + "." + (id == null ? "unregistered_sadface" : id.toString().replace(':', '.').replace('/', '.'));
    }

    @Override
    public String toString() {
        // This stub gives the full id, or the class name when unregistered. Minecraft's toString
        // gives only the id's path.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int maxStackSize) { // stacksTo
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
