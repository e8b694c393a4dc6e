/*
 * The standard grabpack player entity; it only passes its type and level to the base class.
 */
package com.soldemex.poppyplaytimeprojectreawakening.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class GrabpackPlayerEntity extends AbstractGrabpackPlayerEntity {

    public GrabpackPlayerEntity(EntityType<? extends GrabpackPlayerEntity> entityType, Level level) {
        super(entityType, level);
    }
}
