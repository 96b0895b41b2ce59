/*
 * Block entity that stores one block state, the support under a vine, and keeps it in step across
 * saving, the client and removal. setSupport stores a state and pushes an update to clients. Both
 * the save data and the update tag write it as "Support". When the block goes,
 * preRemoveSideEffects hands it to VineSupports.stash so the vine can put it back.
 */
package telleria.vineandbarrel.block;

import telleria.vineandbarrel.registry.VBBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Holds the support block that a {@link VineOnSupportBlock} grows on, saved with the vine and
 * synced to the client, and stashes it when the vine goes so the support can be put back.
 */
public class VineSupportBlockEntity extends BlockEntity {

    /**
     * Null until setSupport accepts a state, or after loading data without one.
     */
    private @Nullable BlockState support;

    public VineSupportBlockEntity(BlockPos pos, BlockState state) {
        super(VBBlockEntities.VINE_SUPPORT.get(), pos, state);
    }

    /** The support this vine grows on, or {@code null} if none is stored. */
    public @Nullable BlockState support() {
        return this.support;
    }

    /**
     * Stores the support. Another vine on a support, or a block with a block entity, is refused:
     * only a block state is kept, so neither could be put back whole.
     */
    public void setSupport(BlockState support) {
        // A refused state is dropped silently; callers only see that support() keeps its previous
        // value.
        if (support.getBlock() instanceof VineOnSupportBlock || support.hasBlockEntity()) {
            return;
        }
        this.support = support;
        // Marks the data for saving, then notifies clients, which receive the update packet built
        // below.
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** The vine is going: remember its support for this tick so the vine block can restore it. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Nothing is stashed when no level is attached or no support was ever accepted.
        if (this.level != null && this.support != null) {
            VineSupports.stash(this.level, pos, this.support);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing entry sets the support to null rather than keeping the previous value.
        this.support = input.read("Support", BlockState.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Writes nothing for a null support, which loadAdditional reads back as null.
        output.storeNullable("Support", BlockState.CODEC, this.support);
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same custom data as the save, so support() there matches the
        // server.
        return this.saveCustomOnly(registries);
    }
}
