// Stand-in for Minecraft's JigsawStructure: only the defaults and the distance limit the mod names.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.world.level.levelgen.structure.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public abstract class JigsawStructure extends Structure {
    public static final DimensionPadding DEFAULT_DIMENSION_PADDING = DimensionPadding.ZERO;
    public static final LiquidSettings DEFAULT_LIQUID_SETTINGS = LiquidSettings.APPLY_WATERLOGGING;

    public record MaxDistance(int horizontal, int vertical) {
        public MaxDistance(int distance) {
            this(distance, distance);
        }
    }
}
