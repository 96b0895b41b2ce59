/*
 * Ages a big unwaxed copper kettle as one piece. Only the controller part takes random ticks. Each
 * roll looks up the stage after this block's own stage for a single kettle, finds the multiblock
 * the part belongs to, and restages every part together. Once no later stage exists, the
 * controller stops asking for random ticks at all.
 */
package telleria.vineandbarrel.kettle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An unwaxed part of a big kettle. The whole kettle weathers as one: only the controller part
 * ticks, and when it turns, every part and chimney piece turns with it.
 */
public class WeatheringBrewKettlePartBlock extends BrewKettlePartBlock implements WeatheringCopper {
    /** The chance per random tick that the kettle weathers a stage, as a lone copper block would. */
    private static final float WEATHER_CHANCE = 0.0569F;

    public WeatheringBrewKettlePartBlock(WeatherState weatherState, BlockBehaviour.Properties properties) {
        super(weatherState, properties);
    }

    @Override
    public boolean isWaxed() {
        // Waxed parts are plain BrewKettlePartBlock, so this class is never waxed.
        return false;
    }

    @Override
    public WeatherState getAge() {
        // The weathering-copper code reads the age from here, and it reports the same stage the
        // part block was constructed with.
        return getWeatherState();
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only the controller rolls for the whole kettle, and only while a later stage exists.
        return part(state).isController() && KettleRegistry.nextStage(KettleRegistry.singleOf(this)) != null;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // One roll for the kettle as a whole, so its seven sibling parts don't slow it down the
        // way neighbouring copper slows a lone block.
        Block next = KettleRegistry.nextStage(KettleRegistry.singleOf(this));
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleOf(state, pos);
        // Nothing turns when either lookup is null. A null next stage means the kettle is fully
        // weathered, and a null kettle means kettleOf found no kettle for this state and position.
        // A kettle that passes both checks still turns only on about 5.7 percent of rolls.
        if (next != null && kettle != null && random.nextFloat() < WEATHER_CHANCE) {
            KettleMultiblock.restage(level, kettle, next);
        }
    }
}
