package telleria.vineandbarrel.kettle;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Block tags for the heat system. A lit block from {@code heat_sources}
 * directly below a kettle heats it; {@code heat_conductors} pass that heat
 * up from a heat source one block further down.
 */
public final class KettleTags {
    public static final TagKey<Block> HEAT_SOURCES = TagKey.create(Registries.BLOCK, VineAndBarrel.id("heat_sources"));
    public static final TagKey<Block> TRAY_HEAT_SOURCES = TagKey.create(Registries.BLOCK, VineAndBarrel.id("tray_heat_sources"));
    public static final TagKey<Block> HEAT_CONDUCTORS = TagKey.create(Registries.BLOCK, VineAndBarrel.id("heat_conductors"));
    /** Blocks that count as a brew kettle. */
    public static final TagKey<Block> BREW_KETTLES = TagKey.create(Registries.BLOCK, VineAndBarrel.id("brew_kettles"));
    /** Items accepted as kettle containers. */
    public static final TagKey<Item> KETTLE_CONTAINERS = TagKey.create(Registries.ITEM, VineAndBarrel.id("kettle_containers"));

    private KettleTags() {}

    public static boolean isHeated(Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // A source directly below decides alone: if it is unlit, nothing further down is checked.
        if (below.is(HEAT_SOURCES)) return isLit(below);
        if (below.is(HEAT_CONDUCTORS)) {
            // Heat passes through at most one conductor. Two stacked conductors never reach the
            // kettle.
            BlockState further = level.getBlockState(pos.below(2));
            if (further.is(HEAT_SOURCES)) return isLit(further);
        }
        return false;
    }

    /**
     * True when a kettle bottom sits directly above the campfire, or above a
     * heat conductor resting on it. Signal fires always keep their smoke.
     */
    public static boolean hidesCampfireSmoke(BlockGetter level, BlockPos campfire, boolean signalFire) {
        // Signal fires keep their smoke whatever is above them.
        if (signalFire) return false;
        BlockState above = level.getBlockState(campfire.above());
        if (isKettleBottom(above)) return true;
        return above.is(HEAT_CONDUCTORS) && isKettleBottom(level.getBlockState(campfire.above(2)));
    }

    /**
     * A single kettle always counts. A multiblock part counts only in the bottom layer.
     */
    private static boolean isKettleBottom(BlockState state) {
        return state.getBlock() instanceof BrewKettleBlock
            || state.getBlock() instanceof BrewKettlePartBlock && BrewKettlePartBlock.part(state).isBottom();
    }

    private static boolean isLit(BlockState state) {
        // A block without the LIT property counts as always lit.
        return !state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT);
    }
}
