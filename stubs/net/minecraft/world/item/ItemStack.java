// Stand-in for Minecraft's ItemStack: only what this mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** An item, a count and the components changed from the item's defaults. */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, null);

    /** {id, count (default 1), components (patch), damage (if any)}; a stack must not be empty. */
    public static final MapCodec<ItemStack> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            T id = input.get("id");
            if (id == null) {
                return DataResult.error(() -> "Missing item id in " + input);
            }
            Optional<Holder<Item>> item = Item.CODEC.parse(ops, id).result();
            if (item.isEmpty()) {
                return DataResult.error(() -> "Unknown item " + id);
            }
            int count = 1;
            if (input.get("count") != null) {
                Optional<Integer> parsed = Codec.INT.parse(ops, input.get("count")).result();
                if (parsed.isEmpty() || parsed.get() < 1 || parsed.get() > 99) {
                    return DataResult.error(() -> "Bad item count " + input.get("count"));
                }
                count = parsed.get();
            }
            DataComponentPatch patch = DataComponentPatch.EMPTY;
            if (input.get("components") != null) {
                DataResult<DataComponentPatch> parsed = DataComponentPatch.CODEC.parse(ops, input.get("components"));
                if (parsed.result().isEmpty()) {
                    return DataResult.error(() -> "Bad components " + input.get("components"));
                }
                patch = parsed.result().get();
            }
            ItemStack stack = new ItemStack(item.get(), count, patch);
            // The game has no damage key here; it keeps damage in its DAMAGE component, so the
            // value would travel inside components. An unreadable damage value silently becomes 0
            // in this stub.
            if (input.get("damage") != null) {
                stack.damage = Codec.INT.parse(ops, input.get("damage")).result().orElse(0);
            }
            return stack.isEmpty() ? DataResult.error(() -> "Empty stack " + id) : DataResult.success(stack);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ItemStack stack, DynamicOps<T> ops, Map<String, T> out) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty stack cannot be encoded");
            }
            out.put("id", Item.CODEC.encodeStart(ops, stack.getItemHolder()).getOrThrow());
            out.put("count", ops.createInt(stack.count));
            DataComponentPatch patch = stack.getComponentsPatch();
            if (!patch.isEmpty()) {
                out.put("components", DataComponentPatch.CODEC.encodeStart(ops, patch).getOrThrow());
            }
            if (stack.damage > 0) {
                out.put("damage", ops.createInt(stack.damage));
            }
            return DataResult.success(out);
        }
    };
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();
    /** Like CODEC, but an empty stack is an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new MapCodec<ItemStack>() {
        @Override
        public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            return input.isEmpty() ? DataResult.success(EMPTY) : MAP_CODEC.decode(ops, input);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ItemStack stack, DynamicOps<T> ops, Map<String, T> out) {
            return stack.isEmpty() ? DataResult.success(out) : MAP_CODEC.encode(stack, ops, out);
        }
    }.codec();
    /** The stack as its OPTIONAL_CODEC JSON text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeUtf(OPTIONAL_CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow().toString()),
            buf -> OPTIONAL_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());
    /**
     * Both stream codecs write the stack as JSON text through OPTIONAL_CODEC, unlike the game's
     * binary count, item and component patch. The game's STREAM_CODEC also rejects an empty stack,
     * while this alias lets it through.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private final @Nullable Item item;
    private int count;
    /** Damage taken by a tool or armor piece (kept as a field here, not as a component). */
    private int damage;
    /** Component changes over the item's defaults; an empty Optional marks a removed default. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, null);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1, null);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count, null);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, null);
        applyComponents(patch);
    }

    private ItemStack(@Nullable Item item, int count, @Nullable Void unused) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    /** Uses up items, except for players with infinite materials (creative mode). */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) {
            shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count, null);
        copy.patch.putAll(patch);
        copy.damage = damage;
        return copy;
    }

    /** A copy of this stack, which becomes empty. */
    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /**
     * Reads only the item's default, so a MAX_STACK_SIZE set in the stack's own components is
     * ignored, unlike the game.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public int getDamageValue() {
        return damage;
    }

    public boolean isDamaged() {
        return damage > 0;
    }

    /**
     * Always false in this stub; the game answers true when the stack carries enchantments.
     */
    public boolean isEnchanted() {
        return false;
    }

    /** Damages a tool or armor piece; it breaks (one is used up) at its durability. Not for creative players. */
    public void hurtAndBreak(int amount, @Nullable LivingEntity entity, EquipmentSlot slot) {
        // Unlike the game, slot is ignored, Unbreaking never lowers the amount, and breaking plays
        // no sound or equipment-break event.
        int max = getItem().getMaxDamage();
        if (max <= 0 || amount <= 0 || entity instanceof Player player && player.hasInfiniteMaterials()) {
            return;
        }
        damage += amount;
        if (damage >= max) {
            damage = 0;
            shrink(1);
        }
    }

    // --- components ---

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return item.components().get(type);
    }

    @Override
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) {
            return remove(type);
        }
        T previous = get(type);
        if (Objects.equals(value, item == null ? null : item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> @Nullable T update(DataComponentType<T> type, T fallback, UnaryOperator<T> update) {
        return set(type, update.apply(getOrDefault(type, fallback)));
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (item != null && item.components().get(type) != null) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentMap components) {
        for (DataComponentType<?> type : components.keySet()) {
            set((DataComponentType) type, components.get(type));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : changes.entrySet()) {
            if (entry.getValue().isPresent()) {
                set((DataComponentType) entry.getKey(), entry.getValue().get());
            } else {
                remove(entry.getKey());
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        if (patch.isEmpty()) {
            return DataComponentPatch.EMPTY;
        }
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                builder.set((DataComponentType) type, value.get());
            } else {
                builder.remove(type);
            }
        });
        return builder.build();
    }

    // --- identity ---

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.patch.equals(b.patch) && a.damage == b.damage;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        return 31 * (31 * stack.getItem().hashCode() + stack.patch.hashCode()) + stack.damage;
    }

    // --- behaviour ---

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return getItem().getCraftingRemainder();
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    /** Ticks it takes to eat or drink this stack; 0 when it can't be consumed. */
    public int getUseDuration(LivingEntity entity) {
        // Reads the component directly instead of asking the item, so items with their own use
        // time, such as bows, crossbows or shields, give 0 here, unlike the game.
        Consumable consumable = get(DataComponents.CONSUMABLE);
        return consumable == null ? 0 : consumable.consumeTicks();
    }

    /** Whether this tool gets the block's drops when the block needs one (no tool rules here: false). */
    public boolean isCorrectToolForDrops(BlockState state) {
        // The game answers from the stack's TOOL component rules; in this stub no tool ever
        // qualifies.
        return false;
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
