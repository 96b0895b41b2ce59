/*
 * Game tests for the trellis block, vines grown on trellises, bushes that hold a trellis inside
 * them or stand under one, and rope supports. registerAll hands each scenario method to
 * VBGameTests.test under a name. Each scenario builds blocks at positions relative to its test
 * structure through GameTestHelper, then drives the game with placing, using, bone meal, random
 * ticks, pistons, explosions, fire and water. It then asserts on the resulting block states, item
 * counts and drops. Small helpers build the expected states and count dropped items; scenarios
 * that wait on pistons, ticks or drops end with succeedWhen or runAfterDelay instead of succeed.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayList;
import java.util.List;

import telleria.vineandbarrel.block.BushSupport;
import telleria.vineandbarrel.block.BushTrellis;
import telleria.vineandbarrel.block.ClimbingBushBlock;
import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.TrellisBlock;
import telleria.vineandbarrel.block.VBFlammability;
import telleria.vineandbarrel.block.VineClimbing;
import telleria.vineandbarrel.block.VineOnTrellisBlock;
import telleria.vineandbarrel.entity.BeeGrowth;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tag.VBTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Trellis blocks, vines on trellises and the ropes of Farmer's Delight as climbing supports. */
final class VBTrellisTests {
/**
 * Holds only static members; nothing outside this class can make an instance.
 */
private VBTrellisTests() {}

/**
 * Registers every scenario under its test name; the three climbing cases share one method and
 * differ only in the bush and the trellis vine block passed to it.
 */
static void registerAll() {
VBGameTests.test("crops_trellis_placement_tags_and_recipe",
VBTrellisTests::placementTagsAndRecipe);
VBGameTests.test("crops_trellis_grape_climbs_to_full_height", VBGameTests.LARGE, 200,
h -> climbing(h, VBBlocks.GRAPE_BUSH.get(), VBBlocks.GRAPE_VINE_ON_TRELLIS.get()));
VBGameTests.test("crops_trellis_white_grape_climbs_to_full_height", VBGameTests.LARGE, 200,
h -> climbing(h, VBBlocks.WHITE_GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_VINE_ON_TRELLIS.get()));
VBGameTests.test("crops_trellis_hop_climbs_to_full_height", VBGameTests.LARGE, 200,
h -> climbing(h, VBBlocks.HOP_BUSH.get(), VBBlocks.HOP_VINE_ON_TRELLIS.get()));
VBGameTests.test("crops_trellis_vine_grows_fruits_and_is_picked", VBGameTests.LARGE, 200,
VBTrellisTests::fruitingAndPicking);
VBGameTests.test("crops_trellis_breaking_a_vine_returns_the_trellis", VBGameTests.LARGE, 200,
VBTrellisTests::breakingReturnsTrellis);
VBGameTests.test("crops_half_ripe_picking_yields", VBGameTests.LARGE, 200,
VBTrellisTests::halfRipePicking);
VBGameTests.test("crops_trellis_bush_follows_its_support",
VBTrellisTests::bushFollowsSupport);
VBGameTests.test("crops_trellis_pistons_and_the_height_limit", VBGameTests.LARGE, 200,
VBTrellisTests::pistonsAndHeightLimit);
VBGameTests.test("crops_trellis_explosion_leaves_the_trellis", VBGameTests.LARGE, 200,
VBTrellisTests::explosionLeavesTrellis);
VBGameTests.test("crops_trellis_holds_water_burns_and_turns",
VBTrellisTests::waterFuelAndTurns);
VBGameTests.test("crops_trellis_goes_into_the_bush_either_way",
VBTrellisTests::intoTheBushEitherWay);
VBGameTests.test("crops_trellis_bush_in_a_trellis_climbs_and_leaves_it", VBGameTests.LARGE,
200, VBTrellisTests::bushInTrellisClimbsAndLeavesIt);
VBGameTests.test("crops_trellis_in_a_bush_survives_fire_water_and_pistons",
VBGameTests.LARGE, 200, VBTrellisTests::trellisInBushSurvives);
}

/**
 * Default trellis state with the given axis. assertBlockState compares whole states, so an
 * expected value built here also requires every other trellis property to be at its default, which
 * is why the waterlogged cases add setValue on top.
 */
private static BlockState trellis(Direction.Axis axis) {
return VBBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, axis);
}

/**
 * Shorthand that reads the block state at a position relative to the test structure.
 */
private static BlockState state(GameTestHelper helper, BlockPos pos) {
return helper.getBlockState(pos);
}

/**
 * Applies one bone meal with the vanilla BoneMealItem logic at the absolute position, from a fresh
 * stack each call. The result is true only when the block there accepted it, so asserting on it
 * checks whether a plant is still a bone meal target.
 */
private static boolean boneMeal(GameTestHelper helper, BlockPos pos) {
return BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), helper.getLevel(),
helper.absolutePos(pos));
}

/**
 * Counts fruit dropped around a position: the block's unit box grown 2.5 on each side is a 6 by 6
 * by 6 cube, and every item entity in it must hold the expected item or the test fails. Counted
 * entities are discarded so the next picking in a loop starts from zero; entities of 1 and 2
 * grapes give 3, and a second call right after gives 0.
 */
private static int collect(GameTestHelper helper, BlockPos pos, Item expected) {
AABB box = new AABB(helper.absolutePos(pos)).inflate(2.5D);
int count = 0;
for (ItemEntity entity : helper.getLevel().getEntitiesOfClass(ItemEntity.class, box)) {
helper.assertTrue(entity.getItem().is(expected),
"Unexpected drop " + entity.getItem() + ", expected only " + expected);
count += entity.getItem().getCount();
entity.discard();
}
return count;
}

/**
 * Sums the counts of the stacks holding the given item and ignores all others; drops of 2 grapes
 * and 1 grape give 3.
 */
private static int count(List<ItemStack> drops, Item item) {
return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
}

