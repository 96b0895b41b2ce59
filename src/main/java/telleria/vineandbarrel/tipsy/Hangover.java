package telleria.vineandbarrel.tipsy;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

/**
 * The hangover effect. Starting it caps a player's food and clears saturation; a sobering drink
 * shortens it.
 */
public final class Hangover {

    private Hangover() {}

    /** {@value} ticks after a blackout. */
    public static final int AFTER_BLACKOUT = 4800;
    /** {@value} ticks after sleeping at level IV. */
    public static final int AFTER_SLEEP_IV = 2400;
    /** {@value} ticks after sleeping at level V or higher. */
    public static final int AFTER_SLEEP_V = 3600;

    /** The most food a player keeps when a hangover starts. */
    public static final int HUNGRY_FOOD = 6;

    /** The share of the hangover left after a sobering drink. */
    public static final float DRINK_LEAVES = 0.55f;

    public static boolean has(LivingEntity entity) {
        return entity.hasEffect(TipsyRegistry.HANGOVER);
    }

    /**
     * Starts a hangover of {@code ticks}, never shortening one already running, and leaves a player
     * at most {@link #HUNGRY_FOOD} food and no saturation.
     */
    public static void start(LivingEntity entity, int ticks) {
        // Disabled or non-positive calls skip the food cap as well.
        if (!TipsyConfig.hangover() || ticks <= 0) {
            return;
        }
        var current = entity.getEffect(TipsyRegistry.HANGOVER);
        // An equal duration is not replaced either.
        if (current == null || current.getDuration() < ticks) {
            entity.addEffect(new MobEffectInstance(
                    TipsyRegistry.HANGOVER, ticks, 0, false, false, true));
        }

        // The food cap applies even when a longer running hangover was kept.
        if (entity instanceof Player player) {
            FoodData food = player.getFoodData();
            food.setFoodLevel(Math.min(food.getFoodLevel(), HUNGRY_FOOD));
            food.setSaturation(0f);
        }
    }

    /** The hangover after sleeping at a level: V and up, IV, or none below. */
    public static int afterSleep(int level) {
        // For example, level 6 gives 3600, level 4 gives 2400, and level 3 gives 0.
        return level >= 5 ? AFTER_SLEEP_V : level == 4 ? AFTER_SLEEP_IV : 0;
    }

    /**
     * A sobering drink cuts a finite hangover down to {@link #DRINK_LEAVES} of what is left, ending
     * it if that is 20 ticks or less. An infinite hangover is left alone.
     */
    public static void onSoberingDrink(LivingEntity entity) {
        var current = entity.getEffect(TipsyRegistry.HANGOVER);
        if (current == null || current.isInfiniteDuration()) {
            return;
        }
        // For example, 1000 ticks left become 550, while 36 ticks become 20 and the hangover ends.
        int left = Math.round(current.getDuration() * DRINK_LEAVES);
        entity.removeEffect(TipsyRegistry.HANGOVER);
        if (left > 20) {
            entity.addEffect(new MobEffectInstance(TipsyRegistry.HANGOVER, left, 0, false, false, true));
        }
    }

    public static final class Effect extends MobEffect {
        public Effect() {
            super(MobEffectCategory.NEUTRAL, 0x9AA58A);
        }
    }

    /**
     * Holds the same value as the color passed in Effect's constructor. Changing one does not
     * change the other.
     */
    public static final int COLOR = 0x9AA58A;
}
