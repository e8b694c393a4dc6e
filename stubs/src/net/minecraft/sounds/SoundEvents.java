// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod plays; the stand-in plays nothing, so each is only a named event. */
public class SoundEvents {
    public static final SoundEvent f_11667_ = make("f_11667_");
    public static final SoundEvent f_11672_ = make("f_11672_");
    public static final SoundEvent f_11745_ = make("f_11745_");
    public static final SoundEvent f_11857_ = make("f_11857_");
    public static final SoundEvent f_11874_ = make("f_11874_");
    public static final SoundEvent f_11913_ = make("f_11913_");
    public static final SoundEvent f_11928_ = make("f_11928_");
    public static final SoundEvent f_11932_ = make("f_11932_");
    public static final SoundEvent f_12011_ = make("f_12011_");
    public static final SoundEvent f_12012_ = make("f_12012_");
    public static final SoundEvent f_12014_ = make("f_12014_");
    public static final SoundEvent f_12019_ = make("f_12019_");
    public static final SoundEvent f_12055_ = make("f_12055_");
    public static final SoundEvent f_12056_ = make("f_12056_");
    public static final SoundEvent f_12089_ = make("f_12089_");
    public static final SoundEvent f_12090_ = make("f_12090_");
    public static final SoundEvent f_12320_ = make("f_12320_");
    public static final SoundEvent f_12322_ = make("f_12322_");
    public static final SoundEvent f_12323_ = make("f_12323_");
    public static final SoundEvent f_12346_ = make("f_12346_");
    public static final SoundEvent f_12347_ = make("f_12347_");
    /** Held (as in the host) behind a handle the mod reads with get(). */
    public static final java.util.function.Supplier<SoundEvent> f_12490_ = holder(make("f_12490_"));
    public static final SoundEvent f_12600_ = make("f_12600_");
    public static final SoundEvent f_12642_ = make("f_12642_");
    public static final SoundEvent f_276532_ = make("f_276532_");

    private static java.util.function.Supplier<SoundEvent> holder(SoundEvent event) {
        return () -> event;
    }

    private static SoundEvent make(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
