// Stand-in for the Minecraft/Forge host (stubs/): a recipe's id, type, ingredients and result (read by the manual).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    ItemStack m_8043_(RegistryAccess registryAccess); // getResultItem

    ResourceLocation m_6423_(); // getId

    RecipeType<?> m_6671_(); // getType

    default NonNullList<Ingredient> m_7527_() { // getIngredients
        return NonNullList.m_122780_(0, Ingredient.f_43901_);
    }
}
