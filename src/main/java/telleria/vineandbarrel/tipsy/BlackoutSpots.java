/*
 * Picks where a player wakes after a blackout: find checks the sky requirement, then hands off to
 * one search per ending. Each search gathers candidates from the player's surroundings (ground
 * columns, animals, villagers' remembered beds, barrel block entities or water patches), shuffles
 * them with the given RandomSource and returns the first that passes its checks. The shared checks
 * are standAt and isSafe for a standing place, noMonsters for nearby enemies, underOpenSky for the
 * column above, and lieRoom or lieYaw for room to lie down at some facing. The result is a Wake
 * holding the spot, a facing and, for some endings, a bed or a companion entity.
 */
package telleria.vineandbarrel.tipsy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.tag.VBTags;
import telleria.vineandbarrel.world.village.VillageStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

//: Where a blacked-out player wakes up, one search per ending. Only already
//: loaded chunks are looked at.
public final class BlackoutSpots {
    /**
     * Distance range for inTheOpen; each try draws a whole number of blocks from 20 to 60
     * inclusive.
     */
    public static final int OPEN_MIN = 20;
    public static final int OPEN_MAX = 60;
    /**
     * Horizontal limit from the player to the respawn block's centre for the HOME ending; height
     * difference is ignored.
     */
    public static final int HOME_RANGE = 128;
    /**
     * Half-size of the cube searched around the player for animals, so corners reach further than
     * 64 blocks.
     */
    public static final int ANIMAL_RANGE = 64;
    /**
     * Half-width of the square of columns scanned for hay; 40 gives 81 by 81 columns.
     */
    public static final int HAY_RANGE = 40;
    /**
     * True distance limit for barrels, tested with closerThan, so a barrel exactly 96 away is left
     * out.
     */
    public static final int TAVERN_RANGE = 96;
    /**
     * Half-size added on every side of the player's bounding box when gathering villagers.
     */
    public static final int VILLAGER_RANGE = 64;
    //: how far a villager may be from its bed for that bed to count as its own
    public static final int VILLAGER_NEAR_BED = 16;
    /**
     * Half-width of the square of columns tested as roofs; 32 gives 65 by 65 columns.
     */
    public static final int ROOF_RANGE = 32;
    /**
     * Inclusive range for how far a column's top may rise above the median ground of its ring.
     */
    public static final int ROOF_MIN_HEIGHT = 4;
    public static final int ROOF_MAX_HEIGHT = 8;
    /**
     * Offset of the eight sample columns (four straight, four diagonal) used to estimate ground
     * around a roof column.
     */
    static final int ROOF_RING = 5;
    //: a roof only counts when nothing within this many blocks around it lies
    //: more than this many blocks below it
    static final int ROOF_EDGE = 8;
    /**
     * Half-width of the square scanned for calm water; 48 gives 97 by 97 columns.
     */
    public static final int BOAT_RANGE = 48;
    /**
     * Blocks out from the animal; farmyard tries this distance and one further.
     */
    public static final int FARMYARD_FROM = 3;
    /**
     * Blocks in front of a barrel; tavern tries this and one further, then one closer.
     */
    public static final int TAVERN_FROM = 3;
    /**
     * Blocks added on every side of a box before looking for enemies.
     */
    public static final int MONSTER_FREE = 8;

    //: the space a player lying down takes: its length, half its width, and how
    //: far the arms reach out to the sides
    static final double LIE_LENGTH = 2.05;
    /**
     * Sideways offset of the two edge sample lines; with the centre line that makes three per
     * step.
     */
    static final double BODY_HALF = 0.22;
    /**
     * Sideways offset of the arm probes from the body's centre line.
     */
    static final double ARM_REACH = 0.6;
    //: the stretch along the body where the arms lie, and how high they reach
    private static final double ARMS_FROM = 0.75;
    private static final double ARMS_TO = 1.5;
    private static final double ARMS_HIGH = 0.6;

    private BlackoutSpots() {
    }

    /**
     * spot is where the feet go and yaw the facing; bed is set only by home and someoneElsesBed,
     * friend only by someoneElsesBed (the villager) and farmyard (the animal).
     */
    public record Wake(BlackoutEnding ending, Vec3 spot, float yaw, @Nullable BlockPos bed, @Nullable Entity friend) {
        /**
         * Shorthand for endings that carry neither a bed nor a companion.
         */
        static Wake at(BlackoutEnding ending, Vec3 spot, float yaw) {
            return new Wake(ending, spot, yaw, null, null);
        }
    }

