// Stand-in for Minecraft's OctahedralGroup: only the block rotations this mod names.
package com.mojang.math;

public enum OctahedralGroup {
    IDENTITY,
    BLOCK_ROT_Y_90,
    BLOCK_ROT_Y_180,
    BLOCK_ROT_Y_270
}
