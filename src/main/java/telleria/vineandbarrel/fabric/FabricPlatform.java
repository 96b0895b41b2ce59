/*
 * Implements the loader-neutral Platform interface on Fabric, mostly by handing each call to
 * Fabric Loader, Fabric API or vanilla code. Registration is deferred: register only queues a
 * DeferredRegister in a static list, and registerAll later writes the queued entries into the
 * built-in registries and empties the list, so every register call has to come before registerAll.
 * Game-test registrars are queued the same way in the package-visible GAME_TESTS list. Entity
 * attachments, block menus and item transactions wrap Fabric's attachment, extended-menu and
 * transfer APIs in the platform's own types, while the crop hooks keep vanilla behaviour.
 */
package telleria.vineandbarrel.fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import telleria.vineandbarrel.fabric.compat.AppleSkinFabric;
import telleria.vineandbarrel.fabric.transfer.FabricItemAccess;
import telleria.vineandbarrel.platform.EntityAttachment;
import telleria.vineandbarrel.platform.GameTestRegistrar;
import telleria.vineandbarrel.platform.Platform;
import telleria.vineandbarrel.platform.SlotAccess;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

import org.jspecify.annotations.Nullable;

public final class FabricPlatform implements Platform {

    /** Every {@link #register registers} call, flushed into the registries by {@link #registerAll}. */
    private static final List<DeferredRegister<?>> REGISTERS = new ArrayList<>();
    /** Filled by {@link #addGameTests}. */
    static final List<Consumer<GameTestRegistrar>> GAME_TESTS = new ArrayList<>();

    @Override
    public Loader loader() {
        return Loader.FABRIC;
    }

