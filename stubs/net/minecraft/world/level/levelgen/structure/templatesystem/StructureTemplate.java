// Stand-in for Minecraft's StructureTemplate: a block template; the stand-in loads none, so placing is plain.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    /**
     * Never set in this stub, so every template has size zero and no blocks. Minecraft fills both
     * when it loads the template's NBT.
     */
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    /** The template's blocks of {@code block}, moved to {@code pos} and transformed by the settings. */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                out.add(new StructureBlockInfo(calculateRelativePosition(settings, info.pos()).offset(pos), info.state(), info.nbt()));
            }
        }
        return out;
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    /** Mirrors, then rotates {@code pos} about {@code pivot} (x and z only). */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    /** Templates carry no blocks in the stand-in; nothing is placed. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos position, BlockPos referencePos,
            StructurePlaceSettings settings, RandomSource random, int flags) {
        return false;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
