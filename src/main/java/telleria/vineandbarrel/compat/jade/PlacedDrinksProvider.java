package telleria.vineandbarrel.compat.jade;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.theme.IThemeHelper;

/**
 * Names the drink aimed at on placed drinks instead of the block: the spot under the
 * hit location, or, failing that, the first occupied spot.
 */
public enum PlacedDrinksProvider implements IBlockComponentProvider {

    INSTANCE;

    private static final Identifier UID = VineAndBarrel.id("placed_drinks");

    @Override
    public Identifier getUid() {
        return UID;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        ItemStack drink = aimed(accessor);

        if (!drink.isEmpty()) {
            // Replaces Jade's object name line with the drink's name, styled as a title.
            tooltip.replace(JadeIds.CORE_OBJECT_NAME,
                    IThemeHelper.get().title(drink.getHoverName()));
        }
    }

    /** The drink aimed at, or failing that any occupied spot. Empty when there is none. */
    static ItemStack aimed(BlockAccessor accessor) {
        // Anything but a placed-drinks entity gives EMPTY, so the block keeps its own name.
        if (!(accessor.getBlockEntity() instanceof PlacedDrinksBlockEntity drinks)) {
            return ItemStack.EMPTY;
        }

        // spotAt maps the hit location inside the block to the spot index being aimed at.
        ItemStack aimed = drinks.getItem(PlacedDrinksBlock.spotAt(accessor.getPosition(),
                accessor.getHitResult().getLocation()));

        if (!aimed.isEmpty()) {
            return aimed;
        }

        // Falls back to the first occupied spot of the four, in index order, so the name still
        // shows when aiming between drinks.
        for (int i = 0; i < PlacedDrinksBlock.SPOTS; i++) {
            if (!drinks.getItem(i).isEmpty()) {
                return drinks.getItem(i);
            }
        }

        return ItemStack.EMPTY;
    }
}
