/*
 * Runs on the server when a client asks to shock an entity by ID. The client's socketCharged and
 * overloaded flags are only requests. Each one is checked again against the chest stack's green
 * charge state or creative powers, and the result is three separate outcomes: overloaded, creative
 * or socket shock. An overloaded shock uses up the stack's charge, and on a non-creative pack it
 * also removes the GREEN right module and puts in RED if no right module is left. A target that
 * wears its own non-creative grabpack also gets the short circuit effect.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;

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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackGreenShockPacket(int entityId, boolean socketCharged, boolean overloaded) {
    /**
     * Squared reach of 60 blocks, compared with the squared distance between player and target.
     */
    private static final double MAX_SHOCK_DISTANCE_SQR = 60.0D * 60.0D;
    /**
     * Effect lengths in ticks for the overloaded and socket shocks; the creative shock uses its
     * own shorter values.
     */
    private static final int OVERLOAD_STUN_TICKS = 400;
    private static final int SOCKET_STUN_TICKS = 100;

    public static void encode(GrabpackGreenShockPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.socketCharged);
        buffer.writeBoolean(message.overloaded);
    }

    public static GrabpackGreenShockPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackGreenShockPacket(buffer.m_130242_(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(GrabpackGreenShockPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return;
            }
            ItemStack chestStack = player.m_6844_(EquipmentSlot.CHEST);
            // The pack needs GREEN among its right modules and also as the active right module;
            // failing either rejects the shock.
            if (!GrabpackData.hasRightModuleColor(chestStack, GrabpackModuleColor.GREEN)
                    || GrabpackData.getRightModule(chestStack).orElse(null) != GrabpackModuleColor.GREEN) {
                return;
            }

            boolean creativeGrabpack = GrabpackItem.hasCreativePowers(chestStack);
            // A client can't force an overload: overloaded=true with a stack that is not
            // overloaded and not creative gives false.
            boolean overloadedShock = message.overloaded && (GrabpackData.isGreenSocketOverloaded(chestStack) || creativeGrabpack);
            // The creative shock is only the fallback for creative packs when the client asked for
            // neither a socket nor an overloaded shock.
            boolean creativeShock = creativeGrabpack && !message.socketCharged && !overloadedShock;
            // A non-creative socket shock needs stored ticks above zero; an accepted overload also
            // passes this check.
            boolean socketShock = message.socketCharged && (GrabpackData.getGreenSocketChargeTicks(chestStack) > 0 || creativeGrabpack || overloadedShock);
            // Example: a non-creative pack sends socketCharged=true with 0 ticks and
            // overloaded=false, so all three flags are false and nothing happens.
            if (!creativeShock && !socketShock && !overloadedShock) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            Entity entity = level.m_6815_(message.entityId);
            // The player can't target itself, and only live living entities are affected.
            if (!(entity instanceof LivingEntity target) || target == player || !target.m_6084_()) {
                return;
            }
            // Range is checked only after the target is resolved, because the distance needs its
            // position.
            if (player.m_20280_(target) > MAX_SHOCK_DISTANCE_SQR) {
                return;
            }

            // The branch order matters because overloadedShock and socketShock can both be true;
            // the overloaded result wins.
            if (overloadedShock) {
                // Charge and flag are cleared before any damage, so the overload is used up even
                // if later steps change nothing.
                GrabpackData.setGreenSocketChargeTicks(chestStack, 0);
                GrabpackData.setGreenSocketOverloaded(chestStack, false);
                // The heaviest hit: 28 damage from a source built from the player, effects lasting
                // 400 ticks at amplifiers 6, 2 and 1, plus a 120 tick effect and a fire timer of
                // 20.
                target.m_6469_(player.m_269291_().m_269104_(player, player), 28.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, OVERLOAD_STUN_TICKS, 6));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, OVERLOAD_STUN_TICKS, 2));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, OVERLOAD_STUN_TICKS, 1));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0));
                target.m_20254_(20);
                if (hasNonCreativeGrabpackEquipped(target)) {
                    target.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), OVERLOAD_STUN_TICKS, 1));
                }
                // Creative packs keep their module; other packs lose GREEN from the right side.
                if (!creativeGrabpack) {
                    GrabpackData.removeRightModule(chestStack, GrabpackModuleColor.GREEN);
                    // RED is added and set active only when removing GREEN left the right side
                    // with no module at all.
                    if (!GrabpackData.hasRightModule(chestStack)) {
                        GrabpackData.addRightModule(chestStack, GrabpackModuleColor.RED);
                        GrabpackData.setActiveRightModule(chestStack, GrabpackModuleColor.RED);
                    }
                }
            } else if (creativeShock) {
                target.m_6469_(player.m_269291_().m_269104_(player, player), 14.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0));
                if (hasNonCreativeGrabpackEquipped(target)) {
                    target.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), OVERLOAD_STUN_TICKS, 1));
                }
            } else {
                // Socket shock: only the tick count is reset here, and the effects last 100 ticks.
                GrabpackData.setGreenSocketChargeTicks(chestStack, 0);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SOCKET_STUN_TICKS, 6));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, SOCKET_STUN_TICKS, 2));
                // This effect uses amplifier 250 and the long constructor with three false flags.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, SOCKET_STUN_TICKS, 250, false, false, false));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0));
                if (hasNonCreativeGrabpackEquipped(target)) {
                    target.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), SOCKET_STUN_TICKS, 0));
                }
            }

            // Particles start at 0.55 of the target's height above its position, roughly the
            // middle of the body.
            Vec3 particlePos = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            // The presentation follows the outcome: 38 particles for an overload, 24 for a socket
            // shock, 18 for a creative shock, with matching pitch and volume.
            int particleCount = overloadedShock ? 38 : (message.socketCharged ? 24 : 18);
            float pitch = overloadedShock ? 0.92F : (message.socketCharged ? 1.42F : 1.28F);
            float volume = overloadedShock ? 0.78F : (message.socketCharged ? 0.62F : 0.55F);
            level.m_8767_(ParticleTypes.f_175830_, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    particleCount, 0.35D, 0.45D, 0.35D, overloadedShock ? 0.05D : 0.02D);
            level.m_5594_(null, target.m_20183_(), overloadedShock ? SoundEvents.f_12090_ : SoundEvents.f_12089_,
                    player.m_5720_(), volume, pitch);
        });
        context.setPacketHandled(true);
    }

    /**
     * True only when the entity's chest slot holds a grabpack without creative powers; shocks use
     * this to decide whether to add the short circuit effect.
     */
    private static boolean hasNonCreativeGrabpackEquipped(LivingEntity target) {
        ItemStack chestStack = target.m_6844_(EquipmentSlot.CHEST);
        return GrabpackData.isGrabpack(chestStack) && !GrabpackItem.hasCreativePowers(chestStack);
    }
}
