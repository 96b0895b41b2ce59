/*
 * Defines tag keys for blocks, items and biomes, plus namespace strings and one plain identifier,
 * covering both the mod's own namespace and the namespaces of other mods. The three private
 * factories do nothing more than pair a registry with an identifier. The contents of each tag come
 * from data files, not from this class. For that reason a key in another mod's namespace can be
 * built without any of that mod's classes. All keys are created once, during class initialization,
 * and a malformed namespace or path would fail there.
 */
package telleria.vineandbarrel.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public final class VBTags {

    private VBTags() {}

    /**
     * The three factories differ only in the registry key, and that key decides which lookups
     * accept the tag, so a block tag and an item tag with the same path, such as wild_crops, stay
     * distinct keys.
     */
    private static TagKey<Block> block(String namespace, String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private static TagKey<Item> item(String namespace, String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private static TagKey<Biome> biome(String namespace, String path) {
        return TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath(namespace, path));
    }

    /**
     * Block tags in the mod's own namespace; each path here has to match the path of a tag data
     * file, or the tag has no members to match.
     */
    public static final TagKey<Block> CAMPFIRE_SIGNAL_SMOKE = block("vineandbarrel", "campfire_signal_smoke");
    public static final TagKey<Block> WILD_CROPS = block("vineandbarrel", "wild_crops");
    public static final TagKey<Block> HAY_BALES = block("vineandbarrel", "hay_bales");
    public static final TagKey<Block> VINE_SUPPORTS = block("vineandbarrel", "vine_supports");
    public static final TagKey<Block> MAKESHIFT_VINE_SUPPORTS = block("vineandbarrel", "makeshift_vine_supports");

    /**
     * Paths may contain slashes, as in grapes/red and grapes/white, which groups both colours
     * under one grapes directory in the data.
     */
    public static final TagKey<Item> RED_GRAPES = item("vineandbarrel", "grapes/red");
    public static final TagKey<Item> WHITE_GRAPES = item("vineandbarrel", "grapes/white");
    /**
     * The item counterpart of the WILD_CROPS block tag; the suffix only keeps the two Java names
     * apart, since both use the path wild_crops.
     */
    public static final TagKey<Item> WILD_CROPS_ITEM = item("vineandbarrel", "wild_crops");
    public static final TagKey<Item> STRAW = item("vineandbarrel", "straw");
    public static final TagKey<Item> STRAW_HARVESTERS = item("vineandbarrel", "straw_harvesters");

    /**
     * Each wild plant gets three biome tags, named whitelist, blacklist and extra; nothing in this
     * class reads them, so how the three combine is up to the code that consumes them.
     */
    public static final TagKey<Biome> WILD_GRAPES_WHITELIST = biome("vineandbarrel", "wild_grapes_whitelist");
    public static final TagKey<Biome> WILD_GRAPES_BLACKLIST = biome("vineandbarrel", "wild_grapes_blacklist");
    public static final TagKey<Biome> WILD_GRAPES_EXTRA = biome("vineandbarrel", "wild_grapes_extra");
    public static final TagKey<Biome> WILD_WHITE_GRAPES_WHITELIST = biome("vineandbarrel", "wild_white_grapes_whitelist");
    public static final TagKey<Biome> WILD_WHITE_GRAPES_BLACKLIST = biome("vineandbarrel", "wild_white_grapes_blacklist");
    public static final TagKey<Biome> WILD_WHITE_GRAPES_EXTRA = biome("vineandbarrel", "wild_white_grapes_extra");
    public static final TagKey<Biome> WILD_HOPS_WHITELIST = biome("vineandbarrel", "wild_hops_whitelist");
    public static final TagKey<Biome> WILD_HOPS_BLACKLIST = biome("vineandbarrel", "wild_hops_blacklist");
    public static final TagKey<Biome> WILD_HOPS_EXTRA = biome("vineandbarrel", "wild_hops_extra");
    public static final TagKey<Biome> WILD_BARLEY_WHITELIST = biome("vineandbarrel", "wild_barley_whitelist");
    public static final TagKey<Biome> WILD_BARLEY_BLACKLIST = biome("vineandbarrel", "wild_barley_blacklist");
    public static final TagKey<Biome> WILD_BARLEY_EXTRA = biome("vineandbarrel", "wild_barley_extra");

    /**
     * Every FD_ key below reuses this namespace string, so changing the id needs only one edit.
     */
    public static final String FARMERS_DELIGHT = "farmersdelight";

    /**
     * Keys in another mod's namespace; building them needs none of that mod's classes, only
     * matching names.
     */
    public static final TagKey<Block> FD_ROPES = block(FARMERS_DELIGHT, "ropes");
    public static final TagKey<Block> FD_CAMPFIRE_SIGNAL_SMOKE = block(FARMERS_DELIGHT, "campfire_signal_smoke");
    public static final TagKey<Block> FD_WILD_CROPS = block(FARMERS_DELIGHT, "wild_crops");
    public static final TagKey<Item> FD_WILD_CROPS_ITEM = item(FARMERS_DELIGHT, "wild_crops");
    public static final TagKey<Item> FD_STRAW_HARVESTERS = item(FARMERS_DELIGHT, "straw_harvesters");
    public static final TagKey<Block> FD_FEASTS = block(FARMERS_DELIGHT, "feasts");
    public static final TagKey<Block> FD_TOMATO_SUPPORTS = block(FARMERS_DELIGHT, "tomato_supports");
    public static final TagKey<Item> FD_FEASTS_ITEM = item(FARMERS_DELIGHT, "feasts");

    /**
     * An Identifier, not a TagKey: it names one registry entry rather than a group, so it has to
     * be looked up in a registry to resolve.
     */
    public static final Identifier FD_ROPE = Identifier.fromNamespaceAndPath(FARMERS_DELIGHT, "rope");

    /**
     * Only a namespace string; no key in this class is built from it.
     */
    public static final String KALEIDOSCOPE_TAVERN = "kaleidoscope_tavern";

    public static final String SERENE_SEASONS = "sereneseasons";

    /**
     * Block and item tags share the same path for each season, and only spring, summer and autumn
     * are defined here.
     */
    public static final TagKey<Block> SEASONS_SPRING_CROPS = block(SERENE_SEASONS, "spring_crops");
    public static final TagKey<Block> SEASONS_SUMMER_CROPS = block(SERENE_SEASONS, "summer_crops");
    public static final TagKey<Block> SEASONS_AUTUMN_CROPS = block(SERENE_SEASONS, "autumn_crops");
    public static final TagKey<Item> SEASONS_SPRING_CROPS_ITEM = item(SERENE_SEASONS, "spring_crops");
    public static final TagKey<Item> SEASONS_SUMMER_CROPS_ITEM = item(SERENE_SEASONS, "summer_crops");
    public static final TagKey<Item> SEASONS_AUTUMN_CROPS_ITEM = item(SERENE_SEASONS, "autumn_crops");
}
