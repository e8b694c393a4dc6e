/*
 * Holds no data or behaviour of its own; it only attaches the registered PLACED_GRABPACK block
 * entity type to a block at its position.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlacedGrabpackBlockEntity extends BlockEntity {
    public PlacedGrabpackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLACED_GRABPACK.get(), pos, state);
    }
}
