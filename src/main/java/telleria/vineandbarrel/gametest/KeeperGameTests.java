package telleria.vineandbarrel.gametest;

import java.util.List;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelContents;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettlePart;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.world.village.TavernKeeper;
import telleria.vineandbarrel.world.village.VillageData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.behavior.WorkAtPoi;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the Tavern Keeper: his job site, his trades, his restocking,
 * his cheers, and his hiring and work at a kettle.
 */
final class KeeperGameTests {
    /** The villager types whose keepers the trade test checks. */
    private static final List<ResourceKey<VillagerType>> TYPES = List.of(VillagerType.PLAINS, VillagerType.DESERT, VillagerType.SAVANNA, VillagerType.SNOW, VillagerType.TAIGA, VillagerType.JUNGLE, VillagerType.SWAMP);

    private KeeperGameTests() {}

    static void registerAll() {
        VBGameTests.test("keeper_job_site_is_every_kettle", KeeperGameTests::jobSite);
        VBGameTests.test("keeper_trades_two_per_level_in_every_region", KeeperGameTests::tradesByRegion);
        VBGameTests.test("keeper_master_sells_a_sealed_cask", KeeperGameTests::sealedCask);
        VBGameTests.test("keeper_restock_pours_young_servings", KeeperGameTests::restock);
        VBGameTests.test("keeper_clinks_with_a_drink", KeeperGameTests::cheers);
        // End-to-end, so with a longer timeout for the villager to find the kettle.
        VBGameTests.test("keeper_a_jobless_villager_takes_a_kettle", VBGameTests.SMALL, 4800, KeeperGameTests::hiring);
        // The same, with the kettle on a campfire.
        VBGameTests.test("keeper_a_jobless_villager_takes_a_kettle_on_a_campfire", VBGameTests.SMALL, 4800, KeeperGameTests::hiringOnCampfire);
        // A keeper beside a campfire kettle is close enough to work it.
        VBGameTests.test("keeper_works_at_a_kettle_on_a_campfire", KeeperGameTests::worksAtACampfireKettle);
        // Hiring at a campfire kettle happens from beside the fire.
        VBGameTests.test("keeper_hired_beside_the_campfire", KeeperGameTests::hiredBesideTheCampfire);
        // A kettle missing from the POI manager is listed as a job site again.
        VBGameTests.test("keeper_an_old_kettle_becomes_a_job_site", KeeperGameTests::oldKettle);
        // Once hired, he walks to the kettle and works at it without getting
        // burnt, on a small kettle and on a Big one.
        VBGameTests.test("keeper_works_at_a_kettle_on_a_campfire_unburnt", VBGameTests.LARGE, 1800, helper -> worksUnburnt(helper, false));
        VBGameTests.test("keeper_works_at_a_big_kettle_on_four_fires_unburnt", VBGameTests.LARGE, 1800, helper -> worksUnburnt(helper, true));
    }

