/*
 * Defines the datapack keys for the mod's villager trades and registers the trades for the farmer,
 * the wandering trader and the tavern keeper. The tavern keeper's trades are built per level, from
 * 1 to 5. Some of them carry a merchant predicate so that only villagers of listed types offer
 * them. Trade sets are registered per level and point at a tag for each level. KEEPER_TRADE_NAMES
 * lists the keeper keys in the same order as keeperTrades, so the two must be edited together. The
 * loot half builds weighted pools for house, tavern and tavern cellar chests, and ChestLoot hands
 * those tables to the data generator's output.
 */
package telleria.vineandbarrel.world.village;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.registry.VBItems;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.TradeCost;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.TradeSets;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.item.trading.VillagerTrades;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.NestedLootTable;
import net.minecraft.world.level.storage.loot.entries.UniformContainerBase;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Villager trades of the mod, and the loot tables of village containers.
 */
public final class VillageData {

	/** Farmer level 1: seeds for emeralds. */
	public static final ResourceKey<VillagerTrade> FARMER_1_BARLEY_SEEDS = trade("farmer/1/barley_seeds");
	/** Farmer level 2: crops for emeralds. */
	public static final ResourceKey<VillagerTrade> FARMER_2_RED_GRAPES = trade("farmer/2/red_grapes");
	public static final ResourceKey<VillagerTrade> FARMER_2_HOPS = trade("farmer/2/hops");
	public static final ResourceKey<VillagerTrade> FARMER_2_WHITE_GRAPES = trade("farmer/2/white_grapes");
	/** Wandering trader: single crops and seeds for an emerald. */
	public static final ResourceKey<VillagerTrade> WANDERING_TRADER_RED_GRAPES = trade("wandering_trader/red_grapes");
	public static final ResourceKey<VillagerTrade> WANDERING_TRADER_HOPS = trade("wandering_trader/hops");
	public static final ResourceKey<VillagerTrade> WANDERING_TRADER_WHITE_GRAPES = trade("wandering_trader/white_grapes");
	public static final ResourceKey<VillagerTrade> WANDERING_TRADER_BARLEY_SEEDS = trade("wandering_trader/barley_seeds");

	/** Farmer level 1: buys barley for an emerald. */
	public static final ResourceKey<VillagerTrade> FARMER_1_BARLEY_EMERALD = trade("farmer/1/barley_emerald");
	/** Farmer level 2: buys red grapes for an emerald. */
	public static final ResourceKey<VillagerTrade> FARMER_2_RED_GRAPES_EMERALD = trade("farmer/2/red_grapes_emerald");

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private VillageData() {
	}

	/**
	 * Every trade key, including the keeper keys built by keeper, comes through here. The path
	 * keeps its slashes, so "farmer/1/barley_seeds" becomes a nested key under the mod's id.
	 */
	private static ResourceKey<VillagerTrade> trade(String path) {
		return ResourceKey.create(Registries.VILLAGER_TRADE, VineAndBarrel.id(path));
	}

