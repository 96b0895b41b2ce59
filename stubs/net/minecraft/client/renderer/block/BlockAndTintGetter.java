// Stand-in for Minecraft's BlockAndTintGetter: blocks with the light and tints that block models read.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    CardinalLighting cardinalLighting();

    LevelLightEngine getLightEngine();

    int getBlockTint(BlockPos pos, ColorResolver color);

    /** Full light: the stand-in has no light engine. */
    default int getBrightness(LightLayer layer, BlockPos pos) {
        return 15;
    }

    default int getRawBrightness(BlockPos pos, int darkening) {
        // Ignores pos, unlike Minecraft, which asks the light engine; darkening 4 gives 11 here.
        return Math.max(0, 15 - darkening);
    }
}
