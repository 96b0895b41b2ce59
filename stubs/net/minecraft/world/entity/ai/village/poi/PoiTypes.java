// Stand-in for Minecraft's PoiTypes: the vanilla POI types the mod names, and the block state lookup.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * Registers only these four types, so forState finds no type for block states of other vanilla
 * points of interest, such as a lectern.
 */
public final class PoiTypes {
    public static final ResourceKey<PoiType> HOME = key("home");
    public static final ResourceKey<PoiType> FARMER = key("farmer");
    public static final ResourceKey<PoiType> FISHERMAN = key("fisherman");
    public static final ResourceKey<PoiType> LEATHERWORKER = key("leatherworker");

    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    static {
        Set<BlockState> beds = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof BedBlock) {
                for (BlockState s : block.getStateDefinition().getPossibleStates()) {
                    if (s.getValue(BedBlock.PART) == BedPart.HEAD) beds.add(s);
                }
            }
        }
        register(HOME, beds, 1, 1);
        register(FARMER, states(Blocks.COMPOSTER), 1, 1);
        register(FISHERMAN, states(Blocks.BARREL), 1, 1);
        register(LEATHERWORKER, states(Blocks.CAULDRON, Blocks.WATER_CAULDRON, Blocks.LAVA_CAULDRON,
                Blocks.POWDER_SNOW_CAULDRON), 1, 1);
    }

    private PoiTypes() {
    }

    private static ResourceKey<PoiType> key(String name) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name));
    }

    private static Set<BlockState> states(Block... blocks) {
        Set<BlockState> out = new HashSet<>();
        for (Block block : blocks) out.addAll(block.getStateDefinition().getPossibleStates());
        return out;
    }

    private static void register(ResourceKey<PoiType> key, Set<BlockState> states, int tickets, int range) {
        Holder<PoiType> holder = Registry.registerForHolder(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key,
                new PoiType(Set.copyOf(states), tickets, range));
        registerBlockStates(holder, states);
    }

    /** Maps each state to the type (the mod's POI types call this when registered, as the game does). */
    public static void registerBlockStates(Holder<PoiType> type, Set<BlockState> states) {
        // A state already mapped is overwritten here; the game throws an IllegalStateException for
        // a state in two POI types.
        for (BlockState state : states) TYPE_BY_STATE.put(state, type);
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }

}
