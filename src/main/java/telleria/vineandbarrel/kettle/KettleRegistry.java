/*
 * Registers every brew kettle block, item, block entity, menu, recipe piece, data component,
 * particle and sound under the "vineandbarrel" namespace, and maps between the kettle's oxidation
 * and wax variants. A static loop makes eight block variants per oxidation stage and keeps their
 * holders in per-stage maps. The lookup helpers read those maps and call get() on the holders, so
 * they only work once register() has run and the registries are filled. The conversions go through
 * the single kettle block: singleOf turns parts and chimneys into it, and the other helpers start
 * from it.
 */
package telleria.vineandbarrel.kettle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredBlock;
import telleria.vineandbarrel.platform.registry.DeferredHolder;
import telleria.vineandbarrel.platform.registry.DeferredItem;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.jspecify.annotations.Nullable;

/** Deferred holders for everything the brew kettle contributes to the registries. */
public final class KettleRegistry {
    /**
     * Every register below uses the same namespace, so all ids come out as "vineandbarrel:<name>".
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vineandbarrel");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vineandbarrel");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vineandbarrel");
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
        DeferredRegister.create(Registries.MENU, "vineandbarrel");
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
        DeferredRegister.create(Registries.RECIPE_TYPE, "vineandbarrel");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "vineandbarrel");
    public static final DeferredRegister<RecipeDisplay.Type<?>> RECIPE_DISPLAYS =
        DeferredRegister.create(Registries.RECIPE_DISPLAY, "vineandbarrel");
    public static final DeferredRegister<RecipeBookCategory> RECIPE_BOOK_CATEGORIES =
        DeferredRegister.create(Registries.RECIPE_BOOK_CATEGORY, "vineandbarrel");
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "vineandbarrel");
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "vineandbarrel");
    public static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(Registries.SOUND_EVENT, "vineandbarrel");

    /** One kettle per oxidation stage; all share a single block entity type. */
    private static final String[] PREFIX = {"", "exposed_", "weathered_", "oxidized_"};
    /**
     * These maps are declared above the static block on purpose: static initializers run in text
     * order, so the loop would hit null maps if they came later.
     */
    public static final Map<WeatherState, DeferredBlock<WeatheringBrewKettleBlock>> KETTLES = new EnumMap<>(WeatherState.class);
    public static final Map<WeatherState, DeferredBlock<BrewKettleBlock>> WAXED_KETTLES = new EnumMap<>(WeatherState.class);
    public static final Map<WeatherState, DeferredItem<BrewKettleItem>> KETTLE_ITEMS = new EnumMap<>(WeatherState.class);
    public static final Map<WeatherState, DeferredItem<BrewKettleItem>> WAXED_KETTLE_ITEMS = new EnumMap<>(WeatherState.class);
    /** Multiblock footprint parts, per oxidation stage, with a separate waxed set. */
    public static final Map<WeatherState, DeferredBlock<WeatheringBrewKettlePartBlock>> PARTS = new EnumMap<>(WeatherState.class);
    public static final Map<WeatherState, DeferredBlock<BrewKettlePartBlock>> WAXED_PARTS = new EnumMap<>(WeatherState.class);
    /** Multiblock chimney blocks, per oxidation stage and wax state. */
    public static final Map<WeatherState, DeferredBlock<KettleChimneyBlock>> CHIMNEYS = new EnumMap<>(WeatherState.class);
    public static final Map<WeatherState, DeferredBlock<KettleChimneyBlock>> WAXED_CHIMNEYS = new EnumMap<>(WeatherState.class);