    //: A spot for the ending, or null when there is nowhere to put them.
    public static @Nullable Wake find(BlackoutEnding ending, ServerPlayer player, RandomSource random) {
        // Every search that scans around the player uses this block position as its centre.
        ServerLevel level = player.level();
        BlockPos from = player.blockPosition();
        // Stops early in dimensions without an overworld-like sky for endings that need one;
        // several searches repeat this check so they also hold when called directly.
        if (ending.needsOpenSky() && !hasSky(level)) {
            return null;
        }
        // A switch expression without default must cover every constant, so each ending has
        // exactly one search here.
        return switch (ending) {
            case HOME -> home(player);
            case IN_THE_OPEN -> inTheOpen(level, from, random);
            case FARMYARD -> farmyard(level, player.position(), ANIMAL_RANGE, random);
            case IN_THE_HAY -> inTheHay(level, from, HAY_RANGE, random);
            case TAVERN -> tavern(level, from, TAVERN_RANGE, random);
            case SOMEONE_ELSES_BED -> someoneElsesBed(level, player, VILLAGER_RANGE, random);
            case ON_THE_ROOF -> onTheRoof(level, from, ROOF_RANGE, random);
            case IN_A_BOAT -> inABoat(level, from, BOAT_RANGE, random);
            // RIGHT_HERE keeps the current position without any safety check and never returns
            // null.
            case RIGHT_HERE -> new Wake(ending, player.position(), Blackout.fallYaw(player), null, null);
        };
    }

    //: The spot a player can stand on with feet in this block. Null when the block
    //: is too low, in an unloaded chunk, or the standing space would be unsafe
    //: (dangerous blocks, lava, water at the body, monsters nearby).
    public static @Nullable Vec3 standAt(ServerLevel level, BlockPos feet) {
        // Rejects feet within one block of the world bottom so the floor below can still be inside
        // the world.
        if (feet.getY() <= level.getMinY() + 1 || !level.hasChunkAt(feet)) {
            return null;
        }
        // The dismount helper gives a standing position in or just above this block, or null;
        // isSafe then checks the area around that spot again.
        Vec3 spot = DismountHelper.findSafeDismountLocation(EntityTypes.PLAYER, level, feet, true);
        return spot != null && isSafe(level, spot) ? spot : null;
    }

    /**
     * Checks run cheapest first: body inside the border and free of blocks, a solid dry floor,
     * hazards in the surrounding blocks, then enemies.
     */
    public static boolean isSafe(ServerLevel level, Vec3 spot) {
        AABB body = EntityTypes.PLAYER.getDimensions().makeBoundingBox(spot);
        if (!level.getWorldBorder().isWithinBounds(body) || !level.noCollision(body)) {
            return false;
        }
        BlockPos feet = BlockPos.containing(spot);
        // Looks 0.01 below the feet so a spot resting exactly on a block top finds that block
        // rather than the air above it.
        BlockPos floorPos = BlockPos.containing(spot.x, spot.y - 0.01, spot.z);
        BlockState floor = level.getBlockState(floorPos);
        if (floor.getCollisionShape(level, floorPos).isEmpty() || !floor.getFluidState().isEmpty()) {
            return false;
        }
        // With the floor one block down this scans a 3 by 5 by 3 box (45 blocks) from two below
        // the feet to two above; when the floor shares the feet block it is 3 by 4 by 3.
        for (BlockPos around : BlockPos.betweenClosed(floorPos.offset(-1, -1, -1), feet.offset(1, 2, 1))) {
            BlockState state = level.getBlockState(around);
            FluidState fluid = state.getFluidState();
            if (EntityTypes.PLAYER.isBlockDangerous(state) || fluid.is(FluidTags.LAVA)) {
                return false;
            }
            // Water is allowed below the floor or beside the body, but not in the feet or head
            // block.
            if (!fluid.isEmpty() && (around.equals(feet) || around.equals(feet.above()))) {
                return false;
            }
        }
        return noMonsters(level, body);
    }

