/*
 * Places and clears a light block at a client-chosen position while the player has a grabpack
 * flashlight, a glowby module or a held glowby. ACTIVE_LIGHTS tracks at most one light per player,
 * keyed by UUID. Every packet first removes the previous light; an enabled packet that passes all
 * checks then places a new Blocks.f_152480_ state and records it. A disable packet therefore does
 * only the removal step, and moving the light is a removal followed by a placement.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record CreativeGrabpackLightPacket(boolean enabled, BlockPos pos, int lightLevel) {

    /**
     * This map is only touched inside enqueueWork tasks in handle. Each entry keeps the level
     * together with the position, so removal works on the level where the light was placed even if
     * the player has since changed level.
     */
    private static final Map<UUID, TrackedLight> ACTIVE_LIGHTS = new HashMap<>();
    /**
     * 80 squared (6400), compared with a squared eye-to-centre distance.
     */
    private static final double MAX_DISTANCE_SQR = 80.0D * 80.0D;

    public static void encode(CreativeGrabpackLightPacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.enabled);
        buffer.m_130064_(message.pos);
        buffer.m_130130_(message.lightLevel);
    }

    public static CreativeGrabpackLightPacket decode(FriendlyByteBuf buffer) {
        return new CreativeGrabpackLightPacket(
            buffer.readBoolean(),
            buffer.m_130135_(),
            buffer.m_130242_()
        );
    }

    public static void handle(CreativeGrabpackLightPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            if (!(player.m_9236_() instanceof ServerLevel level)) {
                return;
            }

            // Removal comes before every check, so an enable request that is later rejected (too
            // far, occupied position, no light source) still leaves the player with no light.
            removeTrackedLight(player.m_20148_());
            if (!message.enabled) {
                return;
            }

            if (!player.m_6084_() || player.m_5833_()) {
                return;
            }

            if (!canUseLight(player)) {
                return;
            }

            if (!level.m_46749_(message.pos)) {
                return;
            }

            if (player.m_146892_().m_82557_(Vec3.m_82512_(message.pos)) > MAX_DISTANCE_SQR) {
                return;
            }

            BlockState currentState = level.m_8055_(message.pos);
            // Only states passing m_60795_ are replaced. For anything else at pos the packet
            // does nothing.
            if (!currentState.m_60795_()) {
                return;
            }

            // Clamped to the range 1 to 15: a request for 0 becomes 1, 20 becomes 15 and 7 stays
            // 7.
            int clampedLightLevel = Math.max(1, Math.min(15, message.lightLevel));
            level.m_7731_(
                message.pos,
                Blocks.f_152480_.m_49966_().m_61124_(BlockStateProperties.f_61422_, clampedLightLevel),
                3
            );
            // Stored under the same UUID that removeTrackedLight clears at the start of this
            // player's next packet.
            ACTIVE_LIGHTS.put(player.m_20148_(), new TrackedLight(level, message.pos.m_7949_()));
        });
        context.setPacketHandled(true);
    }

    /**
     * With a grabpack on the chest, only its built-in flashlight or its glowby module counts, and
     * a held glowby is ignored. Without a grabpack, a glowby in either hand (m_21205_ or m_21206_)
     * is enough.
     */
    private static boolean canUseLight(ServerPlayer player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (GrabpackData.isGrabpack(chest)) {
            return GrabpackItem.hasBuiltInFlashlight(chest) || GrabpackData.hasGlowbyModule(chest);
        }

        return player.m_21205_().m_150930_(ModItems.GLOWBY.get())
            || player.m_21206_().m_150930_(ModItems.GLOWBY.get());
    }

    private static void removeTrackedLight(UUID playerId) {
        TrackedLight previous = ACTIVE_LIGHTS.remove(playerId);
        // The entry has already left the map at this point, so when nothing was tracked, or the
        // stored position fails m_46749_, the old light is simply forgotten.
        if (previous == null || !previous.level().m_46749_(previous.pos())) {
            return;
        }

        // The block is removed only if it is still the light block, so anything that replaced the
        // light since it was placed stays where it is.
        if (previous.level().m_8055_(previous.pos()).m_60713_(Blocks.f_152480_)) {
            previous.level().m_7471_(previous.pos(), false);
        }
    }

    /**
     * A placed light and the level it was placed in.
     */
    private record TrackedLight(ServerLevel level, BlockPos pos) {
    }
}
