/*
 * Covers the base liquids and their cauldrons: filling and emptying with buckets and bottles,
 * which liquids may replace which, drinking the juices, the container each base leaves, and the
 * comparator, job-site and pick-block rules of every base cauldron. Interactions go through the
 * player's game mode and clicks on the top face, and results are read back from the block state
 * and the hand. Expected states are built with filled, so a mismatch in either the block or its
 * level fails.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telleria.vineandbarrel.cauldron.BaseCauldronBlock;
import telleria.vineandbarrel.cauldron.VBCauldrons;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.Services;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The base liquids and their cauldrons. */
class CauldronTest {

    static ServerLevel level() {
        return ModRun.level();
    }

    static BlockState filled(BaseCauldronBlock cauldron, int level) {
        // Level 4 is a full cauldron, the amount one bucket holds.
        return cauldron.defaultBlockState().setValue(BaseCauldronBlock.LEVEL, level);
    }

    /** The player uses {@code held} on the cauldron; returns what ends in the hand. */
    static ItemStack use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return player.getMainHandItem();
    }

    @Test
    void juiceIsPouredBottledAndTakenBack() {
        BlockPos pos = ModRun.area();
        BaseCauldronBlock grape = VBCauldrons.GRAPE_JUICE.get();
        level().setBlockAndUpdate(pos, Blocks.CAULDRON.defaultBlockState());
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        assertTrue(use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get())).is(Items.BUCKET));
        // assertSame works because block states are shared instances, one per block and property
        // combination, so the same block and level always give the same object.
        assertSame(filled(grape, 4), level().getBlockState(pos), "a bucket fills the cauldron");
        assertTrue(use(player, pos, new ItemStack(Items.GLASS_BOTTLE)).is(BaseItems.GRAPE_JUICE.get()));
        assertSame(filled(grape, 3), level().getBlockState(pos), "a bottle takes a level");
        // A bucket needs all four levels; from three it is refused and stays empty.
        assertTrue(use(player, pos, new ItemStack(Items.BUCKET)).is(Items.BUCKET), "no bucket from 3 levels");
        assertTrue(use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE.get())).is(Items.GLASS_BOTTLE));
        assertSame(filled(grape, 4), level().getBlockState(pos), "a bottle adds a level");
        assertTrue(use(player, pos, new ItemStack(Items.BUCKET)).is(BaseItems.GRAPE_JUICE_BUCKET.get()));
        // Taking a full bucket leaves the plain vanilla cauldron, not an empty base cauldron.
        assertSame(Blocks.CAULDRON.defaultBlockState(), level().getBlockState(pos), "the bucket takes it all");
        // Our bottle fills an empty cauldron to the first level.
        use(player, pos, new ItemStack(BaseItems.HONEY_MUST_BOTTLE.get()));
        // A bottle of honey must turns an empty vanilla cauldron into a honey must cauldron at
        // level 1.
        assertSame(filled(VBCauldrons.HONEY_MUST.get(), 1), level().getBlockState(pos));
    }

    @Test
    void juicesDrinkAndEveryBaseLeavesItsContainer() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        // The food level is set to 10 first so the gain can be read: apple juice should bring it
        // to 12.
        player.getFoodData().setFoodLevel(10);
        ItemStack juice = new ItemStack(BaseItems.APPLE_JUICE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, juice);
        assertTrue(juice.finishUsingItem(level(), player).is(Items.GLASS_BOTTLE), "the glass bottle comes back");
        assertEquals(12, player.getFoodData().getFoodLevel(), "a juice feeds 2");
        assertNull(new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get()).get(DataComponents.CONSUMABLE), "wort isn't drunk");
        assertNull(new ItemStack(BaseItems.HONEY_MUST_BOTTLE.get()).get(DataComponents.CONSUMABLE), "must isn't drunk");
        int bases = 0;
        for (Item item : BaseItems.all()) {
            // Buckets are told apart from bottles by the item's name ending in _bucket, and each
            // kind is expected to leave its own container.
            boolean bucket = item.toString().endsWith("_bucket");
            Item left = Services.PLATFORM.craftingRemainder(new ItemStack(item)).create().getItem();
            assertSame(bucket ? Items.BUCKET : Items.GLASS_BOTTLE, left, item + " leaves its container");
            // -1 is treated as no colour, so every base must give some other value.
            assertTrue(BaseItems.liquidColor(new ItemStack(item)) != -1, item + " has a colour");
            bases += bucket ? 1 : 0;
        }
        // Seven of the base items are expected to be buckets.
        assertEquals(7, bases);
    }

    @Test
    void cauldronRules() {
        BlockPos pos = ModRun.area();
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        BaseCauldronBlock wort = VBCauldrons.BARLEY_WORT.get();
        BaseCauldronBlock juice = VBCauldrons.GRAPE_JUICE.get();
        BlockState water = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 2);
        // Bottles never mix with another liquid.
        for (BlockState other : new BlockState[] {filled(juice, 2), water, Blocks.LAVA_CAULDRON.defaultBlockState()}) {
            level().setBlockAndUpdate(pos, other);
            assertTrue(use(player, pos, new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get()))
                    .is(BaseItems.BARLEY_WORT_BOTTLE.get()), "refused on " + other);
            assertSame(other, level().getBlockState(pos));
        }
        // Buckets pour over vanilla liquids and other bases, never over their own.
        for (BlockState other : new BlockState[] {water, Blocks.LAVA_CAULDRON.defaultBlockState(), filled(juice, 2)}) {
            level().setBlockAndUpdate(pos, other);
            use(player, pos, new ItemStack(wort.bucket()));
            assertSame(filled(wort, 4), level().getBlockState(pos), "poured over " + other);
        }
        level().setBlockAndUpdate(pos, filled(wort, 2));
        // A bucket is refused on its own base at level 2 and stays in hand.
        assertTrue(use(player, pos, new ItemStack(wort.bucket())).is(wort.bucket()), "not into its own");
        use(player, pos, new ItemStack(Items.WATER_BUCKET));
        assertSame(Blocks.WATER_CAULDRON, level().getBlockState(pos).getBlock(), "water pours over a base");

        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            for (int n = 1; n <= 4; n++) {
                BlockState state = filled(cauldron, n);
                level().setBlockAndUpdate(pos, state);
                // The comparator signal equals the fill level, from 1 to 4, for every base
                // cauldron.
                assertEquals(n, state.getAnalogOutputSignal(level(), pos, Direction.NORTH), "comparator = level");
                assertTrue(PoiTypes.forState(state).filter(t -> t.is(PoiTypes.LEATHERWORKER)).isPresent(),
                        state + " is a leatherworker's job site");
            }
            // Picking a base cauldron gives a plain vanilla cauldron item, whatever it holds.
            assertTrue(filled(cauldron, 2).getCloneItemStack(level(), pos, false).is(Items.CAULDRON));
        }
    }
}
