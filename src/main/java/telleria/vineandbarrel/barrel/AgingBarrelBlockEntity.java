package telleria.vineandbarrel.barrel;

import com.mojang.logging.LogUtils;

import telleria.vineandbarrel.drink.DrinkColors;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.inventory.ItemSlots;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.hooks.DataPacketReceiver;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Unit;
import net.minecraft.world.Containers;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A barrel block entity which ages a single recipe-derived batch of drink.
 *
 * <p>A batch is a {@link BarrelContents}: the base, the stage durations and the servings held.
 * Age is derived, never counted: it is measured from two baselines latched when the barrel filled,
 * one against the game time and one against the day time. The larger of the two measures is the
 * age. The baselines are re-based every server tick so clock jumps do not move the age.
 */
public class AgingBarrelBlockEntity extends BlockEntity implements Nameable, DataPacketReceiver {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Servings the barrel holds at most. */
    public static final int CAPACITY = 8;

    /** Servings a bucket pours at once. */
    public static final int SERVINGS_PER_BUCKET = 4;

    public static final int INPUT_SLOT = 0;
    public static final int VESSEL_SLOT = 1;
    public static final int DRINK_SLOT = 2;
    public static final int CONTAINER_SLOT = 3;
    public static final int INVENTORY_SIZE = 4;

    static final int AGED_POP_WINDOW = 100;
    static final int TAP_TICKS = 8;

    private BarrelContents batch = BarrelContents.EMPTY;
    /** Game-time baseline latched at fill: age by game time = now - fillTime. */
    private long fillTime;

    /**
     * NO_DAY marks that there is no day baseline; age then follows game time alone.
     */
    private long fillDayTime = NO_DAY;
    private static final long NO_DAY = Long.MIN_VALUE;
    /** The largest baseline drift that is re-based without publishing a change. */
    private static final long RESYNC_JUMP = 20;

    /** Age held while this object has no world; -1 when live. */
    private long pausedAge = -1;
    /** Day time snapshotted at the start of a server tick. */
    private long tickToday;

    private boolean ticking;
    /** Whether the batch was poured in rather than stocked. */
    private boolean homeBrewed;
    /** Whether this barrel is marked as a tavern cask. */
    private boolean tavernCask;
    /** Save key of the tavern cask flag. */
    public static final String TAVERN_CASK = "TavernCask";

    private @Nullable Component customName;

    private final ItemSlots inventory = createHandler();

    public AgingBarrelBlockEntity(BlockPos pos, BlockState blockState) {
        super(BarrelRegistry.AGING_BARREL_BE.get(), pos, blockState);
    }

    /** Automation sees the top as one side and every other side as the bottom. */
    public static Direction automationSide(@Nullable Direction side) {
        // A null side counts as the bottom.
        return side == Direction.UP ? Direction.UP : Direction.DOWN;
    }

    public static boolean mayAutomationInsert(Direction side, int slot) {
        return side == Direction.UP ? slot == INPUT_SLOT : slot == VESSEL_SLOT;
    }

    public static boolean mayAutomationExtract(Direction side, int slot) {
        // The top only gives back the input slot; every other side gives drinks and emptied
        // containers.
        return side == Direction.UP ? slot == INPUT_SLOT : slot == DRINK_SLOT || slot == CONTAINER_SLOT;
    }

    private long now() {
        return level != null ? level.getGameTime() : 0L;
    }

    private long today() {
        // During a server tick every read sees the snapshot, so age(), stage() and the bung check
        // in one tick agree even if the day clock moves mid-tick.
        if (ticking) {
            return tickToday;
        }
        return level != null ? level.getDefaultClockTime() : 0L;
    }

    private void stamp(long age) {
        // Example: at game time 5000 with age 1200, the baseline is 3800, so age() reads 1200 now
        // and grows one per tick after.
        fillTime = now() - age;
        fillDayTime = today() - age;
    }