    /**
     * Every chunk column touched by the inflated box must have its entities loaded, otherwise the
     * answer is false rather than a possibly empty search; for example a box spanning x 92.2 to
     * 108.8 needs chunk columns 5 and 6.
     */
    public static boolean noMonsters(ServerLevel level, AABB box) {
        AABB around = box.inflate(MONSTER_FREE);
        for (int cx = SectionPos.blockToSectionCoord(around.minX); cx <= SectionPos.blockToSectionCoord(around.maxX); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(around.minZ); cz <= SectionPos.blockToSectionCoord(around.maxZ); cz++) {
                if (!level.areEntitiesLoaded(ChunkPos.pack(cx, cz))) {
                    return false;
                }
            }
        }
        // Only living entities that implement Enemy count; neutral mobs are not looked for.
        return level.getEntitiesOfClass(Entity.class, around,
                entity -> entity instanceof Enemy && entity.isAlive()).isEmpty();
    }

    //: "Open sky" means an overworld-like sky: sky light, no ceiling, overworld skybox.
    public static boolean hasSky(ServerLevel level) {
        DimensionType type = level.dimensionType();
        return type.hasSkyLight() && !type.hasCeiling() && type.skybox() == DimensionType.Skybox.OVERWORLD;
    }

    /**
     * The MOTION_BLOCKING heightmap counts leaves, so a spot under a tree fails here even though
     * candidate heights elsewhere come from the no-leaves map; an unloaded column also fails.
     */
    public static boolean underOpenSky(ServerLevel level, Vec3 spot) {
        BlockPos feet = BlockPos.containing(spot);
        return hasSky(level) && loaded(level, feet.getX(), feet.getZ())
                && surface(level, Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ()) <= feet.getY();
    }

    /**
     * Defers to VillageStructures; used only to keep someoneElsesBed inside villages.
     */
    public static boolean inVillage(ServerLevel level, BlockPos pos) {
        return VillageStructures.villageAt(level, pos).isValid();
    }

    //: turns tried when looking for room to lie, nearest first
    private static final float[] LIE_TURNS = {0.0F, 22.5F, -22.5F, 45.0F, -45.0F, 67.5F, -67.5F,
            90.0F, -90.0F, 112.5F, -112.5F, 135.0F, -135.0F, 157.5F, -157.5F, 180.0F};
    //: on a hay bale only this stretch of the body needs ground under it
    private static final double HAY_FROM = 1.0;
    private static final double HAY_TO = 1.8;

    //: Whether a player can lie down here facing this way: nothing in the body
    //: or the arms, and ground under the whole body.
    public static boolean lieRoom(CollisionGetter level, Vec3 feet, float yaw) {
        // The whole body length needs ground under it.
        return lieRoom(level, feet, yaw, 0, LIE_LENGTH);
    }

    //: from and to mark the stretch along the body that needs ground under it.
    private static boolean lieRoom(CollisionGetter level, Vec3 feet, float yaw, double from, double to) {
        // ahead is the horizontal unit direction for the yaw; across is ahead turned a quarter
        // turn in the horizontal plane, so side offsets run perpendicular to the body.
        Vec3 ahead = Vec3.directionFromRotation(0, yaw);
        Vec3 across = new Vec3(-ahead.z, 0, ahead.x);
        // Needed height shrinks toward the head: at d 0.25 the formula gives about 2.24 and is
        // capped at 1.9, at d 1.5 about 1.64, at d 2.0 about 0.89. The first blocked probe ends
        // the check.
        for (double d = 0.25; d <= LIE_LENGTH + 1.0E-6; d += 0.25) {
            //: the height the body needs there, lower toward the head end
            double high = Math.min(1.9, Math.sqrt(Math.max(0, 4.6225 - d * d)) + 0.1);
            // Three lines along the body, at its left edge, centre and right edge.
            for (double side : new double[]{-BODY_HALF, 0, BODY_HALF}) {
                Vec3 at = feet.add(ahead.scale(d)).add(across.scale(side));
                // The clear box starts 0.07 above the feet so a floor surface rising less than
                // that does not count as an obstacle.
                if (!level.noCollision(new AABB(at.x - 0.08, feet.y + 0.07, at.z - 0.08,
                        at.x + 0.08, feet.y + high, at.z + 0.08))) {
                    return false;
                }
                //: ground under the body
                if (from - 1e-6 <= d && d <= to + 1e-6 && level.noCollision(new AABB(at.x - 0.05, feet.y - 0.07,
                        at.z - 0.05, at.x + 0.05, feet.y - 0.01, at.z + 0.05))) {
                    // A probe from 0.07 to 0.01 below the feet that finds nothing means there is
                    // no ground there; samples outside from..to skip this test.
                    return false;
                }
            }
            //: room for the arms to the sides
            if (d >= ARMS_FROM - 1e-6 && d <= ARMS_TO + 1e-6) {
                // With ARMS_FROM 0.75 and ARMS_TO 1.5 this runs at d 0.75, 1.0, 1.25 and 1.5, one
                // probe on each side.
                for (double side : new double[]{-ARM_REACH, ARM_REACH}) {
                    Vec3 at = feet.add(ahead.scale(d)).add(across.scale(side));
                    if (!level.noCollision(new AABB(at.x - 0.1, feet.y + 0.07, at.z - 0.1,
                            at.x + 0.1, feet.y + ARMS_HIGH, at.z + 0.1))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    //: The first facing from LIE_TURNS around yaw that leaves room to lie, or null.
    public static @Nullable Float lieYaw(CollisionGetter level, Vec3 feet, float yaw) {
        // Like lieRoom, this version requires ground under the whole body.
        return lieYaw(level, feet, yaw, 0, LIE_LENGTH);
    }

    private static @Nullable Float lieYaw(CollisionGetter level, Vec3 feet, float yaw, double from, double to) {
        // Turns are tried nearest first, positive before negative, so the result is the allowed
        // facing closest to the wanted one; it is wrapped to -180..180, so yaw 170 with turn 22.5
        // gives 192.5, returned as -167.5.
        for (float turn : LIE_TURNS) {
            if (lieRoom(level, feet, yaw + turn, from, to)) {
                return Mth.wrapDegrees(yaw + turn);
            }
        }
        return null;
    }

    //: Facing for the fall: one with room to lie both where it starts and where it
    //: stops, else one with room at the stop, else one with room at the start.
    public static float fallYaw(CollisionGetter level, Vec3 feet, Vec3 stop, float yaw) {
        // Only a stop more than 0.1 blocks away (0.01 squared) counts as a move; otherwise this
        // goes straight to the single-spot version.
        if (feet.distanceToSqr(stop) > 0.01) {
            for (float turn : LIE_TURNS) {
                if (lieRoom(level, feet, yaw + turn) && lieRoom(level, stop, yaw + turn)) {
                    return Mth.wrapDegrees(yaw + turn);
                }
            }
            Float lie = lieYaw(level, stop, yaw);
            if (lie != null) {
                return lie;
            }
        }
        // Also reached when no facing fits at the stop.
        return fallYaw(level, feet, yaw);
    }

    /**
     * When no turn fits, the given yaw is returned unchanged and unwrapped, so the caller always
     * gets a facing.
     */
    public static float fallYaw(CollisionGetter level, Vec3 feet, float yaw) {
        Float lie = lieYaw(level, feet, yaw);
        return lie == null ? yaw : lie;
    }

    //: the yaw that looks from one point toward the other
    static float yawTo(Vec3 from, Vec3 to) {
        // Yaw 0 faces +z, so looking from the origin to (0, 0, 1) gives atan2(1, 0) = 90 minus 90
        // = 0, and to (1, 0, 0) gives -90, facing +x; height is ignored.
        return (float) (Mth.atan2(to.z - from.z, to.x - from.x) * Mth.RAD_TO_DEG) - 90.0F;
    }

    //: whether the chunk holding this column is loaded, without loading it
    private static boolean loaded(ServerLevel level, int x, int z) {
        // getChunkNow returns null for a chunk that is not ready, so scans never force chunks to
        // load.
        return level.getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(x),
                SectionPos.blockToSectionCoord(z)) != null;
    }

    /**
     * The heightmap value is the first y above the highest block of that kind, so standing on the
     * surface puts the feet at this y.
     */
    private static int surface(ServerLevel level, Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z);
    }

    //: The head of the player's own respawn bed in this dimension, or the respawn
    //: point itself when no bed is there.
    private static @Nullable BlockPos ownBed(ServerPlayer player) {
        // Null without a respawn point in this dimension; a respawn block that is not a bed is
        // returned as it is, and a foot half is turned into its head one step along FACING.
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        if (config == null || !config.respawnData().dimension().equals(player.level().dimension())) {
            return null;
        }
        BlockPos pos = config.respawnData().pos();
        BlockState state = player.level().getBlockState(pos);
        if (!(state.getBlock() instanceof AbstractBedBlock)) {
            return pos;
        }
        return state.getValue(AbstractBedBlock.PART) == BedPart.HEAD
                ? pos : pos.relative(state.getValue(AbstractBedBlock.FACING));
    }

    //: The head of the bed at pos when it can be slept in: unoccupied, not destroyed
    //: by use, nothing over either half, and a safe place to stand up.
    public static @Nullable BlockPos freeBedHead(ServerLevel level, BlockPos pos) {
        // Works from either half: a foot half steps along FACING to the head, and the head is then
        // checked on its own, so a broken bed with no matching head fails.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof AbstractBedBlock)) {
            return null;
        }
        Direction facing = state.getValue(AbstractBedBlock.FACING);
        BlockPos head = state.getValue(AbstractBedBlock.PART) == BedPart.HEAD
                ? pos
                : pos.relative(facing);
        BlockState headState = level.getBlockState(head);
        if (!(headState.getBlock() instanceof AbstractBedBlock bed)
                || headState.getValue(AbstractBedBlock.PART) != BedPart.HEAD
                || headState.getValue(AbstractBedBlock.OCCUPIED)
                || bed.getSleepHeight(headState, level, head).isEmpty()) {
            return null;
        }
        // Beds whose rule would destroy them on use or on leaving are refused.
        BedRule rule = bed.getBedRule(level, head);
        if (rule.destroyOnUse() || rule.destroyOnLeave()) {
            return null;
        }
        BlockPos foot = head.relative(facing.getOpposite());
        // Both halves need open space above them, with no collision and no fluid.
        for (BlockPos part : List.of(head.above(), foot.above())) {
            BlockState above = level.getBlockState(part);
            if (!above.getCollisionShape(level, part).isEmpty() || !level.getFluidState(part).isEmpty()) {
                return null;
            }
        }
        // The bed's own stand-up position must exist and pass isSafe, so the player can get up
        // safely.
        Vec3 standUp = AbstractBedBlock
                .findStandUpPosition(EntityTypes.PLAYER, level, head, facing, facing.toYRot())
                .orElse(null);
        return standUp != null && isSafe(level, standUp) ? head : null;
    }

    /**
     * Respawn point in the same dimension, inside the world and border, in a loaded column and
     * within HOME_RANGE horizontally; e.g. respawn at (100, 64, 0) with the player at (0.5, 70,
     * 0.5) gives hypot(100, 0) = 100, which passes. A respawn block that is not a free bed gives
     * null.
     */
    public static @Nullable Wake home(ServerPlayer player) {
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        ServerLevel level = player.level();
        if (config == null || !config.respawnData().dimension().equals(level.dimension())) {
            return null;
        }
        BlockPos pos = config.respawnData().pos();
        if (!level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos)
                || !loaded(level, pos.getX(), pos.getZ())
                || Math.hypot(pos.getX() + 0.5 - player.getX(), pos.getZ() + 0.5 - player.getZ()) > HOME_RANGE) {
            return null;
        }
        BlockPos head = freeBedHead(level, pos);
        // The spot is the bottom centre of the head block and the facing is the bed's FACING.
        return head == null ? null : new Wake(BlackoutEnding.HOME, Vec3.atBottomCenterOf(head),
                level.getBlockState(head).getValue(AbstractBedBlock.FACING).toYRot(), head, null);
    }

    //: A free bed that a nearby awake villager remembers as home, close to that
    //: villager, inside a village, and not the player's own.
    public static @Nullable Wake someoneElsesBed(ServerLevel level, ServerPlayer player, int range, RandomSource random) {
        // Sleeping villagers are skipped; the copy into an ArrayList lets shuffle rearrange it so
        // a random villager is tried first.
        List<Villager> villagers = new ArrayList<>(level.getEntitiesOfClass(Villager.class,
                player.getBoundingBox().inflate(range),
                villager -> villager.isAlive() && !villager.isSleeping()));
        shuffle(villagers, random);
        // May be null when the player has no respawn point here; equals then never matches.
        BlockPos own = ownBed(player);
        for (Villager villager : villagers) {
            GlobalPos home = villager.getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
            // The HOME memory must point into this dimension at a loaded chunk within 16 blocks of
            // the villager (squared distance 256).
            if (home == null || !home.dimension().equals(level.dimension()) || !level.hasChunkAt(home.pos())
                    || villager.blockPosition().distSqr(home.pos()) > (double) VILLAGER_NEAR_BED * VILLAGER_NEAR_BED) {
                continue;
            }
            BlockPos head = freeBedHead(level, home.pos());
            if (head != null && !head.equals(own) && inVillage(level, head)) {
                return new Wake(BlackoutEnding.SOMEONE_ELSES_BED, Vec3.atBottomCenterOf(head),
                        level.getBlockState(head).getValue(AbstractBedBlock.FACING).toYRot(), head, villager);
            }
        }
        return null;
    }

    /**
     * Up to 24 random tries; angle 0 at distance 20 lands on the column 20 blocks toward +x.
     */
    public static @Nullable Wake inTheOpen(ServerLevel level, BlockPos from, RandomSource random) {
        if (!hasSky(level)) {
            return null;
        }
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            int distance = OPEN_MIN + random.nextInt(OPEN_MAX - OPEN_MIN + 1);
            int x = from.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = from.getZ() + (int) Math.round(Math.sin(angle) * distance);
            // An unloaded target column simply uses up a try.
            if (!loaded(level, x, z)) {
                continue;
            }
            // The no-leaves height puts the feet on top of the ground beneath foliage;
            // underOpenSky then rejects it if leaves or other blocking blocks are overhead.
            Vec3 spot = standAt(level, new BlockPos(x, surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z));
            Float yaw = spot != null && underOpenSky(level, spot)
                    ? lieYaw(level, spot, random.nextFloat() * 360) : null;
            if (yaw != null) {
                return Wake.at(BlackoutEnding.IN_THE_OPEN, spot, yaw);
            }
        }
        return null;
    }

    //: A spot under open sky a few blocks from a calm animal, in sight of it,
    //: lying down facing it.
    public static @Nullable Wake farmyard(ServerLevel level, Vec3 from, int range, RandomSource random) {
        if (!hasSky(level)) {
            return null;
        }
        // Only living animals that are neither neutral nor hostile, not in water and not riding.
        List<Animal> animals = new ArrayList<>(level.getEntitiesOfClass(Animal.class,
                new AABB(from, from).inflate(range),
                animal -> animal.isAlive()
                && !((Object) animal instanceof NeutralMob)
                && !((Object) animal instanceof Enemy)
                && !animal.isInWater()
                && !animal.isPassenger()));
        shuffle(animals, random);
        // At most 12 shuffled animals are tried; each gets four sides in random order, distances 3
        // and 4, heights 0, +1 and -1, so up to 24 feet positions.
        for (Animal animal : animals.subList(0, Math.min(animals.size(), 12))) {
            BlockPos at = animal.blockPosition();
            // Stream.toList is unmodifiable, so it is copied before shuffling.
            List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
            shuffle(sides, random);
            for (Direction side : sides) {
                for (int out = FARMYARD_FROM; out <= FARMYARD_FROM + 1; out++) {
                    for (int dy : new int[]{0, 1, -1}) {
                        BlockPos feet = at.relative(side, out).above(dy);
                        Vec3 spot = standAt(level, feet);
                        if (spot == null || !underOpenSky(level, spot) || !sees(level, spot, animal)) {
                            continue;
                        }
                        //: the player must not overlap the animal
                        if (animal.getBoundingBox().intersects(EntityTypes.PLAYER.getDimensions().makeBoundingBox(spot))) {
                            continue;
                        }
                        //: room to lie facing the animal
                        if (!lieRoom(level, spot, yawTo(spot, animal.position()))) {
                            continue;
                        }
                        // The facing is the same yaw toward the animal that lieRoom was just
                        // tested with.
                        return new Wake(BlackoutEnding.FARMYARD, spot, yawTo(spot, animal.position()), null, animal);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A ray from half a block above the spot to the entity's eyes, stopped only by colliding
     * blocks; a miss means nothing blocks the view.
     */
    private static boolean sees(ServerLevel level, Vec3 spot, Entity entity) {
        Vec3 eyes = spot.add(0, 0.5, 0);
        return level.clip(new ClipContext(eyes, entity.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS;
    }

    /**
     * For each loaded column, the four blocks from one above the no-leaves surface down to two
     * below it are checked for the hay tag, and the block above each bale becomes a feet
     * candidate.
     */
    public static @Nullable Wake inTheHay(ServerLevel level, BlockPos from, int range, RandomSource random) {
        if (!hasSky(level)) {
            return null;
        }
        List<BlockPos> tops = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = from.getX() - range; x <= from.getX() + range; x++) {
            for (int z = from.getZ() - range; z <= from.getZ() + range; z++) {
                if (!loaded(level, x, z)) {
                    continue;
                }
                int top = surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = top + 1; y >= top - 2 && y > level.getMinY(); y--) {
                    cursor.set(x, y, z);
                    if (level.getBlockState(cursor).is(VBTags.HAY_BALES)) {
                        tops.add(cursor.above());
                    }
                }
            }
        }
        // The scan order runs by x then z, so shuffling keeps nearby bales from always winning.
        shuffle(tops, random);
        //: first a spot with ground under the whole body; the spots without it
        //: are kept for a second round
        List<Vec3> spots = new ArrayList<>();
        for (BlockPos feet : tops) {
            Vec3 spot = standAt(level, feet);
            if (spot == null || !underOpenSky(level, spot)) {
                continue;
            }
            // Each candidate gets a fresh random starting facing in both rounds.
            Float yaw = lieYaw(level, spot, random.nextFloat() * 360);
            if (yaw != null) {
                return Wake.at(BlackoutEnding.IN_THE_HAY, spot, yaw);
            }
            spots.add(spot);
        }
        //: then only the middle of the body needs ground under it
        for (Vec3 spot : spots) {
            // With HAY_FROM 1.0 and HAY_TO 1.8 only the samples at 1.0, 1.25, 1.5 and 1.75 need
            // ground; every other body and arm check still applies.
            Float yaw = lieYaw(level, spot, random.nextFloat() * 360, HAY_FROM, HAY_TO);
            if (yaw != null) {
                return Wake.at(BlackoutEnding.IN_THE_HAY, spot, yaw);
            }
        }
        return null;
    }

    /**
     * No sky check here, so this ending works in any dimension with tavern barrels.
     */
    public static @Nullable Wake tavern(ServerLevel level, BlockPos from, int range, RandomSource random) {
        List<BlockPos> barrels = tavernBarrels(level, from, range);
        shuffle(barrels, random);
        for (BlockPos barrel : barrels) {
            // FACING is the barrel's front; all spots lie out along it.
            Direction front = level.getBlockState(barrel).getValue(AgingBarrelBlock.FACING);
            //: first in front of the barrel, lying toward it
            for (int out = TAVERN_FROM; out <= TAVERN_FROM + 1; out++) {
                Vec3 toward = standAt(level, barrel.relative(front, out));
                // The yaw is the opposite of the front, so the player faces back toward the
                // barrel.
                if (toward != null && lieRoom(level, toward, front.getOpposite().toYRot())) {
                    return Wake.at(BlackoutEnding.TAVERN, toward, front.getOpposite().toYRot());
                }
            }
            //: then closer, lying along the barrel's front
            Vec3 spot = standAt(level, barrel.relative(front, TAVERN_FROM - 1));
            for (Direction along : new Direction[]{front.getClockWise(), front.getCounterClockWise()}) {
                if (spot != null && lieRoom(level, spot, along.toYRot())) {
                    return Wake.at(BlackoutEnding.TAVERN, spot, along.toYRot());
                }
            }
        }
        return null;
    }

    //: aging barrels inside taverns within range, from loaded chunks only
    public static List<BlockPos> tavernBarrels(ServerLevel level, BlockPos from, int range) {
        List<BlockPos> barrels = new ArrayList<>();
        int chunks = SectionPos.blockToSectionCoord(range) + 1;
        int cx = SectionPos.blockToSectionCoord(from.getX());
        int cz = SectionPos.blockToSectionCoord(from.getZ());
        for (int x = cx - chunks; x <= cx + chunks; x++) {
            for (int z = cz - chunks; z <= cz + chunks; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    BlockPos pos = entity.getBlockPos();
                    if (entity instanceof AgingBarrelBlockEntity && pos.closerThan(from, range) && inTavern(level, pos)) {
                        barrels.add(pos);
                    }
                }
            }
        }
        return barrels;
    }

    public static boolean inTavern(ServerLevel level, BlockPos pos) {
        return VillageStructures.inTavern(level, pos);
    }

    /**
     * A column counts as a roof when it and all eight ring columns are loaded and its no-leaves
     * top stands 4 to 8 blocks above the ring's median.
     */
    public static @Nullable Wake onTheRoof(ServerLevel level, BlockPos from, int range, RandomSource random) {
        if (!hasSky(level)) {
            return null;
        }
        List<BlockPos> roofs = new ArrayList<>();
        int[][] ring = {{ROOF_RING, 0}, {-ROOF_RING, 0}, {0, ROOF_RING}, {0, -ROOF_RING}, {ROOF_RING, ROOF_RING},
                {-ROOF_RING, ROOF_RING}, {ROOF_RING, -ROOF_RING}, {-ROOF_RING, -ROOF_RING}};
        // Reused for every column; the sort only runs once all eight entries belong to the current
        // column.
        int[] around = new int[ring.length];
        for (int x = from.getX() - range; x <= from.getX() + range; x++) {
            for (int z = from.getZ() - range; z <= from.getZ() + range; z++) {
                if (!loaded(level, x, z)) {
                    continue;
                }
                int top = surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                boolean ringLoaded = true;
                for (int i = 0; i < ring.length && ringLoaded; i++) {
                    int rx = x + ring[i][0];
                    int rz = z + ring[i][1];
                    ringLoaded = loaded(level, rx, rz);
                    around[i] = ringLoaded ? surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, rx, rz) : 0;
                }
                if (!ringLoaded) {
                    continue;
                }
                //: the ground level is the median of the ring around the column
                Arrays.sort(around);
                // With eight values the median is the mean of the fourth and fifth, rounded down:
                // rings of 64, 64, 64, 64, 65, 66, 70, 70 give 129 / 2 = 64, so a top of 70 stands
                // 6 high and qualifies.
                int ground = (around[3] + around[4]) / 2;
                if (top - ground >= ROOF_MIN_HEIGHT && top - ground <= ROOF_MAX_HEIGHT) {
                    roofs.add(new BlockPos(x, top, z));
                }
            }
        }
        shuffle(roofs, random);
        // List.sort is stable, so after shuffling, the highest roofs come first and equal heights
        // keep a random order.
        roofs.sort(Comparator.comparingInt(pos -> -pos.getY()));
        for (BlockPos feet : roofs) {
            Vec3 spot = standAt(level, feet);
            if (spot == null || !underOpenSky(level, spot)
                    || !gentleFall(level, feet.getX(), feet.getZ(), feet.getY())) {
                continue;
            }
            Float yaw = lieYaw(level, spot, random.nextFloat() * 360);
            if (yaw != null) {
                return Wake.at(BlackoutEnding.ON_THE_ROOF, spot, yaw);
            }
        }
        return null;
    }

    /**
     * Checks all 289 columns of a 17 by 17 square; any unloaded one, or one whose surface lies
     * more than 8 below the top (top 72 over 63 is 9), rejects the roof.
     */
    static boolean gentleFall(ServerLevel level, int x, int z, int top) {
        for (int dx = -ROOF_EDGE; dx <= ROOF_EDGE; dx++) {
            for (int dz = -ROOF_EDGE; dz <= ROOF_EDGE; dz++) {
                if (!loaded(level, x + dx, z + dz)
                        || top - surface(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz) > ROOF_EDGE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A candidate is a 2 by 2 patch of calm water with the spot at the shared corner of its four
     * blocks, one block above the water.
     */
    public static @Nullable Wake inABoat(ServerLevel level, BlockPos from, int range, RandomSource random) {
        if (!hasSky(level)) {
            return null;
        }
        List<Vec3> spots = new ArrayList<>();
        for (int x = from.getX() - range; x <= from.getX() + range; x++) {
            for (int z = from.getZ() - range; z <= from.getZ() + range; z++) {
                // A 2x2 patch of calm water: this column plus its east, south and
                // south-east neighbours.
                if (!loaded(level, x, z) || !loaded(level, x + 1, z + 1)) {
                    continue;
                }
                // WORLD_SURFACE counts every non-air block, so top - 1 is the highest block in the
                // column and must itself be the water.
                int top = surface(level, Heightmap.Types.WORLD_SURFACE, x, z);
                BlockPos water = new BlockPos(x, top - 1, z);
                if (calmWater(level, water) && calmWater(level, water.east()) && calmWater(level, water.south())
                        && calmWater(level, water.south().east())) {
                    Vec3 spot = new Vec3(x + 1.0, water.getY() + 1.0, z + 1.0);
                    if (boatSafe(level, spot)) {
                        spots.add(spot);
                    }
                }
            }
        }
        //: pick from the nearer half
        spots.sort(Comparator.comparingDouble(spot -> spot.distanceToSqr(Vec3.atCenterOf(from))));
        // Spots are sorted by distance and one of the nearest (n + 1) / 2 is chosen: 5 spots give
        // one of the 3 nearest, a single spot gives index 0.
        Vec3 spot = spots.isEmpty() ? null : spots.get(random.nextInt(Math.max(1, (spots.size() + 1) / 2)));
        return spot == null ? null : Wake.at(BlackoutEnding.IN_A_BOAT, spot, random.nextFloat() * 360);
    }

    /**
     * The boat box is stretched up by the player's height to cover a seated rider, and no entity
     * at all may be within half a block of that space.
     */
    public static boolean boatSafe(ServerLevel level, Vec3 spot) {
        AABB boat = EntityTypes.OAK_BOAT.getDimensions().makeBoundingBox(spot);
        AABB both = boat.expandTowards(0, EntityTypes.PLAYER.getDimensions().height(), 0);
        return level.getWorldBorder().isWithinBounds(both) && level.noCollision(both) && underOpenSky(level, spot)
                && level.getEntities((Entity) null, both.inflate(0.5)).isEmpty() && noMonsters(level, both);
    }

    /**
     * Needs a water source whose block has no collision shape and no waterlogged property, with
     * two air blocks above it.
     */
    public static boolean calmWater(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        FluidState fluid = state.getFluidState();
        if (!fluid.is(FluidTags.WATER) || !fluid.isSource() || !state.getCollisionShape(level, pos).isEmpty()) {
            return false;
        }
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            return false;
        }
        for (BlockPos up : List.of(pos.above(), pos.above(2))) {
            BlockState above = level.getBlockState(up);
            if (!above.isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fisher-Yates shuffle in place using the game's RandomSource, so lists must be mutable; lists
     * of zero or one item are left as they are.
     */
    private static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            T swap = list.get(i);
            list.set(i, list.get(j));
            list.set(j, swap);
        }
    }
}
