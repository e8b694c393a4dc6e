/*
 * Each server tick, matches the siren's LIT property to whether its position receives redstone
 * power, and while powered plays the alarm sound. After each play the 68-tick cooldown counts down
 * before the next one, so the alarm repeats every 69 ticks. Losing power resets the cooldown, so
 * the alarm sounds at once when power returns.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.SirenBlock;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SirenBlockEntity extends BlockEntity {
    private static final int ALARM_REPEAT_TICKS = 68;
    private int soundCooldownTicks;

    public SirenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SIREN_BLOCK.get(), pos, state);
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, SirenBlockEntity siren) {
        boolean powered = level.m_276867_(pos);
        if (state.m_61143_(SirenBlock.LIT) != powered) {
            level.m_7731_(pos, state.m_61124_(SirenBlock.LIT, powered), 3);
            // Re-reads the state after writing it so later code sees the updated block.
            state = level.m_8055_(pos);
        }

        if (!powered) {
            siren.soundCooldownTicks = 0;
            return;
        }
        if (siren.soundCooldownTicks > 0) {
            siren.soundCooldownTicks--;
            return;
        }

        level.m_5594_(null, pos, ModSounds.SIREN_ALARM.get(), SoundSource.BLOCKS, 1.35F, 1.0F);
        siren.soundCooldownTicks = ALARM_REPEAT_TICKS;
    }
}