    /**
     * Elapsed age of the batch: the paused age while one is held, else the larger of the game-time
     * and day-time measures, never negative. Without a day-time baseline the game time alone counts.
     */
    public long age() {
        if (batch.isEmpty()) {
            return 0L;
        }
        // A held age wins over both clocks; it stays frozen until resolvePausedAge restarts them
        // in a world.
        if (pausedAge >= 0) {
            return pausedAge;
        }
        // The age is the larger of the two measures, so a skipped night or a time command that
        // moves the day clock forward ages the batch. Rebase absorbs any backward move on either
        // clock.
        long byGameTime = now() - fillTime;
        long byDayTime = fillDayTime == NO_DAY ? byGameTime : today() - fillDayTime;
        return Math.max(0L, Math.max(byGameTime, byDayTime));
    }

    /**
     * Re-latches both baselines at the current age so that later clock jumps do not move it.
     * A drift wider than {@link #RESYNC_JUMP} on either clock is published as a change.
     */
    private void rebase() {
        if (batch.isEmpty() || pausedAge >= 0) {
            return;
        }
        if (level == null) {
            return;
        }
        // Example: filled at game time 1000 and day time 1000, now game 1100 and day 25100 after a
        // sleep. By game time the age is 100, by day time 24100, so the age is 24100. The game
        // jump is 1100 - 24100 - 1000 = -24000, which is published, and the game baseline moves to
        // -23000.
        long age = age();
        long gameJump = now() - age - fillTime;
        // With no day baseline the jump counts as unbounded, so the first rebase always publishes
        // once; the stamp below then latches a day baseline, so this happens only once.
        long dayJump = fillDayTime == NO_DAY ? Long.MAX_VALUE : Math.abs(today() - age - fillDayTime);
        // Re-latching at the current age means a clock that falls behind is pulled up to it. Only
        // a forward jump on either clock can raise the age, and a backward jump never lowers it.
        stamp(age);
        if (Math.abs(gameJump) > RESYNC_JUMP || dayJump > RESYNC_JUMP) {
            changed();
        }
    }

    /** The stage at the current age. */
    public BarrelStage stage() {
        return batch.stageAt(age());
    }

    /** The servings held. */
    public int servings() {
        return batch.servings();
    }

    public boolean isHomeBrewed() {
        return homeBrewed;
    }

    public boolean isTavernCask() {
        return tavernCask;
    }

    public void setTavernCask(boolean tavernCask) {
        this.tavernCask = tavernCask;
        // Only marks the entity for saving; the flag is not in the update tag, so clients are not
        // sent it.
        setChanged();
    }

    /** The batch with its current age stamped in as elapsed. */
    public BarrelContents contents() {
        return batch.withElapsed(age());
    }

    /** The batch's content stack at the current age. */
    public ItemStack content() {
        return batch.contentAt(age());
    }

    /** The batch's drink at the current age. */
    public ItemStack drink() {
        return batch.drinkAt(age());
    }

    /** Game ticks until the next stage change. */
    public long ticksToNextStage() {
        return batch.ticksToNextStage(age());
    }

    /** Sets the age directly, restarting both clocks from it; ignored without a batch. */
    public void setAge(long age) {
        if (batch.isEmpty()) {
            return;
        }
        // The held age is cleared first, otherwise age() would keep returning it over the new
        // baselines.
        pausedAge = -1;
        stamp(Math.max(0, age));
        changed();
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        resolvePausedAge();
    }

    /** Restarts the clocks from an age paused before this object had a world. */
    private void resolvePausedAge() {
        if (pausedAge >= 0 && level != null) {
            long age = pausedAge;
            pausedAge = -1;
            stamp(age);
        }
    }

    /** The aging recipe that takes this stack as its base, if any. */
    public static @Nullable AgingRecipe recipeFor(Level level, ItemStack stack) {
        return AgingRecipes.forBase(level, stack);
    }

    /**
     * Servings one pour of this stack adds to the current batch: one for the base,
     * {@link #SERVINGS_PER_BUCKET} for its bucket, none for anything else.
     */
    private int servingsInBatch(ItemStack stack) {
        if (batch.isEmpty() || stack.isEmpty()) {
            return 0;
        }
        if (stack.is(batch.base().getItem())) {
            return 1;
        }
        ItemStack bucket = batch.bucket();
        return !bucket.isEmpty() && stack.is(bucket.getItem()) ? SERVINGS_PER_BUCKET : 0;
    }