/** A fully grown bush with grass under it. */
private static void ripeBush(GameTestHelper helper, BlockPos pos, Block bush) {
// The grass goes in before the bush so the bush lands on soil; age 3 is the ripe age that the
// climbing, pushing and picking scenarios start from.
helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
helper.setBlock(pos, bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
}

/**
 * Checks that a trellis placed into water waterlogs and keeps the source, that a waterlogged
 * trellis cannot be climbed while a dry one can, that the item burns like a ladder, and that
 * rotating a bush turns the trellis it stands under.
 */
private static void waterFuelAndTurns(GameTestHelper helper) {
Player player = helper.makeMockPlayer(GameType.SURVIVAL);
BlockPos ground = new BlockPos(1, 1, 1);
helper.setBlock(ground, Blocks.STONE);

// The water sits where the trellis will go, so placeAt on the stone's top face puts the trellis
// into the source block.
helper.setBlock(ground.above(), Blocks.WATER);
ItemStack stack = new ItemStack(VBItems.TRELLIS.get(), 4);
player.setItemInHand(InteractionHand.MAIN_HAND, stack);
helper.placeAt(player, stack, ground, Direction.UP);
BlockState wet = state(helper, ground.above());
helper.assertTrue(wet.is(VBBlocks.TRELLIS.get())
&& wet.getValue(TrellisBlock.WATERLOGGED), "placed in water, the trellis holds it: "
+ wet);
helper.assertTrue(wet.getFluidState().isSource(), "the water source stays");

// The same bush position is tested twice, first under a waterlogged trellis and then under a dry
// one, so only the water differs between the two canClimb calls.
BlockPos bush = new BlockPos(3, 2, 1);
ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
helper.setBlock(bush.above(), trellis(Direction.Axis.X).setValue(TrellisBlock.WATERLOGGED,
true));
helper.assertFalse(VineClimbing.canClimb(helper.getLevel(), helper.absolutePos(bush),
VBBlocks.GRAPE_BUSH.get()), "no climbing a trellis under water");
helper.setBlock(bush.above(), trellis(Direction.Axis.X));
helper.assertTrue(VineClimbing.canClimb(helper.getLevel(), helper.absolutePos(bush),
VBBlocks.GRAPE_BUSH.get()), "a dry trellis is climbed");

// The whole cooking fuel component is compared with the ladder's, so the null check comes first to
// give a clear message when the trellis has none.
CookingFuel fuel =
new ItemStack(VBItems.TRELLIS.get()).get(DataComponents.COOKING_FUEL);
helper.assertTrue(fuel != null, "the trellis is fuel");
helper.assertValueEqual(fuel,
new ItemStack(Items.LADDER).get(DataComponents.COOKING_FUEL),
"burns like a ladder");

// A quarter turn swaps TRELLIS_X for TRELLIS_Z and a half turn maps X back onto X, matching how
// the trellis line itself turns.
BlockState underX =
VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingBushBlock.SUPPORT,
BushSupport.TRELLIS_X);
helper.assertValueEqual(
underX.rotate(Rotation.CLOCKWISE_90).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_Z, "a quarter turn turns the bush with its trellis");
helper.assertValueEqual(
underX.rotate(Rotation.CLOCKWISE_180).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_X, "a half turn keeps its line");
helper.succeed();
}

/**
 * Covers placement along the look or along the trellis below, tags, the drop, the five-stick
 * recipe, pathfinding, flammability, which support grows which vine, and a trellis placed on a
 * vine taking that vine's axis.
 */
private static void placementTagsAndRecipe(GameTestHelper helper) {
Player player = helper.makeMockPlayer(GameType.SURVIVAL);
BlockPos ground = new BlockPos(1, 1, 1);
helper.setBlock(ground, Blocks.STONE);
ItemStack stack = new ItemStack(VBItems.TRELLIS.get(), 8);
player.setItemInHand(InteractionHand.MAIN_HAND, stack);

// Placed at a yaw of 0, the trellis runs along X.
player.setYRot(0.0F);
helper.placeAt(player, stack, ground, Direction.UP);
helper.assertBlockState(ground.above(), trellis(Direction.Axis.X));

// Another trellis up at 90 degrees, and it lines up with the one under it on its own.
player.setYRot(90.0F);
helper.placeAt(player, stack, ground.above(), Direction.UP);
helper.assertBlockState(ground.above(2), trellis(Direction.Axis.X));

// At 90 degrees on bare ground, a north-south trellis.
BlockPos other = new BlockPos(3, 1, 1);
helper.setBlock(other, Blocks.STONE);
helper.placeAt(player, stack, other, Direction.UP);
helper.assertBlockState(other.above(), trellis(Direction.Axis.Z));

// Eight trellises less three placements in survival mode leave five; a placement that did not
// consume its item would show up here.
helper.assertValueEqual(stack.getCount(), 5, "trellises left after placing three");

BlockState bare = trellis(Direction.Axis.X);
helper.assertTrue(bare.is(VBTags.VINE_SUPPORTS), "The trellis is a vine support");
helper.assertTrue(VineClimbing.isSupport(bare) && !VineClimbing.isRope(bare),
"The trellis is a support, not a rope");

// The ropes of Farmer's Delight count as vine supports, if their tag is there.
helper.getLevel().registryAccess().lookupOrThrow(Registries.BLOCK).get(VBTags.FD_ROPES)
.ifPresent(ropes -> ropes.stream().map(Holder::value)
.forEach(rope -> helper.assertTrue(
rope.defaultBlockState().is(VBTags.VINE_SUPPORTS), rope
+ " (a rope) is a vine support")));

// The bare trellis and all three trellis vines must be in the axe tag and out of the climbable
// tag.
for (Block block : List.of(VBBlocks.TRELLIS.get(), VBBlocks.GRAPE_VINE_ON_TRELLIS.get(),
VBBlocks.WHITE_GRAPE_VINE_ON_TRELLIS.get(), VBBlocks.HOP_VINE_ON_TRELLIS.get())) {
helper.assertTrue(block.defaultBlockState().is(BlockTags.MINEABLE_WITH_AXE),
block + " is mined with an axe");
helper.assertFalse(block.defaultBlockState().is(BlockTags.CLIMBABLE),
block + " is not a ladder");
}

// Drops are requested directly for the bare trellis state, with no block entity and an empty tool;
// exactly one stack of one trellis item is expected.
List<ItemStack> drops = Block.getDrops(bare, helper.getLevel(),
helper.absolutePos(ground.above()), null, player, ItemStack.EMPTY);
helper.assertTrue(
drops.size() == 1 && drops.getFirst().is(VBItems.TRELLIS.get())
&& drops.getFirst().getCount() == 1, "A trellis drops itself, dropped " + drops);

// The X in the classic crafting grid makes four trellises out of five sticks.
List<ItemStack> grid = new ArrayList<>();
// Even slots 0, 2, 4, 6 and 8 of the 3 by 3 grid are the four corners and the centre, which form
// the X; the odd slots stay empty.
for (int i = 0; i < 9; i++) {
grid.add(i % 2 == 0 ? new ItemStack(Items.STICK) : ItemStack.EMPTY);
}
CraftingInput lattice = CraftingInput.of(3, 3, grid);
// Looks up whichever crafting recipe matches the grid; an empty result throws, failing the test
// with that message.
RecipeHolder<CraftingRecipe> recipe = helper.getLevel().getServer().getRecipeManager()
.getRecipeFor(RecipeType.CRAFTING, lattice, helper.getLevel())
.orElseThrow(() -> new IllegalStateException("No recipe for five sticks in an X"));
ItemStack made = recipe.value().assemble(lattice);
helper.assertTrue(made.is(VBItems.TRELLIS.get()) && made.getCount() == 4,
"Five sticks in an X should make 4 trellises, made " + made);

// Both the bare trellis and a vine on it must block land pathfinding for mobs.
for (Block block : List.of(VBBlocks.TRELLIS.get(), VBBlocks.GRAPE_VINE_ON_TRELLIS.get())) {
helper.assertFalse(block.defaultBlockState().isPathfindable(PathComputationType.LAND),
block + " is no path for mobs");
}
// Fire spread and flammability odds must equal those of an oak fence, read through the same
// VBFlammability helpers.
helper.assertValueEqual(VBFlammability.igniteOdds(bare),
VBFlammability.igniteOdds(Blocks.OAK_FENCE.defaultBlockState()),
"trellis fire spread (a fence's)");
helper.assertValueEqual(VBFlammability.burnOdds(bare),
VBFlammability.burnOdds(Blocks.OAK_FENCE.defaultBlockState()),
"trellis flammability (a fence's)");

// vineOn maps a support state to the vine the grapes would grow there, or null: a glass pane gives
// none, a fence the vine on a support, a trellis the vine on a trellis.
ClimbingCropBlock grapes = VBBlocks.GRAPE_BUSH.get();
helper.assertTrue(grapes.vineOn(Blocks.GLASS_PANE.defaultBlockState()) == null,
"a glass pane grows no vine");
helper.assertTrue(grapes.vineOn(Blocks.OAK_FENCE.defaultBlockState()) != null
&& grapes.vineOn(Blocks.OAK_FENCE.defaultBlockState())
.is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()),
"a fence grows the vine on a support exactly when supports are on");
helper.assertTrue(grapes.vineOn(bare) != null && grapes.vineOn(bare)
.is(VBBlocks.GRAPE_VINE_ON_TRELLIS.get()), "a trellis grows the vine on a trellis");

