/*
 * Fires one flare projectile from the grabpack's right module. The record carries no data. Inside
 * enqueueWork, handle checks the sender and requires a chest grabpack whose right module is FLARE.
 * It also requires a zero flare cooldown and a successful consumeFlareAmmo call, with creative
 * powers passed in as the infinite flag. It then builds right, up and look vectors from the
 * player's view, offsets the spawn point from m_146892_, and adds part of the player's own motion
 * to the flare's velocity before spawning it and playing a sound.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.entity.FlareProjectileEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

// 右モジュールがフレアのとき、フレア弾を1発発射する。
public record GrabpackFlareShootPacket() {
    /**
     * Multiplier for the normalized look vector; the player's own motion is added on top of it.
     */
    private static final double SHOOT_SPEED = 1.45D;

    public static void encode(GrabpackFlareShootPacket message, FriendlyByteBuf buffer) {
        // 引数なし
    }

    public static GrabpackFlareShootPacket decode(FriendlyByteBuf buffer) {
        // Nothing is read from the buffer, matching the empty encode.
        return new GrabpackFlareShootPacket();
    }

    public static void handle(GrabpackFlareShootPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest)
                || GrabpackData.getRightModule(chest).orElse(null) != GrabpackModuleColor.FLARE) {
                return;
            }
            if (GrabpackData.getFlareFireCooldownTicks(chest) > 0) {
                return;
            }

            boolean creativeInfinite = GrabpackItem.hasCreativePowers(chest);
            // Ammo is taken only after the module and cooldown checks, so a shot blocked by the
            // cooldown costs nothing.
            if (!GrabpackData.consumeFlareAmmo(chest, creativeInfinite)) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }

            Vec3 look = player.m_20154_().m_82541_();
            Vec3 up = player.m_20289_(1.0F).m_82541_();
            Vec3 right = look.m_82537_(up);
            // When look and up are nearly parallel, the m_82537_ result has a squared length below
            // 1.0E-6 and gives no usable direction, so the +X axis is used instead.
            if (right.m_82556_() < 1.0E-6D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                right = right.m_82541_();
            }

            // 右手側から少し前・少し下で発射し、視点と射線をそろえる。
            Vec3 spawnPos = player.m_146892_()
                .m_82549_(right.m_82490_(0.22D))
                .m_82549_(up.m_82490_(-0.16D))
                .m_82549_(look.m_82490_(0.42D));
            // Example: a player standing still and looking along +Z gives (0, 0, 1.45). With
            // m_20184_ at (0, 0, 0.5), another 0.5 × 0.28 = 0.14 is added, giving 1.59.
            Vec3 velocity = look.m_82490_(SHOOT_SPEED)
                .m_82549_(player.m_20184_().m_82490_(0.28D));

            FlareProjectileEntity flare = new FlareProjectileEntity(serverLevel, player);
            flare.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            flare.m_20256_(velocity);
            serverLevel.m_7967_(flare);
            // The pitch is 1.18 plus 0.06 times the m_188501_ value, so successive shots vary
            // slightly in tone.
            serverLevel.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11874_,
                player.m_5720_(),
                0.58F,
                1.18F + player.m_217043_().m_188501_() * 0.06F
            );
            player.f_36096_.m_38946_();
        });
        context.setPacketHandled(true);
    }
}
