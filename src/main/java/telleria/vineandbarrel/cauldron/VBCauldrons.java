/*
 * Registers one BaseCauldronBlock per liquid and wires item interactions between these blocks and
 * the vanilla empty, water, lava and powder-snow cauldrons. Each static field pairs a liquid's
 * bottle and bucket items with a block named after the liquid. all() resolves those deferred
 * blocks, and states(), color(), registerDispatchers() and addInteractions() build on it, so they
 * need the blocks to be resolvable when called. Pouring a bucket sets a cauldron to the full level
 * 4, and a bottle adds or removes one level. An empty bucket only fills from a full cauldron.
 */
package telleria.vineandbarrel.cauldron;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.registry.DeferredBlock;
import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/** The Vine & Barrel cauldrons: one per liquid, all backed by {@link BaseCauldronBlock}. */
public final class VBCauldrons {
    /**
     * Shared block register for the vineandbarrel namespace; cauldron() adds every block below to
     * it.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vineandbarrel");

    public static final DeferredBlock<BaseCauldronBlock> GRAPE_JUICE =
            cauldron("grape_juice", BaseItems.GRAPE_JUICE, BaseItems.GRAPE_JUICE_BUCKET);
    public static final DeferredBlock<BaseCauldronBlock> WHITE_GRAPE_JUICE =
            cauldron("white_grape_juice", BaseItems.WHITE_GRAPE_JUICE, BaseItems.WHITE_GRAPE_JUICE_BUCKET);
    public static final DeferredBlock<BaseCauldronBlock> SWEET_BERRY_JUICE =
            cauldron("sweet_berry_juice", BaseItems.SWEET_BERRY_JUICE, BaseItems.SWEET_BERRY_JUICE_BUCKET);
    public static final DeferredBlock<BaseCauldronBlock> APPLE_JUICE =
            cauldron("apple_juice", BaseItems.APPLE_JUICE, BaseItems.APPLE_JUICE_BUCKET);
    public static final DeferredBlock<BaseCauldronBlock> BARLEY_WORT =
            cauldron("barley_wort", BaseItems.BARLEY_WORT_BOTTLE, BaseItems.BARLEY_WORT_BUCKET);
    public static final DeferredBlock<BaseCauldronBlock> WHEAT_WORT =
            cauldron("wheat_wort", BaseItems.WHEAT_WORT_BOTTLE, BaseItems.WHEAT_WORT_BUCKET);
    public static final DeferredBlock<BaseCauldronBlock> HONEY_MUST =
            cauldron("honey_must", BaseItems.HONEY_MUST_BOTTLE, BaseItems.HONEY_MUST_BUCKET);

    private VBCauldrons() {
    }

    /**
     * Registers the block as base plus "_cauldron", e.g. grape_juice_cauldron, with properties
     * copied from the vanilla cauldron; the deferred items are passed as suppliers, so they are
     * looked up only when the block asks for them.
     */
    private static DeferredBlock<BaseCauldronBlock> cauldron(String base, DeferredItem<Item> bottle,
                                                             DeferredItem<Item> bucket) {
        return BLOCKS.registerBlock(
                base + "_cauldron",
                p -> new BaseCauldronBlock(p, bottle, bucket),
                () -> BlockBehaviour.Properties.ofLegacyCopy(Blocks.CAULDRON));
    }

    public static List<BaseCauldronBlock> all() {
        // The order here is the order addInteractions walks the cauldrons; List.of rejects nulls,
        // so every deferred block must yield a value.
        return List.of(GRAPE_JUICE.get(), WHITE_GRAPE_JUICE.get(), SWEET_BERRY_JUICE.get(), APPLE_JUICE.get(), BARLEY_WORT.get(),
                WHEAT_WORT.get(), HONEY_MUST.get());
    }

    /** All blockstates of our cauldrons. */
    public static Set<BlockState> states() {
        // With four levels per cauldron and seven cauldrons, the set ends up holding 28 states.
        Set<BlockState> states = new HashSet<>();
        all().forEach(cauldron -> states.addAll(cauldron.getStateDefinition().getPossibleStates()));
        return states;
    }

    /** The colour of the cauldron's liquid, taken from its bottle. */
    public static int color(BaseCauldronBlock cauldron) {
        // A one-item stack of the bottle is built only to ask BaseItems for the liquid colour.
        return BaseItems.liquidColor(new ItemStack(cauldron.bottle()));
    }

    public static void register() {
        BLOCKS.register();
    }

    /** Hands each cauldron's block id and dispatcher to the registrar. */
    public static void registerDispatchers(BiConsumer<Identifier, CauldronInteraction.Dispatcher> registrar) {
        for (BaseCauldronBlock cauldron : all()) {
            // The id is the block's registry key, e.g. vineandbarrel:grape_juice_cauldron.
            registrar.accept(BuiltInRegistries.BLOCK.getKey(cauldron), cauldron.interactions());
        }
    }

