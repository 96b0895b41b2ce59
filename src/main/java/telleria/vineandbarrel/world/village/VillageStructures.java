/*
 * Wires the mod's taverns and farm crops into vanilla village generation, and finds taverns in a
 * generated world. At server start, apply edits the live template pool and processor list
 * registries. Each tavern layout goes into its village type's houses pool with its weight and a
 * dressing processor tied to its cellar template and floor block. A crop processor is put at the
 * front of each type's farm and zombie processor lists. Both steps skip work already done, so
 * repeated calls add nothing. oneTavernPerVillage filters pool candidates against the pieces
 * already placed, while villageAt and inTavern locate a tavern including the cellar region
 * CELLAR_HEIGHT blocks below its box.
 */
package telleria.vineandbarrel.world.village;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.registry.VBBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class VillageStructures {

    /**
     * One tavern variant; weight is how many copies of the piece go into the houses pool, so it
     * sets the odds against the pool's other entries.
     */
    public record TavernLayout(VillageType type, String name, int weight) {
        /** The house piece placed into the village's houses pool */
        public Identifier id() {
            return VineAndBarrel.id("village/" + type.id() + "/houses/" + name);
        }

        /** The cellar template placed beneath it */
        public Identifier cellarId() {
            // The cellar shares its name with the house piece, which pairs each house with its
            // cellar; apply hands this id to the dressing processor.
            return VineAndBarrel.id("village/" + type.id() + "/tavern_cellars/" + name);
        }
    }

    /**
     * Used both to grow a tavern's box downward in withCellar and as the depth of villageAt's
     * upward scan, so changing it moves both together.
     */
    public static final int CELLAR_HEIGHT = 10;

    /**
     * Must stay above TAVERN_WEIGHTS, since static fields initialize in text order and that map
     * reads this list through taverns(); for example PLAINS sums to 60 + 30 = 90 and SAVANNA to 45
     * + 145 = 190. VillageType.tavern takes the first entry of a type, so order within a type
     * matters.
     */
    public static final List<TavernLayout> TAVERNS = List.of(
            new TavernLayout(VillageType.PLAINS, "plains_tavern_1", 60),
            new TavernLayout(VillageType.PLAINS, "plains_tavern_2", 30),
            new TavernLayout(VillageType.DESERT, "desert_tavern_1", 16),
            new TavernLayout(VillageType.DESERT, "desert_tavern_2", 36),
            new TavernLayout(VillageType.SAVANNA, "savanna_tavern_1", 45),
            new TavernLayout(VillageType.SAVANNA, "savanna_tavern_2", 145),
            new TavernLayout(VillageType.SNOWY, "snowy_tavern_1", 5),
            new TavernLayout(VillageType.SNOWY, "snowy_tavern_2", 46),
            new TavernLayout(VillageType.TAIGA, "taiga_tavern_1", 15),
            new TavernLayout(VillageType.TAIGA, "taiga_tavern_2", 60));

    /** The {@link #TAVERNS taverns} of one village type */
    public static List<TavernLayout> taverns(VillageType type) {
        // Builds a new list on every call, keeping the order of TAVERNS.
        return TAVERNS.stream().filter(tavern -> tavern.type() == type).toList();
    }

    /** Combined pool weight of each village's taverns */
    public static final Map<VillageType, Integer> TAVERN_WEIGHTS = Arrays.stream(VillageType.values())
            .collect(Collectors.toUnmodifiableMap(
                    type -> type,
                    type -> taverns(type).stream().mapToInt(TavernLayout::weight).sum()));

    /** Every village type that has a tavern */
    public static final List<VillageType> TAVERN_TYPES = List.of(VillageType.values());

    /** Processor list applied to each village's tavern piece */
    private static final Map<VillageType, Identifier> TAVERN_PROCESSORS = Map.of(
            VillageType.PLAINS, Identifier.withDefaultNamespace("mossify_10_percent"),
            VillageType.DESERT, Identifier.withDefaultNamespace("empty"),
            VillageType.SAVANNA, Identifier.withDefaultNamespace("empty"),
            VillageType.SNOWY, Identifier.withDefaultNamespace("empty"),
            VillageType.TAIGA, Identifier.withDefaultNamespace("mossify_10_percent"));

    /**
     * The decoration processor for a village's taverns: flowers, potted plants
     * and two sets of dye colors.
     */
    public static TavernDressingProcessor dressing(VillageType type) {
        // The switch covers every VillageType, and each call builds a new processor, which apply
        // then binds to one tavern's cellar and floor.
        return switch (type) {
            case PLAINS -> new TavernDressingProcessor(
                    List.of(Blocks.POPPY, Blocks.DANDELION, Blocks.AZURE_BLUET, Blocks.OXEYE_DAISY,
                            Blocks.CORNFLOWER, Blocks.RED_TULIP, Blocks.ORANGE_TULIP, Blocks.PINK_TULIP),
                    List.of(Blocks.POTTED_POPPY, Blocks.POTTED_DANDELION, Blocks.POTTED_AZURE_BLUET,
                            Blocks.POTTED_OXEYE_DAISY, Blocks.POTTED_CORNFLOWER),
                    List.of(DyeColor.RED, DyeColor.YELLOW, DyeColor.GREEN, DyeColor.BLUE, DyeColor.ORANGE),
                    List.of(DyeColor.WHITE, DyeColor.YELLOW, DyeColor.RED, DyeColor.ORANGE));
            // Desert taverns get no loose flowers, only the potted ones.
            case DESERT -> new TavernDressingProcessor(
                    List.of(),
                    List.of(Blocks.POTTED_CACTUS, Blocks.POTTED_DEAD_BUSH),
                    List.of(DyeColor.ORANGE, DyeColor.RED, DyeColor.CYAN, DyeColor.LIGHT_BLUE, DyeColor.YELLOW),
                    List.of(DyeColor.WHITE, DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.CYAN));
            case SAVANNA -> new TavernDressingProcessor(
                    List.of(Blocks.DANDELION, Blocks.POPPY, Blocks.ORANGE_TULIP, Blocks.OXEYE_DAISY, Blocks.RED_TULIP),
                    List.of(Blocks.POTTED_DANDELION, Blocks.POTTED_ORANGE_TULIP, Blocks.POTTED_ACACIA_SAPLING, Blocks.POTTED_RED_TULIP),
                    List.of(DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.RED, DyeColor.BROWN, DyeColor.LIME),
                    List.of(DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.RED, DyeColor.BROWN));
            case SNOWY -> new TavernDressingProcessor(
                    List.of(Blocks.LILY_OF_THE_VALLEY, Blocks.CORNFLOWER, Blocks.WHITE_TULIP, Blocks.AZURE_BLUET),
                    List.of(Blocks.POTTED_SPRUCE_SAPLING, Blocks.POTTED_LILY_OF_THE_VALLEY, Blocks.POTTED_FERN, Blocks.POTTED_BLUE_ORCHID),
                    List.of(DyeColor.BLUE, DyeColor.LIGHT_BLUE, DyeColor.WHITE, DyeColor.RED, DyeColor.CYAN),
                    List.of(DyeColor.WHITE, DyeColor.RED, DyeColor.LIGHT_BLUE, DyeColor.BLUE));
            case TAIGA -> new TavernDressingProcessor(
                    List.of(Blocks.CORNFLOWER, Blocks.LILY_OF_THE_VALLEY, Blocks.POPPY, Blocks.ALLIUM),
                    List.of(Blocks.POTTED_FERN, Blocks.POTTED_SPRUCE_SAPLING, Blocks.POTTED_RED_MUSHROOM, Blocks.POTTED_BROWN_MUSHROOM),
                    List.of(DyeColor.GREEN, DyeColor.BROWN, DyeColor.RED, DyeColor.PURPLE, DyeColor.BLACK),
                    List.of(DyeColor.WHITE, DyeColor.RED, DyeColor.BROWN, DyeColor.GREEN));
        };
    }

    /** A crop a farm piece may plant, with its chance */
    public record FarmCrop(Supplier<? extends Block> crop, float chance) {
    }

    /**
     * Crops planted by each village's farm and zombie-farm pieces
     */
    public static final Map<VillageType, List<FarmCrop>> FARM_CROPS = Map.of(
            VillageType.PLAINS, List.of(
                    new FarmCrop(VBBlocks.BARLEY, 0.10F),
                    new FarmCrop(VBBlocks.GRAPE_BUSH, 0.05F),
                    new FarmCrop(VBBlocks.HOP_BUSH, 0.05F),
                    new FarmCrop(VBBlocks.WHITE_GRAPE_BUSH, 0.03F)),
            VillageType.DESERT, List.of(
                    new FarmCrop(VBBlocks.GRAPE_BUSH, 0.08F),
                    new FarmCrop(VBBlocks.BARLEY, 0.05F)),
            VillageType.SAVANNA, List.of(
                    new FarmCrop(VBBlocks.BARLEY, 0.10F),
                    new FarmCrop(VBBlocks.GRAPE_BUSH, 0.08F)),
            VillageType.SNOWY, List.of(
                    new FarmCrop(VBBlocks.BARLEY, 0.10F),
                    new FarmCrop(VBBlocks.HOP_BUSH, 0.06F)),
            VillageType.TAIGA, List.of(
                    new FarmCrop(VBBlocks.BARLEY, 0.10F),
                    new FarmCrop(VBBlocks.HOP_BUSH, 0.08F),
                    new FarmCrop(VBBlocks.WHITE_GRAPE_BUSH, 0.04F))
    );

    private VillageStructures() {
    }

    /**
     * Queues the codecs of this package's two processor types under the "vineandbarrel" namespace;
     * nothing reaches the game registry until register() is called.
     */
    private static final DeferredRegister<MapCodec<? extends StructureProcessor>> PROCESSORS =
            DeferredRegister.create(Registries.STRUCTURE_PROCESSOR, "vineandbarrel");

    static {
        PROCESSORS.register("farm_crops", () -> FarmCropProcessor.CODEC);
        PROCESSORS.register("tavern_dressing", () -> TavernDressingProcessor.CODEC);
    }

    /**
     * Calling this first initializes the class, so the static block has already queued both codecs
     * before PROCESSORS.register() runs.
     */
    public static void register() {
        PROCESSORS.register();
    }

    public static void onServerAboutToStart(MinecraftServer server) {
        // Edits the registries loaded by this server, so the changes apply to that server's
        // worldgen data.
        apply(server.registryAccess());
    }

    // Adds the taverns to vanilla's village pools and the farm crops to its processor lists
    public static void apply(RegistryAccess access) {
        // Throws if either registry is absent from the access.
        Registry<StructureTemplatePool> pools = access.lookupOrThrow(Registries.TEMPLATE_POOL);
        Registry<StructureProcessorList> processorLists = access.lookupOrThrow(Registries.PROCESSOR_LIST);

        for (TavernLayout tavern : TAVERNS) {
            // The piece uses its type's processor list from TAVERN_PROCESSORS, plus the dressing
            // processor bound to the cellar id and the floor block's default state. TAVERN_FLOORS
            // is declared further down but is already set, since all static fields initialize
            // before any static method runs.
            addBuildingToPool(pools, processorLists, tavern.type().housesPool(), tavern.id(),
                    TAVERN_PROCESSORS.get(tavern.type()), tavern.weight(),
                    dressing(tavern.type()).withCellar(tavern.cellarId(),
                            TAVERN_FLOORS.get(tavern.type()).defaultBlockState()));
        }

        // Second pass: each type's farm and zombie lists each get the crops of FARM_CROPS.
        for (VillageType type : VillageType.values()) {
            for (Identifier listId : type.farmProcessorLists()) {
                // A separate processor is built for every list, even one that addProcessorToList
                // then leaves unchanged.
                addProcessorToList(processorLists, listId, farmCropProcessor(FARM_CROPS.get(type)));
            }
        }
    }

    /** Floor block used for each village's tavern cellar */
    private static final Map<VillageType, Block> TAVERN_FLOORS = Map.of(
            VillageType.PLAINS, Blocks.OAK_PLANKS,
            VillageType.DESERT, Blocks.SMOOTH_SANDSTONE,
            VillageType.SAVANNA, Blocks.ACACIA_PLANKS,
            VillageType.SNOWY, Blocks.SPRUCE_PLANKS,
            VillageType.TAIGA, Blocks.SPRUCE_PLANKS);

    /**
     * Inserts a village building piece into a village's house pool, unless the pool
     * is missing or already holds it.
     * Extra processors are appended to a copy of the named list, held directly by this piece.
     */
    public static void addBuildingToPool(Registry<StructureTemplatePool> pools, Registry<StructureProcessorList> processorLists,
                                         Identifier housesPool, Identifier building, Identifier processorList, int weight,
                                         StructureProcessor... extraProcessors) {
        StructureTemplatePool pool = pools.getValue(housesPool);
        // A missing pool only logs a warning, whereas a missing processor list below throws.
        if (pool == null) {
            VineAndBarrel.LOGGER.warn("Village pool {} is missing, so {} is not added", housesPool, building);
            return;
        }

        // This check reads rawTemplates, which the end of this method extends, so a second apply
        // returns here for every tavern already added.
        if (pool.rawTemplates.stream().anyMatch(entry -> isTemplate(entry.getFirst(), building))) {
            return;
        }

        // The named list must exist; getOrThrow throws otherwise.
        Holder<StructureProcessorList> processors = processorLists.getOrThrow(ResourceKey.create(Registries.PROCESSOR_LIST, processorList));
        // Extras are copied into a new list behind a direct holder, so the registered list that
        // other pieces share stays unchanged. With no extras, the registry's own holder is used as
        // is.
        if (extraProcessors.length > 0) {
            List<StructureProcessor> combined = new ArrayList<>(processors.value().list());
            combined.addAll(List.of(extraProcessors));
            processors = Holder.direct(new StructureProcessorList(combined));
        }

        // Rigid projection keeps the template's own shape rather than following the terrain, and
        // waterlogging of its blocks is ignored.
        SinglePoolElement piece = SinglePoolElement.single(building.toString(), processors, LiquidSettings.IGNORE_WATERLOGGING)
                .apply(StructureTemplatePool.Projection.RIGID);

        // templates holds one entry per unit of weight, so weight 60 adds 60 copies. A weight of
        // zero or less adds none, yet the raw pair below is still recorded, so later calls still
        // count the piece as present.
        for (int i = 0; i < weight; i++) {
            pool.templates.add(piece);
        }
        // Builds a fresh list and reassigns it rather than adding to the pool's existing list
        // object.
        List<Pair<StructurePoolElement, Integer>> rawTemplates = new ArrayList<>(pool.rawTemplates);
        rawTemplates.add(new Pair<>(piece, weight));
        pool.rawTemplates = rawTemplates;
    }

    public static boolean isTemplate(StructurePoolElement element, Identifier template) {
        // Only single elements can match; list, feature and empty elements never do.
        return element instanceof SinglePoolElement single && single.getTemplateLocation().equals(template);
    }

    /**
     * Whether {@code element} is this village's tavern.
     * Also matches the legacy {@code <name>_tavern} template.
     */
    public static boolean isTavern(StructurePoolElement element, VillageType type) {
        // Matches any of the type's current layouts or the legacy id. type.taverns() rebuilds its
        // list from TAVERNS on each call.
        return element instanceof SinglePoolElement pool
                && (type.taverns().contains(pool.getTemplateLocation())
                || type.legacyTavern().equals(pool.getTemplateLocation()));
    }

    /** Whether {@code element} is any village's tavern. */
    public static boolean isTavern(StructurePoolElement element) {
        // The instanceof test lets other element kinds fail before the five per-type checks.
        return element instanceof SinglePoolElement && Arrays.stream(VillageType.values())
                .anyMatch(type -> isTavern(element, type));
    }

    /**
     * Returns the candidates with their taverns removed once a tavern has been placed,
     * so a village gets no more than one.
     */
    public static List<StructurePoolElement> oneTavernPerVillage(List<StructurePoolElement> candidates, List<?> placed) {
        // Returns the very same list instance when there is nothing to remove, so callers must not
        // assume they get a copy.
        if (candidates.stream().noneMatch(VillageStructures::isTavern)) {
            return candidates;
        }
        // Pieces of other classes in placed are ignored. For example, candidates [house, T] with
        // T's piece already placed yields [house].
        for (Object piece : placed) {
            if (piece instanceof PoolElementStructurePiece pool && isTavern(pool.getElement())) {
                // Filters a copy, leaving the caller's candidate list untouched.
                List<StructurePoolElement> kept = new ArrayList<>(candidates);
                kept.removeIf(VillageStructures::isTavern);
                return kept;
            }
        }
        return candidates;
    }

    /**
     * The tavern's bounding box grown down over its cellar.
     */
    public static BoundingBox withCellar(BoundingBox tavern) {
        // Only the bottom moves: a tavern spanning Y 64 to 75 becomes Y 54 to 75.
        return new BoundingBox(
                tavern.minX(),
                tavern.minY() - CELLAR_HEIGHT,
                tavern.minZ(),
                tavern.maxX(),
                tavern.maxY(),
                tavern.maxZ());
    }

    /**
     * The village at this point, counting a tavern's cellar, which lies below the piece's bounding box.
     * If no village piece is here, the positions above are searched for a village whose tavern holds the point.
     */
    public static StructureStart villageAt(ServerLevel level, BlockPos pos) {
        StructureManager structures = level.structureManager();
        // A direct hit needs a village piece whose box contains pos, whether or not that piece is
        // a tavern.
        StructureStart village = structures.getStructureWithPieceAt(pos, StructureTags.VILLAGE);
        if (village.isValid()) {
            return village;
        }
        // Look upwards through the cellar's height for the tavern piece above it
        for (int above = 1; above <= CELLAR_HEIGHT; above++) {
            // For a point at Y 58 under a tavern whose box starts at Y 64, the scan reaches the
            // tavern at above = 6.
            StructureStart cellared = structures.getStructureWithPieceAt(pos.above(above), StructureTags.VILLAGE);
            // The village found above must also own a tavern whose grown box holds pos; otherwise
            // any village piece up to ten blocks overhead would claim the point.
            if (cellared.isValid() && tavernPieceAt(cellared, pos) != null) {
                return cellared;
            }
        }
        // Signals no village with the invalid start instead of null.
        return StructureStart.INVALID_START;
    }

    /** Whether {@code pos} is inside a tavern */
    public static boolean inTavern(ServerLevel level, BlockPos pos) {
        StructureStart village = villageAt(level, pos);
        // Both calls test the grown box, so this is true inside the tavern and anywhere in the
        // CELLAR_HEIGHT blocks below it.
        return village.isValid() && tavernPieceAt(village, pos) != null;
    }

    /** The tavern piece occupying {@code pos} */
    private static PoolElementStructurePiece tavernPieceAt(StructureStart village, BlockPos pos) {
        for (StructurePiece piece : village.getPieces()) {
            // Returns the first tavern piece whose box, extended down over the cellar, holds pos;
            // null if none does.
            if (piece instanceof PoolElementStructurePiece pool
                    && isAnyTavern(pool.getElement()) && withCellar(piece.getBoundingBox()).isInside(pos)) {
                return pool;
            }
        }
        return null;
    }

    public static boolean isAnyTavern(StructurePoolElement element) {
        // Gives the same answer as the one-argument isTavern, since each per-type check already
        // requires a single element.
        return Arrays.stream(VillageType.values()).anyMatch(type -> isTavern(element, type));
    }

    public static StructureProcessor farmCropProcessor(List<FarmCrop> crops) {
        // The block suppliers are resolved only here, not while the class initializes; each rule
        // takes the block's default state and keeps the order of the crop list.
        return new FarmCropProcessor(crops.stream()
                .map(crop -> new FarmCropProcessor.Rule(crop.crop().get().defaultBlockState(), crop.chance()))
                .toList());
    }

    private static void addProcessorToList(Registry<StructureProcessorList> processorLists, Identifier listId, StructureProcessor processor) {
        // A list missing from the registry is skipped silently.
        processorLists.getOptional(listId).ifPresent(list -> {
            // Any FarmCropProcessor already present counts, whatever its crops, so a list edited
            // once is never changed again.
            if (list.list().stream().anyMatch(VillageStructures::isOurFarmProcessor)) {
                return;
            }
            List<StructureProcessor> combined = new ArrayList<>(list.list());
            // Index 0 makes the crop processor run before the list's existing processors.
            combined.add(0, processor);
            // Replaces the list inside the registered object itself, so every holder that points
            // to this list sees the crops.
            list.list = combined;
        });
    }

    public static boolean isOurFarmProcessor(StructureProcessor processor) {
        return processor instanceof FarmCropProcessor;
    }
}
