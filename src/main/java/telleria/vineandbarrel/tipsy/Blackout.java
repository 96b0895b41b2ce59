package telleria.vineandbarrel.tipsy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import telleria.vineandbarrel.advancement.BlackoutTrigger;
import telleria.vineandbarrel.advancement.VBAdvancements;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The night you don't remember - physics, memory and choosing your own morning. */
public final class Blackout {
    /**
     * Length of a blackout in ticks, counted down to zero. With the marks below, the thud plays at
     * 160 left, the wake-up at 100, eyes open at 70, the ground get-up at 32 and the end at 0.
     */
    public static final int TICKS = 170;
    public static final int FADE_OUT = 25;
    public static final int TIP = 10;
    public static final int WAKE_AT = 100;
    public static final int EYES_OPEN = 70;
    public static final int EYES_UP = 40;
    public static final int GET_UP = 10;
    public static final int GROUND_GET_UP = 38;
    public static final int HEAD_SHAKE_AT = 50;
    /**
     * Multiplier on the draw weight of endings they have not yet woken up in.
     */
    public static final int UNSEEN_BONUS = 3;
    public static final int PUMPKIN_ONE_IN = 6;
    public static final int HUNGER_LOST = 6;
    static final float LIE_PITCH = 0F;
    /**
     * Horizontal movement is scaled by this to guess where they would have stopped. Moving 0.2
     * blocks a tick puts the stop 0.5 blocks ahead.
     */
    static final double SLIDE = 2.5;

    private Blackout() {}

    /**
     * What they remember of past blackouts.
     *
     * @param seen      ids of every ending they have woken up in
     * @param last      id of the last ending they woke up in
     * @param lastLine  the line shown with it
     */
    public record Memory(List<String> seen, String last, String lastLine) {
        public static final Memory NONE = new Memory(List.of(), "", "");

