// Stand-in for Minecraft's RandomSource: a source of random numbers (java.util.Random inside).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** A random int in [0, bound). */
    int m_188503_(int bound);

    /** A random float in [0, 1). */
    float m_188501_();

    /** A random double in [0, 1). */
    double m_188500_();

    /** A source seeded with seed. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }
        };
    }
}