// A trellis placed on a vine lines up with the vine's trellis, whatever the look.
BlockPos bush = new BlockPos(1, 1, 3);
ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
helper.setBlock(bush.above(), VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState()
.setValue(VineOnTrellisBlock.AXIS, Direction.Axis.Z));
// At a yaw of 0 a trellis on bare ground runs along X, so getting Z above the vine shows that the
// vine's axis won over the look.
player.setYRot(0.0F);
helper.placeAt(player, stack, bush.above(), Direction.UP);
helper.assertBlockState(bush.above(2), trellis(Direction.Axis.Z));

helper.succeed();
}

/**
 * Checks that the bush's SUPPORT property tracks whatever is set above it: nothing, a Z trellis, a
 * vine on an X trellis, a rope when the rope tag has entries, and air again. The bush must pick up
 * each change from the block update alone, with no tick, and picking must not disturb it.
 */
private static void bushFollowsSupport(GameTestHelper helper) {
BlockPos bush = new BlockPos(2, 1, 2);
ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());

helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.NONE, "a bush on its own");
helper.setBlock(bush.above(), trellis(Direction.Axis.Z));
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_Z, "a bush under a north-south trellis");
helper.setBlock(bush.above(),
VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState()
.setValue(VineOnTrellisBlock.AXIS, Direction.Axis.X));
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_X, "a bush under its vine on an east-west trellis");

// Picking the ripe bush by hand must leave SUPPORT at TRELLIS_X.
helper.useBlock(bush, helper.makeMockPlayer(GameType.SURVIVAL));
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_X, "picking keeps the look");

// Takes the first block of the Farmer's Delight rope tag when the tag exists and holds any;
// otherwise the rope step is skipped and the test goes on.
helper.getLevel().registryAccess().lookupOrThrow(Registries.BLOCK).get(VBTags.FD_ROPES)
.flatMap(ropes -> ropes.stream().findFirst()).ifPresent(rope -> {
helper.setBlock(bush.above(), rope.value());
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.ROPE, "a bush under a rope");
});
helper.setBlock(bush.above(), Blocks.AIR);
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.NONE, "the trellis gone, the round bush again");

// Grapes planted under a trellis make a bush that sees it at once.
BlockPos soil = new BlockPos(4, 1, 2);
helper.setBlock(soil, Blocks.GRASS_BLOCK);
// The trellis sits two above the grass, leaving the cell between for the bush the grapes will
// plant.
helper.setBlock(soil.above(2), trellis(Direction.Axis.X));
Player player = helper.makeMockPlayer(GameType.SURVIVAL);
ItemStack grapes = new ItemStack(VBItems.RED_GRAPES.get());
player.setItemInHand(InteractionHand.MAIN_HAND, grapes);
// The grapes are used on the top face of the grass, so the bush is placed under the trellis and
// must read TRELLIS_X from its first state.
helper.placeAt(player, grapes, soil, Direction.UP);
helper.assertTrue(state(helper, soil.above()).is(VBBlocks.GRAPE_BUSH.get()),
"grapes plant a bush under a trellis");
helper.assertValueEqual(state(helper, soil.above()).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_X, "a bush planted under a trellis");
helper.succeed();
}

/**
 * Checks piston behaviour: a vine pushed off its bush becomes a bare trellis, and a vine pushed
 * onto a plant that is already three tall becomes a trellis and drops its grapes, while the plant
 * keeps its own two vines.
 */
