/*
 * Game tests for the mod's crops: planting, growth by random ticks and bone meal, picking and loot
 * drops, climbing ropes, wild patches in world generation, and how bees, foxes, farm animals,
 * farmer villagers, composters, recipes, fire and campfires treat the crops and their storage
 * blocks. registerAll hands each test body to VBGameTests.test under a name, and lambdas bind
 * per-crop arguments so one body covers several crops. Each body builds a small scene through
 * GameTestHelper in relative coordinates and drives block, entity and goal logic directly instead
 * of waiting for game ticks. It then asserts the outcome and ends with succeed, or with
 * succeedWhen where a result only shows on a later tick. The shared helpers read states, sum and
 * remove dropped items, evaluate loot tables, apply bone meal and wait for the light engine.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.VBFlammability;
import telleria.vineandbarrel.block.WildCropBlock;
import telleria.vineandbarrel.entity.BeeGrowth;
import telleria.vineandbarrel.entity.FoxPickGrapesGoal;
import telleria.vineandbarrel.mixin.BeeAccessor;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tag.VBTags;
import telleria.vineandbarrel.world.WildCropFilter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.HarvestFarmland;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraft.world.phys.AABB;

/**
 * Holds only static test bodies and helpers; registerAll is the single entry point that makes them
 * known to the test framework.
 */
final class VBCropTests {
    /**
     * Private so the class is never instantiated; everything is reached statically.
     */
    private VBCropTests() {
    }

    /**
     * Registers every test by name. Bodies that depend on the crop take it through a lambda, so a
     * change to one shared body such as randomTickGrowth, bushHarvest, ropeClimbing or
     * foxPicksGrapes affects all crops registered with it. The extra arguments on some calls
     * (VBGameTests.LARGE, a number, a boolean) are passed unchanged to VBGameTests.test.
     */
    static void registerAll() {
        VBGameTests.test("crops_planting_from_items", VBCropTests::plantingFromItems);
        // The three bushes grow on grass and use ClimbingCropBlock.AGE; barley, registered next,
        // grows on farmland and uses CropBlock.AGE, so the soil and the age property must match
        // the block or the state lookups fail.
        VBGameTests.test("crops_grape_bush_grows_every_stage",
                h -> randomTickGrowth(h, VBBlocks.GRAPE_BUSH.get(), Blocks.GRASS_BLOCK, ClimbingCropBlock.AGE));
        VBGameTests.test("crops_hop_bush_grows_every_stage",
                h -> randomTickGrowth(h, VBBlocks.HOP_BUSH.get(), Blocks.GRASS_BLOCK, ClimbingCropBlock.AGE));
        VBGameTests.test("crops_white_grape_bush_grows_every_stage",
                h -> randomTickGrowth(h, VBBlocks.WHITE_GRAPE_BUSH.get(), Blocks.GRASS_BLOCK, ClimbingCropBlock.AGE));
        VBGameTests.test("crops_barley_grows_every_stage",
                h -> randomTickGrowth(h, VBBlocks.BARLEY.get(), Blocks.FARMLAND, CropBlock.AGE));
        VBGameTests.test("crops_bone_meal_grows_bushes_and_barley", VBCropTests::boneMealGrowth);
        // Each bush is paired with the fruit item it must yield when picked; collect fails on any
        // other item near the bush.
        VBGameTests.test("crops_grape_bush_harvest",
                h -> bushHarvest(h, VBBlocks.GRAPE_BUSH.get(), VBItems.RED_GRAPES.get()));
        VBGameTests.test("crops_hop_bush_harvest",
                h -> bushHarvest(h, VBBlocks.HOP_BUSH.get(), VBItems.HOPS.get()));
        VBGameTests.test("crops_white_grape_bush_harvest",
                h -> bushHarvest(h, VBBlocks.WHITE_GRAPE_BUSH.get(), VBItems.WHITE_GRAPES.get()));
        VBGameTests.test("crops_bush_break_drops", VBCropTests::bushBreakDrops);
        VBGameTests.test("crops_barley_maturity_drops", VBCropTests::barleyDrops);
        VBGameTests.test("crops_wild_crop_drops", VBCropTests::wildCropDrops);
        VBGameTests.test("crops_wild_crops_stand_on_soil", VBCropTests::wildCropsStandOnSoil);
        // The rope tests pair each bush with the vine block it must turn into on a rope and the
        // fruit a picked vine gives.
        VBGameTests.test("crops_grape_climbs_rope", VBGameTests.LARGE, 200,
                h -> ropeClimbing(h, VBBlocks.GRAPE_BUSH.get(), VBBlocks.GRAPE_VINE_ON_ROPE.get(),
                        VBItems.RED_GRAPES.get()));
        VBGameTests.test("crops_hop_climbs_rope", VBGameTests.LARGE, 200,
                h -> ropeClimbing(h, VBBlocks.HOP_BUSH.get(), VBBlocks.HOP_VINE_ON_ROPE.get(),
                        VBItems.HOPS.get()));
        VBGameTests.test("crops_white_grape_climbs_rope", VBGameTests.LARGE, 200,
                h -> ropeClimbing(h, VBBlocks.WHITE_GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_VINE_ON_ROPE.get(),
                        VBItems.WHITE_GRAPES.get()));
        VBGameTests.test("crops_no_rope_no_climbing", VBCropTests::noRopeNoClimbing);
        VBGameTests.test("crops_vine_broken_by_a_player_once", VBCropTests::vineBrokenOnce);
        // Both world-generation tests pass the extra boolean to VBGameTests.test, unlike every
        // other registration here.
        VBGameTests.test("crops_worldgen_wild_crops", VBGameTests.LARGE, 100, true,
                VBCropTests::worldgenWildCrops);
        VBGameTests.test("crops_worldgen_wild_white_grapes", VBGameTests.LARGE, 100, true,
                VBCropTests::worldgenWildWhiteGrapes);
        VBGameTests.test("farm_c2_c3_c4_tags", VBCropTests::farmTags);
        VBGameTests.test("farm_c2_bees_grow_bushes_and_vines", VBCropTests::beesGrowBushesAndVines);
        VBGameTests.test("crops_burn_like_vanilla", VBCropTests::burnLikeVanilla);
        VBGameTests.test("farm_c3_cow_breeds_from_barley", VBGameTests.LARGE, 600,
                VBCropTests::cowBreedsFromBarley);
        VBGameTests.test("farm_c3_c7_horse_and_llama_eat", VBCropTests::horseAndLlamaEat);
        VBGameTests.test("farm_c4_farmer_harvests_and_replants_barley",
                VBCropTests::farmerHarvestsBarley);
        // The fox test is registered for the two grape colours only; hops are checked inside it as
        // a non-target.
        VBGameTests.test("farm_c5_fox_picks_ripe_grapes",
                h -> foxPicksGrapes(h, VBBlocks.GRAPE_BUSH.get(), VBBlocks.GRAPE_VINE_ON_ROPE.get(),
                        VBItems.RED_GRAPES.get()));
        VBGameTests.test("farm_c5_fox_picks_ripe_white_grapes",
                h -> foxPicksGrapes(h, VBBlocks.WHITE_GRAPE_BUSH.get(),
                        VBBlocks.WHITE_GRAPE_VINE_ON_ROPE.get(), VBItems.WHITE_GRAPES.get()));
        VBGameTests.test("farm_c6_composter_accepts_crops", VBCropTests::composterAcceptsCrops);
        VBGameTests.test("farm_c7_storage_recipes_both_ways", VBCropTests::storageRecipes);
        VBGameTests.test("farm_c7_bale_cuts_fall_damage", VBCropTests::baleFallDamage);
        VBGameTests.test("farm_c7_bale_campfire_signal_smoke", VBCropTests::baleSignalSmoke);
    }

    // ---- Helpers -----------------------------------------------------------

    private static Player player(GameTestHelper helper) {
        // A fresh mock player in survival mode, so using an item takes it out of the stack; the
        // planting, feeding and composting tests count what is left to prove an item was used.
        return helper.makeMockPlayer(GameType.SURVIVAL);
    }

    private static BlockState state(GameTestHelper helper, BlockPos pos) {
        // Shorthand for reading a state at a position relative to the test structure.
        return helper.getBlockState(pos);
    }

    /** Counts and discards every item entity near pos (box inflated by 2.5), asserting each is the expected item. */
    private static int collect(GameTestHelper helper, BlockPos pos, Item expected) {
        // The box is the unit cube of the absolute block grown by 2.5 on every side, so for a
        // block at x it spans x-2.5 to x+3.5 on each axis; fruit popped out of the block lands
        // inside it.
        AABB box = new AABB(helper.absolutePos(pos)).inflate(2.5);
        int count = 0;
        for (ItemEntity entity : helper.getLevel().getEntitiesOfClass(ItemEntity.class, box)) {
            // Any other item inside the box fails the test at once instead of being counted, which
            // also catches a bush dropping itself next to its fruit.
            helper.assertTrue(entity.getItem().is(expected),
                    "Unexpected drop " + entity.getItem() + ", expected only " + expected);
            // Adds stack sizes, not entities, because one item entity can carry several items: a
            // single entity with 3 grapes counts as 3.
            count += entity.getItem().getCount();
            // Discarding what was counted lets the next call at the same spot start from zero;
            // bushHarvest depends on this over its 32 rounds, and the fox test over its two picks.
            entity.discard();
        }
        return count;
    }

