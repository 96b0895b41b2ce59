package telleria.vineandbarrel.world.village;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

/**
 * Replaces the wheat in a structure template with a crop chosen by the rules.
 *
 * <p>The choice is seeded from the block's own position, so the same position
 * always gets the same crop.
 *
 * <p>Order of rules is not a weighting: each block is one random stream, and the
 * first rule to roll under its own chance is the crop. If no rule matches, the
 * wheat stays.
 */
public final class FarmCropProcessor implements StructureProcessor {
    public record Rule(BlockState output, float chance) {
        static final Codec<Rule> CODEC = RecordCodecBuilder.create(builder -> builder.group(
                BlockState.CODEC.fieldOf("output_state").forGetter(Rule::output),
                Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(Rule::chance)
        ).apply(builder, Rule::new));
    }

    public static final MapCodec<FarmCropProcessor> CODEC = RecordCodecBuilder.mapCodec(builder -> builder.group(
            Rule.CODEC.listOf().fieldOf("rules").forGetter(FarmCropProcessor::rules)
    ).apply(builder, FarmCropProcessor::new));

    /** Mixed into each position's seed. */
    private static final long SALT = 0x56494E454241524CL;

    private final List<Rule> rules;

    public FarmCropProcessor(List<Rule> rules) {
        // The copy keeps later changes to the caller's list out of the rules.
        this.rules = List.copyOf(rules);
    }

    public List<Rule> rules() {
        return rules;
    }

    @Override
    public StructureTemplate.@Nullable StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos position,
                                                                       BlockPos pos, StructureTemplate.StructureBlockInfo blockInfo, StructurePlaceSettings settings) {
        // Only wheat is replaced.
        if (!blockInfo.state().is(Blocks.WHEAT))
            return blockInfo;
        BlockState crop = pick(blockInfo.pos());
        return crop == null
                ? blockInfo // no rule matched: the wheat stays
                : new StructureTemplate.StructureBlockInfo(blockInfo.pos(), crop, null);
    }

    /** The crop for one position, or {@code null} if no rule matches. */
    public @Nullable BlockState pick(BlockPos pos) {
        RandomSource random = RandomSource.create(Mth.getSeed(pos) ^ SALT);
        for (Rule rule : rules) {
            // Each rule draws one float, so a later rule only gets the rolls that earlier rules
            // missed. With chances 0.5 and 0.5, the first wins 50%, the second 25%, and the wheat
            // stays 25%. A chance of 1.0 always matches and hides the rules after it. A chance of
            // 0.0 never matches.
            if (random.nextFloat() < rule.chance())
                return rule.output();
        }
        return null;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }
}