private static void pistonsAndHeightLimit(GameTestHelper helper) {
helper.assertValueEqual(
VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState().getPistonPushReaction(),
PushReaction.PUSH_PULL, "push reaction");

Block vine = VBBlocks.GRAPE_VINE_ON_TRELLIS.get();
BlockState ripeVine = vine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3);

// A vine pushed away from its bush is left a bare trellis.
BlockPos lone = new BlockPos(2, 1, 1);
ripeBush(helper, lone, VBBlocks.GRAPE_BUSH.get());
helper.setBlock(lone.above(), ripeVine);
// This piston sits west of the vine and faces east, so it pushes the vine one block east, off its
// bush.
helper.setBlock(lone.above().west(), Blocks.PISTON.defaultBlockState()
.setValue(PistonBaseBlock.FACING, Direction.EAST));

// A raised bush whose vine gets pushed east, onto the top of the tall plant below.
BlockPos shortBush = new BlockPos(2, 3, 5);
// With stone at y 1 and the grass that ripeBush sets at y 2, this bush stands at y 3 and its vine
// at y 4, level with the cell right above the tall plant's second vine.
helper.setBlock(shortBush.below(2), Blocks.STONE);
ripeBush(helper, shortBush, VBBlocks.GRAPE_BUSH.get());
helper.setBlock(shortBush.above(), ripeVine);

// A plant already 3 tall; a vine pushed on top of it would go over the height limit.
BlockPos tall = new BlockPos(3, 1, 5);
ripeBush(helper, tall, VBBlocks.GRAPE_BUSH.get());
helper.setBlock(tall.above(), ripeVine);
helper.setBlock(tall.above(2), ripeVine);
// This piston at x 1 pushes the raised vine from x 2 to x 3, into the cell right above the tall
// plant.
helper.setBlock(shortBush.above().west(), Blocks.PISTON.defaultBlockState()
.setValue(PistonBaseBlock.FACING, Direction.EAST));
// The redstone blocks go on top of the pistons only after every plant is built, so no push happens
// before the scene is complete.
helper.setBlock(lone.above().west().above(), Blocks.REDSTONE_BLOCK);
helper.setBlock(shortBush.above().west().above(), Blocks.REDSTONE_BLOCK);

// succeedWhen reruns these checks each tick until they all pass, which gives the pistons time to
// finish moving.
helper.succeedWhen(() -> {
helper.assertBlockState(lone.above().east(), trellis(Direction.Axis.X));
// Bush plus two vines is height 3; the pushed vine on top would make 4, so it must turn into a
// bare trellis and its grapes must drop near that cell.
helper.assertBlockState(tall.above(3), trellis(Direction.Axis.X));
helper.assertTrue(state(helper, tall.above(2)).is(vine),
"the full-grown plant keeps its own vines");
helper.assertValueEqual(VineClimbing.heightAt(helper.getLevel(),
helper.absolutePos(tall.above(2)), VBBlocks.GRAPE_BUSH.get()), 3,
"the plant's height");
helper.assertItemEntityPresent(VBItems.RED_GRAPES.get(), tall.above(3), 3.0D);
});
}

/**
 * A ripe hop vine on a Z trellis is blown up with a power 1 explosion at its centre; the explosion
 * is carried out within the call, so the bare Z trellis is asserted at once.
 */
private static void explosionLeavesTrellis(GameTestHelper helper) {
BlockPos bush = new BlockPos(4, 1, 4);
ripeBush(helper, bush, VBBlocks.HOP_BUSH.get());
helper.setBlock(bush.above(), VBBlocks.HOP_VINE_ON_TRELLIS.get().defaultBlockState()
.setValue(ClimbingCropBlock.AGE, 3).setValue(VineOnTrellisBlock.AXIS, Direction.Axis.Z));

Vec3 at = Vec3.atCenterOf(helper.absolutePos(bush.above()));
helper.getLevel().explode(null, at.x, at.y, at.z, 1.0F, Level.ExplosionInteraction.TNT);
helper.assertBlockState(bush.above(), trellis(Direction.Axis.Z));
helper.succeed();
}

/**
 * State of a bush holding a trellis, with the age and the TRELLIS value set on the bush's default
 * state.
 */
private static BlockState bushIn(Block bush, int age, BushTrellis trellis) {
return bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, age)
.setValue(ClimbingBushBlock.TRELLIS, trellis);
}

/**
 * Checks both ways of joining a bush and a trellis: grapes used on a trellis over grass plant a
 * bush inside it, and a trellis used on a bush goes into it. Also checks that the trellis inside
 * lines up with trellises above, turns with the bush, and blocks movement and mob paths.
 */
private static void intoTheBushEitherWay(GameTestHelper helper) {
Player player = helper.makeMockPlayer(GameType.SURVIVAL);
BlockPos soil = new BlockPos(1, 1, 1);
// Here soil names the trellis cell; the grass goes one below it.
helper.setBlock(soil.below(), Blocks.GRASS_BLOCK);
helper.setBlock(soil, trellis(Direction.Axis.Z));

// Grapes by hand plant a bush that stands in the trellis.
ItemStack grapes = new ItemStack(VBItems.RED_GRAPES.get(), 4);
player.setItemInHand(InteractionHand.MAIN_HAND, grapes);
// Using the grapes on the trellis itself must plant an age 0 bush that keeps the trellis's Z axis,
// using one of the four grapes.
helper.useBlock(soil, player);
helper.assertBlockState(soil, bushIn(VBBlocks.GRAPE_BUSH.get(), 0, BushTrellis.Z));
helper.assertValueEqual(grapes.getCount(), 3, "grapes left after planting one into a trellis");

// Over stone or under water nothing is planted.
BlockPos stone = new BlockPos(3, 1, 1);
helper.setBlock(stone.below(), Blocks.STONE);
helper.setBlock(stone, trellis(Direction.Axis.X));
// Neither the trellis over stone nor the waterlogged one over grass may take the grapes; the count
// must still be 3 after both.
helper.useBlock(stone, player);
helper.assertBlockState(stone, trellis(Direction.Axis.X));
BlockPos wet = new BlockPos(5, 1, 1);
helper.setBlock(wet.below(), Blocks.GRASS_BLOCK);
helper.setBlock(wet, trellis(Direction.Axis.X).setValue(TrellisBlock.WATERLOGGED, true));
helper.useBlock(wet, player);
helper.assertTrue(state(helper, wet).is(VBBlocks.TRELLIS.get()),
"nothing is planted into a trellis under water");
helper.assertValueEqual(grapes.getCount(), 3, "no grapes used on stone or under water");

// A trellis used on a bush that has none goes into it, along the player's look.
BlockPos bush = new BlockPos(1, 1, 3);
helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
helper.setBlock(bush, VBBlocks.HOP_BUSH.get().defaultBlockState()
.setValue(ClimbingCropBlock.AGE, 1));
ItemStack trellises = new ItemStack(VBItems.TRELLIS.get(), 4);
player.setItemInHand(InteractionHand.MAIN_HAND, trellises);
// At a yaw of 0 the trellis going into the bush runs along X, as a bare placement at that yaw
// does.
player.setYRot(0.0F);
helper.useBlock(bush, player);
helper.assertBlockState(bush, bushIn(VBBlocks.HOP_BUSH.get(), 1, BushTrellis.X));
helper.assertValueEqual(trellises.getCount(), 3, "trellises left after putting one into a bush");

// The trellis of the bush and the trellis on top of it are one line, so a new trellis
// building up lines up with the one in the bush on its own — and the bush then sees it.
player.setYRot(90.0F);
// A yaw of 90 alone would give a Z trellis, so an X trellis above shows that it followed the
// trellis inside the bush; the bush's SUPPORT must then read TRELLIS_X as well.
helper.placeAt(player, trellises, bush, Direction.UP);
helper.assertBlockState(bush.above(), trellis(Direction.Axis.X));
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT),
BushSupport.TRELLIS_X, "and the bush knows the trellis above");

