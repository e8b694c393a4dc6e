package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Doors that can take an attack from a direction on the server.
 */
public interface HuggyBreakableDoor {
    boolean registerHuggyAttack(ServerLevel level, Vec3 attackDirection);
}
