package telleria.vineandbarrel.block;

import java.util.ArrayList;
import java.util.List;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;

/**
 * Works out which leaf pieces to draw for a vine on a makeshift support: walls, fences, bars and
 * anything without side connections, each following the support's arms.
 */
public final class SupportLeaves {

        /** A leaf model piece, with the number of distinct quarter turns it has. */
        public enum Piece {
                /**
                 * Posts look alike after a half turn, so they have 2 distinct turns. Arms need all
                 * 4, and the cross has only 1.
                 */
                FENCE_POST("fence_post", 2),
                FENCE_ARM("fence_arm", 4),
                WALL_POST("wall_post", 2),
                WALL_ARM_LOW("wall_arm_low", 4),
                WALL_ARM_TALL("wall_arm_tall", 4),
                BARS_POST("bars_post", 2),
                BARS_ARM("bars_arm", 4),
                CROSS("cross", 1);

                private final String name;
                private final int turns;

                Piece(String name, int turns) {
                        this.name = name;
                        this.turns = turns;
                }

                public String pieceName() {
                        return name;
                }

                /** How many distinct quarter turns the piece has. */
                public int turns() {
                        return turns;
                }
        }

        /** One leaf on the support: which, and how far round it sits. */
        public record Placed(Piece piece, int turn) {
        }

        // Arm directions in turn order: turn n points to ARMS[n].
        private static final Direction[] ARMS = {Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH};

        private SupportLeaves() {
        }

        /** The leaf pieces for a vine on {@code support}. */
        public static List<Placed> of(BlockState support) {
                // Room for up to four arms plus two posts.
                List<Placed> leaves = new ArrayList<>(6);
                if (isWall(support)) {
                        boolean any = false;
                        for (int turn = 0; turn < 4; turn++) {
                                // Walls use WallSide values rather than booleans; NONE means no
                                // arm, TALL means the tall arm piece.
                                WallSide side = support.getValue(wallSide(ARMS[turn]));
                                if (side != WallSide.NONE) {
                                        leaves.add(new Placed(side == WallSide.TALL ? Piece.WALL_ARM_TALL : Piece.WALL_ARM_LOW, turn));
                                        any = true;
                                }
                        }
                        // A wall with a raised post, or with no arms at all, gets the post leaves.
                        if (support.getValue(BlockStateProperties.UP) || !any) {
                                // Posts at turn 0 and turn 1 cover both axes.
                                leaves.add(new Placed(Piece.WALL_POST, 0));
                                leaves.add(new Placed(Piece.WALL_POST, 1));
                        }
                        return leaves;
                }
                if (!hasArms(support)) {
                        // Supports without side connections get a plain cross.
                        leaves.add(new Placed(Piece.CROSS, 0));
                        return leaves;
                }
                // Any armed support that is not tagged as a fence is drawn with the bars pieces.
                boolean fence = support.is(BlockTags.FENCES);
                boolean alongX = false, alongZ = false;
                for (int turn = 0; turn < 4; turn++) {
                        if (support.getValue(side(ARMS[turn]))) {
                                leaves.add(new Placed(fence ? Piece.FENCE_ARM : Piece.BARS_ARM, turn));
                                // For example, arms at WEST (turn 0) and EAST (turn 2) set only
                                // alongX, so a fence gets one FENCE_POST at turn 0.
                                if (ARMS[turn].getAxis() == Direction.Axis.X) {
                                        alongX = true;
                                } else {
                                        alongZ = true;
                                }
                        }
                }
                // Fence posts follow the axes the arms run along; an unconnected support gets both posts.
                boolean lone = !alongX && !alongZ;
                if (fence) {
                        if (alongX || lone) leaves.add(new Placed(Piece.FENCE_POST, 0));
                        if (alongZ || lone) leaves.add(new Placed(Piece.FENCE_POST, 1));
                } else if (lone) {
                        leaves.add(new Placed(Piece.BARS_POST, 0));
                        leaves.add(new Placed(Piece.BARS_POST, 1));
                }
                return leaves;
        }

        /** Whether the support gets the plain cross of leaves. */
        public static boolean crossed(BlockState support) {
                // This must stay in step with the branch in of() that returns CROSS.
                return !isWall(support) && !hasArms(support);
        }

        /** The model of a leaf piece of {@code vine} at the given age, optionally its base variant. */
        public static Identifier model(Block vine, Piece piece, boolean base, int age) {
                // For a vine at registry path p, FENCE_ARM, base, age 2, this gives
                // block/p_fence_arm_base_stage2 in the mod's namespace.
                return VineAndBarrel.id("block/"
                        + BuiltInRegistries.BLOCK.getKey(vine).getPath()
                        + "_" + piece.pieceName() + (base ? "_base" : "") + "_stage" + age);
        }

        private static boolean isWall(BlockState state) {
                // A wall is recognised by having both UP and the WallSide NORTH_WALL property.
                return state.hasProperty(BlockStateProperties.UP) && state.hasProperty(BlockStateProperties.NORTH_WALL);
        }

        private static boolean hasArms(BlockState state) {
                return state.hasProperty(BlockStateProperties.NORTH) && state.hasProperty(BlockStateProperties.EAST)
                        && state.hasProperty(BlockStateProperties.SOUTH) && state.hasProperty(BlockStateProperties.WEST);
        }

        /**
         * Only the horizontal directions from ARMS are passed in, so default stands for WEST.
         */
        private static BooleanProperty side(Direction d) {
                return switch (d) {
                        case NORTH -> BlockStateProperties.NORTH;
                        case EAST -> BlockStateProperties.EAST;
                        case SOUTH -> BlockStateProperties.SOUTH;
                        default -> BlockStateProperties.WEST;
                };
        }

        private static EnumProperty<WallSide> wallSide(Direction d) {
                return switch (d) {
                        case NORTH -> BlockStateProperties.NORTH_WALL;
                        case EAST -> BlockStateProperties.EAST_WALL;
                        case SOUTH -> BlockStateProperties.SOUTH_WALL;
                        default -> BlockStateProperties.WEST_WALL;
                };
        }
}
