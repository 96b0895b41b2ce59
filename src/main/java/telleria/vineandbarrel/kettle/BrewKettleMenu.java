/*
 * A menu that lays out the kettle's six slots (ids 0-5) and then the player's 27 main slots and 9
 * hotbar slots (6-41), and adds the six kettle data values so the getters can read them on both
 * sides. Shift-click moves stacks between the kettle range and the player range. A recipe-book
 * placement runs on a scratch copy of the kettle grid, and any slot that ends up different is
 * written back. On the server, the constructor calls startOpen and removed calls stopOpen, so
 * every open is paired with a close.
 */
package telleria.vineandbarrel.kettle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import telleria.vineandbarrel.inventory.ItemSlots;
import telleria.vineandbarrel.platform.Services;

import net.minecraft.core.BlockPos;
import net.minecraft.recipebook.ServerPlaceRecipe;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The kettle menu: the kettle's six slots, the player's inventory and the synced
 * kettle data (brew progress, servings, capacity, blocks and whether the
 * ingredients make nothing).
 */
public class BrewKettleMenu extends RecipeBookMenu {
    /**
     * The first player slot id, which is also the exclusive end of the kettle range;
     * quickMoveStack splits kettle slots from player slots at this id.
     */
    public static final int INDEX_INVENTORY = 6;
    public final BrewKettleBlockEntity blockEntity;
    public final ItemSlots inventory;
    private final ContainerData kettleData;
    private final ContainerLevelAccess access;
    private final Player player;
    protected final Level level;

    /** Resolves the block entity from the given position, with fresh data slots. */
    public BrewKettleMenu(int windowId, Inventory playerInventory, BlockPos pos) {
        // Fresh six-value data holder, filled by vanilla sync; index 0 is brew time, 1 total time,
        // 2 servings, 3 the makes-nothing flag, 4 capacity, 5 blocks.
        this(windowId, playerInventory, blockEntityFrom(playerInventory, pos),
                new SimpleContainerData(6));
    }

    /**
     * The common path: the data slots are added below so vanilla keeps them in
     * sync between server and client.
     */
    public BrewKettleMenu(int windowId, Inventory playerInventory, BrewKettleBlockEntity blockEntity,
            ContainerData kettleData) {
        super(KettleRegistry.BREW_KETTLE_MENU.get(), windowId);
        this.blockEntity = blockEntity;
        this.inventory = blockEntity.getInventory();
        this.kettleData = kettleData;
        this.player = playerInventory.player;
        this.level = playerInventory.player.level();
        // Throws if the block entity has no level yet, so a menu is never built for a kettle that
        // isn't placed.
        this.access = ContainerLevelAccess.create(Objects.requireNonNull(blockEntity.getLevel()),
                blockEntity.getBlockPos());
        // Two rows of three: slot id is row * 3 + column, so row 1, column 2 is id 5 at x 66, y
        // 35.
        for (int row = 0; row < 2; row++)
            for (int column = 0; column < 3; column++)
                this.addSlot(new ItemSlots.MenuSlot(this.inventory, row * 3 + column, 30 + column * 18, 17 + row * 18));
        // Slots 0-5 are the kettle, 6-32 the main inventory, 33-41 the hotbar.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                this.addSlot(new Slot(playerInventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        // The hotbar comes last, so it takes slot ids 33-41, matching inventory indices 0-8.
        for (int column = 0; column < 9; column++)
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        // Registered after the slots; the getters below read these values by index.
        this.addDataSlots(kettleData);
        // Server only, so the client-side menu never touches the open count.
        if (!level.isClientSide())
            blockEntity.startOpen(player);
    }

