// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, BlockStateProperties.f_61446_, f_52730_,
                BlockStateProperties.f_61448_);
    }

    /** Using the door opens or closes both halves. */
    @Override
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        // Any door opens by hand here, iron included, while the host passes for doors whose set
        // type forbids it.
        m_153165_(player, level, state, pos, !state.m_61143_(BlockStateProperties.f_61446_));
        return net.minecraft.world.InteractionResult.m_19078_(level.f_46443_);
    }

    /** Opens or closes the door at pos (its lower half) and its other half. */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(BlockStateProperties.f_61446_) == open) {
            return;
        }
        // No sound or game event follows, unlike the host.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 10);
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60713_(this)) {
            level.m_7731_(other, otherState.m_61124_(BlockStateProperties.f_61446_, open), 10);
        }
    }
}