    static {
        for (WeatherState stage : WeatherState.values()) {
            // PREFIX is indexed by ordinal, which matches WeatherState's four stages in order; for
            // WEATHERED (ordinal 2) this gives "weathered_brew_kettle", then
            // "waxed_weathered_brew_kettle", "weathered_brew_kettle_part",
            // "weathered_brew_kettle_chimney" and so on.
            String name = PREFIX[stage.ordinal()] + "brew_kettle";
            DeferredBlock<WeatheringBrewKettleBlock> block = BLOCKS.registerBlock(
                name, p -> new WeatheringBrewKettleBlock(stage, p), () -> kettleProperties(stage));
            DeferredBlock<BrewKettleBlock> waxed = BLOCKS.registerBlock(
                "waxed_" + name, p -> new BrewKettleBlock(stage, p), () -> kettleProperties(stage));
            KETTLES.put(stage, block);
            WAXED_KETTLES.put(stage, waxed);
            // The item factories call block.get() only when the item is built, which relies on the
            // block holder already being resolvable; register() registers BLOCKS before ITEMS.
            KETTLE_ITEMS.put(stage, ITEMS.registerItem(name,
                p -> new BrewKettleItem(block.get(), p),
                p -> p.stacksTo(1).useBlockDescriptionPrefix()));
            WAXED_KETTLE_ITEMS.put(stage, ITEMS.registerItem("waxed_" + name,
                p -> new BrewKettleItem(waxed.get(), p),
                p -> p.stacksTo(1).useBlockDescriptionPrefix()));
            // Parts and chimneys use partProperties, so unlike the kettle itself they cannot be
            // pushed and drop nothing.
            PARTS.put(stage, BLOCKS.registerBlock(name + "_part",
                p -> new WeatheringBrewKettlePartBlock(stage, p), () -> partProperties(stage)));
            WAXED_PARTS.put(stage, BLOCKS.registerBlock("waxed_" + name + "_part",
                p -> new BrewKettlePartBlock(stage, p), () -> partProperties(stage)));
            // The boolean passed to KettleChimneyBlock is the only difference between the plain
            // and waxed chimney of a stage.
            CHIMNEYS.put(stage, BLOCKS.registerBlock(name + "_chimney",
                p -> new KettleChimneyBlock(stage, false, p), () -> partProperties(stage)));
            WAXED_CHIMNEYS.put(stage, BLOCKS.registerBlock("waxed_" + name + "_chimney",
                p -> new KettleChimneyBlock(stage, true, p), () -> partProperties(stage)));
        }
    }

    /**
     * The valid block set holds the eight kettle blocks and the eight part blocks; chimney blocks
     * are not in it.
     */
    public static final Supplier<BlockEntityType<BrewKettleBlockEntity>> BREW_KETTLE_BE =
        BLOCK_ENTITY_TYPES.register("brew_kettle", () -> {
            // Kettle blocks and multiblock parts share the kettle's block entity type.
            Set<Block> valid = new HashSet<>(allKettleBlocks());
            valid.addAll(allPartBlocks());
            return new BlockEntityType<>(BrewKettleBlockEntity::new, valid);
        });
    public static final Supplier<MenuType<BrewKettleMenu>> BREW_KETTLE_MENU =
        MENU_TYPES.register("brew_kettle", () -> Services.PLATFORM.blockMenuType(BrewKettleMenu::new));

    /**
     * toString gives the type its namespaced id as text.
     */
    public static final Supplier<RecipeType<BrewingRecipe>> BREWING = RECIPE_TYPES.register("brewing", () -> new RecipeType<>() {
        @Override
        public String toString() {
            return "vineandbarrel:brewing";
        }
    });
    public static final Supplier<RecipeSerializer<BrewingRecipe>> BREWING_SERIALIZER =
        RECIPE_SERIALIZERS.register("brewing", () -> new RecipeSerializer<>(BrewingRecipe.CODEC, BrewingRecipe.STREAM_CODEC));
    public static final Supplier<RecipeDisplay.Type<BrewingRecipeDisplay>> BREWING_DISPLAY =
        RECIPE_DISPLAYS.register("brewing", () -> BrewingRecipeDisplay.TYPE);
    /**
     * Four recipe book categories for brewing: a search tab plus juices, worts and miscellaneous.
     */
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> BREWING_SEARCH = RECIPE_BOOK_CATEGORIES.register("brewing_search", RecipeBookCategory::new);
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> BREWING_JUICES = RECIPE_BOOK_CATEGORIES.register("brewing_juices", RecipeBookCategory::new);
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> BREWING_WORTS = RECIPE_BOOK_CATEGORIES.register("brewing_worts", RecipeBookCategory::new);
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> BREWING_MISC = RECIPE_BOOK_CATEGORIES.register("brewing_misc", RecipeBookCategory::new);

