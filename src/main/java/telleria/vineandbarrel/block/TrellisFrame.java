package telleria.vineandbarrel.block;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The wooden frame drawn around trellises, vines on trellises and climbing bushes: posts where the
 * lattice ends to either side, and a rail with caps where nothing continues it above. Farmer's
 * Delight tomato vines are seen through to the support they hold.
 */
public final class TrellisFrame {

        /** The frame model pieces. */
        public enum Part {
                POST_LEFT("trellis_post_left"),
                POST_RIGHT("trellis_post_right"),
                RAIL("trellis_rail"),
                CAP_LEFT("trellis_cap_left"),
                CAP_RIGHT("trellis_cap_right");

                private final Identifier model;

                Part(String model) {
                        // For example, POST_LEFT becomes block/trellis_post_left in the mod's
                        // namespace. It is built once per constant.
                        this.model = VineAndBarrel.id("block/" + model);
                }

                public Identifier model() {
                        return model;
                }
        }

        /** Farmer's Delight's tomato vine on a support block. */
        private static final ResourceKey<Block> FD_TOMATOES_ON_SUPPORT =
                ResourceKey.create(Registries.BLOCK,
                        Identifier.fromNamespaceAndPath("farmersdelight", "tomatoes_on_support"));

        /**
         * Handle to {@code getSupport()} per class, or {@code Optional.empty()} for classes without it,
         * so a failed reflective lookup is paid once per class rather than per position.
         */
        private static final ClassValue<Optional<MethodHandle>> GET_SUPPORT = new ClassValue<>() {
                // Runs at most once per class; the result, present or empty, is cached by
                // ClassValue.
                @Override
                protected Optional<MethodHandle> computeValue(Class<?> type) {
                        try {
                                // publicLookup finds only a public, no-argument getSupport that
                                // returns BlockState.
                                return Optional.of(MethodHandles.publicLookup().findVirtual(
                                        type, "getSupport", MethodType.methodType(BlockState.class)));
                        } catch (ReflectiveOperationException | RuntimeException e) {
                                // Any lookup failure, including a runtime one, is cached as empty,
                                // so the lookup is not retried for that class.
                                return Optional.empty();
                        }
                }
        };

        private TrellisFrame() {
        }

        /** The state at {@code pos}, or the support a Farmer's Delight tomato vine there holds. */
        private static BlockState seenAt(BlockGetter level, BlockPos pos) {
                BlockState state = level.getBlockState(pos);
                // Only this one block is seen through. If it reports no support, the vine itself
                // is used.
                if (state.is(FD_TOMATOES_ON_SUPPORT)) {
                        BlockState held = heldByTomatoVine(level.getBlockEntity(pos));
                        if (held != null) return held;
                }
                return state;
        }

        /**
         * The support a block entity reports through a public {@code getSupport()} method;
         * {@code null} when there is no block entity, no such method, or the call fails.
         */
        public static @Nullable BlockState heldByTomatoVine(@Nullable BlockEntity vine) {
                if (vine == null) return null;
                MethodHandle getSupport = GET_SUPPORT.get(vine.getClass()).orElse(null);
                if (getSupport == null) {
                        return null;
                }
                try {
                        // invoke adapts the types. Anything the call throws becomes null.
                        return (BlockState) getSupport.invoke(vine);
                } catch (Throwable ignored) {
                        return null;
                }
        }

        /** The axis of the lattice the block belongs to, or {@code null} if it has none. */
        public static Direction.@Nullable Axis latticeAxis(BlockState state) {
                // Trellises and vines on trellises share the TrellisBlock.AXIS property.
                if (state.getBlock() instanceof TrellisBlock || state.getBlock() instanceof VineOnTrellisBlock) {
                        return state.getValue(TrellisBlock.AXIS);
                }
                if (state.getBlock() instanceof ClimbingBushBlock) {
                        // The bush's own trellis axis wins over the axis of its support.
                        Direction.Axis axis = state.getValue(ClimbingBushBlock.TRELLIS).axis();
                        if (axis != null) {
                                return axis;
                        }
                        // Otherwise the axis of a trellis support, if any.
                        return switch (state.getValue(ClimbingBushBlock.SUPPORT)) {
                                case TRELLIS_X -> Direction.Axis.X;
                                case TRELLIS_Z -> Direction.Axis.Z;
                                default -> null;
                        };
                }
                return null;
        }

        /** Whether {@code neighbour} continues a lattice along {@code axis}. */
        private static boolean continues(BlockState neighbour, Direction.Axis axis) {
                // A neighbour on a crossing lattice, or on none, does not continue this one, so
                // this block still gets a post on that side.
                return latticeAxis(neighbour) == axis;
        }

        /**
         * The frame pieces for the block: a post on each open end, and a rail with caps over open ends
         * when nothing continues the lattice above. A bush without a trellis gets no rail.
         */
        public static List<Part> parts(BlockGetter level, BlockPos pos, BlockState state) {
                Direction.Axis axis = latticeAxis(state);
                if (axis == null) {
                        return List.of();
                }
                // Left is west along X and north along Z; right is east or south.
                boolean left = !continues(seenAt(level, pos.relative(
                        axis == Direction.Axis.X ? Direction.WEST : Direction.NORTH)), axis);
                boolean right = !continues(seenAt(level, pos.relative(
                        axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH)), axis);
                // True for a bush whose TRELLIS is NONE. Such a bush gets posts but never the rail
                // or caps.
                boolean underTrellis = state.getBlock() instanceof ClimbingBushBlock
                        && state.getValue(ClimbingBushBlock.TRELLIS) == BushTrellis.NONE;
                // A lone trellis along X with nothing around it gets all five parts: both posts,
                // the rail and both caps.
                boolean top = !underTrellis && !continues(seenAt(level, pos.above()), axis);
                List<Part> parts = new ArrayList<>(5);
                if (left) parts.add(Part.POST_LEFT);
                if (right) parts.add(Part.POST_RIGHT);
                if (top) {
                        parts.add(Part.RAIL);
                        if (left) parts.add(Part.CAP_LEFT);
                        if (right) parts.add(Part.CAP_RIGHT);
                }
                return parts;
        }

        /** Whether the block draws a trellis frame. */
        public static boolean draws(BlockState state) {
                // True for every bush, even one for which parts() returns nothing.
                return state.getBlock() instanceof TrellisBlock || state.getBlock() instanceof VineOnTrellisBlock
                        || state.getBlock() instanceof ClimbingBushBlock;
        }
}
