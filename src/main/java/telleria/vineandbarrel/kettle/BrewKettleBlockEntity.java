/*
 * Holds a brewing kettle's nine slots and runs its brewing on the server tick. Each server tick
 * rematches the ingredient grid against brewing recipes when the contents changed, or else every
 * twenty ticks. While the kettle's bottom blocks are heated, it advances a batch timer; when the
 * timer runs out, it takes the ingredient sets out of the grid, adds their servings to the brew
 * slot and records the recipe so experience can be paid later. The same tick fills waiting bottles
 * and buckets from the brew, syncs the quiet flag to clients, and writes the fill level or gauge
 * level into block states. Kettles that join into a big one pool their contents through merge and
 * load, and saving stores the brew's real count beside a capped stack count.
 */
package telleria.vineandbarrel.kettle;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telleria.vineandbarrel.advancement.VBAdvancements;
import telleria.vineandbarrel.inventory.ItemSlots;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.world.village.TavernKeeper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The kettle's contents and its brewing. Nine slots: 0-5 the ingredient grid, 6 the brew (its
 * count is the servings, which may exceed a stack in a big kettle), 7 empty containers waiting to
 * be filled and 8 the filled ones. A heated kettle brews a matching {@link BrewingRecipe} over its
 * brewing time; waiting bottles and buckets are filled from the brew every tick.
 *
 * <p>Only the controller of a big kettle carries this block entity, for the whole kettle.
 */
public class BrewKettleBlockEntity extends BlockEntity implements MenuProvider {
    /** Servings each block of a kettle holds: a single holds 64, a big kettle 512. */
    public static final int SERVINGS_PER_BLOCK = 64;
    /**
     * The grid takes slots 0 to GRID_SIZE - 1, and every loop over the grid counts from 0 to
     * GRID_SIZE, so the special slots must keep their indices above it.
     */
    public static final int GRID_SIZE = 6;
    public static final int BREW_SLOT = 6;
    public static final int CONTAINER_SLOT = 7;
    public static final int OUTPUT_SLOT = 8;
    public static final int INVENTORY_SIZE = 9;
    /** Ticks between matches of the grid when nothing reported a change. */
    private static final int REMATCH_TICKS = 20;
    /** Ticks between checks that a tavern keeper can claim this kettle. */
    private static final int JOB_SITE_TICKS = 100;
    /** The largest count an item stack saves with, so the brew's count is saved beside it. */
    private static final int MAX_SAVED_COUNT = 99;
    /**
     * Maps a recipe identifier to the number of sets of that recipe brewed since experience was
     * last paid out.
     */
    private static final Codec<Map<Identifier, Integer>> RECIPES_USED_CODEC = Codec.unboundedMap(Identifier.CODEC, Codec.INT);

    /**
     * The field initialiser calls createHandler, whose anonymous handler reads this kettle's
     * fields and calls its changed() on every slot change.
     */
    private final ItemSlots inventory = createHandler();
    /**
     * The filled bucket handed out for four servings of the current brew, always kept at one item.
     * setBrew clears it for an empty brew and takeServings clears it when the last serving goes.
     */
    private ItemStack bucketForm = ItemStack.EMPTY;
    /**
     * Counts up once per heated tick while a batch runs. Both this and brewTimeTotal are 0 when no
     * batch is running.
     */
    private int brewTime;
    /**
     * Fixed when a batch starts, from the recipe's time, the number of sets and the number of
     * heated blocks.
     */
    private int brewTimeTotal;
    /** How many sets of ingredients the running batch brews at once. */
    private int batchSets;
    /**
     * finish adds to this, merge sums it across kettles, and it is cleared once the experience is
     * popped.
     */
    private final Map<Identifier, Integer> recipesUsed = new HashMap<>();
    /**
     * The number of players with the menu open. The lid stands open while this is above zero.
     */
    private int openCount;
    /**
     * The server's last computed quiet state. The update tag carries it to clients, which skip
     * steam while it is true.
     */
    private boolean quiet = true;
    /** Set on every content change, so the next tick matches the grid again. */
    private boolean dirty = true;
    /**
     * Counts ticks since the last match. It is reset every time a match runs.
     */
    private int ticksSinceMatch;
    /**
     * The last matched recipe, or null when the grid is empty or nothing matches. The quiet check
     * and menu data index 3 read it.
     */
    private @Nullable RecipeHolder<BrewingRecipe> matched;

