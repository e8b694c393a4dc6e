/*
 * Holds no state or behaviour of its own and only binds the board block to the registered BOARD
 * block-entity type.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BoardBlockEntity extends BlockEntity {
	public BoardBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BOARD.get(), pos, state);
	}
}
