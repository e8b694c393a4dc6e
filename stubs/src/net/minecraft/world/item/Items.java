// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.item;

/** The two vanilla items the mod names: f_42615_ is the book the manuals fill, f_42613_ the flare's display item. */
public class Items {
    static final Item AIR = new Item(new Item.Properties());
    public static final Item f_42613_ = new Item(new Item.Properties());
    public static final Item f_42615_ = new Item(new Item.Properties().m_41487_(16));
}
