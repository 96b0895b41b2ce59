/*
 * Declares the mod's mob effects, particle types and sound events on three deferred registers
 * under the "vineandbarrel" namespace, plus the per-entity attachments that hold tipsy state. Each
 * attachment spec picks its own lifetime: serialize() keeps it in save data, sync() sends it to
 * clients with the given stream codec, and copyOnDeath() carries it over respawn. Every field is
 * built when the class loads, but the deferred entries reach the game registries only when
 * register() runs.
 */
package telleria.vineandbarrel.tipsy;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.platform.EntityAttachment;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public final class TipsyRegistry {
    /**
     * Entries added through these three registers are only collected here; they are submitted in
     * register(), so their holders and suppliers should not be resolved before that.
     */
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "vineandbarrel");
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, "vineandbarrel");
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "vineandbarrel");

    /**
     * Exposed as holders rather than raw effects; both effect constructors are passed as
     * references, so neither effect is built here.
     */
    public static final Holder<MobEffect> TIPSY = EFFECTS.register("tipsy", TipsyEffect::new).asHolder();
    public static final Holder<MobEffect> HANGOVER = EFFECTS.register("hangover", Hangover.Effect::new).asHolder();

    /**
     * The false flag leaves these particles subject to the client's particle limit; the empty body
     * makes an anonymous subclass of SimpleParticleType.
     */
    public static final Supplier<SimpleParticleType> HICCUP_PARTICLE = PARTICLES.register("hiccup", () -> new SimpleParticleType(false) {});
    public static final Supplier<SimpleParticleType> DIZZY_STAR_PARTICLE = PARTICLES.register("dizzy_star", () -> new SimpleParticleType(false) {});
    /**
     * Variable-range events scale how far the sound carries with its volume; each registry name
     * matches the id passed to the event, so the registered key and the sound's location agree.
     */
    public static final Holder<SoundEvent> HICCUP_SOUND = SOUNDS.register("entity.player.hiccup", () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id("entity.player.hiccup"))).asHolder();
    public static final Holder<SoundEvent> HEARTBEAT_SOUND = SOUNDS.register("entity.player.heartbeat", () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id("entity.player.heartbeat"))).asHolder();
    public static final Holder<SoundEvent> WAKE_IN_BED_SOUND = SOUNDS.register("entity.player.wake_in_bed", () -> SoundEvent.createVariableRangeEvent(VineAndBarrel.id("entity.player.wake_in_bed"))).asHolder();

    /**
     * Synced but not saved, so it starts at 0 after a reload; TipsyNod.nod reads it on clients and
     * falls back to Tipsy.getLevel when it is absent.
     */
    public static final EntityAttachment<Integer> SYNCED_LEVEL = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_level"), EntityAttachment.Spec.<Integer>builder(() -> 0).sync(ByteBufCodecs.VAR_INT).build());

    /**
     * Both saved under the field "ticks" and synced, so the blackout state outlasts a reload and
     * is seen by clients.
     */
    public static final EntityAttachment<Integer> BLACKOUT = Services.PLATFORM.attachment(VineAndBarrel.id("blackout"), EntityAttachment.Spec.<Integer>builder(() -> 0).serialize(Codec.INT.fieldOf("ticks")).sync(ByteBufCodecs.VAR_INT).build());

    public static final EntityAttachment<Integer> BLACKOUT_POSE = Services.PLATFORM.attachment(VineAndBarrel.id("blackout_pose"), EntityAttachment.Spec.<Integer>builder(() -> 0).serialize(Codec.INT.fieldOf("pose")).sync(ByteBufCodecs.VAR_INT).build());

    public static final EntityAttachment<Float> BLACKOUT_YAW = Services.PLATFORM.attachment(VineAndBarrel.id("blackout_yaw"), EntityAttachment.Spec.<Float>builder(() -> 0f).serialize(Codec.FLOAT.fieldOf("yaw")).sync(ByteBufCodecs.FLOAT).build());

    /**
     * Saved but never synced: the scene exists on the server only, with "right_here" and empty
     * options as its default.
     */
    public static final EntityAttachment<Blackout.Scene> BLACKOUT_SCENE = Services.PLATFORM.attachment(VineAndBarrel.id("blackout_scene"), EntityAttachment.Spec.<Blackout.Scene>builder(() -> new Blackout.Scene("right_here", "", Optional.empty(), Optional.empty())).serialize(Blackout.Scene.CODEC).build());

    /**
     * copyOnDeath keeps the memory through respawn, and it is saved but not synced.
     */
    public static final EntityAttachment<Blackout.Memory> BLACKOUT_MEMORY = Services.PLATFORM.attachment(VineAndBarrel.id("blackout_memory"), EntityAttachment.Spec.<Blackout.Memory>builder(() -> Blackout.Memory.NONE).serialize(Blackout.Memory.CODEC).copyOnDeath().build());

    public static final EntityAttachment<List<DrinkBuffs.Buff>> DRINK_BUFFS = Services.PLATFORM.attachment(VineAndBarrel.id("drink_buffs"), EntityAttachment.Spec.<List<DrinkBuffs.Buff>>builder(List::of).serialize(DrinkBuffs.CODEC).build());

    /**
     * Saved under "owned" with no sync, so clients never see this count.
     */
    public static final EntityAttachment<Integer> HEAVY_EFFECTS_OWNED = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_heavy_effects"), EntityAttachment.Spec.<Integer>builder(() -> 0).serialize(Codec.INT.fieldOf("owned")).build());

    /**
     * Neither saved nor synced, so a hiccup bout is server-side and not written to save data.
     */
    public static final EntityAttachment<Tipsy.HiccupBout> HICCUPS = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_hiccups"), EntityAttachment.Spec.<Tipsy.HiccupBout>builder(() -> new Tipsy.HiccupBout(0, 0, 0)).build());

    /** Leg state, kept on the server only. */
    public static final EntityAttachment<TipsyLegs.Legs> LEGS = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_legs"), EntityAttachment.Spec.<TipsyLegs.Legs>builder(() -> TipsyLegs.Legs.STEADY).build());

    /** Running counts of hiccups, stumbles, trips and lunges, synced whole. */
    public static final EntityAttachment<TipsyMotion.Counts> MOTION = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_motion"), EntityAttachment.Spec.<TipsyMotion.Counts>builder(() -> TipsyMotion.Counts.NONE).sync(TipsyMotion.Counts.STREAM_CODEC).build());

    /**
     * Defaults to -1, like NOD, and is saved under "at" as well as synced as a variable-length
     * long.
     */
    public static final EntityAttachment<Long> GOING_UNDER = Services.PLATFORM.attachment(VineAndBarrel.id("going_under"), EntityAttachment.Spec.<Long>builder(() -> -1L).serialize(Codec.LONG.fieldOf("at")).sync(ByteBufCodecs.VAR_LONG).build());

    /**
     * Unsaved and unsynced, so this counter lives only in server memory.
     */
    public static final EntityAttachment<Integer> ROWDY_ITCH = Services.PLATFORM.attachment(VineAndBarrel.id("rowdy_itch"), EntityAttachment.Spec.<Integer>builder(() -> 0).build());

    /** The game tick of a rowdy windup in progress, or -1. Synced to clients. */
    public static final EntityAttachment<Long> ROWDY_WINDUP = Services.PLATFORM.attachment(VineAndBarrel.id("rowdy_windup"), EntityAttachment.Spec.<Long>builder(() -> -1L).sync(ByteBufCodecs.VAR_LONG).build());

    /** The game tick the current nod began, or -1 while not nodding. */
    public static final EntityAttachment<Long> NOD = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_nod"), EntityAttachment.Spec.<Long>builder(() -> -1L).sync(ByteBufCodecs.VAR_LONG).build());

    /** Where the player last settled and how many ticks they have held still there. */
    public static final EntityAttachment<TipsyNod.Stillness> STILL = Services.PLATFORM.attachment(VineAndBarrel.id("tipsy_still"), EntityAttachment.Spec.<TipsyNod.Stillness>builder(() -> new TipsyNod.Stillness(0, 0, 0, 0, 0, 0, 0)).build());

    /**
     * A tag key needs no registration; which items it contains comes from the data files for this
     * id.
     */
    public static final TagKey<Item> SOBERING_DRINKS = TagKey.create(Registries.ITEM, VineAndBarrel.id("sobering_drinks"));

    private TipsyRegistry() {
    }

    /**
     * Submits the three deferred registers in turn; the attachments and the tag key above are not
     * part of this call.
     */
    public static void register() {
        EFFECTS.register();
        PARTICLES.register();
        SOUNDS.register();
    }
}
