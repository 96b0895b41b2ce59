/*
 * Plays the mod's crops through in a live server level. It covers planting by item use, growth by
 * repeated random ticks, picking by hand, vines climbing trellises, ropes, fences and chains, and
 * support blocks kept inside bushes and vines. It also covers the barley recipes, the wild-crop
 * biome filters and how foxes and bees act on bushes. The static helpers soil, use, collect and
 * randomTicks are shared by every test. A test first lays its blocks with them, then acts through
 * the player or the block's own methods, then asserts on the states left behind. collect also
 * removes the items it counts, so a later call or test does not count the same drops twice.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import telleria.vineandbarrel.block.BushSupport;
import telleria.vineandbarrel.block.BushTrellis;
import telleria.vineandbarrel.block.ClimbingBushBlock;
import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.TrellisBlock;
import telleria.vineandbarrel.block.VineClimbing;
import telleria.vineandbarrel.block.VineOnSupportBlock;
import telleria.vineandbarrel.block.VineSupportBlockEntity;
import telleria.vineandbarrel.block.VineSupports;
import telleria.vineandbarrel.entity.BeeGrowth;
import telleria.vineandbarrel.entity.FoxPickGrapesGoal;
import telleria.vineandbarrel.mixin.BeeAccessor;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tag.VBTags;
import telleria.vineandbarrel.world.WildCropFilter;

import net.fabricmc.fabric.api.biome.v1.BiomeModification;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Climbing bushes, vines on their supports and the trellis, played in the stand-in level. */
class CropTest {
    /** A fresh spot of the level, away from its chunk edges, with {@code soil} laid there. */
    static BlockPos soil(Block soil) {
        BlockPos pos = ModRun.area().offset(8, 0, 8);
        // setBlockAndUpdate sends neighbour updates, so a block resting on this spot re-checks
        // whether it can stay.
        ModRun.level().setBlockAndUpdate(pos, soil.defaultBlockState());
        return pos;
    }

