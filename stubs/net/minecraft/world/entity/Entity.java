// Stand-in for Minecraft's Entity: position, rotation, motion, level, UUID, removal, riding, fire and Fabric attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean inWater;
    private boolean inLava;
    private boolean noGravity;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private @Nullable RemovalReason removalReason;
    private @Nullable Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    public double fallDistance;
    public boolean needsSync;
    public boolean syncVelocity;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity into a level (called when it is added). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    // === Position and rotation ===

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double fraction) {
        return position.y + getBbHeight() * fraction;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(position.x, position.y - 0.5000001, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 pos) {
        snapTo(pos.x, pos.y, pos.z);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return getXRot(partialTick);
    }

    public float getViewYRot(float partialTick) {
        // Plain linear blend here; Minecraft blends the short way round, so from 350 to 10 at half
        // a tick this gives 180, where Minecraft gives 360.
        return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90.0F, 90.0F);
    }

    /**
     * Minecraft's base Entity also ignores setYHeadRot, but its getYHeadRot returns 0 rather than
     * yRot.
     */
    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /**
     * The angles are not wrapped to -180..180 here, unlike Minecraft; a target at dx -1, dz -1
     * gives a yaw of -135 - 90 = -225 here, where Minecraft gives 135.
     */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position;
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -(Math.toDegrees(Math.atan2(dy, horizontal))));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    /**
     * partialTick is ignored and the current angles are used; Minecraft interpolates between the
     * old and current rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    /**
     * Taken from the type's dimensions whatever the pose; in Minecraft the eye height follows the
     * current pose, so crouching lowers it.
     */
    public float getEyeHeight() {
        return getType().getDimensions().eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    /**
     * partialTick is ignored here; Minecraft interpolates between the old and current position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public float getBbHeight() {
        return getType().getDimensions().height();
    }

    public AABB getBoundingBox() {
        return getType().getDimensions().makeBoundingBox(position);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // === Motion and state ===

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public Vec3 getKnownMovement() {
        return deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * Follows the shift key here; Minecraft checks for the crouching pose.
     */
    public boolean isCrouching() {
        return isShiftKeyDown();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isVisuallySwimming() {
        return swimming;
    }

    /** In water when the block at the feet holds a fluid other than lava (or when set so). */
    public boolean isInWater() {
        // Worked out live from the block at the feet; Minecraft reads a flag set each tick from
        // the water that the bounding box touches.
        return inWater || !level.getFluidState(blockPosition()).isEmpty() && !isInLava();
    }

    public boolean isInLava() {
        return inLava || level.getFluidState(blockPosition()).is(net.minecraft.world.level.material.Fluids.LAVA)
                || level.getFluidState(blockPosition()).is(net.minecraft.world.level.material.Fluids.FLOWING_LAVA);
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    /**
     * Always false here; Minecraft reads the entity's invisible flag.
     */
    public boolean isInvisible() {
        return false;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        return true;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /**
     * Plays nothing here; Minecraft plays the sound at the entity unless it is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    public Component getName() {
        return getType().getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    // === Riding ===

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    /**
     * force and sendEventAndTriggers are ignored and no canRide or passenger-capacity check is
     * made, so any other vehicle is taken; Minecraft can refuse.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this || this.vehicle == vehicle) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // === Damage ===

    /** Entities other than living ones ignore damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Fall damage: three blocks are free, then a point per block, scaled by the multipliers. */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isInvulnerable() {
        return false;
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float offsetY) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + offsetY, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // === Removal ===

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        stopRiding();
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // === Ticking ===

    public void tick() {
        // Fire only counts down here and never does damage; in Minecraft the base tick burns the
        // entity and water puts the fire out.
        setOldPosAndRot();
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // === Saving ===

    /** Saves the entity with its type id, as a chunk stores it; false if it is removed. */
    public boolean save(ValueOutput output) {
        // Any removal stops saving here; Minecraft still saves an entity removed for a reason
        // whose shouldSave is true, such as UNLOADED_TO_CHUNK, and does not save a passenger on
        // its own.
        if (isRemoved()) return false;
        Identifier key = EntityType.getKey(type);
        if (key == null) return false;
        output.putString("id", key.toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Vec3.CODEC, position);
        output.store("Motion", Vec3.CODEC, deltaMovement);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putBoolean("OnGround", onGround);
        output.putDouble("fall_distance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("Pos", Vec3.CODEC).ifPresent(this::setPos);
        input.read("Motion", Vec3.CODEC).ifPresent(this::setDeltaMovement);
        setYRot(input.getFloatOr("Yaw", 0.0F));
        setXRot(input.getFloatOr("Pitch", 0.0F));
        onGround = input.getBooleanOr("OnGround", false);
        fallDistance = input.getDoubleOr("fall_distance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        setOldPosAndRot();
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    // === Fabric attachments (the stand-in for Fabric's AttachmentTarget on entities) ===

    @SuppressWarnings("unchecked")
    public <A> @Nullable A getAttached(AttachmentType<A> type) {
        return (A) attachments.get(type);
    }

    public <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    /** The attached value, or a new one from the type's initializer (which must exist). */
    public <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            java.util.function.Supplier<A> initializer = type.initializer();
            if (initializer == null) throw new IllegalArgumentException("No initializer for " + type.identifier());
            value = initializer.get();
            attachments.put(type, value);
        }
        return value;
    }

    /** Sets the value and returns the previous one; null removes it. */
    @SuppressWarnings("unchecked")
    public <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return value == null ? (A) attachments.remove(type) : (A) attachments.put(type, value);
    }

    public boolean hasAttached(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <A> @Nullable A removeAttached(AttachmentType<A> type) {
        return (A) attachments.remove(type);
    }

    /** The attachments, for copying them to a respawned player. */
    protected Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + (isRemoved() ? ", removed=" + removalReason : "") + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
