/*
 * Makes horses and llamas treat barley as wheat and barley bales as hay blocks when eating, by
 * swapping the stack before vanilla eating logic reads it.
 */
package telleria.vineandbarrel.mixin;

import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin({AbstractHorse.class, Llama.class})
public abstract class HorseFoodMixin {
	// Replaces the method argument at entry, so the vanilla body only ever sees the substituted
	// stack.
	@ModifyVariable(at = @At("HEAD"), method = "handleEating", argsOnly = true)
	private ItemStack vineandbarrel$eatLikeVanilla(ItemStack itemStack) {
		if (itemStack.is(VBItems.BARLEY.get())) {
			// Only the count carries over; three barley become a fresh stack of three wheat with
			// no other data from the original.
			return new ItemStack(Items.WHEAT, itemStack.getCount());
		}
		if (itemStack.is((Item) VBItems.BARLEY_BALE.get())) {
			return new ItemStack(Items.HAY_BLOCK, itemStack.getCount());
		}
		// Any other item reaches vanilla unchanged.
		return itemStack;
	}
}
