package telleria.vineandbarrel.barrel;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One batch in progress: what went in, the two drinks it becomes, how many servings it holds and
 * how long it has aged — an immutable value, also stored as the stack's
 * {@link BarrelRegistry#BARREL_CONTENTS} component.
 */
public final class BarrelContents {

    /**
     * EMPTY keeps the default times rather than zero, so stage maths on it never compares against
     * 0.
     */
    public static final BarrelContents EMPTY = new BarrelContents(
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, 0, 0,
            AgingRecipe.DEFAULT_FERMENTING_TIME, AgingRecipe.DEFAULT_AGING_TIME);

    /**
     * An item stack codec that decodes an item which no longer exists (e.g. from a removed mod) as
     * an empty stack, with a warning, instead of failing the whole batch.
     */
    private static final Codec<ItemStack> LENIENT_STACK = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            // A decode error for one stack becomes an empty stack, so the other fields still
            // decode. If both drinks come back empty, the constructor forces servings to 0.
            DataResult<Pair<ItemStack, T>> result = ItemStack.OPTIONAL_CODEC.decode(ops, input);
            if (result.isError()) {
                VineAndBarrel.LOGGER.warn("An Aging Barrel batch names an item that no longer exists, ignoring it: {}", result.error().map(DataResult.Error::message).orElse("?"));
                return DataResult.success(Pair.of(ItemStack.EMPTY, input));
            }
            return result;
        }

        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            // Encoding is not lenient: it is ItemStack.OPTIONAL_CODEC unchanged.
            return ItemStack.OPTIONAL_CODEC.encode(input, ops, prefix);
        }
    };

    /**
     * Servings are capped at 8 on load. Elapsed is not range-checked here, but the constructor
     * clamps negatives to 0.
     */
    public static final Codec<BarrelContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            LENIENT_STACK.optionalFieldOf("base", ItemStack.EMPTY).forGetter(c -> c.base),
            LENIENT_STACK.optionalFieldOf("bucket", ItemStack.EMPTY).forGetter(c -> c.bucket),
            LENIENT_STACK.optionalFieldOf("young", ItemStack.EMPTY).forGetter(c -> c.young),
            LENIENT_STACK.optionalFieldOf("aged", ItemStack.EMPTY).forGetter(c -> c.aged),
            Codec.intRange(0, AgingBarrelBlockEntity.CAPACITY)
                    .optionalFieldOf("servings", 0).forGetter(c -> c.servings),
            Codec.LONG.optionalFieldOf("elapsed", 0L).forGetter(c -> c.elapsed),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("fermenting_time", AgingRecipe.DEFAULT_FERMENTING_TIME).forGetter(c -> c.fermentingTime),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("aging_time", AgingRecipe.DEFAULT_AGING_TIME).forGetter(c -> c.agingTime)
    ).apply(i, BarrelContents::new));

    /**
     * This codec does no range checks. The constructor's clamps are the only normalisation
     * applied.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BarrelContents> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, c -> c.base,
            ItemStack.OPTIONAL_STREAM_CODEC, c -> c.bucket,
            ItemStack.OPTIONAL_STREAM_CODEC, c -> c.young,
            ItemStack.OPTIONAL_STREAM_CODEC, c -> c.aged,
            ByteBufCodecs.VAR_INT, c -> c.servings,
            ByteBufCodecs.VAR_LONG, c -> c.elapsed,
            ByteBufCodecs.VAR_INT, c -> c.fermentingTime,
            ByteBufCodecs.VAR_INT, c -> c.agingTime,
            BarrelContents::new);

    private final ItemStack base, bucket, young, aged;
    private final int servings;
    private final long elapsed;
    private final int fermentingTime, agingTime;
    private final int hashCode;

    public BarrelContents(ItemStack base, ItemStack bucket, ItemStack young, ItemStack aged, int servings, long elapsed, int fermentingTime, int agingTime) {
        // Every stack is a copy clamped to a count of at most 1. Later changes to the caller's
        // stacks cannot reach this value, and a count of 64 hashes and compares like 1.
        this.base = base.copyWithCount(Math.min(base.getCount(), 1));
        this.bucket = bucket.copyWithCount(Math.min(bucket.getCount(), 1));
        this.young = young.copyWithCount(Math.min(young.getCount(), 1));
        this.aged = aged.copyWithCount(Math.min(aged.getCount(), 1));
        // No drink, no batch.
        this.servings = this.young.isEmpty() && this.aged.isEmpty() ? 0 : servings;
        // A negative elapsed, from data or a caller, becomes 0.
        this.elapsed = Math.max(0, elapsed);
        this.fermentingTime = fermentingTime;
        this.agingTime = agingTime;
        // The hash is computed once because every field is final and never handed out uncopied. It
        // hashes the same item and component data that ItemStack.matches compares in equals.
        this.hashCode = Objects.hash(ItemStack.hashItemAndComponents(this.base), ItemStack.hashItemAndComponents(this.bucket),
                ItemStack.hashItemAndComponents(this.young), ItemStack.hashItemAndComponents(this.aged),
                this.servings, this.elapsed, fermentingTime, agingTime);
    }

    /** The base item this batch started from. */
    public ItemStack base() {
        // Getters return copies so the stored stacks can never be changed from outside.
        return base.copy();
    }

    /** The bucket form of the base, or an empty stack if the recipe has none. */
    public ItemStack bucket() {
        return bucket.copy();
    }

    /** The drink this batch becomes once fermented. */
    public ItemStack young() {
        return young.copy();
    }

    /** The drink this batch becomes once aged. */
    public ItemStack aged() {
        return aged.copy();
    }

    public int servings() {
        return servings;
    }

    public long elapsed() {
        return elapsed;
    }

    public int fermentingTime() {
        return fermentingTime;
    }

    public int agingTime() {
        return agingTime;
    }

    public boolean isEmpty() {
        return servings <= 0;
    }

    /** The same batch holding {@code newServings} — EMPTY when that's nothing (or less). */
    public BarrelContents withServings(int newServings) {
        // Zero or below returns the shared EMPTY, which drops the base, drinks and times as well.
        return newServings <= 0 ? EMPTY
                : new BarrelContents(base, bucket, young, aged, newServings, elapsed, fermentingTime, agingTime);
    }

    /** The same batch with its elapsed time set to {@code newElapsed}. */
    public BarrelContents withElapsed(long newElapsed) {
        // An empty batch stays EMPTY, so no elapsed time is kept for a batch with no servings.
        return isEmpty() ? EMPTY
                : new BarrelContents(base, bucket, young, aged, servings, newElapsed, fermentingTime, agingTime);
    }

    /** The stage at the given age. */
    public BarrelStage stageAt(long age) {
        if (isEmpty()) return BarrelStage.EMPTY;
        // With the defaults, ages below 24000 are FERMENTING, 24000 to 95999 are YOUNG, and 96000
        // and up are AGED.
        if (age < fermentingTime) return BarrelStage.FERMENTING;
        // The sum is taken in long because both times may be up to Integer.MAX_VALUE, and an int
        // sum would wrap negative.
        return age < fermentingTime + (long) agingTime ? BarrelStage.YOUNG : BarrelStage.AGED;
    }

    /** Ticks until the next stage (0 once aged or empty). */
    public long ticksToNextStage(long age) {
        return switch (stageAt(age)) {
            case FERMENTING -> fermentingTime - age;
            // The cast comes before the addition for the same overflow reason. With the defaults
            // at age 30000 this gives 96000 - 30000 = 66000.
            case YOUNG -> (long) fermentingTime + agingTime - age;
            default -> 0;
        };
    }

    /** What the batch holds at the given age: base while fermenting, then young, then aged. */
    public ItemStack contentAt(long age) {
        return switch (stageAt(age)) {
            case FERMENTING -> base();
            case YOUNG -> young();
            case AGED -> aged();
            case EMPTY -> ItemStack.EMPTY;
        };
    }

    /** The drink a tap delivers at the given age: aged once aged, young otherwise. Never base. */
    public ItemStack drinkAt(long age) {
        // FERMENTING and EMPTY also fall through to the young drink.
        return stageAt(age) == BarrelStage.AGED ? aged() : young();
    }

    @Override
    public boolean equals(Object o) {
        // The counts compared by matches are always 0 or 1 here, which keeps equals in line with
        // the cached hash.
        return o instanceof BarrelContents other
                && servings == other.servings && elapsed == other.elapsed
                && fermentingTime == other.fermentingTime && agingTime == other.agingTime
                && ItemStack.matches(base, other.base) && ItemStack.matches(bucket, other.bucket)
                && ItemStack.matches(young, other.young) && ItemStack.matches(aged, other.aged);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return "BarrelContents[" + servings + "x " + base + " -> " + young + " -> " + aged + ", elapsed " + elapsed + "]";
    }
}