    /**
     * The live values the menu shows, read straight from the kettle. Index 3 is 1 only when the
     * grid holds items that match no recipe.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> brewTime;
                case 1 -> brewTimeTotal;
                case 2 -> getServings();
                case 3 -> hasIngredients() && matched == null ? 1 : 0;
                case 4 -> capacity();
                case 5 -> shape().blocks();
                default -> 0;
            };
        }

        // Writes from the menu are ignored, because every value is derived from the kettle itself.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must equal the number of indices get handles, 0 through 5.
            return 6;
        }
    };

    public BrewKettleBlockEntity(BlockPos pos, BlockState state) {
        super(KettleRegistry.BREW_KETTLE_BE.get(), pos, state);
    }

    private ItemSlots createHandler() {
        return new ItemSlots(INVENTORY_SIZE) {
            @Override
            public boolean isValid(int index, ItemStack stack) {
                // Only the waiting-container slot has an insertion rule. Every other slot, and
                // emptying any slot, accepts anything.
                if (stack.isEmpty() || index != CONTAINER_SLOT) {
                    return true;
                }
                // Containers wait in one kind at a time.
                ItemStack waiting = getStack(CONTAINER_SLOT);
                // For example, bottles waiting in slot 7 refuse a bucket until the last bottle has
                // been filled and taken.
                return stack.is(KettleTags.KETTLE_CONTAINERS) && (waiting.isEmpty() || waiting.is(stack.getItem()));
            }

            @Override
            public int getCapacity(int index, ItemStack stack) {
                // The brew slot's limit is capacity(), 64 per block. A big kettle of eight blocks
                // can therefore hold 512 servings in one stack.
                return index == BREW_SLOT ? capacity() : super.getCapacity(index, stack);
            }

            @Override
            protected void onContentsChanged(int index, ItemStack previousContents) {
                // The kettle's own ticking writes its slots through this handler too, so any
                // change it makes also triggers a rematch on the next tick.
                changed();
            }
        };
    }

    // -- automation rules --

    /** The side automation is treated as coming from; unsided access counts as the bottom. */
    public static Direction automationSide(@Nullable Direction side) {
        // Because unsided access maps to the bottom, it gets the bottom's rights: it can take
        // filled containers out but cannot insert anything.
        return side == null ? Direction.DOWN : side;
    }

    /**
     * The top feeds ingredients into the grid and containers into the waiting slot; the sides
     * only containers; the bottom nothing.
     */
    public static boolean mayAutomationInsert(Direction side, int slot, ItemStack oneItem) {
        // Containers are kept out of the grid even from the top, so a bottle fed from above can
        // only enter slot 7. The brew and output slots accept nothing from any side, since both
        // are outside the grid.
        boolean container = oneItem.is(KettleTags.KETTLE_CONTAINERS);
        if (slot == CONTAINER_SLOT) {
            return container && side != Direction.DOWN;
        }
        return side == Direction.UP && slot < GRID_SIZE && !container;
    }

    /** Only filled containers leave, and only through the bottom; the brew itself never does. */
    public static boolean mayAutomationExtract(Direction side, int slot) {
        return side == Direction.DOWN && slot == OUTPUT_SLOT;
    }

    // -- static rules --

    /** The sight glass level for a single kettle's servings: one step per 16, at most 4. */
    public static int fillLevel(int servings) {
        // Example: 17 servings give ceil(17 / 16) = 2, 64 or more give 4, and 0 or a negative
        // count gives 0.
        return Math.min(4, Mth.positiveCeilDiv(Math.max(0, servings), 16));
    }

    /** The gauge level of a big kettle: 0 when empty, else 1 to 4 by the share of its capacity. */
    public static int gaugeLevel(int servings, int capacity) {
        // Example with MAX_LEVEL 4, as the comment above gives, and a capacity of 512: 1 serving
        // gives ceil(4 / 512) = 1, 200 give ceil(800 / 512) = 2, and 512 give 4. The clamp keeps
        // any nonzero brew at level 1 or above.
        return servings <= 0 ? 0 : Mth.clamp(Mth.positiveCeilDiv(BrewKettlePartBlock.MAX_LEVEL * servings, capacity), 1, BrewKettlePartBlock.MAX_LEVEL);
    }

    /** A kettle stays quiet (no steam, no boiling) with no brew and no batch that matches. */
    public static boolean staysQuiet(boolean hasIngredients, boolean matches, int servings) {
        // No heat is checked here. clientTick checks heat separately before it draws steam.
        return servings <= 0 && !matches;
    }

    // -- contents --

    public ItemSlots getInventory() {
        return this.inventory;
    }

    public ItemStack stackIn(int slot) {
        return this.inventory.copyStack(slot);
    }

    public void setStack(int slot, ItemStack stack) {
        this.inventory.set(slot, stack);
    }

    /** A copy of the brew; its count is the servings. */
    public ItemStack getBrew() {
        return stackIn(BREW_SLOT);
    }

    public ItemStack getBucketForm() {
        return this.bucketForm.copy();
    }

