// Stand-in for Minecraft's CauldronInteractions: only what this mod calls.
package net.minecraft.core.cauldron;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla cauldron dispatchers, their ids, and the bucket helpers. */
public final class CauldronInteractions {
    /** Dispatchers by id ("empty", "water", ..., and the mod's own). */
    public static final BiMap<String, CauldronInteraction.Dispatcher> ID_MAPPER = HashBiMap.create();
    /** A dispatcher as its id in ID_MAPPER. */
    public static final Codec<CauldronInteraction.Dispatcher> CODEC = Codec.STRING.comapFlatMap(
            id -> ID_MAPPER.containsKey(id) ? DataResult.success(ID_MAPPER.get(id)) : DataResult.error(() -> "Unknown cauldron interactions " + id),
            dispatcher -> ID_MAPPER.inverse().getOrDefault(dispatcher, "unknown"));
    public static final CauldronInteraction.Dispatcher EMPTY = register("empty");
    public static final CauldronInteraction.Dispatcher WATER = register("water");
    public static final CauldronInteraction.Dispatcher LAVA = register("lava");
    public static final CauldronInteraction.Dispatcher POWDER_SNOW = register("powder_snow");

    static {
        addDefaultInteractions(EMPTY);
        addDefaultInteractions(WATER);
        addDefaultInteractions(LAVA);
        addDefaultInteractions(POWDER_SNOW);
        WATER.put(Items.BUCKET, (state, level, pos, player, hand, stack) -> fillBucket(state, level, pos, player, hand, stack,
                new ItemStack(Items.WATER_BUCKET), s -> s.getValue(LayeredCauldronBlock.LEVEL) == 3, SoundEvents.BUCKET_FILL));
        LAVA.put(Items.BUCKET, (state, level, pos, player, hand, stack) -> fillBucket(state, level, pos, player, hand, stack,
                new ItemStack(Items.LAVA_BUCKET), s -> true, SoundEvents.BUCKET_FILL));
        POWDER_SNOW.put(Items.BUCKET, (state, level, pos, player, hand, stack) -> fillBucket(state, level, pos, player, hand, stack,
                new ItemStack(Items.POWDER_SNOW_BUCKET), s -> s.getValue(LayeredCauldronBlock.LEVEL) == 3, SoundEvents.BUCKET_FILL));
    }

    private CauldronInteractions() {
    }

    private static CauldronInteraction.Dispatcher register(String id) {
        CauldronInteraction.Dispatcher dispatcher = new CauldronInteraction.Dispatcher();
        ID_MAPPER.put(id, dispatcher);
        return dispatcher;
    }

    /** Emptying a water, lava or powder snow bucket fills the cauldron with it. */
    public static void addDefaultInteractions(CauldronInteraction.Dispatcher dispatcher) {
        dispatcher.put(Items.WATER_BUCKET, (state, level, pos, player, hand, stack) -> emptyBucket(level, pos, player, hand, stack,
                Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), SoundEvents.BUCKET_EMPTY));
        dispatcher.put(Items.LAVA_BUCKET, (state, level, pos, player, hand, stack) -> emptyBucket(level, pos, player, hand, stack,
                Blocks.LAVA_CAULDRON.defaultBlockState(), SoundEvents.BUCKET_EMPTY));
        dispatcher.put(Items.POWDER_SNOW_BUCKET, (state, level, pos, player, hand, stack) -> emptyBucket(level, pos, player, hand, stack,
                Blocks.POWDER_SNOW_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), SoundEvents.BUCKET_EMPTY));
    }

    /** Takes the cauldron's contents into a bucket (the held one becomes {@code filled}) and empties it. */
    public static InteractionResult fillBucket(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            ItemStack held, ItemStack filled, Predicate<BlockState> canFill, SoundEvent sound) {
        if (!canFill.test(state)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The sound argument is ignored here, and no game event is emitted; Minecraft's fillBucket
        // plays the sound at the cauldron and emits a fluid pickup game event.
        if (!level.isClientSide()) {
            Item used = held.getItem();
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, filled));
            player.awardStat(Stats.USE_CAULDRON);
            player.awardStat(Stats.ITEM_USED.get(used));
            level.setBlockAndUpdate(pos, Blocks.CAULDRON.defaultBlockState());
        }
        return InteractionResult.SUCCESS;
    }

    /** Pours the held bucket into the cauldron, which becomes {@code newState}; an empty bucket is handed back. */
    public static InteractionResult emptyBucket(Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack held,
            BlockState newState, SoundEvent sound) {
        // The sound argument is ignored here, and neither a game event nor the fill cauldron stat
        // is given; Minecraft's emptyBucket plays the sound, emits a fluid place event and awards
        // Stats.FILL_CAULDRON.
        if (!level.isClientSide()) {
            Item used = held.getItem();
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, new ItemStack(Items.BUCKET)));
            player.awardStat(Stats.ITEM_USED.get(used));
            level.setBlockAndUpdate(pos, newState);
        }
        return InteractionResult.SUCCESS;
    }
}
