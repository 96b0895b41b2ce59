/*
 * Holds a kettle's brew and bucket stacks as an immutable value, copying them on the way in and
 * out so callers cannot change a stored stack. It saves through a map codec and travels over the
 * network through a stream codec, both rebuilding through the constructor. Equality compares item,
 * components and count of both stacks.
 */
package telleria.vineandbarrel.kettle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * What a kettle holds: the brew and its bucket form as {@link ItemStack}s.
 *
 * <p>The count of {@link #brew} is the number of servings.</p>
 */
public final class KettleContents {

    public static final KettleContents EMPTY = new KettleContents(ItemStack.EMPTY, ItemStack.EMPTY);

    /**
     * Missing keys decode as empty stacks, so an empty map yields contents equal to EMPTY.
     */
    public static final Codec<KettleContents> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("brew", ItemStack.EMPTY).forGetter(c -> c.brew),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("bucket", ItemStack.EMPTY).forGetter(c -> c.bucket)
    ).apply(inst, KettleContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, KettleContents> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, c -> c.brew,
            ItemStack.OPTIONAL_STREAM_CODEC, c -> c.bucket,
            KettleContents::new
    );

    private final ItemStack brew;
    private final ItemStack bucket;
    private final int hashCode;

    public KettleContents(ItemStack brew, ItemStack bucket) {
        this.brew = brew.copy();
        this.bucket = bucket.copy();
        // Stable by itemstack content + count
        this.hashCode = 31 * ItemStack.hashItemAndComponents(brew) + brew.getCount() * 7
                + ItemStack.hashItemAndComponents(bucket);
    }

    public ItemStack brew() {
        return brew.copy();
    }

    public ItemStack bucket() {
        return bucket.copy();
    }

    public int servings() {
        return brew.getCount();
    }

    public boolean isEmpty() {
        // Only the brew decides emptiness; contents holding just a bucket still count as empty.
        return brew.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KettleContents other
                && ItemStack.matches(brew, other.brew) && ItemStack.matches(bucket, other.bucket);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return "KettleContents[" + brew + ", " + bucket + "]";
    }
}
