// Stand-in for Minecraft's ContainerHelper: only what this mod calls.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Saves and loads a list of stacks as "Items": compounds of a byte "Slot" and the stack's fields. */
public final class ContainerHelper {
    private record SlotStack(int slot, ItemStack stack) {
    }

    private static final Codec<SlotStack> SLOT_STACK = new MapCodec<SlotStack>() {
        @Override
        public <T> DataResult<SlotStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            T slot = input.get("Slot");
            if (slot == null) {
                return DataResult.error(() -> "Missing Slot");
            }
            return ops.getNumberValue(slot).flatMap(number ->
                    ItemStack.MAP_CODEC.decode(ops, input).map(stack -> new SlotStack(number.intValue() & 255, stack)));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(SlotStack value, DynamicOps<T> ops, Map<String, T> out) {
            out.put("Slot", ops.createByte((byte) value.slot()));
            return ItemStack.MAP_CODEC.encode(value.stack(), ops, out);
        }
    }.codec();

    private ContainerHelper() {
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        List<SlotStack> stacks = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                stacks.add(new SlotStack(i, items.get(i)));
            }
        }
        output.store("Items", SLOT_STACK.listOf(), stacks);
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        Optional<List<SlotStack>> stacks = input.read("Items", SLOT_STACK.listOf());
        stacks.ifPresent(list -> {
            for (SlotStack entry : list) {
                if (entry.slot() < items.size()) {
                    items.set(entry.slot(), entry.stack());
                }
            }
        });
    }
}
