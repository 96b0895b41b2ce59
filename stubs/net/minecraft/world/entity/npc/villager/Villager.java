// Stand-in for Minecraft's Villager: villager data, offers from its profession's trade sets, a brain with memories and the villager schedule, gossips, experience and POI release.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Villager extends AbstractVillager {
    /**
     * Kept in a plain field, not in synced entity data as in Minecraft.
     */
    private VillagerData villagerData;
    private Brain<Villager> brain = new Brain<>();
    private final GossipContainer gossips = new GossipContainer();
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.villagerData = new VillagerData(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS),
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
        getAttributes().getInstance(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).setBaseValue(0.5);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    /**
     * A new profession drops the offers (the next {@link #getOffers} draws them afresh); a higher
     * level of the same profession adds that level's offers to those already drawn.
     */
    public void setVillagerData(VillagerData data) {
        VillagerData old = villagerData;
        this.villagerData = data;
        if (!old.profession().equals(data.profession())) {
            offers = null;
        } else if (data.level() > old.level() && offers != null && level() instanceof ServerLevel server) {
            updateTrades(server);
        }
    }

    /** The offers of the trade set of the profession's current level. */
    @Override
    protected void updateTrades(ServerLevel level) {
        ResourceKey<TradeSet> set = villagerData.profession().value().tradeSetsByLevel().get(villagerData.level());
        if (set != null) addOffersFromTradeSet(level, offers, set);
    }

    public Brain<Villager> getBrain() {
        return brain;
    }

    /** A new brain for the current profession; memories are kept. */
    public void refreshBrain(ServerLevel level) {
        // Adds no behaviours, unlike Minecraft, which also stops the old brain and registers the
        // profession's behaviours.
        brain = brain.copyWithoutBehaviors();
    }

    /** The villager schedule by the time of day: work from 2000 to 9000, meet until 11000, idle until 12000, rest at night. */
    @Override
    public void tick() {
        super.tick();
        long time = Math.floorMod(level().getDefaultClockTime(), 24000L);
        brain.setActiveActivity(time < 2000 || time >= 11000 && time < 12000 ? Activity.IDLE
                : time < 9000 ? Activity.WORK : time < 11000 ? Activity.MEET : Activity.REST);
    }

    public GossipContainer getGossips() {
        return gossips;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int villagerXp) {
        this.villagerXp = villagerXp;
    }

    public void setUnhappy() {
        setUnhappyCounter(40);
    }

    /** Gives up the ticket of the POI remembered under the memory (the memory itself stays). */
    public void releasePoi(MemoryModuleType<GlobalPos> memory) {
        if (!(level() instanceof ServerLevel server)) return;
        brain.getMemory(memory).ifPresent(pos -> {
            ServerLevel at = server.getServer().getLevel(pos.dimension());
            // Releases without checking that the POI there is of the kind the memory expects,
            // which Minecraft checks first.
            if (at != null) at.getPoiManager().release(pos.pos());
        });
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Minecraft saves the villager data as one VillagerData entry and the whole brain; here
        // only the job site and home memories are saved.
        output.putString("type", villagerData.type().getRegisteredName());
        output.putString("profession", villagerData.profession().getRegisteredName());
        output.putInt("level", villagerData.level());
        output.putInt("Xp", villagerXp);
        brain.getMemory(MemoryModuleType.JOB_SITE).ifPresent(p -> savePos(output.child("job_site"), p));
        brain.getMemory(MemoryModuleType.HOME).ifPresent(p -> savePos(output.child("home"), p));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        var type = input.getString("type").map(Identifier::tryParse).flatMap(BuiltInRegistries.VILLAGER_TYPE::get);
        var profession = input.getString("profession").map(Identifier::tryParse).flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get);
        villagerData = new VillagerData(type.isPresent() ? type.get() : villagerData.type(),
                profession.isPresent() ? profession.get() : villagerData.profession(), input.getIntOr("level", 1));
        villagerXp = input.getIntOr("Xp", 0);
        input.child("job_site").flatMap(Villager::loadPos).ifPresent(p -> brain.setMemory(MemoryModuleType.JOB_SITE, p));
        input.child("home").flatMap(Villager::loadPos).ifPresent(p -> brain.setMemory(MemoryModuleType.HOME, p));
    }

    private static void savePos(ValueOutput output, GlobalPos pos) {
        output.putString("dimension", pos.dimension().identifier().toString());
        output.store("pos", net.minecraft.core.BlockPos.CODEC, pos.pos());
    }

    private static java.util.Optional<GlobalPos> loadPos(ValueInput input) {
        var dimension = input.getString("dimension").map(Identifier::tryParse)
                .map(id -> net.minecraft.resources.ResourceKey.create(Level.DIMENSION_REGISTRY, id));
        var pos = input.read("pos", net.minecraft.core.BlockPos.CODEC);
        return dimension.isPresent() && pos.isPresent() ? java.util.Optional.of(new GlobalPos(dimension.get(), pos.get()))
                : java.util.Optional.empty();
    }
}
