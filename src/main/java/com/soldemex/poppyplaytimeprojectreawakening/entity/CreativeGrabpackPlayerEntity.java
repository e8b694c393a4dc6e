/*
 * A grabpack player entity whose only difference from its base class is that it reports itself as
 * the creative variant.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class CreativeGrabpackPlayerEntity extends AbstractGrabpackPlayerEntity {

    public CreativeGrabpackPlayerEntity(
            EntityType<? extends CreativeGrabpackPlayerEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public boolean isCreativeVariant() {
        return true;
    }
}
