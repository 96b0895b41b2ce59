// Stand-in for Minecraft's EntityType: a registered entity factory with its dimensions.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private @Nullable String descriptionId;

    public EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    public static @Nullable Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    /** Blocks that hurt an entity standing in them: fire, lava, magma and the like, unless fire immune. */
    public boolean isBlockDangerous(BlockState state) {
        // Fire immunity clears every listed block here, cactus and wither rose included. In
        // Minecraft it exempts only burning blocks, and a per-type immune-block set is also
        // checked.
        if (fireImmune) return false;
        return state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.LAVA)
                || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE) || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.CACTUS) || state.is(Blocks.WITHER_ROSE) || state.is(Blocks.POWDER_SNOW);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            Identifier id = getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    /** Creates the entity named by the input's "id" and loads it; null for an unknown id. */
    public static @Nullable Entity loadEntityRecursive(ValueInput input, Level level, EntitySpawnReason reason,
                                                       EntityProcessor processor) {
        Identifier id = input.getString("id").map(Identifier::tryParse).orElse(null);
        if (id == null) return null;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) return null;
        Entity entity = type.create(level, reason);
        if (entity == null) return null;
        // No passengers are read, unlike Minecraft's version, which also loads the passenger list
        // and mounts it.
        entity.load(input);
        return processor.process(entity);
    }

    @Override
    public String toString() {
        Identifier id = getKey(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }
}
