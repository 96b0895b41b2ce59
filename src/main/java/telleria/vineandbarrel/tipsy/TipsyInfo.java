package telleria.vineandbarrel.tipsy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** What a tipsy level does, both the good and the bad, as lines of text.
 *
 *  Each line is a translatable component, so it comes out in the reader's language. */
public final class TipsyInfo {

    private static final String KEY = "effect.vineandbarrel.tipsy.info.";

    /** The most drawbacks that share one line. */
    private static final int PER_LINE = 3;

    private TipsyInfo() {}

    /** Every line for a level: the good first, then the drawbacks, PER_LINE to a line. */
    public static List<Component> lines(int level) {
        // The good lines come first, so any drawback lines always follow them.
        List<Component> lines = new ArrayList<>(good(level));

        List<Component> bad = drawbacks(level);
        // Drawbacks go PER_LINE to a line: seven drawbacks make lines of 3, 3 and 1.
        for (int i = 0; i < bad.size(); i += PER_LINE) {
            // The parent is empty and red, so every appended word and comma takes the red style
            // from it.
            MutableComponent line = Component.empty().withStyle(ChatFormatting.RED);
            // The bound stops the last line short when the drawbacks don't fill it.
            for (int j = i; j < Math.min(i + PER_LINE, bad.size()); j++) {
                // Every word after the first on a line is preceded by a comma.
                line.append(j == i ? Component.empty() : Component.literal(", "))
                        .append(bad.get(j));
            }
            lines.add(line);
        }

        return lines;
    }

    /** The good: knockback resistance and fall damage reduction, as percentages. */
    public static List<Component> good(int level) {
        TipsyLevels.Level at = TipsyLevels.at(level);
        List<Component> lines = new ArrayList<>();
        // A level of zero or below has no good lines, although at() would still return SOBER for
        // it.
        if (level <= 0) return lines;

        TipsyLevels.Courage courage = at.courage();
        if (courage.knockbackResistance() > 0.0) {
            lines.add(Component.translatable(KEY + "knockback_resistance", percent(courage.knockbackResistance()))
                    .withStyle(ChatFormatting.BLUE));
        }
        if (courage.fallDamageReduction() > 0.0) {
            lines.add(Component.translatable(KEY + "fall_damage", percent(courage.fallDamageReduction()))
                    .withStyle(ChatFormatting.BLUE));
        }

        return lines;
    }

    /** The bad: one word for each drawback the level brings, skipping those turned off in the config. */
    public static List<Component> drawbacks(int level) {
        TipsyLevels.Level at = TipsyLevels.at(level);
        List<Component> words = new ArrayList<>();
        if (level <= 0) return words;

        // Each drawback is listed only where the level has it; most are also dropped when the
        // config turns them off.
        if (at.chat().slurs() && TipsyConfig.slurredChat()) words.add(word("slurred"));
        if (at.rules().rowdy() && TipsyConfig.rowdy()) words.add(word("rowdy"));
        // Losing buffs and being slower are listed whatever the config says.
        if (!at.rules().buffs()) words.add(word("no_buffs"));
        if (TipsyEffect.heavyLegs(level) > 0.0f) words.add(word("slower"));
        if (at.rules().cutOff() && TipsyConfig.cutOff()) words.add(word("cut_off"));

        // Tripping is listed only alongside stumbling, and only where the level can trip.
        if (at.legs().unsteady() && TipsyConfig.stumbling()) {
            words.add(word("stumbling"));
            if (at.legs().tripOneIn() > 0) words.add(word("tripping"));
        }

        return words;
    }

    /** A 0-1 share as a whole percentage. */
    private static String percent(double share) {
        // Math.round rounds halves up: 0.15 gives "15", and 0.125 gives "13".
        return Long.toString(Math.round(share * 100.0));
    }

    /** One translatable word under the info key. */
    private static Component word(String what) {
        return Component.translatable(KEY + what);
    }
}
