// Stand-in for Minecraft's BlockTags: the vanilla block tags this mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BEE_GROWABLES = create("bee_growables");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> CAULDRONS = create("cauldrons");
    public static final TagKey<Block> CLIMBABLE = create("climbable");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> FIRE = create("fire");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> MAINTAINS_FARMLAND = create("maintains_farmland");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers");
    public static final TagKey<Block> WALLS = create("walls");
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