	/**
	 * The order here is the registration order. The keeper trades are keyed inside keeperTrades,
	 * so this method only forwards their key and trade pairs.
	 */
	public static void bootstrapTrades(BootstrapContext<VillagerTrade> context) {
		// sells gives count items for one emerald. For example, 6 barley seeds per emerald, usable
		// 16 times, granting 1 villager XP.
		context.register(FARMER_1_BARLEY_SEEDS, sells(VBItems.BARLEY_SEEDS.get(), 6, 16, 1));
		context.register(FARMER_2_RED_GRAPES, sells(VBItems.RED_GRAPES.get(), 3, 16, 5));
		context.register(FARMER_2_HOPS, sells(VBItems.HOPS.get(), 3, 16, 5));
		context.register(FARMER_2_WHITE_GRAPES, sells(VBItems.WHITE_GRAPES.get(), 3, 16, 5));

		// The wandering trader's offers give a single item per emerald, with 12 uses each.
		context.register(WANDERING_TRADER_RED_GRAPES, sells(VBItems.RED_GRAPES.get(), 1, 12, 1));
		context.register(WANDERING_TRADER_HOPS, sells(VBItems.HOPS.get(), 1, 12, 1));
		context.register(WANDERING_TRADER_WHITE_GRAPES, sells(VBItems.WHITE_GRAPES.get(), 1, 12, 1));
		context.register(WANDERING_TRADER_BARLEY_SEEDS, sells(VBItems.BARLEY_SEEDS.get(), 1, 12, 1));

		// buys reverses the direction: the villager takes 20 barley and pays one emerald.
		context.register(FARMER_1_BARLEY_EMERALD, buys(VBItems.BARLEY.get(), 20, 16, 2));
		context.register(FARMER_2_RED_GRAPES_EMERALD, buys(VBItems.RED_GRAPES.get(), 20, 16, 5));

		// Villager type restrictions need holders, not keys, so the type registry is looked up
		// once and passed to keeperTrades.
		HolderGetter<VillagerType> villagerTypes = context.lookup(Registries.VILLAGER_TYPE);
		for (KeeperTrade keeperTrade : keeperTrades(villagerTypes)) {
			context.register(keeperTrade.key(), keeperTrade.trade());
		}
	}

	/** The villager buys {@code count} of the item for one emerald. */
	private static VillagerTrade buys(ItemLike item, int count, int maxUses, int villagerXp) {
		// The item and count form the cost, and the result is always one emerald. Every builder in
		// this class passes the same 0.05F as the last argument.
		return VillagerTrade
				.builder(
						new TradeCost(item.asItem(), count),
						new ItemStackTemplate(Items.EMERALD, 1),
						maxUses,
						villagerXp,
						0.05F)
				.build();
	}

	/**
	 * This mirrors buys: the cost is one emerald and count scales the result stack. sellsFor does
	 * the opposite and scales the emerald cost for a single item.
	 */
	private static VillagerTrade sells(ItemLike item, int count, int maxUses, int villagerXp) {
		return VillagerTrade
				.builder(
						new TradeCost(Items.EMERALD, 1),
						new ItemStackTemplate(item.asItem(), count),
						maxUses,
						villagerXp,
						0.05F)
				.build();
	}

	/** A keeper trade bound to its datapack key. */
	private record KeeperTrade(ResourceKey<VillagerTrade> key, VillagerTrade trade) {
	}

	/**
	 * name becomes the last segment of the keeper key. The item supplier is resolved only when a
	 * loop calls get(). types lists the villager types allowed to offer the trade.
	 */
	private record Offer(String name, Supplier<? extends Item> item, List<ResourceKey<VillagerType>> types) {
	}

	private static Offer offer(String name, Supplier<? extends Item> item, List<ResourceKey<VillagerType>> types) {
		return new Offer(name, item, types);
	}

