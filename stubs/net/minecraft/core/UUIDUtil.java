// Stand-in for Minecraft's UUIDUtil: the UUID codec, as four ints like the game's.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /**
     * Stores the UUID as a list of four ints; the game's codec uses an int stream, which NBT
     * stores as an int array.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            ints -> ints.size() == 4
                    ? DataResult.success(new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL,
                            (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL))
                    : DataResult.error(() -> "UUID needs 4 ints, got " + ints),
            uuid -> List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
                    (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));

    private UUIDUtil() {}
}
