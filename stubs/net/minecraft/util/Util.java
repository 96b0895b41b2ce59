// Stand-in for Minecraft's Util: clocks and the make helpers.
package net.minecraft.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    private Util() {}

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }
}