    @Override
    public boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    @Override
    public Optional<String> modVersion(String id) {
        // Yields an empty Optional when no mod with this id is loaded; otherwise it yields the
        // version's friendly string from the mod metadata.
        return FabricLoader.getInstance().getModContainer(id)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString());
    }

    @Override
    public boolean isDevelopment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public <T> void register(DeferredRegister<T> register) {
        // Nothing reaches a registry here; the entries are created only when registerAll flushes
        // the list.
        REGISTERS.add(register);
    }

    /**
     * Flush every {@link DeferredRegister} into its built-in registry, then fail if one targeted a
     * registry that does not exist on Fabric.
     */
    static void registerAll() {
        // Registries are visited in BuiltInRegistries order and the registers for each are visited
        // in call order, so entries land grouped by registry rather than in the order register was
        // called. Two registers for the same registry are both flushed.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            for (DeferredRegister<?> register : REGISTERS) {
                if (register.getRegistryKey().equals(registry.key())) {
                    registerEntries(register);
                }
            }
        }
        // This check runs after the flush, so the entries for registries that exist are already
        // registered by the time a register naming an unknown registry throws.
        for (DeferredRegister<?> register : REGISTERS) {
            if (!BuiltInRegistries.REGISTRY.containsKey(register.getRegistryKey().identifier())) {
                throw new IllegalStateException(
                        "No registry " + register.getRegistryKey().identifier() + " on Fabric");
            }
        }
        // After the list is cleared, a second registerAll has nothing to flush.
        REGISTERS.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> void registerEntries(DeferredRegister<T> register) {
        // The cast matches because registerEntries is only called once the register's key has
        // matched this registry's key, so the lookup finds it.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(register.getRegistryKey().identifier());
        // Each factory is called here, at flush time, and receives the id it was stored under.
        register.getEntries().forEach((id, factory) -> Registry.register(registry, id, factory.apply(id)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Holder<T> holder(ResourceKey<T> key) {
        // key.registry() is the identifier of the registry that holds the key, not the key's own
        // name.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        if (registry == null) {
            throw new IllegalStateException("No registry " + key.registry());
        }
        // If the entry is already bound, its reference is returned directly.
        Optional<Holder.Reference<T>> registered = registry.get(key);
        if (registered.isPresent()) {
            return registered.get();
        }
        // Not registered yet: hand out a reference from the registration lookup.
        return ((WritableRegistry<T>) registry).createRegistrationLookup().getOrThrow(key);
    }

    @Override
    public <T> EntityAttachment<T> attachment(Identifier id, EntityAttachment.Spec<T> spec) {
        // initializer provides the value that getAttachedOrCreate attaches when nothing is there.
        // The attachment is saved only when a save codec is given and synced to clients only when
        // a sync codec is given. Without copyOnDeath, the value does not carry over to the entity
        // that replaces a dead one.
        AttachmentType<T> type = AttachmentRegistry.create(id, builder -> {
            builder.initializer(spec.defaultValue());
            if (spec.saveCodec() != null) {
                builder.persistent(spec.saveCodec().codec());
            }
            if (spec.syncCodec() != null) {
                builder.syncWith(spec.syncCodec(), AttachmentSyncPredicate.all());
            }
            if (spec.copyOnDeath()) {
                builder.copyOnDeath();
            }
        });
        // The returned wrapper closes over the one AttachmentType created above, so every call to
        // it reads and writes that same slot.
        return new EntityAttachment<>() {
            @Override
            public boolean has(Entity entity) {
                return entity.hasAttached(type);
            }

            @Override
            public T get(Entity entity) {
                // This attaches and returns the default value when nothing is attached.
                // getExisting returns null in that case and attaches nothing.
                return entity.getAttachedOrCreate(type);
            }

            @Override
            public @Nullable T getExisting(Entity entity) {
                return entity.getAttached(type);
            }

            @Override
            public void set(Entity entity, T value) {
                entity.setAttached(type, value);
            }

            @Override
            public void remove(Entity entity) {
                entity.removeAttached(type);
            }
        };
    }

    @Override
    public void addGameTests(Consumer<GameTestRegistrar> registrar) {
        GAME_TESTS.add(registrar);
    }

    @Override
    public @Nullable Consumer<GameTestHelper> loaderGameTest(String name) {
        return FabricGameTests.get(name);
    }

    @Override
    public void registerAppleSkin() {
        AppleSkinFabric.register();
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return FabricCreativeModeTab.builder();
    }

    @Override
    public <M extends AbstractContainerMenu> MenuType<M> blockMenuType(Platform.BlockMenuFactory<M> factory) {
        // The block position is the extra opening data: the server writes it with
        // BlockPos.STREAM_CODEC, and the client decodes it and passes it to factory.create along
        // with the menu id and inventory.
        return new ExtendedMenuType<>(factory::create, BlockPos.STREAM_CODEC);
    }

    @Override
    public void openBlockMenu(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        // The provider is wrapped so that pos is sent as the screen-opening data, which matches
        // the codec used by menu types built in blockMenuType.
        player.openMenu(new ExtendedMenuProvider<BlockPos>() {
            @Override
            public BlockPos getScreenOpeningData(ServerPlayer opener) {
                return pos;
            }

            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player opener) {
                return provider.createMenu(containerId, inventory, opener);
            }
        });
    }

    @Override
    public void openMenuForGameTest(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        // Game tests take the same path as normal menu opening.
        openBlockMenu(player, provider, pos);
    }

    @Override
    public RecipeBookType brewingRecipeBookType() {
        // The brewing book type is the enum constant that FabricRecipeBook looks up by name.
        return FabricRecipeBook.brewingType();
    }

    @Override
    public boolean canCropGrow(ServerLevel level, BlockPos pos, BlockState state, boolean vanilla) {
        // Vanilla's answer is returned unchanged.
        return vanilla;
    }

    @Override
    public void cropGrown(ServerLevel level, BlockPos pos, BlockState state) {
        // Nothing to report on Fabric.
    }

    @Override
    public boolean canEntityGrief(ServerLevel level, Entity entity) {
        // Only the level's mob-griefing game rule decides the result, so the entity argument is
        // not consulted.
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    @Override
    public @Nullable Block unwaxed(Block block) {
        // Map lookup from a waxed block to its unwaxed form; a block with no entry yields null.
        return HoneycombItem.WAX_OFF_BY_BLOCK.get().get(block);
    }

    @Override
    public @Nullable ItemStackTemplate craftingRemainder(ItemStack stack) {
        return stack.getCraftingRemainder();
    }

    @Override
    public @Nullable SlotAccess itemAccess(ServerLevel level, BlockPos pos, @Nullable Direction side) {
        return FabricItemAccess.of(level, pos, side);
    }

    @Override
    public SlotAccess.Tx openTransaction() {
        // Transaction.openOuter opens a top-level transaction, and Fabric does not allow that
        // while another transaction is already open on the same thread.
        return new FabricItemAccess.Tx(Transaction.openOuter());
    }
}
