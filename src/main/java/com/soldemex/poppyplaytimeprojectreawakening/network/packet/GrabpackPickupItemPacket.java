/*
 * Client-to-server message asking the server to pull a dropped item entity, named only by its int
 * entity id, into the sender's inventory. encode and decode write and read that one int. handle
 * queues the work on the main thread. It stops early for a bad sender, a chest item that is not a
 * grabpack, a target that is not an item entity, or a target out of range. Otherwise it moves what
 * fits, then removes or shrinks the entity and plays a sound.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record GrabpackPickupItemPacket(int entityId) {

    public static void encode(GrabpackPickupItemPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
    }

    public static GrabpackPickupItemPacket decode(FriendlyByteBuf buffer) {
        return new GrabpackPickupItemPacket(buffer.m_130242_());
    }

    public static void handle(GrabpackPickupItemPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null || !context.getSender().m_6084_() || context.getSender().m_5833_()) {
                return;
            }

            ItemStack chest = context.getSender().m_6844_(EquipmentSlot.CHEST);
            if (!GrabpackData.isGrabpack(chest)) {
                return;
            }

            Entity entity = context.getSender().m_9236_().m_6815_(message.entityId);
            // A null entity from an unknown id fails the instanceof test, so it is ignored the
            // same way as a non-item entity.
            if (!(entity instanceof ItemEntity itemEntity) || !itemEntity.m_6084_()) {
                return;
            }

            // The squared bound is 80 * 80 = 6400, so an item 80 blocks away passes and one 81
            // away (6561) is refused.
            if (context.getSender().m_20280_(itemEntity) > 80.0D * 80.0D) {
                return;
            }

            // Insert a copy so the leftover count tells how much was picked up
            ItemStack stack = itemEntity.m_32055_().m_41777_();
            int initial = stack.m_41613_();
            context.getSender().m_150109_().m_36054_(stack);
            // Example: a copy of 64 with room for 40 leaves 24, so picked is 40. A full inventory
            // leaves 64 and picked is 0, which returns with the entity untouched.
            int picked = initial - stack.m_41613_();
            if (picked <= 0) {
                return;
            }

            context.getSender().f_36096_.m_38946_();
            // An emptied copy means everything fit, so the entity is removed; otherwise the entity
            // keeps the leftover stack.
            if (stack.m_41619_()) {
                itemEntity.m_146870_();
            } else {
                itemEntity.m_32045_(stack);
            }

            // For pitch, the difference of two random draws is scaled by 0.7, offset by 1 and
            // doubled, so equal draws give exactly 2.0.
            context.getSender().m_9236_().m_6263_(null, context.getSender().m_20185_(), context.getSender().m_20186_(), context.getSender().m_20189_(),
                    SoundEvents.f_12019_, SoundSource.PLAYERS, 0.2F,
                    ((context.getSender().m_217043_().m_188501_() - context.getSender().m_217043_().m_188501_()) * 0.7F + 1.0F) * 2.0F);
        });
        context.setPacketHandled(true);
    }
}
