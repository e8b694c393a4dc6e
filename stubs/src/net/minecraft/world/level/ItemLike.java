// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level;

public interface ItemLike {
    /** Items are themselves; a block gives the item placing it (added by the items helper). */
    default net.minecraft.world.item.Item m_5456_() {
        return net.minecraft.world.item.Item.m_41439_((net.minecraft.world.level.block.Block) this);
    }
}
