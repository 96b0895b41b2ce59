// Stand-in for Minecraft's Item: only what this mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.advancements.triggers.ConsumeItemTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    /** An item by its registry id, as a holder. */
    public static final Codec<Holder<Item>> CODEC = BuiltInRegistries.ITEM.holderByNameCodec();
    /** An item by its registry id, on the wire. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<Item>> STREAM_CODEC = StreamCodec.of(
            (buf, holder) -> buf.writeUtf(BuiltInRegistries.ITEM.getKey(holder.value()).toString()),
            buf -> BuiltInRegistries.ITEM.get(ResourceKey.create(Registries.ITEM, Identifier.parse(buf.readUtf()))).orElseThrow());

    private final @Nullable ResourceKey<Item> id;
    private final DataComponentMap components;
    private final int maxStackSize;
    private final int maxDamage;
    private final @Nullable ItemLike craftingRemainder;
    private final String descriptionId;
    private Holder.@Nullable Reference<Item> holder;

    public Item(Properties properties) {
        this.id = properties.id;
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainder = properties.craftingRemainder;
        this.maxDamage = properties.maxDamage;
        String prefix = properties.descriptionPrefix;
        // A null id gives prefix plus ".unregistered" here; the game's Item cannot be built
        // without an id.
        this.descriptionId = id == null ? prefix + ".unregistered"
                : prefix + "." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The holder this item is registered under in BuiltInRegistries.ITEM. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        // The game's Item gets its holder when it is built; here it is looked up on the first call
        // and throws if the item is not registered.
        if (holder != null) {
            return holder;
        }
        ResourceKey<Item> key = id != null ? id
                : ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this));
        holder = BuiltInRegistries.ITEM.get(key).orElseThrow(() -> new IllegalStateException("Unregistered item " + key));
        return holder;
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Durability of tools and armor; 0 when the item takes no damage. */
    int getMaxDamage() {
        return maxDamage;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder.asItem(), 1);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    public Component getName(ItemStack stack) {
        // Ignores the stack here; the game's returns the stack's item name component.
        return getName();
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Eats or drinks the stack: food to players, the consume effects, stat and trigger, then the use remainder. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) {
            return stack;
        }
        ItemStack original = stack.copy();
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (!level.isClientSide()) {
            if (food != null && entity instanceof Player player) {
                player.getFoodData().eat(food);
            }
            for (ConsumeEffect effect : consumable.onConsumeEffects()) {
                effect.apply(level, original, entity);
            }
            if (entity instanceof ServerPlayer player) {
                player.awardStat(Stats.ITEM_USED.get(this));
                ConsumeItemTrigger.INSTANCE.trigger(player, original);
            }
        }
        stack.consume(1, entity);
        UseRemainder remainder = original.get(DataComponents.USE_REMAINDER);
        if (remainder == null) {
            return stack;
        }
        ItemStack converted = remainder.convertInto().create();
        if (stack.isEmpty()) {
            return converted;
        }
        if (entity instanceof Player player && !player.hasInfiniteMaterials() && !player.getInventory().add(converted)) {
            player.drop(converted, false);
        }
        return stack;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
    }

    public boolean isBarVisible(ItemStack stack) {
        // Always false here; the game's shows the bar for a damaged stack and sizes and colors it
        // by the durability left.
        return false;
    }

    public int getBarWidth(ItemStack stack) {
        return 0;
    }

    public int getBarColor(ItemStack stack) {
        return 0;
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return id == null ? "unregistered item" : id.identifier().toString();
    }

    /** What tooltips are drawn against: the tick rate here. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> 20.0F;

        float tickRate();

        static TooltipContext of(@Nullable Level level) {
            // Ignores the level here; the game's context takes the level's tick rate and
            // registries.
            return EMPTY;
        }
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private int maxStackSize = 64;
        private @Nullable ItemLike craftingRemainder;
        private @Nullable ResourceKey<Item> id;
        private String descriptionPrefix = "item";
        private int maxDamage;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumables.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties usingConvertsTo(ItemLike item) {
            return component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(item.asItem(), 1)));
        }

        public Properties craftRemainder(ItemLike item) {
            this.craftingRemainder = item;
            return this;
        }

        public Properties compostable(ResourceKey<ContextIntProvider> chance) {
            return component(DataComponents.COMPOSTABLE, chance);
        }

        public Properties cookingFuel(ResourceKey<ContextIntProvider> burnTime) {
            return component(DataComponents.COOKING_FUEL, new CookingFuel(burnTime));
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }

        public Properties useItemDescriptionPrefix() {
            this.descriptionPrefix = "item";
            return this;
        }

        /** Takes damage up to {@code maxDamage}, and stacks to 1 (vanilla tools and armor). */
        Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return stacksTo(1);
        }

        /** The item's id, set by the registration before the item is built. */
        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
