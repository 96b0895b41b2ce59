// Stand-in for Minecraft's PoiManager: the level's points of interest with their tickets.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class PoiManager {
    /**
     * One flat map for the level with no chunk sections, so every record counts whether or not its
     * chunk is loaded, unlike the game.
     */
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) {
        records.put(pos.immutable(), new PoiRecord(pos.immutable(), type));
    }

    public void remove(BlockPos pos) {
        records.remove(pos);
    }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        return Optional.ofNullable(records.get(pos)).map(PoiRecord::getPoiType);
    }

    public boolean existsAtPosition(ResourceKey<PoiType> type, BlockPos pos) {
        PoiRecord record = records.get(pos);
        return record != null && record.getPoiType().is(type);
    }

    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        double max = (double) radius * radius;
        return records.values().stream()
                .filter(r -> r.getPos().distSqr(center) <= max && type.test(r.getPoiType()) && occupancy.test.test(r));
    }

    public long getCountInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return getInRange(type, center, radius, occupancy).count();
    }

    /** Claims a ticket of the nearest free matching POI. */
    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> filter,
                                   BlockPos center, int radius) {
        return getInRange(type, center, radius, Occupancy.HAS_SPACE)
                .filter(r -> filter.test(r.getPoiType(), r.getPos()))
                .min(Comparator.comparingDouble(r -> r.getPos().distSqr(center)))
                .map(r -> {
                    r.acquireTicket();
                    return r.getPos();
                });
    }

    public boolean release(BlockPos pos) {
        PoiRecord record = records.get(pos);
        // An unknown position gives false here; the game throws an IllegalStateException.
        return record != null && record.releaseTicket();
    }

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(r -> true);

        private final Predicate<PoiRecord> test;

        Occupancy(Predicate<PoiRecord> test) {
            this.test = test;
        }
    }
}