    /**
     * Sums the sizes of all stacks of the given item; an empty list or a list without that item
     * gives 0.
     */
    private static int count(List<ItemStack> drops, Item item) {
        return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** Vanilla's loot-table drops of a block state with the given tool in hand. */
    private static List<ItemStack> drops(GameTestHelper helper, BlockState state, BlockPos pos,
                                         ItemStack tool) {
        // Evaluates the block's loot table for the state with no block entity, the mock player as
        // breaker and the given tool, without breaking anything in the level. The state therefore
        // does not have to be placed, which lets the drop tests check every age from one position.
        return Block.getDrops(state, helper.getLevel(), helper.absolutePos(pos), null,
                player(helper), tool);
    }

    /**
     * Uses a new one-item bone meal stack on each call, so repeated calls never run out. The
     * result is what growCrop returns, true when the block took the bone meal; the tests read
     * false as "bone meal is not used up here".
     */
    private static boolean boneMeal(GameTestHelper helper, BlockPos pos) {
        return BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), helper.getLevel(),
                helper.absolutePos(pos));
    }

    // ---- Planting ----------------------------------------------------------

    private static void plantingFromItems(GameTestHelper helper) {
        // One survival mock player plants every crop; its main hand is refilled before each
        // placement.
        Player player = player(helper);
        // Local record of the item to plant, the soil it needs, the crop block expected and the
        // column it goes in.
        record Plant(Supplier<? extends Item> item, Block soil, Block crop, int x, int z) {
        }
        // Each plant has its own column, so one placement cannot block or change another; hops go
        // on dirt to show bushes accept plain dirt as well as grass.
        List<Plant> plants = List.of(
                new Plant(VBItems.RED_GRAPES, Blocks.GRASS_BLOCK, VBBlocks.GRAPE_BUSH.get(), 0, 0),
                new Plant(VBItems.HOPS, Blocks.DIRT, VBBlocks.HOP_BUSH.get(), 2, 0),
                new Plant(VBItems.BARLEY_SEEDS, Blocks.FARMLAND, VBBlocks.BARLEY.get(), 4, 0),
                new Plant(VBItems.WHITE_GRAPES, Blocks.GRASS_BLOCK, VBBlocks.WHITE_GRAPE_BUSH.get(),
                        2, 2));
        for (Plant plant : plants) {
            // The soil sits at y 1, so the planted block is expected at y 2, read through
            // soil.above().
            BlockPos soil = new BlockPos(plant.x(), 1, plant.z());
            helper.setBlock(soil, plant.soil());
            // Two items, so a successful planting leaves exactly 1, as asserted below; a planting
            // that placed nothing would leave 2.
            ItemStack stack = new ItemStack((ItemLike) plant.item().get(), 2);
            // The same stack is put in the hand and passed to placeAt, so the count read
            // afterwards is the one placement used.
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            // Clicking the top face of the soil places the crop on the block above it.
            helper.placeAt(player, stack, soil, Direction.UP);
            BlockState planted = state(helper, soil.above());
            helper.assertTrue(planted.is(plant.crop()),
                    "Expected " + plant.crop() + " planted from " + plant.item().get()
                            + ", got " + planted);
            // Barley is a CropBlock and uses CropBlock.AGE, the bushes use ClimbingCropBlock.AGE;
            // reading a property a state does not have throws, so the property must follow the
            // block.
            IntegerProperty age = plant.crop() instanceof CropBlock ? CropBlock.AGE
                    : ClimbingCropBlock.AGE;
            helper.assertValueEqual(planted.getValue(age), 0, "age of a freshly planted "
                    + plant.crop());
            helper.assertValueEqual(stack.getCount(), 1, "items left after planting " + plant.item()
                    .get());
        }
        // Barley seeds are planted on farmland only, like wheat: on grass nothing is placed.
        BlockPos grass = new BlockPos(0, 1, 3);
        helper.setBlock(grass, Blocks.GRASS_BLOCK);
        ItemStack seeds = new ItemStack(VBItems.BARLEY_SEEDS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        helper.placeAt(player, seeds, grass, Direction.UP);
        // Air above the grass proves the seeds placed nothing there.
        helper.assertBlockPresent(Blocks.AIR, grass.above());
        // Reached only if all four plantings and the refused one behaved as asserted.
        helper.succeed();
    }

    // ---- Growth ------------------------------------------------------------

    private static void randomTickGrowth(GameTestHelper helper, Block crop, Block soil,
                                         IntegerProperty age) {
        // The plant sits at y 2 over soil at y 1, leaving room for the stone layer below the soil
        // at y 0.
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), soil);
        helper.setBlock(pos, crop.defaultBlockState());

        // A stone box around the plant and the soil keeps it dark, so random ticks must not grow it.
        List<BlockPos> box = new ArrayList<>(List.of(pos.above(), pos.below(2)));
        for (BlockPos layer : List.of(pos, pos.below())) {
            box.addAll(List.of(layer.north(), layer.south(), layer.east(), layer.west()));
        }
        // The walls are set after the plant and soil, so the plant is already in place when the
        // light is cut.
        box.forEach(wall -> helper.setBlock(wall, Blocks.STONE));
        // Crops are checked for the light at their own position, bushes for the light above them.
        BlockPos lightPos = crop instanceof CropBlock ? pos : pos.above();
        // Light from setBlock is worked out later by the light engine; reading brightness before
        // it settles could still see the old open-air light.
        settleLight(helper, box);
        // getRawBrightness with a sky darkening of 0 gives the larger of block light and sky light
        // without the time-of-day reduction, so the check does not depend on when the test runs.
        int dark = helper.getLevel().getRawBrightness(helper.absolutePos(lightPos), 0);
        // Checking the darkness first makes sure the 500 ticks below really test growth in the
        // dark, and not a box that let light in.
        helper.assertTrue(dark < 9, "the stone box makes it dark at the plant (below 9), but the"
                + " light is " + dark);
        // Random ticks are applied directly to the plant; if it ignored the light rule, some of
        // these ticks would raise its age.
        for (int i = 0; i < 500; i++) {
            helper.randomTick(pos);
        }
        // The age must still be 0 after all 500 ticks.
        helper.assertValueEqual(state(helper, pos).getValue(age), 0,
                "age of " + crop + " after 500 random ticks in the dark");

        // Take the box down: with the light back, the plant grows.
        box.forEach(wall -> helper.setBlock(wall, Blocks.AIR));
        // Waits again, otherwise the brightness read below could still be the dark value.
        settleLight(helper, box);
        int bright = helper.getLevel().getRawBrightness(helper.absolutePos(lightPos), 0);
        helper.assertTrue(bright >= 9, "without the box it is bright at the plant (9 or more),"
                + " but the light is " + bright);
        // Soil and plant are placed again at age 0, because growToMax starts counting from 0 and
        // expects each change to be exactly one step up from there.
        helper.setBlock(pos.below(), soil);
        helper.setBlock(pos, crop.defaultBlockState());
        // growToMax calls succeed itself once the plant reaches its last age.
        growToMax(helper, crop, pos, age);
    }

    /**
     * Light updates from setBlock are processed asynchronously; waits for them before the
     * brightness is read.
     */
    private static void settleLight(GameTestHelper helper, List<BlockPos> changed) {
        // Converts the relative positions to absolute ones, which settleLightAt expects.
        settleLightAt(helper, changed.stream().map(helper::absolutePos).toList());
    }

    /**
     * Waits up to 20 seconds for the light engine to finish its pending updates in the chunks of
     * the given (absolute) positions, driving the engine while waiting.
     */
    static void settleLightAt(GameTestHelper helper, List<BlockPos> absolute) {
        // The level's threaded light engine, which holds the queued light updates.
        ThreadedLevelLightEngine engine = helper.getLevel().getChunkSource().getLightEngine();
        // One future per distinct chunk holding a changed position; distinct avoids waiting twice
        // on the same chunk when, as in randomTickGrowth, all ten box positions lie in one chunk.
        // allOf completes only when every chunk's pending tasks are done.
        java.util.concurrent.CompletableFuture<Void> settled = java.util.concurrent
                .CompletableFuture.allOf(absolute.stream()
                        .map(net.minecraft.world.level.ChunkPos::containing).distinct()
                        .map(chunk -> engine.waitForPendingTasks(chunk.x(), chunk.z()))
                        .toArray(java.util.concurrent.CompletableFuture[]::new));
        // The 20-second limit is measured with nanoTime, which is not affected by changes to the
        // wall clock.
        long deadline = System.nanoTime() + java.util.concurrent.TimeUnit.SECONDS.toNanos(20);
        while (true) {
            // Each pass asks the engine to schedule its queued updates, so the work the futures
            // wait for keeps being driven while this loop waits.
            engine.tryScheduleUpdate();
            try {
                // Polls for just 1 millisecond and returns as soon as every chunk has settled; a
                // timeout only leads to the next pass.
                settled.get(1, java.util.concurrent.TimeUnit.MILLISECONDS);
                return;
            } catch (java.util.concurrent.TimeoutException timeout) {
                // Timeouts before the deadline are expected and just repeat the loop; only after
                // 20 seconds does the test fail.
                if (System.nanoTime() > deadline) {
                    helper.fail("The light engine did not finish its light updates within"
                            + " 20 seconds");
                }
            } catch (InterruptedException interrupted) {
                // Restores the thread's interrupt flag before giving up, so code further up still
                // sees the interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the light engine",
                        interrupted);
            } catch (java.util.concurrent.ExecutionException failure) {
                // An ExecutionException carries an error raised inside the light engine's task; it
                // is wrapped and thrown instead of being retried.
                throw new IllegalStateException("The light engine failed", failure);
            }
        }
    }

    /** Ripens the plant with random ticks and checks the growth order: exactly +1 per step. */
    private static void growToMax(GameTestHelper helper, Block crop, BlockPos pos,
                                 IntegerProperty age) {
        // The highest value the property allows: 7 for CropBlock.AGE, and for the bushes the ripe
        // age 3 that the other tests set.
        int max = age.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElseThrow();
        // The age starts at 0, so callers must hand over a plant at age 0, as randomTickGrowth
        // does.
        int current = 0;
        // Every age reached, kept only for the failure message, for example [0, 1, 2] when growth
        // stalled at 2.
        List<Integer> seen = new java.util.ArrayList<>(List.of(0));
        // At most 20000 ticks, so a plant that never ripens ends the loop and fails below instead
        // of hanging the test.
        for (int i = 0; i < 20000 && current < max; i++) {
            helper.randomTick(pos);
            BlockState state = state(helper, pos);
            // The plant must still be there after every tick; a plant that pops off its soil fails
            // here instead of at the age read.
            helper.assertTrue(state.is(crop), crop + " disappeared while growing: " + state);
            int now = state.getValue(age);
            // Ticks that change nothing are fine; any change must be exactly one step, so 0 to 2
            // fails while 0 to 1 passes.
            if (now != current) {
                helper.assertValueEqual(now, current + 1, "next age of " + crop);
                current = now;
                seen.add(now);
            }
        }
        // If the tick budget ran out first, the current age is below the maximum and the message
        // shows the stages that were reached.
        helper.assertValueEqual(current, max, "final age of " + crop + " (ages seen " + seen + ")");
        helper.succeed();
    }

    private static void boneMealGrowth(GameTestHelper helper) {
        // Only the grape and hop bushes are checked here; white grapes share ClimbingCropBlock
        // behaviour with them.
        for (Block bush : List.of(VBBlocks.GRAPE_BUSH.get(), VBBlocks.HOP_BUSH.get())) {
            // Grape bush at x 1, hop bush at x 3, each on its own grass block.
            BlockPos pos = new BlockPos(bush == VBBlocks.GRAPE_BUSH.get() ? 1 : 3, 2, 1);
            helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
            helper.setBlock(pos, bush);
            // Each bone meal must raise the bush by exactly one stage, 0 to 1 to 2 to 3, and
            // report it was used.
            for (int expected = 1; expected <= 3; expected++) {
                helper.assertTrue(boneMeal(helper, pos), "Bone meal should work on " + bush
                        + " at age " + (expected - 1));
                helper.assertValueEqual(state(helper, pos).getValue(ClimbingCropBlock.AGE),
                        expected, "age after bone meal");
            }
            // At age 3 with no rope above there is nothing left to grow, so growCrop must return
            // false and the bone meal stays in hand.
            helper.assertFalse(boneMeal(helper, pos), "Bone meal must not be used up on a"
                    + " ripe " + bush + " without a rope");
        }
        BlockPos barley = new BlockPos(2, 2, 3);
        helper.setBlock(barley.below(), Blocks.FARMLAND);
        helper.setBlock(barley, VBBlocks.BARLEY.get());
        // Up to 8 uses, stopping as soon as barley is mature, since a single use may raise it by
        // more than one stage.
        for (int i = 0; i < 8 && !VBBlocks.BARLEY.get().isMaxAge(state(helper, barley)); i++) {
            helper.assertTrue(boneMeal(helper, barley), "Bone meal should grow barley");
        }
        // After the loop the barley must be mature, whether or not all 8 uses were needed.
        helper.assertTrue(VBBlocks.BARLEY.get().isMaxAge(state(helper, barley)),
                "Barley should be mature after bone meal");
        helper.succeed();
    }

    // ---- Harvesting --------------------------------------------------------

    private static void bushHarvest(GameTestHelper helper, Block bush, Item fruit) {
        // The bush stands at y 2 on grass at y 1; the same position is reused for every round.
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
        Player player = player(helper);
        // Both flags must be set by the end, proving the yield varies between 2 and 3 and is not
        // fixed at one of them.
        boolean sawTwo = false;
        boolean sawThree = false;
        // 32 rounds give both yields a chance to show up; each round starts from a freshly placed
        // ripe bush.
        for (int i = 0; i < 32; i++) {
            // Placing the bush at age 3 again undoes the previous picking, which left it at age 1.
            helper.setBlock(pos, bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
            // The mock player uses the bush with an empty hand, like a player picking sweet
            // berries.
            helper.useBlock(pos, player);
            // Picking sets the bush back to age 1, not 0, so it ripens again from there.
            helper.assertValueEqual(state(helper, pos).getValue(ClimbingCropBlock.AGE), 1,
                    "age after picking");
            // collect also removes the fruit, so each round counts only its own yield.
            int picked = collect(helper, pos, fruit);
            helper.assertTrue(picked == 2 || picked == 3, "A harvest should give 2 or 3 "
                    + fruit + ", gave " + picked);
            // The flags only record which of the two allowed yields were seen; any other count
            // already failed above.
            sawTwo |= picked == 2;
            sawThree |= picked == 3;
        }
        helper.assertTrue(sawTwo && sawThree, "Over 32 harvests both 2 and 3 should appear");
        // Unripe bushes are not harvested (like sweet berry bushes)
        for (int age = 0; age < 2; age++) {
            helper.setBlock(pos, bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, age));
            helper.useBlock(pos, player);
            helper.assertValueEqual(state(helper, pos).getValue(ClimbingCropBlock.AGE), age,
                    "age of an unripe bush after use");
            helper.assertValueEqual(collect(helper, pos, fruit), 0, "fruit from an unripe bush");
        }
        helper.succeed();
    }

    private static void bushBreakDrops(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
        for (Block bush : List.of(VBBlocks.GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_BUSH.get(),
                VBBlocks.HOP_BUSH.get())) {
            Item fruit = ((ClimbingCropBlock) bush).produce();
            for (int age = 0; age <= 3; age++) {
                // Drops with an empty hand; the state is only evaluated, not placed.
                List<ItemStack> drops = drops(helper,
                        bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, age),
                        pos, ItemStack.EMPTY);
                // The number of fruit items in the drops, 0 if there is none.
                int fruitCount = count(drops, fruit);
                // The drops may hold nothing or one fruit stack and nothing else: two grapes in
                // one stack give 1 - 1 = 0 and pass, a bush item alone gives 1 - 0 = 1 and fails.
                helper.assertValueEqual(drops.size() - (fruitCount > 0 ? 1 : 0), 0,
                        "other drops of " + bush + " " + drops);
                // Ripe bushes drop 2 or 3 fruit, half-ripe ones 1 or 2, and ages 0 and 1 none.
                if (age == 3) {
                    helper.assertTrue(fruitCount == 2 || fruitCount == 3, "Ripe " + bush
                            + " should drop 2-3, dropped " + fruitCount);
                } else if (age == 2) {
                    helper.assertTrue(fruitCount == 1 || fruitCount == 2, "Half-ripe " + bush
                            + " should drop 1-2, dropped " + fruitCount);
                } else {
                    helper.assertValueEqual(fruitCount, 0, bush + " drops at age " + age);
                }
            }
        }
        helper.succeed();
    }

    private static void barleyDrops(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.FARMLAND);
        // Age 7 is barley's mature stage.
        BlockState mature = VBBlocks.BARLEY.get().getStateForAge(7);
        // 20 samples, because the number of seeds varies between breaks.
        for (int i = 0; i < 20; i++) {
            List<ItemStack> drops = drops(helper, mature, pos, ItemStack.EMPTY);
            // A mature plant gives exactly one barley each time.
            helper.assertValueEqual(count(drops, VBItems.BARLEY.get()), 1, "barley from mature barley");
            int seeds = count(drops, VBItems.BARLEY_SEEDS.get());
            // Seeds range from 1 to 4; 0 or 5 fails.
            helper.assertTrue(seeds >= 1 && seeds <= 4, "Mature barley should drop 1-4 seeds,"
                    + " dropped " + seeds);
        }
        // Every unripe age, 0 to 6, gives back exactly the one seed and no barley.
        for (int age = 0; age < 7; age++) {
            List<ItemStack> drops = drops(helper, VBBlocks.BARLEY.get().getStateForAge(age),
                    pos, ItemStack.EMPTY);
            helper.assertValueEqual(count(drops, VBItems.BARLEY.get()), 0, "barley from barley at age " + age);
            helper.assertValueEqual(count(drops, VBItems.BARLEY_SEEDS.get()), 1,
                    "seeds from barley at age " + age);
        }
        helper.succeed();
    }

    private static void wildCropDrops(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
        // One shears stack serves every check; getDrops only reads the tool and does not use it
        // up.
        ItemStack shears = new ItemStack(Items.SHEARS);
        // Pairs each wild plant with the single crop item it must drop by hand.
        record Wild(Block block, Item crop) {
        }
        for (Wild wild : List.of(
                new Wild(VBBlocks.WILD_GRAPES.get(), VBItems.RED_GRAPES.get()),
                new Wild(VBBlocks.WILD_WHITE_GRAPES.get(), VBItems.WHITE_GRAPES.get()),
                new Wild(VBBlocks.WILD_HOPS.get(), VBItems.HOPS.get()))) {
            // Ten samples per plant to catch a drop that is sometimes missing or doubled.
            for (int i = 0; i < 10; i++) {
                List<ItemStack> drops = drops(helper, wild.block().defaultBlockState(),
                        pos, ItemStack.EMPTY);
                // Exactly one stack holding exactly one crop item; a second item of any kind
                // fails.
                helper.assertTrue(drops.size() == 1 && count(drops, wild.crop()) == 1,
                        wild.block() + " should drop exactly one " + wild.crop() + ", dropped " + drops);
            }
            // Shears take the plant itself.
            List<ItemStack> sheared = drops(helper, wild.block().defaultBlockState(), pos, shears);
            helper.assertTrue(sheared.size() == 1 && count(sheared, wild.block().asItem()) == 1,
                    "Shears should take " + wild.block() + " itself, got " + sheared);
            // ... and so does a tool in the #c:tools/shear tag.
            List<ItemStack> modded = drops(helper, wild.block().defaultBlockState(), pos,
                    new ItemStack(Items.BRUSH));
            helper.assertTrue(modded.size() == 1 && count(modded, wild.block().asItem()) == 1,
                    "A tool in #c:tools/shear should take " + wild.block() + " itself, got " + modded);
        }
        // Wild barley always drops one seed and one barley; shears take the plant itself.
        Block wildBarley = VBBlocks.WILD_BARLEY.get();
        // Ten samples: wild barley must give one seed and one barley every time, not only on some
        // breaks.
        for (int i = 0; i < 10; i++) {
            List<ItemStack> drops = drops(helper, wildBarley.defaultBlockState(), pos,
                    ItemStack.EMPTY);
            helper.assertValueEqual(count(drops, VBItems.BARLEY_SEEDS.get()), 1, "seeds from wild barley");
            helper.assertValueEqual(count(drops, VBItems.BARLEY.get()), 1,
                    "barley from wild barley, every time");
        }
        // With shears, wild barley must drop only its own block item.
        List<ItemStack> sheared = drops(helper, wildBarley.defaultBlockState(), pos, shears);
        helper.assertTrue(sheared.size() == 1 && count(sheared, wildBarley.asItem()) == 1,
                "Shears should take wild barley itself, got " + sheared);
        helper.succeed();
    }

    private static void wildCropsStandOnSoil(GameTestHelper helper) {
        // canSurvive is called on the level with absolute positions, so the soils must really be
        // placed there.
        ServerLevel level = helper.getLevel();
        // Every wild plant stands on each of these soils.
        List<Block> soils = List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.PODZOL,
                Blocks.SAND, Blocks.COARSE_DIRT);
        // Each wild plant is checked on all five soils and then on stone.
        for (Block wild : List.of(VBBlocks.WILD_GRAPES.get(), VBBlocks.WILD_WHITE_GRAPES.get(),
                VBBlocks.WILD_HOPS.get(), VBBlocks.WILD_BARLEY.get())) {
            for (int i = 0; i < soils.size(); i++) {
                // Soil i goes to column x = i, so the five soils stand side by side and are placed
                // again for each plant.
                BlockPos pos = new BlockPos(i, 2, 0);
                helper.setBlock(pos.below(), soils.get(i));
                // The plant is never placed; canSurvive only asks whether its default state could
                // stand at this spot with the soil below.
                helper.assertTrue(wild.defaultBlockState().canSurvive(level, helper.absolutePos(pos)),
                        wild + " should stand on " + soils.get(i));
            }
            // and not on stone
            helper.setBlock(new BlockPos(0, 1, 4), Blocks.STONE);
            helper.assertFalse(wild.defaultBlockState().canSurvive(level,
                    helper.absolutePos(new BlockPos(0, 2, 4))), wild + " must not stand on stone");
        }
        // Bone meal spreads them to neighbouring soil positions
        for (int x = 0; x < 5; x++) {
            for (int z = 1; z < 4; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
            }
        }
        BlockPos center = new BlockPos(2, 2, 2);
        helper.setBlock(center, VBBlocks.WILD_GRAPES.get());
        // Thirty uses; the results are not checked, only whether more wild grapes appear
        // afterwards.
        for (int i = 0; i < 30; i++) {
            boneMeal(helper, center);
        }
        // More than one wild grape block in the scanned region means at least one new plant
        // besides the one set at the centre.
        helper.assertTrue(countAround(helper, VBBlocks.WILD_GRAPES.get()) > 1,
                "Bone meal should spread wild grapes");
        helper.succeed();
    }

    private static void vineBrokenOnce(GameTestHelper helper) {
        // The bush is at y 1 on grass at y 0, and the vine is placed straight above it at y 2.
        BlockPos bush = new BlockPos(2, 1, 2);
        BlockPos vine = bush.above();
        helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState()
                .setValue(ClimbingCropBlock.AGE, 3));
        helper.setBlock(vine, VBBlocks.GRAPE_VINE_ON_ROPE.get().defaultBlockState()
                .setValue(ClimbingCropBlock.AGE, 1));
        // A server player placed in the level, switched to survival, so the break goes through the
        // player's own game mode the way a real player's break does.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos absolute = helper.absolutePos(vine);
        // An AtomicInteger because the anonymous listener can only capture variables that are
        // never reassigned; it counts the destroy events.
        java.util.concurrent.atomic.AtomicInteger destroyed = new java.util.concurrent.atomic.AtomicInteger();
        // A listener located at the vine, with a radius of 2.
        net.minecraft.world.level.gameevent.GameEventListener listener =
                new net.minecraft.world.level.gameevent.GameEventListener() {
                    @Override
                    public net.minecraft.world.level.gameevent.PositionSource getListenerSource() {
                        return new net.minecraft.world.level.gameevent.BlockPositionSource(absolute);
                    }

                    @Override
                    public int getListenerRadius() {
                        return 2;
                    }

                    @Override
                    public boolean handleGameEvent(
                            ServerLevel level,
                            net.minecraft.core.Holder<GameEvent> event,
                            GameEvent.Context context,
                            net.minecraft.world.phys.Vec3 pos
                    ) {
                        // Only BLOCK_DESTROY events from this player at exactly the vine's
                        // position are counted; events from elsewhere within the radius are
                        // ignored.
                        if (event.is(GameEvent.BLOCK_DESTROY) && context.sourceEntity() == player
                                && BlockPos.containing(pos).equals(absolute)) {
                            destroyed.incrementAndGet();
                        }

                        // Counting is the listener's only effect; it reports the event as not
                        // handled.
                        return false;
                    }
                };
        // The listener is registered in the registry of the chunk section holding the vine's y, so
        // a destroy event at the vine reaches it.
        net.minecraft.world.level.gameevent.GameEventListenerRegistry listeners = helper.getLevel()
                .getChunkAt(absolute).getListenerRegistry(SectionPos.blockToSectionCoord(absolute.getY()));
        listeners.register(listener);

        // Unregistering in finally removes the listener even when the break throws, so it cannot
        // outlive this test.
        try {
            player.gameMode.destroyBlock(absolute);
        } finally {
            listeners.unregister(listener);
        }

        // After the break the vine block must be gone.
        helper.assertBlockNotPresent(VBBlocks.GRAPE_VINE_ON_ROPE.get(), vine);
        // Exactly one destroy event: a count of 2 would mean the vine was broken twice by one
        // break.
        helper.assertValueEqual(destroyed.get(), 1, "destroy game events for one break");
        helper.succeed();
    }

    // ---- Rope mechanics ----------------------------------------------------

    private static void ropeClimbing(GameTestHelper helper, Block bush, Block vine, Item fruit) {
        // The bush stands at y 1 on grass at y 0, with room above for three ropes.
        BlockPos bushPos = new BlockPos(4, 1, 4);
        helper.setBlock(bushPos.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(bushPos, bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        // Farmer's Delight's rope if it is there, otherwise the first block in #farmersdelight:ropes.
        Block rope = BuiltInRegistries.BLOCK.getOptional(VBTags.FD_ROPE).orElseGet(() ->
                helper.getLevel().registryAccess().lookupOrThrow(Registries.BLOCK)
                        .getOrThrow(VBTags.FD_ROPES).stream().findFirst().map(net.minecraft.core.Holder::value)
                        .orElseThrow(() -> new IllegalStateException("The test data should put a stand-in"
                                + " rope into #farmersdelight:ropes")));
        // Three ropes straight above the bush, at heights 1, 2 and 3 over it.
        for (int y = 1; y <= 3; y++) {
            helper.setBlock(bushPos.above(y), rope);
        }
        // Random ticks until the ripe bush climbs the rope above it.
        for (int i = 0; i < 2000 && !state(helper, bushPos.above()).is(vine); i++) {
            helper.randomTick(bushPos);
        }
        helper.assertTrue(state(helper, bushPos.above()).is(vine), "The ripe bush should climb"
                + " the rope above it");
        // A new vine starts at age 0.
        helper.assertValueEqual(state(helper, bushPos.above()).getValue(ClimbingCropBlock.AGE), 0,
                "age of a fresh vine");
        // Only one rope turns into vine at a time; the second rope is still there.
        helper.assertBlockPresent(rope, bushPos.above(2));
        // Bone meal grows the vine further, two ropes high
        for (int i = 0; i < 40; i++) {
            boneMeal(helper, bushPos);
        }
        // The plant must reach three blocks, bush plus two vines, while the third rope is left as
        // a rope.
        helper.assertTrue(state(helper, bushPos.above()).is(vine)
                && state(helper, bushPos.above(2)).is(vine), "Bone meal should grow the vine"
                + " two ropes high");
        helper.assertBlockPresent(rope, bushPos.above(3));
        // Once the plant is three tall, bone meal on the bush must be refused.
        helper.assertFalse(boneMeal(helper, bushPos), "A fully grown 3-tall plant is no bone meal target");
        // Picking a ripe vine gives 2-3 and sets it back to age 1
        BlockPos top = bushPos.above(2);
        helper.setBlock(top, vine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        // A new mock player each time; picking needs no item in hand.
        helper.useBlock(top, player(helper));
        int picked = collect(helper, top, fruit);
        helper.assertTrue(picked == 2 || picked == 3, "Picking a ripe vine should give 2-3,"
                + " gave " + picked);
        helper.assertValueEqual(state(helper, top).getValue(ClimbingCropBlock.AGE), 1,
                "vine age after picking");
        // ... and a half-ripe vine gives 1-2 and goes back to age 1 as well
        helper.setBlock(top, vine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 2));
        helper.useBlock(top, player(helper));
        int half = collect(helper, top, fruit);
        helper.assertTrue(half == 1 || half == 2, "Picking a half-ripe vine should give 1-2,"
                + " gave " + half);
        helper.assertValueEqual(state(helper, top).getValue(ClimbingCropBlock.AGE), 1,
                "vine age after picking it half-ripe");
        // Breaking the bush leaves the ropes in place and drops no rope item
        helper.getLevel().destroyBlock(helper.absolutePos(bushPos), false);
        // succeedWhen repeats these checks until they all pass or the test runs out of time.
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(rope, bushPos.above());
            helper.assertBlockPresent(rope, bushPos.above(2));
            helper.assertBlockPresent(rope, bushPos.above(3));
            // No rope item within 3 blocks of the first rope: breaking the bush must not drop a
            // rope.
            helper.assertItemEntityNotPresent(rope.asItem(), bushPos.above(), 3.0);
        });
    }

    private static void noRopeNoClimbing(GameTestHelper helper) {
        // The bush is at y 1 with a glass pane above it instead of a rope.
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(pos, VBBlocks.GRAPE_BUSH.get().defaultBlockState()
                .setValue(ClimbingCropBlock.AGE, 3));
        helper.setBlock(pos.above(), Blocks.GLASS_PANE); // a block above, but no rope
        // 300 random ticks on the ripe bush; it must not replace the pane.
        for (int i = 0; i < 300; i++) {
            helper.randomTick(pos);
        }
        helper.assertBlockPresent(Blocks.GLASS_PANE, pos.above());
        // Bone meal on a ripe bush without a rope above is refused.
        helper.assertFalse(boneMeal(helper, pos), "Bone meal must not be used on a ripe bush"
                + " under a glass pane");
        helper.succeed();
    }

    // ---- Wild crops --------------------------------------------------------

    private static void worldgenWildCrops(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The biome registry, for checking the chosen biomes and their generation settings.
        Registry<Biome> biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        // Per wild crop: which biomes the patch must be selected for, and which it must not be.
        record Expect(String crop, List<ResourceKey<Biome>> in, List<ResourceKey<Biome>> out) {
        }
        List<Expect> expectations = List.of(
                new Expect("grapes",
                        List.of(Biomes.PLAINS, Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.DARK_FOREST),
                        List.of(Biomes.DESERT, Biomes.TAIGA, Biomes.SNOWY_PLAINS,
                                Biomes.SAVANNA, Biomes.MUSHROOM_FIELDS, Biomes.GROVE)),
                new Expect("hops",
                        List.of(Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.RIVER),
                        List.of(Biomes.PLAINS, Biomes.FROZEN_RIVER, Biomes.DESERT, Biomes.TAIGA)),
                new Expect("barley",
                        List.of(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU),
                        List.of(Biomes.FOREST, Biomes.DESERT, Biomes.SNOWY_PLAINS, Biomes.MUSHROOM_FIELDS))
        );
        // For each crop the filter named wild_<crop> is loaded and the placed feature
        // patch_wild_<crop> is checked in every listed biome.
        for (Expect expect : expectations) {
            WildCropFilter modifier = WildCropFilter.load("wild_" + expect.crop());
            WildCropFilter.load("wild_" + expect.crop() + "_extra");
            // The placed feature key is built from the mod's namespace, matching the ids in the
            // biome generation settings.
            ResourceKey<PlacedFeature> patchKey = ResourceKey.create(Registries.PLACED_FEATURE,
                    VineAndBarrel.id("patch_wild_" + expect.crop()));
            for (ResourceKey<Biome> key : expect.in()) {
                Holder<Biome> biome = biomes.getOrThrow(key);
                // The filter must accept each biome on the list.
                helper.assertTrue(modifier.accepts(biome), "wild " + expect.crop() + " should be"
                        + " chosen for " + key.identifier());
                // features() is a list of holder sets, one per generation step, so the patch is
                // searched for in every step.
                boolean inSettings = biome.value().getGenerationSettings().features().stream().anyMatch(set ->
                        set.stream().anyMatch(feature -> feature.is(patchKey)));
                helper.assertTrue(inSettings, "patch_wild_" + expect.crop() + " should be in the"
                        + " generation settings of " + key.identifier());
            }
            // For the excluded biomes only the generation settings are checked; the filter is not
            // asked.
            for (ResourceKey<Biome> key : expect.out()) {
                Holder<Biome> biome = biomes.getOrThrow(key);
                boolean inSettings = biome.value().getGenerationSettings().features().stream().anyMatch(set ->
                        set.stream().anyMatch(feature -> feature.is(patchKey)));
                helper.assertFalse(inSettings, "patch_wild_" + expect.crop() + " must not generate"
                        + " in " + key.identifier());
            }
        }
        // Place each patch on grass without its rarity and biome filters.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK);
            }
        }
        int placedTotal = 0;
        for (String crop : List.of("grapes", "hops", "barley")) {
            // getValue returns null for an unknown id, so a missing feature fails on the assertion
            // below and not on a NullPointerException.
            PlacedFeature patch = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                    .getValue(VineAndBarrel.id("patch_wild_" + crop));
            helper.assertTrue(patch != null, "patch_wild_" + crop + " should load");
            // Drops the rarity and biome filters so the patch places every time and does not
            // depend on the test location's biome; every other placement modifier stays.
            List<PlacementModifier> placement = patch.placement().stream()
                    .filter(placementModifier -> !(placementModifier instanceof RarityFilter)
                            && !(placementModifier instanceof BiomeFilter))
                    .toList();
            PlacedFeature unfiltered = new PlacedFeature(patch.feature(), placement);
            // Maps the crop name to the block to count; anything other than grapes or hops means
            // barley.
            WildCropBlock blockType = switch (crop) {
                case "grapes" -> VBBlocks.WILD_GRAPES.get();
                case "hops" -> VBBlocks.WILD_HOPS.get();
                default -> VBBlocks.WILD_BARLEY.get();
            };
            WildCropBlock wildBlock = blockType;
            // The origin is the grass layer at (8, 0, 8) in absolute coordinates.
            BlockPos origin = helper.absolutePos(new BlockPos(8, 0, 8));
            // Places the unfiltered patch with the level's chunk generator and random source.
            unfiltered.place(level, level.getChunkSource().getGenerator(), level.getRandom(), origin);
            int placed = 0;
            // Scans y 1 of the whole floor; each plant counted must stand on grass and is then
            // removed, so the next patch is placed on a clear floor.
            for (int x = 0; x < 32; x++) {
                for (int z = 0; z < 32; z++) {
                    BlockPos pos = new BlockPos(x, 1, z);
                    if (state(helper, pos).is(wildBlock)) {
                        placed++;
                        helper.assertBlockPresent(Blocks.GRASS_BLOCK, pos.below());
                        helper.setBlock(pos, Blocks.AIR);
                    }
                }
            }
            // At least five plants per patch; the message adds the surface heights and a count of
            // the block over the wider region to help find where plants went.
            helper.assertTrue(placed >= 5, "The wild " + crop + " patch should place several plants"
                    + " on grass, placed " + placed
                    + " (surface height at 8,8: "
                    + helper.getHeight(Heightmap.Types.MOTION_BLOCKING, 8, 8)
                    + ", at 20,20: "
                    + helper.getHeight(Heightmap.Types.MOTION_BLOCKING, 20, 20)
                    + ", wild blocks anywhere: " + countAround(helper, wildBlock) + ")");
            placedTotal += placed;
        }
        // The total of all three patches must also be above 0.
        helper.assertTrue(placedTotal > 0, "nothing placed");
        helper.succeed();
    }

    private static void worldgenWildWhiteGrapes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The biome registry, for reading each biome's generation settings.
        Registry<Biome> biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        // Both white grape filter files are loaded before the settings are read; their results are
        // not used here.
        WildCropFilter.load("wild_white_grapes");
        WildCropFilter.load("wild_white_grapes_extra");
        // The keys for the white and the red grape patches, to test where each appears.
        ResourceKey<PlacedFeature> patchKey = ResourceKey.create(Registries.PLACED_FEATURE,
                VineAndBarrel.id("patch_wild_white_grapes"));
        ResourceKey<PlacedFeature> redKey = ResourceKey.create(Registries.PLACED_FEATURE,
                VineAndBarrel.id("patch_wild_grapes"));
        // White grapes grow here; red grapes only in the birch forests.
        for (ResourceKey<Biome> key : List.of(
                Biomes.BIRCH_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST,
                Biomes.MEADOW, Biomes.CHERRY_GROVE)) {
            // The white grape patch must be present in any step of this biome's generation
            // settings.
            boolean inSettings = biomes.getOrThrow(key).value().getGenerationSettings().features()
                    .stream().anyMatch(set -> set.stream().anyMatch(feature -> feature.is(patchKey)));
            helper.assertTrue(inSettings, "wild white grapes should grow in " + key.identifier());
            boolean red = biomes.getOrThrow(key).value().getGenerationSettings().features()
                    .stream().anyMatch(set -> set.stream().anyMatch(feature -> feature.is(redKey)));
            // The list holds the Biomes constants themselves, so == matches the two birch forests.
            boolean birch = key == Biomes.BIRCH_FOREST || key == Biomes.OLD_GROWTH_BIRCH_FOREST;
            // The red patch must appear in the two birch forests and must not appear in the meadow
            // or the cherry grove.
            helper.assertValueEqual(red, birch, "red grapes too in " + key.identifier()
                    + " (only the birch forests, where both meet)");
        }
        // No white grapes in these biomes
        for (ResourceKey<Biome> key : List.of(Biomes.FOREST, Biomes.PLAINS, Biomes.DARK_FOREST,
                Biomes.TAIGA, Biomes.GROVE, Biomes.SNOWY_SLOPES, Biomes.DESERT,
                Biomes.JUNGLE, Biomes.MUSHROOM_FIELDS)) {
            boolean inSettings = biomes.getOrThrow(key).value().getGenerationSettings().features()
                    .stream().anyMatch(set -> set.stream().anyMatch(feature -> feature.is(patchKey)));
            helper.assertFalse(inSettings, "wild white grapes must not grow in " + key.identifier());
        }
        // Place the patch on grass without its rarity and biome filters
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK);
            }
        }
        // Looks up the patch by the identifier of the same key that was checked above.
        PlacedFeature patch = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                .getValue(patchKey.identifier());
        helper.assertTrue(patch != null, "patch_wild_white_grapes should load");
        // As in worldgenWildCrops, the rarity and biome filters are removed so the patch places
        // every time.
        List<PlacementModifier> placement = patch.placement().stream()
                .filter(modifier -> !(modifier instanceof RarityFilter) && !(modifier instanceof BiomeFilter))
                .toList();
        new PlacedFeature(patch.feature(), placement).place(level, level.getChunkSource().getGenerator(),
                level.getRandom(), helper.absolutePos(new BlockPos(8, 0, 8)));
        int placed = 0;
        // Counts the white grape plants on y 1; each must stand on the grass.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                BlockPos pos = new BlockPos(x, 1, z);
                if (state(helper, pos).is(VBBlocks.WILD_WHITE_GRAPES.get())) {
                    placed++;
                    helper.assertBlockPresent(Blocks.GRASS_BLOCK, pos.below());
                }
            }
        }
        // At least five plants must be placed.
        helper.assertTrue(placed >= 5, "The wild white grape patch should place several plants"
                + " on grass, placed " + placed);
        helper.succeed();
    }

    /**
     * Counts matching blocks in a fixed box from (-8, -8, -8) to (40, 12, 40) relative to the
     * test, both ends included: 49 by 21 by 49, or 50421 positions, read straight from the level,
     * so positions outside the structure count too.
     */
    private static int countAround(GameTestHelper helper, Block block) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(helper.absolutePos(new BlockPos(-8, -8, -8)),
                helper.absolutePos(new BlockPos(40, 12, 40)))) {
            if (helper.getLevel().getBlockState(pos).is(block)) {
                n++;
            }
        }
        return n;
    }

    // ---- Farming -----------------------------------------------------------

    private static void farmTags(GameTestHelper helper) {
        // Every growable plant is a bee growable.
        for (Block block : List.of(VBBlocks.GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_BUSH.get(),
                VBBlocks.HOP_BUSH.get(), VBBlocks.GRAPE_VINE_ON_ROPE.get(),
                VBBlocks.WHITE_GRAPE_VINE_ON_ROPE.get(), VBBlocks.HOP_VINE_ON_ROPE.get(),
                VBBlocks.BARLEY.get())) {
            // The mod's bushes, vines and barley must all be in the vanilla bee growables tag.
            helper.assertTrue(block.defaultBlockState().is(net.minecraft.tags.BlockTags.BEE_GROWABLES),
                    block + " should be a bee growable (C2)");
        }
        // Barley feeds cows, sheep, goats, horses and llamas.
        ItemStack barley = new ItemStack(VBItems.BARLEY.get());
        ItemStack seeds = new ItemStack(VBItems.BARLEY_SEEDS.get());
        // Barley must be food for cows, sheep, goats, horses and llamas.
        for (net.minecraft.tags.TagKey<Item> tag : List.of(ItemTags.COW_FOOD, ItemTags.SHEEP_FOOD,
                ItemTags.GOAT_FOOD, ItemTags.HORSE_FOOD, ItemTags.LLAMA_FOOD)) {
            helper.assertTrue(barley.is(tag), "Barley should be in " + tag.location() + " (C3)");
        }
        // The seeds must feed chickens and parrots.
        helper.assertTrue(seeds.is(ItemTags.CHICKEN_FOOD) && seeds.is(ItemTags.PARROT_FOOD),
                "Barley seeds should feed chickens and parrots (C3)");
        // The bale must be llama food.
        helper.assertTrue(new ItemStack(VBItems.BARLEY_BALE.get()).is(ItemTags.LLAMA_FOOD),
                "The bale should feed llamas (C7)");
        // Farmers plant barley seeds from their own inventory and pick up loose barley items.
        helper.assertTrue(seeds.is(ItemTags.VILLAGER_PLANTABLE_SEEDS)
                        && seeds.is(ItemTags.VILLAGER_PICKS_UP),
                "Farmers plant and pick up barley seeds (C4)");
        helper.assertTrue(barley.is(ItemTags.VILLAGER_PICKS_UP),
                "Farmers pick up the barley they harvest, like wheat (C4)");
        // Foxes love grapes.
        helper.assertTrue(new ItemStack(VBItems.RED_GRAPES.get()).is(ItemTags.FOX_FOOD),
                "Foxes love grapes (C5)");
        helper.assertTrue(new ItemStack(VBItems.WHITE_GRAPES.get()).is(ItemTags.FOX_FOOD),
                "Foxes love white grapes too (C5)");
        // The crop seasons: grapes an autumn crop, hops summer and autumn, barley spring and summer.
        helper.assertTrue(VBBlocks.GRAPE_BUSH.get().defaultBlockState().is(VBTags.SEASONS_AUTUMN_CROPS),
                "Grapes are an autumn crop");
        helper.assertTrue(VBBlocks.WHITE_GRAPE_BUSH.get().defaultBlockState().is(VBTags.SEASONS_AUTUMN_CROPS)
                        && VBBlocks.WHITE_GRAPE_VINE_ON_ROPE.get().defaultBlockState()
                        .is(VBTags.SEASONS_AUTUMN_CROPS),
                "White grapes are an autumn crop");
        helper.assertTrue(VBBlocks.HOP_BUSH.get().defaultBlockState().is(VBTags.SEASONS_SUMMER_CROPS)
                        && VBBlocks.HOP_BUSH.get().defaultBlockState().is(VBTags.SEASONS_AUTUMN_CROPS),
                "Hops are a summer and autumn crop");
        helper.assertTrue(VBBlocks.BARLEY.get().defaultBlockState().is(VBTags.SEASONS_SPRING_CROPS)
                        && VBBlocks.BARLEY.get().defaultBlockState().is(VBTags.SEASONS_SUMMER_CROPS),
                "Barley is a spring and summer crop");
        // None of the crops may be in FD's unaffected_by_rich_soil tag.
        net.minecraft.tags.TagKey<Block> unaffected = net.minecraft.tags.TagKey.create(
                Registries.BLOCK, net.minecraft.resources.Identifier.fromNamespaceAndPath("farmersdelight",
                        "unaffected_by_rich_soil"));
        for (Block block : List.of(VBBlocks.GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_BUSH.get(),
                VBBlocks.HOP_BUSH.get(), VBBlocks.BARLEY.get())) {
            helper.assertFalse(block.defaultBlockState().is(unaffected),
                    block + " must stay boostable by FD rich soil");
        }
        helper.succeed();
    }

    private static void beesGrowBushesAndVines(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos bush = new BlockPos(0, 2, 0);
        // A grape bush at age 0 on grass, with the first bee spawned right above it.
        helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(bush, VBBlocks.GRAPE_BUSH.get());
        Bee first = helper.spawn(EntityTypes.BEE, bush.above());
        // BeeGrowth.grow returns something other than null when it grew a crop; the test reads
        // that as success.
        helper.assertTrue(BeeGrowth.grow(first) != null, "The bee should grow the grape bush");
        helper.assertValueEqual(state(helper, bush).getValue(ClimbingCropBlock.AGE), 1,
                "bush age after a bee pass");
        // The bee's count of crops grown, read through the accessor, goes up by exactly 1.
        helper.assertValueEqual(((BeeAccessor) first).vineandbarrel$cropsGrown(), 1,
                "crops the bee grew since pollinating");

        // A vine on a rope grows too, while the ripe bush below it stays as it is.
        BlockPos ripeBush = new BlockPos(2, 2, 0);
        helper.setBlock(ripeBush.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(ripeBush, VBBlocks.HOP_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        helper.setBlock(ripeBush.above(), VBBlocks.HOP_VINE_ON_ROPE.get());
        // The second bee starts two blocks over the bush, directly above the vine.
        Bee second = helper.spawn(EntityTypes.BEE, ripeBush.above(2));
        // The result is not checked here; the ages below show what grew.
        BeeGrowth.grow(second);
        helper.assertValueEqual(state(helper, ripeBush.above()).getValue(ClimbingCropBlock.AGE), 1,
                "vine age after a bee pass");
        // The ripe bush keeps age 3, so the growth must have gone to the vine.
        helper.assertValueEqual(state(helper, ripeBush).getValue(ClimbingCropBlock.AGE), 3,
                "a ripe bush stays as it is");
        helper.assertValueEqual(((BeeAccessor) second).vineandbarrel$cropsGrown(), 1,
                "crops the second bee grew");

        // Vanilla's crop growth goal grows the bush too; the bee is put back above it every tick.
        BlockPos third = new BlockPos(4, 2, 0);
        helper.setBlock(third.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(third, VBBlocks.HOP_BUSH.get());
        Bee bee = helper.spawn(EntityTypes.BEE, third.above());
        // Finds the vanilla goal by its simple class name among the bee's goals and throws if the
        // bee has none.
        Goal growGoal = bee.goalSelector.getAvailableGoals().stream()
                .filter(wrapped -> wrapped.getGoal().getClass().getSimpleName()
                        .equals("BeeGrowCropGoal"))
                .findFirst().orElseThrow(() -> new IllegalStateException(
                        "Bees should have vanilla's crop growth goal")).getGoal();
        // Up to 1000 goal ticks, stopping as soon as the bush leaves age 0.
        for (int i = 0; i < 1000
                && state(helper, third).getValue(ClimbingCropBlock.AGE) == 0; i++) {
            // The bee is moved back above the bush on every pass, so its position stays the same
            // whatever happens between passes.
            bee.setPos(net.minecraft.world.phys.Vec3.atBottomCenterOf(helper.absolutePos(third.above())));
            growGoal.tick();
        }
        // The loop stops at the first change, so the bush must be at exactly age 1.
        helper.assertValueEqual(state(helper, third).getValue(ClimbingCropBlock.AGE), 1,
                "hop bush age after the bee's growth goal ran");
        // The placed state is checked for the tag too, not only the default state.
        helper.assertTrue(level.getBlockState(helper.absolutePos(third)).is(BlockTags.BEE_GROWABLES),
                "hop bush is a bee growable");
        helper.succeed();
    }

    private static void burnLikeVanilla(GameTestHelper helper) {
        // Sweet berry bushes and hay bales are the vanilla controls; the plants and the bale
        // must report exactly the same values.
        BlockState berries = Blocks.SWEET_BERRY_BUSH.defaultBlockState();
        BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
        // Both controls must burn, so the equality checks below cannot pass just because every
        // value is 0.
        helper.assertTrue(VBFlammability.burnOdds(berries) > 0
                && VBFlammability.burnOdds(hay) > 0, "vanilla controls burn");
        // Every climbing and wild crop of the mod, taken from the block registry.
        List<Block> plants = BuiltInRegistries.BLOCK.stream()
                .filter(block -> BuiltInRegistries.BLOCK.getKey(block).getNamespace()
                        .equals("vineandbarrel"))
                .filter(block -> block instanceof ClimbingCropBlock || block instanceof WildCropBlock)
                .toList();
        // The filter must find these known blocks; if it found none, the loop below would pass
        // without checking anything.
        helper.assertTrue(plants.containsAll(List.of(VBBlocks.GRAPE_BUSH.get(),
                VBBlocks.WHITE_GRAPE_BUSH.get(), VBBlocks.GRAPE_VINE_ON_ROPE.get(),
                VBBlocks.WHITE_GRAPE_VINE_ON_ROPE.get(), VBBlocks.WHITE_GRAPE_VINE_ON_TRELLIS.get(),
                VBBlocks.WILD_WHITE_GRAPES.get(), VBBlocks.WILD_BARLEY.get())),
                "climbing and wild crops found: " + plants);
        // Each plant must match the sweet berry bush in both burn odds and ignite odds.
        for (Block plant : plants) {
            BlockState state = plant.defaultBlockState();
            helper.assertValueEqual(VBFlammability.burnOdds(state), VBFlammability.burnOdds(berries),
                    plant + " flammability");
            helper.assertValueEqual(VBFlammability.igniteOdds(state), VBFlammability.igniteOdds(berries),
                    plant + " fire spread");
        }
        // The bale must match the hay bale in both values.
        BlockState bale = VBBlocks.BARLEY_BALE.get().defaultBlockState();
        helper.assertValueEqual(VBFlammability.burnOdds(bale), VBFlammability.burnOdds(hay),
                "bale flammability");
        helper.assertValueEqual(VBFlammability.igniteOdds(bale), VBFlammability.igniteOdds(hay),
                "bale fire spread");
        helper.succeed();
    }

    private static void cowBreedsFromBarley(GameTestHelper helper) {
        // A 12 by 12 grass floor, x and z 10 to 21, for the two cows and their calf.
        for (int x = 10; x < 22; x++) {
            for (int z = 10; z < 22; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK);
            }
        }
        // Two cows two blocks apart, both on the grass.
        Cow first = helper.spawn(EntityTypes.COW, new BlockPos(15, 1, 15));
        Cow second = helper.spawn(EntityTypes.COW, new BlockPos(17, 1, 15));
        // A mock server player in survival, so feeding takes barley from the stack.
        Player player = helper.makeMockServerPlayer(GameType.SURVIVAL);
        for (Cow cow : List.of(first, second)) {
            // A new stack of 2 for each cow, so exactly 1 should be left after each feeding.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(VBItems.BARLEY.get(), 2));
            cow.mobInteract(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(cow.isInLove(), "A cow fed barley should be in love");
            helper.assertValueEqual(player.getMainHandItem().getCount(), 1,
                    "barley left after feeding one cow");
        }
        // succeedWhen repeats the check until a baby cow exists or the test runs out of time.
        helper.succeedWhen(() -> helper.assertTrue(
                helper.getEntities(EntityTypes.COW).stream().anyMatch(AgeableMob::isBaby),
                "Expected a calf"));
    }

    private static void horseAndLlamaEat(GameTestHelper helper) {
        // A stone block under each animal to stand on.
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(3, 0, 3), Blocks.STONE);
        // Both animals are spawned without AI, so they stay put and do nothing between the
        // interactions.
        Horse horse = helper.spawnWithNoFreeWill(EntityTypes.HORSE, new BlockPos(1, 1, 1));
        Llama llama = helper.spawnWithNoFreeWill(EntityTypes.LLAMA, new BlockPos(3, 1, 3));
        Player player = player(helper);
        // Horses: barley heals 2 like wheat, and one is used up.
        horse.setHealth(5.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(VBItems.BARLEY.get(), 3));
        horse.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertValueEqual(horse.getHealth(), 7.0F, "horse health after barley (wheat heals 2)");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 2, "barley left after feeding the horse");
        // Llamas: the bale heals 10 like hay, and one is used up.
        llama.setHealth(5.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(VBItems.BARLEY_BALE.get(), 2));
        llama.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertValueEqual(llama.getHealth(), Math.min(llama.getMaxHealth(), 15.0F),
                "llama health after a bale (a hay bale heals 10)");
        // A stack of 2 bales should leave 1.
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "bales left after feeding the llama");
        helper.succeed();
    }

    private static void farmerHarvestsBarley(GameTestHelper helper) {
        BlockPos crop = new BlockPos(2, 2, 2);
        // A stone floor around the farmland.
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        helper.setBlock(crop.below(), Blocks.FARMLAND);
        // The barley is set straight to age 7, its mature stage.
        helper.setBlock(crop, VBBlocks.BARLEY.get().getStateForAge(7));
        // The villager stands on the crop position and has no AI, so only the behaviour run below
        // acts.
        Villager farmer = helper.spawnWithNoFreeWill(EntityTypes.VILLAGER, crop);
        ServerLevel level = helper.getLevel();
        // Made a farmer, the profession the harvest behaviour applies to.
        farmer.setVillagerData(farmer.getVillagerData()
                .withProfession(level.registryAccess(), VillagerProfession.FARMER));
        // Three seeds, so one used for replanting leaves two.
        farmer.getInventory().addItem(new ItemStack(VBItems.BARLEY_SEEDS.get(), 3));
        // The farmland is stored in the farmer's memory as a secondary job site.
        farmer.getBrain().setMemory(MemoryModuleType.SECONDARY_JOB_SITE, List.of(
                GlobalPos.of(level.dimension(), helper.absolutePos(crop.below()))));
        // Walk and look targets are cleared so the behaviour starts with empty targets.
        farmer.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        farmer.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        // Runs vanilla's HarvestFarmland behaviour directly, 100 ticks ahead of the game time.
        HarvestFarmland behaviour = new HarvestFarmland();
        // All behaviour calls use a time 100 ticks past the level's game time, then one and two
        // ticks after it.
        long time = level.getGameTime() + 100L;
        helper.assertTrue(behaviour.tryStart(level, farmer, time),
                "The farmer should want to harvest the ripe barley");
        // The first tick harvests: the barley block must be air afterwards.
        behaviour.tickOrStop(level, farmer, time + 1L); // harvest
        helper.assertBlockPresent(Blocks.AIR, crop);
        // The second tick replants from the farmer's inventory.
        behaviour.tickOrStop(level, farmer, time + 2L); // replant from the inventory
        // The new barley must be at age 0.
        helper.assertTrue(state(helper, crop).is(VBBlocks.BARLEY.get())
                        && state(helper, crop).getValue(CropBlock.AGE) == 0,
                "The farmer should replant barley from its seeds, found " + state(helper, crop));
        // Three seeds minus the one planted.
        helper.assertValueEqual(farmer.getInventory().countItem(VBItems.BARLEY_SEEDS.get()), 2,
                "seeds left in the farmer's inventory");
        // The harvested barley lies as an item within 2 blocks of the crop.
        helper.assertItemEntityPresent(VBItems.BARLEY.get(), crop, 2.0);
        helper.succeed();
    }

    // ---- Foxes pick grapes -------------------------------------------------

    private static void foxPicksGrapes(GameTestHelper helper, Block grapeBush, Block grapeVine,
                                      Item grapes) {
        BlockPos bush = new BlockPos(2, 2, 2);
        helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
        // Ground for the fox to spawn on.
        helper.setBlock(new BlockPos(0, 1, 0), Blocks.GRASS_BLOCK);
        Fox fox = helper.spawn(EntityTypes.FOX, new BlockPos(0, 2, 0));
        // The fox must have the grape-picking goal among its goals.
        helper.assertTrue(fox.goalSelector.getAvailableGoals().stream().anyMatch(wrapped ->
                        wrapped.getGoal() instanceof FoxPickGrapesGoal),
                "Foxes should get the grape-picking goal");
        // Bushes without fruit, hops and vines on a rope or trellis are no targets.
        ServerLevel level = helper.getLevel();
        // canPick works on the level with absolute positions.
        BlockPos abs = helper.absolutePos(bush);
        helper.setBlock(bush, grapeBush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 1));
        // Age 1 has no fruit and is no target.
        helper.assertFalse(FoxPickGrapesGoal.canPick(level, abs), "A grape bush without fruit is not a fox target");
        // Half-ripe grapes are a fox target too - like a sweet berry bush at age two.
        helper.setBlock(bush, grapeBush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 2));
        helper.assertTrue(FoxPickGrapesGoal.canPick(level, abs), "Half-ripe grapes are a fox target,"
                + " like a sweet berry bush at age 2");
        // A ripe hop bush is no target.
        helper.setBlock(bush, VBBlocks.HOP_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        helper.assertFalse(FoxPickGrapesGoal.canPick(level, abs), "Hops are not a fox target");
        // The vine on a rope is no target even when ripe.
        helper.setBlock(bush, grapeVine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        helper.assertFalse(FoxPickGrapesGoal.canPick(level, abs), "Grapes up on a rope are out of a fox's reach");
        // The bush's trellis vine, also ripe, must not be a target either.
        Block onTrellis = ((ClimbingCropBlock) grapeBush).trellisVine();
        helper.setBlock(bush, onTrellis.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        helper.assertFalse(FoxPickGrapesGoal.canPick(level, abs), "Grapes up on a trellis are out of a fox's reach");
        // And the ripe bush becomes a target.
        BlockState ripe = grapeBush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3);
        helper.setBlock(bush, ripe);
        helper.assertTrue(FoxPickGrapesGoal.canPick(level, abs), "A ripe grape bush is a fox target");
        // Stand the fox next to the bush and run the goal by hand.
        fox.teleportTo(abs.getX() - 0.5, abs.getY(), abs.getZ() + 0.5);
        // The same goal instance the fox holds, run by hand below.
        FoxPickGrapesGoal goal = (FoxPickGrapesGoal) fox.goalSelector.getAvailableGoals().stream()
                .filter(wrapped -> wrapped.getGoal() instanceof FoxPickGrapesGoal)
                .findFirst().orElseThrow().getGoal();
        // canUse must find the ripe bush from this spot.
        helper.assertTrue(goal.canUse(), "The fox should spot the ripe grape bush");
        goal.start();
        // Up to 60 goal ticks, stopping as soon as the bush changes from age 3.
        for (int i = 0; i < 60
                && state(helper, bush).getValue(ClimbingCropBlock.AGE) == 3; i++) {
            goal.tick();
        }
        // The fox must hold one of the grapes.
        helper.assertTrue(fox.getItemBySlot(EquipmentSlot.MAINHAND).is(grapes),
                "The fox should hold a bunch of " + grapes);
        helper.assertValueEqual(state(helper, bush).getValue(ClimbingCropBlock.AGE), 1,
                "bush age after the fox picked it");
        // Like a player: two or three bunches are the yield - the fox holds one and drops the rest.
        int dropped = collect(helper, bush, grapes);
        helper.assertTrue(dropped == 1 || dropped == 2, "The fox should drop 1-2 more grapes"
                + " (2-3 picked), dropped " + dropped);
        // Half-ripe grapes: the fox picks those too, and the bush goes back to age 1.
        fox.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        BlockState halfRipe = grapeBush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 2);
        helper.setBlock(bush, halfRipe);
        // Calls pickGrapes directly, without the search done by canUse and start.
        goal.pickGrapes(level, abs, halfRipe);
        helper.assertTrue(fox.getItemBySlot(EquipmentSlot.MAINHAND).is(grapes),
                "The fox should hold a bunch from a half-ripe bush");
        // Like a player at age two: one or two bunches - the fox holds one and drops the rest.
        int halfDropped = collect(helper, bush, grapes);
        helper.assertTrue(halfDropped == 0 || halfDropped == 1, "The fox should drop 0-1 more"
                + " from a half-ripe bush (1-2 picked), dropped " + halfDropped);
        helper.assertValueEqual(state(helper, bush).getValue(ClimbingCropBlock.AGE), 1,
                "bush age after the fox picked it half-ripe");
        helper.succeed();
    }

    // ---- Composter ---------------------------------------------------------

    private static void composterAcceptsCrops(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        ServerLevel level = helper.getLevel();
        Player player = player(helper);
        // Each of these must add a compost layer within 60 insertions.
        List<Item> compostables = List.of(VBItems.RED_GRAPES.get(), VBItems.WHITE_GRAPES.get(),
                VBItems.HOPS.get(), VBItems.BARLEY.get(), VBItems.BARLEY_SEEDS.get(),
                VBItems.WILD_GRAPES.get(), VBItems.WILD_WHITE_GRAPES.get(),
                VBItems.WILD_HOPS.get(), VBItems.WILD_BARLEY.get(), VBItems.BARLEY_BALE.get());
        for (Item item : compostables) {
            // Each item must carry the compostable data component.
            helper.assertTrue(new ItemStack(item).has(DataComponents.COMPOSTABLE),
                    item + " should be compostable");
            // A new composter at level 0 for each item.
            helper.setBlock(pos, Blocks.COMPOSTER);
            int tries = 0;
            // tries++ is compared before it counts up, so at most 60 insertions are made; the loop
            // ends as soon as the level rises.
            while (state(helper, pos).getValue(ComposterBlock.LEVEL) == 0 && tries++ < 60) {
                ItemStack stack = new ItemStack(item);
                // Inserts a new one-item stack each time; a chance may not raise the level, but
                // the item must still be taken.
                ComposterBlock.insertItem(player, state(helper, pos), level, stack,
                        helper.absolutePos(pos));
                helper.assertTrue(stack.isEmpty(), "The composter should take " + item);
            }
            // After the loop the level must be above 0.
            helper.assertTrue(state(helper, pos).getValue(ComposterBlock.LEVEL) > 0,
                    item + " never added a compost layer in 60 tries");
        }
        // Crates are not compostable.
        helper.setBlock(pos, Blocks.COMPOSTER);
        // A crate with a new composter; insertion must leave the stack at 1.
        ItemStack crate = new ItemStack(VBItems.GRAPE_CRATE.get());
        ComposterBlock.insertItem(player, state(helper, pos), level, crate, helper.absolutePos(pos));
        helper.assertValueEqual(crate.getCount(), 1, "crates are not compostable (like FD's)");
        helper.succeed();
    }

    // ---- Crates and bale ---------------------------------------------------

    private static void storageRecipes(GameTestHelper helper) {
        RecipeManager recipes = helper.getLevel().getServer().getRecipeManager();
        // Local record: produce, storage block, and the ids of the packing and unpacking recipes.
        record Storage(Item produce, Item block, String packId, String unpackId) {
        }
        for (Storage storage : List.of(
                new Storage(VBItems.RED_GRAPES.get(), VBItems.GRAPE_CRATE.get(),
                        "grape_crate", "red_grapes_from_crate"),
                new Storage(VBItems.WHITE_GRAPES.get(), VBItems.WHITE_GRAPE_CRATE.get(),
                        "white_grape_crate", "white_grapes_from_crate"),
                new Storage(VBItems.HOPS.get(), VBItems.HOPS_CRATE.get(),
                        "hops_crate", "hops_from_crate"),
                new Storage(VBItems.BARLEY.get(), VBItems.BARLEY_BALE.get(),
                        "barley_bale", "barley_from_bale"))) {
            // 9 produce => 1 block, as a 3x3 recipe ...
            List<ItemStack> nine = new java.util.ArrayList<>();
            // Nine single items fill the 3 by 3 grid.
            for (int i = 0; i < 9; i++) {
                nine.add(new ItemStack(storage.produce()));
            }
            CraftingInput full = CraftingInput.of(3, 3, nine);
            // The matching crafting recipe; none found throws.
            RecipeHolder<CraftingRecipe> pack = recipes.getRecipeFor(RecipeType.CRAFTING, full,
                            helper.getLevel()).orElseThrow(() -> new IllegalStateException(
                            "No recipe packs 9 " + storage.produce()));
            // The recipe found must be the mod's recipe with the expected id.
            helper.assertValueEqual(pack.id().identifier(),
                    VineAndBarrel.id(storage.packId()), "recipe for 9 " + storage.produce());
            // Assembling must give exactly one storage block.
            ItemStack packed = pack.value().assemble(full);
            helper.assertTrue(packed.is(storage.block()) && packed.getCount() == 1,
                    "9 " + storage.produce() + " should make exactly 1 " + storage.block()
                            + ", made " + packed);
            // ... while 8 produce make nothing.
            List<ItemStack> eight = new java.util.ArrayList<>(nine);
            eight.set(8, ItemStack.EMPTY);
            // Eight items must match no crafting recipe.
            helper.assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, eight),
                            helper.getLevel()).isEmpty(),
                    "8 " + storage.produce() + " must not make a " + storage.block());
            // 1 block => 9 produce again, as a 1x1 recipe.
            CraftingInput single = CraftingInput.of(1, 1, List.of(packed));
            RecipeHolder<CraftingRecipe> unpack = recipes.getRecipeFor(RecipeType.CRAFTING, single,
                            helper.getLevel()).orElseThrow(() -> new IllegalStateException(
                            "No recipe unpacks " + storage.block()));
            helper.assertValueEqual(unpack.id().identifier(),
                    VineAndBarrel.id(storage.unpackId()), "recipe for 1 " + storage.block());
            ItemStack unpacked = unpack.value().assemble(single);
            // Unpacking must give exactly 9 produce.
            helper.assertTrue(unpacked.is(storage.produce()) && unpacked.getCount() == 9,
                    "1 " + storage.block() + " should give back exactly 9 " + storage.produce()
                            + ", gave " + unpacked);
        }
        helper.succeed();
    }

    private static void baleFallDamage(GameTestHelper helper) {
        // The bale must cut fall damage like vanilla's hay bale, compared with stone.
        List<Block> grounds = List.of(VBBlocks.BARLEY_BALE.get(), Blocks.HAY_BLOCK, Blocks.STONE);
        // Health lost on each ground, in the order bale, hay, stone.
        List<Float> lost = new java.util.ArrayList<>();
        for (int i = 0; i < grounds.size(); i++) {
            // Grounds at x 0, 2 and 4, all at y 1.
            BlockPos ground = new BlockPos(i * 2, 1, 2);
            helper.setBlock(ground, grounds.get(i));
            // No AI, so the pig stays where it lands.
            Pig pig = helper.spawnWithNoFreeWill(EntityTypes.PIG, ground.above());
            float before = pig.getHealth();
            BlockState state = state(helper, ground);
            // Calls fallOn directly with a fall distance of 9, without dropping the pig.
            state.getBlock().fallOn(helper.getLevel(), state, helper.absolutePos(ground),
                    pig, 9.0);
            // Health before minus health after is the damage taken.
            lost.add(before - pig.getHealth());
        }
        // The bale must take the same damage off as a hay bale.
        helper.assertValueEqual(lost.get(0), lost.get(1), "fall damage on the bale vs a hay bale");
        // The damage on the bale must be above 0 and below the damage on stone.
        helper.assertTrue(lost.get(0) > 0 && lost.get(0) < lost.get(2),
                "The bale should cut fall damage: bale " + lost.get(0)
                        + ", stone " + lost.get(2));
        helper.succeed();
    }

    private static void baleSignalSmoke(GameTestHelper helper) {
        // A campfire on the bale or on hay sends signal smoke, on a crate it does not.
        List<Block> grounds = List.of(VBBlocks.BARLEY_BALE.get(), Blocks.HAY_BLOCK,
                VBBlocks.GRAPE_CRATE.get());
        for (int i = 0; i < grounds.size(); i++) {
            // Grounds at x 0, 2 and 4, at y 1, with the campfire above at y 2.
            BlockPos ground = new BlockPos(i * 2, 1, 2);
            // The campfire is placed first and its ground after, so setting the ground updates the
            // campfire standing on it.
            helper.setBlock(ground.above(), Blocks.CAMPFIRE);
            helper.setBlock(ground, grounds.get(i));
        }
        // The three campfires at x 0, 2 and 4, at y 2: bale, hay and crate.
        helper.assertTrue(state(helper, new BlockPos(0, 2, 2)).getValue(CampfireBlock.SIGNAL_FIRE),
                "A campfire on the bale should send signal smoke");
        helper.assertTrue(state(helper, new BlockPos(2, 2, 2)).getValue(CampfireBlock.SIGNAL_FIRE),
                "Control: a campfire on hay sends signal smoke");
        helper.assertFalse(state(helper, new BlockPos(4, 2, 2)).getValue(CampfireBlock.SIGNAL_FIRE),
                "A campfire on a crate sends no signal smoke");
        helper.succeed();
    }

}
