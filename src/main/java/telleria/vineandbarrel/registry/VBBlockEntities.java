/*
 * Registers the block entity type shared by the vine-on-support blocks in a deferred register
 * under the vineandbarrel namespace, and register() hands that register on.
 */
package telleria.vineandbarrel.registry;

import java.util.Set;
import java.util.function.Supplier;

import telleria.vineandbarrel.block.VineSupportBlockEntity;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class VBBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vineandbarrel");

    /**
     * Block entity shared by the three vine-on-support blocks (grape, white grape, hop).
     */
    public static final Supplier<BlockEntityType<VineSupportBlockEntity>> VINE_SUPPORT =
            BLOCK_ENTITY_TYPES.register("vine_support", () -> new BlockEntityType<>(
                    VineSupportBlockEntity::new,
                    Set.of(
                            VBBlocks.GRAPE_VINE_ON_SUPPORT.get(),
                            VBBlocks.WHITE_GRAPE_VINE_ON_SUPPORT.get(),
                            VBBlocks.HOP_VINE_ON_SUPPORT.get()
                    )
            ));

    private VBBlockEntities() {}

    /**
     * Calling this static method first initializes the class, so VINE_SUPPORT has been added to
     * BLOCK_ENTITY_TYPES before its register() runs; the type's supplier calls get() on three
     * VBBlocks entries, so those blocks must be registered before it is invoked.
     */
    public static void register() {
        BLOCK_ENTITY_TYPES.register();
    }
}
