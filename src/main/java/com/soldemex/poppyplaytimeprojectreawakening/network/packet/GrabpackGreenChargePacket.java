/*
 * Runs on the server when a client names a socket position, and moves green charge between the
 * chest grabpack and that socket. The sender must pass the guard checks, be close enough and wear
 * a grabpack whose active right module is GREEN. Then the block type picks one of three paths: a
 * GREEN_SOCKET hands fresh charge to the stack, a GREEN_SOCKET_INPUT holding stored charge gives
 * it back to the stack, and any other GREEN_SOCKET_INPUT takes the stack's charge. The charge
 * lives on the chest ItemStack through GrabpackData, so every path reads or writes the same two
 * values: tick count and overloaded flag.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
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

public record GrabpackGreenChargePacket(BlockPos socketPos) {
    /**
     * Charge lengths in ticks: a normal or overcharged output fill, and the cooldown started on
     * the output socket after each fill.
     */
    private static final int CHARGE_TICKS = 200;
    private static final int OVERCHARGE_TICKS = 400;
    private static final int OUTPUT_RECHARGE_TICKS = 300;
    /**
     * Kept squared so it can be compared with squared distances without a square root: 3600 means
     * a 60 block reach.
     */
    private static final double MAX_DISTANCE_SQR = 60.0D * 60.0D;

    public static void encode(GrabpackGreenChargePacket message, FriendlyByteBuf buffer) {
        // The wire format is one BlockPos; decode must read exactly what encode writes, in the
        // same order.
        buffer.m_130064_(message.socketPos);
    }

    public static GrabpackGreenChargePacket decode(FriendlyByteBuf buffer) {
        return new GrabpackGreenChargePacket(buffer.m_130135_());
    }

    public static void handle(GrabpackGreenChargePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The world work is queued rather than run in place, and the packet is marked handled
        // right after queuing without waiting for that work.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            // The level check on socketPos gates every block and block entity read below.
            if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46749_(message.socketPos)) {
                return;
            }
            // Squared distance from the player point to the socket point; at 61 blocks it is 3721,
            // above 3600, so the request is dropped.
            if (player.m_146892_().m_82557_(Vec3.m_82512_(message.socketPos)) > MAX_DISTANCE_SQR) {
                return;
            }
            ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chestStack)
                    || GrabpackData.getRightModule(chestStack).orElse(null) != GrabpackModuleColor.GREEN) {
                return;
            }
            BlockEntity blockEntity = level.m_7702_(message.socketPos);
            if (!(blockEntity instanceof PowerSocketBlockEntity socket)) {
                return;
            }

            // Output path: the socket hands charge to the grabpack and then needs to recharge.
            if (level.m_8055_(message.socketPos).m_60713_(ModBlocks.GREEN_SOCKET.get())) {
                // A socket still in cooldown gives nothing, which limits each output to one fill
                // per cooldown.
                if (!socket.isGreenOutputReady()) {
                    return;
                }
                boolean overcharged = hasOverchargeSource(level, message.socketPos);
                // With four or more filled battery slots nearby the stack gets 400 ticks and the
                // overloaded flag; otherwise it gets 200 ticks.
                int chargeTicks = overcharged ? OVERCHARGE_TICKS : CHARGE_TICKS;
                // Both values overwrite whatever charge the stack already held; they are not added
                // to it.
                GrabpackData.setGreenSocketChargeTicks(chestStack, chargeTicks);
                GrabpackData.setGreenSocketOverloaded(chestStack, overcharged);
                socket.triggerGreenOutputCooldown(OUTPUT_RECHARGE_TICKS);
                Vec3 particlePos = Vec3.m_82512_(message.socketPos);
                // Particle count and speed are larger for an overcharged fill (34 at 0.08 against
                // 20 at 0.04).
                level.m_8767_(ParticleTypes.f_175830_, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                        overcharged ? 34 : 20, 0.26D, 0.26D, 0.26D, overcharged ? 0.08D : 0.04D);
                level.m_5594_(null, message.socketPos,
                        overcharged ? SoundEvents.f_12090_ : SoundEvents.f_12089_,
                        player.m_5720_(), overcharged ? 0.56F : 0.48F, overcharged ? 1.08F : 1.48F);
                return;
            }

            // Any block other than the two socket types ends the request with no change.
            if (!level.m_8055_(message.socketPos).m_60713_(ModBlocks.GREEN_SOCKET_INPUT.get())) {
                return;
            }

            int storedCharge = socket.getStoredGreenChargeTicks();
            // Stored charge is returned before any deposit is tried, so an input socket that holds
            // charge always gives it back first and keeps its overloaded flag.
            if (storedCharge > 0) {
                GrabpackData.setGreenSocketChargeTicks(chestStack, storedCharge);
                GrabpackData.setGreenSocketOverloaded(chestStack, socket.isStoredGreenChargeOverloaded());
                // Clearing the socket after the copy means the same stored charge can be pulled
                // only once.
                socket.clearStoredGreenCharge();
                Vec3 particlePos = Vec3.m_82512_(message.socketPos);
                level.m_8767_(ParticleTypes.f_175830_, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                        18, 0.22D, 0.22D, 0.22D, 0.03D);
                level.m_5594_(null, message.socketPos, SoundEvents.f_276532_, player.m_5720_(), 0.48F, 1.35F);
                return;
            }

            // Deposit path: the grabpack must carry charge, and zero or less does nothing.
            int chargeTicks = GrabpackData.getGreenSocketChargeTicks(chestStack);
            if (chargeTicks <= 0) {
                return;
            }

            boolean overloaded = GrabpackData.isGreenSocketOverloaded(chestStack);
            // The socket gets the full tick count and flag, and then the stack is emptied, so one
            // charge powers one socket.
            socket.triggerExternalPower(chargeTicks, overloaded);
            GrabpackData.setGreenSocketChargeTicks(chestStack, 0);
            GrabpackData.setGreenSocketOverloaded(chestStack, false);
            Vec3 particlePos = Vec3.m_82512_(message.socketPos);
            level.m_8767_(ParticleTypes.f_175830_, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    overloaded ? 30 : 16, 0.26D, 0.26D, 0.26D, overloaded ? 0.07D : 0.03D);
            level.m_5594_(null, message.socketPos, SoundEvents.f_12089_, player.m_5720_(), overloaded ? 0.54F : 0.42F,
                    overloaded ? 0.94F : 1.18F);
        });
        context.setPacketHandled(true);
    }

    // Four or more filled battery slots near the socket overcharge it.
    private static boolean hasOverchargeSource(ServerLevel level, BlockPos origin) {
        // The search box reaches 6 blocks out on both horizontal axes and 3 blocks up and down
        // from the socket.
        BlockPos min = origin.m_7918_(-6, -3, -6);
        BlockPos max = origin.m_7918_(6, 3, 6);
        int poweredBatteries = 0;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (!(level.m_7702_(pos) instanceof BatterySlotBlockEntity battery)) {
                continue;
            }
            if (!battery.hasBattery()) {
                continue;
            }
            poweredBatteries++;
            // The scan stops at the fourth filled slot found, so large areas with many batteries
            // are not walked to the end.
            if (poweredBatteries >= 4) {
                return true;
            }
        }
        return false;
    }
}