// A trellis put into a bush lines up with the trellis above it.
BlockPos under = new BlockPos(3, 1, 3);
helper.setBlock(under.below(), Blocks.GRASS_BLOCK);
helper.setBlock(under, VBBlocks.GRAPE_BUSH.get().defaultBlockState()
.setValue(ClimbingCropBlock.AGE, 3));
helper.setBlock(under.above(), trellis(Direction.Axis.Z));
// Yaw 0 would give X, so a Z result shows that the trellis put into the ripe bush follows the Z
// trellis above; the age 3 check confirms that the use picked no fruit.
player.setYRot(0.0F);
helper.useBlock(under, player);
helper.assertValueEqual(state(helper, under).getValue(ClimbingBushBlock.TRELLIS),
BushTrellis.Z,
"a trellis put into a bush lines up with the one above");
helper.assertValueEqual(state(helper, under).getValue(ClimbingCropBlock.AGE), 3,
"putting a trellis in picks nothing");

// The trellis in a bush turns with it and blocks the way like a bare trellis.
BlockState in = bushIn(VBBlocks.GRAPE_BUSH.get(), 2, BushTrellis.X);
// A quarter turn of the bush state must swap the X trellis inside it for Z.
helper.assertValueEqual(
in.rotate(Rotation.CLOCKWISE_90).getValue(ClimbingBushBlock.TRELLIS),
BushTrellis.Z,
"a quarter turn turns the trellis in the bush");
// The state is not placed in the world; the soil position only feeds the shape and pathfinding
// queries. Its collision must equal the X panel of a bare trellis, while a bush without a trellis
// has no collision.
helper.assertValueEqual(in.getCollisionShape(helper.getLevel(), helper.absolutePos(soil)),
TrellisBlock.panel(Direction.Axis.X),
"you bump into the panel");
helper.assertTrue(VBBlocks.GRAPE_BUSH.get().defaultBlockState()
.getCollisionShape(helper.getLevel(), helper.absolutePos(soil)).isEmpty(),
"a bush without a trellis lets you through, as before");
helper.assertFalse(in.isPathfindable(PathComputationType.LAND),
"no path for mobs through a trellis in a bush");
helper.succeed();
}

/**
 * Checks that a bush holding a Z trellis climbs the two trellises above it under bone meal and
 * keeps its own trellis while doing so. It also checks that the bush leaves that trellis behind
 * when a survival player breaks it, and that an exploded bush leaves its X trellis.
 */
private static void bushInTrellisClimbsAndLeavesIt(GameTestHelper helper) {
BlockPos bush = new BlockPos(2, 1, 2);
helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
helper.setBlock(bush, bushIn(VBBlocks.GRAPE_BUSH.get(), 3, BushTrellis.Z));
helper.setBlock(bush.above(), trellis(Direction.Axis.Z));
helper.setBlock(bush.above(2), trellis(Direction.Axis.Z));

// Bone meal makes the bush climb the trellises above it.
helper.assertTrue(boneMeal(helper, bush), "bone meal makes it climb");
helper.assertTrue(state(helper, bush.above()).is(VBBlocks.GRAPE_VINE_ON_TRELLIS.get()),
"it climbs the trellis above");
// All four bone meals on the first vine must be accepted, and together they must raise a second
// vine on the top trellis; bush plus two vines is the full height of 3.
helper.assertTrue(boneMeal(helper, bush.above()) && boneMeal(helper, bush.above())
&& boneMeal(helper, bush.above()) && boneMeal(helper, bush.above()),
"bone meal ripens the vine and makes it climb on");
helper.assertTrue(state(helper, bush.above(2)).is(VBBlocks.GRAPE_VINE_ON_TRELLIS.get()),
"full height, the trellis in the bush counted with it");
helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.TRELLIS),
BushTrellis.Z, "climbing keeps the trellis in the bush");

// Breaking the bush leaves its trellis behind.
for (BlockPos vine : List.of(bush.above(), bush.above(2))) {
// Both vines go back to age 1, which yields no fruit, so every grape collected later comes from
// the ripe bush alone.
helper.setBlock(vine, state(helper, vine).setValue(ClimbingCropBlock.AGE, 1));
}
ServerPlayer player = helper.makeMockServerPlayerInLevel();
player.setGameMode(GameType.SURVIVAL);
// Destroying through the survival player's game mode runs the normal breaking path with drops; the
// bush cell must turn straight into the bare Z trellis.
player.gameMode.destroyBlock(helper.absolutePos(bush));
helper.assertBlockState(bush, trellis(Direction.Axis.Z));