    /** Every kettle is the Tavern Keeper's job site, one an unemployed villager can take, and the blocks around it are not. */
    private static void jobSite(GameTestHelper helper) {
        // Every state of every kettle is a job site, waxed ones too.
        for (Block kettle : KettleRegistry.allKettleBlocks()) {
            // Every state is checked so that no property, waxed included, can drop job site
            // status.
            for (BlockState state : kettle.getStateDefinition().getPossibleStates()) {
                helper.assertTrue(TavernKeeper.isJobSite(state), "a keeper's job site: " + state);
            }
        }
        helper.assertTrue(KettleRegistry.allKettleBlocks().size() == 8, "four copper stages, waxed and not: " + KettleRegistry.allKettleBlocks().size());
        // A Big Kettle part is a job site only as its controller.
        for (Block part : KettleRegistry.allPartBlocks()) {
            for (BlockState state : part.getStateDefinition().getPossibleStates()) {
                // The part is read through its PART id, and only the controller state may count. A
                // Big Kettle is several blocks, but it must stay one job site.
                boolean controller = KettlePart.byId(state.getValue(BrewKettlePartBlock.PART)).isController();
                helper.assertValueEqual(TavernKeeper.isJobSite(state), controller, "a Big Kettle part is a job site only as its controller: " + state);
            }
        }
        // This throws and fails the test if the keeper's job site type is not registered.
        Holder.Reference<PoiType> poi = helper.getLevel().registryAccess().lookupOrThrow(Registries.POINT_OF_INTEREST_TYPE).getOrThrow(TavernKeeper.JOB_SITE);
        // Only point of interest types in this tag can be taken by a villager with no profession.
        helper.assertTrue(poi.is(PoiTypeTags.ACQUIRABLE_JOB_SITE), "the kettle is a job site an unemployed villager can take");

        // None of the kettle's neighbours is his job site.
        for (BlockState other : List.of(BarrelRegistry.AGING_BARREL.get().defaultBlockState(), Blocks.CAMPFIRE.defaultBlockState(), Blocks.BARREL.defaultBlockState(), Blocks.BREWING_STAND.defaultBlockState(), Blocks.CAULDRON.defaultBlockState())) {
            helper.assertFalse(TavernKeeper.isJobSite(other), "not a keeper's job site: " + other);
        }
        // Registering the kettle must not change the barrel's point of interest, which still has
        // to map to the fisherman's.
        helper.assertTrue(PoiTypes.forState(Blocks.BARREL.defaultBlockState()).map(type -> type.is(PoiTypes.FISHERMAN)).orElse(false), "the barrel stays the fisherman's");
        VillagerProfession profession = helper.getLevel().registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(TavernKeeper.PROFESSION).value();
        // Both predicates have to accept the kettle: the held one for keeping the profession and
        // the acquirable one for taking it.
        helper.assertTrue(profession.heldJobSite().test(poi) && profession.acquirableJobSite().test(poi), "his profession holds the kettle");
        helper.succeed();
    }

    /**
     * Every keeper trade is registered and in its level's set, and every
     * region's keeper gets at least two offers, each with something on both
     * sides, at each of the five levels.
     */
    private static void tradesByRegion(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Registry<TradeSet> sets = level.registryAccess().lookupOrThrow(Registries.TRADE_SET);
        Registry<VillagerTrade> trades = level.registryAccess().lookupOrThrow(Registries.VILLAGER_TRADE);

        int all = 0;
        for (int lvl = 1; lvl <= 5; lvl++) {
            for (ResourceKey<VillagerTrade> key : VillageData.keeperTradeKeys(lvl)) {
                // Trade levels run from 1 to 5 and the list of sets is indexed from 0, so level 1
                // reads entry 0.
                TradeSet set = sets.getValue(TavernKeeper.TRADE_SETS.get(lvl - 1));
                helper.assertTrue(set != null && set.trades().stream().anyMatch(h -> h.is(key)), key.identifier() + " is in the level " + lvl + " set");
                helper.assertTrue(trades.getValue(key) != null, "trade " + key.identifier());
                all++;
            }
        }
        // This is the sum over all five levels. Any trade added to or removed from keeperTradeKeys
        // changes it.
        helper.assertValueEqual(all, 33, "keeper trades");

        // One keeper per region type, read off the offers themselves.
        for (ResourceKey<VillagerType> type : TYPES) {
            Villager keeper = keeper(helper, type, new BlockPos(1, 1, 1));
            LootContext context = context(level, keeper);
            for (int lvl = 1; lvl <= 5; lvl++) {
                int offers = 0;
                for (ResourceKey<VillagerTrade> key : VillageData.keeperTradeKeys(lvl)) {
                    // A null offer means the trade does not apply to this keeper, for example a
                    // regional trade he does not get. Such a trade counts toward neither the total
                    // nor the minimum of two.
                    MerchantOffer offer = trades.getValue(key).getOffer(context);
                    if (offer != null) {
                        helper.assertFalse(offer.getResult().isEmpty() || offer.getCostA().isEmpty(), key.identifier() + " offers something for something");
                        offers++;
                    }
                }
                helper.assertTrue(offers >= 2, type.identifier() + " keeper, level " + lvl + ": " + offers + " offers");
            }
            // Each keeper is discarded before the next one is spawned at the same position.
            keeper.discard();
        }
        helper.succeed();
    }

