// Stand-in for Minecraft's PoiRecord: one point of interest and its free tickets.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/**
 * Ticket changes mark nothing for saving here, whereas Minecraft's PoiRecord runs a dirty callback
 * on each one.
 */
public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    private int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos;
        this.poiType = poiType;
        this.freeTickets = poiType.value().maxTickets();
    }

    public BlockPos getPos() {
        return pos;
    }

    public Holder<PoiType> getPoiType() {
        return poiType;
    }

    public boolean hasSpace() {
        return freeTickets > 0;
    }

    public boolean isOccupied() {
        return freeTickets != poiType.value().maxTickets();
    }

    public boolean acquireTicket() {
        if (freeTickets <= 0) return false;
        freeTickets--;
        return true;
    }

    public boolean releaseTicket() {
        if (freeTickets >= poiType.value().maxTickets()) return false;
        freeTickets++;
        return true;
    }
}
