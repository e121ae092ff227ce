// Stand-in for the Minecraft/Forge host (stubs/): a random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Wraps java.util.Random; unlike Minecraft's RandomSource, this stub has no setSeed, fork or
 * nextGaussian.
 */
public interface RandomSource {
    /** create: a new randomly seeded source. */
    static RandomSource m_216327_() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }
        };
    }

    /** nextFloat in [0, 1). */
    float m_188501_();

    int nextInt(int bound);

    int nextInt();

    long nextLong();

    double nextDouble();

    boolean nextBoolean();
}