    public int getServings() {
        // The servings are simply the brew slot's count, which capacity() allows to exceed a
        // normal stack.
        return this.inventory.getAmount(BREW_SLOT);
    }

    public void setBrew(ItemStack brew, ItemStack bucket) {
        // An empty brew clears the bucket form, so a bucket can never be filled from a kettle that
        // holds no brew.
        this.bucketForm = brew.isEmpty() ? ItemStack.EMPTY : bucket.copyWithCount(1);
        this.inventory.set(BREW_SLOT, brew);
    }

    public int getBrewTime() {
        return this.brewTime;
    }

    public int getBrewTimeTotal() {
        return this.brewTimeTotal;
    }

    public boolean hasIngredients() {
        // Only slots 0 to 5 count, so waiting or filled containers do not make the kettle hold
        // ingredients.
        for (int i = 0; i < GRID_SIZE; i++) {
            if (!this.inventory.getStack(i).isEmpty()) return true;
        }
        return false;
    }

    /** The kettle's shape, read from its block: a single or the controller part of a big one. */
    public KettleShape shape() {
        BlockState state = getBlockState();
        // Any block that is not a BrewKettlePartBlock counts as a single kettle.
        return state.getBlock() instanceof BrewKettlePartBlock ? BrewKettlePartBlock.part(state).shape() : KettleShape.SINGLE;
    }

    public int capacity() {
        return SERVINGS_PER_BLOCK * shape().blocks();
    }

    /** How many of the kettle's bottom blocks stand over heat. */
    public int heatedBlocks() {
        // The level is null before the entity is placed, so an unplaced kettle reads as cold.
        if (this.level == null) return 0;
        // kettleAt finds the whole structure, so a big kettle counts the heat under each of its
        // bottom blocks, not only under the controller.
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleAt(this.level, this.worldPosition);
        if (kettle == null) return 0;
        int heated = 0;
        for (BlockPos bottom : kettle.bottom()) {
            if (KettleTags.isHeated(this.level, bottom)) heated++;
        }
        return heated;
    }

    public boolean isHeated() {
        return heatedBlocks() > 0;
    }

    /** Whether the kettle is quiet this tick: see {@link #staysQuiet(boolean, boolean, int)}. */
    public boolean staysQuiet() {
        return this.quiet;
    }

    public int getOpenCount() {
        return this.openCount;
    }