    /**
     * Kettle contents are saved with the item, sent to clients, and their encoding is cached.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KettleContents>> KETTLE_CONTENTS =
        DATA_COMPONENTS.registerComponentType("kettle_contents", builder -> builder
            .persistent(KettleContents.CODEC)
            .networkSynchronized(KettleContents.STREAM_CODEC)
            .cacheEncoding());

    /**
     * The empty anonymous subclass is needed because SimpleParticleType's constructor is
     * protected; true lets these particles override the client's particle limiter.
     */
    public static final Supplier<SimpleParticleType> STEAM =
        PARTICLE_TYPES.register("steam", () -> new SimpleParticleType(true) {});

    /**
     * Each sound uses the same string for its registry name and its sound id, with a variable
     * range.
     */
    public static final Supplier<SoundEvent> BOIL = sound("block.brew_kettle.boil");
    public static final Supplier<SoundEvent> BOIL_BREW = sound("block.brew_kettle.boil_brew");
    public static final Supplier<SoundEvent> LID_OPEN = sound("block.brew_kettle.open");
    public static final Supplier<SoundEvent> LID_CLOSE = sound("block.brew_kettle.close");
    public static final Supplier<SoundEvent> BREW_FINISHED = sound("block.brew_kettle.finish");

    private static BlockBehaviour.Properties kettleProperties(WeatherState stage) {
        return BlockBehaviour.Properties.of()
            .mapColor(switch (stage) {
                case UNAFFECTED -> MapColor.COLOR_ORANGE;
                case EXPOSED -> MapColor.TERRACOTTA_LIGHT_GRAY;
                case WEATHERED -> MapColor.WARPED_STEM;
                case OXIDIZED -> MapColor.WARPED_NYLIUM;
            })
            .strength(0.5f, 6f)
            .sound(SoundType.COPPER)
            .noOcclusion();
    }

    /** Kettle properties, but immovable by pistons and without loot. */
    private static BlockBehaviour.Properties partProperties(WeatherState stage) {
        return kettleProperties(stage).pushReaction(PushReaction.IMMOVEABLE).noLootTable();
    }

    /**
     * Unwaxed parts come first, then waxed ones, each in stage order, because EnumMap iterates by
     * ordinal.
     */
    public static List<Block> allPartBlocks() {
        List<Block> parts = new ArrayList<>();
        PARTS.values().forEach(holder -> parts.add(holder.get()));
        WAXED_PARTS.values().forEach(holder -> parts.add(holder.get()));
        return parts;
    }

    public static List<Block> allChimneyBlocks() {
        List<Block> chimneys = new ArrayList<>();
        CHIMNEYS.values().forEach(holder -> chimneys.add(holder.get()));
        WAXED_CHIMNEYS.values().forEach(holder -> chimneys.add(holder.get()));
        return chimneys;
    }

    /** The single kettle block matching a part or chimney's stage and wax state; other blocks are returned as is. */
    public static Block singleOf(Block block) {
        // Parts and chimneys carry their own stage and wax flag, which pick the matching single
        // kettle; any other block, such as a kettle, passes through unchanged.
        if (block instanceof BrewKettlePartBlock part)
            return (part.isWaxed() ? WAXED_KETTLES : KETTLES).get(part.getWeatherState()).get();
        if (block instanceof KettleChimneyBlock chimney)
            return (chimney.isWaxed() ? WAXED_KETTLES : KETTLES).get(chimney.getWeatherState()).get();
        return block;
    }

    /** The chimney block with the kettle's stage and wax state. */
    public static Block chimneyOf(Block single) {
        // The cast requires the input to be a kettle, a part or a chimney; any other block throws
        // here.
        BrewKettleBlock kettle = (BrewKettleBlock) singleOf(single);
        return (kettle.isWaxed() ? WAXED_CHIMNEYS : CHIMNEYS).get(kettle.getWeatherState()).get();
    }

