// Stand-in for Minecraft's Foods: only what this mod calls.
package net.minecraft.world.food;

public final class Foods {
    public static final FoodProperties SWEET_BERRIES = new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build();

    private Foods() {
    }
}
