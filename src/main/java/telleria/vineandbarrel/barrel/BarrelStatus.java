/*
 * Builds the translatable chat text for aging barrels under one message-key prefix: the barrel
 * summary, serving counts, the stage with its countdown, and refusal messages. of() joins the
 * name, servings() and state(). state() and stillFermenting() pass ticksToNextStage() to when().
 * when() names a part of the day when the level's clock runs, and otherwise gives a rounded-up
 * count of days. All times are ticks, with 24000 per day.
 */
package telleria.vineandbarrel.barrel;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class BarrelStatus {
    /**
     * One in-game day in ticks. Every day count and part-of-day split below uses it.
     */
    private static final int DAY = 24000;
    /**
     * At or below this many ticks, when() says "soon" instead of a time.
     */
    private static final int SOON = 1200;
    private static final String KEY = "message.vineandbarrel.aging_barrel.";

    private BarrelStatus() {}

    /** Formats a tick count as days: whole days as integers, otherwise one decimal. */
    public static Component days(int ticks) {
        if (ticks == DAY) {
            return Component.translatable("jei.vineandbarrel.aging.one_day");
        }
        // Whole days print as integers, other amounts with one decimal. For example, 48000 gives
        // "2", 36000 gives "1.5", and 0 gives "0". Exactly 24000 returned the single-day key
        // above.
        String amount = ticks % DAY == 0
                ? Integer.toString(ticks / DAY) : String.format(Locale.ROOT, "%.1f", ticks / (double) DAY);
        return Component.translatable("jei.vineandbarrel.aging.days", amount);
    }

    /** Summary of a barrel: its name or drink, the servings left and its stage. */
    public static Component of(AgingBarrelBlockEntity barrel) {
        Component name = barrel.getCustomName();
        // An empty barrel shows only its custom name, or the default name when there is none.
        if (barrel.stage() == BarrelStage.EMPTY) {
            return Component.translatable(KEY + "empty", name != null ? name : barrel.getName());
        }
        ItemStack content = barrel.drink();
        // copy() turns the drink's hover name into a MutableComponent, matching the named branch.
        MutableComponent what = name != null
                ? Component.translatable(KEY + "named", name, content.getHoverName()) : content.getHoverName().copy();
        return Component.translatable(KEY + "status", what, servings(barrel.servings()), state(barrel));
    }

    public static Component servings(int count) {
        // Exactly one gets its own key. Every other count, 0 included, uses the plural key with
        // the number.
        return count == 1
                ? Component.translatable(KEY + "one_serving") : Component.translatable(KEY + "servings", count);
    }

    /** The stage a barrel is in, with the countdown to the next one. */
    public static Component state(AgingBarrelBlockEntity barrel) {
        long ticks = barrel.ticksToNextStage();
        Level level = barrel.getLevel();
        return switch (barrel.stage()) {
            case FERMENTING -> Component.translatable(KEY + "fermenting", when(level, ticks));
            case YOUNG -> Component.translatable(KEY + "aging", when(level, ticks));
            // Any stage other than FERMENTING or YOUNG shows as aged, with no countdown.
            default -> Component.translatable(KEY + "aged");
        };
    }

    /**
     * Says when the next stage comes: by part of day when the level's time runs, otherwise in whole days.
     */
    public static Component when(@Nullable Level level, long ticks) {
        // Null levels and levels with fixed time pass -1, which selects the day-count wording.
        boolean telling = level != null && !level.dimensionType().hasFixedTime();
        return when(telling ? level.getDefaultClockTime() : -1L, ticks);
    }

    /** Pure: the clock reads {@code -1} when nobody is telling the time. */
    public static Component when(long timeOfDay, long ticks) {
        if (ticks <= SOON) {
            return Component.translatable(KEY + "when.soon");
        }
        if (timeOfDay < 0L) {
            // Ceiling division: 30000 ticks gives (30000+23999)/24000 = 2 days, while 20000 gives
            // 1, which reads "within a day".
            long days = (ticks + DAY - 1) / DAY;
            return days <= 1L ? Component.translatable(KEY + "when.within_a_day")
                    : Component.translatable(KEY + "when.in_days", days);
        }
        long clock = timeOfDay + ticks;
        // The clock may run past one day, so the result counts midnights crossed, not elapsed
        // ticks. For example, time 23000 plus 2000 ticks gives 25000, so days = 1 - 0 = 1.
        // floorMod gives 1000, which is morning, so the phrase is "tomorrow morning".
        long days = Math.floorDiv(clock, DAY) - Math.floorDiv(timeOfDay, DAY);
        String part = partOfDay(Math.floorMod(clock, DAY));
        if (days == 0L) {
            return Component.translatable(KEY + "when.today." + part);
        }
        if (days == 1L) {
            return Component.translatable(KEY + "when.tomorrow." + part);
        }
        return Component.translatable(KEY + "when.in_days", days);
    }

    public static String partOfDay(long clock) {
        // Split of the 24000-tick day: below 6000 is morning, 6000 to 11999 is afternoon, 12000 to
        // 12999 is evening, and the rest is night.
        return clock < 6000 ? "morning" : clock < 12000 ? "afternoon" : clock < 13000 ? "evening" : "night";
    }

    public static Component wrongVessel(ItemStack content, ItemStack vessel) {
        return Component.translatable(KEY + "wrong_vessel", content.getHoverName(), vessel.getHoverName());
    }

    public static Component refusal(AgingBarrelBlockEntity barrel, AgingBarrelBlockEntity.Refusal why) {
        return switch (why) {
            case OTHER_BASE -> Component.translatable(KEY + "other_base", barrel.content().getHoverName());
            case ALREADY_A_DRINK -> Component.translatable(KEY + "already_a_drink", barrel.drink().getHoverName());
            case FULL -> Component.translatable(KEY + "full");
            // Any other Refusal value yields an empty component.
            default -> Component.empty();
        };
    }

    public static Component stillFermenting(AgingBarrelBlockEntity barrel) {
        // Uses the same countdown wording as state() for the fermenting stage.
        return Component.translatable(KEY + "still_fermenting", barrel.drink().getHoverName(),
                when(barrel.getLevel(), barrel.ticksToNextStage()));
    }

    public static Component bucketNeedsFour() {
        // The number 4 is passed as the translation argument.
        return Component.translatable(KEY + "bucket_needs_four", 4);
    }
}
