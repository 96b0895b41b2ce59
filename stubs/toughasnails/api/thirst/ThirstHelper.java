// Stand-in for Tough As Nails' ThirstHelper: only what this mod calls, and the thirst a drink restores by TAN's item tags.
package toughasnails.api.thirst;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ThirstHelper {
    private static final Map<Player, IThirst> THIRST = new WeakHashMap<>();

    private ThirstHelper() {
    }

    /**
     * Always true in this stub, unlike Tough As Nails, where a config option can turn thirst off.
     */
    public static boolean isThirstEnabled() {
        return true;
    }

    /** Each player's thirst, kept here as plain state (starts full: 20 thirst, 2 hydration). */
    public static IThirst getThirst(Player player) {
        // Kept in a weak map keyed by the Player object, so nothing is saved and a new Player
        // object starts full again.
        return THIRST.computeIfAbsent(player, p -> new Data());
    }

    /**
     * A player finished using the stack: an item in {@code #toughasnails:thirst/<n>_thirst_drinks} restores n thirst
     * (up to 20), and with {@code #toughasnails:hydration/<p>_hydration_drinks} p percent of it, doubled, as
     * hydration, which never passes the thirst.
     */
    public static void drink(Player player, ItemStack stack) {
        int thirst = tagged(stack, "thirst");
        if (thirst == 0) return;
        IThirst data = getThirst(player);
        data.setThirst(Math.min(data.getThirst() + thirst, 20));
        data.setHydration(Math.min(data.getHydration() + thirst * tagged(stack, "hydration") / 100f * 2f, data.getThirst()));
    }

    /** The n of the stack's {@code toughasnails:<kind>/<n>_<kind>_drinks} tag, or 0. */
    private static int tagged(ItemStack stack, String kind) {
        Pattern name = Pattern.compile(kind + "/(\\d+)_" + kind + "_drinks");
        return stack.getItemHolder().tags().filter(tag -> tag.location().getNamespace().equals("toughasnails"))
                .map(tag -> name.matcher(tag.location().getPath())).filter(Matcher::matches)
                .mapToInt(match -> Integer.parseInt(match.group(1))).findFirst().orElse(0);
    }

    private static final class Data implements IThirst {
        private int thirst = 20;
        private float hydration = 2.0F;

        @Override public int getThirst() { return thirst; }
        @Override public void setThirst(int thirst) { this.thirst = thirst; }
        @Override public float getHydration() { return hydration; }
        @Override public void setHydration(float hydration) { this.hydration = hydration; }
    }
}
