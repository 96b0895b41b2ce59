// Stand-in for JEI's IIngredientAcceptor: only what this mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS add(ItemStack itemStack);

    THIS add(ItemLike itemLike);

    THIS add(Ingredient ingredient);
}
