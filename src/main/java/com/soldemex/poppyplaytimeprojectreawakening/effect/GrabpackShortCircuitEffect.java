/*
 * Defines a harmful mob effect with the fixed colour 0x84E8FF whose m_6584_ override returns false
 * for every duration and amplifier.
 */
package com.soldemex.poppyplaytimeprojectreawakening.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class GrabpackShortCircuitEffect extends MobEffect {
    public GrabpackShortCircuitEffect() {
        super(MobEffectCategory.HARMFUL, 0x84E8FF);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
