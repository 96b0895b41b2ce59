package telleria.vineandbarrel.drink;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.UseRemainder;

import org.jspecify.annotations.Nullable;

/**
 * Per-spot contents of a {@link PlacedDrinksBlock}: nothing, or a mug/glass, empty or full.
 * A drink counts as full in the vessel its use remainder turns into.
 */
public enum PlacedDrink implements StringRepresentable {
    /**
     * The serialized names are stored in saved block states, so renaming one breaks drinks that
     * are already placed.
     */
    NONE("none"),
    MUG("mug"),
    MUG_FULL("mug_full"),
    GLASS("glass"),
    GLASS_FULL("glass_full"),
    MUG_AGED("mug_aged"),
    GLASS_AGED("glass_aged");

    private final String name;

    PlacedDrink(String name) { this.name = name; }

    @Override
    public String getSerializedName() { return name; }

    /**
     * Aged drinks count as full, so they spill too.
     */
    public boolean isFull() { return this == MUG_FULL || this == GLASS_FULL || isAged(); }

    public boolean isAged() { return this == MUG_AGED || this == GLASS_AGED; }

    public boolean isMug() { return this == MUG || this == MUG_FULL || this == MUG_AGED; }

    /** Resolves the spot state for a stack, or {@code null} for anything that can't be placed. */
    public static @Nullable PlacedDrink of(ItemStack stack) {
        if (stack.isEmpty()) return null;
        if (stack.is(DrinkItems.MUG.get())) return MUG;
        if (stack.is(DrinkItems.WINE_GLASS.get())) return GLASS;
        // A filled drink can be placed only when its use remainder is a mug or a wine glass. With
        // no remainder, or any other remainder, of returns null.
        if (stack.getItem() instanceof DrinkItem drink) {
            UseRemainder remainder = stack.get(DataComponents.USE_REMAINDER);
            Item vessel = remainder == null ? null : remainder.convertInto().item().value();
            if (vessel == DrinkItems.MUG.get()) return drink.isAged() ? MUG_AGED : MUG_FULL;
            if (vessel == DrinkItems.WINE_GLASS.get()) return drink.isAged() ? GLASS_AGED : GLASS_FULL;
        }
        return null;
    }
}
