// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** A part of a multipart entity: it shares the parent's type and level and is not added to the level itself. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.m_9236_());
        this.parent = parent;
    }
}
