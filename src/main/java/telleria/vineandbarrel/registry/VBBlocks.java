/*
 * Declares every block of the mod as a deferred entry in one block register, with properties built
 * by shared preset methods. Bushes, rope vines, trellis vines and support vines receive one
 * another's handles, plus a fruit item and a harvest loot table key. So each bush holds its rope,
 * trellis and support forms, and each vine holds its bush. Static initialization adds the entries
 * in declaration order, and register() then hands the whole register on.
 */
package telleria.vineandbarrel.registry;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.block.BarleyBaleBlock;
import telleria.vineandbarrel.block.BarleyBlock;
import telleria.vineandbarrel.block.ClimbingBushBlock;
import telleria.vineandbarrel.block.TrellisBlock;
import telleria.vineandbarrel.block.VineOnRopeBlock;
import telleria.vineandbarrel.block.VineOnSupportBlock;
import telleria.vineandbarrel.block.VineOnTrellisBlock;
import telleria.vineandbarrel.block.WildCropBlock;
import telleria.vineandbarrel.platform.registry.DeferredBlock;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootTable;

public final class VBBlocks {

    /**
     * Holds every block entry declared below under the vineandbarrel namespace.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vineandbarrel");

    // --- Loot table keys for harvest ---
    public static final ResourceKey<LootTable> HARVEST_GRAPES = ResourceKey.create(
            Registries.LOOT_TABLE,
            VineAndBarrel.id("harvest/grapes")
    );
    public static final ResourceKey<LootTable> HARVEST_HOPS = ResourceKey.create(
            Registries.LOOT_TABLE,
            VineAndBarrel.id("harvest/hops")
    );
    public static final ResourceKey<LootTable> HARVEST_WHITE_GRAPES = ResourceKey.create(
            Registries.LOOT_TABLE,
            VineAndBarrel.id("harvest/white_grapes")
    );
    /**
     * The support forms get three harvest tables of their own, while rope and trellis vines reuse
     * their bush's plain table; for example GRAPE_VINE_ON_TRELLIS harvests from harvest/grapes,
     * but GRAPE_VINE_ON_SUPPORT harvests from harvest/grapes_on_support.
     */
    public static final ResourceKey<LootTable> HARVEST_GRAPES_ON_SUPPORT = ResourceKey.create(
            Registries.LOOT_TABLE,
            VineAndBarrel.id("harvest/grapes_on_support")
    );
    public static final ResourceKey<LootTable> HARVEST_HOPS_ON_SUPPORT = ResourceKey.create(
            Registries.LOOT_TABLE,
            VineAndBarrel.id("harvest/hops_on_support")
    );
    public static final ResourceKey<LootTable> HARVEST_WHITE_GRAPES_ON_SUPPORT = ResourceKey.create(
            Registries.LOOT_TABLE,
            VineAndBarrel.id("harvest/white_grapes_on_support")
    );

    // --- Bushes (climbing) ---
    public static final DeferredBlock<ClimbingBushBlock> GRAPE_BUSH = BLOCKS.registerBlock(
            "grape_bush",
            p -> new ClimbingBushBlock(p, VBBlocks.GRAPE_VINE_ON_ROPE, VBBlocks.GRAPE_VINE_ON_TRELLIS, VBBlocks.GRAPE_VINE_ON_SUPPORT, VBItems.RED_GRAPES, VBBlocks.HARVEST_GRAPES),
            VBBlocks::bush
    );
    /**
     * Bushes name vine fields that are declared further down. Java allows this because the
     * references are qualified with the class name, and the lambda reads them only when the block
     * factory runs.
     */
    public static final DeferredBlock<ClimbingBushBlock> HOP_BUSH = BLOCKS.registerBlock(
            "hop_bush",
            p -> new ClimbingBushBlock(p, VBBlocks.HOP_VINE_ON_ROPE, VBBlocks.HOP_VINE_ON_TRELLIS, VBBlocks.HOP_VINE_ON_SUPPORT, VBItems.HOPS, VBBlocks.HARVEST_HOPS),
            VBBlocks::bush
    );

    // --- Vines on rope (grape + hop) ---
    public static final DeferredBlock<VineOnRopeBlock> GRAPE_VINE_ON_ROPE = BLOCKS.registerBlock(
            "grape_vine_on_rope",
            p -> new VineOnRopeBlock(p, VBBlocks.GRAPE_BUSH, VBItems.RED_GRAPES, VBBlocks.HARVEST_GRAPES),
            VBBlocks::vineOnRope
    );
    /**
     * Each rope vine points back to its bush, the fruit item it yields and the same harvest key as
     * that bush.
     */
    public static final DeferredBlock<VineOnRopeBlock> HOP_VINE_ON_ROPE = BLOCKS.registerBlock(
            "hop_vine_on_rope",
            p -> new VineOnRopeBlock(p, VBBlocks.HOP_BUSH, VBItems.HOPS, VBBlocks.HARVEST_HOPS),
            VBBlocks::vineOnRope
    );

