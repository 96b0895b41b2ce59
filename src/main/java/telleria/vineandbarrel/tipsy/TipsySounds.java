package telleria.vineandbarrel.tipsy;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The choices of sound behind the blackout, the hiccup and the stagger.
 */
public final class TipsySounds {

    /**
     * Resolved once, when this class is loaded.
     */
    public static final int HEARTBEAT_LEVEL = TipsyLevels.first(level -> level.ears().heartbeat() > 0F);

    public static final int HEARTBEAT_GAP = 22;

    public static final float HEARTBEAT_VOLUME = 0.35F;

    private TipsySounds() {
    }

    /** A sound decided apart from who plays it and where. */
    public record Sound(SoundEvent event, float volume, float pitch) {
    }

    /**
     * Plays the wake-up sound. After a farmyard ending the animal nearby makes its own ambient sound instead.
     */
    public static void wakeUp(LivingEntity entity, BlackoutEnding ending, @Nullable Entity friend, BlockState ground) {
        // The animal's own ambient sound replaces the wake sound. With no Mob friend, a farmyard
        // ending falls back to the normal wake sound.
        if (ending == BlackoutEnding.FARMYARD && friend instanceof Mob animal) {
            animal.playAmbientSound();
            return;
        }
        Sound sound = wakeSound(ending, ground);
        play(entity, sound.event(), sound.volume(), sound.pitch());
    }

    public static Sound wakeSound(BlackoutEnding ending, BlockState ground) {
        // No default branch, so a new Pose will not compile until it is handled here.
        return switch (ending.pose()) {
            case BED -> new Sound(TipsyRegistry.WAKE_IN_BED_SOUND.value(), 0.6F, 0.9F);
            case SEAT -> new Sound(SoundEvents.BOAT_PADDLE_WATER, 0.4F, 0.9F);
            case GROUND -> {
                SoundType type = soundOf(ground);
                // The ground's step sound at half volume and 0.8 pitch.
                yield new Sound(type.getStepSound(), type.getVolume() * 0.5F, type.getPitch() * 0.8F);
            }
        };
    }

    /** Plays the sound of getting up, if the pose has one. */
    public static void getUp(LivingEntity entity, BlackoutEnding.Pose pose, BlockState ground) {
        Sound sound = getUpSound(pose, ground);
        if (sound != null) {
            play(entity, sound.event(), sound.volume(), sound.pitch());
        }
    }

    /** Null means standing up makes none of its own. */
    public static @Nullable Sound getUpSound(BlackoutEnding.Pose pose, BlockState ground) {
        if (pose == BlackoutEnding.Pose.SEAT) {
            return null;
        }
        SoundType type = soundOf(ground);
        return new Sound(type.getFallSound(), type.getVolume() * 0.5F, type.getPitch() * 0.75F);
    }

    /**
     * A hiccup with a slightly random pitch.
     */
    public static void hiccup(LivingEntity entity, int index) {
        RandomSource random = entity.getRandom();
        // Pitch between 0.9 and 1.1.
        play(entity, TipsyRegistry.HICCUP_SOUND.value(), 0.7F, 0.9F + random.nextFloat() * 0.2F);
    }

    /** A stumble: the ground's step sound, quieter and lower. */
    public static void stumble(LivingEntity entity, BlockState ground) {
        SoundType sound = soundOf(ground);
        play(entity, sound.getStepSound(), sound.getVolume() * 0.6F, sound.getPitch() * 0.75F);
    }

    /**
     * A soft step on the ground, as when catching oneself after a stumble.
     */
    public static void catchStep(LivingEntity entity, BlockState ground) {
        SoundType sound = soundOf(ground);
        play(entity, sound.getStepSound(), sound.getVolume() * 0.45F, sound.getPitch() * 0.9F);
    }

    /** A high-pitched horse breath. */
    public static void snort(LivingEntity entity) {
        // Pitch between 1.35 and 1.45.
        play(entity, SoundEvents.HORSE_BREATHE, 0.45F, 1.35F + entity.getRandom().nextFloat() * 0.1F);
    }

    /** The ground's fall sound together with the big fall sound. */
    public static void trip(LivingEntity entity, BlockState ground) {
        SoundType sound = soundOf(ground);
        play(entity, sound.getFallSound(), sound.getVolume() * 0.8F, sound.getPitch() * 0.8F);
        play(entity, SoundEvents.PLAYER_BIG_FALL, 0.7F, 0.95F);
    }

    /** Air has no sound of its own, so it sounds like grass. */
    private static SoundType soundOf(BlockState ground) {
        // For example, over a gap the player still hears a soft grass sound.
        return ground.isAir() ? SoundType.GRASS : ground.getSoundType();
    }

    private static void play(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        // Played only on the server. The null excluded player means everyone in range hears it,
        // the entity included.
        if (!entity.level().isClientSide()) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    sound, entity.getSoundSource(), volume, pitch);
        }
    }
}
