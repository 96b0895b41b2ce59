// Stand-in for Minecraft's GenerationStep: the feature decoration steps.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public final class GenerationStep {
    private GenerationStep() {
    }

    public enum Decoration implements StringRepresentable {
        RAW_GENERATION,
        LAKES,
        LOCAL_MODIFICATIONS,
        UNDERGROUND_STRUCTURES,
        SURFACE_STRUCTURES,
        STRONGHOLDS,
        UNDERGROUND_ORES,
        UNDERGROUND_DECORATION,
        FLUID_SPRINGS,
        VEGETAL_DECORATION,
        TOP_LAYER_MODIFICATION;

        public static final Codec<Decoration> CODEC = StringRepresentable.fromEnum(Decoration::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