    /** A snowy master keeper sells a <b>sealed Aging Barrel</b> of four aged mead servings. */
    private static void sealedCask(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Villager keeper = keeper(helper, VillagerType.SNOW, new BlockPos(1, 1, 1));
        VillagerTrade trade = level.registryAccess().lookupOrThrow(Registries.VILLAGER_TRADE)
                .getValue(ResourceKey.create(Registries.VILLAGER_TRADE, VineAndBarrel.id("tavern_keeper/5/sealed_cask_mead")));
        MerchantOffer offer = trade.getOffer(context(level, keeper));
        helper.assertTrue(offer != null, "a snowy keeper sells the sealed mead");

        ItemStack cask = offer.getResult();
        helper.assertTrue(cask.is(BarrelRegistry.AGING_BARREL_ITEM.get()), "an Aging Barrel: " + cask);
        BarrelContents batch = cask.get(BarrelRegistry.BARREL_CONTENTS.get());
        helper.assertTrue(batch != null && batch.servings() == 4, "four servings in it: " + batch);
        // The stage is evaluated at the batch's own elapsed time, so the cask is aged when it is
        // sold, not only later.
        helper.assertValueEqual(batch.stageAt(batch.elapsed()), BarrelStage.AGED, "already aged");
        helper.assertTrue(batch.aged().is(DrinkItems.AGED_MEAD.get()), "aged mead: " + batch.aged());

        // Regional: a plains keeper doesn't sell it.
        Villager plain = keeper(helper, VillagerType.PLAINS, new BlockPos(3, 1, 1));
        // A region's trade gives no offer at all to a keeper of another type.
        helper.assertTrue(trade.getOffer(context(level, plain)) == null, "a plains keeper doesn't sell the snowy mead");

        // Placed, the barrel keeps its four aged servings.
        BlockPos at = helper.absolutePos(new BlockPos(2, 1, 4));
        level.setBlockAndUpdate(at, BarrelRegistry.AGING_BARREL.get().defaultBlockState());
        AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(at);
        // setBlockAndUpdate places an empty barrel. This call carries the item's components,
        // including the contents, into the block entity, the way placing the item would.
        barrel.applyComponentsFromItemStack(cask);
        helper.assertValueEqual(barrel.servings(), 4, "servings once placed");
        helper.assertValueEqual(barrel.stage(), BarrelStage.AGED, "aged once placed");
        helper.succeed();
    }

    /**
     * An empty Aging Barrel is <b>filled with young servings</b> of the given
     * drink, not home-brewed; a barrel that already holds something is left
     * alone, and each region restocks its own drink.
     */
    private static void restock(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(2, 1, 2));
        level.setBlockAndUpdate(at, BarrelRegistry.AGING_BARREL.get().defaultBlockState());

        // Two young servings of barley ale.
        helper.assertTrue(TavernKeeper.fill(level, at, DrinkItems.BARLEY_ALE.get()), "filled");
        AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(at);
        helper.assertValueEqual(barrel.servings(), 2, "servings");
        helper.assertValueEqual(barrel.stage(), BarrelStage.YOUNG, "young, ready to tap");
        helper.assertTrue(barrel.drink().is(DrinkItems.BARLEY_ALE.get()), "barley ale: " + barrel.drink());
        // Stock from fill must not count as home-brewed.
        helper.assertFalse(barrel.isHomeBrewed(), "the keeper's stock is not home-brewed (tapping it earns no Patience Pays)");

        // Nothing changes a cask that already has a drink in it.
        helper.assertFalse(TavernKeeper.fill(level, at, DrinkItems.MEAD.get()), "a cask with something in it is left alone");

