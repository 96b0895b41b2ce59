// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names, registered under their vanilla ids with vanilla-like properties.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = stone("stone", 1.5F, 6.0F);
    /**
     * A plain block in this stub: it has no snowy state and never spreads onto dirt or turns back
     * to dirt as Minecraft's grass block does, though it still asks for random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new,
            Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = dirt("dirt");
    public static final Block COARSE_DIRT = dirt("coarse_dirt");
    public static final Block PODZOL = dirt("podzol");
    public static final Block ROOTED_DIRT = dirt("rooted_dirt");
    /**
     * A full-height plain block in this stub, while Minecraft's dirt path is one pixel lower.
     */
    public static final Block DIRT_PATH = dirt("dirt_path");
    public static final Block FARMLAND = register("farmland", FarmlandBlock::new,
            Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Sand and gravel are plain blocks here, so they stay in place where Minecraft's fall when
     * nothing is below them.
     */
    public static final Block SAND = register("sand", Block::new, Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", Block::new, Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block COBBLESTONE = stone("cobblestone", 2.0F, 6.0F);
    public static final Block STONE_BRICKS = stone("stone_bricks", 1.5F, 6.0F);
    public static final Block SMOOTH_SANDSTONE = stone("smooth_sandstone", 2.0F, 6.0F);
    public static final Block COBBLED_DEEPSLATE = stone("cobbled_deepslate", 3.5F, 6.0F);
    public static final Block POLISHED_DEEPSLATE = stone("polished_deepslate", 3.5F, 6.0F);
    public static final Block DEEPSLATE_BRICKS = stone("deepslate_bricks", 3.5F, 6.0F);
    public static final Block DEEPSLATE_TILES = stone("deepslate_tiles", 3.5F, 6.0F);
    public static final Block NETHERRACK = stone("netherrack", 0.4F, 0.4F);
    public static final Block OBSIDIAN = stone("obsidian", 50.0F, 1200.0F);
    /**
     * A plain block in this stub; Minecraft's magma block burns entities standing on it and drives
     * bubble columns.
     */
    public static final Block MAGMA_BLOCK = stone("magma_block", 0.5F, 0.5F);
    /**
     * Gives no redstone signal in this stub, while Minecraft's block of redstone powers its
     * neighbours at strength 15.
     */
    public static final Block REDSTONE_BLOCK = stone("redstone_block", 5.0F, 6.0F);
    /**
     * A plain block without tip-direction or thickness states, so it never falls, drips or grows
     * as Minecraft's pointed dripstone does.
     */
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", Block::new,
            Properties.of().mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).noOcclusion().strength(1.5F, 3.0F).dynamicShape());
    /**
     * Plain unbreakable blocks in this stub; Minecraft's jigsaw has an orientation state and a
     * block entity, neither of which exists here.
     */
    public static final Block BEDROCK = unbreakable("bedrock");
    public static final Block BARRIER = unbreakable("barrier");
    public static final Block JIGSAW = unbreakable("jigsaw");
    public static final Block IRON_BLOCK = register("iron_block", Block::new,
            Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block BLUE_ICE = register("blue_ice", Block::new,
            Properties.of().mapColor(MapColor.ICE).strength(2.8F).friction(0.989F).sound(SoundType.GLASS));
    /**
     * Never collides in this stub, while Minecraft's powder snow holds up entities wearing leather
     * boots and freezes those inside it.
     */
    public static final Block POWDER_SNOW = register("powder_snow", Block::new,
            Properties.of().strength(0.25F).noCollision().noOcclusion().dynamicShape());

    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).pushReaction(PushReaction.POPPED)
                    .noLootTable().liquid());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().randomTicks().strength(100.0F)
                    .lightLevel(state -> 15).pushReaction(PushReaction.POPPED).noLootTable().liquid());
    public static final Block FIRE = register("fire", FireBlock::new,
            Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak().lightLevel(state -> 15)
                    .sound(SoundType.WOOL).pushReaction(PushReaction.POPPED).noLootTable());
    /**
     * A plain block in this stub: it neither burns entities inside it nor needs soul soil below,
     * as Minecraft's soul fire does.
     */
    public static final Block SOUL_FIRE = register("soul_fire", Block::new,
            Properties.of().replaceable().noCollision().instabreak().lightLevel(state -> 10).sound(SoundType.WOOL)
                    .pushReaction(PushReaction.POPPED).noLootTable());

    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, wood());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, wood());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, wood());
    public static final Block ACACIA_PLANKS = register("acacia_planks", Block::new, wood());
    private static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, wood());
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, wood());
    public static final Block SPRUCE_SLAB = register("spruce_slab", SlabBlock::new, wood());
    public static final Block STONE_SLAB = register("stone_slab", SlabBlock::new, Properties.ofLegacyCopy(STONE));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", SlabBlock::new, Properties.ofLegacyCopy(DEEPSLATE_TILES));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs",
            p -> new StairBlock(SPRUCE_PLANKS.defaultBlockState(), p), Properties.ofLegacyCopy(SPRUCE_PLANKS));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs",
            p -> new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), p), Properties.ofLegacyCopy(DARK_OAK_PLANKS));
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, wood());
    public static final Block SPRUCE_FENCE = register("spruce_fence", FenceBlock::new, wood());
    public static final Block BIRCH_FENCE = register("birch_fence", FenceBlock::new, wood());
    public static final Block CRIMSON_FENCE = register("crimson_fence", FenceBlock::new,
            Properties.of().mapColor(MapColor.NETHER).strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", FenceBlock::new,
            Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", FenceGateBlock::new, wood().forceSolidOn());
    public static final Block COBBLESTONE_WALL = wall("cobblestone_wall", COBBLESTONE);
    public static final Block MOSSY_COBBLESTONE_WALL = wall("mossy_cobblestone_wall", COBBLESTONE);
    public static final Block STONE_BRICK_WALL = wall("stone_brick_wall", STONE_BRICKS);
    public static final Block MOSSY_STONE_BRICK_WALL = wall("mossy_stone_brick_wall", STONE_BRICKS);
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new,
            Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion());
    public static final Block GLASS_PANE = register("glass_pane", IronBarsBlock::new,
            Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block IRON_CHAIN = register("iron_chain", ChainBlock::new,
            Properties.of().forceSolidOn().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.CHAIN).noOcclusion());
    /**
     * Unwaxed and waxed stages share one factory, so the unwaxed bars and chains here never
     * oxidise over time as Minecraft's weathering copper does.
     */
    public static final CopperSet<IronBarsBlock> COPPER_BARS = new CopperSet<>("copper_bars", IronBarsBlock::new,
            () -> Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.COPPER).noOcclusion());
    public static final CopperSet<ChainBlock> COPPER_CHAIN = new CopperSet<>("copper_chain", ChainBlock::new,
            () -> Properties.of().forceSolidOn().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.CHAIN).noOcclusion());
    public static final Block LADDER = register("ladder", LadderBlock::new,
            Properties.of().forceSolidOn().strength(0.4F).sound(SoundType.LADDER).noOcclusion().pushReaction(PushReaction.POPPED));
    /**
     * A plain block filling the cell and needing no support, unlike Minecraft's torch with its
     * small shape and its need for a block below.
     */
    public static final Block TORCH = register("torch", Block::new,
            Properties.of().noCollision().instabreak().lightLevel(state -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.POPPED));
    public static final Block MOSS_CARPET = register("moss_carpet", CarpetBlock::new,
            Properties.of().mapColor(MapColor.PLANT).strength(0.1F).sound(SoundType.GRASS).pushReaction(PushReaction.POPPED));
    public static final Block HAY_BLOCK = register("hay_block", HayBlock::new,
            Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.GRASS));

    /**
     * Every flower, sapling and mushroom is a BushBlock in this stub, so saplings never grow into
     * trees, mushrooms never spread and the wither rose never withers entities, as Minecraft's do.
     */
    public static final Block DANDELION = plant("dandelion", false);
    public static final Block POPPY = plant("poppy", false);
    public static final Block ALLIUM = plant("allium", false);
    public static final Block AZURE_BLUET = plant("azure_bluet", false);
    public static final Block RED_TULIP = plant("red_tulip", false);
    public static final Block ORANGE_TULIP = plant("orange_tulip", false);
    public static final Block WHITE_TULIP = plant("white_tulip", false);
    public static final Block PINK_TULIP = plant("pink_tulip", false);
    public static final Block OXEYE_DAISY = plant("oxeye_daisy", false);
    public static final Block CORNFLOWER = plant("cornflower", false);
    public static final Block LILY_OF_THE_VALLEY = plant("lily_of_the_valley", false);
    public static final Block WITHER_ROSE = plant("wither_rose", false);
    private static final Block BLUE_ORCHID = plant("blue_orchid", false);
    private static final Block FERN = plant("fern", true);
    private static final Block DEAD_BUSH = plant("dead_bush", true);
    private static final Block SPRUCE_SAPLING = plant("spruce_sapling", false);
    private static final Block ACACIA_SAPLING = plant("acacia_sapling", false);
    private static final Block BROWN_MUSHROOM = plant("brown_mushroom", false);
    private static final Block RED_MUSHROOM = plant("red_mushroom", false);
    /**
     * One block tall in this stub; Minecraft's tall grass is a two-block plant with upper and
     * lower halves.
     */
    public static final Block TALL_GRASS = plant("tall_grass", true);
    /**
     * A bush with no age in this stub, so it never bears berries or slows and hurts entities
     * walking through it as Minecraft's does.
     */
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", BushBlock::new,
            Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollision().sound(SoundType.SWEET_BERRY_BUSH)
                    .pushReaction(PushReaction.POPPED));
    /**
     * A plain full block in this stub: no contact damage, no growth and no narrower shape, unlike
     * Minecraft's cactus.
     */
    public static final Block CACTUS = register("cactus", Block::new,
            Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED));
    public static final Block WHEAT = register("wheat", CropBlock::new,
            Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks().instabreak().sound(SoundType.CROP)
                    .pushReaction(PushReaction.POPPED));
    public static final Block POTTED_DANDELION = potted("potted_dandelion", DANDELION);
    public static final Block POTTED_POPPY = potted("potted_poppy", POPPY);
    public static final Block POTTED_BLUE_ORCHID = potted("potted_blue_orchid", BLUE_ORCHID);
    public static final Block POTTED_AZURE_BLUET = potted("potted_azure_bluet", AZURE_BLUET);
    public static final Block POTTED_RED_TULIP = potted("potted_red_tulip", RED_TULIP);
    public static final Block POTTED_ORANGE_TULIP = potted("potted_orange_tulip", ORANGE_TULIP);
    public static final Block POTTED_OXEYE_DAISY = potted("potted_oxeye_daisy", OXEYE_DAISY);
    public static final Block POTTED_CORNFLOWER = potted("potted_cornflower", CORNFLOWER);
    public static final Block POTTED_LILY_OF_THE_VALLEY = potted("potted_lily_of_the_valley", LILY_OF_THE_VALLEY);
    public static final Block POTTED_FERN = potted("potted_fern", FERN);
    public static final Block POTTED_DEAD_BUSH = potted("potted_dead_bush", DEAD_BUSH);
    public static final Block POTTED_SPRUCE_SAPLING = potted("potted_spruce_sapling", SPRUCE_SAPLING);
    public static final Block POTTED_ACACIA_SAPLING = potted("potted_acacia_sapling", ACACIA_SAPLING);
    public static final Block POTTED_BROWN_MUSHROOM = potted("potted_brown_mushroom", BROWN_MUSHROOM);
    public static final Block POTTED_RED_MUSHROOM = potted("potted_red_mushroom", RED_MUSHROOM);
    public static final Block POTTED_CACTUS = potted("potted_cactus", CACTUS);

    public static final Block CAMPFIRE = register("campfire", p -> new CampfireBlock(true, 1, p), campfire());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", p -> new CampfireBlock(false, 2, p), campfire());
    public static final Block CAULDRON = register("cauldron", p -> new CauldronBlock(p, () -> CauldronInteractions.EMPTY),
            Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron",
            p -> new LayeredCauldronBlock(p, () -> CauldronInteractions.WATER), Properties.ofLegacyCopy(CAULDRON));
    public static final Block LAVA_CAULDRON = register("lava_cauldron",
            p -> new LavaCauldronBlock(p, () -> CauldronInteractions.LAVA), Properties.ofLegacyCopy(CAULDRON).lightLevel(state -> 15));
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron",
            p -> new LayeredCauldronBlock(p, () -> CauldronInteractions.POWDER_SNOW), Properties.ofLegacyCopy(CAULDRON));
    public static final Block COMPOSTER = register("composter", ComposterBlock::new,
            Properties.of().mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * A plain block in this stub, lacking the facing, open state and storage of Minecraft's
     * barrel.
     */
    public static final Block BARREL = register("barrel", Block::new,
            Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block CHEST = register("chest", ChestBlock::new,
            Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block DISPENSER = register("dispenser", DispenserBlock::new,
            Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F));
    public static final Block HOPPER = register("hopper", HopperBlock::new,
            Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion());
    public static final Block COMPARATOR = register("comparator", ComparatorBlock::new,
            Properties.of().instabreak().sound(SoundType.STONE).pushReaction(PushReaction.POPPED));
    public static final Block PISTON = register("piston", p -> new PistonBaseBlock(false, p),
            Properties.of().mapColor(MapColor.STONE).strength(1.5F).pushReaction(PushReaction.IMMOVEABLE));
    /**
     * A plain block in this stub, with none of the bottle slots or brewing of Minecraft's brewing
     * stand.
     */
    public static final Block BREWING_STAND = register("brewing_stand", Block::new,
            Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(0.5F).lightLevel(state -> 1).noOcclusion());
    public static final Block DECORATED_POT = register("decorated_pot", DecoratedPotBlock::new,
            Properties.of().mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).strength(0.0F, 0.0F).pushReaction(PushReaction.POPPED).noOcclusion());
    public static final ByColor<BedBlock> BED = new ByColor<>("bed", BedBlock::new,
            () -> Properties.of().sound(SoundType.WOOD).strength(0.2F).noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final ByColor<WallBannerBlock> WALL_BANNER = new ByColor<>("wall_banner", WallBannerBlock::new,
            () -> Properties.of().mapColor(MapColor.WOOD).noCollision().strength(1.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final ByColor<CandleBlock> DYED_CANDLE = new ByColor<>("candle", (color, p) -> new CandleBlock(p),
            () -> Properties.of().noOcclusion().strength(0.1F).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED)
                    .lightLevel(state -> state.getValue(CandleBlock.LIT) ? 3 * state.getValue(CandleBlock.CANDLES) : 0));

    static {
        FireBlock.bootStrap();
    }

    private Blocks() {
    }

    private static ResourceKey<Block> key(String name) {
        return ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }

    private static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        ResourceKey<Block> key = key(name);
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static Properties wood() {
        return Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava();
    }

    private static Properties campfire() {
        return Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava()
                .lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0);
    }

    private static Block stone(String name, float destroyTime, float explosionResistance) {
        return register(name, Block::new, Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops()
                .strength(destroyTime, explosionResistance).sound(SoundType.STONE));
    }

    private static Block dirt(String name) {
        return register(name, Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    }

    private static Block unbreakable(String name) {
        return register(name, Block::new, Properties.of().strength(-1.0F, 3600000.0F).noLootTable().noOcclusion());
    }

    private static Block wall(String name, Block base) {
        return register(name, WallBlock::new, Properties.ofLegacyCopy(base).forceSolidOn());
    }

    private static Block plant(String name, boolean replaceable) {
        Properties properties = Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)
                .pushReaction(PushReaction.POPPED);
        return register(name, BushBlock::new, replaceable ? properties.replaceable().ignitedByLava() : properties);
    }

    private static Block potted(String name, Block plant) {
        return register(name, p -> new FlowerPotBlock(plant, p), Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.POPPED));
    }

    /** One block per dye colour, registered as {@code <colour>_<name>}. */
    public static final class ByColor<B extends Block> {
        private final Map<DyeColor, B> blocks = new EnumMap<>(DyeColor.class);

        ByColor(String name, java.util.function.BiFunction<DyeColor, Properties, B> factory,
                java.util.function.Supplier<Properties> properties) {
            for (DyeColor color : DyeColor.values()) {
                blocks.put(color, register(color.getSerializedName() + "_" + name, p -> factory.apply(color, p), properties.get()));
            }
        }

        public B pick(DyeColor color) {
            return blocks.get(color);
        }

        public B red() {
            return pick(DyeColor.RED);
        }
    }

    /** The copper variants of a block: four weathering stages, unwaxed and waxed. */
    public static final class CopperSet<B extends Block> {
        private final Stages<B> weathering;
        private final Stages<B> waxed;

        CopperSet(String name, Function<Properties, B> factory, java.util.function.Supplier<Properties> properties) {
            this.weathering = new Stages<>(
                    register(name, factory, properties.get()),
                    register("exposed_" + name, factory, properties.get()),
                    register("weathered_" + name, factory, properties.get()),
                    register("oxidized_" + name, factory, properties.get()));
            this.waxed = new Stages<>(
                    register("waxed_" + name, factory, properties.get()),
                    register("waxed_exposed_" + name, factory, properties.get()),
                    register("waxed_weathered_" + name, factory, properties.get()),
                    register("waxed_oxidized_" + name, factory, properties.get()));
        }

        public Stages<B> weathering() {
            return weathering;
        }

        public Stages<B> waxed() {
            return waxed;
        }
    }

    /** One block per weather state. */
    public record Stages<B extends Block>(B unaffected, B exposed, B weathered, B oxidized) {
    }
}