    /** Why the pour would refuse this stack, or none if the barrel takes it. */
    public Refusal pourRefusal(ItemStack stack) {
        if (batch.isEmpty()) {
            return level != null && recipeFor(level, stack) != null ? Refusal.NONE : Refusal.NOT_A_BASE;
        }
        int servings = servingsInBatch(stack);
        if (servings == 0) {
            // Zero servings with a batch present means the stack matches neither the base nor its
            // bucket; a recipe lookup tells a foreign base apart from a non-base.
            return level != null && recipeFor(level, stack) != null ? Refusal.OTHER_BASE : Refusal.NOT_A_BASE;
        }
        // Stage is checked before capacity, so a finished drink reports ALREADY_A_DRINK even when
        // full.
        if (stage() != BarrelStage.FERMENTING) {
            return Refusal.ALREADY_A_DRINK;
        }
        // Example: 6 servings plus a bucket of 4 makes 10, over the capacity of 8, so the bucket
        // is refused whole rather than partly poured.
        return batch.servings() + servings > CAPACITY ? Refusal.FULL : Refusal.NONE;
    }

    /** Servings the stack would add right now; 0 when it is refused. */
    public int pourableServings(ItemStack stack) {
        if (pourRefusal(stack) != Refusal.NONE) {
            return 0;
        }
        if (batch.isEmpty()) {
            AgingRecipe recipe = level == null ? null : recipeFor(level, stack);
            return recipe == null ? 0 : recipe.servingsOf(stack);
        }
        return servingsInBatch(stack);
    }

    /** The crafting remainder a filled stack leaves behind, or empty. */
    public static ItemStack containerOf(ItemStack filled) {
        ItemStackTemplate remainder = Services.PLATFORM.craftingRemainder(filled);
        return remainder != null ? remainder.create() : ItemStack.EMPTY;
    }