    /** The same wax state and stage on the multiblock footprint part. */
    public static Block partOf(Block single) {
        // Part blocks pass through unchanged; any other input must be a kettle block, or the cast
        // throws.
        if (single instanceof BrewKettlePartBlock) return single;
        BrewKettleBlock kettle = (BrewKettleBlock) single;
        return (kettle.isWaxed() ? WAXED_PARTS : PARTS).get(kettle.getWeatherState()).get();
    }

    /** The unwaxed kettle one oxidation stage further, or null. */
    public static @Nullable Block nextStage(Block single) {
        // The OXIDIZED check keeps ordinal + 1 inside values(); for example EXPOSED (1) becomes
        // WEATHERED (2). Waxed kettles and non-kettle blocks give null.
        return single instanceof BrewKettleBlock kettle && !kettle.isWaxed()
            && kettle.getWeatherState() != WeatherState.OXIDIZED
            ? KETTLES.get(WeatherState.values()[kettle.getWeatherState().ordinal() + 1]).get()
            : null;
    }

    /** The waxed kettle of the same stage, or null. */
    public static @Nullable Block waxedOf(Block single) {
        // A kettle that is already waxed gives null, as does any other block.
        return single instanceof BrewKettleBlock kettle && !kettle.isWaxed()
            ? WAXED_KETTLES.get(kettle.getWeatherState()).get() : null;
    }

    /** The same kind one oxidation stage younger or unwaxed, or null. */
    public static @Nullable Block scrapedOf(Block single) {
        if (!(single instanceof BrewKettleBlock kettle)) return null;
        // Scraping a waxed kettle first removes the wax and keeps the stage; only unwaxed kettles
        // lose a stage, so OXIDIZED (3) becomes WEATHERED (2), and UNAFFECTED gives null.
        if (kettle.isWaxed()) return KETTLES.get(kettle.getWeatherState()).get();
        return kettle.getWeatherState() == WeatherState.UNAFFECTED
            ? null : KETTLES.get(WeatherState.values()[kettle.getWeatherState().ordinal() - 1]).get();
    }

    public static List<Block> allKettleBlocks() {
        List<Block> blocks = new ArrayList<>();
        KETTLES.values().forEach(holder -> blocks.add(holder.get()));
        WAXED_KETTLES.values().forEach(holder -> blocks.add(holder.get()));
        return blocks;
    }

    /**
     * Same order as allKettleBlocks: unwaxed items first, then waxed, each by stage.
     */
    public static List<Item> allKettleItems() {
        List<Item> items = new ArrayList<>();
        KETTLE_ITEMS.values().forEach(holder -> items.add(holder.get()));
        WAXED_KETTLE_ITEMS.values().forEach(holder -> items.add(holder.get()));
        return items;
    }

    /** The unoxidized kettle. */
    public static Block kettle() {
        // Only the unaffected, unwaxed variant is returned; kettleItem below does the same for the
        // item.
        return KETTLES.get(WeatherState.UNAFFECTED).get();
    }

    public static Item kettleItem() {
        return KETTLE_ITEMS.get(WeatherState.UNAFFECTED).get();
    }

    private static Supplier<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id(name)));
    }

    private KettleRegistry() {}

    /**
     * Registers each deferred register once; BaseItems' item register is included here as well.
     */
    public static void register() {
        BLOCKS.register();
        ITEMS.register();
        // BaseItems.ITEMS is a register from another class, started alongside the kettle's own.
        BaseItems.ITEMS.register();
        BLOCK_ENTITY_TYPES.register();
        MENU_TYPES.register();
        RECIPE_TYPES.register();
        RECIPE_SERIALIZERS.register();
        RECIPE_DISPLAYS.register();
        RECIPE_BOOK_CATEGORIES.register();
        DATA_COMPONENTS.register();
        PARTICLE_TYPES.register();
        SOUNDS.register();
    }
}
