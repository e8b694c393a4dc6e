// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.List;

public class Enchantments {
    public static final Enchantment f_44975_ = new Enchantment("minecraft:binding_curse") {};

    static final List<Enchantment> ALL = List.of(f_44975_);
}
