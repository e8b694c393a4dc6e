/*
 * Applies a player's use of a conductive panel on the server. Inside enqueueWork the handler
 * rejects a missing sender, a position failing m_46749_ and a panel more than 60 blocks away (3600
 * squared). It then traces a line from the m_146892_ point to the centre of pos and requires the
 * first block hit to be pos itself. Only when all of this holds, and the block entity there is a
 * ConductivePanelBlockEntity, does transfer run with the player.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

// プレイヤーが伝導パネルを操作したことをサーバーに知らせる
public record ConductivePanelPacket(BlockPos pos) {

    public static void encode(ConductivePanelPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
    }

    public static ConductivePanelPacket decode(FriendlyByteBuf buffer) {
        return new ConductivePanelPacket(buffer.m_130135_());
    }

    public static void handle(ConductivePanelPacket message, java.util.function.Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!player.m_284548_().m_46749_(message.pos)) return;
            if (player.m_20238_(Vec3.m_82512_(message.pos)) > 60.0D * 60.0D) return;
            BlockHitResult hit = player.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(player.m_146892_(), Vec3.m_82512_(message.pos),
                    net.minecraft.world.level.ClipContext.Block.OUTLINE,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            // Any block whose outline lies between the player and the panel stops the trace early,
            // so the panel cannot be used through another block.
            if (!hit.m_82425_().equals(message.pos)) return;

            BlockEntity be = player.m_9236_().m_7702_(message.pos);
            if (be instanceof ConductivePanelBlockEntity panel) {
                panel.transfer(player);
            }
        });
        ctx.setPacketHandled(true);
    }
}
