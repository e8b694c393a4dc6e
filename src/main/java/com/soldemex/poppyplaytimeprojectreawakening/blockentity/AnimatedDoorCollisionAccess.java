/*
 * Lets callers read how far an animated door is closed at a given partial tick.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

public interface AnimatedDoorCollisionAccess {
	float getClosedAmount(float partialTick);
}
