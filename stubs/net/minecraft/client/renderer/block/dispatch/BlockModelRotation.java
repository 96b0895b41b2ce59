// Stand-in for Minecraft's BlockModelRotation: a model rotation by one of the cube symmetries.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.math.OctahedralGroup;

public record BlockModelRotation(OctahedralGroup rotation) {
    public static BlockModelRotation get(OctahedralGroup rotation) {
        return new BlockModelRotation(rotation);
    }
}
