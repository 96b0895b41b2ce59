// Stand-in for Minecraft's RandomizableContainerBlockEntity: a block entity with item slots and an optional loot table to roll into them.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    private static final Codec<ResourceKey<LootTable>> LOOT_TABLE_CODEC = ResourceKey.codec(Registries.LOOT_TABLE);

    protected NonNullList<ItemStack> items;
    protected @Nullable ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public @Nullable ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** Rolls the loot table (once) into random empty slots. */
    public void unpackLootTable(@Nullable Player player) {
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = LootDataLoader.get(lootTable);
        lootTable = null;
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .create(LootContextParamSets.CHEST);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) free.add(i);
        // In the game the seed also drives the loot roll itself, so a fixed seed gives the same
        // contents; here the seed only orders the slots, and getRandomItems rolls unseeded.
        Collections.shuffle(free, new java.util.Random(lootTableSeed == 0 ? server.getRandom().nextLong() : lootTableSeed));
        int next = 0;
        for (ItemStack stack : table.getRandomItems(params)) {
            if (next >= free.size()) break;
            // The game splits rolled stacks across spare empty slots; this stub puts each stack
            // whole into one slot and drops whatever is left once the free slots run out.
            items.set(free.get(next++), stack);
        }
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        lootTable = input.read("LootTable", LOOT_TABLE_CODEC).orElse(null);
        lootTableSeed = input.getLongOr("LootTableSeed", 0L);
        if (lootTable == null) ContainerHelper.loadAllItems(input, items);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (lootTable != null) {
            output.store("LootTable", LOOT_TABLE_CODEC, lootTable);
            if (lootTableSeed != 0L) output.putLong("LootTableSeed", lootTableSeed);
        } else {
            ContainerHelper.saveAllItems(output, items);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        unpackLootTable(null);
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        unpackLootTable(null);
        ItemStack taken = items.get(slot).isEmpty() || amount <= 0 ? ItemStack.EMPTY : items.get(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        unpackLootTable(null);
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        lootTable = null;
        items.clear();
    }
}