// An explosion leaves the trellis of a bush too.
BlockPos blown = new BlockPos(5, 1, 5);
helper.setBlock(blown.below(), Blocks.GRASS_BLOCK);
helper.setBlock(blown, bushIn(VBBlocks.HOP_BUSH.get(), 1, BushTrellis.X));
Vec3 at = Vec3.atCenterOf(helper.absolutePos(blown));
// The blast is centred half a block above the middle of the hop bush's cell.
helper.getLevel().explode(null, at.x, at.y + 0.5D, at.z, 1.0F,
Level.ExplosionInteraction.TNT);

// After 5 ticks the vines cut off from the bush must be bare Z trellises, and the broken bush must
// have dropped at least 2 grapes and nothing else in collect's box. The blown bush must stand as
// its X trellis.
helper.runAfterDelay(5, () -> {
helper.assertBlockState(bush.above(), trellis(Direction.Axis.Z));
helper.assertBlockState(bush.above(2), trellis(Direction.Axis.Z));
int grapes = collect(helper, bush, VBItems.RED_GRAPES.get());
helper.assertTrue(grapes >= 2,
"breaking the ripe plant gives its fruit (and no trellis item), dropped " + grapes);
helper.assertBlockState(blown, trellis(Direction.Axis.X));
helper.succeed();
});
}

/**
 * Checks that a bush's trellis outlasts fire, a water source and lost ground, that flowing water
 * washes it out as an item, that the bush keeps farmland, and that pistons carry bush and trellis
 * together.
 */
private static void trellisInBushSurvives(GameTestHelper helper) {
BlockPos burnt = new BlockPos(1, 1, 1);
BlockPos soaked = new BlockPos(3, 1, 1);
BlockPos washed = new BlockPos(5, 1, 1);
// Three identical age 2 bushes with X trellises, two blocks apart along x, one for each of the
// fire and water cases.
for (BlockPos pos : List.of(burnt, soaked, washed)) {
helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
helper.setBlock(pos, bushIn(VBBlocks.GRAPE_BUSH.get(), 2, BushTrellis.X));
}
helper.assertValueEqual(VBBlocks.GRAPE_BUSH.get().defaultBlockState().getPistonPushReaction(),
PushReaction.PUSH_PULL, "bush push reaction");

// Fire takes the bush but leaves its trellis.
helper.setBlock(burnt, Blocks.FIRE);
// Fire set into the bush's cell must leave the bare X trellis there right away, with no tick in
// between.
helper.assertBlockState(burnt, trellis(Direction.Axis.X));

// A water source takes the bush and leaves a waterlogged trellis.
helper.setBlock(soaked, Blocks.WATER);
// A water source set into the cell must likewise leave an X trellis at once, now waterlogged.
helper.assertBlockState(soaked, trellis(Direction.Axis.X).setValue(TrellisBlock.WATERLOGGED,
true));

// Flowing water washes the trellis out as an item.
helper.setBlock(washed, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 2));
// Level 2 is a flowing water state; the trellis must then lie as an item within 1.5 blocks.
helper.assertItemEntityPresent(VBItems.TRELLIS.get(), washed, 1.5D);

// A ripe bush losing the ground under it leaves its trellis and drops its fruit.
helper.setBlock(soaked, Blocks.AIR);
helper.setBlock(washed, Blocks.AIR);
BlockPos dug = new BlockPos(16, 1, 16);
helper.setBlock(dug.below(), Blocks.GRASS_BLOCK);
helper.setBlock(dug, bushIn(VBBlocks.GRAPE_BUSH.get(), 3, BushTrellis.X));
// The grass is removed only after the ripe bush stands on it, so the bush must react to losing its
// ground by leaving its trellis and dropping its grapes.
helper.setBlock(dug.below(), Blocks.AIR);

BlockPos farm = new BlockPos(16, 1, 20);
// The bush must carry the tag that keeps farmland, and the farmland must still be there once the
// bush stands on it.
helper.setBlock(farm.below(), Blocks.FARMLAND);
helper.setBlock(farm, bushIn(VBBlocks.HOP_BUSH.get(), 1, BushTrellis.Z));
helper.assertTrue(state(helper, farm).is(BlockTags.MAINTAINS_FARMLAND),
"a bush keeps the farmland under it");
helper.assertBlockPresent(Blocks.FARMLAND, farm.below());

// Pistons push a bush with its trellis: onto grass it lives on, onto stone only the
// trellis is left.
BlockPos moved = new BlockPos(2, 1, 4);
BlockPos dropped = new BlockPos(2, 1, 7);
// The cell east of moved has grass under it and the cell east of dropped has stone, so the two
// pushes differ only in the ground they land on.
helper.setBlock(moved.below(), Blocks.GRASS_BLOCK);
helper.setBlock(moved.east().below(), Blocks.GRASS_BLOCK);
helper.setBlock(dropped.below(), Blocks.GRASS_BLOCK);
helper.setBlock(dropped.east().below(), Blocks.STONE);
// Each piston stands west of its bush facing east, with a redstone block two west of the bush
// powering it, so both push as soon as they are placed.
for (BlockPos pos : List.of(moved, dropped)) {
helper.setBlock(pos, bushIn(VBBlocks.HOP_BUSH.get(), 1, BushTrellis.Z));
helper.setBlock(pos.west(), Blocks.PISTON.defaultBlockState()
.setValue(PistonBaseBlock.FACING, Direction.EAST));
helper.setBlock(pos.west(2), Blocks.REDSTONE_BLOCK);
}

// Waits on the pistons and on the dug bush's drop: the dug cell must end as the X trellis with
// grapes nearby. The bush pushed onto grass must still be a hop bush holding its Z trellis, and
// the one pushed onto stone must be only its Z trellis.
helper.succeedWhen(() -> {
helper.assertBlockState(dug, trellis(Direction.Axis.X));
helper.assertItemEntityPresent(VBItems.RED_GRAPES.get(), dug, 1.5D);
helper.assertTrue(state(helper, moved.east()).is(VBBlocks.HOP_BUSH.get())
&& state(helper, moved.east()).getValue(ClimbingBushBlock.TRELLIS)
== BushTrellis.Z,
"the bush pushed onto grass lives on with its trellis");
helper.assertBlockState(dropped.east(), trellis(Direction.Axis.Z));
});
}

/**
 * Checks one climbing bush type, from a ripe bush to a three-tall plant on a column of three Z
 * trellises. Random ticks start the climb, bone meal raises it to full height and then stops being
 * accepted, and further random ticks add nothing. Breaking the bush without drops leaves all three
 * trellises and no trellis item.
 */
