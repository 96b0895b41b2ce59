/*
 * Copper kettle that takes part in vanilla copper weathering, reporting its stage as its age and
 * changing only while closed.
 */
package telleria.vineandbarrel.kettle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The unwaxed copper kettle, which oxidizes over time while its lid is closed. */
public class WeatheringBrewKettleBlock extends BrewKettleBlock implements WeatheringCopper {
    public WeatheringBrewKettleBlock(WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(weatherState, properties);
    }

    @Override
    public boolean isWaxed() {
        return false;
    }

    @Override
    public WeatherState getAge() {
        return getWeatherState();
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Random ticks are wanted only while getNext finds a further block.
        return WeatheringCopper.getNext(state.getBlock()).isPresent();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // An open lid (OPEN true) halts weathering; when closed, vanilla changeOverTime decides
        // whether and when to advance.
        if (!state.getValue(OPEN)) changeOverTime(state, level, pos, random);
    }
}