    /** 0 when empty, else 1 plus 14 times the average fullness of the nine slots. */
    public int comparatorSignal() {
        // Example: a single kettle holding only 32 of 64 servings has a fullness of 0.5, which
        // gives 1 + floor(14 * 0.5 / 9) = 1. Math.min caps each slot's share at 1.
        float fullness = 0;
        boolean any = false;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = this.inventory.getStack(i);
            if (stack.isEmpty()) continue;
            any = true;
            fullness += Math.min(1f, stack.getCount() / (float) this.inventory.getCapacity(i, stack));
        }
        return any ? 1 + Mth.floor(14 * fullness / INVENTORY_SIZE) : 0;
    }

    /**
     * Fills one container of {@code held} from the brew: a bottle takes one serving, a bucket four.
     * The container is used up only when filled. A player filling it gets the recipes and the
     * experience of what was brewed. Returns the filled item, or empty when nothing was served.
     */
    public ItemStack serveInto(ItemStack held, @Nullable Player player) {
        // An item that is neither a bottle nor a bucket needs 0 servings and is refused, and so is
        // a kettle short of servings, such as one with 3 left when a bucket needs 4.
        int needed = servingsFor(held);
        if (isRemoved() || needed == 0 || getServings() < needed) {
            return ItemStack.EMPTY;
        }
        ItemStack filled = filledFor(held);
        // A bucket with no stored bucket form gives an empty result here, so the serve is refused
        // before any servings are taken.
        if (filled.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The servings are taken only after filled has been built as its own copy, so takeServings
        // clearing the brew or the bucket form cannot empty the item being returned.
        takeServings(needed);
        held.consume(1, player);
        // Recipes and experience go only to a player on the server. Containers filled by
        // fillContainers never reach this point, so their recipes wait until a player serves or
        // the kettle is broken.
        if (player instanceof ServerPlayer server && this.level instanceof ServerLevel level) {
            server.awardRecipes(getUsedRecipesAndPopExperience(level, Vec3.atCenterOf(this.worldPosition)));
            // The recipes are cleared right after the award, so the same sets are never paid out
            // twice.
            clearUsedRecipes();
            VBAdvancements.award(VBAdvancements.BREWED, server);
        }
        return filled;
    }

    /** Servings a container takes: one for a bottle, four for a bucket, none for anything else. */
    private static int servingsFor(ItemStack container) {
        if (container.is(Items.GLASS_BOTTLE)) return 1;
        if (container.is(Items.BUCKET)) return 4;
        return 0;
    }

    private ItemStack filledFor(ItemStack container) {
        // A bucket gets the stored bucket form, and anything else gets one item of the brew
        // itself.
        return container.is(Items.BUCKET) ? this.bucketForm.copyWithCount(1) : getBrew().copyWithCount(1);
    }

    /** Takes servings off the brew; an emptied kettle forgets the brew and its bucket form. */
    private void takeServings(int servings) {
        // Example: 5 servings less a bucket's 4 leave 1. Taking all 5 would leave 0, which clears
        // both the brew slot and the bucket form rather than storing a zero-count stack.
        int left = getServings() - servings;
        if (left <= 0) {
            this.bucketForm = ItemStack.EMPTY;
            this.inventory.set(BREW_SLOT, ItemStack.EMPTY);
        } else {
            this.inventory.set(BREW_SLOT, getBrew().copyWithCount(left));
        }
    }

    // -- ticking --

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, BrewKettleBlockEntity kettle) {
        // Brewing runs before filling, so servings finished this tick can be bottled in the same
        // tick. The quiet check after both steps sees the final counts.
        kettle.brew(level);
        kettle.fillContainers();
        boolean quiet = staysQuiet(kettle.hasIngredients(), kettle.matched != null, kettle.getServings());
        if (quiet != kettle.quiet) {
            // The client draws the steam, so it hears of the change.
            kettle.quiet = quiet;
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
        // Runs every tick, but showState changes a block only when the shown level or lid state
        // differs from what the block already has.
        kettle.showState(level, pos, state);
        // Runs at game times divisible by 100, so every kettle checks in on the same ticks.
        if (level.getGameTime() % JOB_SITE_TICKS == 0) {
            TavernKeeper.ensureJobSite(level, pos, state);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, BrewKettleBlockEntity kettle) {
        // The client trusts the synced quiet flag but checks heat itself. The random roll emits
        // steam on about one tick in four.
        if (kettle.quiet || !kettle.isHeated() || level.getRandom().nextInt(4) != 0) {
            return;
        }
        KettleMultiblock.Kettle shape = KettleMultiblock.kettleOf(state, pos);
        if (shape != null) {
            Vec3 top = shape.chimneyTop(level);
            level.addParticle(KettleRegistry.STEAM.get(), top.x, top.y, top.z, 0.0, 0.05, 0.0);
        }
    }

    /** Matches the grid when it changed or now and then, and brews the matched batch over heat. */
    private void brew(ServerLevel level) {
        // On a dirty tick the short circuit skips the increment. The counter restarts at 0 after
        // every match, so a kettle with no reported changes still rematches every 20 ticks.
        if (this.dirty || ++this.ticksSinceMatch >= REMATCH_TICKS) {
            this.dirty = false;
            this.ticksSinceMatch = 0;
            // The previous match is kept so the batch timer can be reset when the grid turns into
            // a different recipe.
            RecipeHolder<BrewingRecipe> brewing = this.matched;
            // An empty grid skips the recipe lookup entirely.
            this.matched = hasIngredients()
                    ? level.recipeAccess().getRecipeFor(KettleRegistry.BREWING.get(), new KettleRecipeInput(this.inventory), level).orElse(null)
                    : null;
            // A batch in progress starts over when the grid's recipe is no longer the one it brewed.
            if (brewing != null && this.matched != null && !brewing.id().equals(this.matched.id())) this.brewTime = 0;
        }
        // Heat and sets are checked every tick, so putting out the fire or emptying the grid
        // resets progress to zero rather than pausing it.
        int heated = heatedBlocks();
        int sets = this.matched == null ? 0 : sets(this.matched.value());
        if (heated == 0 || sets == 0) {
            this.brewTime = 0;
            this.brewTimeTotal = 0;
            return;
        }
        // The total is fixed once, at the start of a batch. Example: a brewing time of 200 with 3
        // sets over 2 heated blocks gives 200 * 3 / 2 = 300 ticks, and the max keeps the total at
        // 1 or above so a batch always ends.
        if (this.brewTime == 0 || this.brewTimeTotal == 0) {
            // More sets take longer, more fires under a big kettle less.
            this.batchSets = sets;
            this.brewTimeTotal = Math.max(1, this.matched.value().brewingTime() * sets / heated);
        }
        if (++this.brewTime >= this.brewTimeTotal) {
            // Ingredients may have been taken out since the batch started, so finish brews no more
            // than the sets available now. The max floors batchSets at 1.
            finish(level, this.matched, Math.min(sets, Math.max(1, this.batchSets)));
            this.brewTime = 0;
            this.brewTimeTotal = 0;
        }
    }

    /**
     * How many sets of the recipe the grid gives for one batch, at most one per block of the
     * kettle, and no more than fit beside the brew; 0 when another brew is in the kettle.
     */
    private int sets(BrewingRecipe recipe) {
        ItemStack brew = getBrew();
        ItemStack result = recipe.result();
        if (!brew.isEmpty() && !ItemStack.isSameItemSameComponents(brew, result)) {
            return 0;
        }
        // room is the number of whole sets that still fit. Example: capacity 64, 60 servings
        // already in the kettle and 3 servings per set give (64 - 60) / 3 = 1. The max keeps a
        // recipe of 0 servings from dividing by zero.
        int room = (capacity() - getServings()) / Math.max(1, recipe.servings());
        // The sets are counted on a copy, so counting uses up nothing from the real grid.
        ItemSlots grid = copyOfGrid();
        int sets = 0;
        // Each call to consume removes one set from the copy. The loop stops when the copy runs
        // out, when the kettle's block count is reached, or when room is used up, so a single
        // kettle brews one set per batch.
        while (sets < shape().blocks() && sets < room && consume(recipe, grid, null)) {
            sets++;
        }
        return sets;
    }

    private ItemSlots copyOfGrid() {
        // A separate handler filled with setQuietly, so its changes never reach this kettle's
        // changed().
        ItemSlots grid = new ItemSlots(GRID_SIZE);
        for (int i = 0; i < GRID_SIZE; i++) {
            grid.setQuietly(i, this.inventory.copyStack(i));
        }
        return grid;
    }

    /** Takes one set of the recipe out of the grid; remainders go to {@code remainders} if given. */
    private static boolean consume(BrewingRecipe recipe, ItemSlots grid, @Nullable List<ItemStack> remainders) {
        // consumption gives, slot by slot, how many items one set takes, or null when the grid
        // cannot supply a full set.
        int[] used = recipe.consumption(new KettleRecipeInput(grid));
        if (used == null) {
            return false;
        }
        for (int i = 0; i < used.length; i++) {
            if (used[i] == 0) continue;
            ItemStack stack = grid.getStack(i);
            if (remainders != null) {
                // Read from the stack before its count is reduced. For every item used, one
                // remainder is made from the platform's template.
                ItemStackTemplate remainder = Services.PLATFORM.craftingRemainder(stack);
                if (remainder != null) {
                    for (int n = 0; n < used[i]; n++) remainders.add(remainder.create());
                }
            }
            // A slot used down to zero becomes an empty stack.
            grid.setQuietly(i, stack.copyWithCount(stack.getCount() - used[i]));
        }
        return true;
    }

    /** Uses up the sets, adds their servings to the brew and drops the ingredients' remainders. */
    private void finish(ServerLevel level, RecipeHolder<BrewingRecipe> holder, int sets) {
        BrewingRecipe recipe = holder.value();
        // The consumption is repeated on a fresh copy, this time collecting remainders. The real
        // grid is written back only if at least one set came out.
        ItemSlots grid = copyOfGrid();
        List<ItemStack> remainders = new ArrayList<>();
        int done = 0;
        while (done < sets && consume(recipe, grid, remainders)) {
            done++;
        }
        if (done == 0) {
            return;
        }
        for (int i = 0; i < GRID_SIZE; i++) {
            this.inventory.set(i, grid.getStack(i));
        }
        for (ItemStack remainder : remainders) {
            Containers.dropItemStack(level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 1.0,
                    this.worldPosition.getZ() + 0.5, remainder);
        }
        // Example: 10 servings already in the kettle plus 2 sets of 4 servings give 18. The brew
        // is rebuilt from the recipe result, which sets() has already checked against any brew in
        // the slot.
        setBrew(recipe.result().copyWithCount(getServings() + recipe.servings() * done), recipe.bucket());
        // The count is in sets, not batches, so the experience paid later scales with every set
        // brewed.
        this.recipesUsed.merge(holder.id().identifier(), done, Integer::sum);
        level.playSound(null, this.worldPosition, KettleRegistry.BREW_FINISHED.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    /** Fills as many waiting containers as the brew and the output slot allow. */
    private void fillContainers() {
        // Each pass fills one container. The loop ends when the waiting containers run out, the
        // brew runs short, or the output slot is full.
        while (true) {
            ItemStack waiting = this.inventory.getStack(CONTAINER_SLOT);
            int needed = servingsFor(waiting);
            if (needed == 0 || getServings() < needed) {
                return;
            }
            ItemStack filled = filledFor(waiting);
            ItemStack output = this.inventory.getStack(OUTPUT_SLOT);
            // && binds before ||, so an empty output always fits. Otherwise the filled item must
            // be the same item and the output must have room below both its stack size and the
            // slot's limit.
            boolean fits = output.isEmpty() || ItemStack.isSameItemSameComponents(output, filled)
                    && output.getCount() < Math.min(output.getMaxStackSize(), this.inventory.getCapacity(OUTPUT_SLOT, output));
            // filled is empty for a bucket when no bucket form is stored, which ends the loop
            // before any servings are taken.
            if (filled.isEmpty() || !fits) {
                return;
            }
            takeServings(needed);
            this.inventory.set(CONTAINER_SLOT, waiting.copyWithCount(waiting.getCount() - 1));
            this.inventory.set(OUTPUT_SLOT, output.isEmpty() ? filled : output.copyWithCount(output.getCount() + 1));
        }
    }

    /** Keeps the sight glass (single) or the gauge (big kettle) and the lid in step. */
    private void showState(ServerLevel level, BlockPos pos, BlockState state) {
        // A single kettle shows its fill level and its lid on its own block state. The block is
        // set only when that state changes.
        if (state.getBlock() instanceof BrewKettleBlock) {
            BlockState shown = state.setValue(BrewKettleBlock.FILL, fillLevel(getServings()))
                    .setValue(BrewKettleBlock.OPEN, this.openCount > 0);
            if (shown != state) {
                level.setBlock(pos, shown, Block.UPDATE_CLIENTS);
            }
            return;
        }
        // A big kettle shows its level on a separate gauge block found through the multiblock. If
        // that block lacks LEVEL, nothing is set.
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
        if (kettle != null) {
            BlockPos gauge = kettle.gauge();
            BlockState gaugeState = level.getBlockState(gauge);
            int shown = gaugeLevel(getServings(), capacity());
            if (gaugeState.hasProperty(BrewKettlePartBlock.LEVEL) && gaugeState.getValue(BrewKettlePartBlock.LEVEL) != shown) {
                level.setBlock(gauge, gaugeState.setValue(BrewKettlePartBlock.LEVEL, shown), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Marks the change, lets comparators read it and sends it to clients. */
    private void changed() {
        // The next tick rematches the grid. Neighbours are told because comparatorSignal reads
        // every slot.
        this.dirty = true;
        super.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            this.level.updateNeighbourForOutputSignal(this.worldPosition, getBlockState().getBlock());
        }
    }

    // -- the menu --

    public void startOpen(Player player) {
        // Only the first player to open the menu lifts the lid, and only the last to close it
        // shuts it.
        if (this.openCount++ == 0) {
            lid(true);
        }
    }

    public void stopOpen(Player player) {
        // The guard keeps a close without a matching open from pushing the count below zero.
        if (this.openCount > 0 && --this.openCount == 0) {
            lid(false);
        }
    }

    /** Lifts or shuts the lid of a single kettle right away. */
    private void lid(boolean open) {
        BlockState state = getBlockState();
        // Only BrewKettleBlock states have a lid, so big kettle parts are left alone. UPDATE_ALL
        // also notifies neighbours, unlike the ticking code's UPDATE_CLIENTS.
        if (this.level != null && state.getBlock() instanceof BrewKettleBlock && state.getValue(BrewKettleBlock.OPEN) != open) {
            this.level.setBlock(this.worldPosition, state.setValue(BrewKettleBlock.OPEN, open), Block.UPDATE_ALL);
            this.level.playSound(null, this.worldPosition, (open ? KettleRegistry.LID_OPEN : KettleRegistry.LID_CLOSE).get(),
                    SoundSource.BLOCKS, 0.5f, 1.0f);
        }
    }

    /** The single kettle's name, which every part of a big kettle shares. */
    public Component getName() {
        return KettleRegistry.singleOf(getBlockState().getBlock()).getName();
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new BrewKettleMenu(containerId, inventory, this, this.data);
    }

    // -- joining, splitting and breaking --

    /**
     * The pooled contents of kettles joining into one, or null when their brews differ. What
     * does not fit in the joined kettle's slots spills.
     */
    public static @Nullable Merged merge(List<BrewKettleBlockEntity> kettles) {
        // The first pass pools the brews: servings add up and the last kettle's bucket form is
        // kept. Any two differing brews end the join with null before anything else is pooled.
        ItemStack brew = ItemStack.EMPTY;
        ItemStack bucket = ItemStack.EMPTY;
        int servings = 0;
        for (BrewKettleBlockEntity kettle : kettles) {
            ItemStack own = kettle.getBrew();
            if (own.isEmpty()) continue;
            if (!brew.isEmpty() && !ItemStack.isSameItemSameComponents(brew, own)) {
                return null;
            }
            brew = own;
            bucket = kettle.getBucketForm();
            servings += own.getCount();
        }
        // A mutable list of six empty stacks for pack to fill.
        List<ItemStack> grid = new ArrayList<>(NonNullList.withSize(GRID_SIZE, ItemStack.EMPTY));
        List<ItemStack> spills = new ArrayList<>();
        ItemStack containers = ItemStack.EMPTY;
        ItemStack output = ItemStack.EMPTY;
        Map<Identifier, Integer> recipes = new HashMap<>();
        // Slot limits for packing come from the first kettle's handler. An empty list gets a plain
        // handler instead.
        ItemSlots capacities = kettles.isEmpty() ? new ItemSlots(INVENTORY_SIZE) : kettles.getFirst().inventory;
        for (BrewKettleBlockEntity kettle : kettles) {
            for (int i = 0; i < GRID_SIZE; i++) {
                ItemStack stack = kettle.stackIn(i);
                // One item at a time, so exactly what doesn't fit spills.
                for (int n = 0; n < stack.getCount(); n++) {
                    if (!KettleMultiblock.pack(List.of(stack.copyWithCount(1)), grid, capacities)) {
                        // Example: for 10 items of which 7 fit, the eighth pack fails at n = 7 and
                        // the remaining 10 - 7 = 3 spill.
                        spills.add(stack.copyWithCount(stack.getCount() - n));
                        break;
                    }
                }
            }
            // Containers and filled output pool across kettles. A stack of a different item, or
            // anything past the stack size, spills.
            containers = pool(containers, kettle.stackIn(CONTAINER_SLOT), spills);
            output = pool(output, kettle.stackIn(OUTPUT_SLOT), spills);
            // The brewed-recipe counts are summed, so the joined kettle still owes every kettle's
            // experience.
            kettle.recipesUsed.forEach((id, count) -> recipes.merge(id, count, Integer::sum));
        }
        return new Merged(brew.isEmpty() ? ItemStack.EMPTY : brew.copyWithCount(servings), bucket, grid,
                containers, output, recipes, spills);
    }

    /** Adds {@code add} to a pooled stack of the same item; what doesn't join it spills. */
    private static ItemStack pool(ItemStack pooled, ItemStack add, List<ItemStack> spills) {
        if (add.isEmpty()) return pooled;
        if (pooled.isEmpty()) return add;
        if (!ItemStack.isSameItemSameComponents(pooled, add)) {
            spills.add(add);
            return pooled;
        }
        // Example: 60 bottles pooled, 10 added and a stack size of 64 give kept = 4, so 6 spill
        // and the pool becomes 64.
        int kept = Math.min(add.getCount(), pooled.getMaxStackSize() - pooled.getCount());
        if (kept < add.getCount()) spills.add(add.copyWithCount(add.getCount() - kept));
        return pooled.copyWithCount(pooled.getCount() + kept);
    }

    /** What kettles joining into a big kettle pool, and what spills because it does not fit. */
    public record Merged(ItemStack brew, ItemStack bucket, List<ItemStack> grid, ItemStack containers,
            ItemStack output, Map<Identifier, Integer> recipes, List<ItemStack> spills) {
    }

    /** Takes the pooled contents of a join. */
    public void load(Merged merged) {
        // Every grid slot is replaced, including with empties, so nothing from before the join
        // stays in the grid.
        for (int i = 0; i < GRID_SIZE; i++) {
            this.inventory.set(i, merged.grid().get(i));
        }
        this.inventory.set(CONTAINER_SLOT, merged.containers());
        this.inventory.set(OUTPUT_SLOT, merged.output());
        setBrew(merged.brew(), merged.bucket());
        // Replaced, not added to, by the counts merge summed.
        this.recipesUsed.clear();
        this.recipesUsed.putAll(merged.recipes());
    }

    /** Empties every slot and forgets the brew and the running batch. */
    public void clearContent() {
        this.inventory.clearContent();
        this.bucketForm = ItemStack.EMPTY;
        this.brewTime = 0;
        this.brewTimeTotal = 0;
    }

    /** Everything but the brew, which stays in the kettle item. */
    public NonNullList<ItemStack> getDroppableInventory() {
        // The brew slot is skipped. The other eight slots are listed in slot order, empty ones
        // included.
        NonNullList<ItemStack> drops = NonNullList.create();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (i != BREW_SLOT) drops.add(stackIn(i));
        }
        return drops;
    }

    /** The recipes brewed since the last award, with their experience popped at {@code pos}. */
    public List<RecipeHolder<?>> getUsedRecipesAndPopExperience(ServerLevel level, Vec3 pos) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        // Ids with no recipe in the level are skipped and pay no experience.
        this.recipesUsed.forEach((id, count) -> level.recipeAccess()
                .byKey(ResourceKey.create(Registries.RECIPE, id))
                .ifPresent(holder -> {
                    recipes.add(holder);
                    if (holder.value() instanceof BrewingRecipe brewing) {
                        // Whole points, plus the fraction as a chance of one more.
                        float experience = count * brewing.experience();
                        int points = Mth.floor(experience);
                        if (level.getRandom().nextFloat() < experience - points) points++;
                        ExperienceOrb.award(level, pos, points);
                    }
                }));
        return recipes;
    }

    public void clearUsedRecipes() {
        this.recipesUsed.clear();
    }

    /**
     * A removed single drops everything but its brew, which its dropped item carries; a big
     * kettle's controller removed other than by a player splits the rest into singles.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Nothing happens while KettleMultiblock reports converting, or on the client.
        if (KettleMultiblock.isConverting() || !(this.level instanceof ServerLevel level)) {
            return;
        }
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
        // A big kettle's controller drops nothing here. It passes itself to split, and only when
        // the rest of the structure is still intact.
        if (kettle != null && kettle.isBig()) {
            if (KettleMultiblock.restIntact(level, kettle, pos)) {
                KettleMultiblock.split(level, kettle, this, state.getBlock(), pos, false);
            }
            return;
        }
        // A single kettle, or one whose structure can no longer be found, drops its eight non-brew
        // slots and pays out its experience.
        Containers.dropContents(level, pos, getDroppableInventory());
        getUsedRecipesAndPopExperience(level, Vec3.atCenterOf(pos));
        // These slots are emptied without change callbacks so that the dropped items are not also
        // kept here. The brew stays, for collectImplicitComponents to put on the dropped item.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (i != BREW_SLOT) this.inventory.setQuietly(i, ItemStack.EMPTY);
        }
        // Cleared after the payout, so the experience is not paid again.
        this.recipesUsed.clear();
    }

    // -- saving and syncing --

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // A kettle item without contents loads as an empty kettle.
        KettleContents contents = components.getOrDefault(KettleRegistry.KETTLE_CONTENTS.get(), KettleContents.EMPTY);
        setBrew(contents.brew(), contents.bucket());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An emptied kettle drops without contents.
        if (getServings() > 0) {
            components.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(getBrew(), this.bucketForm));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.inventory.deserialize(input.childOrEmpty("Inventory"));
        // The brew saves with a capped count; its real count is saved beside it.
        ItemStack brew = this.inventory.getStack(BREW_SLOT);
        // A save without a Servings key, written when the brew was 99 or less, keeps the stack's
        // own count.
        int servings = input.getIntOr("Servings", brew.getCount());
        if (!brew.isEmpty()) {
            this.inventory.setQuietly(BREW_SLOT, brew.copyWithCount(servings));
        }
        // A missing BucketForm loads as empty, matching saveAdditional, which skips an empty one.
        this.bucketForm = input.read("BucketForm", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        this.brewTime = input.getIntOr("BrewTime", 0);
        this.brewTimeTotal = input.getIntOr("BrewTimeTotal", 0);
        this.recipesUsed.clear();
        this.recipesUsed.putAll(input.read("RecipesUsed", RECIPES_USED_CODEC).orElse(Map.of()));
        // saveAdditional never writes Quiet; only the update tag carries it, so an ordinary load
        // keeps the current value.
        this.quiet = input.getBooleanOr("Quiet", this.quiet);
        // matched is not saved, so the first tick after loading must match the grid again.
        this.dirty = true;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The slots are copied into a throwaway handler, so capping the brew's count never touches
        // the live slot.
        ItemSlots saved = new ItemSlots(INVENTORY_SIZE);
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            saved.setQuietly(i, this.inventory.getStack(i));
        }
        int servings = getServings();
        // Example: 300 servings save as a stack of 99 plus Servings 300, while 40 servings save as
        // they are with no Servings key.
        if (servings > MAX_SAVED_COUNT) {
            saved.setQuietly(BREW_SLOT, getBrew().copyWithCount(MAX_SAVED_COUNT));
            output.putInt("Servings", servings);
        }
        saved.serialize(output.child("Inventory"));
        if (!this.bucketForm.isEmpty()) {
            output.store("BucketForm", ItemStack.CODEC, this.bucketForm);
        }
        output.putInt("BrewTime", this.brewTime);
        output.putInt("BrewTimeTotal", this.brewTimeTotal);
        if (!this.recipesUsed.isEmpty()) {
            output.store("RecipesUsed", RECIPES_USED_CODEC, this.recipesUsed);
        }
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The saved contents, plus whether the kettle steams, for the client. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly carries the slots, the brew's real count and the bucket form. Quiet is
        // added for the client's loadAdditional to read.
        CompoundTag tag = saveCustomOnly(registries);
        tag.putBoolean("Quiet", this.quiet);
        return tag;
    }
}
