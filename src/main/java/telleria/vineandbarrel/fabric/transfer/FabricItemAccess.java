/*
 * Connects the mod's kettle and barrel inventories to Fabric's item transfer API, and wraps any
 * Fabric item storage back into the platform-neutral SlotAccess interface. In one direction,
 * register() attaches sided lookups: kettle blocks and their part blocks resolve to the multiblock
 * controller's inventory, while barrels use their own block entity. Each inventory gets one
 * SlotStorage per slot, then one combined view per side, where SidedSlot wrappers check the
 * owner's static automation rules before delegating. In the other direction, of() finds a storage,
 * and the instance methods translate slot indexes, ItemStacks and the Tx wrapper into Fabric
 * calls.
 */
package telleria.vineandbarrel.fabric.transfer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.inventory.ItemSlots;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.SlotAccess;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.base.SingleStackStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedSlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/// Fabric item-transfer bridge for the brew kettle (including its multiblock parts) and the
/// aging barrel. Insert and extract gating per side follows each owner's automation rules.
public final class FabricItemAccess implements SlotAccess {
    /**
     * The storage may or may not be slotted; size() and slot() branch on that.
     */
    private final Storage<ItemVariant> storage;

    private FabricItemAccess(final Storage<ItemVariant> storage) {
        this.storage = storage;
    }

    public static void register() {
        // Part blocks are registered too, so automation on any multiblock part reaches the
        // controller's slots.
        final List<Block> kettles = new ArrayList<>(KettleRegistry.allKettleBlocks());
        // One combined block list lets a single registration cover both controllers and parts.
        kettles.addAll(KettleRegistry.allPartBlocks());

        ItemStorage.SIDED.registerForBlocks((level, pos, state, be, side) -> {
            // When no controller is found for this position the provider returns null, so Fabric
            // reports no storage there.
            final BrewKettleBlockEntity kettle = KettleMultiblock.controller(level, pos);
            // The queried world side is first mapped to the kettle's rule side; the final true
            // selects kettle rules in SidedSlot.
            return kettle == null ? null : sideView(kettle.getInventory(),
                    BrewKettleBlockEntity.automationSide(side), true);
        }, kettles.toArray(Block[]::new));

        // Barrels need no multiblock lookup; false selects the barrel's rules.
        ItemStorage.SIDED.registerForBlockEntity((be, side) -> sideView(be.getInventory(),
                AgingBarrelBlockEntity.automationSide(side), false), BarrelRegistry.AGING_BARREL_BE.get());
    }

    // Slot storages are built once per inventory; each side caches its own filtered combined view.
    private static CombinedSlottedStorage<ItemVariant, SingleSlotStorage<ItemVariant>> sideView(
            final ItemSlots inventory, final Direction side, final boolean kettle) {
        // The builder only creates the per-slot storages and an empty EnumMap; side views are
        // added to that map later, on demand.
        final Storages storages = inventory.automationView(slots -> {
            final List<SlotStorage> built = new ArrayList<>(slots.size());
            for (int index = 0; index < slots.size(); index++) {
                built.add(new SlotStorage(slots, index));
            }
            return new Storages(built, new EnumMap<>(Direction.class));
        });
        // The map is keyed by rule side, so world sides that map to the same rule side share one
        // combined view.
        return storages.sides().computeIfAbsent(side, ruleSide -> {
            final List<SingleSlotStorage<ItemVariant>> built = new ArrayList<>();
            for (final SlotStorage slot : storages.slots()) {
                // Every side view wraps the same SlotStorage objects, so transaction snapshots and
                // the commit notification belong to the slot, not to the side.
                built.add(new SidedSlot(slot, ruleSide, kettle));
            }
            return new CombinedSlottedStorage<>(built);
        });
    }

