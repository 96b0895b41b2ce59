/*
 * Game tests for how climbing crops use ordinary blocks as supports: which fences, walls, chains
 * and bars hold a vine, how the vine looks on each, how it climbs, what it drops, and how the held
 * block comes back when the vine goes. The same tests cover the frame parts drawn for trellises.
 * registerAll hands each test method to VBGameTests.test under a name. The tests share small
 * helpers that take the test's relative positions and turn them into level positions with
 * absolutePos: build places a block shaped by its neighbours, overgrow puts a vine around whatever
 * block stands at a position, support reads the block a vine holds, and collect counts and clears
 * dropped items. A support must be built before overgrow is called on it, because overgrow takes
 * the block found there as the block to hold.
 */
package telleria.vineandbarrel.gametest;

import java.util.List;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.block.BushSupport;
import telleria.vineandbarrel.block.BushTrellis;
import telleria.vineandbarrel.block.ClimbingBushBlock;
import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.SupportLeaves;
import telleria.vineandbarrel.block.SupportLook;
import telleria.vineandbarrel.block.TrellisBlock;
import telleria.vineandbarrel.block.TrellisFrame;
import telleria.vineandbarrel.block.VineClimbing;
import telleria.vineandbarrel.block.VineOnSupportBlock;
import telleria.vineandbarrel.block.VineSupportBlockEntity;
import telleria.vineandbarrel.block.VineSupports;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tag.VBTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Gametests for what holds a vine, how it climbs, and how supports give themselves back. */
final class VBSupportTests {

	/**
	 * Only static members; the private constructor keeps the class from being instantiated.
	 */
	private VBSupportTests() {}

	/**
	 * Registers each test under the name given. Calls that pass VBGameTests.LARGE and a number use
	 * the longer overload of VBGameTests.test, and the rest use the shorter one. Every name
	 * carries the crops_ prefix, and each method reference points at one of the private tests
	 * below.
	 */
	static void registerAll() {
		VBGameTests.test("crops_trellis_frame_follows_the_row", VBGameTests.LARGE, 100, VBSupportTests::frameFollowsTheRow);
		VBGameTests.test("crops_trellis_frame_sees_fd_tomato_vines", VBGameTests.LARGE, 100, VBSupportTests::frameSeesFdTomatoVines);
		VBGameTests.test("crops_burnt_vines_leave_their_support", VBGameTests.LARGE, 100, VBSupportTests::burntVinesLeaveTheirSupport);
		VBGameTests.test("crops_outlines_follow_what_is_drawn", VBGameTests.LARGE, 100, VBSupportTests::outlinesFollowWhatIsDrawn);

		VBGameTests.test("crops_support_grapes_climb_a_fence_row", VBGameTests.LARGE, 200, VBSupportTests::climbsFenceRow);
		VBGameTests.test("crops_support_walls_chains_and_bars", VBGameTests.LARGE, 200, VBSupportTests::wallsChainsAndBars);
		VBGameTests.test("crops_support_what_holds_a_vine", VBSupportTests::whatHoldsAVine);
		VBGameTests.test("crops_support_gives_the_block_back", VBGameTests.LARGE, 200, VBSupportTests::givesTheBlockBack);
		VBGameTests.test("crops_support_yields_one_fewer", VBGameTests.LARGE, 200, VBSupportTests::yieldsOneFewer);
		VBGameTests.test("crops_support_neighbours_and_leads", VBGameTests.LARGE, 200, VBSupportTests::neighboursAndLeads);
		VBGameTests.test("crops_support_root_lives_on_soil", VBGameTests.LARGE, 200, VBSupportTests::rootLivesOnSoil);
		VBGameTests.test("crops_support_planting_both_ways", VBGameTests.LARGE, 200, VBSupportTests::plantingBothWays);
		VBGameTests.test("crops_support_holds_plain_blocks_and_catches_up", VBGameTests.LARGE, 100, VBSupportTests::holdsPlainBlocksAndCatchesUp);
		VBGameTests.test("crops_support_leaves_follow_the_block", VBSupportTests::leavesFollowTheBlock);
		VBGameTests.test("crops_support_never_takes_a_block_entity", VBGameTests.LARGE, 100, VBSupportTests::neverTakesABlockEntity);
		VBGameTests.test("crops_support_neighbours_follow_the_held_block", VBGameTests.LARGE, 100, VBSupportTests::neighboursFollowTheHeldBlock);
		VBGameTests.test("crops_support_picked_fruit_lands_on_an_open_side", VBGameTests.LARGE, 100, VBSupportTests::pickedFruitLandsOnAnOpenSide);
		VBGameTests.test("crops_support_every_leaf_piece_has_a_model", VBSupportTests::everyLeafPieceHasAModel);
	}

	/** Checks that supports are ignored: nothing is planted into or climbs a fence, wall, chain or bars. */
	private static void supportsAreOff(GameTestHelper helper) {
		// Grapes used on a fence plant nothing.
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		// The cast gives access to vineOn, which the loop below uses to ask what vine a support
		// would grow.
		ClimbingCropBlock grapes = (ClimbingCropBlock) VBBlocks.GRAPE_BUSH.get();
		BlockPos fence = new BlockPos(2, 2, 2);
		helper.setBlock(fence.below(), Blocks.GRASS_BLOCK);
		build(helper, fence, Blocks.OAK_FENCE.defaultBlockState());
		// Four grapes in hand, so a count still at 4 afterwards shows that none was spent on the
		// fence.
		ItemStack grapeStack = new ItemStack(VBItems.RED_GRAPES.get(), 4);
		player.setItemInHand(InteractionHand.MAIN_HAND, grapeStack);
		helper.useBlock(fence, player);
		helper.assertBlockPresent(Blocks.OAK_FENCE, fence);
		helper.assertValueEqual(grapeStack.getCount(), 4, "no grapes planted into a fence");

		// A fence used on a ripe bush leaves the bush as it is.
		BlockPos bush = new BlockPos(6, 2, 2);
		// A ripe bush on grass, the target of the fence in hand.
		ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
		ItemStack fences = new ItemStack(Items.OAK_FENCE, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, fences);
		helper.useBlock(bush, player);
		helper.assertBlockPresent(VBBlocks.GRAPE_BUSH.get(), bush);

		// A ripe bush under a support stays round and doesn't climb it.
		int x = 1;
		// Each support sits over its own bush. x steps by 2, giving columns at x = 1, 3, 5 and 7
		// on row z = 6.
		for (BlockState above : List.of(
				Blocks.OAK_FENCE.defaultBlockState(),
				Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(),
				Blocks.COPPER_CHAIN.weathering().unaffected().defaultBlockState(),
				Blocks.IRON_BARS.defaultBlockState()
		)) {
			BlockPos under = new BlockPos(x, 2, 6);
			x += 2;
			ripeBush(helper, under, VBBlocks.GRAPE_BUSH.get());
			// Built after the bush, so setBlockAndUpdate notifies the bush below, and the SUPPORT
			// check then reads how the bush reacted to the new block above it.
			build(helper, under.above(), above);
			helper.assertValueEqual(state(helper, under).getValue(ClimbingBushBlock.SUPPORT), BushSupport.NONE,
					"a bush under " + above + " stays round");
			helper.assertFalse(VineClimbing.canClimb(helper.getLevel(), helper.absolutePos(under), grapes),
					"a bush doesn't climb " + above);
			// A null from vineOn means this block would grow no vine.
			helper.assertTrue(grapes.vineOn(above) == null, above + " grows no vine");
			// growCrop returning false means the bone meal had no effect here.
			helper.assertFalse(boneMeal(helper, under),
					"bone meal does nothing for a ripe bush under " + above);
		}
		helper.succeed();
	}

