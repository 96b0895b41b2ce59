// Stand-in for Minecraft's AbstractBedBlock: a two-part bed (PART, OCCUPIED) with its sleep rule and stand-up spot.
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractBedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;

    protected AbstractBedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PART, BedPart.FOOT).setValue(OCCUPIED, false));
    }

    /** Height above the block where a sleeper lies; empty when the bed can't be slept in. */
    public Optional<Double> getSleepHeight(BlockState state, LevelReader level, BlockPos pos) {
        return Optional.of(0.5625);
    }

    /**
     * This stub returns the same rule for every level and position; Minecraft takes the bed rule
     * from the environment at that position, so it can differ by dimension.
     */
    public BedRule getBedRule(Level level, BlockPos pos) {
        return BedRule.CAN_SLEEP_WHEN_DARK;
    }

    /** The first free spot around the bed where an entity of {@code type} can stand up (here: beside the head, then the foot). */
    public static Optional<Vec3> findStandUpPosition(EntityType<?> type, CollisionGetter level, BlockPos head,
                                                     Direction facing, float yaw) {
        // This stub ignores type and yaw and tries only the four cells beside head and foot;
        // Minecraft also tries cells past the bed's ends, fits the entity's size and uses yaw to
        // pick the side it tries first.
        BlockPos foot = head.relative(facing.getOpposite());
        for (BlockPos base : new BlockPos[] {head, foot}) {
            for (Direction side : new Direction[] {facing.getClockWise(), facing.getCounterClockWise()}) {
                BlockPos spot = base.relative(side);
                if (level.getBlockState(spot).getCollisionShape(level, spot).isEmpty()
                        && level.getBlockState(spot.above()).getCollisionShape(level, spot.above()).isEmpty()
                        && !level.getBlockState(spot.below()).getCollisionShape(level, spot.below()).isEmpty()) {
                    return Optional.of(Vec3.atBottomCenterOf(spot));
                }
            }
        }
        return Optional.empty();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PART, OCCUPIED);
    }
}
