// Stand-in for Homeostatic's DrinkableItemManager: only what this mod calls.
package homeostatic.common.item;

import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public final class DrinkableItemManager {
    private DrinkableItemManager() {
    }

    /** The drink values of a stack; this stand-in knows no drinks. */
    public static @Nullable DrinkableItem get(ItemStack stack) {
        return null;
    }
}
