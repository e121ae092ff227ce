// Stand-in for the Minecraft/Forge host (stubs/): the loaded recipes by type (the stand-in loads no data packs: empty unless added).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;

public class RecipeManager {
    private final Map<RecipeType<?>, List<Recipe<?>>> byType = new HashMap<>();

    /**
     * Keeps every added recipe in adding order; Minecraft keys each type's recipes by id.
     */
    public void add(Recipe<?> recipe) {
        byType.computeIfAbsent(recipe.m_6671_(), type -> new ArrayList<>()).add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) { // getAllRecipesFor
        List<T> recipes = new ArrayList<>();
        for (Recipe<?> recipe : byType.getOrDefault(type, List.of())) recipes.add((T) recipe);
        return recipes;
    }
}
