// Stand-in for the Minecraft/Forge host (stubs/): a crafting recipe with a fixed width x height pattern (row-major ingredients).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Holds a recipe's id, grid width and height, row-major ingredients and result; unlike Minecraft's
 * ShapedRecipe, this stub has no code that matches a crafting grid against the pattern.
 */
public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    public int m_44220_() { // getWidth
        return width;
    }

    public int m_44221_() { // getHeight
        return height;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return recipeItems;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }
}