	/**
	 * The Tavern Keeper's trades for levels 1 to 5; some of them are limited
	 * to certain villager types.
	 */
	private static List<KeeperTrade> keeperTrades(HolderGetter<VillagerType> villagerTypes) {
		// These single-letter aliases keep the per-offer type lists short. Note that V is savanna
		// and N is snow.
		ResourceKey<VillagerType> P = VillagerType.PLAINS;
		ResourceKey<VillagerType> D = VillagerType.DESERT;
		ResourceKey<VillagerType> V = VillagerType.SAVANNA;
		ResourceKey<VillagerType> N = VillagerType.SNOW;
		ResourceKey<VillagerType> T = VillagerType.TAIGA;
		ResourceKey<VillagerType> J = VillagerType.JUNGLE;
		ResourceKey<VillagerType> W = VillagerType.SWAMP;

		// Trades are added in the exact order used by keeperTradeNames. keeperTradeKeys relies on
		// that order matching.
		List<KeeperTrade> out = new ArrayList<>();
		// Restricts a trade to the given villager types.
		BiFunction<VillagerTrade.Builder, List<ResourceKey<VillagerType>>, VillagerTrade> biome = (b, types) -> b
				.merchantPredicate(
						VillagerTrades.villagerTypeRestriction(
								VillagerTrades.villagerTypeHolderSet(villagerTypes, types)))
				.build();

		// Level 1: buys barley and hops, sells mugs and wine glasses.
		out.add(new KeeperTrade(keeper(1, "barley"), buys(VBItems.BARLEY.get(), 20, 16, 2)));
		// Hops are cheaper to sell than barley: 16 per emerald instead of 20.
		out.add(new KeeperTrade(keeper(1, "hops"), buys(VBItems.HOPS.get(), 16, 16, 2)));
		// The villager gives 3 mugs for one emerald. Wine glasses below come 2 per emerald.
		out.add(new KeeperTrade(keeper(1, "mugs"), sells(DrinkItems.MUG.get(), 3, 12, 1)));
		out.add(new KeeperTrade(keeper(1, "wine_glasses"), sells(DrinkItems.WINE_GLASS.get(), 2, 12, 1)));

		// Level 2: buys grapes, sells barley ale and wheat beer.
		out.add(new KeeperTrade(keeper(2, "red_grapes"), buys(VBItems.RED_GRAPES.get(), 20, 16, 10)));
		out.add(new KeeperTrade(keeper(2, "white_grapes"), buys(VBItems.WHITE_GRAPES.get(), 20, 16, 10)));
		// sellsFor gives one bottle for 1 emerald, with 12 uses and 5 XP.
		out.add(new KeeperTrade(keeper(2, "barley_ale"), sellsFor(DrinkItems.BARLEY_ALE.get(), 1, 12, 5)));
		out.add(new KeeperTrade(keeper(2, "wheat_beer"), sellsFor(DrinkItems.WHEAT_BEER.get(), 1, 12, 5)));

		// Level 3: biome-limited drinks, and buys fruit and honey.
		for (Offer o : List.of(
				offer("red_wine", DrinkItems.RED_WINE, List.of(D, V, J)),
				offer("white_wine", DrinkItems.WHITE_WINE, List.of(P, T)),
				offer("mead", DrinkItems.MEAD, List.of(N, T)),
				offer("sweet_berry_wine", DrinkItems.SWEET_BERRY_WINE, List.of(T, N)),
				offer("melon_wine", DrinkItems.MELON_WINE, List.of(V, J, D)),
				offer("hard_cider", DrinkItems.HARD_CIDER, List.of(P, W)))) {
			// This costs 2 emeralds per bottle. The builder is left unbuilt so that biome can
			// attach the type predicate before calling build. For example,
			// "tavern_keeper/3/red_wine" is offered only by desert, savanna and jungle villagers.
			out.add(new KeeperTrade(keeper(3, o.name()), biome.apply(sellsBuilder(o.item().get(), 2, 12, 10), o.types())));
		}
		// This trade has no predicate, so any keeper buys 4 honey bottles for an emerald.
		out.add(new KeeperTrade(keeper(3, "honey_bottle"), buys(Items.HONEY_BOTTLE, 4, 16, 20)));
		// buysBuilder's first number is the item count taken. Here that is 16 sweet berries for
		// one emerald, and only taiga and snow keepers offer it.
		out.add(new KeeperTrade(keeper(3, "sweet_berries"), biome.apply(buysBuilder(Items.SWEET_BERRIES, 16, 16, 20), List.of(T, N))));
		out.add(new KeeperTrade(keeper(3, "apples"), biome.apply(buysBuilder(Items.APPLE, 10, 16, 20), List.of(P, W))));
		out.add(new KeeperTrade(keeper(3, "melon_slices"), biome.apply(buysBuilder(Items.MELON_SLICE, 16, 16, 20), List.of(D, V, J))));

		// Level 4: aged drinks.
		for (Offer o : List.of(
				offer("aged_red_wine", DrinkItems.AGED_RED_WINE, List.of(D, V, J)),
				offer("aged_white_wine", DrinkItems.AGED_WHITE_WINE, List.of(P, T)),
				offer("aged_mead", DrinkItems.AGED_MEAD, List.of(N, T)),
				offer("aged_sweet_berry_wine", DrinkItems.AGED_SWEET_BERRY_WINE, List.of(T, N)),
				offer("aged_melon_wine", DrinkItems.AGED_MELON_WINE, List.of(V, J, D)),
				offer("aged_hard_cider", DrinkItems.AGED_HARD_CIDER, List.of(P, W)),
				offer("aged_wheat_beer", DrinkItems.AGED_WHEAT_BEER, List.of(P, N, T)))) {
			// Aged drinks cost 5 emeralds each, allow only 6 uses and grant 15 XP.
			out.add(new KeeperTrade(keeper(4, o.name()), biome.apply(sellsBuilder(o.item().get(), 5, 6, 15), o.types())));
		}
		// Aged barley ale is added without biome, so every keeper type offers it.
		out.add(new KeeperTrade(keeper(4, "aged_barley_ale"), sellsFor(DrinkItems.AGED_BARLEY_ALE.get(), 5, 6, 15)));

		// Level 5: an aging barrel sealed with four uses of an aged drink.
		for (Offer cask : List.of(
				offer("sealed_cask_barley_ale", DrinkItems.AGED_BARLEY_ALE, List.of(P)),
				offer("sealed_cask_red_wine", DrinkItems.AGED_RED_WINE, List.of(D)),
				offer("sealed_cask_melon_wine", DrinkItems.AGED_MELON_WINE, List.of(V, J)),
				offer("sealed_cask_mead", DrinkItems.AGED_MEAD, List.of(N)),
				offer("sealed_cask_sweet_berry_wine", DrinkItems.AGED_SWEET_BERRY_WINE, List.of(T)),
				offer("sealed_cask_hard_cider", DrinkItems.AGED_HARD_CIDER, List.of(W)))) {
			// One aging barrel costs 20 emeralds and allows 3 uses. The SealedCask modifier
			// holding the cask's drink and TavernKeeper.SEALED_SERVINGS is added before biome
			// builds the trade, because a built trade can no longer take modifiers.
			out.add(new KeeperTrade(keeper(5, cask.name()), biome.apply(
					sellsBuilder(BarrelRegistry.AGING_BARREL_ITEM.get(), 20, 3, 30)
							.addModifiers(Holder.direct(TavernKeeper.SealedCask.of(cask.item().get(), TavernKeeper.SEALED_SERVINGS))),
					cask.types())));
		}
		// cosmopolitan - exempt from biome locks
		out.add(new KeeperTrade(keeper(5, "aged_white_wine"), sellsFor(DrinkItems.AGED_WHITE_WINE.get(), 6, 6, 30)));
		// The list holds 33 trades: 4, 4, 10, 8 and 7 for levels 1 to 5. These match the counts of
		// the name arrays in keeperTradeNames.
		return out;
	}

