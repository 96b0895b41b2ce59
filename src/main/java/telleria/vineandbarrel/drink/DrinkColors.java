/*
 * Chooses a stack's liquid color: the drink's own color first, then the kettle base color, then
 * FALLBACK.
 */
package telleria.vineandbarrel.drink;

import telleria.vineandbarrel.kettle.BaseItems;

import net.minecraft.world.item.ItemStack;

/** Liquid colors of drinks and kettle bases. */
public final class DrinkColors {

    public static final int FALLBACK = 0xB8762E;

    private DrinkColors() {
    }

    public static int of(ItemStack stack) {
        if (stack.getItem() instanceof DrinkItem drink) {
            return drink.color();
        }
        int base = BaseItems.liquidColor(stack);
        // A result of -1 is treated as no base color.
        return base != -1 ? base : FALLBACK;
    }
}
