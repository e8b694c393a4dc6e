/*
 * Glowby item that attaches itself as a module to a grabpack, either when used while a grabpack
 * without the module is worn in the chest slot, or when clicked onto a grabpack stack in an
 * inventory slot, which is handed to GrabpackItem.tryAttachGlowby. The module flag lives on the
 * grabpack stack and is read and written through GrabpackData. With no grabpack to attach to, or
 * one that already has the module, using the item only shows a message. On the client it is drawn
 * by GrabpackItemRenderer.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class GlowbyItem extends Item {
    public GlowbyItem(final Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
                        List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.glowby.line1"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.glowby.line2"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.glowby.line3"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // The no-grabpack case and the already-attached case share one message, and the stack
        // comes back unchanged, so no item is used up.
        if (!GrabpackData.isGrabpack(chest) || GrabpackData.hasGlowbyModule(chest)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.poppyplaytimenew.glowby_standalone"), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Only the side where f_46443_ is false sets the module and shrinks the stack, so the
        // change happens once; when f_35937_ is set the item is kept while the module is still
        // added.
        if (!level.f_46443_) {
            GrabpackData.setGlowbyModule(chest, true);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            player.m_5661_(Component.m_237115_("message.poppyplaytimenew.glowby_attached"), true);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public boolean m_142207_(ItemStack glowbyStack, Slot slot, ClickAction clickAction, Player player) {
        // Returns false, leaving normal slot handling in place, for an empty stack or for a click
        // action that is neither PRIMARY nor SECONDARY.
        if (glowbyStack.m_41619_() || clickAction != ClickAction.SECONDARY && clickAction != ClickAction.PRIMARY) return false;
        ItemStack target = slot.m_7993_();
        // Only a grabpack in the clicked slot is handled; the boolean from tryAttachGlowby is
        // returned as this method's result.
        if (!GrabpackData.isGrabpack(target)) return false;
        return GrabpackItem.tryAttachGlowby(target, glowbyStack, slot, player);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void initializeClient(final Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return GrabpackItemRenderer.INSTANCE;
            }
        });
    }
}