    /** The player uses {@code stack} on the {@code face} of the block at {@code pos}. */
    static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        // The stack goes into the main hand as well as being passed along, and it is the caller's
        // own object. Callers therefore see it shrink when an item is used up.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit points at the block's centre on the given face, and the game-mode path runs both
        // the block's and the item's use handling, as a click does.
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Counts and removes the dropped items around {@code pos}; all must be {@code item}. */
    static int collect(BlockPos pos, Item item) {
        int count = 0;
        // The box reaches 2.5 blocks beyond the block on every side, enough to catch items popped
        // out of it. Any other kind of item in the box fails the test.
        for (ItemEntity entity : ModRun.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2.5))) {
            assertTrue(entity.getItem().is(item), "dropped " + entity.getItem());
            count += entity.getItem().getCount();
            entity.discard();
        }
        return count;
    }

    /** Random ticks at {@code pos} until {@code done} holds (or a generous cap). */
    static void randomTicks(BlockPos pos, Predicate<ServerLevel> done) {
        ServerLevel level = ModRun.level();
        // Stops as soon as done holds. After 5000 ticks it returns without failing, so callers
        // assert the outcome themselves.
        for (int i = 0; i < 5000 && !done.test(level); i++) {
            // The state is read again every tick, because growing replaces it.
            level.getBlockState(pos).randomTick(level, pos, level.getRandom());
        }
    }

    private static BlockState trellis(Direction.Axis axis) {
        return VBBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, axis);
    }

    @Test
    void bushIsPlantedGrowsAndIsPicked() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        BlockPos bush = soil.above();
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, soil.north(2));
        ItemStack grapes = new ItemStack(VBItems.RED_GRAPES.get(), 2);
        // Grapes used on the top face of the soil plant a bush in the block above and use up one
        // of the two.
        use(player, grapes, soil, Direction.UP);
        assertEquals(VBBlocks.GRAPE_BUSH.get().defaultBlockState(), level.getBlockState(bush), "planted");
        assertEquals(1, grapes.getCount(), "one grape planted");

        randomTicks(bush, l -> ClimbingCropBlock.isRipe(l.getBlockState(bush)));
        // isRipe holds once AGE reaches 3.
        assertEquals(3, level.getBlockState(bush).getValue(ClimbingCropBlock.AGE), "ripe");

        // An empty hand on a ripe bush picks it. Two or three grapes drop, and AGE goes back from
        // 3 to 1, not to 0.
        use(player, ItemStack.EMPTY, bush, Direction.NORTH);
        int picked = collect(bush, VBItems.RED_GRAPES.get());
        assertTrue(picked == 2 || picked == 3, "picked " + picked);
        assertEquals(1, level.getBlockState(bush).getValue(ClimbingCropBlock.AGE), "age after picking");
    }

    @Test
    void vineClimbsATrellisAndLeavesItWhenCutOff() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        BlockPos bush = soil.above();
        level.setBlockAndUpdate(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        level.setBlockAndUpdate(bush.above(), trellis(Direction.Axis.Z));
        // Placing the trellis above updates the bush below, whose SUPPORT now names the trellis
        // and its Z axis.
        assertEquals(BushSupport.TRELLIS_Z, level.getBlockState(bush).getValue(ClimbingBushBlock.SUPPORT));

        // The loop ends once the trellis above has been replaced, which happens when the vine
        // climbs into it.
        randomTicks(bush, l -> !l.getBlockState(bush.above()).is(VBBlocks.TRELLIS.get()));
        BlockState vine = level.getBlockState(bush.above());
        assertTrue(vine.is(VBBlocks.GRAPE_VINE_ON_TRELLIS.get()), "climbed: " + vine);
        assertEquals(Direction.Axis.Z, vine.getValue(TrellisBlock.AXIS), "keeps the trellis axis");

        // Breaking the bush without drops leaves the vine above with nothing under it. Two server
        // ticks later that cell is a bare trellis again, with the same axis.
        level.destroyBlock(bush, false);
        ModRun.tick(2);
        assertEquals(trellis(Direction.Axis.Z), level.getBlockState(bush.above()), "the trellis comes back");
    }

    /** Runs in the JVM where Farmer's Delight is marked present (see the pom). */
    @Test
    @Tag("farmersdelight")
    void vineClimbsFarmersDelightsRopeAndLeavesItWhenCutOff() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        BlockPos bush = soil.above();
        // Takes the block registered under the rope id. This test only runs in the tagged setup,
        // where that block exists.
        BlockState rope = BuiltInRegistries.BLOCK.getValue(VBTags.FD_ROPE).defaultBlockState();
        level.setBlockAndUpdate(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        level.setBlockAndUpdate(bush.above(), rope);
        // A second rope above shows that only the cell the vine took is changed back.
        level.setBlockAndUpdate(bush.above(2), rope);

        randomTicks(bush, l -> !l.getBlockState(bush.above()).equals(rope));
        assertTrue(level.getBlockState(bush.above()).is(VBBlocks.GRAPE_VINE_ON_ROPE.get()), "climbed: " + level.getBlockState(bush.above()));

        level.destroyBlock(bush, false);
        ModRun.tick(2);
        assertEquals(rope, level.getBlockState(bush.above()), "the rope comes back");
        assertEquals(rope, level.getBlockState(bush.above(2)), "the rope above stays");
    }

    @Test
    void vineRootedInAFenceClimbsTheFenceAndGivesItBack() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        BlockPos root = soil.above();
        level.setBlockAndUpdate(root, Blocks.OAK_FENCE.defaultBlockState());
        level.setBlockAndUpdate(root.above(), Blocks.OAK_FENCE.defaultBlockState());
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, soil.north(2));
        // Grapes used on the side of the lower of two stacked fences root a vine inside that
        // fence.
        use(player, new ItemStack(VBItems.RED_GRAPES.get()), root, Direction.NORTH);
        BlockState planted = level.getBlockState(root);
        // BASE marks the vine cell that is rooted in the ground, as against a cell it climbed
        // into.
        assertTrue(planted.is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()) && planted.getValue(VineOnSupportBlock.BASE),
                "rooted in the fence: " + planted);
        // supportAt gives the block the vine holds, which is the fence it replaced.
        assertTrue(VineSupports.supportAt(level, root).is(Blocks.OAK_FENCE), "fence kept inside");

        randomTicks(root, l -> !l.getBlockState(root.above()).is(Blocks.OAK_FENCE));
        assertTrue(level.getBlockState(root.above()).is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()), "climbed the fence");
        BlockState fence = VineSupports.supportAt(level, root.above());
        assertTrue(fence.is(Blocks.OAK_FENCE), "fence kept in the vine");

        // A survival break of the vine puts back the exact fence state it held.
        player.gameMode.destroyBlock(root.above());
        assertEquals(fence, level.getBlockState(root.above()), "breaking the vine gives the fence back");
    }

    @Test
    void grapesPlantedIntoATrellisLeaveItBehind() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.DIRT);
        BlockPos cell = soil.above();
        level.setBlockAndUpdate(cell, trellis(Direction.Axis.Z));
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, soil.north(2));
        // Grapes used on a trellis over dirt plant a bush in the trellis's own cell.
        use(player, new ItemStack(VBItems.RED_GRAPES.get()), cell, Direction.NORTH);
        BlockState bush = level.getBlockState(cell);
        assertTrue(bush.is(VBBlocks.GRAPE_BUSH.get()), "planted: " + bush);
        // The bush stores the trellis it replaced in TRELLIS, keeping the Z axis, and breaking the
        // bush restores it.
        assertEquals(BushTrellis.Z, bush.getValue(ClimbingBushBlock.TRELLIS));

        player.gameMode.destroyBlock(cell);
        assertEquals(trellis(Direction.Axis.Z), level.getBlockState(cell), "the trellis stays");
    }

    @Test
    void barleyGrowsDropsAndIsBaledBothWays() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.FARMLAND);
        BlockPos crop = soil.above();
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, soil.north(2));
        // Seeds go on the farmland's top face, like any crop.
        use(player, new ItemStack(VBItems.BARLEY_SEEDS.get()), soil, Direction.UP);
        assertTrue(level.getBlockState(crop).is(VBBlocks.BARLEY.get()), "planted");
        randomTicks(crop, l -> VBBlocks.BARLEY.get().isMaxAge(l.getBlockState(crop)));
        assertTrue(VBBlocks.BARLEY.get().isMaxAge(level.getBlockState(crop)), "grown");

        // With no tool, the loot is rolled once: exactly one barley and 1 to 4 seeds.
        List<ItemStack> drops = Block.getDrops(level.getBlockState(crop), level, crop, null, player, ItemStack.EMPTY);
        assertEquals(1, count(drops, VBItems.BARLEY.get()), "barley " + drops);
        int seeds = count(drops, VBItems.BARLEY_SEEDS.get());
        assertTrue(seeds >= 1 && seeds <= 4, "seeds " + drops);

        RecipeManager recipes = ModRun.server().getRecipeManager();
        // nCopies fills all nine slots with one shared stack. The copy into an ArrayList makes the
        // list changeable, so slot 8 can be emptied further down.
        List<ItemStack> grid = new java.util.ArrayList<>(java.util.Collections.nCopies(9, new ItemStack(VBItems.BARLEY.get())));
        // The first recipe that matches nine barley is assembled, and it must give exactly one
        // bale.
        ItemStack bale = recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, grid), level)
                .orElseThrow().value().assemble(CraftingInput.of(3, 3, grid));
        assertTrue(bale.is(VBItems.BARLEY_BALE.get()) && bale.getCount() == 1, "9 barley: " + bale);
        CraftingInput one = CraftingInput.of(1, 1, List.of(bale));
        // A single bale in a 1×1 grid crafts back into nine barley.
        ItemStack back = recipes.getRecipeFor(RecipeType.CRAFTING, one, level).orElseThrow().value().assemble(one);
        assertTrue(back.is(VBItems.BARLEY.get()) && back.getCount() == 9, "1 bale: " + back);
        // With one slot empty, the full 3×3 shape no longer matches, so no recipe is found.
        grid.set(8, ItemStack.EMPTY);
        assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, grid), level).isEmpty(),
                "8 barley make nothing");
    }

    private static int count(List<ItemStack> drops, Item item) {
        return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void wildCropFiltersChooseTheBiomesTheirFilesName() {
        Registry<Biome> biomes = ModRun.server().registryAccess().lookupOrThrow(Registries.BIOME);
        // Picks the mod's modification by its id among all that are registered, and fails if it is
        // missing.
        BiomeModification wild = BiomeModifications.all().stream()
                .filter(modification -> modification.id().equals(VineAndBarrel.id("wild_crops"))).findFirst().orElseThrow();
        // Each biome maps to the feature paths it should receive. Desert gets none and must not be
        // selected at all.
        Map<ResourceKey<Biome>, Set<String>> expected = Map.of(
                Biomes.PLAINS, Set.of("patch_wild_grapes", "patch_wild_barley"),
                Biomes.FOREST, Set.of("patch_wild_grapes", "patch_wild_hops"),
                Biomes.BIRCH_FOREST, Set.of("patch_wild_grapes", "patch_wild_hops", "patch_wild_white_grapes"),
                Biomes.DESERT, Set.of());
        expected.forEach((key, patches) -> {
            Holder<Biome> biome = biomes.getOrThrow(key);
            // The context answers with the real biome's key, value and tags from the server
            // registry.
            BiomeSelectionContext context = new BiomeSelectionContext() {
                public ResourceKey<Biome> getBiomeKey() { return key; }
                public Biome getBiome() { return biome.value(); }
                public boolean hasTag(TagKey<Biome> tag) { return biome.is(tag); }
            };
            Set<String> added = new java.util.HashSet<>();
            // The modification context records the path of each feature added. apply returns
            // whether the biome was selected.
            boolean applied = wild.apply(context, () -> (step, feature) -> added.add(feature.identifier().getPath()));
            assertEquals(patches, added, key.identifier().toString());
            assertEquals(!patches.isEmpty(), applied, "selected " + key.identifier());
        });
    }

    @Test
    void foxJoiningGetsTheGoalAndPicksRipeGrapes() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        BlockPos bush = soil.above();
        level.setBlockAndUpdate(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        Fox fox = EntityTypes.FOX.create(level, EntitySpawnReason.NATURAL);
        // The fox stands in the centre of the block just west of the bush.
        fox.snapTo(bush.getX() - 0.5, bush.getY(), bush.getZ() + 0.5);
        level.addFreshEntity(fox);
        // The goal is not added here. It has to be in the fox's goal selector already, put there
        // when the fox joined the level.
        FoxPickGrapesGoal goal = (FoxPickGrapesGoal) fox.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal).filter(FoxPickGrapesGoal.class::isInstance).findFirst().orElseThrow();

        assertTrue(goal.canUse(), "spots the ripe bush");
        goal.start();
        // Ticks until the bush is no longer ripe, for at most 60 ticks.
        for (int i = 0; i < 60 && ClimbingCropBlock.isRipe(level.getBlockState(bush)); i++) {
            goal.tick();
        }
        // Picking keeps one grape in the fox's mouth and drops one or two more. The bush goes back
        // to AGE 1, as it does when picked by hand.
        assertTrue(fox.getItemBySlot(EquipmentSlot.MAINHAND).is(VBItems.RED_GRAPES.get()), "a grape in its mouth");
        assertEquals(1, level.getBlockState(bush).getValue(ClimbingCropBlock.AGE), "picked");
        int dropped = collect(bush, VBItems.RED_GRAPES.get());
        assertTrue(dropped == 1 || dropped == 2, "dropped " + dropped);
    }

    @Test
    void beeGrowsTheBushBelowIt() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        BlockPos bush = soil.above();
        level.setBlockAndUpdate(bush, VBBlocks.HOP_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 2));
        Bee bee = EntityTypes.BEE.create(level, EntitySpawnReason.NATURAL);
        // The bee hovers at the bottom centre of the block just above the bush.
        bee.snapTo(Vec3.atBottomCenterOf(bush.above()));
        level.addFreshEntity(bee);

        // grow returns the position it grew, here AGE 2 to 3, and raises the bee's crop counter
        // read through the accessor.
        assertEquals(bush, BeeGrowth.grow(bee), "grew the bush");
        assertEquals(3, level.getBlockState(bush).getValue(ClimbingCropBlock.AGE));
        assertEquals(1, ((BeeAccessor) bee).vineandbarrel$cropsGrown(), "crops grown");
        // At AGE 3 nothing grows, so grow returns null and the counter stays at 1.
        assertEquals(null, BeeGrowth.grow(bee), "a ripe bush grows no more");
        assertEquals(1, ((BeeAccessor) bee).vineandbarrel$cropsGrown(), "crops grown");
    }

    @Test
    void climbingStopsAtThreeTallAndRefusesWhatCannotHoldAVine() {
        ServerLevel level = ModRun.level();
        ClimbingCropBlock grapes = VBBlocks.GRAPE_BUSH.get();
        BlockPos bush = soil(Blocks.GRASS_BLOCK).above();
        BlockState vine = VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3);
        level.setBlockAndUpdate(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        level.setBlockAndUpdate(bush.above(), vine);
        level.setBlockAndUpdate(bush.above(2), trellis(Direction.Axis.X));
        level.setBlockAndUpdate(bush.above(3), trellis(Direction.Axis.X));
        // The bush and one vine make two in height, so the trellis above the vine can still be
        // climbed.
        assertTrue(VineClimbing.canClimb(level, bush.above(), grapes), "two tall climbs on");
        level.setBlockAndUpdate(bush.above(2), vine);
        // The bush plus two vines gives a height of 3.
        assertEquals(3, VineClimbing.heightAt(level, bush.above(2), grapes));
        assertFalse(VineClimbing.canClimb(level, bush.above(2), grapes), "three tall is the limit");
        // A ripe bush whose vine is at full height has nothing left to grow, so bone meal has no
        // effect.
        assertFalse(BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), level, bush), "no bone meal target");
        assertTrue(VineClimbing.vineCanSurvive(level, bush.above(2), grapes), "the third survives");
        // UPDATE_CLIENTS sends no neighbour updates, so the fourth vine is placed without any
        // survival check and can then be asked about directly.
        level.setBlock(bush.above(3), vine, Block.UPDATE_CLIENTS);
        assertFalse(VineClimbing.vineCanSurvive(level, bush.above(3), grapes), "a fourth does not");

        // A bush never grows up into a fence; a chain above it is climbed.
        BlockPos other = bush.east(3);
        level.setBlockAndUpdate(other.below(), Blocks.GRASS_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(other, VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
        level.setBlockAndUpdate(other.above(), Blocks.OAK_FENCE.defaultBlockState());
        // A fence directly above a bush is not climbed, and SUPPORT stays NONE.
        assertFalse(VineClimbing.canClimb(level, other, grapes), "not into a fence from below");
        assertEquals(BushSupport.NONE, level.getBlockState(other).getValue(ClimbingBushBlock.SUPPORT));
        level.setBlockAndUpdate(other.above(), Blocks.IRON_CHAIN.defaultBlockState());
        // A standing chain above gives SUPPORT CROSS and can be climbed.
        assertTrue(VineClimbing.canClimb(level, other, grapes), "up a chain");
        assertEquals(BushSupport.CROSS, level.getBlockState(other).getValue(ClimbingBushBlock.SUPPORT));

        // A sideways chain, a fence gate and stone are neither makeshift supports nor turned into
        // a vine.
        for (BlockState refused : List.of(Blocks.IRON_CHAIN.defaultBlockState().setValue(ChainBlock.AXIS, Direction.Axis.X),
                Blocks.OAK_FENCE_GATE.defaultBlockState(), Blocks.STONE.defaultBlockState())) {
            assertFalse(VineSupports.isMakeshift(refused), refused.toString());
            assertEquals(null, grapes.vineOn(refused), refused.toString());
        }
        // A waterlogged fence also gets no vine.
        assertEquals(null, grapes.vineOn(Blocks.OAK_FENCE.defaultBlockState().setValue(CrossCollisionBlock.WATERLOGGED, true)),
                "a waterlogged fence");
        // In the default run the iron chain is not counted as rope.
        assertFalse(VineClimbing.isRope(Blocks.IRON_CHAIN.defaultBlockState()), "no ropes without Farmer's Delight");
    }

    @Test
    void trellisLinesUpWithTheLatticeBelowOrRunsAcrossTheView() {
        ServerLevel level = ModRun.level();
        BlockPos ground = soil(Blocks.STONE);
        level.setBlockAndUpdate(ground.east(2), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(ground.east(4), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(ground.east(4).above(), Blocks.WATER.defaultBlockState());
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ground.north(2));
        ItemStack trellises = new ItemStack(VBItems.TRELLIS.get(), 8);
        // Yaw 0 faces south, so the trellis runs across the view along X.
        player.setYRot(0.0F);
        use(player, trellises, ground, Direction.UP);
        assertEquals(trellis(Direction.Axis.X), level.getBlockState(ground.above()), "across a southward view");
        // Now facing west, but the new trellis matches the X trellis below instead of the view.
        player.setYRot(90.0F);
        use(player, trellises, ground.above(), Direction.UP);
        assertEquals(trellis(Direction.Axis.X), level.getBlockState(ground.above(2)), "lines up with the one below");
        // With no trellis below, the westward view gives Z.
        use(player, trellises, ground.east(2), Direction.UP);
        assertEquals(trellis(Direction.Axis.Z), level.getBlockState(ground.east(2).above()), "across a westward view");
        // Placed into the water, the trellis comes out waterlogged.
        use(player, trellises, ground.east(4), Direction.UP);
        assertEquals(trellis(Direction.Axis.Z).setValue(TrellisBlock.WATERLOGGED, true),
                level.getBlockState(ground.east(4).above()), "in water");
        // Four placements from eight trellises leave four.
        assertEquals(4, trellises.getCount());
    }

    @Test
    void supportsGoIntoABushAndComeOutByWhatReplacesIt() {
        ServerLevel level = ModRun.level();
        BlockPos soil = soil(Blocks.GRASS_BLOCK);
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, soil.north(2));
        player.setYRot(0.0F);
        // Three bushes two blocks apart along east, each given its own grass below.
        BlockPos[] bushes = {soil.above(), soil.east(2).above(), soil.east(4).above()};
        for (BlockPos bush : bushes) {
            level.setBlockAndUpdate(bush.below(), Blocks.GRASS_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(bush, VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 2));
        }
        // A trellis used on a bush lines up with the trellis above rather than the view.
        level.setBlockAndUpdate(bushes[0].above(), trellis(Direction.Axis.Z));
        ItemStack trellises = new ItemStack(VBItems.TRELLIS.get(), 4);
        // The first bush takes Z from the trellis above it. The second has none above, so it
        // follows the southward view and takes X.
        use(player, trellises, bushes[0], Direction.NORTH);
        use(player, trellises, bushes[1], Direction.NORTH);
        assertEquals(BushTrellis.Z, level.getBlockState(bushes[0]).getValue(ClimbingBushBlock.TRELLIS));
        assertEquals(BushTrellis.X, level.getBlockState(bushes[1]).getValue(ClimbingBushBlock.TRELLIS));
        // Using a trellis on a bush does not pick it.
        assertEquals(2, level.getBlockState(bushes[0]).getValue(ClimbingCropBlock.AGE), "nothing picked");
        // Two trellises used out of four.
        assertEquals(2, trellises.getCount());
        // A fence used on a bush turns it into a vine of the same age holding the fence.
        use(player, new ItemStack(Items.OAK_FENCE), bushes[2], Direction.NORTH);
        BlockState vine = level.getBlockState(bushes[2]);
        assertTrue(vine.is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()) && vine.getValue(ClimbingCropBlock.AGE) == 2, vine.toString());
        assertTrue(VineSupports.supportAt(level, bushes[2]).is(Blocks.OAK_FENCE));
        // The vine holds plain blocks only, and saves the one it holds.
        VineSupportBlockEntity held = (VineSupportBlockEntity) level.getBlockEntity(bushes[2]);
        // A chest and a vine are both refused, so each of these calls leaves the fence in place.
        held.setSupport(Blocks.CHEST.defaultBlockState());
        held.setSupport(vine);
        assertTrue(held.support().is(Blocks.OAK_FENCE), "refuses a chest and a vine: " + held.support());
        // Setting NORTH shows that the whole state is saved and loaded, not just which block it
        // is.
        BlockState fence = Blocks.OAK_FENCE.defaultBlockState().setValue(CrossCollisionBlock.NORTH, true);
        held.setSupport(fence);
        // The entity is saved with its id and then rebuilt from that data, as when a chunk is
        // loaded.
        BlockEntity loaded = BlockEntity.loadStatic(bushes[2], vine, held.saveWithId(level.registryAccess()), level.registryAccess());
        assertEquals(fence, ((VineSupportBlockEntity) loaded).support(), "saved and loaded");

        // A water source keeps the bush's trellis waterlogged; lava drops it as an item.
        level.setBlockAndUpdate(bushes[0], Blocks.WATER.defaultBlockState());
        // The water takes the bush's place and leaves its Z trellis behind, waterlogged.
        assertEquals(trellis(Direction.Axis.Z).setValue(TrellisBlock.WATERLOGGED, true), level.getBlockState(bushes[0]));
        level.setBlockAndUpdate(bushes[1], Blocks.LAVA.defaultBlockState());
        // Lava instead drops the stored trellis as one item.
        assertEquals(1, collect(bushes[1], VBItems.TRELLIS.get()), "trellis dropped");

        // Grapes take no trellis over stone or under water.
        BlockPos stone = soil.south(3).above();
        level.setBlockAndUpdate(stone.below(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(stone, trellis(Direction.Axis.X));
        ItemStack grapes = new ItemStack(VBItems.RED_GRAPES.get(), 2);
        // Grapes on a trellis over stone plant nothing, and neither do grapes on the waterlogged
        // trellis. Both grapes stay in the stack.
        use(player, grapes, stone, Direction.NORTH);
        use(player, grapes, bushes[0], Direction.NORTH);
        assertEquals(trellis(Direction.Axis.X), level.getBlockState(stone));
        assertTrue(level.getBlockState(bushes[0]).is(VBBlocks.TRELLIS.get()), "nothing planted under water");
        assertEquals(2, grapes.getCount());
    }

    @Test
    void wildCropFilterParsingAndBounds() {
        // allowed_biomes is given as a list and denied_biomes as a single string, showing that
        // both forms parse. Forest is both allowed and denied.
        JsonObject json = JsonParser.parseString("""
                {"type": "vineandbarrel:add_features_by_filter", "allowed_biomes": ["minecraft:plains", "minecraft:forest"],
                 "denied_biomes": "minecraft:forest", "min_temperature": 0.5, "max_temperature": 1.0,
                 "features": "vineandbarrel:patch_wild_grapes", "step": "vegetal_decoration"}""").getAsJsonObject();
        WildCropFilter filter = WildCropFilter.fromJson(json, "test").orElseThrow();
        // Encoding the filter and parsing the result must give an equal filter.
        assertEquals(filter, WildCropFilter.CODEC.parse(JsonOps.INSTANCE,
                WildCropFilter.CODEC.encodeStart(JsonOps.INSTANCE, filter).getOrThrow()).getOrThrow(), "round trip");
        assertTrue(filter.accepts(tag -> false, Biomes.PLAINS, 0.5F) && filter.accepts(tag -> false, Biomes.PLAINS, 1.0F),
                "bounds are inclusive");
        assertFalse(filter.accepts(tag -> false, Biomes.PLAINS, 0.4F), "too cold");
        assertFalse(filter.accepts(tag -> false, Biomes.PLAINS, 1.1F), "too warm");
        // Forest is allowed and also denied, and the denial wins.
        assertFalse(filter.accepts(tag -> false, Biomes.FOREST, 0.7F), "denied wins");
        assertFalse(filter.accepts(tag -> false, Biomes.DESERT, 0.7F), "not allowed");
        // A "#" entry names a biome tag. The tag check passed in decides the match, here by the
        // tag's path.
        assertTrue(WildCropFilter.fromJson(JsonParser.parseString("""
                {"type": "vineandbarrel:add_features_by_filter", "allowed_biomes": "#minecraft:is_forest",
                 "features": [], "step": "vegetal_decoration"}"""), "test").orElseThrow()
                .accepts(tag -> tag.location().getPath().equals("is_forest"), Biomes.TAIGA, 0.2F), "by tag");

        // Files of other types give an empty result rather than an error.
        assertTrue(WildCropFilter.fromJson(JsonParser.parseString("{\"type\": \"neoforge:none\"}"), "none").isEmpty());
        assertTrue(WildCropFilter.fromJson(JsonParser.parseString("{\"type\": \"neoforge:add_features\"}"), "other").isEmpty());
        // Without allowed_biomes, fromJson throws, and the message starts with the given file name
        // and names the missing field.
        json.remove("allowed_biomes");
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> WildCropFilter.fromJson(json, "broken.json"));
        assertTrue(error.getMessage().startsWith("broken.json: ") && error.getMessage().contains("allowed_biomes"),
                error.getMessage());
        // Loading a name that has no file throws.
        assertThrows(IllegalStateException.class, () -> WildCropFilter.load("no_such_crop"));
    }
}