        public static final MapCodec<Memory> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.STRING.listOf().optionalFieldOf("seen", List.of()).forGetter(Memory::seen),
                Codec.STRING.optionalFieldOf("last", "").forGetter(Memory::last),
                Codec.STRING.optionalFieldOf("last_line", "").forGetter(Memory::lastLine)
        ).apply(inst, Memory::new));

        public boolean hasSeen(BlackoutEnding ending) {
            return seen.contains(ending.id());
        }

        public @Nullable BlackoutEnding lastEnding() {
            return BlackoutEnding.byId(last).orElse(null);
        }

        /**
         * Returns a new memory. Seen keeps first-seen order, never holds an id twice, and is
         * unmodifiable.
         */
        Memory after(BlackoutEnding ending, String line) {
            List<String> next = new ArrayList<>(seen);
            if (!next.contains(ending.id())) next.add(ending.id());
            return new Memory(List.copyOf(next), ending.id(), line);
        }
    }

    /** The wake-up scene chosen on waking: the ending, its line and the friend who was there, if any. */
    public record Scene(String ending, String line, Optional<UUID> friend, Optional<String> friendType) {
        public static final MapCodec<Scene> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.STRING.fieldOf("ending").forGetter(Scene::ending),
                Codec.STRING.fieldOf("line").forGetter(Scene::line),
                UUIDUtil.CODEC.optionalFieldOf("friend").forGetter(Scene::friend),
                Codec.STRING.optionalFieldOf("friend_type").forGetter(Scene::friendType)
        ).apply(inst, Scene::new));

        /**
         * An unknown id falls back to RIGHT_HERE rather than failing.
         */
        public BlackoutEnding endingOrHere() {
            return BlackoutEnding.byId(ending).orElse(BlackoutEnding.RIGHT_HERE);
        }
    }

    public static Memory memory(Player player) {
        return TipsyRegistry.BLACKOUT_MEMORY.get(player);
    }

    public static boolean isOut(Player player) {
        // A missing value counts as not out, the same as zero.
        Integer left = TipsyRegistry.BLACKOUT.getExisting(player);
        return left != null && left > 0;
    }

    public static int ticksLeft(Player player) {
        Integer left = TipsyRegistry.BLACKOUT.getExisting(player);
        return left == null ? 0 : left;
    }

    public static BlackoutEnding.Pose pose(Player player) {
        Integer pose = TipsyRegistry.BLACKOUT_POSE.getExisting(player);
        // No stored pose reads as 0, which is GROUND.
        return BlackoutEnding.Pose.byId(pose == null ? 0 : pose);
    }

    /**
     * The heading they lie along: the one recorded while they are out, else one worked out
     * from where they stand and the way they face.
     */
    public static float fallYaw(ServerPlayer player) {
        // The recorded heading is used only while they are out, so a leftover value is ignored.
        Float yaw = !isOut(player) ? null : TipsyRegistry.BLACKOUT_YAW.getExisting(player);
        return yaw != null ? yaw
                : BlackoutSpots.fallYaw(player.level(), player.position(), player.getYRot());
    }

    /**
     * The floor under a point, found by a short ray downwards; the point itself when it is
     * where a grounded player already stands, or when nothing is hit.
     */
    private static Vec3 floorUnder(ServerPlayer player, Vec3 at) {
        // A squared distance under 1.0E-6 means within 0.001 blocks of where they stand.
        if (player.onGround() && at.distanceToSqr(player.position()) < 1.0E-6) return at;

        // The ray runs from half a block above down to six below. It hits block colliders only and
        // ignores fluids.
        BlockHitResult hit = player.level().clip(new ClipContext(
                at.add(0, 0.5, 0), at.subtract(0, 6.0, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        return hit.getType() == HitResult.Type.MISS ? at : hit.getLocation();
    }

    /** Whether this level of drunk takes the night from them. */
    public static boolean wouldBlackOut(ServerPlayer player) {
        return TipsyConfig.enabled()
                && TipsyConfig.blackout()
                && !isOut(player)
                && !player.isSpectator()
                && Tipsy.getLevel(player) >= TipsyConfig.maxLevel();
    }

    /** Drops them where they stand and starts the blackout. */
    public static void start(ServerPlayer player) {
        TipsyRegistry.BLACKOUT.set(player, TICKS);
        TipsyRegistry.BLACKOUT_POSE.set(player, BlackoutEnding.Pose.GROUND.ordinal());

        // The fall heading is taken from the floor under their feet and the floor where their
        // movement would have carried them.
        Vec3 feet = floorUnder(player, player.position());
        // Vertical movement is zeroed, so the guessed stop stays at their current height until the
        // ray drops it to the floor.
        Vec3 stop = floorUnder(player,
                player.position().add(player.getKnownMovement().multiply(SLIDE, 0, SLIDE)));
        TipsyRegistry.BLACKOUT_YAW.set(player,
                BlackoutSpots.fallYaw(player.level(), feet, stop, player.getYRot()));

        // The scene is chosen on waking, so until then there is none.
        TipsyRegistry.BLACKOUT_SCENE.remove(player);

        // Amplifier 9 is Slowness level ten for the whole blackout, with no particles and no icon.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, TICKS, 9, false, false, false));

        if (TipsyRegistry.HICCUPS.has(player)) {
            TipsyRegistry.HICCUPS.remove(player);
        }
    }

    /** Once a tick, while they are out. */
    public static void tick(ServerPlayer player) {
        Integer left = TipsyRegistry.BLACKOUT.getExisting(player);
        if (left == null) return;

        // Counts from 169 down to 0. The stored value is written back only at the end, so every
        // check below sees the same next.
        int next = left - 1;

        if (next == 160) {
            // The thud of hitting the ground.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS, 1.0f, 0.8f);
        }

        // The scene is chosen here. It is chosen before watch and the eyes-open sound, which both
        // read it from the registry.
        if (next == WAKE_AT) {
            RandomSource random = player.getRandom();
            wakeUp(player, choose(player, random), random);
        }

        // Runs from 99 to 1. At 0 the scene is about to be cleared by finish.
        if (next < WAKE_AT && next > 0) {
            watch(player, next);
        }

        if (next == EYES_OPEN) {
            Scene waking = TipsyRegistry.BLACKOUT_SCENE.getExisting(player);
            BlackoutEnding ending = waking == null ? BlackoutEnding.RIGHT_HERE : waking.endingOrHere();

            // The friend is looked up by UUID. It may be gone or unloaded, which gives null.
            Entity friend = waking == null ? null
                    : waking.friend().map(player.level()::getEntity).orElse(null);

            TipsySounds.wakeUp(player, ending, friend, TipsyLegs.ground(player));
        }

        // Read after wakeUp, so the pose of the chosen spot applies from the wake tick on.
        BlackoutEnding.Pose pose = pose(player);

        if (next == TIP) {
            // Anyone still in a bed is got up at TIP, whatever the pose.
            if (player.isSleeping()) player.stopSleepInBed(true, true);

            // Bed and seat get up here; the ground gets up on its own schedule below.
            if (pose != BlackoutEnding.Pose.GROUND) {
                TipsySounds.getUp(player, pose, TipsyLegs.ground(player));
            }
        }

        if (pose == BlackoutEnding.Pose.GROUND) {
            if (next == BlackoutPose.PUSH_AT) {
                TipsySounds.getUp(player, pose, TipsyLegs.ground(player));
            } else if (next == BlackoutPose.STEP_AT) {
                TipsySounds.catchStep(player, TipsyLegs.ground(player));
            }
        }

        // The last tick's checks all run before finish clears the scene, pose and heading.
        if (next <= 0) {
            TipsyRegistry.BLACKOUT.remove(player);
            finish(player);
        } else {
            TipsyRegistry.BLACKOUT.set(player, next);
        }
    }

    /** The place they wake up, looked up in the world in draw order, falling back to where they lie. */
    public static BlackoutSpots.Wake choose(ServerPlayer player, RandomSource random) {
        // The fallback is a RIGHT_HERE spot, used when no collectable ending finds a place.
        return choose(ending -> BlackoutSpots.find(ending, player, random), memory(player), random,
                () -> BlackoutSpots.find(BlackoutEnding.RIGHT_HERE, player, random));
    }

    /**
     * The draw itself, with the world's part left out: walk the endings in the order they're
     * drawn, take the first one with a place to wake up in, and fall back otherwise.
     */
    public static BlackoutSpots.Wake choose(Function<BlackoutEnding, BlackoutSpots.@Nullable Wake> find,
            Memory memory, RandomSource random, Supplier<BlackoutSpots.Wake> fallback) {
        // Null from find means that ending has no place for them, and the next one in the order is
        // tried.
        for (BlackoutEnding ending : drawOrder(memory, random)) {
            BlackoutSpots.Wake made = find.apply(ending);
            if (made != null) return made;
        }

        return fallback.get();
    }

    /**
     * The order the endings are tried in: drawn without replacement by weight, where endings
     * not yet seen weigh three times as much, with the last ending left out of the draw and
     * appended at the end.
     */
    public static List<BlackoutEnding> drawOrder(Memory memory, RandomSource random) {
        BlackoutEnding last = memory.lastEnding();
        List<BlackoutEnding> pool = new ArrayList<>(BlackoutEnding.COLLECTABLE);
        // With no last ending this removes nothing.
        pool.remove(last);
        List<BlackoutEnding> order = new ArrayList<>();

        while (!pool.isEmpty()) {
            // Every collectable weight is positive, so total is never zero; a zero total would
            // make nextInt throw. With nothing seen yet, HOME weighs 90 out of 363.
            int total = pool.stream().mapToInt(e -> weight(e, memory)).sum();
            // Roll lies in [0, total). Subtracting weights in pool order picks each ending with a
            // chance of its weight over total.
            int roll = random.nextInt(total);

            for (BlackoutEnding ending : pool) {
                roll -= weight(ending, memory);

                if (roll < 0) {
                    order.add(ending);
                    // Removing inside the loop holds only because the break follows at once.
                    pool.remove(ending);
                    break;
                }
            }
        }

        // The last ending is still tried, but after every other one. RIGHT_HERE is never appended,
        // since it is not collectable.
        if (last != null && last != BlackoutEnding.RIGHT_HERE) order.add(last);

        return order;
    }

    public static int weight(BlackoutEnding ending, Memory memory) {
        return ending.weight() * (memory.hasSeen(ending) ? 1 : UNSEEN_BONUS);
    }

    /** Uniform over the ending's lines, leaving out the last one shown when there is a choice. */
    public static String line(BlackoutEnding ending, String last, RandomSource random) {
        List<String> lines = new ArrayList<>();
        for (int line = 0; line < ending.lineCount(); line++) lines.add(ending.lineKey(line));
        // Removes by value, so a last line that is not among these removes nothing. With four
        // lines, one of them the last, each of the other three has a one in three chance.
        // lineCount must be at least one, or nextInt(0) throws.
        if (lines.size() > 1) lines.remove(last);
        return lines.get(random.nextInt(lines.size()));
    }

    /** Moves them to the chosen spot and applies the hangover or hunger, souvenir and memory. */
    public static void wakeUp(ServerPlayer player, BlackoutSpots.Wake chosen, RandomSource random) {
        ServerLevel level = player.level();

        // Place may swap in a RIGHT_HERE wake, so the ending comes from its result, not from
        // chosen.
        BlackoutSpots.Wake wake = place(player, chosen);
        BlackoutEnding ending = wake.ending();

        // Cleared so the fall and the move do not count toward fall damage.
        player.fallDistance = 0;
        DrinkBuffs.removeAll(player);

        if (TipsyConfig.hangover()) {
            Tipsy.clear(player);
            Hangover.start(player, Hangover.AFTER_BLACKOUT);
        } else {
            Tipsy.setLevel(player, 1);
            FoodData food = player.getFoodData();
            // Clamped at zero. A food level of 15 drops to 9, and one of 4 drops to 0.
            food.setFoodLevel(Math.max(0, food.getFoodLevel() - HUNGER_LOST));
            food.setSaturation(0);
        }

        // A souvenir from wherever they ended up; dropped if the inventory is full.
        ItemStack souvenir = ending.souvenir(random);
        if (!souvenir.isEmpty() && !player.getInventory().add(souvenir)) {
            player.spawnAtLocation(level, souvenir);
        }

        // Now and then they wake up with a pumpkin on an empty head.
        if (random.nextInt(PUMPKIN_ONE_IN) == 0 && player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        }

        Memory memory = memory(player);
        // Uses the previous last line, before the memory below is updated.
        String line = line(ending, memory.lastLine(), random);

        Entity friend = wake.friend();
        // The friend's type key is stored beside its UUID, so the closing message can name it
        // without the entity being loaded.
        TipsyRegistry.BLACKOUT_SCENE.set(player, new Scene(ending.id(), line,
                Optional.ofNullable(friend).map(Entity::getUUID),
                Optional.ofNullable(friend).map(f -> EntityType.getKey(f.getType()).toString())));

        TipsyRegistry.BLACKOUT_MEMORY.set(player, memory.after(ending, line));
    }

    /** Puts them in the wake spot's pose, or leaves them where they are if that fails. */
    private static BlackoutSpots.Wake place(ServerPlayer player, BlackoutSpots.Wake wake) {
        ServerLevel level = player.level();
        // The fallback below is built before any teleport, so it always holds the spot where they
        // fell.
        Vec3 spot = wake.spot();

        // The fallback: waking up right where they fell.
        BlackoutSpots.Wake here = new BlackoutSpots.Wake(BlackoutEnding.RIGHT_HERE,
                player.position(), fallYaw(player), null, null);

        if (wake.ending() == BlackoutEnding.RIGHT_HERE) {
            return stay(player, wake);
        }

        // Where they were, to put them back if the spot turns out unusable.
        Vec3 from = player.position();
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        BlackoutEnding.Pose pose = wake.ending().pose();

        switch (pose) {
            case BED -> {
                if (wake.bed() == null || BlackoutSpots.freeBedHead(level, wake.bed()) == null) {
                    return stay(player, here);
                }

                player.stopRiding();
                // They are placed 0.6 above the spot before getting into the bed.
                player.teleportTo(level, spot.x, spot.y + 0.6, spot.z, Set.of(), wake.yaw(), 0f, true);

                // Sleeping here must not reset the time since they last rested.
                Stat<?> rest = Stats.CUSTOM.get(Stats.TIME_SINCE_REST);
                // Read before startSleeping and written back after, so sleeping here does not
                // reset it. On failure it is left as it is.
                int sinceRest = player.getStats().getValue(rest);

                // On failure they are sent back with their old heading and pitch before falling
                // back.
                if (!player.startSleeping(wake.bed())) {
                    player.teleportTo(level, from.x, from.y, from.z, Set.of(), yaw, pitch, true);
                    return stay(player, here);
                }

                player.getStats().setValue(player, rest, sinceRest);
            }
            case SEAT -> {
                Boat boat = EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.TRIGGERED);
                // The boat is created before the check. When the spot is unusable, the boat is
                // never added to the level.
                if (boat == null || !BlackoutSpots.boatSafe(level, spot)) {
                    return stay(player, here);
                }

                boat.snapTo(spot.x, spot.y, spot.z, wake.yaw(), 0f);
                level.addFreshEntity(boat);

                player.stopRiding();
                player.teleportTo(level, spot.x, spot.y, spot.z, Set.of(), wake.yaw(), 0f, true);

                if (!player.startRiding(boat, true, true)) {
                    // Could not board: remove the boat and put them back.
                    boat.discard();
                    player.teleportTo(level, from.x, from.y, from.z, Set.of(), yaw, pitch, true);
                    return stay(player, here);
                }
            }
            case GROUND -> {
                player.stopRiding();
                player.teleportTo(level, spot.x, spot.y, spot.z, Set.of(), wake.yaw(), 0f, true);
                // The ground heading replaces the fall heading recorded at the start.
                TipsyRegistry.BLACKOUT_YAW.set(player, wake.yaw());
            }
        }

        // Reached only on success. Every failure returns through stay, which records GROUND.
        TipsyRegistry.BLACKOUT_POSE.set(player, pose.ordinal());
        return wake;
    }

    /**
     * Leaves them lying on the ground where they are, turned to the wake heading unless they
     * are riding or in bed.
     */
    private static BlackoutSpots.Wake stay(ServerPlayer player, BlackoutSpots.Wake here) {
        if (!player.isPassenger() && !player.isSleeping()) {
            // Wrapped, so headings 360 degrees apart count as equal. Rotation is forced only when
            // the yaw differs by more than 0.001 degrees or the pitch is not level.
            boolean turned = Math.abs(Mth.wrapDegrees(here.yaw() - player.getYRot())) > 1.0E-3F
                    || player.getXRot() != 0F;

            if (turned) {
                player.forceSetRotation(here.yaw(), false, 0f, false);
            }
        }

        // The heading is recorded even for riders and sleepers, whose rotation is left alone.
        TipsyRegistry.BLACKOUT_YAW.set(player, here.yaw());
        TipsyRegistry.BLACKOUT_POSE.set(player, BlackoutEnding.Pose.GROUND.ordinal());
        return here;
    }

    /** Keeps the friend in the scene standing still and looking at them; a villager shakes its head once. */
    private static void watch(ServerPlayer player, int left) {
        Scene scene = TipsyRegistry.BLACKOUT_SCENE.getExisting(player);
        if (scene == null || scene.friend().isEmpty()) return;
        // Only a loaded Mob is stopped and turned. Any other entity, or none, is left alone.
        if (!(player.level().getEntity(scene.friend().get()) instanceof Mob friend)) return;

        friend.getNavigation().stop();
        // Aims 0.4 above their feet, at someone lying down.
        friend.getLookControl().setLookAt(player.getX(), player.getY() + 0.4, player.getZ(), 30f, 30f);

        // Watch runs every tick, but HEAD_SHAKE_AT matches just one of them.
        if (left == HEAD_SHAKE_AT && friend instanceof Villager villager) {
            villager.setUnhappy();
        }
    }

    private static void finish(ServerPlayer player) {
        // Read before removal, so the message and the trigger can still use it.
        Scene scene = TipsyRegistry.BLACKOUT_SCENE.getExisting(player);
        TipsyRegistry.BLACKOUT_SCENE.remove(player);
        TipsyRegistry.BLACKOUT_POSE.remove(player);
        TipsyRegistry.BLACKOUT_YAW.remove(player);

        if (player.isSleeping()) {
            player.stopSleepInBed(true, true);
        }

        BlackoutEnding ending = scene == null ? BlackoutEnding.RIGHT_HERE : scene.endingOrHere();

        // Without a scene, the first RIGHT_HERE line is shown.
        String line = scene == null ? ending.lineKey(0) : scene.line();
        // The friend argument is the entity type's description. An unparsable or unregistered type
        // gives an empty component.
        Component friend = scene == null ? Component.empty()
                : scene.friendType()
                        .map(Identifier::tryParse)
                        .flatMap(id -> BuiltInRegistries.ENTITY_TYPE.getOptional(id))
                        .map(type -> type.getDescription())
                        .orElse(Component.empty());

        player.sendOverlayMessage(Component.translatable(line, friend));
        VBAdvancements.award(VBAdvancements.BLACKED_OUT, player);

        // Awards the trigger for the ending they woke up in.
        BlackoutTrigger.award(player, ending);
    }
}