    /** Resolves the kettle's block entity from the synced position, failing loudly if it isn't one. */
    private static BrewKettleBlockEntity blockEntityFrom(Inventory playerInventory, BlockPos pos) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof BrewKettleBlockEntity kettle)
            return kettle;
        // A position that doesn't hold a kettle fails here rather than producing a menu with no
        // backing data.
        throw new IllegalStateException("Not a Brew Kettle: " + blockEntity);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide())
            this.blockEntity.stopOpen(player);
    }

    @Override
    public boolean stillValid(Player player) {
        // False once the kettle is removed or the player is too far from it, which makes vanilla
        // close the menu.
        return !this.blockEntity.isRemoved() && Container.stillValidBlockEntity(this.blockEntity, player);
    }

    /** Shift-click: kettle slots to the player, player slots to the kettle. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // 6 kettle + 27 main + 9 hotbar = 42, used as the exclusive end of the player range.
        int inventoryEnd = 42;
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            copy = stack.copy();
            // A kettle slot empties into player slots 6-41; any other slot fills kettle slots 0-5.
            // If nothing fits, EMPTY is returned.
            if (index < INDEX_INVENTORY) {
                if (!this.moveItemStackTo(stack, INDEX_INVENTORY, inventoryEnd, false))
                    return ItemStack.EMPTY;
            } else if (!this.moveItemStackTo(stack, 0, INDEX_INVENTORY, false))
                return ItemStack.EMPTY;
            if (stack.isEmpty())
                slot.set(ItemStack.EMPTY);
            else
                slot.setChanged();
            // An unchanged count means nothing moved, and returning EMPTY stops vanilla from
            // repeating the shift-click.
            if (stack.getCount() == copy.getCount())
                return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return copy;
    }

    // -- read the synced data (server snapshot / client mirror) --

    public int getBrewProgressScaled() {
        int time = this.kettleData.get(0);
        int total = this.kettleData.get(1);
        // Scales progress to 0-24; for example, time 50 of total 200 gives 50 * 24 / 200 = 6. The
        // zero checks avoid division by zero before a brew has started.
        return total != 0 && time != 0 ? time * 24 / total : 0;
    }

    public int getServings() {
        return this.kettleData.get(2);
    }

    public net.minecraft.world.item.ItemStack getBrew() {
        return this.blockEntity.getBrew();
    }

    public boolean isHeated() {
        return this.blockEntity.isHeated();
    }

    public int getCapacity() {
        // Clamped to at least 1, so a value of 0 (for example, before the first sync) reads as 1.
        return Math.max(1, this.kettleData.get(4));
    }

    public int getBlocks() {
        // Clamped to at least 1, as for capacity.
        return Math.max(1, this.kettleData.get(5));
    }

    public boolean ingredientsMakeNothing() {
        // Any nonzero value in index 3 counts as true.
        return this.kettleData.get(3) != 0;
    }

    /**
     * A recipe-book placement into the kettle's slots: the recipe is placed into a
     * copy of the six slots by the vanilla server placer, and every slot that
     * changed is written back to the kettle.
     */
    @Override
    public RecipeBookMenu.PostPlaceAction handlePlacement(boolean useMaxItems, boolean allowDroppingItemsToClear,
            RecipeHolder<?> recipe, ServerLevel level, Inventory playerInventory) {
        // Only brewing recipes are placed; other recipe types leave the kettle untouched.
        if (!(recipe.value() instanceof BrewingRecipe))
            return RecipeBookMenu.PostPlaceAction.NOTHING;
        @SuppressWarnings("unchecked")
        RecipeHolder<BrewingRecipe> brewing = (RecipeHolder<BrewingRecipe>) recipe;

        // Scratch grid seeded from the kettle's current stacks, so the placer never edits the
        // kettle directly.
        SimpleContainer grid = new SimpleContainer(BrewKettleBlockEntity.GRID_SIZE);
        List<Slot> gridSlots = new ArrayList<>(BrewKettleBlockEntity.GRID_SIZE);
        for (int i = 0; i < BrewKettleBlockEntity.GRID_SIZE; i++) {
            grid.setItem(i, this.blockEntity.stackIn(i));
            gridSlots.add(new Slot(grid, i, 0, 0));
        }
        // Lets the recipe's matches check read the scratch grid.
        RecipeInput gridInput = new RecipeInput() {
            @Override
            public ItemStack getItem(int index) {
                return grid.getItem(index);
            }

            @Override
            public int size() {
                return BrewKettleBlockEntity.GRID_SIZE;
            }
        };
        try {
            // Width 3 and height 2 match the kettle's slot layout, and the same scratch slots
            // serve as both the input and the slot list.
            return ServerPlaceRecipe.placeRecipe(new ServerPlaceRecipe.CraftingMenuAccess<>() {
                @Override
                public void fillCraftSlotsStackedContents(StackedItemContents stackedContents) {
                    for (int i = 0; i < BrewKettleBlockEntity.GRID_SIZE; i++)
                        stackedContents.accountSimpleStack(grid.getItem(i));
                }

                @Override
                public void clearCraftingContent() {
                    grid.clearContent();
                }

                @Override
                public boolean recipeMatches(RecipeHolder<BrewingRecipe> holder) {
                    return holder.value().matches(gridInput, level);
                }
            }, 3, 2, gridSlots, gridSlots, playerInventory, brewing, useMaxItems, allowDroppingItemsToClear);
        } finally {
            // Write back every slot the placement changed, even if it failed.
            for (int i = 0; i < BrewKettleBlockEntity.GRID_SIZE; i++) {
                ItemStack placed = grid.getItem(i);
                // Only stacks that differ from the kettle are set, through this menu's own slot,
                // and each one is copied off the scratch grid.
                if (!ItemStack.matches(placed, this.blockEntity.stackIn(i)))
                    this.slots.get(i).set(placed.copy());
            }
        }
    }

    /** Feeds the recipe book the contents of the kettle's own slots. */
    @Override
    public void fillCraftSlotsStackedContents(StackedItemContents contents) {
        // Accounts a copy of each of the six kettle stacks, so the recipe book sees the kettle's
        // own contents.
        for (int i = 0; i < BrewKettleBlockEntity.GRID_SIZE; i++)
            contents.accountSimpleStack(this.inventory.copyStack(i));
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        // Which recipe book type is used depends on the platform service.
        return Services.PLATFORM.brewingRecipeBookType();
    }
}