    // --- White grape bush and its vine on rope ---
    public static final DeferredBlock<ClimbingBushBlock> WHITE_GRAPE_BUSH = BLOCKS.registerBlock(
            "white_grape_bush",
            p -> new ClimbingBushBlock(p, VBBlocks.WHITE_GRAPE_VINE_ON_ROPE, VBBlocks.WHITE_GRAPE_VINE_ON_TRELLIS, VBBlocks.WHITE_GRAPE_VINE_ON_SUPPORT, VBItems.WHITE_GRAPES, VBBlocks.HARVEST_WHITE_GRAPES),
            VBBlocks::bush
    );
    /**
     * White grapes form a third family, with the same rope, trellis and support forms as red
     * grapes.
     */
    public static final DeferredBlock<VineOnRopeBlock> WHITE_GRAPE_VINE_ON_ROPE = BLOCKS.registerBlock(
            "white_grape_vine_on_rope",
            p -> new VineOnRopeBlock(p, VBBlocks.WHITE_GRAPE_BUSH, VBItems.WHITE_GRAPES, VBBlocks.HARVEST_WHITE_GRAPES),
            VBBlocks::vineOnRope
    );

    // --- Trellis ---
    public static final DeferredBlock<TrellisBlock> TRELLIS = BLOCKS.registerBlock(
            "trellis",
            TrellisBlock::new,
            VBBlocks::trellis
    );

    // --- Vines on trellis ---
    public static final DeferredBlock<VineOnTrellisBlock> GRAPE_VINE_ON_TRELLIS = BLOCKS.registerBlock(
            "grape_vine_on_trellis",
            p -> new VineOnTrellisBlock(p, VBBlocks.GRAPE_BUSH, VBBlocks.TRELLIS, VBItems.RED_GRAPES, VBBlocks.HARVEST_GRAPES),
            VBBlocks::vineOnTrellis
    );
    /**
     * Trellis vines also take the TRELLIS handle, which the rope and support forms do not receive.
     */
    public static final DeferredBlock<VineOnTrellisBlock> WHITE_GRAPE_VINE_ON_TRELLIS = BLOCKS.registerBlock(
            "white_grape_vine_on_trellis",
            p -> new VineOnTrellisBlock(p, VBBlocks.WHITE_GRAPE_BUSH, VBBlocks.TRELLIS, VBItems.WHITE_GRAPES, VBBlocks.HARVEST_WHITE_GRAPES),
            VBBlocks::vineOnTrellis
    );
    public static final DeferredBlock<VineOnTrellisBlock> HOP_VINE_ON_TRELLIS = BLOCKS.registerBlock(
            "hop_vine_on_trellis",
            p -> new VineOnTrellisBlock(p, VBBlocks.HOP_BUSH, VBBlocks.TRELLIS, VBItems.HOPS, VBBlocks.HARVEST_HOPS),
            VBBlocks::vineOnTrellis
    );

    // --- Vines on support ---
    public static final DeferredBlock<VineOnSupportBlock> GRAPE_VINE_ON_SUPPORT = BLOCKS.registerBlock(
            "grape_vine_on_support",
            p -> new VineOnSupportBlock(p, VBBlocks.GRAPE_BUSH, VBItems.RED_GRAPES, VBBlocks.HARVEST_GRAPES_ON_SUPPORT),
            () -> VBBlocks.vineOnSupport("grape_vine_on_trellis")
    );
    /**
     * Support forms borrow the trellis vine's name: the argument here gives
     * block.vineandbarrel.white_grape_vine_on_trellis, so the shown name matches the trellis form.
     */
    public static final DeferredBlock<VineOnSupportBlock> WHITE_GRAPE_VINE_ON_SUPPORT = BLOCKS.registerBlock(
            "white_grape_vine_on_support",
            p -> new VineOnSupportBlock(p, VBBlocks.WHITE_GRAPE_BUSH, VBItems.WHITE_GRAPES, VBBlocks.HARVEST_WHITE_GRAPES_ON_SUPPORT),
            () -> VBBlocks.vineOnSupport("white_grape_vine_on_trellis")
    );
    /**
     * Hop support vines follow the grape pattern, with their own support harvest table and the hop
     * trellis vine's translation key.
     */
    public static final DeferredBlock<VineOnSupportBlock> HOP_VINE_ON_SUPPORT = BLOCKS.registerBlock(
            "hop_vine_on_support",
            p -> new VineOnSupportBlock(p, VBBlocks.HOP_BUSH, VBItems.HOPS, VBBlocks.HARVEST_HOPS_ON_SUPPORT),
            () -> VBBlocks.vineOnSupport("hop_vine_on_trellis")
    );

