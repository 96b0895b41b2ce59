// Stand-in for Minecraft's WeatheringCopper: copper that ages through four weather states by random ticks.
package net.minecraft.world.level.block;

import com.google.common.base.Suppliers;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

public interface WeatheringCopper {
    /** Block to its next weather stage; filled by whoever registers oxidation pairs. */
    Supplier<BiMap<Block, Block>> NEXT_BY_BLOCK = Suppliers.memoize(HashBiMap::create);
    Supplier<BiMap<Block, Block>> PREVIOUS_BY_BLOCK = Suppliers.memoize(() -> NEXT_BY_BLOCK.get().inverse());

    WeatherState getAge();

    static Optional<Block> getNext(Block block) {
        return Optional.ofNullable(NEXT_BY_BLOCK.get().get(block));
    }

    static Optional<Block> getPrevious(Block block) {
        return Optional.ofNullable(PREVIOUS_BY_BLOCK.get().get(block));
    }

    default Optional<BlockState> getNext(BlockState state) {
        return getNext(state.getBlock()).map(block -> block.withPropertiesOf(state));
    }

    /** Chance per random tick that the block moves on to its next stage. */
    default float getChanceModifier() {
        return getAge() == WeatherState.UNAFFECTED ? 0.75F : 1.0F;
    }

    default void changeOverTime(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only this fixed chance times the modifier decides here; the game's copper also looks at
        // weathering blocks within four blocks, does nothing when a less-aged one is near, and
        // scales the chance by their ages.
        if (random.nextFloat() < 0.05688889F * getChanceModifier()) {
            getNext(state).ifPresent(next -> level.setBlockAndUpdate(pos, next));
        }
    }

    enum WeatherState implements StringRepresentable {
        UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
