/*
 * These tests run against the live server that ModRun starts, so each lookup sees the village
 * pools and processor lists after the mod's start-up changes. They check how tavern templates are
 * weighted into the house pools and how the farm processor turns wheat into each village's crops.
 * They then cover hiring a villager at a kettle, restocking a cask at set times of day, the
 * keeper's trades and trade-file errors, house chest loot, the one-tavern filter, and the farm
 * processor's codec. The tests share the server's registries and level. The clock test puts the
 * time back in a finally block, so later tests see the time they expect.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.registry.VBBlocks;
import telleria.vineandbarrel.world.village.FarmCropProcessor;
import telleria.vineandbarrel.world.village.TavernKeeper;
import telleria.vineandbarrel.world.village.VillageData;
import telleria.vineandbarrel.world.village.VillageStructures;
import telleria.vineandbarrel.world.village.VillageType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Village taverns, farm crops, the tavern keeper and the house chest loot. */
class VillageTest {

    private static StructureTemplatePool houses(VillageType type) {
        // Reads the pool from the running server's registry rather than from data files, so it
        // reflects what the mod added at start-up.
        return ModRun.server().registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL).getValue(type.housesPool());
    }

    private static FarmCropProcessor farm(VillageType type) {
        StructureProcessorList list = ModRun.server().registryAccess().lookupOrThrow(Registries.PROCESSOR_LIST)
                .getValue(type.farmProcessors());
        // assertInstanceOf both checks and casts the first processor, so callers get a typed
        // FarmCropProcessor; a failure message names the village type.
        return assertInstanceOf(FarmCropProcessor.class, list.list().getFirst(), type + " farm list");
    }

    @Test
    void serverStartAddsTavernsAndFarmCropsToTheVillagePools() {
        for (VillageStructures.TavernLayout tavern : VillageStructures.TAVERNS) {
            StructureTemplatePool pool = houses(tavern.type());
            // A tavern's weight shows up as duplicate entries in the pool, so a weight of 3 must
            // mean exactly three matching elements.
            long copies = pool.templates.stream().filter(e -> VillageStructures.isTemplate(e, tavern.id())).count();
            assertEquals(tavern.weight(), copies, tavern.name());
        }
        for (VillageType type : VillageType.values()) {
            // Checks every farm list of each type, not just the single list that farm() reads.
            for (Identifier list : type.farmProcessorLists()) {
                assertInstanceOf(FarmCropProcessor.class, ModRun.server().registryAccess()
                        .lookupOrThrow(Registries.PROCESSOR_LIST).getValue(list).list().getFirst(), list.toString());
            }
        }
    }

    @Test
    void farmWheatTurnsIntoTheVillagesCrops() {
        FarmCropProcessor plains = farm(VillageType.PLAINS);
        Set<Block> crops = new HashSet<>();
        // The processor's choice depends on the block position, so stepping x over 400 positions
        // samples the rules widely enough that every crop should appear at least once.
        for (int x = 0; x < 400; x++) {
            BlockPos pos = new BlockPos(x, 64, 7);
            // The null third argument means the block info carries no block entity data.
            StructureTemplate.StructureBlockInfo wheat = new StructureTemplate.StructureBlockInfo(pos, Blocks.WHEAT.defaultBlockState(), null);
            crops.add(plains.processBlock(ModRun.level(), BlockPos.ZERO, BlockPos.ZERO, pos, wheat, null).state().getBlock());
            StructureTemplate.StructureBlockInfo farmland = new StructureTemplate.StructureBlockInfo(pos, Blocks.FARMLAND.defaultBlockState(), null);
            // assertSame requires the very same object back, so any non-wheat block must pass
            // through untouched rather than being rebuilt.
            assertSame(farmland, plains.processBlock(ModRun.level(), BlockPos.ZERO, BlockPos.ZERO, pos, farmland, null), "only wheat");
        }
        // Wheat itself is in the expected set, so at some positions the wheat must be left as it
        // was.
        assertEquals(Set.of(Blocks.WHEAT, VBBlocks.BARLEY.get(), VBBlocks.GRAPE_BUSH.get(), VBBlocks.HOP_BUSH.get(),
                VBBlocks.WHITE_GRAPE_BUSH.get()), crops);
        // Reads the desert rules directly instead of sampling, so the absence of hops is exact
        // rather than a matter of chance.
        assertFalse(farm(VillageType.DESERT).rules().stream().anyMatch(r -> r.output().is(VBBlocks.HOP_BUSH.get())), "no desert hops");
    }

    /** A villager beside a kettle placed at {@code kettle}, one tick after he found it as his job site. */
    private static Villager besideKettle(BlockPos kettle) {
        ServerLevel level = ModRun.level();
        // Flag 3 both updates neighbours and sends the change to clients, as a normal placement
        // would.
        level.setBlock(kettle.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(kettle, KettleRegistry.kettle().defaultBlockState(), 3);
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        // An x offset of 1.5 puts the villager in the centre of the block just east of the kettle,
        // level with it.
        villager.snapTo(kettle.getX() + 1.5, kettle.getY(), kettle.getZ() + 0.5);
        level.addFreshEntity(villager);
        // What vanilla's AcquirePoi leaves once it found the kettle.
        villager.getBrain().setMemory(MemoryModuleType.POTENTIAL_JOB_SITE, GlobalPos.of(level.dimension(), kettle));
        // One tick lets the mod's code act on the POTENTIAL_JOB_SITE memory before the caller
        // checks the result.
        ModRun.tick(1);
        return villager;
    }

    @Test
    void aVillagerBesideAKettleBecomesTheTavernKeeper() {
        ServerLevel level = ModRun.level();
        BlockPos kettle = ModRun.area();
        Villager villager = besideKettle(kettle);
        assertTrue(TavernKeeper.isKeeper(villager), "hired");
        // Being hired must also leave the JOB_SITE memory pointing at this exact kettle.
        assertEquals(kettle, villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).orElseThrow().pos());

        // The kettle puts its job site back when it went missing.
        level.getPoiManager().remove(kettle);
        // The POI is removed out from under the kettle; 100 ticks is the time allowed for it to
        // come back.
        ModRun.tick(100);
        assertTrue(level.getPoiManager().getType(kettle).orElseThrow().is(TavernKeeper.JOB_SITE), "job site back");
    }

    @Test
    void theTavernKeeperRestocksAnEmptiedCaskInWorkingHours() {
        ServerLevel level = ModRun.level();
        BlockPos kettle = ModRun.area();
        Villager keeper = besideKettle(kettle);
        // Two blocks east puts the cask just beyond the villager, who stands one block east of the
        // kettle.
        BlockPos cask = kettle.east(2);
        level.setBlock(cask, BarrelRegistry.AGING_BARREL.get().defaultBlockState(), 3);
        AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(cask);
        // Marks this barrel as a tavern cask; the restock checks below watch its contents.
        barrel.setTavernCask(true);
        // The village start that placing the tavern leaves in its chunk.
        StructurePoolElement tavern = houses(VillageType.PLAINS).templates.stream().filter(VillageStructures::isTavern).findFirst().orElseThrow();
        // An empty anonymous Structure is enough here, since it only serves as the key for the
        // chunk's start.
        Structure village = new Structure() { };
        // A single pool piece using the tavern element, with a box of 9 by 6 by 9 around the
        // kettle: -4 to 4 in x and z, and -1 to 4 in y.
        level.getChunkAt(kettle).setStartForStructure(village, new StructureStart(village, ChunkPos.containing(kettle), 0,
                new PiecesContainer(List.of(new PoolElementStructurePiece(null, tavern, kettle, 0, Rotation.NONE,
                        BoundingBox.fromCorners(kettle.offset(-4, -1, -4), kettle.offset(4, 4, 4)), LiquidSettings.IGNORE_WATERLOGGING)))));

        // Time is read and set through the dimension's default clock rather than through the
        // level's own day time.
        Holder<WorldClock> clock = level.dimensionType().defaultClock().orElseThrow();
        long before = ModRun.server().clockManager().getInstance(clock).totalTicks();
        // Rounds up to the start of the next DAY. For example, with before = 30000 and a DAY of
        // 24000, floorMod gives 6000, so nextDay = 48000. floorMod keeps the remainder
        // non-negative.
        long nextDay = before - Math.floorMod(before, TavernKeeper.DAY) + TavernKeeper.DAY;
        try {
            // A day passes from his first evening at the kettle; night has come again.
            ModRun.server().clockManager().setTotalTicks(clock, nextDay + 13000);
            // From nextDay + 13000, running DAY + 20 ticks ends just after the same point in the
            // following day.
            ModRun.tick((int) TavernKeeper.DAY + 20);
            assertTrue(barrel.contents().isEmpty(), "no work at night");
            // The next morning, in his working hours.
            ModRun.server().clockManager().setTotalTicks(clock, nextDay + 2 * TavernKeeper.DAY + 3000);
            ModRun.tick(20);
            assertFalse(barrel.contents().isEmpty(), "restocked in working hours");
        } finally {
            // The clock is shared server state, so it is always put back, even if an assertion
            // fails.
            ModRun.server().clockManager().setTotalTicks(clock, before);
        }
    }

    @Test
    void aNewTavernKeeperOffersTwoOfHisLevelOneTrades() {
        ServerLevel level = ModRun.level();
        Villager keeper = EntityTypes.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        keeper.snapTo(ModRun.area(), 0f, 0f);
        level.addFreshEntity(keeper);
        // Sets the profession directly instead of going through a kettle, so the offers come from
        // the first trade level.
        keeper.setVillagerData(keeper.getVillagerData().withProfession(level.registryAccess(), TavernKeeper.PROFESSION));
        // What each offer trades besides the emerald.
        List<Item> traded = keeper.getOffers().stream()
                .map(offer -> (offer.getCostA().is(Items.EMERALD) ? offer.getResult() : offer.getCostA()).getItem()).toList();
        assertEquals(2, traded.size(), "two offers: " + traded);
        // Both items must come from the four level-one goods and must differ, so the same trade
        // does not appear twice.
        assertTrue(Set.of(VBItems.BARLEY.get(), VBItems.HOPS.get(), DrinkItems.MUG.get(), DrinkItems.WINE_GLASS.get())
                .containsAll(traded) && traded.get(0) != traded.get(1), "two level 1 keeper trades: " + traded);
    }

    @Test
    void aTradeFileWithABadFieldIsRefusedByName() throws Exception {
        // Called only to have the server running before the codec parses item references.
        ModRun.server();
        JsonObject mugs;
        // Reads the trade file as packaged on the classpath, so the test checks the shipped data
        // itself.
        try (var in = VillageTest.class.getResourceAsStream("/data/vineandbarrel/villager_trade/tavern_keeper/1/mugs.json")) {
            mugs = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        VillagerTrade trade = VillagerTrade.CODEC.parse(JsonOps.INSTANCE, mugs).getOrThrow();
        assertTrue(trade.gives().create().is(DrinkItems.MUG.get()) && trade.maxUses() == 12, "mugs read");
        // A string where a number belongs must produce an error that names the field.
        mugs.addProperty("max_uses", "many");
        String error = VillagerTrade.CODEC.parse(JsonOps.INSTANCE, mugs).error().orElseThrow().message();
        assertTrue(error.contains("max_uses"), error);
        mugs.remove("max_uses");
        // max_uses is removed first so that its bad value cannot be the reported error, leaving
        // the missing wants as the only fault.
        mugs.remove("wants");
        assertTrue(VillagerTrade.CODEC.parse(JsonOps.INSTANCE, mugs).error().orElseThrow().message().contains("wants"), "missing wants");
    }

    @Test
    void houseChestsCanHoldTheModsLoot() {
        // The CHEST parameter set requires an ORIGIN, so one is supplied at the world origin.
        LootParams params = new LootParams.Builder(ModRun.level())
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST);
        for (VillageType type : VillageType.values()) {
            LootTable table = ModRun.server().reloadableRegistries().getLootTable(type.vanillaHouseLoot());
            // Turning the list into a set collapses any duplicates, so each item only needs to be
            // seen once.
            Set<Item> ours = Set.copyOf(VillageData.houseLootItems(type));
            Set<Item> seen = new HashSet<>();
            // Seeds 0 to 199 make the 200 rolls the same on every run; items that are not the
            // mod's are filtered out.
            for (int i = 0; i < 200; i++) {
                table.getRandomItems(params, RandomSource.create(i)).stream().map(ItemStack::getItem)
                        .filter(ours::contains).forEach(seen::add);
            }
            // seen can only hold items from ours, so equality means every one of the mod's items
            // dropped at least once.
            assertEquals(ours, seen, type.id());
        }
    }

    @Test
    void oneTavernPerVillage() {
        StructureTemplatePool pool = houses(VillageType.PLAINS);
        StructurePoolElement tavern = pool.templates.stream().filter(VillageStructures::isTavern).findFirst().orElseThrow();
        // A plain vanilla house element with an empty processor list, placed rigidly, serves as
        // the non-tavern candidate.
        StructurePoolElement house = SinglePoolElement.single("minecraft:village/plains/houses/plains_small_house_1",
                Holder.direct(new StructureProcessorList(List.of()))).apply(StructureTemplatePool.Projection.RIGID);
        List<StructurePoolElement> candidates = List.of(house, tavern);
        PoolElementStructurePiece placedTavern = new PoolElementStructurePiece(null, tavern, BlockPos.ZERO, 0,
                Rotation.NONE, new BoundingBox(0, 0, 0, 1, 1, 1), LiquidSettings.IGNORE_WATERLOGGING);
        // With nothing placed yet, the same list instance must come back unfiltered.
        assertSame(candidates, VillageStructures.oneTavernPerVillage(candidates, List.of()), "none placed yet");
        // A placed piece that is not a structure piece, such as the string "other", is skipped;
        // the placed tavern removes the tavern from the candidates.
        assertEquals(List.of(house), VillageStructures.oneTavernPerVillage(candidates, List.of("other", placedTavern)));
        assertSame(candidates, VillageStructures.oneTavernPerVillage(candidates, List.of(new PoolElementStructurePiece(
                null, house, BlockPos.ZERO, 0, Rotation.NONE, new BoundingBox(0, 0, 0, 1, 1, 1),
                LiquidSettings.IGNORE_WATERLOGGING))), "a house is no tavern");
        List<StructurePoolElement> houses = List.of(house);
        // If there is no tavern among the candidates, there is nothing to remove, so the same list
        // comes back.
        assertSame(houses, VillageStructures.oneTavernPerVillage(houses, List.of(placedTavern)));
        // Applying again at a second server start adds nothing twice.
        int size = pool.templates.size();
        // Runs the start-up changes again on the same registries to show that they add nothing a
        // second time.
        VillageStructures.apply(ModRun.server().registryAccess());
        assertEquals(size, pool.templates.size());
        // Only one of the mod's farm processors may sit in the plains list after the second apply.
        assertEquals(1, ModRun.server().registryAccess().lookupOrThrow(Registries.PROCESSOR_LIST)
                .getValue(VillageType.PLAINS.farmProcessors()).list().stream().filter(VillageStructures::isOurFarmProcessor).count());
    }

    @Test
    void farmProcessorCodecRejectsBadChances() {
        FarmCropProcessor processor = farm(VillageType.TAIGA);
        // CODEC is a map codec, so codec() is needed to encode the whole processor to NBT and read
        // it back; the rules must survive the round trip.
        var saved = FarmCropProcessor.CODEC.codec().encodeStart(NbtOps.INSTANCE, processor).getOrThrow();
        FarmCropProcessor back = FarmCropProcessor.CODEC.codec().parse(NbtOps.INSTANCE, saved).getOrThrow();
        assertEquals(processor.rules(), back.rules());
        BlockState barley = VBBlocks.BARLEY.get().defaultBlockState();
        // A chance above 1 must fail even on encode, not only when the data is parsed.
        assertTrue(FarmCropProcessor.CODEC.codec().encodeStart(NbtOps.INSTANCE,
                new FarmCropProcessor(List.of(new FarmCropProcessor.Rule(barley, 1.5f)))).isError(), "chance above 1");
        FarmCropProcessor always = new FarmCropProcessor(List.of(new FarmCropProcessor.Rule(barley, 1f),
                new FarmCropProcessor.Rule(Blocks.FARMLAND.defaultBlockState(), 1f)));
        // Rules are tried in order, so a first rule with chance 1 always wins and the farmland
        // rule is never reached.
        assertEquals(barley, always.pick(new BlockPos(3, 4, 5)), "the first sure rule hides the rest");
        // A chance of 0 is never chosen, and pick returns null when no rule applies.
        assertEquals(null, new FarmCropProcessor(List.of(new FarmCropProcessor.Rule(barley, 0f))).pick(BlockPos.ZERO));
    }
}
