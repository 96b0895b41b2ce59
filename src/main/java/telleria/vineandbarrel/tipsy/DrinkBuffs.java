package telleria.vineandbarrel.tipsy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The effects a drink granted as buffs. A small ledger on the entity records each granted
 * instance (effect, amplifier, ticks left), so that only those instances can be taken back
 * later while effects of the same kind from other sources stay in place.
 * <ul>
 *   <li>{@link #tick} counts each entry down and drops it once its instance is gone.</li>
 *   <li>{@link #remember} records a freshly granted instance.</li>
 *   <li>{@link #extended} moves an entry to the new duration of an extended instance.</li>
 *   <li>{@link #removeAll} removes the recorded instances and keeps the rest of each effect's
 *       {@link #chain}.</li>
 * </ul>
 */
public final class DrinkBuffs {

    private DrinkBuffs() {}

    /**
     * One ledger entry: the effect's registered name, the amplifier it was granted at, and the
     * ticks it should have left, counted down by tick.
     */
    public record Buff(String effect, int amplifier, int left) {
        public static final Codec<Buff> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.fieldOf("effect").forGetter(Buff::effect),
                Codec.INT.fieldOf("amplifier").forGetter(Buff::amplifier),
                Codec.INT.fieldOf("left").forGetter(Buff::left)
        ).apply(inst, Buff::new));

        /** The registered effect, if the id parses and is registered. */
        Optional<Holder.Reference<MobEffect>> holder() {
            // The stored name comes back from saved data, so an id that no longer parses or is no
            // longer registered yields empty instead of failing.
            Identifier id = Identifier.tryParse(effect);
            return id == null ? Optional.empty() : BuiltInRegistries.MOB_EFFECT.get(id);
        }

        /**
         * Whether the instance is the one this entry tracks: same amplifier, a finite duration,
         * and a duration within {@link #SAME_INSTANCE_SLACK} ticks of {@link #left}.
         */
        boolean matches(MobEffectInstance instance) {
            // An infinite instance never matches, so an entry can't claim an effect that would
            // never run out on its own.
            return instance.getAmplifier() == amplifier
                    && !instance.isInfiniteDuration()
                    && Math.abs(instance.getDuration() - left) <= SAME_INSTANCE_SLACK;
        }
    }

    /**
     * How many ticks a recorded duration may differ from the live instance and still be called
     * the same instance.
     */
    private static final int SAME_INSTANCE_SLACK = 2;

    /** The ledger's serialized shape. */
    public static final MapCodec<List<Buff>> CODEC = Buff.CODEC.listOf().optionalFieldOf("buffs", List.of());

    /** Whether one more level would rule out buffs for this entity (server side only). */
    public static boolean tooDrunk(LivingEntity entity) {
        // Looks one level ahead, capped at the maximum, so a drinker already at the top is judged
        // by the top level's rules.
        return TipsyConfig.enabled()
                && !entity.level().isClientSide()
                && !TipsyLevels.at(Math.min(Tipsy.getLevel(entity) + 1, TipsyConfig.maxLevel())).rules().buffs();
    }

    /** Counts each entry down one tick and drops those whose instance is gone or no longer matches. */
    public static void tick(LivingEntity entity) {
        // Null when the entity has no ledger attached.
        List<Buff> buffs = TipsyRegistry.DRINK_BUFFS.getExisting(entity);
        if (buffs == null || buffs.isEmpty()) {
            return;
        }
        List<Buff> kept = new ArrayList<>(buffs.size());
        for (Buff buff : buffs) {
            // The entry counts down before the comparison, so it lines up with the instance, which
            // has also lost a tick.
            Buff next = new Buff(buff.effect(), buff.amplifier(), buff.left() - 1);
            MobEffectInstance current = buff.holder().map(entity::getEffect).orElse(null);
            // An entry at 1 tick drops here, and an entry whose instance was replaced by a
            // different amplifier or duration stops being tracked.
            if (next.left() > 0 && chain(current).stream().anyMatch(next::matches)) {
                kept.add(next);
            }
        }
        // An empty ledger is removed rather than stored as an empty list.
        if (kept.isEmpty()) {
            forget(entity);
        } else {
            TipsyRegistry.DRINK_BUFFS.set(entity, List.copyOf(kept));
        }
    }

    /**
     * Records a freshly granted finite effect, but only if an instance with its amplifier and
     * duration is now actually on the entity.
     */
    public static void remember(LivingEntity entity, MobEffectInstance given) {
        if (given.isInfiniteDuration() || entity.level().isClientSide()) {
            return;
        }
        MobEffectInstance current = entity.getEffect(given.getEffect());
        // The whole chain is searched because the grant may have landed as a hidden effect beneath
        // a stronger or longer instance.
        boolean there = chain(current).stream()
                .anyMatch(inst -> inst.getAmplifier() == given.getAmplifier()
                        && inst.getDuration() == given.getDuration());
        if (!there) {
            return;
        }
        // The stored list is an immutable copy, so it is copied before appending.
        List<Buff> buffs = new ArrayList<>(list(entity));
        buffs.add(new Buff(given.getEffect().getRegisteredName(),
                given.getAmplifier(), given.getDuration()));
        TipsyRegistry.DRINK_BUFFS.set(entity, List.copyOf(buffs));
    }

    /**
     * An effect instance was extended from {@code before} to {@code after} ticks: moves the first
     * entry tracking it to the new duration.
     */
    public static void extended(LivingEntity entity, Holder<MobEffect> effect,
                                int amplifier, int before, int after) {
        String id = effect.getRegisteredName();
        List<Buff> buffs = new ArrayList<>(list(entity));
        // Only the first entry that fits is moved, so two identical grants extend one at a time.
        for (int i = 0; i < buffs.size(); i++) {
            Buff buff = buffs.get(i);
            // the same slack as `matches`
            if (buff.effect().equals(id) && buff.amplifier() == amplifier
                    && Math.abs(buff.left() - before) <= SAME_INSTANCE_SLACK) {
                buffs.set(i, new Buff(id, amplifier, after));
                TipsyRegistry.DRINK_BUFFS.set(entity, List.copyOf(buffs));
                return;
            }
        }
    }

    /**
     * Takes back what was given, and nothing more: for each recorded effect, removes the recorded
     * instances from its chain, re-adds the others, then clears the ledger.
     */
    public static void removeAll(LivingEntity entity) {
        // group the ledger by effect so each effect's chain is handled in one pass
        Map<String, List<Buff>> byEffect = new LinkedHashMap<>();
        for (Buff buff : list(entity)) {
            byEffect.computeIfAbsent(buff.effect(), k -> new ArrayList<>()).add(buff);
        }
        for (List<Buff> buffs : byEffect.values()) {
            // Every entry in a group shares the id, so the first one's holder stands for all.
            // Entries whose effect can't be resolved are skipped here but still cleared by forget.
            buffs.getFirst().holder().ifPresent(effect -> removeOurs(entity, effect, buffs));
        }
        forget(entity);
    }

    private static void removeOurs(LivingEntity entity,
                                   Holder<MobEffect> effect, List<Buff> buffs) {
        // Also empty when a hidden effect can't be read, and in that case nothing is stripped.
        List<MobEffectInstance> chain = chain(entity.getEffect(effect));
        if (chain.isEmpty()) {
            return;
        }
        // each entry claims at most one instance, so two entries can't both take the same one
        List<Buff> unmatched = new ArrayList<>(buffs);
        List<MobEffectInstance> kept = new ArrayList<>();
        for (MobEffectInstance instance : chain) {
            boolean ours = false;
            Iterator<Buff> it = unmatched.iterator();
            while (it.hasNext()) {
                if (it.next().matches(instance)) {
                    it.remove();
                    ours = true;
                    break;
                }
            }
            if (!ours) {
                kept.add(instance);
            }
        }
        // Equal sizes mean no entry claimed any instance.
        if (kept.size() == chain.size()) {
            return; // nothing of ours to strip
        }
        // keep the absorption amount across the remove and re-add
        float absorption = entity.getAbsorptionAmount();
        // Removing the effect drops its whole chain, so the kept instances are re-added one by
        // one, top first.
        entity.removeEffect(effect);
        for (MobEffectInstance instance : kept) {
            // Only the effect, duration, amplifier, ambient, visible and icon flags carry over to
            // the rebuilt instances.
            entity.addEffect(new MobEffectInstance(instance.getEffect(), instance.getDuration(),
                    instance.getAmplifier(), instance.isAmbient(), instance.isVisible(), instance.showIcon()));
        }
        entity.setAbsorptionAmount(absorption);
    }

    public static void forget(LivingEntity entity) {
        if (TipsyRegistry.DRINK_BUFFS.has(entity)) {
            TipsyRegistry.DRINK_BUFFS.remove(entity);
        }
    }

    /** The entity's recorded buffs - empty, not null, for anyone with none. */
    public static List<Buff> list(LivingEntity entity) {
        List<Buff> buffs = TipsyRegistry.DRINK_BUFFS.getExisting(entity);
        return buffs == null ? List.of() : buffs;
    }

    /**
     * The instance and the hidden effects beneath it, top first. Empty if a hidden effect is
     * present but can't be read.
     */
    static List<MobEffectInstance> chain(@Nullable MobEffectInstance top) {
        List<MobEffectInstance> list = new ArrayList<>();
        // A null top gives an empty list, and the walk ends at the first instance with nothing
        // beneath it.
        for (MobEffectInstance instance = top; instance != null; ) {
            list.add(instance);
            MobEffectInstance below = Tipsy.hiddenEffect(instance);
            // A null from hiddenEffect alone only means the bottom was reached. It means an
            // unreadable link only when hasHiddenEffect says something is there.
            if (below == null && Tipsy.hasHiddenEffect(instance)) {
                // an unreadable hidden effect: don't reason about a partial chain
                return List.of();
            }
            instance = below;
        }
        return list;
    }

}
