/*
 * Runs on the server when a client asks the OMNI right module to pulse at a target entity. After
 * the sender, module, target and range checks, one omni charge is used up, free for creative
 * packs, before anything is applied. Every live living entity except the player within 10 blocks
 * of the target's mid-height gets three 100 tick effects and an OmniParalysisUntil timestamp in
 * its persistent data, and those within 5 blocks also take heavy damage. After that,
 * OmniRedstonePulseManager is called at the target's block position, followed by particles and
 * sound.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.world.OmniRedstonePulseManager;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackOmniPulsePacket(int entityId) {

    private static final double MAX_HIT_DISTANCE_SQR = 60.0D * 60.0D;
    /**
     * Paralysis reaches 10 blocks, while heavy damage uses a squared 25, which means 5 blocks.
     */
    private static final double PARALYSIS_RADIUS = 10.0D;
    private static final double HEAVY_DAMAGE_RADIUS_SQR = 5.0D * 5.0D;

    public static void encode(GrabpackOmniPulsePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
    }

    public static GrabpackOmniPulsePacket decode(FriendlyByteBuf buffer) {
        return new GrabpackOmniPulsePacket(buffer.m_130242_());
    }

    public static void handle(GrabpackOmniPulsePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            if (!(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chestStack)
                    || GrabpackData.getRightModule(chestStack).orElse(null) != GrabpackModuleColor.OMNI) {
                return;
            }

            Entity entity = level.m_6815_(message.entityId);
            if (!(entity instanceof LivingEntity target) || target == player || !target.m_6084_()) {
                return;
            }
            if (player.m_20280_(target) > MAX_HIT_DISTANCE_SQR) {
                return;
            }

            boolean freeCharge = GrabpackItem.hasCreativePowers(chestStack);
            // Charge is used before the area loop, so a failed consume stops the request with no
            // effects applied.
            if (!GrabpackData.consumeOmniCharge(chestStack, freeCharge)) {
                return;
            }

            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            // The box is inflated by the radius and therefore includes corners outside the sphere;
            // the squared check below cuts those out.
            AABB paralysisArea = new AABB(targetCenter, targetCenter).m_82400_(PARALYSIS_RADIUS);
            // The filter keeps out only the player and entities failing the liveness check, so the
            // target itself is also hit.
            for (LivingEntity livingEntity : level.m_6443_(LivingEntity.class, paralysisArea, candidate -> candidate.m_6084_() && candidate != player)) {
                double distanceSqr = livingEntity.m_20182_().m_82557_(targetCenter);
                // Example: an entity offset by 8 and 8 on the horizontal axes is inside the box,
                // but its squared distance is 128, above 100, so it is skipped.
                if (distanceSqr > PARALYSIS_RADIUS * PARALYSIS_RADIUS) {
                    continue;
                }

                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 7, false, true));
                // The stamp is the level's m_46467_ value plus 100 and matches the 100 tick
                // effects, so other code can read when the paralysis ends.
                livingEntity.getPersistentData().m_128356_("OmniParalysisUntil", level.m_46467_() + 100L);
                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 4, false, true));
                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, true));

                // Distance runs from the entity's position to the target centre: an entity 4
                // blocks away gives 16, within 25, and takes 34 damage.
                if (distanceSqr <= HEAVY_DAMAGE_RADIUS_SQR) {
                    livingEntity.m_6469_(player.m_269291_().m_269104_(player, player), 34.0F);
                }
            }

            // The pulse is centred on the target's block position and is given the values 10 and
            // 8.
            OmniRedstonePulseManager.pulse(level, target.m_20183_(), 10, 8);
            level.m_8767_(ParticleTypes.f_175830_, targetCenter.f_82479_, targetCenter.f_82480_, targetCenter.f_82481_,
                    90, 2.8D, 2.2D, 2.8D, 0.18D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12090_, player.m_5720_(), 0.78F, 1.18F);
        });
        context.setPacketHandled(true);
    }
}