    /**
     * Wires cauldron behaviour: our buckets can be emptied into empty, water,
     * lava, powder-snow or our other cauldrons; our bottles fill an empty cauldron
     * or top up their own; ours give bottles to glass bottles, fill empty buckets
     * when full and get vanilla's default interactions.
     */
    public static void addInteractions() {
        // Vanilla dispatchers that also accept our buckets.
        List<CauldronInteraction.Dispatcher> vanilla =
                List.of(CauldronInteractions.EMPTY, CauldronInteractions.WATER, CauldronInteractions.LAVA, CauldronInteractions.POWDER_SNOW);
        List<BaseCauldronBlock> ours = all();
        for (BaseCauldronBlock target : ours) {
            // Pouring a bucket into the same liquid passes and leaves the block alone; into any
            // other cauldron holding this entry, vanilla's emptyBucket replaces it with this
            // liquid at level 4.
            CauldronInteraction pourBucket = (state, level, pos, player, hand, held) ->
                    state.is(target)
                            ? InteractionResult.TRY_WITH_EMPTY_HAND
                            : CauldronInteractions.emptyBucket(level, pos, player, hand, held,
                            target.defaultBlockState().setValue(BaseCauldronBlock.LEVEL, BaseCauldronBlock.MAX_LEVEL), SoundEvents.BUCKET_EMPTY);

            vanilla.forEach(dispatcher -> dispatcher.put(target.bucket(), pourBucket));
            // Each of our dispatchers gets this bucket, the target's own included, which is why
            // the lambda checks state.is(target) first.
            ours.forEach(other -> other.interactions().put(target.bucket(), pourBucket));

            CauldronInteraction pourBottle = (state, level, pos, player, hand, held) ->
                    pourBottle(target, state, level, pos, player, hand, held);
            // Bottles are only registered on the empty cauldron and on the target itself, so
            // another liquid's cauldron or a water cauldron gets no entry for this bottle here.
            CauldronInteractions.EMPTY.put(target.bottle(), pourBottle);
            target.interactions().put(target.bottle(), pourBottle);

            target.interactions().put(Items.GLASS_BOTTLE, (state, level, pos, player, hand, held) ->
                    takeBottle(state, level, pos, player, hand, held));

            // fillBucket is given target::isFull, so an empty bucket only takes the liquid from a
            // level 4 cauldron.
            target.interactions().put(Items.BUCKET, (state, level, pos, player, hand, held) ->
                    CauldronInteractions.fillBucket(state, level, pos, player, hand, held, new ItemStack(target.bucket()), target::isFull, SoundEvents.BUCKET_FILL));

            // Adds vanilla's default entries to this dispatcher after our own have been put.
            CauldronInteractions.addDefaultInteractions(target.interactions());
        }
    }

    /**
     * Right-clicking with our bottle fills an empty cauldron to the first level or
     * raises this cauldron by a level, handing back a glass bottle.
     */
    private static InteractionResult pourBottle(BaseCauldronBlock target, BlockState state, Level level,
                                                BlockPos pos, Player player, InteractionHand hand,
                                                net.minecraft.world.item.ItemStack held) {
        int next;
        // Worked cases: an empty cauldron gives level 1, this liquid at level 2 gives 3, and this
        // liquid at level 4 or any other block passes.
        if (state.is(Blocks.CAULDRON)) {
            next = BaseCauldronBlock.MIN_LEVEL;
        } else if (state.is(target) && !target.isFull(state)) {
            next = state.getValue(BaseCauldronBlock.LEVEL) + 1;
        } else {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the server changes the hand, the stats and the block; the client still reports
        // SUCCESS below.
        if (!level.isClientSide()) {
            // The item is read before the hand is replaced, because createFilledResult may use up
            // the held stack and leave it empty.
            Item used = held.getItem();
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, new net.minecraft.world.item.ItemStack(Items.GLASS_BOTTLE)));
            player.awardStat(Stats.USE_CAULDRON);
            player.awardStat(Stats.ITEM_USED.get(used));
            // Building from the default state plus the level also turns a vanilla empty cauldron
            // into this one.
            level.setBlockAndUpdate(pos, target.defaultBlockState().setValue(BaseCauldronBlock.LEVEL, next));
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.gameEvent(null, GameEvent.FLUID_PLACE, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Right-clicking with an empty bottle takes our bottle from this cauldron. */
    private static InteractionResult takeBottle(BlockState state, Level level, BlockPos pos, Player player,
                                                InteractionHand hand, net.minecraft.world.item.ItemStack held) {
        // The bottle handed back comes from whichever cauldron was clicked, not from a captured
        // target; any other block passes.
        if (state.getBlock() instanceof BaseCauldronBlock cauldron) {
            if (!level.isClientSide()) {
                Item used = held.getItem();
                player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, new net.minecraft.world.item.ItemStack(cauldron.bottle())));
                player.awardStat(Stats.USE_CAULDRON);
                player.awardStat(Stats.ITEM_USED.get(used));
                // Takes one level, so the fourth bottle from a full cauldron leaves a vanilla
                // empty cauldron.
                BaseCauldronBlock.lowerFillLevel(state, level, pos);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.gameEvent(null, GameEvent.FLUID_PICKUP, pos);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }
}
