package telleria.vineandbarrel.world.village;

import com.google.common.collect.ImmutableSet;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettlePart;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.EntityAttachment;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredHolder;
import telleria.vineandbarrel.platform.registry.DeferredRegister;
import telleria.vineandbarrel.tipsy.BlackoutSpots;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Position;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The tavern keeper villager profession: its kettle job site, trade sets, the daily
 * cask restocking errand and the keeper's answer to a player's cheers.
 */
public final class TavernKeeper {

    /** The profession's registry name. */
    public static final String NAME = "tavern_keeper";

    private static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "vineandbarrel");
    private static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "vineandbarrel");
    private static final DeferredRegister<MapCodec<? extends LootItemFunction>> LOOT_FUNCTIONS =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "vineandbarrel");

    public static final ResourceKey<PoiType> JOB_SITE =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, VineAndBarrel.id(NAME));
    public static final ResourceKey<VillagerProfession> PROFESSION =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, VineAndBarrel.id(NAME));
    /** The trade sets for villager levels one to five. */
    public static final List<ResourceKey<TradeSet>> TRADE_SETS = List.of(
            tradeSet(1), tradeSet(2), tradeSet(3), tradeSet(4), tradeSet(5));

    /** The valid range of the job site POI. */
    public static final int JOB_SITE_RANGE = 2;
    /** How close a keeper must be to a bottom block of the kettle to work it. */
    public static final double KETTLE_REACH = 2.5;

    /** The job site: every kettle block state and the controller states of the part blocks. */
    public static final DeferredHolder<PoiType, PoiType> JOB_SITE_TYPE = POI_TYPES.register(NAME,
            () -> new PoiType(kettleStates(), 1, JOB_SITE_RANGE));
    /** The profession itself, bound to the kettle job site and the trade sets. */
    public static final DeferredHolder<VillagerProfession, VillagerProfession> TAVERN_KEEPER =
            PROFESSIONS.register(NAME, () -> new VillagerProfession(
                    Component.translatable("entity.vineandbarrel.villager." + NAME),
                    type -> type.is(JOB_SITE),
                    type -> type.is(JOB_SITE),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    BarrelRegistry.BARREL_TAP.get(),
                    Int2ObjectMap.ofEntries(
                            Int2ObjectMap.entry(1, TRADE_SETS.get(0)),
                            Int2ObjectMap.entry(2, TRADE_SETS.get(1)),
                            Int2ObjectMap.entry(3, TRADE_SETS.get(2)),
                            Int2ObjectMap.entry(4, TRADE_SETS.get(3)),
                            Int2ObjectMap.entry(5, TRADE_SETS.get(4)))));
    /** Loot function that fills an aging barrel item with an aged batch of a drink. */
    public static final DeferredHolder<MapCodec<? extends LootItemFunction>, MapCodec<SealedCask>> SEALED_CASK =
            LOOT_FUNCTIONS.register("sealed_cask", () -> SealedCask.CODEC);

    /** The game time of this keeper's last restock; reads {@code -1} until first set. */
    public static final EntityAttachment<Long> RESTOCKED =
            Services.PLATFORM.attachment(VineAndBarrel.id("keeper_restocked"),
                    EntityAttachment.Spec.builder(() -> -1L).serialize(Codec.LONG.fieldOf("game_time")).build());

    /** A kettle this keeper should claim as his job site once it is loaded. */
    public static final EntityAttachment<BlockPos> TAVERN_KETTLE =
            Services.PLATFORM.attachment(VineAndBarrel.id("keeper_kettle"),
                    EntityAttachment.Spec.builder(() -> BlockPos.ZERO).serialize(BlockPos.CODEC.fieldOf("pos")).build());

    private TavernKeeper() { }

    private static ResourceKey<TradeSet> tradeSet(int level) {
        return ResourceKey.create(Registries.TRADE_SET, VineAndBarrel.id(NAME + "/level_" + level));
    }

    /** Every state of the kettle blocks, plus the controller states of the part blocks. */
    public static Set<BlockState> kettleStates() {
        Set<BlockState> states = new HashSet<>();
        for (Block block : KettleRegistry.allKettleBlocks()) {
            states.addAll(block.getStateDefinition().getPossibleStates());
        }
        for (Block block : KettleRegistry.allPartBlocks()) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Part blocks contribute only their controller states, so the other parts of a
                // kettle are not job sites.
                if (KettlePart.byId(state.getValue(BrewKettlePartBlock.PART)).isController()) {
                    states.add(state);
                }
            }
        }
        // The returned set is immutable.
        return Set.copyOf(states);
    }

    public static void register() {
        POI_TYPES.register();
        PROFESSIONS.register();
        LOOT_FUNCTIONS.register();
    }

    /** Is {@code villager} a tavern keeper? */
    public static boolean isKeeper(Villager villager) {
        return villager.getVillagerData().profession().is(PROFESSION);
    }

    /** A region's drink: the young one to brew and its aged form. */
    public record Region(Item young, Item aged) { }

    /** The drink a keeper of the given villager type serves; barley ale where no other applies. */
    public static Region region(Holder<VillagerType> type) {
        // Villager types not listed here, such as plains, serve barley ale.
        if (type.is(VillagerType.DESERT)) {
            return new Region(DrinkItems.RED_WINE.get(), DrinkItems.AGED_RED_WINE.get());
        } else if (type.is(VillagerType.SAVANNA) || type.is(VillagerType.JUNGLE)) {
            return new Region(DrinkItems.MELON_WINE.get(), DrinkItems.AGED_MELON_WINE.get());
        } else if (type.is(VillagerType.SNOW)) {
            return new Region(DrinkItems.MEAD.get(), DrinkItems.AGED_MEAD.get());
        } else if (type.is(VillagerType.TAIGA)) {
            return new Region(DrinkItems.SWEET_BERRY_WINE.get(), DrinkItems.AGED_SWEET_BERRY_WINE.get());
        } else if (type.is(VillagerType.SWAMP)) {
            return new Region(DrinkItems.HARD_CIDER.get(), DrinkItems.AGED_HARD_CIDER.get());
        }
        return new Region(DrinkItems.BARLEY_ALE.get(), DrinkItems.AGED_BARLEY_ALE.get());
    }

    /** The aging recipe whose young or aged drink is {@code drink}, or null. */
    public static @Nullable AgingRecipe recipeOf(ServerLevel level, Item drink) {
        // The first recipe matching either the young or the aged drink is returned.
        for (RecipeHolder<AgingRecipe> holder : AgingRecipes.all(level)) {
            AgingRecipe recipe = holder.value();
            if (recipe.young().is(drink) || recipe.aged().is(drink)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * Villager tick on the server: claims a pending tavern kettle, takes up a kettle
     * job site once in reach, and once a second drives a keeper's restock errand.
     */
    public static void tick(Villager keeper) {
        if (keeper.level() instanceof ServerLevel server) {
            takeTavernKettle(server, keeper);
            hire(server, keeper);
        }
        // Runs only on the server, once every 20 ticks, and only for adult keepers. The job site
        // counts only when it lies in the keeper's current dimension.
        if (keeper.level() instanceof ServerLevel level && keeper.tickCount % 20 == 0
                && isKeeper(keeper) && !keeper.isBaby()) {
            Optional<GlobalPos> jobSite = keeper.getBrain().getMemory(MemoryModuleType.JOB_SITE);
            // Null when there is no job site memory or the site is in another dimension; either
            // way no restock happens.
            BlockPos kettle = jobSite.filter(pos -> pos.dimension() == level.dimension())
                    .map(GlobalPos::pos).orElse(null);
            if (kettle != null) {
                restock(level, keeper, kettle);
            }
        }
    }

    /** Turns a potential kettle job site into the villager's job site as soon as he can reach it. */
    public static void hire(ServerLevel level, Villager villager) {
        Optional<GlobalPos> potential = villager.getBrain().getMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
        if (potential == null || potential.isEmpty()) {
            return;
        }
        GlobalPos site = potential.get();
        // Three things must hold: the site is in this dimension, the villager stands within
        // KETTLE_REACH of a bottom kettle block, and the POI there is still a kettle job site.
        if (site.dimension() == level.dimension() && reaches(level, site.pos(), villager.position())
                && level.getPoiManager().getType(site.pos()).map(type -> type.is(JOB_SITE)).orElse(false)) {
            villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
            villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, site);
            // Happy villager particles
            level.broadcastEntityEvent(villager, (byte) 14);
            // Only a villager without a profession is turned into a keeper. The brain is refreshed
            // so that it takes up the new profession's activities.
            if (villager.getVillagerData().profession().is(VillagerProfession.NONE)) {
                villager.setVillagerData(villager.getVillagerData()
                        .withProfession(level.registryAccess(), PROFESSION));
                villager.refreshBrain(level);
            }
        }
    }

    /** Claims the kettle stored in {@link #TAVERN_KETTLE} as the keeper's job site, or drops it
     *  when it no longer applies. */
    public static void takeTavernKettle(ServerLevel level, Villager keeper) {
        if (!TAVERN_KETTLE.has(keeper)) {
            return;
        }
        BlockPos pos = TAVERN_KETTLE.get(keeper);
        // An unloaded kettle keeps the claim pending; it is retried on a later tick.
        if (!level.isLoaded(pos)) {
            return;
        }
        Brain<Villager> brain = keeper.getBrain();
        // The claim is dropped for good if the villager is no longer a keeper, already has a job
        // site, or the block is no longer a kettle job site.
        if (!isKeeper(keeper) || brain.hasMemoryValue(MemoryModuleType.JOB_SITE)
                || !isJobSite(level.getBlockState(pos))) {
            TAVERN_KETTLE.remove(keeper);
            return;
        }
        PoiManager poiManager = level.getPoiManager();
        // The POI may not be registered yet, so the claim stays pending until it is.
        if (poiManager.getType(pos).isEmpty()) {
            return;
        }
        // The claim is removed before the take. If another villager holds the only ticket, the
        // claim is lost rather than retried.
        TAVERN_KETTLE.remove(keeper);
        // Only bind the job site if the POI ticket could be taken
        if (poiManager.take(type -> type.is(JOB_SITE), (type, p) -> p.equals(pos), pos, 1).isPresent()) {
            // Releases any claimed potential site before its memory is erased.
            keeper.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
            brain.eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
            brain.setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos));
        }
    }

    /** Is {@code from} within reach of a bottom block of the kettle at {@code site}? */
    public static boolean reaches(BlockGetter level, BlockPos site, Position from) {
        for (BlockPos pos : bottom(level, site)) {
            if (pos.closerToCenterThan(from, KETTLE_REACH)) {
                return true;
            }
        }
        return false;
    }

    /** The bottom layer of a big kettle, or just the site for anything else. */
    private static List<BlockPos> bottom(BlockGetter level, BlockPos site) {
        KettleMultiblock.Kettle kettle = KettleMultiblock.kettleAt(level, site);
        if (kettle == null || !kettle.isBig()) {
            return List.of(site);
        }
        // The bottom layer is taken as the kettle positions at the controller's height.
        return kettle.positions().stream()
                .filter(pos -> pos.getY() == kettle.controller().getY())
                .toList();
    }

    /**
     * Spots beside the kettle's bottom layer where a mob can stand and reach it: free
     * with headroom, on solid ground, and with nothing harmful around. Spots one block
     * lower come first, then level ones, each group sorted by distance to {@code from}.
     */
    public static List<BlockPos> standingSpots(BlockGetter level, BlockPos kettle, BlockPos from) {
        List<BlockPos> bottom = bottom(level, kettle);
        List<BlockPos> spots = new ArrayList<>();
        // up = 1 tests spots one block below each side neighbour, then up = 0 tests level ones, so
        // every lower spot is listed before any level spot.
        for (int up = 1; up >= 0; up--) {
            List<BlockPos> ring = new ArrayList<>();
            for (BlockPos brew : bottom) {
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    BlockPos spot = brew.relative(side).below(up);
                    // The first check skips side neighbours that are themselves bottom kettle
                    // blocks, and ring.contains drops neighbours shared by adjacent blocks. Then
                    // the spot needs two open blocks, a solid block below, and no harm at feet,
                    // head or floor. For a single kettle at (0,64,0), the spot (1,63,0) stands
                    // about 1.8 from the block centre, so it lies within the 2.5 reach.
                    if (!bottom.contains(spot.above(up)) && !ring.contains(spot) && open(level, spot)
                            && open(level, spot.above()) && !open(level, spot.below()) && !hurts(level, spot)
                            && !hurts(level, spot.above()) && !hurts(level, spot.below())
                            && reaches(level, kettle, Vec3.atBottomCenterOf(spot))) {
                        ring.add(spot);
                    }
                }
            }
            // Sorting happens within a ring only, so a far lower spot still comes before a near
            // level one.
            ring.sort(Comparator.comparingDouble(spot -> spot.distSqr(from)));
            spots.addAll(ring);
        }
        return spots;
    }

    /** How many of the nearest spots or casks are tried for a path. */
    private static final int SPOTS_TRIED = 4;

    /** A safe, complete path to one of the nearest standing spots at the kettle, or null. */
    public static @Nullable Path wayToKettle(Mob mob, BlockPos kettle) {
        List<BlockPos> spots = standingSpots(mob.level(), kettle, mob.blockPosition());
        // Only the first SPOTS_TRIED (4) spots are pathed; a reachable spot beyond them is never
        // used.
        for (BlockPos spot : spots.subList(0, Math.min(SPOTS_TRIED, spots.size()))) {
            Path path = mob.getNavigation().createPath(spot, 0);
            // canReach rejects paths that stop short of the spot, and isSafeWalk rejects paths
            // beside harmful blocks.
            if (path != null && path.canReach() && isSafeWalk(mob.level(), path)) {
                return path;
            }
        }
        return null;
    }

    /** Does no node of the path, nor the blocks above and below it, hurt? */
    public static boolean isSafeWalk(BlockGetter level, Path path) {
        for (int i = 0; i < path.getNodeCount(); i++) {
            BlockPos node = path.getNode(i).asBlockPos();
            if (hurts(level, node) || hurts(level, node.above()) || hurts(level, node.below())) {
                return false;
            }
        }
        return true;
    }

    /** Fire, lava, harmful plants and powder snow. */
    private static boolean hurts(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return WalkNodeEvaluator.isBurningBlock(state) || state.getFluidState().is(FluidTags.LAVA)
                || state.is(Blocks.CACTUS) || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.WITHER_ROSE) || state.is(Blocks.POWDER_SNOW);
    }

    /** A block is open when it has no collision shape. */
    private static boolean open(BlockGetter level, BlockPos pos) {
        // Blocks without collision, such as air or grass, count as open.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public static final long ERRAND_TICKS = 1200L;
    public static final int RESTOCK_RANGE = 16;
    public static final double RESTOCK_REACH = 2.5;
    public static final int RESTOCK_SERVINGS = 2;
    /** Servings in a sealed cask. */
    public static final int SEALED_SERVINGS = 4;

    private record Errand(BlockPos barrel, long until) { }

    /**
     * Errands are kept only in memory and vanish with their villager. After a reload the keeper
     * picks a cask afresh.
     */
    private static final Map<Villager, Errand> ERRANDS = new WeakHashMap<>();

    private static void restock(ServerLevel level, Villager keeper, BlockPos kettle) {
        long now = level.getGameTime();
        long last = RESTOCKED.get(keeper);
        // On the first check the time is only recorded. The first restock therefore comes a full
        // DAY after the keeper is first seen working a kettle.
        if (last < 0) {
            RESTOCKED.set(keeper, now);
            return;
        }
        // Restocks happen at most once per DAY, and only while the WORK activity is running.
        if (now - last < DAY || !keeper.getBrain().isActive(Activity.WORK)) {
            return;
        }
        Errand errand = ERRANDS.get(keeper);
        if (errand == null) {
            BlockPos barrel = restockCask(level, keeper, kettle);
            // With no reachable empty cask, the day still counts as done, so the next try is a DAY
            // later.
            if (barrel == null) {
                restocked(keeper, now);
                return;
            }
            // The errand is abandoned after ERRAND_TICKS, which is 1200 ticks or one minute.
            errand = new Errand(barrel, now + ERRAND_TICKS);
            ERRANDS.put(keeper, errand);
        }
        // Within 3 blocks of the barrel centre, the keeper fills it with his region's young drink.
        // Success or failure both end the day's restock.
        if (keeper.position().closerThan(Vec3.atCenterOf(errand.barrel), 3)) {
            if (fill(level, errand.barrel, region(keeper.getVillagerData().type()).young())) {
                keeper.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
                level.playSound(null, errand.barrel, BarrelRegistry.BARREL_TAP.get(), SoundSource.NEUTRAL, 1, 1);
            }
            restocked(keeper, now);
        } else if (now > errand.until) {
            restocked(keeper, now);
        } else {
            BlockPos front = front(level, errand.barrel);
            // The walk target is set only when it does not already point at the barrel front, so
            // the current walk is not restarted every second.
            if (!keeper.getBrain().getMemory(MemoryModuleType.WALK_TARGET)
                    .map(target -> target.getTarget().currentBlockPosition().equals(front))
                    .orElse(false)) {
                keeper.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(front, 0.5f, 0));
            }
        }
    }

    private static void restocked(Villager keeper, long now) {
        RESTOCKED.set(keeper, now);
        ERRANDS.remove(keeper);
    }

    /** One game day in ticks: the time between restocks. */
    public static final long DAY = 24000L;

    /** The nearest empty tavern cask around the kettle that the keeper has a path to, or null. */
    public static @Nullable BlockPos restockCask(ServerLevel level, Villager keeper, BlockPos kettle) {
        List<BlockPos> casks = new ArrayList<>();
        for (BlockPos pos : BlackoutSpots.tavernBarrels(level, kettle, RESTOCK_RANGE)) {
            // Only empty tavern casks within 10 blocks vertically of the kettle qualify.
            if (Math.abs(pos.getY() - kettle.getY()) <= 10
                    && level.getBlockEntity(pos) instanceof AgingBarrelBlockEntity cask
                    && cask.isTavernCask() && cask.contents().isEmpty()) {
                casks.add(pos);
            }
        }
        // Sorted by squared distance to the kettle, not to the keeper.
        casks.sort(Comparator.comparingDouble(pos -> pos.distSqr(kettle)));
        // Only casks he can actually walk to count
        for (BlockPos cask : casks.subList(0, Math.min(SPOTS_TRIED, casks.size()))) {
            Path path = keeper.getNavigation().createPath(front(level, cask), 0);
            if (path != null && path.canReach()) {
                return cask;
            }
        }
        return null;
    }

    /** The block in front of a barrel's facing side, or the barrel itself if it has no facing. */
    private static BlockPos front(ServerLevel level, BlockPos barrel) {
        BlockState blockState = level.getBlockState(barrel);
        if (blockState.hasProperty(AgingBarrelBlock.FACING)) {
            return barrel.relative(blockState.getValue(AgingBarrelBlock.FACING));
        }
        return barrel;
    }

    /**
     * Stocks the barrel at {@code barrel} with a batch of {@code drink}; false when the
     * drink has no recipe, there is no aging barrel or it could not be stocked.
     */
    public static boolean fill(ServerLevel level, BlockPos barrel, Item drink) {
        AgingRecipe recipe = recipeOf(level, drink);
        return recipe != null
                && level.getBlockEntity(barrel) instanceof AgingBarrelBlockEntity cask
                && cask.stock(recipe, RESTOCK_SERVINGS, recipe.fermentingTime() + recipe.agingTime() / 6L);
    }

    public static final double CHEERS_RANGE = 6;

    /** Minor positive gossip a keeper gains about a player who cheers him. */
    public static final int CHEERS_GOSSIP = 2;

    /**
     * Lets the nearest awake adult keeper who sees the drinker toast back, with sound,
     * particles and gossip. Returns whether a keeper answered.
     */
    public static boolean cheers(ServerLevel level, Player player, boolean mug) {
        Villager keeper = null;
        for (Villager candidate : level.getEntitiesOfClass(Villager.class,
                player.getBoundingBox().inflate(CHEERS_RANGE), TavernKeeper::isKeeper)) {
            if (!candidate.isSleeping() && !candidate.isBaby()
                    && candidate.hasLineOfSight(player)
                    && (keeper == null || candidate.distanceToSqr(player) < keeper.distanceToSqr(player))) {
                keeper = candidate;
            }
        }
        if (keeper == null) {
            return false;
        }
        keeper.getLookControl().setLookAt(player, 30, 30);
        level.playSound(null, keeper.getX(), keeper.getEyeY(), keeper.getZ(),
                mug ? BarrelRegistry.CHEERS_MUG.get() : BarrelRegistry.CHEERS_GLASS.get(),
                SoundSource.NEUTRAL, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.1f);
        level.sendParticles(BarrelRegistry.CHEERS.get(), keeper.getX(), keeper.getEyeY() + 0.3,
                keeper.getZ(), 4, 0.25, 0.15, 0.25, 0);
        // Gossip is added on every answered cheers.
        keeper.getGossips().add(player.getUUID(), GossipType.MINOR_POSITIVE, CHEERS_GOSSIP);
        return true;
    }

    /**
     * Loot function that fills an aging barrel item with a fully aged batch of the
     * given drink, looked up through {@link #recipeOf}.
     */
    public static final class SealedCask extends LootItemConditionalFunction {

        public static final MapCodec<SealedCask> CODEC = RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
                .and(instance.group(
                        BuiltInRegistries.ITEM.byNameCodec().fieldOf("drink").forGetter(f -> f.drink),
                        Codec.intRange(1, AgingBarrelBlockEntity.CAPACITY).fieldOf("servings").forGetter(f -> f.servings)))
                .apply(instance, SealedCask::new));

        private final Item drink;
        private final int servings;

        public SealedCask(Optional<Holder<LootItemCondition>> conditions, Item drink, int servings) {
            super(conditions);
            this.drink = drink;
            this.servings = servings;
        }

        public static LootItemFunction of(Item drink, int servings) {
            return new SealedCask(Optional.empty(), drink, servings);
        }

        @Override
        public MapCodec<SealedCask> codec() {
            return SEALED_CASK.get();
        }

        @Override
        protected ItemStack run(ItemStack stack, LootContext context) {
            AgingRecipe recipe = recipeOf(context.getLevel(), drink);
            // A drink without a recipe, or a stack that is not an aging barrel item, is returned
            // unchanged.
            if (recipe == null || !stack.is(BarrelRegistry.AGING_BARREL_ITEM.get())) {
                return stack;
            }
            stack.set(BarrelRegistry.BARREL_CONTENTS.get(),
                    recipe.newBatch().withServings(servings)
                            .withElapsed((long) recipe.fermentingTime() + recipe.agingTime() + DAY));
            return stack;
        }
    }

    /** Adds the job site POI for a kettle block at {@code pos} if it has none yet. */
    public static void ensureJobSite(ServerLevel level, BlockPos pos, BlockState state) {
        Optional<Holder<PoiType>> poi = PoiTypes.forState(state);
        // A POI is added only when the state maps to the kettle job site and the position has
        // none, so no duplicate is created.
        if (poi.isPresent() && poi.get().is(JOB_SITE) && level.getPoiManager().getType(pos).isEmpty()) {
            level.getPoiManager().add(pos, poi.get());
        }
    }

    public static boolean isJobSite(BlockState state) {
        return PoiTypes.forState(state).map(type -> type.is(JOB_SITE)).orElse(false);
    }
}