private static void climbing(GameTestHelper helper, Block bush, Block vine) {
BlockPos bushPos = new BlockPos(4, 1, 4);
ripeBush(helper, bushPos, bush);
for (int y = 1; y <= 3; y++) {
helper.setBlock(bushPos.above(y), trellis(Direction.Axis.Z));
}

// Up to 2000 random ticks on the bush, stopping as soon as the cell above holds the vine; the
// bound only caps the loop, and the assertion below reports a bush that never climbed.
for (int i = 0; i < 2000 && !state(helper, bushPos.above()).is(vine); i++) {
helper.randomTick(bushPos);
}
helper.assertTrue(state(helper, bushPos.above()).is(vine),
"The ripe bush should climb the trellis above it");
helper.assertValueEqual(state(helper, bushPos.above()).getValue(ClimbingCropBlock.AGE), 0,
"age of a fresh vine");
helper.assertValueEqual(state(helper, bushPos.above()).getValue(VineOnTrellisBlock.AXIS),
Direction.Axis.Z, "the vine faces the trellis's way");
helper.assertBlockState(bushPos.above(2), trellis(Direction.Axis.Z));

// Bone meal grows the vine two trellises high.
for (int i = 0; i < 40; i++) {
// Bone meal goes on the bush, not the vine; the 40 results are not checked, and a fully grown
// plant must refuse more, as asserted below.
boneMeal(helper, bushPos);
}
helper.assertTrue(state(helper, bushPos.above(2)).is(vine),
"Bone meal should grow the vine two trellises high");
helper.assertBlockState(bushPos.above(3), trellis(Direction.Axis.Z));
// heightAt is read at the top vine and counts the bush too: bush plus two vines gives 3.
helper.assertValueEqual(VineClimbing.heightAt(helper.getLevel(),
helper.absolutePos(bushPos.above(2)), (ClimbingCropBlock) bush), 3, "plant height");
helper.assertFalse(boneMeal(helper, bushPos),
"A fully grown 3-tall plant is no bone meal target");

// Random ticks grow it no higher either.
for (int i = 0; i < 300; i++) {
// Random ticks go to the top vine; after 300 the third cell above the bush must still be a bare
// trellis.
helper.randomTick(bushPos.above(2));
}
helper.assertBlockState(bushPos.above(3), trellis(Direction.Axis.Z));

// Breaking the bush leaves every trellis standing and drops no trellis item.
helper.getLevel().destroyBlock(helper.absolutePos(bushPos), false);
// The bush was destroyed with drops off; the vines, now cut off, must become bare Z trellises,
// which can take ticks, and no trellis item may lie within 4 blocks of the first vine cell.
helper.succeedWhen(() -> {
for (int y = 1; y <= 3; y++) {
helper.assertBlockState(bushPos.above(y), trellis(Direction.Axis.Z));
}
helper.assertItemEntityNotPresent(VBItems.TRELLIS.get(), bushPos.above(), 4.0D);
});
}

/**
 * Checks the vine on a trellis over a ripe bush: random ticks age it one step at a time, and bone
 * meal and a bee each add one age. Picking gives 2 to 3 fruit when ripe and 1 to 2 when half ripe,
 * resetting to age 1, an unripe vine gives nothing, and breaking drops only fruit, by age.
 */
private static void fruitingAndPicking(GameTestHelper helper) {
BlockPos bush = new BlockPos(2, 1, 2);
BlockPos vine = bush.above();
ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
Block grapeVine = VBBlocks.GRAPE_VINE_ON_TRELLIS.get();
helper.setBlock(vine, grapeVine.defaultBlockState());

// The vine grows through its ages one random tick at a time, never skipping a step.
List<Integer> seen = new ArrayList<>(List.of(0));
// seen starts at age 0 and gains each new age as it appears; a tick jumping more than one step,
// such as 1 to 3, fails at once. The 20000 cap only stops a vine that never ripens, which the list
// check then reports.
for (int i = 0; i < 20000 && state(helper, vine).getValue(ClimbingCropBlock.AGE) < 3;
i++) {
helper.randomTick(vine);
int age = state(helper, vine).getValue(ClimbingCropBlock.AGE);
if (age != seen.getLast()) {
helper.assertValueEqual(age, seen.getLast() + 1, "next age of the vine");
seen.add(age);
}
}
helper.assertValueEqual(seen, List.of(0, 1, 2, 3), "ages the vine went through");

// Bone meal and a bee each grow the vine one age.
helper.setBlock(vine, grapeVine.defaultBlockState());
// Resetting to the default state restarts the vine at age 0, so one bone meal must give age 1 and
// the bee pass then age 2.
helper.assertTrue(boneMeal(helper, vine), "Bone meal grows a young vine");
helper.assertValueEqual(state(helper, vine).getValue(ClimbingCropBlock.AGE), 1,
"vine age after bone meal");

// The bee is spawned just above the vine and BeeGrowth.grow is called on it directly; a non-null
// result is taken as the bee having grown the vine.
Bee bee = helper.spawn(EntityTypes.BEE, vine.above());
helper.assertTrue(BeeGrowth.grow(bee) != null, "A bee grows the vine on a trellis");
helper.assertValueEqual(state(helper, vine).getValue(ClimbingCropBlock.AGE), 2,
"vine age after a bee pass");
bee.discard();

// Picking by hand: a ripe vine gives 2-3, a half-ripe one 1-2, and both go back to age 1.
Player player = helper.makeMockPlayer(GameType.SURVIVAL);
Item grapes = VBItems.RED_GRAPES.get();
// The arrays of 4 are indexed by the count picked, which the range assertion first limits to 2 or
// 3 for a ripe vine and 1 or 2 for a half-ripe one.
boolean[] sawRipe = new boolean[4];
boolean[] sawHalf = new boolean[4];
// Each of the 32 rounds sets the vine ripe and picks it, then half ripe and picks it again; both
// yields of each kind must show up over the rounds.
for (int i = 0; i < 32; i++) {
helper.setBlock(vine,
grapeVine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
helper.useBlock(vine, player);
int ripe = collect(helper, vine, grapes);
helper.assertTrue(ripe == 2 || ripe == 3, "Picking a ripe vine should give 2-3, gave "
+ ripe);
sawRipe[ripe] = true;
helper.assertValueEqual(state(helper, vine).getValue(ClimbingCropBlock.AGE), 1,
"vine age after picking");

helper.setBlock(vine,
grapeVine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 2));
helper.useBlock(vine, player);
int half = collect(helper, vine, grapes);
helper.assertTrue(half == 1 || half == 2, "Picking a half-ripe vine should give 1-2, gave "
+ half);
sawHalf[half] = true;
helper.assertValueEqual(state(helper, vine).getValue(ClimbingCropBlock.AGE), 1,
"vine age after picking it half-ripe");
}
helper.assertTrue(sawRipe[2] && sawRipe[3] && sawHalf[1] && sawHalf[2],
"Over 32 pickings every yield should appear");

// An unripe vine gives nothing and keeps its age.
helper.setBlock(vine,
grapeVine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 1));
helper.useBlock(vine, player);
helper.assertValueEqual(collect(helper, vine, grapes), 0, "fruit from a vine that has none");
helper.assertValueEqual(state(helper, vine).getValue(ClimbingCropBlock.AGE), 1,
"an unripe vine keeps its age");

