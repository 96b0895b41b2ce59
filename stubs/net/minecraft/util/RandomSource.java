// Stand-in for Minecraft's RandomSource: a seedable random source over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Both create methods here wrap java.util.Random, while Minecraft's return its own legacy
     * random source.
     */
    static RandomSource create() {
        return new JavaRandom(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(seed);
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    default RandomSource fork() {
        return create(nextLong());
    }

    /** The java.util.Random backed source that create() returns. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public void setSeed(long seed) { random.setSeed(seed); }

        @Override
        public int nextInt() { return random.nextInt(); }

        @Override
        public int nextInt(int bound) { return random.nextInt(bound); }

        @Override
        public long nextLong() { return random.nextLong(); }

        @Override
        public boolean nextBoolean() { return random.nextBoolean(); }

        @Override
        public float nextFloat() { return random.nextFloat(); }

        @Override
        public double nextDouble() { return random.nextDouble(); }

        @Override
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
