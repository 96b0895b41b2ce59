// Stand-in for Minecraft's Tag: an NBT value (compound, list, string, number or end).
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    Tag copy();

    /** The value as SNBT, e.g. {a:1b,b:"x"}. */
    @Override
    String toString();

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }
}