	/** Leaf pieces follow the held block's connections. */
	private static void leavesFollowTheBlock(GameTestHelper helper) {
		BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
		// SupportLeaves.of works on the state alone, so the states are made with setValue instead
		// of being placed. The lists are compared whole, so the pieces, their order and the number
		// paired with each must all match.
		helper.assertValueEqual(
				SupportLeaves.of(fence.setValue(CrossCollisionBlock.EAST, true).setValue(CrossCollisionBlock.WEST, true)),
				List.of(
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_ARM, 0),
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_ARM, 2),
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_POST, 0)),
				"a fence in an east-west row");
		// With only south connected there is one arm and a single post entry, and that entry's
		// number differs from the east-west case.
		helper.assertValueEqual(
				SupportLeaves.of(fence.setValue(CrossCollisionBlock.SOUTH, true)),
				List.of(
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_ARM, 3),
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_POST, 1)),
				"the north end of a north-south row");
		// With no connections at all, the post is listed twice, once with each number.
		helper.assertValueEqual(
				SupportLeaves.of(fence),
				List.of(
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_POST, 0),
						new SupportLeaves.Placed(SupportLeaves.Piece.FENCE_POST, 1)),
				"a lone fence post");

		// Nether brick fences connect the same way.
		helper.assertValueEqual(SupportLeaves.of(Blocks.NETHER_BRICK_FENCE.defaultBlockState()
						.setValue(CrossCollisionBlock.NORTH, true)
						.setValue(CrossCollisionBlock.EAST, true))
						.size(), 4,
				"a nether brick fence corner: two arms, the post both ways");

		// Walls show an arm per connected side, low or tall.
		BlockState wall = Blocks.COBBLESTONE_WALL.defaultBlockState()
				.setValue(WallBlock.UP, false)
				.setValue(WallBlock.EAST, WallSide.LOW)
				.setValue(WallBlock.WEST, WallSide.TALL);
		// UP is false, so no post appears. The tall west side is listed before the low east side.
		helper.assertValueEqual(SupportLeaves.of(wall),
				List.of(
						new SupportLeaves.Placed(SupportLeaves.Piece.WALL_ARM_TALL, 0),
						new SupportLeaves.Placed(SupportLeaves.Piece.WALL_ARM_LOW, 2)),
				"a wall without a post, low on one side, tall on the other");
		// The default wall state has its post up. Only the presence of that one entry is checked,
		// not the whole list.
		helper.assertTrue(SupportLeaves.of(Blocks.COBBLESTONE_WALL.defaultBlockState())
						.contains(new SupportLeaves.Placed(SupportLeaves.Piece.WALL_POST, 1)),
				"a lone wall post");

		// Bars show an arm per connection, or the post both ways when alone.
		helper.assertValueEqual(SupportLeaves.of(Blocks.IRON_BARS.defaultBlockState()
						.setValue(CrossCollisionBlock.NORTH, true)),
				List.of(new SupportLeaves.Placed(SupportLeaves.Piece.BARS_ARM, 1)),
				"bars reaching north");
		// Two entries, like the two post entries of a lone fence.
		helper.assertValueEqual(SupportLeaves.of(Blocks.IRON_BARS.defaultBlockState()).size(), 2,
				"lone bars: the post both ways");

		// Chains, copper ones too, are crossed planes.
		helper.assertValueEqual(SupportLeaves.of(Blocks.IRON_CHAIN.defaultBlockState()),
				List.of(new SupportLeaves.Placed(SupportLeaves.Piece.CROSS, 0)),
				"a chain: crossed planes");
		// crossed is asked directly, so the copper chain is checked without comparing its full
		// list.
		helper.assertTrue(SupportLeaves.crossed(Blocks.COPPER_CHAIN.weathering().unaffected().defaultBlockState()),
				"a copper chain is crossed too");
		helper.succeed();
	}

	/**
	 * Shorthand for the state at a test-relative position.
	 */
	private static BlockState state(GameTestHelper helper, BlockPos pos) {
		return helper.getBlockState(pos);
	}

	/** Places a block with its shape updated from the neighbours. */
	private static void build(GameTestHelper helper, BlockPos pos, BlockState support) {
		ServerLevel level = helper.getLevel();
		BlockPos at = helper.absolutePos(pos);
		// updateFromNeighbourShapes sets the connection properties from the blocks already around
		// the level position. setBlockAndUpdate then places the state with neighbour updates, so
		// the blocks beside it fix their own connections in turn. Building a row one block at a
		// time therefore leaves every member joined both ways.
		level.setBlockAndUpdate(at, Block.updateFromNeighbourShapes(support, level, at));
	}

	/** The block held at a position. */
	private static BlockState support(GameTestHelper helper, BlockPos pos) {
		// Asked at the level position, so callers pass relative positions and get back the state
		// kept inside the vine.
		return VineSupports.supportAt(helper.getLevel(), helper.absolutePos(pos));
	}

	private static void ripeBush(GameTestHelper helper, BlockPos pos, net.minecraft.world.level.block.Block bush) {
		// Grass goes in first so that the bush is placed onto soil. AGE 3 is the ripe age used
		// throughout these tests.
		helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(pos, bush.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
	}

	/** Applies bone meal at a position; true if it did something. */
	private static boolean boneMeal(GameTestHelper helper, BlockPos pos) {
		// A new bone meal stack on each call, so repeated calls never run out. The return value is
		// growCrop's report of whether it was applied.
		return BoneMealItem.growCrop(
				new ItemStack(Items.BONE_MEAL), helper.getLevel(), helper.absolutePos(pos));
	}

	/** Overgrows the block at a position with a vine of the given age. */
	private static void overgrow(GameTestHelper helper, BlockPos pos, Block vineBlock, int age, boolean base) {
		// The state already at the position becomes the held block, so the support must be built
		// first. age sets the vine's growth, and base marks it as the plant's root rather than a
		// climbed section.
		BlockState support = state(helper, pos);
		VineOnSupportBlock.place(helper.getLevel(), helper.absolutePos(pos),
				vineBlock.defaultBlockState().setValue(ClimbingCropBlock.AGE, age), support, base);
	}

	/** Counts and removes the items dropped around a position; all must be the expected item. */
	private static int collect(GameTestHelper helper, BlockPos pos, net.minecraft.world.item.Item expected) {
		// One block's box grown by 2.5 on every side, a 6-block cube centred on the position, so
		// drops scattered onto neighbouring blocks are counted too.
		var box = new net.minecraft.world.phys.AABB(helper.absolutePos(pos)).inflate(2.5);
		int count = 0;
		for (var entity : helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box)) {
			// Any other item fails the test at once, so a fence or wall dropped along with the
			// fruit is caught.
			helper.assertTrue(entity.getItem().is(expected),
					"Unexpected drop " + entity.getItem() + ", expected only " + expected);
			count += entity.getItem().getCount();
			// Discarding each counted entity keeps later calls from counting the same drop twice.
			entity.discard();
		}
		return count;
	}

	/** An overgrown fence in a row climbs the fences above it, by bone meal too. */
	private static void climbsFenceRow(GameTestHelper helper) {
		// The cast gives access to canClimb and heightAt, used on this plant below.
		ClimbingCropBlock grapes = (ClimbingCropBlock) VBBlocks.GRAPE_BUSH.get();

		// A ripe bush under a fence row stays round and bone meal does nothing.
		BlockPos bush = new BlockPos(3, 2, 6);
		// A round bush with a three-fence row directly above it on row z = 6, kept away from the
		// climbing column at z = 2.
		ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
		for (int x = 2; x <= 4; x++) {
			build(helper, new BlockPos(x, 3, 6), Blocks.OAK_FENCE.defaultBlockState());
		}
		helper.assertValueEqual(state(helper, bush).getValue(ClimbingBushBlock.SUPPORT), BushSupport.NONE,
				"a bush under a fence row stays round");
		helper.assertFalse(VineClimbing.canClimb(helper.getLevel(), helper.absolutePos(bush), grapes),
				"a bush doesn't climb a fence on top of it");
		helper.assertFalse(boneMeal(helper, bush),
				"bone meal does nothing for a ripe bush under a fence");
		helper.assertBlockPresent(Blocks.OAK_FENCE, bush.above());

		// The root fence sits in an east-west row at x = 2 to 4 and under a column of three fences
		// at y = 3 to 5.
		BlockPos root = new BlockPos(3, 2, 2);
		helper.setBlock(root.below(), Blocks.GRASS_BLOCK);
		for (int x = 2; x <= 4; x++) {
			// Built west to east. When x = 3 goes in it joins the fence at x = 2, and placing x =
			// 4 then updates it to join east as well.
			build(helper, new BlockPos(x, 2, 2), Blocks.OAK_FENCE.defaultBlockState());
		}
		for (int y = 1; y <= 3; y++) {
			build(helper, root.above(y), Blocks.OAK_FENCE.defaultBlockState());
		}
		// Captured after all building, so it records the root fence with both its east and west
		// connections. The end of the test expects this exact state back.
		BlockState rowFence = state(helper, root);

		// A ripe root (age 3), so bone meal below can make it climb.
		overgrow(helper, root, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
		helper.assertValueEqual(state(helper, root).getValue(VineOnSupportBlock.LOOK), SupportLook.THIN_X,
				"spread across the east-west fence");
		helper.assertValueEqual(support(helper, root), rowFence, "the fence kept inside");
		// Overgrowing must not break the row: both neighbours keep their connection towards the
		// vine.
		helper.assertTrue(state(helper, root.west()).getValue(CrossCollisionBlock.EAST),
				"the west fence still connects to the overgrown one");
		helper.assertTrue(state(helper, root.east()).getValue(CrossCollisionBlock.WEST),
				"the east fence still connects to the overgrown one");

		// One bone meal is enough for the first climb. The new vine starts at age 0 and is not a
		// root.
		helper.assertTrue(boneMeal(helper, root), "bone meal makes the ripe plant climb the fence above");
		BlockState vine = state(helper, root.above());
		helper.assertTrue(vine.is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()),
				"the plant grew into the fence above, found " + vine);
		helper.assertValueEqual(vine.getValue(VineOnSupportBlock.LOOK), SupportLook.CROSS,
				"wound round a lone post");
		helper.assertValueEqual(vine.getValue(VineOnSupportBlock.BASE), false, "a vine on its root");
		helper.assertValueEqual(vine.getValue(ClimbingCropBlock.AGE), 0, "a fresh vine");

		// Forty applications grow the young vine and let the plant climb once more. The return
		// values are ignored because some applications may do nothing.
		for (int i = 0; i < 40; i++) {
			boneMeal(helper, root);
		}
		BlockState top = state(helper, root.above(2));
		helper.assertTrue(top.is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()),
				"bone meal grows it into the next fence, found " + top);
		// The fourth fence is expected to stay a fence, so the plant ends after three blocks: the
		// root and two climbed vines, which heightAt confirms from the top vine.
		helper.assertBlockPresent(Blocks.OAK_FENCE, root.above(3));
		helper.assertValueEqual(
				VineClimbing.heightAt(helper.getLevel(), helper.absolutePos(root.above(2)), grapes),
				3, "plant height");

		// Breaks the root without drops. succeedWhen retries the checks on later ticks until they
		// all hold, so the vines above may revert on a later tick.
		helper.getLevel().destroyBlock(helper.absolutePos(root), false);
		helper.succeedWhen(() -> {
			// The root position must hold exactly the fence it held, connections included.
			helper.assertBlockState(root, rowFence);
			helper.assertBlockPresent(Blocks.OAK_FENCE, root.above());
			helper.assertBlockPresent(Blocks.OAK_FENCE, root.above(2));
			// No fence item near the climbed vines, so they gave their fences back in place rather
			// than as drops.
			helper.assertItemEntityNotPresent(Items.OAK_FENCE, root.above(), 4.0);
		});
	}

	/** Walls, chains and bars are climbed too, each with its own look. */
	private static void wallsChainsAndBars(GameTestHelper helper) {
		// row adds matching neighbours north and south of the support. inside starts the plant as
		// a ripe root already holding the support, instead of a ripe bush below it. look is the
		// look expected on the climbed block.
		record Column(Block bush, BlockState support, boolean row, SupportLook look, boolean inside) {}
		List<Column> columns = List.of(
				new Column(VBBlocks.HOP_BUSH.get(), Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(),
						true, SupportLook.WIDE_Z, true),
				new Column(VBBlocks.WHITE_GRAPE_BUSH.get(),
						Blocks.COPPER_CHAIN.weathering().unaffected().defaultBlockState(),
						false, SupportLook.CROSS, false),
				new Column(VBBlocks.GRAPE_BUSH.get(), Blocks.COPPER_BARS.weathering().unaffected().defaultBlockState(),
						true, SupportLook.THIN_Z, false)
		);
		int x = 2;
		for (Column column : columns) {
			BlockPos plant = new BlockPos(x, 1, 4);
			ClimbingCropBlock crop = (ClimbingCropBlock) column.bush();
			// Both the root and the block above get north and south neighbours. Each centre is
			// built after its neighbours so that it joins both of them.
			if (column.inside()) {
				// A ripe root already inside the support.
				helper.setBlock(plant.below(), Blocks.GRASS_BLOCK);
				for (BlockPos at : List.of(plant, plant.above())) {
					build(helper, at.north(), column.support());
					build(helper, at.south(), column.support());
					build(helper, at, column.support());
				}
				// supportVine gives the vine-on-support block that belongs to this crop.
				overgrow(helper, plant, crop.supportVine(), 3, true);
			} else {
				ripeBush(helper, plant, column.bush());
				if (column.row()) {
					build(helper, plant.above().north(), column.support());
					build(helper, plant.above().south(), column.support());
				}
				// The chain column gets no neighbours, only a lone chain over the bush.
				build(helper, plant.above(), column.support());
			}
			// The climbed block as built, kept so the test can check that it survives unchanged
			// inside the vine.
			BlockState before = state(helper, plant.above());
			// Random ticks until the block above turns into the vine, capped at 3000 so a plant
			// that never climbs fails instead of looping forever.
			for (int i = 0; i < 3000 && !state(helper, plant.above()).is(crop.supportVine()); i++) {
				helper.randomTick(plant);
			}
			BlockState vine = state(helper, plant.above());
			helper.assertTrue(vine.is(crop.supportVine()),
					column.bush() + " should climb " + before + ", found " + vine);
			helper.assertValueEqual(vine.getValue(VineOnSupportBlock.LOOK), column.look(),
					"how the vine sits on " + before);
			helper.assertValueEqual(support(helper, plant.above()), before, "the block kept inside");
			// Columns at x = 2, 6 and 10 on row z = 4.
			x += 4;
		}

		// A ripe bush under a wall stays round.
		BlockPos underWall = new BlockPos(2, 1, 8);
		// A lone wall over a ripe bush. Unlike the lone chain above, this bush is expected not to
		// climb.
		ripeBush(helper, underWall, VBBlocks.HOP_BUSH.get());
		build(helper, underWall.above(), Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState());
		helper.assertValueEqual(state(helper, underWall).getValue(ClimbingBushBlock.SUPPORT), BushSupport.NONE,
				"a bush under a wall stays round");
		helper.assertFalse(VineClimbing.canClimb(helper.getLevel(), helper.absolutePos(underWall), VBBlocks.HOP_BUSH.get()),
				"a bush doesn't climb a wall on top of it");
		helper.succeed();
	}

	/** Which blocks hold a vine, and how a vine looks on each. */
	private static void whatHoldsAVine(GameTestHelper helper) {
		ClimbingCropBlock grapes = (ClimbingCropBlock) VBBlocks.GRAPE_BUSH.get();

		// Fences, walls, chains and bars, copper ones too, hold a vine.
		for (BlockState holds : List.of(
				Blocks.SPRUCE_FENCE.defaultBlockState(),
				Blocks.NETHER_BRICK_FENCE.defaultBlockState(),
				Blocks.STONE_BRICK_WALL.defaultBlockState(),
				Blocks.COPPER_CHAIN.weathering().unaffected().defaultBlockState(),
				Blocks.COPPER_CHAIN.waxed().oxidized().defaultBlockState(),
				Blocks.IRON_BARS.defaultBlockState(),
				Blocks.COPPER_BARS.weathering().weathered().defaultBlockState()
		)) {
			// isMakeshift and vineOn are asked of bare states, so this test places no blocks.
			helper.assertTrue(VineSupports.isMakeshift(holds), holds + " holds a vine");
			helper.assertTrue(grapes.vineOn(holds) != null
							&& grapes.vineOn(holds).is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()),
					holds + " grows the vine on a support");
		}
		for (BlockState holdsNot : List.of(
				Blocks.COPPER_CHAIN.weathering().unaffected().defaultBlockState()
						.setValue(ChainBlock.AXIS, Direction.Axis.X),
				Blocks.LADDER.defaultBlockState(),
				Blocks.GLASS_PANE.defaultBlockState(),
				Blocks.OAK_FENCE_GATE.defaultBlockState(),
				Blocks.OAK_FENCE.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true),
				Blocks.OAK_LOG.defaultBlockState()
		)) {
			// A horizontal chain (AXIS X), a ladder, a glass pane, a fence gate, a waterlogged
			// fence and a log must each give no vine.
			helper.assertTrue(grapes.vineOn(holdsNot) == null, holdsNot + " grows no vine");
		}

		// The look a vine takes on each.
		BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
		// lookOf works from a support's connections. Posts with no straight line, and chains, come
		// out CROSS. The axis of a THIN or WIDE look follows the connections: east or west gives
		// X, north and south give Z. Walls give WIDE where fences and bars give THIN.
		helper.assertValueEqual(VineSupports.lookOf(fence), SupportLook.CROSS, "a lone fence post");
		helper.assertValueEqual(VineSupports.lookOf(fence.setValue(CrossCollisionBlock.NORTH, true).setValue(CrossCollisionBlock.EAST, true)),
				SupportLook.CROSS, "a fence corner");
		helper.assertValueEqual(VineSupports.lookOf(fence.setValue(CrossCollisionBlock.WEST, true)),
				SupportLook.THIN_X, "a fence row's end");
		helper.assertValueEqual(VineSupports.lookOf(Blocks.STONE_BRICK_WALL.defaultBlockState()
						.setValue(WallBlock.EAST, WallSide.LOW)
						.setValue(WallBlock.WEST, WallSide.TALL)),
				SupportLook.WIDE_X, "a wall running east-west");
		helper.assertValueEqual(VineSupports.lookOf(Blocks.IRON_BARS.defaultBlockState()
						.setValue(CrossCollisionBlock.NORTH, true).setValue(CrossCollisionBlock.SOUTH, true)),
				SupportLook.THIN_Z, "bars running north-south");
		helper.assertValueEqual(VineSupports.lookOf(Blocks.IRON_CHAIN.defaultBlockState()),
				SupportLook.CROSS, "a chain");

		// An overgrown support must not be moved by pistons, so its state reports IMMOVEABLE.
		helper.assertValueEqual(VBBlocks.GRAPE_VINE_ON_SUPPORT.get().defaultBlockState().getPistonPushReaction(),
				net.minecraft.world.level.material.PushReaction.IMMOVEABLE,
				"pistons leave an overgrown support alone");
		helper.succeed();
	}

	/** A block with a block entity never holds a vine, even when tagged. */
	private static void neverTakesABlockEntity(GameTestHelper helper) {
		BlockState pot = Blocks.DECORATED_POT.defaultBlockState();
		// The pot carries the support tag only through the test data, so this shows the block
		// entity rule wins over the tag.
		helper.assertTrue(pot.is(VBTags.MAKESHIFT_VINE_SUPPORTS),
				"the test data puts the decorated pot in the tag");
		helper.assertFalse(VineSupports.isMakeshift(pot), "a block with a block entity holds no vine");
		helper.assertTrue(VBBlocks.GRAPE_BUSH.get().vineOn(pot) == null, "no vine grows on it");

		// Planting grapes into it does nothing.
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		BlockPos onGrass = new BlockPos(2, 2, 2);
		helper.setBlock(onGrass.below(), Blocks.GRASS_BLOCK);
		// setBlock places the pot together with its block entity. The later check confirms the
		// grapes did not replace it.
		helper.setBlock(onGrass, pot);
		ItemStack grapes = new ItemStack(VBItems.RED_GRAPES.get(), 4);
		player.setItemInHand(InteractionHand.MAIN_HAND, grapes);
		helper.useBlock(onGrass, player);
		helper.assertBlockPresent(Blocks.DECORATED_POT, onGrass);
		helper.assertTrue(helper.getBlockEntity(onGrass, DecoratedPotBlockEntity.class) != null,
				"the pot keeps its block entity");

		// Using it on a ripe bush leaves the bush as it is.
		BlockPos bush = new BlockPos(6, 2, 2);
		ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
		// Decorated pots in hand this time, used on a ripe bush as fences are in plantingBothWays.
		ItemStack pots = new ItemStack(Items.DECORATED_POT, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, pots);
		helper.useBlock(bush, player);
		helper.assertBlockPresent(VBBlocks.GRAPE_BUSH.get(), bush);
		helper.succeed();
	}

	/** Held walls follow their neighbours, while the vine keeps its look. */
	private static void neighboursFollowTheHeldBlock(GameTestHelper helper) {
		BlockPos low = new BlockPos(3, 2, 2);
		helper.setBlock(low.below(), Blocks.GRASS_BLOCK);
		// Stone to the west gives the lower wall something to join on its west side from the
		// start.
		helper.setBlock(low.west(), Blocks.STONE);
		// A 2x2 square of walls: the plant's column and one column to the east.
		for (BlockPos pos : List.of(low, low.east(), low.above(), low.above().east())) {
			build(helper, pos, Blocks.COBBLESTONE_WALL.defaultBlockState());
		}
		// The lower wall holds the root and the upper wall holds a climbed vine.
		overgrow(helper, low, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
		overgrow(helper, low.above(), VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, false);

		// Three ticks let the held walls settle before the first checks.
		helper.runAfterDelay(3, () -> {
			// With nothing yet west of the upper wall, the lower wall's west side is low.
			helper.assertValueEqual(support(helper, low).getValue(WallBlock.WEST), WallSide.LOW,
					"nothing above the west side yet");
			// The upper vine's look before the change, so it can be compared afterwards.
			SupportLook before = state(helper, low.above()).getValue(VineOnSupportBlock.LOOK);

			// A wall west of the upper one: the upper held wall reaches west.
			build(helper, low.above().west(), Blocks.COBBLESTONE_WALL.defaultBlockState());
			// The new wall notifies the upper vine, and its held wall reaches west at once, while
			// the vine's own LOOK property stays as it was.
			helper.assertValueEqual(support(helper, low.above()).getValue(WallBlock.WEST), WallSide.LOW,
					"the upper held wall reaches west");
			helper.assertValueEqual(state(helper, low.above()).getValue(VineOnSupportBlock.LOOK), before,
					"the vine's own look stays");

			// The held wall below turns tall on its west side.
			helper.runAfterDelay(3, () -> {
				// Three more ticks give the lower held wall time to react to the new wall arm
				// above its west side.
				helper.assertValueEqual(support(helper, low).getValue(WallBlock.WEST), WallSide.TALL,
						"the wall held below turns tall on its west side");
				helper.succeed();
			});
		});
	}

	/** Fruit picked from a held vine lands in the open space beside it, never in solid blocks. */
	private static void pickedFruitLandsOnAnOpenSide(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();

		// A wall row east-west with the player on the west wall: the grapes
		// land north or south of the plant.
		BlockPos plant = new BlockPos(3, 2, 3);
		helper.setBlock(plant.below(), Blocks.GRASS_BLOCK);
		// An east-west row of three walls with the ripe overgrown root in the middle. North and
		// south of the plant stay open.
		for (BlockPos pos : List.of(plant.west(), plant, plant.east())) {
			build(helper, pos, Blocks.COBBLESTONE_WALL.defaultBlockState());
		}
		overgrow(helper, plant, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		// Standing on the west wall: its bottom centre raised by 1.5 and moved 0.2 towards
		// negative Z.
		var onWall = Vec3.atBottomCenterOf(helper.absolutePos(plant.west())).add(0.0, 1.5, -0.2);
		player.setPos(onWall);

		BlockPos at = helper.absolutePos(plant);
		// A hit on the top face at the middle of the plant's block, so picking sees a player
		// aiming at the plant from the wall.
		var hit = new BlockHitResult(Vec3.atCenterOf(at).add(0.0, 0.5, 0.0), net.minecraft.core.Direction.UP, at, false);
		helper.useBlock(plant, player, hit);

		var drops = level.getEntitiesOfClass(
				net.minecraft.world.entity.item.ItemEntity.class,
				new net.minecraft.world.phys.AABB(at).inflate(2.5));
		helper.assertFalse(drops.isEmpty(), "picking dropped grapes");
		for (var drop : drops) {
			BlockPos lies = drop.blockPosition();
			// Each drop must lie in a block with no collision and in the plant's own x column,
			// which puts it north or south of the plant rather than over either wall.
			helper.assertTrue(level.getBlockState(lies).getCollisionShape(level, lies).isEmpty(),
					"the grapes lie in the open, not in " + level.getBlockState(lies));
			helper.assertValueEqual(lies.getX(), at.getX(),
					"beside the picked plant, not over the wall the player stands on");
			// Discarded so the second search counts only the new drops.
			drop.discard();
		}

		// With north and south walled in too there is no open side, so the
		// grapes land at the player's feet.
		build(helper, plant.north(), Blocks.COBBLESTONE_WALL.defaultBlockState());
		// With walls north and south as well, no side of the plant is open.
		build(helper, plant.south(), Blocks.COBBLESTONE_WALL.defaultBlockState());
		// Make the plant ripe again.
		VineOnSupportBlock.place(level, at,
				state(helper, plant).setValue(ClimbingCropBlock.AGE, 3),
				support(helper, plant), true);
		// The same player and hit as the first pick.
		helper.useBlock(plant, player, hit);
		var atFeet = level.getEntitiesOfClass(
				net.minecraft.world.entity.item.ItemEntity.class,
				new net.minecraft.world.phys.AABB(at).inflate(2.5));
		helper.assertFalse(atFeet.isEmpty(), "picking dropped grapes again");
		for (var drop : atFeet) {
			// Within 0.6 of the player's position counts as landing at the player's feet.
			helper.assertTrue(drop.position().distanceTo(player.position()) < 0.6,
					"with no open side the grapes land at the player's feet: " + drop.position());
		}
		helper.succeed();
	}

	/** Every leaf piece has a model for each vine on a support, base and age. */
	private static void everyLeafPieceHasAModel(GameTestHelper helper) {
		// Collects the names of the missing models so that one failure lists them all.
		List<String> missing = new java.util.ArrayList<>();
		int checked = 0;
		// Scans every registered block, so each VineOnSupportBlock is covered without being named
		// here.
		for (net.minecraft.world.level.block.Block block : BuiltInRegistries.BLOCK) {
			if (!(block instanceof VineOnSupportBlock)) {
				continue;
			}
			for (SupportLeaves.Piece piece : SupportLeaves.Piece.values()) {
				for (boolean base : new boolean[]{false, true}) {
					for (int age = 0; age <= 3; age++) {
						checked++;
						// SupportLeaves.model names the model for one vine, piece, base flag and
						// age. modelShips looks for its JSON among the resources.
						if (!modelShips(SupportLeaves.model(block, piece, base, age))) {
							missing.add(SupportLeaves.model(block, piece, base, age).toString());
						}
					}
				}
				// And the template model for each piece.
				if (!modelShips(VineAndBarrel.id("block/template_vine_support_" + piece.pieceName()))) {
					// Templates are looked up once per piece for each vine block, so a missing
					// template is listed once per vine block. They are not counted in checked.
					missing.add("template_vine_support_" + piece.pieceName());
				}
			}
		}
		// Three vine blocks, each piece, two base values and ages 0 to 3, so every piece adds 3 ×
		// 2 × 4 = 24 checks. A different total means the registry holds a different number of
		// VineOnSupportBlock blocks.
		helper.assertTrue(checked == 3 * SupportLeaves.Piece.values().length * 2 * 4,
				"three vines on supports, every piece: " + checked);
		helper.assertTrue(missing.isEmpty(), "leaf models missing: " + missing);
		helper.succeed();
	}

	private static boolean modelShips(net.minecraft.resources.Identifier model) {
		// The identifier becomes a resource path: namespace ns and path block/x give
		// /assets/ns/models/block/x.json.
		String path = "/assets/" + model.getNamespace() + "/models/" + model.getPath() + ".json";
		// Looked up through this class's resources. A null stream means the file is absent, and
		// try-with-resources closes any stream that was found.
		try (var in = VBSupportTests.class.getResourceAsStream(path)) {
			return in != null;
		} catch (java.io.IOException e) {
			// An error while closing the stream counts as missing.
			return false;
		}
	}

	/** However the vine goes, the held block is left in place. */
	private static void givesTheBlockBack(GameTestHelper helper) {
		// One support per way of removing the vine.
		List<BlockState> supports = List.of(
				Blocks.SPRUCE_FENCE.defaultBlockState(),
				Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState(),
				Blocks.COPPER_CHAIN.waxed().exposed().defaultBlockState(),
				Blocks.COPPER_BARS.weathering().unaffected().defaultBlockState(),
				Blocks.CRIMSON_FENCE.defaultBlockState()
		);
		// A server player in the level, so the break below goes through its game mode as a
		// survival break.
		var player = helper.makeMockServerPlayerInLevel();
		player.setGameMode(GameType.SURVIVAL);
		// expected holds each climbed support as built and at holds its relative position, both
		// indexed like supports.
		BlockState[] expected = new BlockState[supports.size()];
		BlockPos[] at = new BlockPos[supports.size()];

		for (int i = 0; i < supports.size(); i++) {
			// Columns at x = 2, 5, 8, 11 and 14 on row z = 3, each with a ripe bush at y = 1.
			BlockPos bush = new BlockPos(2 + i * 3, 1, 3);
			ripeBush(helper, bush, VBBlocks.GRAPE_BUSH.get());
			BlockState support = supports.get(i);

			// The first two get an overgrown root below instead of the bush.
			if (i < 2) {
				// The bush is cleared so build places the support on an empty spot before the root
				// is overgrown around it.
				helper.setBlock(bush, Blocks.AIR);
				build(helper, bush, support);
				overgrow(helper, bush, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
			}
			// A neighbour to the west, so the held block connects.
			build(helper, bush.above().west(), support);
			// Built after its west neighbour, so the captured state includes the west connection.
			build(helper, bush.above(), support);
			expected[i] = state(helper, bush.above());
			at[i] = bush.above();
			// Not a root: this vine climbs the support at y = 2.
			overgrow(helper, at[i], VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, false);
			helper.assertValueEqual(support(helper, at[i]), expected[i], "kept inside");
		}

		// Breaking the vine by hand gives the support back.
		player.gameMode.destroyBlock(helper.absolutePos(at[0]));
		// Checked on the same tick, so the support must be back as soon as the break returns.
		helper.assertBlockState(at[0], expected[0]);
		// A ripe vine drops its fruit and no fence.
		int picked = collect(helper, at[0], VBItems.RED_GRAPES.get());
		// The range takes both possible counts of a ripe vine. collect has already failed on any
		// fence in the drops.
		helper.assertTrue(picked == 1 || picked == 2,
				"breaking a ripe vine on a fence drops 1-2 grapes (and no fence), dropped " + picked);

		// An explosion leaves the held block in place.
		var boom = net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(at[1]));
		// A power 1 explosion at the block's centre with TNT interaction, checked right after on
		// the same tick.
		helper.getLevel().explode(null, boom.x, boom.y, boom.z, 1.0f, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
		helper.assertBlockState(at[1], expected[1]);

		// So does removing the block.
		helper.getLevel().removeBlock(helper.absolutePos(at[2]), false);
		// removeBlock with isMoving false must also leave the held block in place at once.
		helper.assertBlockState(at[2], expected[2]);

		// Fire takes the vine and leaves the block.
		helper.getLevel().setBlockAndUpdate(helper.absolutePos(at[3]), net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState());
		// Replacing the vine with fire must leave the held block right away.
		helper.assertBlockState(at[3], expected[3]);

		// A root whose soil turns to stone leaves its fence, and the vine
		// above leaves its support.
		BlockPos root = at[4].below();
		// The bush under the fifth support is replaced by a crimson fence root, so the vine at
		// at[4] now climbs from a root rather than from a bush.
		helper.setBlock(root.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(root, Blocks.AIR);
		build(helper, root, supports.get(4));
		BlockState rootFence = state(helper, root);
		overgrow(helper, root, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
		// Stone under the root takes away its soil. succeedWhen waits until the root has become
		// its fence again and the vine above has become its support.
		helper.setBlock(root.below(), Blocks.STONE);
		helper.succeedWhen(() -> {
			helper.assertBlockState(root, rootFence);
			helper.assertBlockState(at[4], expected[4]);
		});
	}

	/**
	 * Picking or breaking a vine on a support yields 1-2 fruit when ripe,
	 * 1 when half-ripe.
	 */
	private static void yieldsOneFewer(GameTestHelper helper) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		int x = 1;
		for (ClimbingBushBlock bushBlock : List.of(
				VBBlocks.GRAPE_BUSH.get(),
				VBBlocks.WHITE_GRAPE_BUSH.get(),
				VBBlocks.HOP_BUSH.get()
		)) {
			// The cast gives supportVine and produce: the vine block for this crop and the fruit
			// it drops.
			ClimbingCropBlock bush = (ClimbingCropBlock) bushBlock;
			Block vineBlock = bush.supportVine();
			net.minecraft.world.item.Item fruit = bush.produce();
			// Each crop at its own x: 1, 4 and 7.
			BlockPos base = new BlockPos(x, 1, 2);
			x += 3;
			helper.setBlock(base.below(), Blocks.GRASS_BLOCK);
			build(helper, base, Blocks.OAK_FENCE.defaultBlockState());
			overgrow(helper, base, vineBlock, 3, true);
			BlockPos vine = base.above();
			// Indexed by the count picked, so slots 1 and 2 record whether each count was seen.
			// The assertion before each write keeps the index at 1 or 2.
			boolean[] sawRipe = new boolean[4];

			// Each pass builds a fresh fence and ripe vine at y = 2, because the last step of the
			// pass clears that spot to air.
			for (int i = 0; i < 32; i++) {
				build(helper, vine, Blocks.OAK_FENCE.defaultBlockState());
				overgrow(helper, vine, vineBlock, 3, false);
				// Using the ripe vine picks it, which is expected to leave it at age 1.
				helper.useBlock(vine, player);
				int ripe = collect(helper, vine, fruit);
				helper.assertTrue(ripe == 1 || ripe == 2,
						"picking a ripe " + vineBlock + " should give 1-2, gave " + ripe);
				sawRipe[ripe] = true;
				helper.assertValueEqual(state(helper, vine).getValue(ClimbingCropBlock.AGE), 1, "age after picking");

				// A half-ripe vine gives one.
				helper.setBlock(vine, state(helper, vine).setValue(ClimbingCropBlock.AGE, 2));
				// Age 2 counts as half ripe and must give exactly one fruit.
				helper.useBlock(vine, player);
				helper.assertValueEqual(collect(helper, vine, fruit), 1, "picking a half-ripe " + vineBlock);
				// Cleared so that the next pass builds from nothing.
				helper.setBlock(vine, Blocks.AIR);
			}
			// Thirty-two ripe picks give both counts room to show up, and the test fails if either
			// never does.
			helper.assertTrue(sawRipe[1] && sawRipe[2],
					"over 32 pickings of a ripe " + vineBlock + " both 1 and 2 should appear");

			// Breaking the vine drops 1-2 fruit when ripe, 1 at age 2, none
			// when younger.
			for (int age = 0; age <= 3; age++) {
				// getDrops runs the loot for a bare state with no block entity, the mock player
				// and an empty tool, without placing the state.
				java.util.List<net.minecraft.world.item.ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
						vineBlock.defaultBlockState().setValue(ClimbingCropBlock.AGE, age),
						helper.getLevel(), helper.absolutePos(vine), null, player, net.minecraft.world.item.ItemStack.EMPTY);
				int count = drops.stream().filter(stack -> stack.is(fruit)).mapToInt(net.minecraft.world.item.ItemStack::getCount).sum();
				// Expected bounds per age: age 3 gives {1, 2}, age 2 gives {1, 1}, and ages 0 and
				// 1 give {0, 0}, so at age 1 any fruit fails.
				int[] range = age == 3 ? new int[]{1, 2} : age == 2 ? new int[]{1, 1} : new int[]{0, 0};
				helper.assertTrue(count >= range[0] && count <= range[1],
						vineBlock + " at age " + age + " should drop " + range[0] + "-" + range[1] + ", dropped " + drops);
			}
		}
		helper.succeed();
	}

	/** Neighbours follow a support change, and a lead survives the fence growing. */
	private static void neighboursAndLeads(GameTestHelper helper) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		BlockPos fence = new BlockPos(2, 2, 2);
		helper.setBlock(fence.below(), Blocks.GRASS_BLOCK);
		// The stone under the east spot is the block clicked when placing the new fence on top of
		// it.
		helper.setBlock(fence.east().below(), Blocks.STONE);
		build(helper, fence, Blocks.OAK_FENCE.defaultBlockState());
		// An age 2 root whose held post starts alone, so its look is CROSS.
		overgrow(helper, fence, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 2, true);
		helper.assertValueEqual(state(helper, fence).getValue(VineOnSupportBlock.LOOK), SupportLook.CROSS,
				"a lone overgrown post");

		// A fence placed beside it: the overgrown fence connects and its
		// vine spreads along the row.
		ItemStack fences = new ItemStack(Items.OAK_FENCE, 4);
		player.setItemInHand(InteractionHand.MAIN_HAND, fences);
		// placeAt clicks the top face of the stone, so the fence lands at fence.east() as a
		// player's placement does, with its neighbour updates.
		helper.placeAt(player, fences, fence.east().below(), net.minecraft.core.Direction.UP);
		helper.assertTrue(state(helper, fence.east()).getValue(CrossCollisionBlock.WEST),
				"a new fence connects to the overgrown fence");
		helper.assertTrue(support(helper, fence).getValue(CrossCollisionBlock.EAST),
				"the overgrown fence connects back");
		helper.assertValueEqual(state(helper, fence).getValue(VineOnSupportBlock.LOOK), SupportLook.THIN_X,
				"now spread along the row");

		// Walls connect the same way.
		BlockPos wall = new BlockPos(2, 2, 5);
		helper.setBlock(wall.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(wall.east().below(), Blocks.STONE);
		build(helper, wall, Blocks.COBBLESTONE_WALL.defaultBlockState());
		// A hop root at age 1 this time; only the held wall's connections are checked.
		overgrow(helper, wall, VBBlocks.HOP_VINE_ON_SUPPORT.get(), 1, true);
		ItemStack walls = new ItemStack(Items.COBBLESTONE_WALL, 4);
		player.setItemInHand(InteractionHand.MAIN_HAND, walls);
		helper.placeAt(player, walls, wall.east().below(), net.minecraft.core.Direction.UP);
		// Walls use WallSide, so joining means any side other than NONE.
		helper.assertTrue(state(helper, wall.east()).getValue(WallBlock.WEST) != WallSide.NONE,
				"a new wall connects to the overgrown wall");
		helper.assertTrue(support(helper, wall).getValue(WallBlock.EAST) != WallSide.NONE,
				"the overgrown wall connects back");

		// A gate between overgrown walls sits in the wall.
		BlockPos gate = new BlockPos(5, 2, 8);
		// Overgrown walls on both sides of the gate spot. Age 0 roots are enough, since only the
		// held walls matter here.
		for (BlockPos side : List.of(gate.west(), gate.east())) {
			helper.setBlock(side.below(), Blocks.GRASS_BLOCK);
			build(helper, side, Blocks.COBBLESTONE_WALL.defaultBlockState());
			overgrow(helper, side, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 0, true);
		}
		helper.setBlock(gate.below(), Blocks.STONE);
		ItemStack gates = new ItemStack(Items.OAK_FENCE_GATE);
		player.setItemInHand(InteractionHand.MAIN_HAND, gates);
		// Yaw 0 faces south, so the gate faces along Z and spans the east-west gap between the
		// walls.
		player.setYRot(0.0f);
		helper.placeAt(player, gates, gate.below(), net.minecraft.core.Direction.UP);
		helper.assertTrue(state(helper, gate).getValue(FenceGateBlock.IN_WALL),
				"a gate between overgrown walls sits low, in the wall");

		// A lead's knot on a fence survives the vine growing over it.
		BlockPos post = new BlockPos(8, 2, 2);
		helper.setBlock(post.below(), Blocks.GRASS_BLOCK);
		build(helper, post, Blocks.OAK_FENCE.defaultBlockState());
		// The knot is made before the vine grows over the fence it is tied to.
		net.minecraft.world.entity.decoration.LeashFenceKnotEntity knot =
				net.minecraft.world.entity.decoration.LeashFenceKnotEntity.getOrCreateKnot(
						helper.getLevel(), helper.absolutePos(post));
		overgrow(helper, post, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
		// The knot's survives check must still pass with the vine standing where the fence was.
		helper.assertTrue(knot.survives(), "a lead's knot stays on a fence the vine grew over");
		// Discarded so the knot does not stay in the level after the test.
		knot.discard();
		helper.succeed();
	}

	/** A root lives on soil and climbs once ripe; on stone it can't live. */
	private static void rootLivesOnSoil(GameTestHelper helper) {
		BlockPos root = new BlockPos(3, 2, 3);
		// Farmland is the soil for this root.
		helper.setBlock(root.below(), Blocks.FARMLAND);
		build(helper, root, Blocks.BIRCH_FENCE.defaultBlockState());
		build(helper, root.above(), Blocks.BIRCH_FENCE.defaultBlockState());
		// A hop root at age 0, which has to grow to age 3 before it climbs.
		overgrow(helper, root, VBBlocks.HOP_VINE_ON_SUPPORT.get(), 0, true);
		helper.assertTrue(state(helper, root).canSurvive(helper.getLevel(), helper.absolutePos(root)),
				"a root lives on farmland");

		// Once ripe, the root climbs into the fence above it.
		for (int i = 0; i < 20000 && !state(helper, root.above()).is(VBBlocks.HOP_VINE_ON_SUPPORT.get()); i++) {
			helper.randomTick(root);
		}
		// The loop above ran up to 20000 random ticks, enough to grow from age 0 and climb, and
		// bounded so a plant that never climbs still ends the loop.
		helper.assertValueEqual(state(helper, root).getValue(ClimbingCropBlock.AGE), 3, "the root grew ripe");
		helper.assertTrue(state(helper, root.above()).is(VBBlocks.HOP_VINE_ON_SUPPORT.get()),
				"the ripe root climbed the fence above");
		// Height 2: the root and the vine it has just grown into the fence above.
		helper.assertValueEqual(
				VineClimbing.heightAt(helper.getLevel(), helper.absolutePos(root.above()), VBBlocks.HOP_BUSH.get()),
				2, "root and vine");

		// A root on stone can't live, and leaves its fence.
		BlockPos onStone = new BlockPos(6, 2, 3);
		helper.setBlock(onStone.below(), Blocks.STONE);
		build(helper, onStone, Blocks.BIRCH_FENCE.defaultBlockState());
		// The fence as built, which the root should give back when it dies.
		BlockState stoneFence = state(helper, onStone);
		overgrow(helper, onStone, VBBlocks.HOP_VINE_ON_SUPPORT.get(), 0, true);
		helper.assertFalse(state(helper, onStone).canSurvive(helper.getLevel(), helper.absolutePos(onStone)),
				"a root can't live on stone");
		// Changing the block under the root sends it a neighbour update. Cobblestone is not soil
		// either, so succeedWhen waits for the fence to return.
		helper.setBlock(onStone.below(), Blocks.COBBLESTONE);
		helper.succeedWhen(() -> helper.assertBlockState(onStone, stoneFence));
	}

	/** Planting works both ways: grapes into a fence, and a fence into a ripe bush. */
	private static void plantingBothWays(GameTestHelper helper) {
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);

		// Grapes into a fence on grass: a root appears, the fence kept inside.
		BlockPos onGrass = new BlockPos(2, 2, 2);
		helper.setBlock(onGrass.below(), Blocks.GRASS_BLOCK);
		build(helper, onGrass, Blocks.SPRUCE_FENCE.defaultBlockState());
		BlockState spruce = state(helper, onGrass);
		// Eight grapes, so the count left shows how many were spent.
		ItemStack grapes = new ItemStack(VBItems.RED_GRAPES.get(), 8);
		player.setItemInHand(InteractionHand.MAIN_HAND, grapes);
		helper.useBlock(onGrass, player);
		BlockState root = state(helper, onGrass);
		helper.assertTrue(root.is(VBBlocks.GRAPE_VINE_ON_SUPPORT.get()),
				"grapes planted into a fence on grass, found " + root);
		helper.assertValueEqual(root.getValue(VineOnSupportBlock.BASE), true, "the plant's root");
		helper.assertValueEqual(root.getValue(ClimbingCropBlock.AGE), 0, "a young plant");
		helper.assertValueEqual(support(helper, onGrass), spruce, "the fence kept inside");
		// Exactly one grape goes into the root.
		helper.assertValueEqual(grapes.getCount(), 7, "one grape used");

		// Not on stone.
		BlockPos onStone = new BlockPos(5, 2, 2);
		helper.setBlock(onStone.below(), Blocks.STONE);
		build(helper, onStone, Blocks.SPRUCE_FENCE.defaultBlockState());
		// The player still holds the grapes, so this tries to plant them into a fence over stone.
		helper.useBlock(onStone, player);
		helper.assertBlockPresent(Blocks.SPRUCE_FENCE, onStone);

		// Not under water: a waterlogged fence takes no root.
		BlockPos wet = new BlockPos(8, 2, 2);
		helper.setBlock(wet.below(), Blocks.GRASS_BLOCK);
		// A waterlogged fence on grass: the soil is fine, and the water is what stops planting.
		build(helper, wet, Blocks.SPRUCE_FENCE.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true));
		helper.useBlock(wet, player);
		helper.assertBlockPresent(Blocks.SPRUCE_FENCE, wet);
		// Still 7, so neither the stone nor the wet attempt spent a grape.
		helper.assertValueEqual(grapes.getCount(), 7, "no grapes used on stone or under water");

		// A fence used on a ripe hop bush goes into it and connects to the
		// fence beside.
		BlockPos bush = new BlockPos(2, 2, 6);
		ripeBush(helper, bush, VBBlocks.HOP_BUSH.get());
		// The east fence stands on stone; it serves only as a neighbour to connect to.
		helper.setBlock(bush.east().below(), Blocks.STONE);
		build(helper, bush.east(), Blocks.OAK_FENCE.defaultBlockState());
		ItemStack fences = new ItemStack(Items.OAK_FENCE, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, fences);
		// A fence used on the ripe hop bush turns the bush into a hop vine root around the fence.
		helper.useBlock(bush, player);
		BlockState hops = state(helper, bush);
		helper.assertTrue(hops.is(VBBlocks.HOP_VINE_ON_SUPPORT.get()),
				"the fence went into the hop bush, found " + hops);
		helper.assertValueEqual(hops.getValue(ClimbingCropBlock.AGE), 3, "the bush kept its age");
		helper.assertValueEqual(hops.getValue(VineOnSupportBlock.BASE), true, "still the plant's root");
		// The fence inside is shaped from its neighbours, so it joins the fence to the east, which
		// joins back.
		helper.assertTrue(support(helper, bush).is(Blocks.OAK_FENCE)
				&& support(helper, bush).getValue(CrossCollisionBlock.EAST), "the fence connects east");
		helper.assertTrue(state(helper, bush.east()).getValue(CrossCollisionBlock.WEST),
				"the fence beside connects back");
		helper.assertValueEqual(fences.getCount(), 1, "one fence used");
		helper.succeed();
	}

	/** Trellis frames treat Farmer's Delight tomato vines on a trellis like trellises. */
	private static void frameSeesFdTomatoVines(GameTestHelper helper) {
		// Looked up by identifier, so the test runs whether or not Farmer's Delight is present.
		Optional<Block> tomatoes = BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("farmersdelight", "tomatoes_on_support"));
		// Nothing to check without Farmer's Delight.
		if (tomatoes.isEmpty()) {
			helper.succeed();
			return;
		}
		BlockState trellis = VBBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.X);
		BlockPos west = new BlockPos(1, 2, 2);
		BlockPos middle = new BlockPos(2, 2, 2);
		BlockPos east = new BlockPos(3, 2, 2);
		// Trellises west and east of the middle, with tomato vines stacked at the middle and above
		// it.
		helper.setBlock(west, trellis);
		helper.setBlock(east, trellis);
		// The tomato vine's support is set through its block entity, by reflection.
		for (BlockPos vine : List.of(middle, middle.above())) {
			helper.setBlock(vine, tomatoes.get().defaultBlockState());
			Object blockEntity = helper.getLevel().getBlockEntity(helper.absolutePos(vine));
			helper.assertTrue(blockEntity != null, "the tomato vine has its block entity");
			try {
				// setSupport is found on the block entity's runtime class and called with the
				// trellis. Any reflective failure fails the test with the exception in its
				// message.
				blockEntity.getClass().getMethod("setSupport", BlockState.class).invoke(blockEntity, trellis);
			} catch (ReflectiveOperationException e) {
				throw helper.assertionException("FD's tomato vine takes a support: " + e);
			}
			// heldByTomatoVine reads the held trellis back from the block entity.
			helper.assertValueEqual(
					TrellisFrame.heldByTomatoVine(helper.getLevel().getBlockEntity(helper.absolutePos(vine))),
					trellis, "the trellis the tomato vine holds");
		}
		// The trellises beside it draw no end post towards it.
		helper.assertFalse(frame(helper, west).contains(TrellisFrame.Part.POST_RIGHT),
				"no end post towards the tomato vine on a trellis");
		// A held tomato vine counts as part of the row, so neither neighbour ends its line towards
		// it.
		helper.assertFalse(frame(helper, east).contains(TrellisFrame.Part.POST_LEFT),
				"no end post towards the tomato vine on a trellis");
		// The lower held trellis draws nothing; the top one carries the rail.
		helper.assertValueEqual(TrellisFrame.parts(helper.getLevel(), helper.absolutePos(middle), trellis),
				java.util.List.of(), "the held trellis: trellises beside it, another tomato vine on a trellis above");
		// The lower held trellis has trellises beside it and another held trellis above it, so its
		// parts list is empty. The top one still carries the rail.
		helper.assertTrue(TrellisFrame.parts(helper.getLevel(), helper.absolutePos(middle.above()), trellis)
				.contains(TrellisFrame.Part.RAIL),
				"the top tomato vine's trellis carries the rail");
		helper.succeed();
	}

	/** Trellis frame parts follow the row: end posts, rail and caps. */
	private static void frameFollowsTheRow(GameTestHelper helper) {
		// The same trellis running along X; the next line turns it along Z.
		BlockState alongX = VBBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.X);
		BlockState alongZ = alongX.setValue(TrellisBlock.AXIS, Direction.Axis.Z);

		// A row along X: two trellises over each of three ripe bushes.
		for (int x = 1; x <= 3; x++) {
			// Three columns at x = 1 to 3 on z = 1: grass at y = 0, a ripe bush at y = 1, and
			// trellises at y = 2 and 3, with the middle top one then replaced by a vine.
			helper.setBlock(new BlockPos(x, 0, 1), Blocks.GRASS_BLOCK);
			helper.setBlock(new BlockPos(x, 1, 1),
					VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingCropBlock.AGE, 3));
			helper.setBlock(new BlockPos(x, 2, 1), alongX);
			helper.setBlock(new BlockPos(x, 3, 1), alongX);
		}
		// A vine on the middle top trellis.
		helper.setBlock(new BlockPos(2, 3, 1),
				VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.X));
		// The west top end gets its left post, the rail and the left cap. The middle, now a vine,
		// carries only the rail, and the east end below the top only its right post. The lists
		// compare in order.
		helper.assertValueEqual(frame(helper, new BlockPos(1, 3, 1)),
				java.util.List.of(TrellisFrame.Part.POST_LEFT, TrellisFrame.Part.RAIL, TrellisFrame.Part.CAP_LEFT),
				"west end, top");
		helper.assertValueEqual(frame(helper, new BlockPos(2, 3, 1)),
				java.util.List.of(TrellisFrame.Part.RAIL), "middle, top (a vine)");
		helper.assertValueEqual(frame(helper, new BlockPos(3, 2, 1)),
				java.util.List.of(TrellisFrame.Part.POST_RIGHT), "east end, below the top");
		// The ripe bushes count as part of the row: the east one carries its end post, and the
		// middle one nothing.
		helper.assertValueEqual(frame(helper, new BlockPos(3, 1, 1)),
				java.util.List.of(TrellisFrame.Part.POST_RIGHT), "the bush under the east end carries its post");
		helper.assertValueEqual(frame(helper, new BlockPos(2, 1, 1)),
				java.util.List.of(), "the bush in the middle");

		// A row along Z.
		helper.setBlock(new BlockPos(6, 1, 1), alongZ);
		// The north end of a row along Z gets the same parts as the west end of a row along X.
		helper.setBlock(new BlockPos(6, 1, 2), alongZ);
		helper.assertValueEqual(frame(helper, new BlockPos(6, 1, 1)),
				java.util.List.of(TrellisFrame.Part.POST_LEFT, TrellisFrame.Part.RAIL, TrellisFrame.Part.CAP_LEFT),
				"north end of a north-south row");

		// A trellis beside one on the other axis stands alone: posts and
		// caps on both sides.
		helper.setBlock(new BlockPos(6, 1, 5), alongX);
		helper.setBlock(new BlockPos(7, 1, 5), alongZ);
		// The trellis along Z is not on the X trellis's line, so the X trellis gets both posts,
		// the rail and both caps.
		helper.assertValueEqual(frame(helper, new BlockPos(6, 1, 5)),
				java.util.List.of(
						TrellisFrame.Part.POST_LEFT, TrellisFrame.Part.POST_RIGHT, TrellisFrame.Part.RAIL,
						TrellisFrame.Part.CAP_LEFT, TrellisFrame.Part.CAP_RIGHT),
				"a trellis with nothing on its line around it");

		// Two bushes with a trellis in them, a trellis above the west one.
		for (int x = 1; x <= 2; x++) {
			// Two bushes with a trellis inside (TRELLIS X) at x = 1 and 2 on z = 8, and a free
			// trellis above only the west one.
			helper.setBlock(new BlockPos(x, 0, 8), Blocks.GRASS_BLOCK);
			helper.setBlock(new BlockPos(x, 1, 8),
					VBBlocks.GRAPE_BUSH.get().defaultBlockState().setValue(ClimbingBushBlock.TRELLIS, BushTrellis.X));
		}
		helper.setBlock(new BlockPos(1, 2, 8), alongX);
		// The west bush, with a trellis above, keeps only its left post. The east bush, with
		// nothing above, also takes the rail and the right cap.
		helper.assertValueEqual(frame(helper, new BlockPos(1, 1, 8)),
				java.util.List.of(TrellisFrame.Part.POST_LEFT), "a bush in a trellis, a trellis above it");
		helper.assertValueEqual(frame(helper, new BlockPos(2, 1, 8)),
				java.util.List.of(TrellisFrame.Part.POST_RIGHT, TrellisFrame.Part.RAIL, TrellisFrame.Part.CAP_RIGHT),
				"a bush in a trellis with nothing above");
		helper.succeed();
	}

	private static java.util.List<TrellisFrame.Part> frame(GameTestHelper helper, BlockPos pos) {
		// Parts for whatever state now stands at the position, read in the level so that its
		// neighbours are seen.
		return TrellisFrame.parts(helper.getLevel(), helper.absolutePos(pos), helper.getBlockState(pos));
	}

	/** What a vine can't hold, and a held block catching up with its neighbours. */
	private static void holdsPlainBlocksAndCatchesUp(GameTestHelper helper) {
		BlockPos pos = new BlockPos(2, 2, 2);
		helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
		build(helper, pos, Blocks.OAK_FENCE.defaultBlockState());
		// Overgrowing creates the VineSupportBlockEntity that stores the held block.
		overgrow(helper, pos, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 1, true);
		VineSupportBlockEntity entity = helper.getBlockEntity(pos, VineSupportBlockEntity.class);

		// A vine can't hold another vine on a support.
		entity.setSupport(VBBlocks.HOP_VINE_ON_SUPPORT.get().defaultBlockState());
		// setSupport refuses this state, and the assertion expects support() to read null
		// afterwards rather than the fence held before.
		helper.assertTrue(entity.support() == null, "a vine can't hold another vine on a support");
		// Nor a block with a block entity.
		entity.setSupport(Blocks.CHEST.defaultBlockState());
		// The same refusal for a block with a block entity.
		helper.assertTrue(entity.support() == null, "a vine can't hold a block with a block entity");

		// A held fence placed without its neighbour's connection catches up
		// with the fence beside it.
		BlockPos stale = new BlockPos(5, 2, 2);
		helper.setBlock(stale.below(), Blocks.GRASS_BLOCK);
		helper.setBlock(stale.east().below(), Blocks.STONE);
		build(helper, stale.east(), Blocks.OAK_FENCE.defaultBlockState());
		// place gets the oak fence's default state, so the held fence starts with no connections
		// even though a fence stands to its east.
		VineOnSupportBlock.place(helper.getLevel(), helper.absolutePos(stale),
				VBBlocks.GRAPE_VINE_ON_SUPPORT.get().defaultBlockState(), Blocks.OAK_FENCE.defaultBlockState(), true);
		// succeedWhen retries until the held fence has joined east and the look has followed it to
		// THIN_X.
		helper.succeedWhen(() -> {
			helper.assertTrue(support(helper, stale).getValue(CrossCollisionBlock.EAST),
					"the held fence caught up with the fence beside it");
			helper.assertValueEqual(state(helper, stale).getValue(VineOnSupportBlock.LOOK), SupportLook.THIN_X,
					"and the leaves spread along the row");
		});
	}

	/** Fire takes the vine, not what it climbed: the support stays. */
	private static void burntVinesLeaveTheirSupport(GameTestHelper helper) {
		// On a trellis: the trellis stays.
		BlockState trellis = VBBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.Z);
		BlockPos onTrellis = new BlockPos(2, 2, 2);
		// A ripe bush on grass under the spot where the trellis vine stands.
		ripeBush(helper, onTrellis.below(), VBBlocks.GRAPE_BUSH.get());
		helper.setBlock(onTrellis,
				VBBlocks.GRAPE_VINE_ON_TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.Z));
		// Fire is set over the vine, and the check right after expects the trellis to be there
		// already, on the same axis.
		helper.getLevel().setBlockAndUpdate(helper.absolutePos(onTrellis), Blocks.FIRE.defaultBlockState());
		helper.assertBlockState(onTrellis, trellis);

		// On a rope: the rope stays.
		BlockPos onRope = new BlockPos(5, 2, 2);
		ripeBush(helper, onRope.below(), VBBlocks.HOP_BUSH.get());
		helper.setBlock(onRope, VBBlocks.HOP_VINE_ON_ROPE.get().defaultBlockState());
		// The rope under the vine, worked out before the fire replaces it. Only its block is
		// compared, not the full state.
		BlockState rope = VineClimbing.ropeState(helper.getLevel(), helper.absolutePos(onRope));
		helper.getLevel().setBlockAndUpdate(helper.absolutePos(onRope), Blocks.FIRE.defaultBlockState());
		helper.assertTrue(state(helper, onRope).is(rope.getBlock()),
				"a burnt vine on a rope leaves the rope, found " + state(helper, onRope));

		// On a held block: kept inside, the block stays.
		BlockPos onFence = new BlockPos(8, 2, 2);
		helper.setBlock(onFence.below(), Blocks.GRASS_BLOCK);
		build(helper, onFence, Blocks.SPRUCE_FENCE.defaultBlockState());
		overgrow(helper, onFence, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 3, true);
		// Fire over the overgrown fence must leave the spruce fence itself.
		helper.getLevel().setBlockAndUpdate(helper.absolutePos(onFence), Blocks.FIRE.defaultBlockState());
		helper.assertBlockPresent(Blocks.SPRUCE_FENCE, onFence);
		helper.succeed();
	}

	/** Outlines follow what is drawn: a trellis means a panel, a chain crossed planes. */
	private static void outlinesFollowWhatIsDrawn(GameTestHelper helper) {
		ClimbingBushBlock grapes = VBBlocks.GRAPE_BUSH.get();
		BlockState ripe = grapes.defaultBlockState().setValue(ClimbingCropBlock.AGE, 3);
		BlockPos pos = new BlockPos(2, 2, 2);
		helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
		// Places a state shaped by its neighbours and returns the bounds of the resulting outline,
		// so each call reflects the blocks around the position at that moment.
		java.util.function.Function<BlockState, net.minecraft.world.phys.AABB> outline = state -> {
			helper.setBlock(pos, net.minecraft.world.level.block.Block.updateFromNeighbourShapes(
					state, helper.getLevel(), helper.absolutePos(pos)));
			return state(helper, pos).getShape(helper.getLevel(), helper.absolutePos(pos)).bounds();
		};

		// With nothing above it, a round ripe bush fills the whole block.
		helper.assertValueEqual(outline.apply(ripe),
				new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1), "a round ripe bush");
		net.minecraft.world.phys.AABB inTrellis = outline.apply(ripe.setValue(ClimbingBushBlock.TRELLIS, BushTrellis.X));
		// At most 0.375 of a block thick in Z, with a tiny slack for rounding, while still
		// reaching full height.
		helper.assertTrue(inTrellis.maxZ - inTrellis.minZ <= 0.375001 && inTrellis.maxY == 1.0,
				"a ripe bush with a trellis in it is its planes and panel, not a block: " + inTrellis);
		net.minecraft.world.phys.AABB youngInTrellis =
				outline.apply(grapes.defaultBlockState().setValue(ClimbingBushBlock.TRELLIS, BushTrellis.Z));
		// A young bush in a trellis along Z is thin in X instead.
		helper.assertTrue(youngInTrellis.maxX - youngInTrellis.minX <= 0.375001,
				"a young bush in a trellis: its shoot and the panel " + youngInTrellis);

		// A trellis above; the next outline call reshapes the bush from that neighbour.
		helper.setBlock(pos.above(), VBBlocks.TRELLIS.get().defaultBlockState());
		net.minecraft.world.phys.AABB underTrellis = outline.apply(ripe);
		helper.assertTrue(underTrellis.maxZ - underTrellis.minZ <= 0.375001,
				"a ripe bush under a trellis: its planes " + underTrellis);

		// A chain above turns the bush into the crossed foot.
		helper.setBlock(pos.above(), Blocks.COPPER_CHAIN.weathering().unaffected().defaultBlockState());
		net.minecraft.world.phys.AABB underChain = outline.apply(ripe);
		helper.assertValueEqual(state(helper, pos).getValue(ClimbingBushBlock.SUPPORT), BushSupport.CROSS,
				"a ripe bush under a chain is the crossed foot");
		// Judge by the volume of the shape, not by its bounds.
		double volume = state(helper, pos).getShape(helper.getLevel(), helper.absolutePos(pos)).toAabbs()
				.stream().mapToDouble(box -> box.getXsize() * box.getYsize() * box.getZsize()).sum();
		// Overlapping boxes add twice, so the sum can only overstate the true volume; staying
		// under 0.3 of a block still rules out a solid shape.
		helper.assertTrue(volume < 0.3, "a ripe bush under a chain: its crossed planes, " + volume);
		// Cleared so the chain no longer affects the bush position.
		helper.setBlock(pos.above(), Blocks.AIR);

		// A young root in a fence: the fence's outline joined with the young plant's.
		BlockPos root = new BlockPos(5, 2, 2);
		helper.setBlock(root.below(), Blocks.GRASS_BLOCK);
		build(helper, root, Blocks.OAK_FENCE.defaultBlockState());
		BlockState fence = state(helper, root);
		overgrow(helper, root, VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), 0, true);
		// The young root's outline bounds, compared with the fence's bounds joined to the young
		// plant's box.
		net.minecraft.world.phys.AABB young = state(helper, root).getShape(helper.getLevel(), helper.absolutePos(root)).bounds();
		// minmax gives the smallest box that holds both boxes. The young plant's box runs from
		// 3/16 = 0.1875 to 13/16 = 0.8125 across and reaches half a block up.
		net.minecraft.world.phys.AABB expected = fence.getShape(helper.getLevel(), helper.absolutePos(root)).bounds()
				.minmax(new net.minecraft.world.phys.AABB(3 / 16f, 0, 3 / 16f, 13 / 16f, 0.5, 13 / 16f));
		helper.assertValueEqual(young, expected, "a young root in a fence");
		helper.succeed();
	}

}
