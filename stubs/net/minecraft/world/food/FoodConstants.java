// Stand-in for Minecraft's FoodConstants: only what this mod calls.
package net.minecraft.world.food;

public final class FoodConstants {
    public static final int MAX_FOOD = 20;

    private FoodConstants() {
    }

    public static float saturationByModifier(int nutrition, float modifier) {
        return nutrition * modifier * 2.0F;
    }
}
