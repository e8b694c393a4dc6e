/*
 * Registers one mob effect, poppyplaytimenew:grabpack_short_circuit, in a deferred register that
 * must be attached to the mod event bus.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import com.soldemex.poppyplaytimeprojectreawakening.effect.GrabpackShortCircuitEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "poppyplaytimenew");

    /**
     * The constructor reference acts as the supplier, so the effect instance is created when the
     * registry fires rather than at class load.
     */
    public static final RegistryObject<MobEffect> GRABPACK_SHORT_CIRCUIT =
            MOB_EFFECTS.register("grabpack_short_circuit", GrabpackShortCircuitEffect::new);

    private ModEffects() {
    }
}
