// Stand-in for Minecraft's Items: only what this mod calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.Foods;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/** The vanilla items this mod names, registered into BuiltInRegistries.ITEM under their vanilla ids when this class loads. */
public final class Items {
    public static final Item AIR = block("air", Blocks.AIR, new Item.Properties());
    public static final Item STONE = block("stone", Blocks.STONE, new Item.Properties());
    public static final Item GLASS = block("glass", Blocks.GLASS, new Item.Properties());
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE, new Item.Properties());
    public static final Item COBBLESTONE_WALL = block("cobblestone_wall", Blocks.COBBLESTONE_WALL, new Item.Properties());
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG, woodFuel());
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS, woodFuel());
    public static final Item OAK_FENCE = block("oak_fence", Blocks.OAK_FENCE, woodFuel());
    public static final Item OAK_FENCE_GATE = block("oak_fence_gate", Blocks.OAK_FENCE_GATE, woodFuel());
    public static final Item HAY_BLOCK = block("hay_block", Blocks.HAY_BLOCK, new Item.Properties());
    public static final Item LADDER = block("ladder", Blocks.LADDER, woodFuel());
    public static final Item TORCH = block("torch", Blocks.TORCH, new Item.Properties());
    public static final Item CAULDRON = block("cauldron", Blocks.CAULDRON, new Item.Properties());
    public static final Item DECORATED_POT = block("decorated_pot", Blocks.DECORATED_POT, new Item.Properties().stacksTo(1));
    /**
     * These are plain items here, though in the game both are block items that place their block.
     */
    public static final Item CARVED_PUMPKIN = item("carved_pumpkin", new Item.Properties());
    public static final Item BROWN_MUSHROOM = item("brown_mushroom", new Item.Properties());
    public static final Item SWEET_BERRIES = register("sweet_berries", p -> new BlockItem(Blocks.SWEET_BERRY_BUSH, p),
            new Item.Properties().food(Foods.SWEET_BERRIES).compostable(ContextIntProviders.COMPOSTABLE_LOW));
    public static final Item WHEAT = item("wheat", new Item.Properties().compostable(ContextIntProviders.COMPOSTABLE_MEDIUM));
    /**
     * These foods, down to PORKCHOP, get no food or consumable component here, so they can't be
     * eaten and give a use duration of 0, unlike the game.
     */
    public static final Item APPLE = item("apple", new Item.Properties());
    public static final Item BREAD = item("bread", new Item.Properties());
    public static final Item CARROT = item("carrot", new Item.Properties());
    public static final Item MELON_SLICE = item("melon_slice", new Item.Properties());
    public static final Item SUGAR = item("sugar", new Item.Properties());
    public static final Item BEEF = item("beef", new Item.Properties());
    public static final Item CHICKEN = item("chicken", new Item.Properties());
    public static final Item COD = item("cod", new Item.Properties());
    public static final Item MUTTON = item("mutton", new Item.Properties());
    public static final Item PORKCHOP = item("porkchop", new Item.Properties());
    public static final Item BONE = item("bone", new Item.Properties());
    public static final Item BONE_MEAL = item("bone_meal", new Item.Properties());
    public static final Item BOWL = item("bowl", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item GLASS_BOTTLE = item("glass_bottle", new Item.Properties());
    public static final Item HONEYCOMB = item("honeycomb", new Item.Properties());
    /**
     * The honey bottle, potion and milk bucket carry no consumable component here, so none of them
     * can be drunk as in the game.
     */
    public static final Item HONEY_BOTTLE = item("honey_bottle", new Item.Properties().craftRemainder(GLASS_BOTTLE).stacksTo(16));
    public static final Item POTION = item("potion", new Item.Properties().stacksTo(1));
    public static final Item SPLASH_POTION = item("splash_potion", new Item.Properties().stacksTo(1));
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    /**
     * These are plain items here, while the game's water and lava buckets place their fluid.
     */
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = item("lava_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item MILK_BUCKET = item("milk_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item POWDER_SNOW_BUCKET = item("powder_snow_bucket", new Item.Properties().stacksTo(1));
    public static final Item CLOCK = item("clock", new Item.Properties());
    public static final Item COMPASS = item("compass", new Item.Properties());
    public static final Item BRUSH = item("brush", new Item.Properties().durability(64));
    public static final Item SHEARS = item("shears", new Item.Properties().durability(238));
    /**
     * Tools and armor carry only durability here; the game's tool rules, attack attributes and
     * equippable slots are absent.
     */
    public static final Item IRON_AXE = item("iron_axe", new Item.Properties().durability(250));
    public static final Item IRON_HOE = item("iron_hoe", new Item.Properties().durability(250));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250));
    public static final Item IRON_HELMET = item("iron_helmet", new Item.Properties().durability(165));
    public static final Item GOLDEN_HELMET = item("golden_helmet", new Item.Properties().durability(77));
    public static final Item LEATHER_BOOTS = item("leather_boots", new Item.Properties().durability(65));
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    /** The sixteen dyes, e.g. "lime_dye". */
    public static final ByColor DYE = new ByColor(color -> item(color.getSerializedName() + "_dye", new Item.Properties()));
    /** The sixteen beds, e.g. "red_bed" (plain items here). */
    public static final ByColor BED = new ByColor(color -> item(color.getSerializedName() + "_bed", new Item.Properties().stacksTo(1)));

    static {
        // The vanilla items the mod names only by id (the blackout's souvenirs).
        for (String name : List.of("string", "feather", "egg", "white_wool", "lead", "wheat_seeds", "potato", "flower_pot",
                "vine", "kelp", "lily_pad")) {
            // All of these are plain items that stack to the default here, though in the game many
            // place blocks and eggs stack only to 16.
            item(name, new Item.Properties());
        }
        for (Block flower : List.of(Blocks.CORNFLOWER, Blocks.DANDELION, Blocks.POPPY)) {
            block(BuiltInRegistries.BLOCK.getKey(flower).getPath(), flower, new Item.Properties());
        }
    }

    private Items() {
    }

    private static Item.Properties woodFuel() {
        return new Item.Properties().cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_BLOCKS);
    }

    private static Item item(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item block(String name, Block block, Item.Properties properties) {
        return register(name, p -> new BlockItem(block, p), properties.useBlockDescriptionPrefix());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** One item per dye color. */
    public static final class ByColor {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        private ByColor(Function<DyeColor, Item> factory) {
            for (DyeColor color : DyeColor.values()) {
                items.put(color, factory.apply(color));
            }
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }

        public Item red() {
            return pick(DyeColor.RED);
        }
    }
}