	/**
	 * Here emeralds is the price, and the result is always a single item.
	 */
	private static VillagerTrade sellsFor(ItemLike item, int emeralds, int maxUses, int villagerXp) {
		return sellsBuilder(item, emeralds, maxUses, villagerXp).build();
	}

	/**
	 * The builder is returned unbuilt so that callers can add a merchant predicate or modifiers
	 * first.
	 */
	private static VillagerTrade.Builder sellsBuilder(ItemLike item, int emeralds, int maxUses, int villagerXp) {
		return VillagerTrade.builder(
				new TradeCost(Items.EMERALD, emeralds),
				new ItemStackTemplate(item.asItem(), 1),
				maxUses,
				villagerXp,
				0.05F);
	}

	/**
	 * Despite the parameter name, the first number is how many of the item the villager takes. The
	 * villager always pays one emerald.
	 */
	private static VillagerTrade.Builder buysBuilder(ItemLike item, int emeralds, int maxUses, int villagerXp) {
		return VillagerTrade.builder(new TradeCost(item.asItem(), emeralds), new ItemStackTemplate(Items.EMERALD, 1), maxUses, villagerXp, 0.05F);
	}

	/**
	 * Builds the path "tavern_keeper/<level>/<name>". For example, keeper(3, "mead") gives
	 * "tavern_keeper/3/mead".
	 */
	private static ResourceKey<VillagerTrade> keeper(int level, String name) {
		return trade("tavern_keeper/" + level + "/" + name);
	}