    /**
     * Pours one item of the stack in, starting a batch when the barrel is empty.
     * Returns the leftover container, or {@code null} when the barrel refused it.
     */
    public @Nullable ItemStack pour(ItemStack stack, @Nullable Player player) {
        int servings = pourableServings(stack);
        if (servings == 0) {
            return null;
        }
        if (batch.isEmpty()) {
            // pourableServings only returns above zero for an empty barrel when a level is set and
            // a recipe matches, so the level is present here.
            AgingRecipe recipe = recipeFor(level, stack);
            if (recipe == null) {
                return null;
            }
            batch = recipe.newBatch();
            pausedAge = -1;
            homeBrewed = true;
            // The new batch starts at age zero from this moment; servings are added after the
            // batch and its baselines exist.
            stamp(0L);
        }
        batch = batch.withServings(batch.servings() + servings);
        // Read before the shrink, since shrinking the last item leaves an empty stack that has no
        // remainder.
        ItemStack container = containerOf(stack);
        if (player == null || !player.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        if (level != null) {
            level.playSound(null, worldPosition,
                    servings == SERVINGS_PER_BUCKET ? BarrelRegistry.BARREL_FILL_BUCKET.get() : BarrelRegistry.BARREL_FILL.get(),
                    SoundSource.BLOCKS, 1.0F, fillPitch());
        }
        changed();
        return container;
    }

    /**
     * Seeds an empty barrel with a batch of the recipe at the given age, capped at {@link #CAPACITY}
     * servings. Returns whether it was stocked.
     */
    public boolean stock(AgingRecipe recipe, int servings, long age) {
        if (!batch.isEmpty() || servings <= 0) {
            return false;
        }
        batch = recipe.newBatch().withServings(Math.min(servings, CAPACITY));
        pausedAge = -1;
        homeBrewed = false;
        stamp(Math.max(0L, age));
        changed();
        return true;
    }

    /** The fill and drain sounds climb as the barrel fills. */
    private float fillPitch() {
        // Example: 0 servings gives 0.8, 4 gives 1.0 and 8 gives 1.2, before the drink's own pitch
        // factor.
        return (0.8f + 0.4f * batch.servings() / (float) CAPACITY) * DrinkItems.pourPitch(drink());
    }

    /**
     * Servings the empty container would take back out while fermenting: one for the base's
     * container, {@link #SERVINGS_PER_BUCKET} for the bucket's, none otherwise.
     */
    public int undoServings(ItemStack container) {
        if (container.isEmpty() || stage() != BarrelStage.FERMENTING) {
            return 0;
        }

        ItemStack bottle = containerOf(batch.base());
        if (!bottle.isEmpty() && container.is(bottle.getItem())) {
            return 1;
        }
        ItemStack bucket = batch.bucket();
        if (!bucket.isEmpty()) {
            ItemStack emptyBucket = containerOf(bucket);
            if (!emptyBucket.isEmpty() && container.is(emptyBucket.getItem())) {
                return SERVINGS_PER_BUCKET;
            }
        }

        return 0;
    }

    /**
     * Fills the container back from the batch, shrinking it, and returns the filled stack.
     * Empty when refused: not a matching container, not enough servings, or no longer fermenting.
     */
    public ItemStack takeBack(ItemStack container, @Nullable Player player) {
        int servings = undoServings(container);
        if (servings == 0 || batch.servings() < servings) {
            return ItemStack.EMPTY;
        }

        // Read before setServings, which clears the batch when the last serving leaves and would
        // leave no base or bucket to fill.
        ItemStack filled = servings == SERVINGS_PER_BUCKET ? batch.bucket() : batch.base();
        if (player == null || !player.hasInfiniteMaterials()) {
            container.shrink(1);
        }
        // Draining lowers the level before the sound plays, so the pitch is read above it.
        float pitch = fillPitch();
        setServings(batch.servings() - servings); // also clears the batch on the last one
        if (level != null) {
            level.playSound(null, worldPosition,
                    servings == SERVINGS_PER_BUCKET
                            ? BarrelRegistry.BARREL_DRAIN_BUCKET.get() : BarrelRegistry.BARREL_DRAIN.get(),
                    SoundSource.BLOCKS, 1.0F, pitch);
        }
        return filled;
    }

    /** The item a drink leaves behind when used, or {@code null}. */
    public static @Nullable Item vesselOf(ItemStack drink) {
        UseRemainder remainder = drink.get(DataComponents.USE_REMAINDER);
        return remainder == null ? null : remainder.convertInto().item().value();
    }

    /** The vessel the current drink serves into, or {@code null} while there is no drink to serve. */
    public @Nullable Item vesselNeeded() {
        return stage().isDrink() ? vesselOf(content()) : null;
    }

    /** Whether this stack is the vessel the current drink serves into. */
    public boolean canTap(ItemStack vessel) {
        if (vessel.isEmpty()) {
            return false;
        }
        Item needed = vesselNeeded();
        return needed != null && vessel.is(needed);
    }

    /** Pulls one drink serving, consuming the vessel. Returns the drink, or empty when refused. */
    public ItemStack tap(ItemStack vessel, @Nullable Player player) {
        if (!canTap(vessel)) {
            return ItemStack.EMPTY;
        }
        // Taken before the serving is removed, for the same reason: the last serving clears the
        // batch.
        ItemStack drink = content();
        if (player == null || !player.hasInfiniteMaterials()) {
            vessel.shrink(1);
        }
        setServings(batch.servings() - 1);
        if (level != null) {
            level.playSound(null, worldPosition, BarrelRegistry.BARREL_TAP.get(), SoundSource.BLOCKS,
                    1.0F, (0.9F + level.getRandom().nextFloat() * 0.2F) * DrinkItems.pourPitch(drink));

            // A drip in the drink's colour off the tap, just in front of the barrel's face.
            BlockState state = getBlockState();
            if (level instanceof ServerLevel serverLevel && state.hasProperty(AgingBarrelBlock.FACING)) {
                Direction facing = state.getValue(AgingBarrelBlock.FACING);
                double out = 8.5 / 16.0;  // just proud of the keg face, over the tap row
                // The top byte forces full opacity onto the drink colour.
                serverLevel.sendParticles(ColorParticleOption.create(BarrelRegistry.TAP_DRIP.get(), 0xFF000000 | DrinkColors.of(drink)),
                        worldPosition.getX() + 0.5 + facing.getStepX() * out,
                        worldPosition.getY() + 0.2125,
                        worldPosition.getZ() + 0.5 + facing.getStepZ() * out,
                        6, 0.005, 0.04, 0.005, 0.01);
            }
            if (state.hasProperty(AgingBarrelBlock.TAPPING)) {
                level.setBlock(worldPosition, state.setValue(AgingBarrelBlock.TAPPING, true), Block.UPDATE_ALL);
                // TAPPING is set with flags 3, which updates neighbours and clients; the block's
                // scheduled tick eight ticks later handles the state after that.
                level.scheduleTick(worldPosition, state.getBlock(), TAP_TICKS);
            }
        }
        return drink;
    }

    /** Sets the servings, clearing the batch state when the barrel empties. */
    private void setServings(int servings) {
        batch = batch.withServings(servings);
        if (batch.isEmpty()) {
            // The baselines and flags are reset so the next fill starts from fresh values and not
            // from those of the old batch.
            fillTime = 0L;
            fillDayTime = NO_DAY;
            pausedAge = -1;
            homeBrewed = false;
        }
        changed();
    }

    /** Snapshots the day time for the tick so every age read within it agrees. */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AgingBarrelBlockEntity barrel) {
        barrel.tickToday = level.getDefaultClockTime();
        barrel.ticking = true;
        try {
            tick(level, pos, state, barrel);
        } finally {
            barrel.ticking = false;
        }
    }

