/*
 * Collects registry entries by name now and builds them later. Each register call turns a name
 * into a key in this register's namespace, stores a factory from key to value in insertion order,
 * and returns a holder for that key at once. Calling register() with no arguments hands the whole
 * register to the platform, which reads getEntries and runs the factories. Blocks and Items make
 * each factory stamp the entry's key onto fresh properties before building, and DataComponents
 * builds types from a builder.
 */
package telleria.vineandbarrel.platform.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import telleria.vineandbarrel.platform.Services;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Entries for one registry, kept in declaration order as factories and built only when the loader
 * flushes the register ({@link telleria.vineandbarrel.platform.Platform#register}).
 *
 * @param <T> the registry type
 */
public class DeferredRegister<T> {

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    /**
     * A LinkedHashMap keeps declaration order for the platform's flush. Keying the map by
     * ResourceKey is what makes each name unique within the register.
     */
    private final Map<ResourceKey<T>, Function<ResourceKey<T>, ? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    /** Declares an entry whose value the factory builds at flush time. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        // This factory ignores the key, and the method returns a plain DeferredHolder.
        return this.register(name, key -> factory.get(), DeferredHolder::new);
    }

    /** Declares an entry built from its own key, and hands out the holder that {@code holder} makes. */
    protected <I extends T, H extends DeferredHolder<T, I>> H register(
            String name, Function<ResourceKey<T>, ? extends I> factory, Function<ResourceKey<T>, H> holder) {
        ResourceKey<T> key = ResourceKey.create(this.registryKey, Identifier.fromNamespaceAndPath(this.namespace, name));
        // putIfAbsent checks and stores in one step. A repeated name throws and leaves the first
        // factory in place.
        if (this.entries.putIfAbsent(key, factory) != null) {
            throw new IllegalArgumentException("Duplicate registration " + key);
        }
        // The holder is made from the key alone, before any value has been built.
        return holder.apply(key);
    }

    /** Hands this register to the loader, which builds the entries when it flushes. */
    public void register() {
        Services.PLATFORM.register(this);
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return this.registryKey;
    }

    /** The declared entries in declaration order, each with the factory that builds it from its key. */
    public Map<ResourceKey<T>, Function<ResourceKey<T>, ? extends T>> getEntries() {
        // Returns a read-only view, so callers can iterate the entries but cannot add or remove
        // any.
        return Collections.unmodifiableMap(this.entries);
    }

    /** A register of blocks whose properties get the block's id before the factory runs. */
    public static class Blocks extends DeferredRegister<Block> {

        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(
                String name, Function<BlockBehaviour.Properties, ? extends B> factory, Supplier<BlockBehaviour.Properties> properties) {
            // Properties are fetched anew for each build and given this block's key through setId
            // before the factory sees them.
            return this.register(name, key -> factory.apply(properties.get().setId(key)), DeferredBlock::new);
        }
    }

    /** A register of items whose properties get the item's id before the factory runs. */
    public static class Items extends DeferredRegister<Item> {

        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            // Defaults to new, empty item properties.
            return this.registerItem(name, factory, () -> new Item.Properties());
        }

        public <I extends Item> DeferredItem<I> registerItem(
                String name, Function<Item.Properties, ? extends I> factory, Supplier<Item.Properties> properties) {
            return this.register(name, key -> factory.apply(properties.get().setId(key)), DeferredItem::new);
        }

        public <I extends Item> DeferredItem<I> registerItem(
                String name, Function<Item.Properties, ? extends I> factory, UnaryOperator<Item.Properties> properties) {
            // The operator adjusts a new Properties object, and registerItem still stamps the
            // item's key onto the result afterwards.
            return this.registerItem(name, factory, () -> properties.apply(new Item.Properties()));
        }

        public DeferredItem<Item> registerSimpleItem(String name, Supplier<Item.Properties> properties) {
            return this.registerItem(name, Item::new, properties);
        }

        public DeferredItem<Item> registerSimpleItem(String name, UnaryOperator<Item.Properties> properties) {
            return this.registerItem(name, Item::new, properties);
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<?> block) {
            return this.registerSimpleBlockItem(block, () -> new Item.Properties());
        }

        /** A block item named after its block; the block is looked up when the item is built. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<?> block, Supplier<Item.Properties> properties) {
            // The item takes its path from the block's id but uses this register's namespace.
            // Because block.get() runs inside the factory, the block must already be built by the
            // time items are flushed.
            return this.registerItem(block.getId().getPath(),
                    p -> new BlockItem(block.get(), p.useBlockDescriptionPrefix()), properties);
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<?> block, UnaryOperator<Item.Properties> properties) {
            return this.registerSimpleBlockItem(block, () -> properties.apply(new Item.Properties()));
        }
    }

    /** A register of data component types, each made from a builder. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {

        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(
                String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            // The operator configures a fresh DataComponentType builder, and the type is built
            // only when the register flushes; this factory does not use the entry's key.
            return this.register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
