package telleria.vineandbarrel.tipsy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** What drunkenness does to how someone walks: sideways stumbles, and at the unsteady levels
 *  an occasional trip forward, only ever onto safe ground. */
public final class TipsyLegs {

    /** How much one stumble nudges a mob sideways, added to its motion. */
    public static final double STUMBLE_NUDGE = 0.08;

    /** The slowest horizontal motion that counts as walking. */
    private static final double WALKING_SPEED = 0.06;

    /** How far around a walker no living enemy may be for it to trip. */
    public static final double MONSTER_FREE = 10.0;

    /** How far ahead a trip reaches; the floor and the space up to here must be safe. */
    private static final double LANDING = 2.0;

    /** The fastest horizontal motion at which a walker can still trip. */
    private static final double MAX_TRIP_SPEED = 0.33;

    /** The slipperiest floor that is safe to stumble or fall onto. */
    private static final float MAX_FRICTION = 0.6F;

    /** How far the weave and move checks probe. */
    private static final double WEAVE_CHECK = 0.8;

    private TipsyLegs() {}

    /** A walker's state: ticks into a trip (-1 when upright), ticks before it may trip again,
     *  and ticks until the catch-step sound. */
    public record Legs(int trip, int cooldown, int catchStep) {
        /**
         * A trip of -1 means upright; set() compares against this value, and a state equal to it
         * is never stored.
         */
        public static final Legs STEADY = new Legs(-1, 0, 0);
    }

    private static Legs legs(LivingEntity entity) {
        var legs = TipsyRegistry.LEGS.getExisting(entity);
        // An entity with no stored component counts as steady.
        return legs == null ? Legs.STEADY : legs;
    }

    /** Writes the state, removing the component rather than storing the steady state. */
    private static void set(LivingEntity entity, Legs legs) {
        // Record equality compares every field, so a state that has counted back to (-1, 0, 0)
        // removes the component.
        if (legs.equals(Legs.STEADY)) {
            if (TipsyRegistry.LEGS.has(entity)) TipsyRegistry.LEGS.remove(entity);
        } else TipsyRegistry.LEGS.set(entity, legs);
    }

    /** Whether the entity is in the middle of a trip. */
    public static boolean isDown(LivingEntity entity) {
        var legs = TipsyRegistry.LEGS.getExisting(entity);
        return legs != null && legs.trip() >= 0;
    }

    // ---- the roll ---------------------------------------------------------------------

    /** Rolls a stumble, or sometimes a trip, for an unsteady walker. */
    static void tick(LivingEntity entity, TipsyLevels.Level at, RandomSource random) {
        // The unsteady check must come first: it guarantees legsOneIn > 0, and nextInt(0) would
        // throw. The rest of the roll also depends on it.
        if (!at.legs().unsteady() || !TipsyConfig.stumbling()) return;
        // For example, level 5's legsOneIn of 60 rolls about once every three seconds at 20 ticks
        // a second, and level 4's 160 about once every eight.
        if (random.nextInt(at.legs().legsOneIn()) != 0) return;

        Vec3 walking = walkingMotion(entity);
        // walkingMotion gives zero when not walking, and the sideways direction can't be
        // normalised from zero.
        if (walking.lengthSqr() < 1.0e-6) return;

        // Sprinting uses a chance of 1 in 6, well above the 1 in 15 of levels 4 and 5.
        int tripOneIn = entity.isSprinting() ? TipsyLevels.SPRINT_TRIP_ONE_IN : at.legs().tripOneIn();
        // tripOneIn > 0 guards nextInt. When the trip is refused by canTrip, the roll becomes a
        // stumble instead.
        if (tripOneIn > 0 && random.nextInt(tripOneIn) == 0 && trip(entity)) return;
        stumble(entity, walking, random);
    }

