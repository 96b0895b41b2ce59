// Stand-in for Minecraft's ExtraCodecs: the extra codecs this mod calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import java.util.List;

public final class ExtraCodecs {
    public static final Codec<Integer> NON_NEGATIVE_INT = intRange(0, Integer.MAX_VALUE);
    public static final Codec<Integer> POSITIVE_INT = intRange(1, Integer.MAX_VALUE);

    private ExtraCodecs() {}

    public static Codec<Integer> intRange(int min, int max) {
        return Codec.intRange(min, max);
    }

    /** A list written as a bare element when it holds exactly one. */
    public static <E> Codec<List<E>> compactListCodec(Codec<E> element) {
        return Codec.either(element, element.listOf()).xmap(
                either -> either.map(List::of, list -> list),
                list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list));
    }
}