	/**
	 * The tag path uses "level_N" rather than the "N/" segment of the trade keys. For example,
	 * keeperTag(2) becomes "tavern_keeper/level_2".
	 */
	public static TagKey<VillagerTrade> keeperTag(int level) {
		return TagKey.create(Registries.VILLAGER_TRADE, VineAndBarrel.id("tavern_keeper/level_" + level));
	}

	/** The keeper's trade sets, one per level. */
	public static void bootstrapTradeSets(BootstrapContext<TradeSet> context) {
		// Level N uses TavernKeeper.TRADE_SETS at index N-1, so that list must hold at least five
		// entries.
		for (int level = 1; level <= 5; level++) {
			TradeSets.register(context, TavernKeeper.TRADE_SETS.get(level - 1), keeperTag(level));
		}
	}

	/** The keeper trades of one level. */
	public static List<ResourceKey<VillagerTrade>> keeperTradeKeys(int level) {
		// The trailing slash keeps the prefix from matching other levels, so "tavern_keeper/1/"
		// cannot match a path that starts "tavern_keeper/10".
		String prefix = "tavern_keeper/" + level + "/";
		// Filtering keeps the order of KEEPER_TRADE_NAMES. A level outside 1 to 5 gives an empty
		// list.
		return KEEPER_TRADE_NAMES.stream().filter(name -> name.startsWith(prefix)).map(VillageData::trade).toList();
	}

	/** Mirrors keeperTrades' registration order. */
	private static final List<String> KEEPER_TRADE_NAMES = keeperTradeNames();

	/**
	 * This is a hand-kept copy of the names in keeperTrades. A name added only here yields a key
	 * with no registered trade. A trade added only in keeperTrades is left out of keeperTradeKeys.
	 */
	private static List<String> keeperTradeNames() {
		String[][] levels = {
				{"barley", "hops", "mugs", "wine_glasses"},
				{"red_grapes", "white_grapes", "barley_ale", "wheat_beer"},
				{"red_wine", "white_wine", "mead", "sweet_berry_wine", "melon_wine", "hard_cider", "honey_bottle", "sweet_berries", "apples", "melon_slices"},
				{"aged_red_wine", "aged_white_wine", "aged_mead", "aged_sweet_berry_wine", "aged_melon_wine", "aged_hard_cider", "aged_wheat_beer", "aged_barley_ale"},
				{"sealed_cask_barley_ale", "sealed_cask_red_wine", "sealed_cask_melon_wine", "sealed_cask_mead", "sealed_cask_sweet_berry_wine", "sealed_cask_hard_cider", "aged_white_wine"}
		};
		List<String> out = new ArrayList<>();
		// Each level's row becomes full paths in the same form keeper() builds, so both sides
		// produce equal strings.
		for (int level = 1; level <= 5; level++) {
			for (String name : levels[level - 1]) {
				out.add("tavern_keeper/" + level + "/" + name);
			}
		}
		// The copy is unmodifiable, so callers cannot change the shared list.
		return List.copyOf(out);
	}

	// --- Loot ---------------------------------------------------------------

	/** A weighted loot entry, optionally counted. */
	private record Entry(Supplier<? extends ItemLike> item, int weight, int min, int max) {
		/**
		 * The weight always applies. A count function is attached only when the range differs from
		 * 1 to 1, so single entries keep the default count of one. For example, e(BARLEY_SEEDS, 4,
		 * 1, 3) gets between(1, 3), while e(BARLEY_ALE, 1, 1, 1) gets no count function.
		 */
		LootPoolEntryContainer.Builder<?> build() {
			UniformContainerBase.Builder<?> entry = LootItem.lootTableItem(item.get()).setWeight(weight);
			if (min != 1 || max != 1) {
				entry.apply(SetItemCountFunction.setCount(ContextIntProviders.between(min, max)));
			}
			return entry;
		}
	}

