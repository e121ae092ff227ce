// Stand-in for the Minecraft/Forge host (stubs/): a kind of recipe (crafting, ...).
package net.minecraft.world.item.crafting;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting"); // CRAFTING

    private final String id;

    private RecipeType(String id) {
        this.id = id;
    }

    /**
     * Only creates the type; Minecraft also registers it.
     */
    public static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) { // register
        return new RecipeType<>(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
