package telleria.vineandbarrel.kettle;

import telleria.vineandbarrel.inventory.ItemSlots;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Adapts the kettle's six item slots for the recipe manager. */
public record KettleRecipeInput(ItemSlots handler) implements RecipeInput {
    @Override
    public ItemStack getItem(int slot) {
        return this.handler.getStack(slot);
    }

    @Override
    public int size() {
        // Recipe matching reads slots 0 to 5 of the handler, so it must hold at least six slots.
        return BrewKettleBlockEntity.GRID_SIZE;
    }
}
