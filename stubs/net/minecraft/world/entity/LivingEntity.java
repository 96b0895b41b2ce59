// Stand-in for Minecraft's LivingEntity: health, effects (ticking down), attributes, equipment, item use (with Tough As Nails' thirst hook) and sleeping.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;
import toughasnails.api.thirst.ThirstHelper;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private @Nullable DamageSource lastDamageSource;
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    private ItemStack useItem = ItemStack.EMPTY;
    private @Nullable InteractionHand usingHand;
    private int useItemRemaining;
    private @Nullable BlockPos sleepingPos;
    private boolean fallFlying;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public boolean swinging;
    public @Nullable InteractionHand swingingArm;
    public int hurtTime;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // === Health and damage ===

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Only floored at zero. Minecraft also caps it at the max-absorption attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public @Nullable DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /**
     * Takes the damage (absorption first) unless Fabric's ALLOW_DAMAGE listeners refuse it;
     * at zero health the entity dies and is removed (players stay, dead).
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0.0F) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (isInvulnerableTo(level, source)) return false;
        // Damage goes straight to absorption, then health, with no armour, Resistance, shield
        // blocking or post-hit invulnerability window as in Minecraft, so every hit in a tick
        // lands.
        lastDamageSource = source;
        float left = amount;
        float absorbed = Math.min(absorptionAmount, left);
        absorptionAmount -= absorbed;
        left -= absorbed;
        setHealth(health - left);
        hurtTime = 10;
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 rather than read from the safe-fall-distance attribute.
        // For example, 5.5 blocks at multiplier 1 and attribute 1 gives ceil(2.5) = 3 damage.
        double scaled = (fallDistance - 3.0) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
        int damage = (int) Math.ceil(scaled);
        if (damage <= 0) return false;
        if (level() instanceof ServerLevel server) hurtServer(server, source, damage);
        return true;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // The source is ignored, unlike Minecraft, where damage tagged to bypass invulnerability
        // still hits and creative players are protected.
        return isInvulnerable();
    }

    public void die(DamageSource source) {
        // The entity is removed at once with no drops or death events. In Minecraft the body
        // lingers while deathTime counts up to 20.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    public void knockback(double strength, double x, double z, @Nullable DamageSource source, float scale) {
        knockback(strength * scale, x, z);
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        Vec3 d = getDeltaMovement();
        setDeltaMovement(d.x / 2.0 - push.x, onGround() ? Math.min(0.4, d.y / 2.0 + strength) : d.y, d.z / 2.0 - push.z);
        hurtMarked = true;
    }

    // === Attributes ===

    public AttributeMap getAttributes() {
        return attributes;
    }

    public @Nullable AttributeInstance getAttribute(Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    // === Effects ===

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect, or merges it into the one already there; its attribute modifiers apply. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (existing.update(effect)) {
            onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Always true here. Minecraft's version refuses Infested and Oozing for types tagged
        // immune to them.
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
        effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean doRefreshAttributes, @Nullable Entity source) {
        if (doRefreshAttributes) {
            effect.getEffect().value().removeAttributeModifiers(attributes);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
        }
    }

    protected void onEffectsRemoved(Collection<MobEffectInstance> effects) {
        for (MobEffectInstance effect : effects) effect.getEffect().value().removeAttributeModifiers(attributes);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectsRemoved(List.of(removed));
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** Counts every effect down one tick; expired ones are removed. */
    protected void tickEffects() {
        for (Holder<MobEffect> key : List.copyOf(activeEffects.keySet())) {
            MobEffectInstance effect = activeEffects.get(key);
            if (effect == null) continue;
            boolean left = level() instanceof ServerLevel server
                    ? effect.tickServer(server, this, () -> onEffectUpdated(effect, true, null))
                    : effect.tick(() -> onEffectUpdated(effect, true, null));
            if (!left) {
                activeEffects.remove(key);
                onEffectsRemoved(List.of(effect));
            }
        }
    }

    // === Equipment and hands ===

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // This only sets the flags. Minecraft also resets the swing timer and sends the animation
        // to watching clients.
        swinging = true;
        swingingArm = hand;
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swing(hand, updateSelf);
    }

    // === Using items ===

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usingHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    /** Finishes using the item: the item's finishUsingItem runs and its result goes back in the hand. */
    protected void completeUsingItem() {
        if (usingHand == null || useItem.isEmpty()) return;
        InteractionHand hand = usingHand;
        // Tough As Nails' hook into the game, where that mod is present: a player's drink restores thirst.
        if (this instanceof Player player && FabricLoader.getInstance().isModLoaded("toughasnails")) {
            ThirstHelper.drink(player, useItem);
        }
        // The thirst hook above runs first, so it sees the stack before finishUsingItem consumes
        // it.
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usingHand = null;
        useItemRemaining = 0;
    }

    // === Sleeping, movement state ===

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void clearSleepingPos() {
        this.sleepingPos = null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public boolean startSleeping(BlockPos pos) {
        // The bed block is left unchanged, while Minecraft also marks it occupied.
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setPose(Pose.SLEEPING);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
        return true;
    }

    public void stopSleeping() {
        // The entity stays where it lay, because Minecraft's step of moving it beside the bed and
        // clearing occupancy is absent.
        clearSleepingPos();
        setPose(Pose.STANDING);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** On a ladder-like block: ladders, vines, scaffolding and climbable blocks by their class name. */
    public boolean onClimbable() {
        // Only the CLIMBABLE tag at the entity's block counts. Minecraft also accepts an open
        // trapdoor above a ladder and excludes spectators.
        net.minecraft.world.level.block.state.BlockState state = level().getBlockState(blockPosition());
        return state.is(net.minecraft.tags.BlockTags.CLIMBABLE);
    }

    public boolean isBaby() {
        return false;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /** A clear line from eye to eye (block collision shapes only). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                == HitResult.Type.MISS;
    }

    /** The shared part of a tick (here the whole tick). */
    public void commonTick() {
        tick();
    }

    @Override
    public void tick() {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        // This tick is thinner than Minecraft's: there is no AI step, travel physics or air
        // supply. Only rotations, hurtTime, effects and item use advance beyond Entity.tick.
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide()) tickEffects();
        // The item's per-tick use hook is never called, and completion also runs client-side.
        // Minecraft finishes only on the server, and not for items used on release.
        if (isUsingItem() && useItemRemaining > 0 && --useItemRemaining == 0) completeUsingItem();
    }
}