    private static void tick(ServerLevel level, BlockPos pos, BlockState state, AgingBarrelBlockEntity barrel) {
        // Resolves a paused age left by a world-less load before rebasing, since rebase skips any
        // batch with a held age.
        barrel.resolvePausedAge();
        barrel.rebase();

        // Keep the block's fill level in step with the servings held.
        int fill = state.getValue(AgingBarrelBlock.FILL).intValue();
        if (fill != barrel.servings()) {
            // The local state is updated so the bung write below keeps the new fill level instead
            // of writing the old one back.
            state = state.setValue(AgingBarrelBlock.FILL, barrel.servings());
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }

        BungState bung = barrel.stage().bung();
        if (state.getValue(AgingBarrelBlock.BUNG) != bung) {
            level.setBlock(pos, state.setValue(AgingBarrelBlock.BUNG, bung), Block.UPDATE_ALL);
            // The seal closing: sound and wax particles, only shortly after fermenting and aging
            // have passed, so a barrel loading up already sealed stays quiet.
            long sinceAged = barrel.age() - barrel.batch.fermentingTime() - barrel.batch.agingTime();
            if (bung == BungState.WAX && sinceAged < AGED_POP_WINDOW) {
                level.playSound(null, pos, BarrelRegistry.BARREL_AGED.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
                level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 0.5f, 1.0f);
                level.sendParticles(ParticleTypes.WAX_ON,
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        6, 0.12, 0.05, 0.12, 0.02);
            }
        }

        barrel.automate();
    }

    /**
     * One automation step: pours from the input slot when its leftover container fits the container
     * slot, then taps into the drink slot when the drink fits there.
     */
    private void automate() {
        // stackIn returns a copy, so pour and tap shrink that copy and setStack below writes it
        // back; skipping the write-back would keep the slot unchanged.
        ItemStack input = stackIn(INPUT_SLOT);
        if (!input.isEmpty() && pourableServings(input) > 0) {
            ItemStack leftover = containerOf(input);
            ItemStack containers = stackIn(CONTAINER_SLOT);
            // The leftover container must fit the container slot before pouring, so a pour never
            // produces a container with nowhere to go.
            if (fitsInto(containers, leftover)) {
                // With no player the input is always shrunk.
                ItemStack container = pour(input, null);
                setStack(INPUT_SLOT, input);
                if (container != null && !container.isEmpty()) {
                    setStack(CONTAINER_SLOT,
                            containers.isEmpty() ? container
                                    : containers.copyWithCount(containers.getCount() + container.getCount()));
                }
            }
        }

        ItemStack vessels = stackIn(VESSEL_SLOT);
        if (canTap(vessels)) {
            ItemStack drinks = stackIn(DRINK_SLOT);
            // A drink is only tapped when the drink slot can take it, so a tapped drink is never
            // lost.
            if (fitsInto(drinks, content())) {
                ItemStack drink = tap(vessels, null);
                setStack(VESSEL_SLOT, vessels);
                setStack(DRINK_SLOT, drinks.isEmpty() ? drink : drinks.copyWithCount(drinks.getCount() + 1));
            }
        }
    }