    // --- Barley (crop) ---
    public static final DeferredBlock<BarleyBlock> BARLEY = BLOCKS.registerBlock(
            "barley",
            BarleyBlock::new,
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT)
    );

    // --- Wild plants ---
    public static final DeferredBlock<WildCropBlock> WILD_GRAPES = BLOCKS.registerBlock(
            "wild_grapes",
            p -> new WildCropBlock(MobEffects.REGENERATION, 6.0f, p),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)
    );
    /**
     * Each wild plant passes its own mob effect and float to WildCropBlock ahead of the
     * properties, and all four copy tall grass properties.
     */
    public static final DeferredBlock<WildCropBlock> WILD_HOPS = BLOCKS.registerBlock(
            "wild_hops",
            p -> new WildCropBlock(MobEffects.NAUSEA, 8.0f, p),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)
    );
    public static final DeferredBlock<WildCropBlock> WILD_WHITE_GRAPES = BLOCKS.registerBlock(
            "wild_white_grapes",
            p -> new WildCropBlock(MobEffects.NIGHT_VISION, 5.0f, p),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)
    );
    public static final DeferredBlock<WildCropBlock> WILD_BARLEY = BLOCKS.registerBlock(
            "wild_barley",
            p -> new WildCropBlock(MobEffects.SATURATION, 0.35f, p),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)
    );

    // --- Crates ---
    public static final DeferredBlock<Block> GRAPE_CRATE = BLOCKS.registerBlock(
            "grape_crate",
            Block::new,
            VBBlocks::crate
    );
    /**
     * Crates are plain Block instances; apart from the shared crate preset they add no behaviour
     * of their own.
     */
    public static final DeferredBlock<Block> WHITE_GRAPE_CRATE = BLOCKS.registerBlock(
            "white_grape_crate",
            Block::new,
            VBBlocks::crate
    );
    public static final DeferredBlock<Block> HOPS_CRATE = BLOCKS.registerBlock(
            "hops_crate",
            Block::new,
            VBBlocks::crate
    );
    /**
     * The bale copies hay block properties in full rather than using the crate preset.
     */
    public static final DeferredBlock<BarleyBaleBlock> BARLEY_BALE = BLOCKS.registerBlock(
            "barley_bale",
            BarleyBaleBlock::new,
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.HAY_BLOCK)
    );

    /**
     * Only static entries live here, so the class is never instantiated.
     */
    private VBBlocks() {}

    // Shared property presets: each call builds a fresh Properties instance.

    private static BlockBehaviour.Properties bush() {
        // Starts from a full copy of the sweet berry bush properties and lets pistons push and
        // pull the block.
        return BlockBehaviour.Properties.ofFullCopy(Blocks.SWEET_BERRY_BUSH)
                .pushReaction(PushReaction.PUSH_PULL);
    }

    private static BlockBehaviour.Properties vineOnRope() {
        // Rope vines reuse the bush preset, so they keep the copied sweet berry bush properties
        // and stay movable by pistons.
        return bush().pushReaction(PushReaction.PUSH_PULL);
    }

    private static BlockBehaviour.Properties trellis() {
        // strength(0.4f) sets both destroy time and explosion resistance to 0.4. noOcclusion stops
        // the block from hiding neighbouring faces, and ignitedByLava lets nearby lava set it
        // alight.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .instrument(NoteBlockInstrument.BASS)
                .strength(0.4f)
                .sound(SoundType.LADDER)
                .noOcclusion()
                .ignitedByLava();
    }

    private static BlockBehaviour.Properties vineOnTrellis() {
        // Built on the same base as the trellis preset, but with plant map colour, random ticks,
        // berry bush sounds, no note block instrument, and pistons able to push and pull it.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .strength(0.4f)
                .randomTicks()
                .sound(SoundType.SWEET_BERRY_BUSH)
                .noOcclusion()
                .ignitedByLava()
                .pushReaction(PushReaction.PUSH_PULL);
    }

    // Like the vine-on-trellis preset, but with a dynamic shape, forced solid, immovable by
    // pistons, and described with the translation of the matching vine on trellis.
    private static BlockBehaviour.Properties vineOnSupport(String trellisVine) {
        // dynamicShape stops the game from caching one shape per state. forceSolidOn makes the
        // block count as solid even where its shape is not full. The argument is appended to
        // block.vineandbarrel., so hop_vine_on_trellis gives
        // block.vineandbarrel.hop_vine_on_trellis.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .strength(0.4f)
                .randomTicks()
                .sound(SoundType.SWEET_BERRY_BUSH)
                .noOcclusion()
                .dynamicShape()
                .forceSolidOn()
                .ignitedByLava()
                .pushReaction(PushReaction.IMMOVEABLE)
                .overrideDescription("block.vineandbarrel." + trellisVine);
    }

    private static BlockBehaviour.Properties crate() {
        // strength(2.0f, 3.0f) sets destroy time to 2.0 and explosion resistance to 3.0, replacing
        // the copied oak plank values, and the wood sound is set again on top of the copy.
        return BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                .strength(2.0f, 3.0f)
                .sound(SoundType.WOOD);
    }

    public static void register() {
        // Calling this static method first runs the class initializer, which adds every entry
        // above to BLOCKS in declaration order; only then does the register call run.
        BLOCKS.register();
    }
}