        // Regional: a desert cask comes up red wine.
        helper.assertValueEqual(TavernKeeper.region(level.registryAccess().getOrThrow(VillagerType.DESERT)).young(), DrinkItems.RED_WINE.get(), "desert restocks red wine");
        helper.succeed();
    }

    /**
     * A drink taken <b>in sight of a Tavern Keeper</b> makes its Haste last
     * longer and earns the drinker a little good word; behind a wall, he
     * says nothing about a drinker he can't see.
     */
    private static void cheers(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Villager keeper = keeper(helper, VillagerType.PLAINS, new BlockPos(2, 1, 4));

        // Raise a stone wall between them: within range, but out of sight.
        for (int x = 0; x <= 4; x++) {
            for (int y = 1; y <= 3; y++) {
                level.setBlockAndUpdate(helper.absolutePos(new BlockPos(x, y, 3)), Blocks.STONE.defaultBlockState());
            }
        }
        TipsyGameTests.TestPlayer hidden = TipsyGameTests.player(helper);
        // The wall must be the only thing stopping the cheers, so the drinker is checked to be in
        // range.
        helper.assertTrue(hidden.distanceTo(keeper) < 6, "the hidden drinker is within range");
        TipsyGameTests.drink(hidden, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        // This Haste duration without cheers is the baseline for the drink in sight.
        int plain = hidden.getEffect(MobEffects.HASTE).getDuration();
        helper.assertValueEqual(
                keeper.getGossips().getReputation(hidden.getUUID(), t -> t == GossipType.MINOR_POSITIVE), 0,
                "no word about a drinker he can't see");

        // Later, pull the wall away and have a guest drink in sight.
        helper.runAfterDelay(70, () -> {
            for (int x = 0; x <= 4; x++) {
                for (int y = 1; y <= 3; y++) {
                    level.setBlockAndUpdate(helper.absolutePos(new BlockPos(x, y, 3)), Blocks.AIR.defaultBlockState());
                }
            }
            // A new player is used, so the gossip read below concerns only the guest, not the
            // hidden drinker.
            TipsyGameTests.TestPlayer guest = TipsyGameTests.player(helper);
            TipsyGameTests.drink(guest, new ItemStack(DrinkItems.BARLEY_ALE.get()));
            int toasted = guest.getEffect(MobEffects.HASTE).getDuration();
            helper.assertTrue(toasted > plain, "the keeper's cheers made the Haste last longer: " + toasted + " against " + plain);
            // The exact amount of the good word is 2; changing the gossip it gives breaks this
            // check.
            helper.assertValueEqual(
                    keeper.getGossips().getReputation(guest.getUUID(), t -> t == GossipType.MINOR_POSITIVE), 2,
                    "a little good word about the guest");
            helper.succeed();
        });
    }

    /** A kettle missing from the POI manager, as an old one would be, is listed as a job site again. */
    private static void oldKettle(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(2, 1, 2));
        // Place a kettle, then drop it from the POI manager.
        level.setBlockAndUpdate(at, KettleRegistry.kettle().defaultBlockState());
        // Removing the POI record while keeping the block reproduces a kettle that exists in the
        // world but is not listed.
        level.getPoiManager().remove(at);
        helper.assertTrue(level.getPoiManager().getType(at).isEmpty(), "unlisted, as an old kettle would be");
        // This is retried every tick until the kettle is listed again or the test times out.
        helper.succeedWhen(() -> helper.assertTrue(level.getPoiManager().existsAtPosition(TavernKeeper.JOB_SITE, at), "the kettle is a job site again"));
    }

    /** A jobless villager with the kettle in reach takes it and becomes the Tavern Keeper. */
    private static void hiring(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The kettle is one block east of where the villager spawns.
        level.setBlockAndUpdate(helper.absolutePos(new BlockPos(3, 1, 3)), KettleRegistry.kettle().defaultBlockState());
        Villager villager = helper.spawn(EntityTypes.VILLAGER, new BlockPos(2, 1, 3));

        // If the test times out, the message shows his profession and any job site he was heading
        // for.
        helper.succeedWhen(() -> helper.assertTrue(TavernKeeper.isKeeper(villager), "still " + villager.getVillagerData().profession().getRegisteredName() + ", memories " + villager.getBrain().getMemory(MemoryModuleType.POTENTIAL_JOB_SITE)));
    }

    /** The same hiring, with the kettle <b>on a campfire</b>; the kettle's job site reaches two blocks. */
    private static void hiringOnCampfire(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A reach of 2 is what lets a villager claim the kettle when the campfire under it keeps
        // him from standing right at the kettle.
        helper.assertValueEqual(level.registryAccess().lookupOrThrow(Registries.POINT_OF_INTEREST_TYPE)
                .getOrThrow(TavernKeeper.JOB_SITE).value().validRange(), 2, "the kettle's reach");
        level.setBlockAndUpdate(helper.absolutePos(new BlockPos(3, 0, 3)), Blocks.CAMPFIRE.defaultBlockState());
        // The kettle stands on the campfire, so no villager can stand directly at it.
        level.setBlockAndUpdate(helper.absolutePos(new BlockPos(3, 1, 3)), KettleRegistry.kettle().defaultBlockState());
        Villager villager = helper.spawn(EntityTypes.VILLAGER, new BlockPos(2, 1, 3));

        helper.succeedWhen(() -> helper.assertTrue(TavernKeeper.isKeeper(villager), "still " + villager.getVillagerData().profession().getRegisteredName() + ", memories " + villager.getBrain().getMemory(MemoryModuleType.POTENTIAL_JOB_SITE)));
    }

    /** Exposes {@link WorkAtPoi}'s check of whether a villager is still close enough to work. */
    private static final class Work extends WorkAtPoi {
        /**
         * canStillUse is protected in WorkAtPoi, and this subclass calls it with the current game
         * time.
         */
        boolean closeEnough(ServerLevel level, Villager villager) {
            return canStillUse(level, villager, level.getGameTime());
        }
    }

    /**
     * A keeper standing <b>beside the campfire</b> under his kettle is close
     * enough to work it; three blocks off he isn't, and a villager of another
     * profession in the same spot is held to vanilla's reach. The villagers are
     * placed by hand, so only the rule is under test.
     */
    private static void worksAtACampfireKettle(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos kettle = helper.absolutePos(new BlockPos(3, 1, 3));
        level.setBlockAndUpdate(kettle.below(), Blocks.CAMPFIRE.defaultBlockState());
        level.setBlockAndUpdate(kettle, KettleRegistry.kettle().defaultBlockState());

        // The keeper is placed at ground level beside the campfire, with his kettle one block up
        // on top of it.
        Villager keeper = keeper(helper, VillagerType.PLAINS, new BlockPos(2, 0, 3));
        // With no AI he never claims a site, so the job site memory is set by hand.
        keeper.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), kettle));

        // Beside the campfire: close enough.
        Vec3 beside = helper.absoluteVec(new Vec3(2.5, 0.0, 3.5));
        keeper.setPos(beside.x, beside.y, beside.z);
        helper.assertTrue(new Work().closeEnough(level, keeper), "beside the campfire he works at his kettle");

        // Three blocks off: too far.
        Vec3 off = helper.absoluteVec(new Vec3(0.5, 0.0, 3.5));
        keeper.setPos(off.x, off.y, off.z);
        helper.assertFalse(new Work().closeEnough(level, keeper), "three blocks off he doesn't");

        // A farmer in the same spot beside the fire fails.
        Villager farmer = keeper(helper, VillagerType.PLAINS, new BlockPos(2, 0, 3));
        // Same spot, same job site memory, other profession: the wider reach must belong to the
        // keeper alone.
        farmer.setVillagerData(farmer.getVillagerData().withProfession(level.registryAccess(), VillagerProfession.FARMER));
        farmer.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), kettle));
        farmer.setPos(beside.x, beside.y, beside.z);
        helper.assertFalse(new Work().closeEnough(level, farmer), "any other villager: vanilla's reach");
        helper.succeed();
    }

    /**
     * A villager headed for a kettle on a campfire is hired only once he stands
     * <b>beside the fire</b>: the kettle becomes his job site and he is no
     * longer on his way.
     */
    private static void hiredBesideTheCampfire(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos kettle = helper.absolutePos(new BlockPos(3, 1, 3));
        level.setBlockAndUpdate(kettle.below(), Blocks.CAMPFIRE.defaultBlockState());
        level.setBlockAndUpdate(kettle, KettleRegistry.kettle().defaultBlockState());

        // Without AI, so he stays where put and only hire() is under test.
        Villager villager = helper.spawn(EntityTypes.VILLAGER, new BlockPos(0, 0, 3));
        // With no AI he stays where he is put, so only hire() can change his state.
        villager.setNoAi(true);
        // With no AI he never picks a site himself, so the kettle he is heading for is set by
        // hand.
        villager.getBrain().setMemory(MemoryModuleType.POTENTIAL_JOB_SITE, GlobalPos.of(level.dimension(), kettle));
        Vec3 far = helper.absoluteVec(new Vec3(0.5, 0.0, 3.5));
        villager.setPos(far.x, far.y, far.z);
        TavernKeeper.hire(level, villager);
        helper.assertFalse(TavernKeeper.isKeeper(villager), "three blocks off: not yet");

        // Beside the fire.
        Vec3 beside = helper.absoluteVec(new Vec3(2.2, 0.0, 3.9));
        villager.setPos(beside.x, beside.y, beside.z);
        TavernKeeper.hire(level, villager);
        helper.assertTrue(TavernKeeper.isKeeper(villager), "beside the fire: hired");
        // Hiring has to move the kettle from the POTENTIAL_JOB_SITE memory into JOB_SITE.
        helper.assertTrue(villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).map(site -> site.pos().equals(kettle)).orElse(false), "the kettle is his job site");
        helper.assertTrue(villager.getBrain().getMemory(MemoryModuleType.POTENTIAL_JOB_SITE).isEmpty(), "no longer on his way");
        helper.succeed();
    }

    /**
     * End to end: a villager is <b>hired</b> at a kettle on lit campfires,
     * small or Big, then stands at it close enough to work for at least 200 of
     * 600 ticks without once getting hurt or catching fire, with more fires
     * beside the kettle. The test sends him back to the kettle whenever he is
     * away from it.
     */
    private static void worksUnburnt(GameTestHelper helper, boolean big) {
        ServerLevel level = helper.getLevel();
        // The kettle sits well inside the large structure, with room for the villager to walk up
        // and for the spare fires. The spawn point below works out to (8, 0, 16) for the small
        // kettle and (8, 0, 17) for the Big one.
        BlockPos at = new BlockPos(12, 1, 12);
        // A Big Kettle is a 2×2×2 mass of eight kettle blocks on four fires; a small one is a
        // single block on one fire.
        int size = big ? 2 : 1;

        // Lit campfires under the kettle; the whole mass is placed before a Big
        // one is joined.
        BlockState fire = Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true);
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                helper.setBlock(at.offset(x, -1, z), fire);
                for (int y = 0; y < size; y++) {
                    helper.setBlock(at.offset(x, y, z), KettleRegistry.kettle());
                }
            }
        }
        if (big) {
            // tryJoin starts from the corner. The small kettle is never joined and stays a single
            // block.
            KettleMultiblock.tryJoin(level, helper.absolutePos(at));
        }

        KettleMultiblock.Kettle made = KettleMultiblock.kettleAt(level, helper.absolutePos(at));
        helper.assertTrue(made != null && made.isBig() == big, "the kettle: " + made);
        // A Big Kettle's job site is its controller alone, which need not be the corner at `at`.
        // Every later check compares against `kettle`, never `at`.
        BlockPos kettle = made.controller();
        helper.assertTrue(TavernKeeper.isJobSite(level.getBlockState(kettle)), "the kettle is a job site");

        // Two more lit fires beside the kettle.
        helper.setBlock(at.offset(-1, -1, 0), fire);
        helper.setBlock(at.offset(0, -1, -1), fire);

        Villager villager = helper.spawn(EntityTypes.VILLAGER, at.offset(-4, -1, size + 3));
        // Health at spawn is the baseline, so any loss at all counts as a hurt.
        float health = villager.getHealth();
        // The total ties the test to the registry: four copper stages, waxed and not, make 8
        // kettle blocks, so adding or removing a kettle block means changing this number.
        int[] worked = {0};
        String[] burnt = {null};
        helper.onEachTick(() -> {
            // Record the first hurt or burn.
            if (burnt[0] == null && (villager.getHealth() < health || villager.isOnFire())) {
                burnt[0] = "hurt at " + villager.position() + " (kettle " + kettle + "): " + villager.getLastDamageSource();
            }
            // Count the ticks he stands at his kettle, hired and close enough to work.
            boolean there = TavernKeeper.reaches(level, kettle, villager.position());
            // This is counted on every tick from spawn, but only once he is hired, in reach of the
            // kettle and close enough by the WorkAtPoi rule.
            if (there && TavernKeeper.isKeeper(villager) && new Work().closeEnough(level, villager)) {
                worked[0]++;
            }
            // Every second he is away, send him back to the kettle.
            if (helper.getTick() % 20 == 0 && !there) {
                // Setting the walk target by hand overrides wherever his own AI was taking him.
                villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(kettle, 0.5f, 1));
            }
        });

        // The test waits until he is hired with the controller as his job site, then watches for
        // 600 ticks, then checks the count.
        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(TavernKeeper.isKeeper(villager) && villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).map(site -> site.pos().equals(kettle)).orElse(false),
                "hired at the kettle: " + villager.getVillagerData().profession().getRegisteredName() + " at "
                    + villager.position().subtract(Vec3.atLowerCornerOf(helper.absolutePos(BlockPos.ZERO)))
                    + ", on his way to " + villager.getBrain().getMemory(MemoryModuleType.POTENTIAL_JOB_SITE).map(site -> site.pos().subtract(helper.absolutePos(BlockPos.ZERO)))
                    + ", kettle at " + kettle.subtract(helper.absolutePos(BlockPos.ZERO))
                    + ", spots " + TavernKeeper.standingSpots(level, kettle, villager.blockPosition()).stream()
                    .map(spot -> spot.subtract(helper.absolutePos(BlockPos.ZERO)).toShortString()).toList()))
            .thenExecuteFor(600, () -> helper.assertTrue(burnt[0] == null, "the keeper got burnt: " + burnt[0]))
            .thenExecute(() -> {
                helper.assertTrue(burnt[0] == null, "the keeper got burnt: " + burnt[0]);
                // At least 200 counted ticks, a third of the 600-tick window, are required.
                helper.assertTrue(worked[0] >= 200, "he stood at his kettle, close enough to work, for " + worked[0] + " ticks of 600");
            })
            .thenSucceed();
    }

    /** A level-5 Tavern Keeper of the given villager type, spawned without AI. */
    private static Villager keeper(GameTestHelper helper, ResourceKey<VillagerType> type, BlockPos at) {
        // He is a master, level 5, so his trade tests cover the top level too, including the
        // sealed cask.
        Villager villager = helper.spawn(EntityTypes.VILLAGER, at);
        villager.setNoAi(true); // stand where put
        villager.setVillagerData(villager.getVillagerData().withType(helper.getLevel().registryAccess(), type)
                .withProfession(helper.getLevel().registryAccess(), TavernKeeper.PROFESSION).withLevel(5));
        return villager;
    }

    /** A loot context for rolling a villager trade for the given villager. */
    private static LootContext context(ServerLevel level, Villager villager) {
        // The context holds what a villager trade expects: the trader as origin and entity, and
        // the flag that allows the additional cost component. No random sequence is named.
        return new LootContext.Builder(new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, villager.position())
                .withParameter(LootContextParams.THIS_ENTITY, villager)
                .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
                .create(LootContextParamSets.VILLAGER_TRADE))
            .create(Optional.empty());
    }
}
