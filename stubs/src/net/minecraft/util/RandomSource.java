// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** Each new source is seeded from one fixed sequence, so a run plays out the same every time. */
    static RandomSource m_216327_() {
        Random random = new Random(Seeds.NEXT.nextLong());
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

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }
        };
    }

    int m_188503_(int bound);

    float m_188501_();

    double m_188500_();

    boolean m_188499_();
}

final class Seeds {
    static final Random NEXT = new Random(0L);

    private Seeds() {
    }
}
