// Stand-in for Minecraft's SimpleWaterloggedBlock: marks a block that can hold a water source (its WATERLOGGED property).
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
