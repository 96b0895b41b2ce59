// Stand-in for Minecraft's SoundType: a block's break/step/place/hit/fall sounds with volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, "wood");
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F, "gravel");
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, "grass");
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, "stone");
    public static final SoundType METAL = new SoundType(1.0F, 1.5F, "metal");
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, "glass");
    public static final SoundType SAND = new SoundType(1.0F, 1.0F, "sand");
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F, "wool");
    public static final SoundType CROP = new SoundType(1.0F, 1.0F, "crop");
    public static final SoundType LADDER = new SoundType(1.0F, 1.0F, "ladder");
    public static final SoundType LANTERN = new SoundType(1.0F, 1.0F, "lantern");
    public static final SoundType SWEET_BERRY_BUSH = new SoundType(1.0F, 1.0F, "sweet_berry_bush");
    public static final SoundType COPPER = new SoundType(1.0F, 1.0F, "copper");
    public static final SoundType CHAIN = new SoundType(1.0F, 1.0F, "chain");
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, "empty");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private SoundType(float volume, float pitch, String name) {
        this(volume, pitch, event(name, "break"), event(name, "step"), event(name, "place"), event(name, "hit"),
                event(name, "fall"));
    }

    private static SoundEvent event(String name, String kind) {
        // Every event is named block.<name>.<kind>, so all five sounds of a type follow one
        // pattern; the game's own types don't always do so, for instance its EMPTY uses the empty
        // sound event for all five and CROP borrows the grass step, hit and fall sounds.
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + "." + kind));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
