// Stand-in for Minecraft's BlockBehaviour: the overridable block hooks (with vanilla-like defaults) and Properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Optional;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float friction;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.friction = properties.friction;
    }

    public Properties properties() {
        return properties;
    }

    public abstract Item asItem();

    protected abstract Block asBlock();

    /** The loot table of this block's drops: {@code <namespace>:blocks/<path>}, empty without an id or with noLootTable. */
    public Optional<ResourceKey<LootTable>> getLootTable() {
        // This stub has no dropsLike, so a block can't borrow another block's table. A missing id
        // gives an empty result here, while the game refuses to build a block without an id.
        if (properties.noLootTable || properties.id == null) return Optional.empty();
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, properties.id.identifier().withPrefix("blocks/")));
    }

    // === Overridable hooks; BlockState calls these ===

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        return state;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return Shapes.block();
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean isPrecise) {
    }

    /**
     * The game decides this per type: land and air need a collision shape that isn't a full block,
     * and water needs a water fluid. This stub answers !hasCollision for every type.
     */
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return !hasCollision;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(asItem());
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected boolean shouldChangedStateKeepBlockEntity(BlockState oldState) {
        return false;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(asItem()));
    }

    /** Rolls this block's loot table with the given parameters plus the state. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Optional<ResourceKey<LootTable>> key = getLootTable();
        if (key.isEmpty()) return List.of();
        LootParams lootParams = params.withParameter(LootContextParams.BLOCK_STATE, state).create(LootContextParamSets.BLOCK);
        return LootDataLoader.get(key.get()).getRandomItems(lootParams);
    }

    /**
     * This stub lacks many of the game's options, such as speed and jump factors, offset type,
     * spawn, redstone-conductor and suffocation predicates, and required features, so blocks here
     * can't set them.
     */
    public static class Properties {
        @Nullable ResourceKey<net.minecraft.world.level.block.Block> id;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isRandomlyTicking;
        MapColor mapColor = MapColor.NONE;
        PushReaction pushReaction = PushReaction.PUSH_PULL;
        boolean ignitedByLava;
        boolean replaceable;
        boolean isAir;
        boolean liquid;
        boolean dynamicShape;
        boolean forceSolidOn;
        boolean noLootTable;
        boolean requiresCorrectToolForDrops;
        float friction = 0.6F;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        @Nullable String descriptionId;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** Copies everything but the id. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = ofLegacyCopy(block);
            Properties from = block.properties;
            copy.noLootTable = from.noLootTable;
            copy.friction = from.friction;
            copy.instrument = from.instrument;
            copy.replaceable = from.replaceable;
            copy.dynamicShape = from.dynamicShape;
            copy.mapColor = from.mapColor;
            copy.pushReaction = from.pushReaction;
            copy.isAir = from.isAir;
            copy.liquid = from.liquid;
            copy.forceSolidOn = from.forceSolidOn;
            return copy;
        }

        /** Copies the older subset: strength, sound, collision, occlusion, ticking, light, fire and tool needs. */
        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            Properties from = block.properties;
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.soundType = from.soundType;
            copy.hasCollision = from.hasCollision;
            copy.canOcclude = from.canOcclude;
            copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.lightEmission = from.lightEmission;
            copy.ignitedByLava = from.ignitedByLava;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            return copy;
        }

        public Properties setId(ResourceKey<net.minecraft.world.level.block.Block> id) {
            this.id = id;
            return this;
        }

        public @Nullable ResourceKey<net.minecraft.world.level.block.Block> id() {
            return id;
        }

        /** Uses this translation key instead of the one made from the id. */
        public Properties overrideDescription(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public @Nullable String descriptionId() {
            return descriptionId;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties instrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties dynamicShape() {
            this.dynamicShape = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
