// Stand-in for JEI's IGuiHelper: only what this mod calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableBuilder;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawableStatic createDrawable(Identifier texture, int u, int v, int width, int height);

    IDrawableBuilder drawableBuilder(Identifier texture, int u, int v, int width, int height);

    IDrawable createDrawableItemLike(ItemLike itemLike);

    IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);
}