	/**
	 * A short factory that keeps the entry tables compact.
	 */
	private static Entry e(Supplier<? extends ItemLike> item, int weight, int min, int max) {
		return new Entry(item, weight, min, max);
	}

	/**
	 * The roll count is drawn between minRolls and maxRolls. Entries are added in the order given,
	 * and each one is built fresh.
	 */
	private static LootPool.Builder pool(int minRolls, int maxRolls, Entry... entries) {
		LootPool.Builder pool = LootPool.lootPool().setRolls(ContextIntProviders.between(minRolls, maxRolls));
		for (Entry entry : entries) {
			pool.add(entry.build());
		}

		return pool;
	}

	/** House loot: one pool of one or two rolls over the village type's entries. */
	public static LootTable.Builder houseLoot(VillageType type) {
		// Each roll draws by weight. For plains the weights total 15, so barley seeds come up with
		// a chance of 4/15 per roll.
		return LootTable.lootTable().withPool(pool(1, 2, houseEntries(type).toArray(Entry[]::new)));
	}

	/**
	 * Shared entries are reused across the cases. The switch expression has no default, so a new
	 * VillageType constant will not compile until it gets a case here.
	 */
	private static java.util.List<Entry> houseEntries(VillageType type) {
		Entry seeds = e(VBItems.BARLEY_SEEDS, 4, 1, 3);
		Entry grapes = e(VBItems.RED_GRAPES, 3, 1, 3);
		Entry hops = e(VBItems.HOPS, 3, 1, 3);
		Entry whiteGrapes = e(VBItems.WHITE_GRAPES, 2, 1, 3);
		Entry barleyAle = e(DrinkItems.BARLEY_ALE, 1, 1, 1);
		Entry wheatBeer = e(DrinkItems.WHEAT_BEER, 1, 1, 1);
		Entry redWine = e(DrinkItems.RED_WINE, 1, 1, 1);
		Entry berryWine = e(DrinkItems.SWEET_BERRY_WINE, 1, 1, 1);
		Entry whiteWine = e(DrinkItems.WHITE_WINE, 1, 1, 1);
		Entry meadDrink = e(DrinkItems.MEAD, 1, 1, 1);
		return switch (type) {
			case PLAINS -> List.of(seeds, grapes, hops, whiteGrapes, barleyAle, wheatBeer, whiteWine);
			case DESERT -> List.of(grapes, seeds, redWine);
			case SAVANNA -> List.of(seeds, grapes, redWine, barleyAle);
			case SNOWY -> List.of(seeds, hops, barleyAle, wheatBeer, meadDrink);
			case TAIGA -> List.of(seeds, hops, whiteGrapes, barleyAle, berryWine, meadDrink);
		};
	}

	/**
	 * Tavern drinks per village type; {@code agedWeight} is the weight of the
	 * type's aged drink.
	 */
	private static java.util.List<Entry> tavernDrinks(VillageType type, int agedWeight) {
		// The beer-type entries drop 1 to 2 bottles, while the wines always drop one.
		Entry ale = e(DrinkItems.BARLEY_ALE, 3, 1, 2);
		Entry beer = e(DrinkItems.WHEAT_BEER, 3, 1, 2);
		Entry wine = e(DrinkItems.RED_WINE, 3, 1, 1);
		Entry berryWine = e(DrinkItems.SWEET_BERRY_WINE, 3, 1, 1);
		return switch (type) {
			// Plains uses its own sweet berry wine entry with weight 1 instead of berryWine's
			// weight 3.
			case PLAINS -> List.of(ale, beer, wine, e(DrinkItems.SWEET_BERRY_WINE, 1, 1, 1), e(DrinkItems.AGED_BARLEY_ALE, agedWeight, 1, 1));
			// In every case the aged drink's weight comes from agedWeight. With 1 for desert
			// taverns, that gives aged red wine a chance of 1/10 per roll.
			case DESERT -> List.of(wine, beer, ale, e(DrinkItems.AGED_RED_WINE, agedWeight, 1, 1));
			case SAVANNA -> List.of(wine, ale, berryWine, e(DrinkItems.AGED_RED_WINE, agedWeight, 1, 1));
			case SNOWY -> List.of(ale, beer, berryWine, e(DrinkItems.AGED_BARLEY_ALE, agedWeight, 1, 1));
			case TAIGA -> List.of(berryWine, ale, beer, e(DrinkItems.AGED_SWEET_BERRY_WINE, agedWeight, 1, 1));
		};
	}