    /** Advances a trip and counts down the cooldown and the catch step. */
    static void tickTrip(LivingEntity entity) {
        var legs = TipsyRegistry.LEGS.getExisting(entity);
        if (legs == null) return;

        // The catch step sounds on its last tick.
        if (legs.catchStep() == 1) TipsySounds.catchStep(entity, ground(entity));

        int trip = legs.trip();
        if (trip >= 0) {
            // A trip runs from 0 to 48, which is 49 ticks or about 2.5 seconds. The landing thud
            // comes on tick 10.
            trip++;
            if (trip == TipsyMotion.TRIP_THUD) thud(entity);
            if (trip >= TipsyMotion.TRIP_TICKS) trip = -1;
        }
        set(entity, new Legs(trip, Math.max(0, legs.cooldown() - 1), Math.max(0, legs.catchStep() - 1)));
    }

    // ---- walking, and the nudge -------------------------------------------------------

    /** The horizontal motion of an entity walking on steady ground, or zero. */
    public static Vec3 walkingMotion(LivingEntity entity) {
        // Crouching counts as not walking, so a crouching walker never stumbles.
        if (!steadyGround(entity) || entity.isShiftKeyDown()) return Vec3.ZERO;
        Vec3 motion = currentMotion(entity);
        Vec3 horizontal = new Vec3(motion.x, 0.0, motion.z);
        // Comparing squared lengths avoids a square root: 0.06 squared is 0.0036.
        return horizontal.lengthSqr() > WALKING_SPEED * WALKING_SPEED ? horizontal : Vec3.ZERO;
    }

    /** A sideways stumble, toward a safe side where there is one, with its sound and animation.
     *  Returns whether it happened. */
    public static boolean stumble(LivingEntity entity, Vec3 walking, RandomSource random) {
        // This is public, so it checks the config, the level and an ongoing trip itself rather
        // than relying on tick().
        if (!TipsyConfig.stumbling() || !TipsyLevels.at(Tipsy.getLevel(entity)).legs().unsteady()
                || walking.lengthSqr() < 1.0e-6 || isDown(entity)) {
            return false;
        }

        boolean left = random.nextBoolean();
        // (z, -x) is the walking direction turned 90 degrees. The zero check above keeps normalize
        // from getting a zero vector.
        Vec3 across = new Vec3(walking.z, 0.0, -walking.x).normalize();
        // Only the randomly chosen side is tested. If both sides are unsafe, the stumble still
        // sounds and animates, but the nudge below is skipped.
        if (!safeStep(entity, across.scale(left ? 1.0 : -1.0))) left = !left;
        Vec3 side = across.scale(left ? 1.0 : -1.0);

        // Only mobs are nudged here; a player's own stumble is computed by ownStumble.
        if (!(entity instanceof Player) && safeStep(entity, side)) {
            setMotion(entity, entity.getDeltaMovement().add(side.scale(STUMBLE_NUDGE)));
        }

        TipsySounds.stumble(entity, ground(entity));
        Legs legs = legs(entity);
        set(entity, new Legs(legs.trip(), legs.cooldown(), TipsyMotion.CATCH_STEP_AFTER));

        // `left` may have been flipped above, so the animation leans to the side that was chosen.
        TipsyMotion.stumble(entity, left);
        return true;
    }

    /** The sideways nudge for a player's own stumble, or zero where it isn't walking or isn't safe. */
    public static Vec3 ownStumble(Player player, Vec3 moved, boolean left) {
        Vec3 walking = new Vec3(moved.x, 0.0, moved.z);
        if (!steadyGround(player) || player.isShiftKeyDown()
                || walking.lengthSqr() <= WALKING_SPEED * WALKING_SPEED || isDown(player)) {
            return Vec3.ZERO;
        }
        Vec3 side = new Vec3(walking.z, 0.0, -walking.x).normalize().scale(left ? 1.0 : -1.0);
        return safeStep(player, side) ? side.scale(STUMBLE_NUDGE) : Vec3.ZERO;
    }

    // ---- the trip ---------------------------------------------------------------------

