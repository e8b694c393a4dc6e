/*
 * Wearable mask item that, when used with an empty head slot, moves one item from the held stack
 * into that slot and plays a sound, and fails if the slot is occupied. Static helpers test whether
 * a stack is this mask, whether an entity wears one on its head, and where the first one sits in a
 * player's inventory; canToggle combines the last two. On the client the item is drawn by
 * GasMaskItemRenderer through the item extension hook.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GasMaskItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public class GasMaskItem extends Item {
    public GasMaskItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand usedHand) {
        ItemStack held = player.m_21120_(usedHand);
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        // Any item in the head slot, not only another mask, blocks equipping, and m_19100_ is
        // returned with the held stack unchanged.
        if (!head.m_41619_()) {
            return InteractionResultHolder.m_19100_(held);
        }

        // m_255036_(1) makes the one-item stack to equip, and held is shrunk separately, so when
        // f_35937_ is set the player keeps the item and still has one on their head.
        ItemStack equipped = held.m_255036_(1);
        player.m_8061_(EquipmentSlot.HEAD, equipped);
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        // Played at volume 0.85 and pitch 1.12.
        player.m_5496_(SoundEvents.f_11672_, 0.85F, 1.12F);
        return InteractionResultHolder.m_19092_(held, level.m_5776_());
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltipComponents, final TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.gas_mask.line1"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.gas_mask.line2"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.gas_mask.line3"));
    }

    public static boolean isGasMask(ItemStack stack) {
        // The empty check comes first, so an empty stack is never treated as a mask.
        return !stack.m_41619_() && stack.m_150930_(ModItems.GAS_MASK.get());
    }

    public static boolean isWearing(LivingEntity entity) {
        return isGasMask(entity.m_6844_(EquipmentSlot.HEAD));
    }

    /**
     * Scans from index 0 up to m_6643_ and returns the first matching index, or -1 when none is
     * found.
     */
    public static int findInventorySlot(Player player) {
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (isGasMask(inventory.m_8020_(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True if a mask is on the head or found by the inventory scan in findInventorySlot.
     */
    public static boolean canToggle(Player player) {
        return isWearing(player) || findInventorySlot(player) >= 0;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return GasMaskItemRenderer.INSTANCE;
            }
        });
    }
}