    /// Looks up the sided item storage at the position; null if there is none.
    public static @Nullable SlotAccess of(final ServerLevel level, final BlockPos pos, final @Nullable Direction side) {
        final Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, pos, side);
        return storage == null ? null : new FabricItemAccess(storage);
    }

    private record Storages(List<SlotStorage> slots,
            Map<Direction, CombinedSlottedStorage<ItemVariant, SingleSlotStorage<ItemVariant>>> sides) {}

    /**
     * SingleStackStorage snapshots and rolls back through getStack/setStack. setQuietly keeps
     * changes made inside a transaction silent, and onFinalCommit sends the notification once the
     * outermost transaction commits.
     */
    private static final class SlotStorage extends SingleStackStorage {
        private final ItemSlots slots;
        private final int index;

        private SlotStorage(final ItemSlots slots, final int index) {
            this.slots = slots;
            this.index = index;
        }

        @Override
        protected ItemStack getStack() {
            return this.slots.getStack(this.index);
        }

        @Override
        protected void setStack(final ItemStack stack) {
            this.slots.setQuietly(this.index, stack);
        }

        @Override
        protected boolean canInsert(final ItemVariant resource) {
            // Validity is probed with a one-item stack of the variant.
            return this.slots.isValid(this.index, resource.toStack(1));
        }

        @Override
        protected int getCapacity(final ItemVariant variant) {
            // Capacity can depend on the item, so it is asked per variant rather than once for the
            // slot.
            return this.slots.getCapacity(this.index, variant.toStack(1));
        }

        @Override
        protected void onFinalCommit() {
            this.slots.notifyChanged(this.index, ItemStack.EMPTY);
        }
    }

    /// Gates insertion and extraction by the owner's automation rules for the side.
    private record SidedSlot(SlotStorage slot, Direction side, boolean kettle)
            implements SingleSlotStorage<ItemVariant> {

        /**
         * Kettle rules also inspect the item; barrel rules depend only on side and slot index.
         */
        private boolean mayInsert(final ItemVariant resource) {
            return this.kettle
                    ? BrewKettleBlockEntity.mayAutomationInsert(this.side, this.slot.index, resource.toStack(1))
                    : AgingBarrelBlockEntity.mayAutomationInsert(this.side, this.slot.index);
        }

        private boolean mayExtract() {
            return this.kettle
                    ? BrewKettleBlockEntity.mayAutomationExtract(this.side, this.slot.index)
                    : AgingBarrelBlockEntity.mayAutomationExtract(this.side, this.slot.index);
        }

        @Override
        public long insert(final ItemVariant resource, final long maxAmount, final TransactionContext transaction) {
            // A refused insert returns 0 without touching the slot or the transaction.
            return this.mayInsert(resource) ? this.slot.insert(resource, maxAmount, transaction) : 0;
        }

        @Override
        public long extract(final ItemVariant resource, final long maxAmount, final TransactionContext transaction) {
            return this.mayExtract() ? this.slot.extract(resource, maxAmount, transaction) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            // Reads pass straight through, so a side that may not extract still reports the slot's
            // contents.
            return this.slot.isResourceBlank();
        }

        @Override
        public ItemVariant getResource() {
            return this.slot.getResource();
        }

        @Override
        public long getAmount() {
            return this.slot.getAmount();
        }

        @Override
        public long getCapacity() {
            return this.slot.getCapacity();
        }
    }

    @Override
    public int size() {
        // A storage that is not slotted is treated as a single slot covering the whole storage.
        return this.storage instanceof SlottedStorage<ItemVariant> slotted ? slotted.getSlotCount() : 1;
    }

    @SuppressWarnings("unchecked")
    private Storage<ItemVariant> slot(final int index) {
        // For a non-slotted storage every index returns the whole storage.
        return this.storage instanceof SlottedStorage<ItemVariant> slotted
                ? (Storage<ItemVariant>) slotted.getSlot(index) : this.storage;
    }

    @Override
    public ItemStack get(final int slot) {
        // Only single-slot views can report a stack; anything else reads as EMPTY. The long amount
        // is narrowed to int for the stack.
        return this.slot(slot) instanceof SingleSlotStorage<ItemVariant> view
                ? view.getResource().toStack((int) view.getAmount()) : ItemStack.EMPTY;
    }

    @Override
    public int insert(final int slot, final ItemStack resource, final int amount, final SlotAccess.Tx transaction) {
        // The cast requires a Tx created by this class, and the result fits in an int because it
        // cannot exceed the int amount requested.
        return (int) this.slot(slot).insert(ItemVariant.of(resource), amount, ((Tx) transaction).transaction());
    }

    @Override
    public int extract(final int slot, final ItemStack resource, final int amount, final SlotAccess.Tx transaction) {
        return (int) this.slot(slot).extract(ItemVariant.of(resource), amount, ((Tx) transaction).transaction());
    }

    @Override
    public int insertAny(final ItemStack resource, final int amount, final SlotAccess.Tx transaction) {
        // Unlike insert(), this hands the whole storage the request and lets it spread the items
        // across its slots.
        return (int) this.storage.insert(ItemVariant.of(resource), amount, ((Tx) transaction).transaction());
    }

    @Override
    public int extractAny(final ItemStack resource, final int amount, final SlotAccess.Tx transaction) {
        return (int) this.storage.extract(ItemVariant.of(resource), amount, ((Tx) transaction).transaction());
    }

    /**
     * Wraps a Fabric transaction. Closing it without commit() aborts the changes, so callers
     * commit first and then close.
     */
    public record Tx(Transaction transaction) implements SlotAccess.Tx {
        @Override
        public void commit() {
            this.transaction.commit();
        }

        @Override
        public void close() {
            this.transaction.close();
        }
    }
}
