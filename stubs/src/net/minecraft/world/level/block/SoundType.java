// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only break and hit sounds; the real class also carries volume, pitch, and step, place and
 * fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType f_56743_ = new SoundType("metal");
    public static final SoundType f_56745_ = new SoundType("wood");

    private final SoundEvent breakSound;
    private final SoundEvent hitSound;

    private SoundType(String name) {
        this.breakSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".break"));
        this.hitSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".hit"));
    }

    public SoundEvent m_56775_() {
        return breakSound;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }
}
