/*
 * Client-to-server request for a pressure blast at an impact position with a charge, which the
 * server checks and turns into breaking blocks of the impact block's type. decode must read the
 * position and then the charge, the order encode writes them. On the main thread, handle checks
 * the sender, a finite charge, the level and position, a grabpack whose right module is PRESSURE,
 * reach, a two-tick limit kept in persistent data, and the impact block. It then clamps the charge
 * and gathers matching blocks in a sphere that grows with charge. It breaks them nearest first,
 * marks a map event if any were found, and plays particles and a sound scaled by charge.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.server.MapEvents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackPressureBlastPacket(BlockPos impactPos, float charge) {

    /**
     * Squared reach limit, 62 * 62 = 3844, compared with the squared distance between the sender's
     * point and the impact position's vector.
     */
    private static final double MAX_DISTANCE_SQR = 62.0D * 62.0D;
    /**
     * Largest blast radius in blocks, reached only at full charge.
     */
    private static final int MAX_RADIUS = 5;
    /**
     * A clamped charge below this breaks nothing and also skips the particles and sound, since
     * handle returns first.
     */
    private static final float MIN_BREAK_CHARGE = 0.20F;
    /**
     * Key in the player's persistent data holding the game time of the last accepted blast.
     */
    private static final String LAST_BLAST_TICK = "PoppyPressureBlastTick";

    public static void encode(GrabpackPressureBlastPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.impactPos);
        buffer.writeFloat(message.charge);
    }

    public static GrabpackPressureBlastPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackPressureBlastPacket(buffer.m_130135_(), buffer.readFloat());
    }

    public static void handle(GrabpackPressureBlastPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Non-finite charges such as NaN are rejected outright instead of being clamped later.
            if (player == null || !player.m_6084_() || player.m_5833_() || !Float.isFinite(message.charge)) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46749_(message.impactPos)) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest) || GrabpackData.getRightModule(chest).orElse(null) != GrabpackModuleColor.PRESSURE) {
                return;
            }

            if (player.m_146892_().m_82557_(Vec3.m_82512_(message.impactPos)) > MAX_DISTANCE_SQR) {
                return;
            }

            // Ignore blasts arriving less than 2 ticks after the previous one
            long gameTime = level.m_46467_();
            long last = player.getPersistentData().m_128454_(LAST_BLAST_TICK);
            // A stored 0 counts as no earlier blast. Example: last 100, now 101 is refused, now
            // 102 is accepted.
            if (last != 0L && gameTime - last < 2L) {
                return;
            }
            // The time is stored before the block and charge checks below, so a blast that then
            // fails still starts a new two-tick window.
            player.getPersistentData().m_128356_(LAST_BLAST_TICK, gameTime);

            BlockState impactState = level.m_8055_(message.impactPos);
            // A negative value from m_60800_ or a failed m_7966_ check for the player at the
            // impact ends the handler before any scan.
            if (impactState.m_60795_() || impactState.m_60800_(level, message.impactPos) < 0.0F
                    || !level.m_7966_(player, message.impactPos)) {
                return;
            }

            float charge = Mth.m_14036_(message.charge, 0.0F, 1.0F);
            if (charge < MIN_BREAK_CHARGE) {
                return;
            }

            // Collect breakable blocks of the same type inside a sphere around the impact
            int radius = Math.max(1, Mth.m_14167_(charge * MAX_RADIUS));
            Block targetBlock = impactState.m_60734_();
            List<BlockPos> targets = new ArrayList<>();
            BlockPos min = message.impactPos.m_7918_(-radius, -radius, -radius);
            BlockPos max = message.impactPos.m_7918_(radius, radius, radius);
            // The loop scans a cube of side 2 * radius + 1, and the squared-distance test trims it
            // to a sphere; radius 2 keeps offsets whose squared distance is at most 4.
            for (BlockPos scanned : BlockPos.m_121940_(min, max)) {
                if (scanned.m_123331_(message.impactPos) > radius * radius) {
                    continue;
                }
                BlockPos immutablePos = scanned.m_7949_();
                if (!level.m_46749_(immutablePos) || !level.m_6857_().m_61937_(immutablePos)
                        || !level.m_7966_(player, immutablePos)) {
                    continue;
                }
                BlockState state = level.m_8055_(immutablePos);
                // Only blocks of the impact block's type pass, and the same negative m_60800_ test
                // used on the impact block excludes blocks here as well.
                if (!state.m_60713_(targetBlock) || state.m_60800_(level, immutablePos) < 0.0F) {
                    continue;
                }
                targets.add(immutablePos);
            }

            // Sorting by squared distance breaks the nearest blocks first, with the impact block
            // itself at distance 0 leading.
            targets.sort(Comparator.comparingDouble(pos -> pos.m_123331_(message.impactPos)));
            for (BlockPos pos : targets) {
                level.m_46953_(pos, true, player);
            }
            if (!targets.isEmpty()) {
                // Marked only when at least one block was listed for breaking.
                MapEvents.mark(player, "pressure_blast", message.impactPos);
            }

            Vec3 center = Vec3.m_82512_(message.impactPos);
            // Count is 18 plus m_14167_ of charge * 54, so full charge feeds 54.0 into it; the
            // second particle call uses half this count.
            int particleCount = 18 + Mth.m_14167_(charge * 54.0F);
            // Spread grows with charge and radius: charge 1.0, radius 5 gives 0.35 + 5 * 0.22 =
            // 1.45.
            double spread = 0.35D + charge * radius * 0.22D;
            level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_, center.f_82481_, particleCount, spread, spread, spread, 0.08D);
            level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_, center.f_82481_, particleCount / 2, spread, spread, spread, 0.16D);
            // Volume rises and pitch falls with charge: 0.2 gives 0.68 and 1.188, and 1.0 gives
            // 1.2 and 0.82.
            level.m_5594_(null, message.impactPos, SoundEvents.f_11913_, player.m_5720_(), 0.55F + charge * 0.65F, 1.28F - charge * 0.46F);
        });
        context.setPacketHandled(true);
    }
}
