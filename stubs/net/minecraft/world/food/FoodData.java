// Stand-in for Minecraft's FoodData: only what this mod calls.
package net.minecraft.world.food;

/** A player's hunger: food level (0-20) and saturation (at most the food level). */
public class FoodData {
    /**
     * Nothing here drains or heals: there is no exhaustion or tick as in Minecraft.
     */
    private int foodLevel = FoodConstants.MAX_FOOD;
    private float saturationLevel = 5.0F;

    public void eat(FoodProperties food) {
        foodLevel = Math.min(foodLevel + food.nutrition(), FoodConstants.MAX_FOOD);
        saturationLevel = Math.min(saturationLevel + food.saturation(), foodLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }
}
