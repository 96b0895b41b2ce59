package telleria.vineandbarrel.platform;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * A slot-addressed, transactional view over a loader's item storage. Methods take an
 * {@link ItemStack} as the resource (item and components) and a count.
 */
public interface SlotAccess {

	int size();

	/** The stack in a slot. */
	ItemStack get(int slot);

	/** Insert up to {@code amount} of {@code resource} into {@code slot}; returns how many
	 *  were inserted. */
	int insert(int slot, ItemStack resource, int amount, Tx tx);

	/** Extract up to {@code amount} of {@code resource} from {@code slot}; returns how many
	 *  were extracted. */
	int extract(int slot, ItemStack resource, int amount, Tx tx);

	/** Offer {@code resource} to the slots in order until {@code amount} have been inserted. */
	default int insertAny(ItemStack resource, int amount, Tx tx) {
		int moved = 0;
		// Each slot is asked only for the remainder, and the loop stops once amount is met.
		// Example: amount 10, slot 0 takes 6, so slot 1 is asked for 4.
		for (int slot = 0; slot < size() && moved < amount; slot++) {
			moved += insert(slot, resource, amount - moved, tx);
		}
		// Can be less than amount when the slots run out. Keeping or rolling back the partial
		// moves is left to tx.
		return moved;
	}

	/** Extract {@code resource} from the slots in order, up to {@code amount}. */
	default int extractAny(ItemStack resource, int amount, Tx tx) {
		int moved = 0;
		// Same rule as insertAny: each slot is asked for what is still missing.
		for (int slot = 0; slot < size() && moved < amount; slot++) {
			moved += extract(slot, resource, amount - moved, tx);
		}
		return moved;
	}

	/** A resource stack for {@code item}. */
	static ItemStack of(ItemLike item) {
		return new ItemStack(item);
	}

	/** A single-count copy of the stack, as a resource. */
	static ItemStack of(ItemStack stack) {
		// The resource always has count 1; the count to move is passed separately as amount.
		return stack.copyWithCount(1);
	}

	/** A transaction over slot moves, committed by {@link #commit}. */
	interface Tx extends AutoCloseable {
		void commit();

		/**
		 * Redeclared without the checked Exception of AutoCloseable.close, so try-with-resources
		 * needs no catch.
		 */
		@Override
		void close();
	}
}