    /** Starts a trip if the entity can trip. Returns whether it did. */
    public static boolean trip(LivingEntity entity) {
        if (!TipsyConfig.stumbling() || !TipsyLevels.at(Tipsy.getLevel(entity)).legs().unsteady()
                || !canTrip(entity)) return false;
        TipsySounds.stumble(entity, ground(entity));
        set(entity, new Legs(0, TipsyLevels.at(Tipsy.getLevel(entity)).legs().tripCooldown(), 0));
        TipsyMotion.trip(entity);
        return true;
    }

    /** Whether the entity can safely trip forward: upright and off cooldown, walking slowly on
     *  level ground, with safe floor and open space ahead and no enemies near. */
    public static boolean canTrip(LivingEntity entity) {
        Legs legs = legs(entity);
        if (legs.trip() >= 0 || legs.cooldown() > 0 || !steadyGround(entity)
                || entity.isShiftKeyDown() || entity.onClimbable() || entity.isInLava()
                || (entity instanceof Player player && Blackout.isOut(player))) return false;
        // The checks and the enemy search below need a ServerLevel, so the client side never
        // trips.
        if (!(entity.level() instanceof ServerLevel level)) return false;

        // With pitch 0 this is a horizontal unit vector along the body's yaw.
        Vec3 forward = Vec3.directionFromRotation(0.0F, entity.getYRot());
        BlockPos feet = entity.blockPosition();

        // The feet must sit on a block's top face: standing on a slab puts y at .5, so no trip.
        if (Math.abs(entity.getY() - feet.getY()) > 1.0E-3) return false;

        if (currentMotion(entity).horizontalDistance() > MAX_TRIP_SPEED) return false;

        // The floor must stay level and safe all the way to the landing.
        for (double reach = 0.0; reach <= LANDING; reach += 0.5) {
            Vec3 spot = entity.position().add(forward.scale(reach));
            BlockPos below = BlockPos.containing(spot).below();
            // A floor at any other height means a step up or a drop along the way.
            if (below.getY() != feet.getY() - 1 || !safeFloor(level, below)) return false;
        }

        // The space the body falls through must be free of blocks, liquids and anything harmful.
        Vec3 from = entity.position();
        Vec3 to = from.add(forward.scale(LANDING));
        // The box runs from 0.05 to 0.6 above the feet, widened by 0.3 to each side.
        AABB body = new AABB(from.x, from.y + 0.05, from.z, to.x, from.y + 0.6, to.z)
                .inflate(0.3, 0.0, 0.3);
        if (!level.noCollision(entity, body) || level.containsAnyLiquid(body)
                || BlockPos.betweenClosedStream(body).anyMatch(p -> hurts(level.getBlockState(p)))) {
            return false;
        }

        // No living enemy nearby.
        return level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(MONSTER_FREE),
                e -> e instanceof Enemy && e.isAlive()).isEmpty();
    }

    /** The landing of a trip: its sound, and dust of the ground block where the face lands. */
    private static void thud(LivingEntity entity) {
        BlockState ground = ground(entity);
        TipsySounds.trip(entity, ground);

        // sendParticles needs a ServerLevel, and air has no block dust.
        if (entity.level() instanceof ServerLevel level && !ground.isAir()) {
            // Where the face lands: ahead of the feet, along the body's heading.
            Vec3 face = entity.position()
                    .add(Vec3.directionFromRotation(0.0F, entity.getYRot()).scale(1.2));
            // 14 particles, spread 0.35 across and 0.02 up, with speed 0.05.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    face.x, face.y + 0.05, face.z, 14, 0.35, 0.02, 0.35, 0.05);
        }
    }

    // ---- where a move may go ----------------------------------------------------------

    /** Whether a weave to `side` is safe, both the step out and the step out and ahead. */
    public static boolean safeToWeave(LivingEntity entity, Vec3 side, Vec3 ahead) {
        // Near-zero vectors become the Vec3.ZERO constant itself, which the identity check below
        // depends on. This also keeps normalize from getting a zero vector.
        Vec3 out = side.horizontalDistanceSqr() < 1.0e-8 ? Vec3.ZERO : side.normalize().scale(WEAVE_CHECK);
        Vec3 on = ahead.horizontalDistanceSqr() < 1.0e-8 ? Vec3.ZERO : ahead.normalize().scale(WEAVE_CHECK);
        // A zero side is never safe to weave. A zero ahead makes the second check repeat the
        // first.
        return out != Vec3.ZERO && safeStep(entity, out) && safeStep(entity, out.add(on));
    }

    /** Whether a step toward `toward` is safe. */
    public static boolean safeToMove(LivingEntity entity, Vec3 toward) {
        // A near-zero direction is refused before normalize can see it.
        return toward.horizontalDistanceSqr() >= 1.0e-8 && safeStep(entity, toward.normalize().scale(WEAVE_CHECK));
    }

    // ---- what the next step lands on --------------------------------------------------

    /** Whether a step toward `side` lands on level, safe floor with room for the body. */
    private static boolean safeStep(LivingEntity entity, Vec3 side) {
        Level level = entity.level();
        BlockPos to = BlockPos.containing(entity.position().add(side));
        BlockPos under = to.below();

        // A spot in an unloaded chunk counts as unsafe.
        if (!level.hasChunkAt(to) || !level.hasChunkAt(under)) return false;

        // No step up or down, and a safe floor.
        if (to.getY() != entity.blockPosition().getY() || !safeFloor(level, under)) return false;

        // Room to stand: feet and head free of solid blocks, fluids and harmful blocks.
        for (BlockPos space : new BlockPos[]{to, to.above()}) {
            BlockState state = level.getBlockState(space);
            // Any collision shape, even a partial one, blocks the space.
            if (!state.getCollisionShape(level, space).isEmpty()
                    || !state.getFluidState().isEmpty() || hurts(state)) return false;
        }
        return true;
    }

    /** Sturdy on top, not slippery, and not harmful. */
    private static boolean safeFloor(Level level, BlockPos under) {
        BlockState floor = level.getBlockState(under);
        // Plain blocks have friction 0.6, so this still allows ordinary floors but rejects
        // slipperier ones such as ice and slime.
        return floor.isFaceSturdy(level, under, Direction.UP)
                && floor.getBlock().getFriction() <= MAX_FRICTION
                && !hurts(floor);
    }

    /** Blocks that harm whoever stands in or on them. */
    private static boolean hurts(BlockState state) {
        return state.is(BlockTags.FIRE) || state.is(BlockTags.CAMPFIRES)
                || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.LAVA)
                || state.is(Blocks.POINTED_DRIPSTONE);
    }

    static BlockState ground(LivingEntity entity) {
        // The block under the feet that governs movement. Its sounds and dust are used for
        // stumbles and trips.
        return entity.level().getBlockState(entity.getBlockPosBelowThatAffectsMyMovement());
    }

    /** On the ground, not riding, in water, gliding, swimming, sleeping or flying. Crouch is
     *  handled by callers. */
    private static boolean steadyGround(LivingEntity entity) {
        return entity.onGround() && !entity.isPassenger() && !entity.isInWater() && !entity.isFallFlying()
                && !entity.isSwimming() && !entity.isSleeping()
                && !(entity instanceof Player player && player.getAbilities().flying);
    }

    /** A player's known movement, or a mob's delta movement. */
    private static Vec3 currentMotion(LivingEntity entity) {
        return entity instanceof Player ? entity.getKnownMovement() : entity.getDeltaMovement();
    }

    /** Sets the motion and marks it to be synced. */
    private static void setMotion(LivingEntity entity, Vec3 motion) {
        entity.setDeltaMovement(motion);
        entity.needsSync = true;
        entity.syncVelocity = true;
    }
}