    private static boolean fitsInto(ItemStack slot, ItemStack add) {
        // An empty addition or an empty slot always fits.
        if (add.isEmpty() || slot.isEmpty()) {
            return true;
        }
        return ItemStack.isSameItemSameComponents(slot, add)
                && slot.getCount() + add.getCount() <= slot.getMaxStackSize();
    }

    /** 0 when empty, 15 when full. */
    public int comparatorSignal() {
        // Integer division: 1 serving gives 1, 4 give 7, 8 give 15.
        return servings() * 15 / CAPACITY;
    }

    public ItemSlots getInventory() {
        return inventory;
    }

    public ItemStack stackIn(int slot) {
        return inventory.copyStack(slot);
    }

    public void setStack(int slot, ItemStack stack) {
        inventory.set(slot, stack);
    }

    public NonNullList<ItemStack> getDroppableInventory() {
        NonNullList<ItemStack> drops = NonNullList.create();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            drops.add(stackIn(i));
        }
        return drops;
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level instanceof ServerLevel level) {
            Containers.dropContents(level, pos, getDroppableInventory());
        }
    }

    /**
     * The item this barrel becomes, carrying its contents as components. A filled barrel
     * loses its {@code COOKING_FUEL} component.
     */
    public ItemStack getAsItem() {
        ItemStack stack = new ItemStack(getBlockState().getBlock().asItem());
        stack.applyComponents(collectComponents());
        // A filled barrel loses its fuel component, so burning it cannot destroy the batch.
        if (!batch.isEmpty()) {
            stack.remove(DataComponents.COOKING_FUEL);
        }
        return stack;
    }

    private ItemSlots createHandler() {
        return new ItemSlots(INVENTORY_SIZE) {
            @Override
            public boolean isValid(int index, ItemStack stack) {
                if (stack.isEmpty()) {
                    return true;
                }

                return switch (index) {
                    // One item is checked, since a pour takes one item at a time. The answer
                    // depends on the current batch, so a stack accepted now may stop being
                    // pourable later.
                    case INPUT_SLOT -> pourableServings(stack.copyWithCount(1)) > 0;
                    case VESSEL_SLOT -> stack.is(BarrelRegistry.DRINK_VESSELS);
                    default -> true;
                };
            }

            @Override
            protected void onContentsChanged(int index, ItemStack previousContents) {
                if (AgingBarrelBlockEntity.this.level != null) {
                    AgingBarrelBlockEntity.this.level.blockEntityChanged(AgingBarrelBlockEntity.this.worldPosition);
                }
            }
        };
    }

    @Override
    public Component getName() {
        return customName != null ? customName : Component.translatable("block.vineandbarrel.aging_barrel");
    }

    @Override
    public @Nullable Component getCustomName() {
        return customName;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        inventory.deserialize(input.childOrEmpty("Inventory"));
        readBatch(input);
        this.tavernCask = input.getBooleanOr(TAVERN_CASK, false);
        this.customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
    }

    /**
     * Reads the batch fields, shared by the save and the client sync. Missing fields fall back to
     * an empty barrel's values.
     */
    private void readBatch(ValueInput input) {
        batch = input.read("Batch", BarrelContents.CODEC).orElse(BarrelContents.EMPTY);
        fillTime = input.getLongOr("FillTime", 0L);
        fillDayTime = input.getLongOr("FillDayTime", NO_DAY);
        pausedAge = input.getLongOr("PausedAge", -1L);
        // The home-brewed flag only counts while a batch is present.
        homeBrewed = !batch.isEmpty() && input.getBooleanOr("HomeBrewed", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        inventory.serialize(output.child("Inventory"));
        writeBatch(output);
        if (tavernCask) {
            // Written only when set; a missing key reads back as false.
            output.putBoolean(TAVERN_CASK, true);
        }
        output.storeNullable("CustomName", ComponentSerialization.CODEC, customName);
    }

    /** Writes the batch fields, with the batch's elapsed age zeroed; nothing for an empty barrel. */
    private void writeBatch(ValueOutput output) {
        if (!batch.isEmpty()) {
            // The age is not stored in the batch; it lives in the baselines or the held age below,
            // so saved elapsed values are always zero.
            output.store("Batch", BarrelContents.CODEC, batch.withElapsed(0));
            output.putLong("FillTime", fillTime);
            if (fillDayTime != NO_DAY) {
                output.putLong("FillDayTime", fillDayTime);
            }
            if (pausedAge >= 0) {
                output.putLong("PausedAge", pausedAge);
            }
            if (homeBrewed) {
                output.putBoolean("HomeBrewed", true);
            }
        }
    }

    // Client sync: the update tag carries the batch fields and the custom name.
    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(this.problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, registries);
            writeBatch(output);
            output.storeNullable("CustomName", ComponentSerialization.CODEC, customName);
            return output.buildResult();
        }
    }

    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        // The update tag has no inventory or tavern flag, so the client keeps its own values for
        // those.
        readBatch(input);
        customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
    }

    /** Marks the change, keeps the fill level in step on the server and notifies clients and comparators. */
    private void changed() {
        super.setChanged();
        if (level != null) {
            BlockState state = getBlockState();
            if (!level.isClientSide()
                    && state.hasProperty(AgingBarrelBlock.FILL)
                    && state.getValue(AgingBarrelBlock.FILL) != servings()
                    && level.getBlockState(worldPosition) == state) {
                level.setBlock(worldPosition, state.setValue(AgingBarrelBlock.FILL, servings()), Block.UPDATE_ALL);
            }
            // Flag 2 sends the change to clients; the update tag carries only the batch fields and
            // the custom name.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);

        customName = components.get(DataComponents.CUSTOM_NAME);
        BarrelContents contents = components.getOrDefault(BarrelRegistry.BARREL_CONTENTS.get(), BarrelContents.EMPTY);
        // The item's elapsed age is held as a paused age because this may run before the entity
        // has a world; resolvePausedAge restarts the clocks at once if a world is already set.
        batch = contents.withElapsed(0);
        pausedAge = batch.isEmpty() ? -1 : contents.elapsed();
        // Baselines from another world's clocks are dropped; the held age is the only source until
        // it is resolved.
        fillTime = 0L;
        fillDayTime = NO_DAY;
        homeBrewed = !batch.isEmpty() && components.get(BarrelRegistry.HOME_BREWED.get()) != null;
        resolvePausedAge();
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);

        components.set(DataComponents.CUSTOM_NAME, customName);
        if (!batch.isEmpty()) {
            // The item carries the age itself rather than the baselines, since the baselines only
            // mean something against the clocks of the world they were latched in.
            components.set(BarrelRegistry.BARREL_CONTENTS.get(), contents());
            if (homeBrewed) {
                components.set(BarrelRegistry.HOME_BREWED.get(), Unit.INSTANCE);
            }
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // These keys are carried by the item's components instead, so they are dropped from the
        // tag copied onto the item.
        output.discard("CustomName");
        output.discard("Batch");
        output.discard("FillTime");
        output.discard("FillDayTime");
        output.discard("PausedAge");
        output.discard("HomeBrewed");
    }

    /** Why a pour was refused. */
    public enum Refusal {
        NONE,
        /** Not the base of any aging recipe. */
        NOT_A_BASE,
        /** A base, but not of the batch in the barrel. */
        OTHER_BASE,
        /** The batch is past fermenting. */
        ALREADY_A_DRINK,
        /** The servings would exceed the capacity. */
        FULL
    }
}