	/** Crops and seeds found in taverns. */
	private static Entry[] tavernCrops() {
		// A new array is built on each call, so the tavern and cellar tables never share Entry
		// arrays.
		return new Entry[] {
				e(VBItems.BARLEY_SEEDS, 3, 2, 6),
				e(VBItems.RED_GRAPES, 2, 2, 4),
				e(VBItems.WHITE_GRAPES, 1, 2, 4),
				e(VBItems.HOPS, 2, 2, 4),
				e(VBItems.BARLEY, 2, 2, 5)
		};
	}

	/**
	 * Tavern loot: the village type's vanilla house loot, plus crops,
	 * mugs and wine glasses, and one drink.
	 */
	static LootTable.Builder tavernLoot(VillageType type, net.minecraft.core.HolderGetter<LootTable> loots) {
		// The first pool rolls exactly once over the vanilla house table of the type. getOrThrow
		// throws if that table's key is not in the lookup. The crops pool then rolls once, mugs
		// and glasses 1 to 2 times, and the drinks once.
		return LootTable.lootTable()
				.withPool(LootPool.lootPool()
						.setRolls(ContextIntProviders.exactly(1))
						.add(NestedLootTable.lootTableReference(loots.getOrThrow(type.vanillaHouseLoot()))))
				.withPool(pool(1, 1, tavernCrops()))
				.withPool(pool(1, 2, e(DrinkItems.MUG, 3, 1, 3), e(DrinkItems.WINE_GLASS, 2, 1, 2)))
				.withPool(pool(1, 1, tavernDrinks(type, 1).toArray(Entry[]::new)));
	}

	/** Tavern cellar loot: crops, and one drink with a higher weight for the aged one. */
	static LootTable.Builder tavernCellarLoot(VillageType type) {
		// The crops roll 1 to 2 times here. With agedWeight 4, plains cellars total 14, so aged
		// barley ale rises to a chance of 4/14.
		return LootTable.lootTable()
				.withPool(pool(1, 2, tavernCrops()))
				.withPool(pool(1, 1, tavernDrinks(type, 4).toArray(Entry[]::new)));
	}

	/** The village loot table subprovider. */
	public static class ChestLoot implements LootTableSubProvider {
		/**
		 * The context both receives the built tables and supplies the loot table lookup that
		 * tavern tables need.
		 */
		private final LootTableSubProvider.Context output;

		public ChestLoot(LootTableSubProvider.Context output) {
			this.output = output;
		}

		@Override
		public void run() {
			// Every village type gets a house table. Only VillageStructures.TAVERN_TYPES also get
			// tavern and cellar tables.
			for (VillageType type : VillageType.values()) {
				output.accept(type.houseLoot(), houseLoot(type));
			}

			for (VillageType type : VillageStructures.TAVERN_TYPES) {
				// The loot table lookup is fetched again for each tavern type and passed into
				// tavernLoot.
				output.accept(type.tavernLoot(), tavernLoot(type, output.lookup(Registries.LOOT_TABLE)));
				output.accept(type.tavernCellarLoot(), tavernCellarLoot(type));
			}
		}
	}

	/** The items of a village type's house loot. */
	public static java.util.List<net.minecraft.world.item.Item> houseLootItems(VillageType type) {
		// Items come back in houseEntries order. Because each supplier is resolved here, the items
		// must be registered before this is called.
		return houseEntries(type).stream().map(entry -> entry.item().get().asItem()).toList();
	}
}
