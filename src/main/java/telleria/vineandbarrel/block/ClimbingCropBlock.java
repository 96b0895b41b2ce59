/*
 * Random ticks and bone meal raise AGE one step at a time up to MAX_AGE; after that, each step
 * asks VineClimbing to climb instead. Bone meal on a grown plant that cannot climb goes to the
 * vine block directly above it, and that vine may pass it further up. Using an empty hand on a
 * pickable plant rolls the harvest loot on the server, pops each stack out of a side picked by
 * dropToward, and resets the age. The vine blocks all come from the abstract bushBlock(), so
 * isVine, isPlant and vineOn depend on what the subclass returns.
 */
package telleria.vineandbarrel.block;

import java.util.function.Consumer;
import java.util.function.Supplier;

import telleria.vineandbarrel.platform.Services;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A crop that ages from 0 to 3 and, once fully grown, climbs onto a rope, a trellis or a makeshift
 * support above it. From age 2 it can be picked, which drops its harvest loot and sets it back to age 1.
 */
public abstract class ClimbingCropBlock extends VegetationBlock implements BonemealableBlock {

        /**
         * Matches the upper bound of AGE_3; at this age, ticks and bone meal stop ageing the plant
         * and try to climb instead.
         */
        public static final int MAX_AGE = 3;
        /** Youngest age at which the plant can be picked. */
        public static final int HALF_RIPE_AGE = 2;
        /** Age a plant drops back to when picked. */
        public static final int PICKED_AGE = 1;
        /**
         * The vanilla age_3 property, ranging 0 to 3, shared by every subclass.
         */
        public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

        /**
         * Resolved again on each produce() call, so the item need not exist yet when the
         * constructor runs.
         */
        private final Supplier<? extends Item> produce;
        /**
         * Passed to dropFromBlockInteractLootTable in pick.
         */
        private final ResourceKey<LootTable> harvestLoot;

        protected ClimbingCropBlock(BlockBehaviour.Properties properties, Supplier<? extends Item> produce, ResourceKey<LootTable> harvestLoot) {
                super(properties);
                this.produce = produce;
                this.harvestLoot = harvestLoot;
                // New plants start unripe at age 0.
                registerDefaultState(stateDefinition.any().setValue(AGE, 0));
        }

        /** The bush block this crop belongs to. */
        public abstract ClimbingBushBlock bushBlock();

        /** The vine blocks of this crop on a rope, on a trellis and on a makeshift support. */
        public Block ropeVine() { return bushBlock().ropeVineBlock(); }
        public Block trellisVine() { return bushBlock().trellisVineBlock(); }
        public Block supportVine() { return bushBlock().supportVineBlock(); }

        /**
         * True for any of the three vine blocks, but not for the bush itself.
         */
        public boolean isVine(BlockState state) {
                return state.is(ropeVine()) || state.is(trellisVine()) || state.is(supportVine());
        }

        public boolean isPlant(BlockState state) {
                return state.is(bushBlock()) || isVine(state);
        }

        /** The vine state this crop takes on {@code support}, or {@code null} if it cannot climb it. */
        public @Nullable BlockState vineOn(BlockState support) {
                // A support holding fluid, such as a waterlogged one, is refused before its kind
                // is checked.
                if (!support.getFluidState().isEmpty()) {
                        return null;
                }
                if (VineClimbing.isRope(support)) {
                        return ropeVine().defaultBlockState();
                }
                if (support.getBlock() instanceof TrellisBlock) {
                        // Copies the trellis axis so the vine lies in the same lattice plane.
                        return trellisVine().defaultBlockState().setValue(TrellisBlock.AXIS, support.getValue(TrellisBlock.AXIS));
                }
                if (VineSupports.isMakeshift(support)) {
                        // The vine stores how the support looks so that its leaves can be drawn to
                        // fit.
                        return supportVine().defaultBlockState().setValue(VineOnSupportBlock.LOOK, VineSupports.lookOf(support));
                }
                // Anything else cannot be climbed.
                return null;
        }

