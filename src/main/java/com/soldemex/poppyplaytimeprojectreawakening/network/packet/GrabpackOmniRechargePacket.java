/*
 * Runs on the server when a client asks to refill an OMNI right module at a GREEN_SOCKET output.
 * The request must pass the sender, range and block checks, the socket must report its green
 * output ready, and the chest pack's active right module must be OMNI. Rate limiting works per
 * player: the game tick of the last successful recharge is stored in the player's persistent data
 * under one key. The handler reads the socket's readiness but never starts its cooldown, so one
 * ready socket can serve many recharges.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackOmniRechargePacket(BlockPos socketPos) {
    /**
     * Same 60 block squared reach as the other grabpack packets; the interval of 60 ticks
     * separates two successful recharges.
     */
    private static final double MAX_DISTANCE_SQR = 60.0D * 60.0D;
    private static final int RECHARGE_INTERVAL_TICKS = 60;
    /**
     * Persistent data key on the player that holds the tick of the last successful recharge.
     */
    private static final String LAST_RECHARGE_TICK = "PoppyOmniRechargeTick";

    public static void encode(GrabpackOmniRechargePacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.socketPos);
    }

    public static GrabpackOmniRechargePacket decode(FriendlyByteBuf buffer) {
        return new GrabpackOmniRechargePacket(buffer.m_130135_());
    }

    public static void handle(GrabpackOmniRechargePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46749_(message.socketPos)) {
                return;
            }
            if (player.m_146892_().m_82557_(Vec3.m_82512_(message.socketPos)) > MAX_DISTANCE_SQR) {
                return;
            }
            // Only GREEN_SOCKET blocks work here; GREEN_SOCKET_INPUT and other blocks are ignored.
            if (!level.m_8055_(message.socketPos).m_60713_(ModBlocks.GREEN_SOCKET.get())) {
                return;
            }
            BlockEntity blockEntity = level.m_7702_(message.socketPos);
            if (!(blockEntity instanceof PowerSocketBlockEntity socket) || !socket.isGreenOutputReady()) {
                return;
            }

            ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chestStack)
                    || GrabpackData.getRightModule(chestStack).orElse(null) != GrabpackModuleColor.OMNI) {
                return;
            }

            long now = level.m_46467_();
            long last = player.getPersistentData().m_128454_(LAST_RECHARGE_TICK);
            // A stored 0 counts as no earlier recharge. Example: now 1000 and last 970 gives 30,
            // under 60, so it is rejected; last 940 gives 60 and is allowed.
            if (last != 0L && now - last < RECHARGE_INTERVAL_TICKS) {
                return;
            }
            // A recharge refused by GrabpackData leaves the timestamp as it was, so the player can
            // try again at once.
            if (!GrabpackData.rechargeOmni(chestStack, GrabpackItem.hasCreativePowers(chestStack))) {
                return;
            }

            // The tick is written only after a successful recharge, so it starts the next 60 tick
            // wait.
            player.getPersistentData().m_128356_(LAST_RECHARGE_TICK, now);
            Vec3 particlePos = Vec3.m_82512_(message.socketPos);
            level.m_8767_(ParticleTypes.f_175830_, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    20, 0.28D, 0.28D, 0.28D, 0.05D);
            level.m_5594_(null, message.socketPos, SoundEvents.f_276532_, player.m_5720_(), 0.5F, 1.45F);
        });
        context.setPacketHandled(true);
    }
}
