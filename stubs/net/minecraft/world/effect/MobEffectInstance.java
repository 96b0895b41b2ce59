// Stand-in for Minecraft's MobEffectInstance: an effect with duration, amplifier, flags and a hidden weaker/longer instance beneath it.
package net.minecraft.world.effect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import org.jspecify.annotations.Nullable;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    /** {id, amplifier, duration, ambient, show_particles, show_icon, hidden_effect: {same without id}}. */
    public static final Codec<MobEffectInstance> CODEC = new MapCodec<MobEffectInstance>() {
        private final Codec<Holder<MobEffect>> effectCodec = BuiltInRegistries.MOB_EFFECT.holderByNameCodec();

        @Override
        public <T> DataResult<MobEffectInstance> decode(DynamicOps<T> ops, Map<String, T> input) {
            T id = input.get("id");
            if (id == null) return DataResult.error(() -> "No key id in MobEffectInstance");
            return effectCodec.parse(ops, id).flatMap(effect -> decodeDetails(effect, ops, input));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(MobEffectInstance input, DynamicOps<T> ops, Map<String, T> out) {
            return effectCodec.encodeStart(ops, input.effect).map(id -> {
                out.put("id", id);
                encodeDetails(input, ops, out);
                return out;
            });
        }
    }.codec();

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    private @Nullable MobEffectInstance hiddenEffect;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier, ambient, visible, showIcon, null);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon, @Nullable MobEffectInstance hiddenEffect) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.clamp(amplifier, 0, 255);
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
        this.hiddenEffect = hiddenEffect;
    }

    public MobEffectInstance(MobEffectInstance copy) {
        this.effect = copy.effect;
        setDetailsFrom(copy);
    }

    private void setDetailsFrom(MobEffectInstance other) {
        this.duration = other.duration;
        this.amplifier = other.amplifier;
        this.ambient = other.ambient;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
        this.hiddenEffect = other.hiddenEffect == null ? null : new MobEffectInstance(other.hiddenEffect);
    }

    /**
     * Merges a new instance of the same effect into this one. A stronger one takes over, and this
     * one is kept hidden beneath it if it would last longer; a weaker but longer one goes hidden.
     * Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        // A different effect returns false here and nothing changes; Minecraft only logs a warning
        // and goes on to merge.
        if (!effect.equals(other.effect) && !effect.is(other.effect)) {
            return false;
        }
        boolean changed = false;
        if (other.amplifier > this.amplifier) {
            if (other.isShorterDurationThan(this)) {
                MobEffectInstance oldHidden = this.hiddenEffect;
                this.hiddenEffect = new MobEffectInstance(this);
                this.hiddenEffect.hiddenEffect = oldHidden;
            }
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (this.isShorterDurationThan(other)) {
            if (other.amplifier == this.amplifier) {
                this.duration = other.duration;
                changed = true;
            } else if (this.hiddenEffect == null) {
                this.hiddenEffect = new MobEffectInstance(other);
            } else {
                this.hiddenEffect.update(other);
            }
        }
        if (!other.ambient && this.ambient || changed) {
            this.ambient = other.ambient;
            changed = true;
        }
        if (other.visible != this.visible) {
            this.visible = other.visible;
            changed = true;
        }
        if (other.showIcon != this.showIcon) {
            this.showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /**
     * Counts one tick down (the hidden instances too). When this one runs out and a hidden one is
     * beneath, that one takes over and onEffectUpdated runs. Returns whether time is left.
     */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onEffectUpdated) {
        // Here level and entity are ignored and the effect itself never acts; Minecraft's
        // tickServer also applies the effect's tick to the entity and can end the effect early
        // when that tick fails.
        return tick(onEffectUpdated);
    }

    /** The same countdown without a level, for the stand-in's entities. */
    public boolean tick(Runnable onEffectUpdated) {
        if (!hasRemainingDuration()) return false;
        tickDownDuration();
        if (duration == 0 && hiddenEffect != null) {
            MobEffectInstance hidden = hiddenEffect;
            this.duration = hidden.duration;
            this.amplifier = hidden.amplifier;
            this.ambient = hidden.ambient;
            this.visible = hidden.visible;
            this.showIcon = hidden.showIcon;
            this.hiddenEffect = hidden.hiddenEffect;
            onEffectUpdated.run();
        }
        return hasRemainingDuration();
    }

    private void tickDownDuration() {
        if (hiddenEffect != null) hiddenEffect.tickDownDuration();
        if (!isInfiniteDuration() && duration > 0) duration--;
    }

    public boolean hasRemainingDuration() {
        return isInfiniteDuration() || duration > 0;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean endsWithin(int ticks) {
        return !isInfiniteDuration() && duration <= ticks;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other) || effect.is(other);
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && visible == other.visible && showIcon == other.showIcon
                && effect.equals(other.effect) && Objects.equals(hiddenEffect, other.hiddenEffect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(effect, duration, amplifier, ambient, visible, showIcon);
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // This orders by ambient, then raw duration only, so an infinite one (-1) sorts before
        // every timed one; Minecraft puts infinite after finite and breaks ties by effect color.
        if (isAmbient() != o.isAmbient()) return isAmbient() ? 1 : -1;
        return Integer.compare(duration, o.duration);
    }

    @Override
    public String toString() {
        String s = effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : duration);
        return hiddenEffect == null ? s : s + ", Hidden: [" + hiddenEffect + "]";
    }

    private static <T> DataResult<MobEffectInstance> decodeDetails(Holder<MobEffect> effect, DynamicOps<T> ops, Map<String, T> input) {
        try {
            int amplifier = readInt(ops, input.get("amplifier"), 0) & 0xFF;
            int duration = readInt(ops, input.get("duration"), 0);
            boolean ambient = readBool(ops, input.get("ambient"), false);
            boolean particles = readBool(ops, input.get("show_particles"), true);
            boolean icon = readBool(ops, input.get("show_icon"), particles);
            MobEffectInstance hidden = null;
            T hiddenInput = input.get("hidden_effect");
            if (hiddenInput != null) {
                Map<String, T> hiddenMap = readMap(ops, hiddenInput);
                hidden = decodeDetails(effect, ops, hiddenMap).getOrThrow();
            }
            return DataResult.success(new MobEffectInstance(effect, duration, amplifier, ambient, particles, icon, hidden));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Bad MobEffectInstance: " + e.getMessage());
        }
    }

    private static <T> void encodeDetails(MobEffectInstance instance, DynamicOps<T> ops, Map<String, T> out) {
        // Every field is written here, even at its default; Minecraft's codec leaves fields that
        // hold their default value out.
        out.put("amplifier", ops.createByte((byte) instance.amplifier));
        out.put("duration", ops.createInt(instance.duration));
        out.put("ambient", ops.createBoolean(instance.ambient));
        out.put("show_particles", ops.createBoolean(instance.visible));
        out.put("show_icon", ops.createBoolean(instance.showIcon));
        if (instance.hiddenEffect != null) {
            Map<String, T> hidden = new java.util.LinkedHashMap<>();
            encodeDetails(instance.hiddenEffect, ops, hidden);
            out.put("hidden_effect", ops.createMap(hidden.entrySet().stream()
                    .map(e -> com.mojang.datafixers.util.Pair.of(ops.createString(e.getKey()), e.getValue()))));
        }
    }

    private static <T> int readInt(DynamicOps<T> ops, @Nullable T value, int fallback) {
        return value == null ? fallback : ops.getNumberValue(value).getOrThrow().intValue();
    }

    private static <T> boolean readBool(DynamicOps<T> ops, @Nullable T value, boolean fallback) {
        return value == null ? fallback : ops.getBooleanValue(value).getOrThrow();
    }

    private static <T> Map<String, T> readMap(DynamicOps<T> ops, T value) {
        Map<String, T> map = new java.util.LinkedHashMap<>();
        ops.getMapValues(value).getOrThrow().forEach(p -> map.put(ops.getStringValue(p.getFirst()).getOrThrow(), p.getSecond()));
        return map;
    }
}
