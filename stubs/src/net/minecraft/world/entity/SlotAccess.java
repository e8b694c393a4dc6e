// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** Write access to one slot (for example the cursor while clicking a slot). */
public interface SlotAccess {
    boolean m_142104_(ItemStack stack);
}