        /** The item this crop yields. */
        public Item produce() {
                return produce.get();
        }

        /** The loot table rolled when the crop is picked. */
        public ResourceKey<LootTable> harvestLoot() {
                return harvestLoot;
        }

        public static boolean isRipe(BlockState state) {
                // The instanceof test comes first because getValue throws for a state that lacks
                // the AGE property.
                return state.getBlock() instanceof ClimbingCropBlock && state.getValue(AGE) == MAX_AGE;
        }

        public static boolean canPick(BlockState state) {
                // Ages 2 and 3 pass; age 1, the age just after picking, does not.
                return state.getBlock() instanceof ClimbingCropBlock && state.getValue(AGE) >= HALF_RIPE_AGE;
        }

        @Override
        protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
                // Pick-block gives the produce item rather than a block item.
                return new ItemStack(produce());
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
                return true;
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
                // Growth is skipped unless the 3x3x3 cube around pos is loaded and the light just
                // above is at least 9; a light level of 8 stops growth.
                if (!level.hasChunksAt(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))
                        || level.getRawBrightness(pos.above(), 0) < 9) {
                        return;
                }
                int age = state.getValue(AGE);
                // Climbing is only checked once the plant is fully grown.
                boolean climb = age == MAX_AGE && VineClimbing.canClimb(level, pos, this);
                if ((age < MAX_AGE || climb)
                        && Services.PLATFORM.canCropGrow(level, pos, state, random.nextInt(5) == 0)) {
                        if (climb) {
                                VineClimbing.climb(level, pos, this);
                        } else {
                                BlockState grown = state.setValue(AGE, age + 1);
                                // UPDATE_CLIENTS sends the change to clients without notifying
                                // neighbours.
                                level.setBlock(pos, grown, Block.UPDATE_CLIENTS);
                                level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(grown));
                        }
                        // Receives the state from before the growth, not the grown one.
                        Services.PLATFORM.cropGrown(level, pos, state);
                }
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
                // Returning PASS lets the bone meal item apply itself instead of falling through
                // to useWithoutItem, so a plant at age 2 grows rather than being picked.
                if (stack.is(Items.BONE_MEAL) && isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) {
                        return InteractionResult.PASS;
                }
                // Other items use the default handling.
                return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
                if (canPick(state)) {
                        // Loot is only rolled on the server, but both sides return SUCCESS.
                        if (level instanceof ServerLevel server) {
                                // Each rolled stack is routed through dropToward together with the
                                // clicked face.
                                pick(server, pos, state, player, stack -> dropToward(server, pos, player, hitResult.getDirection(), stack));
                        }
                        return InteractionResult.SUCCESS;
                }
                return super.useWithoutItem(state, level, pos, player, hitResult);
        }

        /**
         * Pops the stack out of the clicked side if it is horizontal and open, otherwise out of the open
         * side nearest the player; with no open side, drops it at the player.
         */
        private static void dropToward(ServerLevel level, BlockPos pos, Player player, Direction picked, ItemStack stack) {
                // Stays null until an open side is found.
                Direction side = null;
                // A click on the top or bottom face skips straight to the nearest-side search.
                if (picked.getAxis().isHorizontal() && open(level, pos.relative(picked))) {
                        side = picked;
                } else {
                        double best = Double.MAX_VALUE;
                        for (Direction direction : Direction.Plane.HORIZONTAL) {
                                BlockPos next = pos.relative(direction);
                                // The distance is measured at the player's own height, so only
                                // horizontal offset counts; a player standing east of the plant is
                                // nearest to the east neighbour.
                                double distance = player.distanceToSqr(next.getX() + 0.5, player.getY(), next.getZ() + 0.5);
                                // The strict comparison keeps the first side in HORIZONTAL order
                                // when two are equally near.
                                if (distance < best && open(level, next)) {
                                        best = distance;
                                        side = direction;
                                }
                        }
                }
                if (side != null) {
                        Block.popResourceFromFace(level, pos, side, stack);
                } else {
                        // Spawned a quarter block above the player's feet, with a small upward
                        // velocity.
                        ItemEntity item = new ItemEntity(level, player.getX(), player.getY() + 0.25, player.getZ(), stack, 0.0, 0.1, 0.0);
                        item.setDefaultPickUpDelay();
                        level.addFreshEntity(item);
                }
        }

        /**
         * A side is open when its block has an empty collision shape, so air or grass qualifies
         * but a fence does not.
         */
        private static boolean open(Level level, BlockPos pos) {
                return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        }

        /** Drops the harvest loot, plays the picking sound and sets the plant back to {@link #PICKED_AGE}. */
        public void pick(ServerLevel level, BlockPos pos, BlockState state, @Nullable Entity picker, Consumer<ItemStack> drops) {
                // No tool is passed; the picker is forwarded to the loot context, and each stack
                // goes to the drops consumer instead of being dropped in the world.
                Block.dropFromBlockInteractLootTable(level, harvestLoot, pos, state, level.getBlockEntity(pos), null, picker,
                        (serverLevel, stack) -> drops.accept(stack));
                // The pitch varies randomly between 0.8 and 1.2.
                level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0f, 0.8f + level.getRandom().nextFloat() * 0.4f);
                // Both ripe ages fall back to the same age, so a ripe plant needs two growth steps
                // to become pickable again.
                BlockState picked = state.setValue(AGE, PICKED_AGE);
                level.setBlock(pos, picked, Block.UPDATE_CLIENTS);
                // The picker is recorded in the game event context, unlike the growth event in
                // randomTick.
                level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(picker, picked));
        }

        @Override
        public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
                // Any unripe plant can take bone meal.
                if (state.getValue(AGE) < MAX_AGE) {
                        return true;
                }
                if (VineClimbing.canClimb(level, pos, this)) {
                        return true;
                }
                // A fully grown plant that cannot climb still takes bone meal for the vine above it.
                BlockPos above = pos.above();
                BlockState aboveState = level.getBlockState(above);
                // The check recurses up a column of stacked vines until one of them can grow or
                // climb; it stops at the first block that is not a vine.
                return isVine(aboveState) && ((ClimbingCropBlock) aboveState.getBlock()).isValidBonemealTarget(level, above, aboveState, source);
        }

        @Override
        public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
                // Always true, so every bone meal use reaches performBonemeal.
                return true;
        }

        @Override
        public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
                int age = state.getValue(AGE);
                if (age < MAX_AGE) {
                        // Each application adds exactly one age.
                        level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
                } else if (VineClimbing.canClimb(level, pos, this)) {
                        VineClimbing.climb(level, pos, this);
                } else {
                        BlockPos above = pos.above();
                        BlockState aboveState = level.getBlockState(above);
                        // Mirrors isValidBonemealTarget, so bone meal only passes upward when the
                        // vine above would accept it.
                        if (isVine(aboveState) && aboveState.getBlock() instanceof ClimbingCropBlock climber
                                && climber.isValidBonemealTarget(level, above, aboveState, source)) {
                                climber.performBonemeal(level, random, above, aboveState, source);
                        }
                }
        }

        /** The state one age further on, for bee pollination; null when not a crop or already fully grown. */
        public static @Nullable BlockState beeGrowState(BlockState state) {
                // Other blocks lack AGE, so they yield null before getValue is called.
                if (!(state.getBlock() instanceof ClimbingCropBlock)) {
                        return null;
                }
                int age = state.getValue(AGE);
                // At MAX_AGE this gives null, so pollination never pushes the age past 3.
                return age < MAX_AGE ? state.setValue(AGE, age + 1) : null;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                // Without this registration, setValue(AGE, ...) in the constructor would fail.
                builder.add(AGE);
        }
}