// A broken vine drops only its fruit, as much as its age gives.
for (int age = 0; age <= 3; age++) {
List<ItemStack> drops = Block.getDrops(
grapeVine.defaultBlockState().setValue(ClimbingCropBlock.AGE, age), helper.getLevel(),
helper.absolutePos(vine), null, player, ItemStack.EMPTY);
int fruit = count(drops, grapes);
// Removing one stack when fruit was found must leave 0, so the list is either empty or a single
// stack of fruit.
helper.assertValueEqual(drops.size() - (fruit > 0 ? 1 : 0), 0,
"other drops of a vine on a trellis " + drops);
// Expected fruit is 2 to 3 at age 3, 1 to 2 at age 2, and none at ages 0 and 1.
int[] range = age == 3 ? new int[] {2, 3} : age == 2 ? new int[] {1, 2} : new int[] {0, 0};
helper.assertTrue(fruit >= range[0] && fruit <= range[1],
"A vine at age " + age + " should drop " + range[0] + "-" + range[1] + ", dropped "
+ fruit);
}
helper.succeed();
}

/**
 * Checks breaking a ripe hop vine: its cell returns to a bare Z trellis, and the vine above, cut
 * off from the bush, turns into a trellis on its tick. Only 2 to 3 hops may drop, and the bush
 * stays.
 */
private static void breakingReturnsTrellis(GameTestHelper helper) {
BlockPos bush = new BlockPos(2, 1, 2);
ripeBush(helper, bush, VBBlocks.HOP_BUSH.get());
Block hopVine = VBBlocks.HOP_VINE_ON_TRELLIS.get();
helper.setBlock(bush.above(), hopVine.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3)
.setValue(VineOnTrellisBlock.AXIS, Direction.Axis.Z));
helper.setBlock(bush.above(2), hopVine.defaultBlockState()
.setValue(ClimbingCropBlock.AGE, 1).setValue(VineOnTrellisBlock.AXIS, Direction.Axis.Z));

// Breaking the ripe vine leaves its trellis and drops only fruit.
ServerPlayer player = helper.makeMockServerPlayerInLevel();
player.setGameMode(GameType.SURVIVAL);
player.gameMode.destroyBlock(helper.absolutePos(bush.above()));
helper.assertBlockState(bush.above(), trellis(Direction.Axis.Z));

// The vine above, cut off from the bush, turns back into a trellis on its tick.
BlockPos top = helper.absolutePos(bush.above(2));
// Runs the top vine's scheduled tick by hand on its live state instead of waiting for the level,
// so the check can follow at once.
helper.getLevel().getBlockState(top).tick(helper.getLevel(), top, helper.getLevel().getRandom());
helper.assertBlockState(bush.above(2), trellis(Direction.Axis.Z));

// collect fails on any other item, so this also shows that no trellis item dropped.
int hops = collect(helper, bush.above(), VBItems.HOPS.get());
helper.assertTrue(hops == 2 || hops == 3,
"Breaking a ripe hop bine should drop 2-3 hops (and no trellis), dropped " + hops);
helper.assertBlockPresent(VBBlocks.HOP_BUSH.get(), bush);
helper.succeed();
}

/**
 * Checks half-ripe picking for each of the three bushes and both of its vine kinds. Each of 24
 * pickings at age 2 must give 1 or 2 of the bush's produce and leave age 1, and over the run both
 * counts must appear.
 */
private static void halfRipePicking(GameTestHelper helper) {
Player player = helper.makeMockPlayer(GameType.SURVIVAL);
int x = 1;
for (Block bushBlock : List.of(VBBlocks.GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_BUSH.get(),
VBBlocks.HOP_BUSH.get())) {
ClimbingCropBlock bush = (ClimbingCropBlock) bushBlock;
Item fruit = bush.produce();
// The bushes go 3 apart along x, at 1, 4 and 7.
BlockPos base = new BlockPos(x, 1, 2);
x += 3;
ripeBush(helper, base, bush);

// The bush, its vine on a rope and its vine on a trellis: half-ripe picking gives 1-2.
for (Block plant : List.of(bush, bush.ropeVine(), bush.trellisVine())) {
// The bush itself is picked in its own cell; each vine goes in the cell above the ripe bush.
BlockPos pos = plant == bush ? base : base.above();
int[] seen = new int[4];
// seen is indexed by the count picked only after the range assertion has limited it to 1 or 2.
for (int i = 0; i < 24; i++) {
helper.setBlock(pos, plant.defaultBlockState()
.setValue(ClimbingCropBlock.AGE, 2));
helper.useBlock(pos, player);
int picked = collect(helper, pos, fruit);
helper.assertTrue(picked == 1 || picked == 2,
"Picking a half-ripe " + plant + " should give 1-2, gave " + picked);
seen[picked]++;
helper.assertValueEqual(state(helper, pos).getValue(ClimbingCropBlock.AGE), 1,
"age of " + plant + " after picking");
}
helper.assertTrue(seen[1] > 0 && seen[2] > 0,
"Over 24 half-ripe pickings of " + plant + " both 1 and 2 should appear");

// Clear the vine away and make the bush ripe again for the next plant.
if (plant != bush) {
helper.setBlock(pos, Blocks.AIR);
}
helper.setBlock(base, bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
}
}
helper.succeed();
}

}
