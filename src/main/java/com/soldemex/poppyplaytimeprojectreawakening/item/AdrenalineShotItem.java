/*
 * Defines an item that, when used on the server while HuggySurvivalManager reports the mode active
 * for that level, applies four timed effects to the player, starts a 700-tick cooldown on this
 * item and removes one from the stack unless the player's f_35937_ ability flag is set. Outside
 * that mode the player gets a message and the m_19100_ result is returned with the stack
 * unchanged. On the client side the method returns at once without touching effects or the stack.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AdrenalineShotItem extends Item {
    /**
     * Cooldown in ticks; at the standard 20 ticks per second 700 is 35 seconds, longer than the
     * 9-second longest effect, so every effect has run out before the item can be used again.
     */
    private static final int USE_COOLDOWN_TICKS = 700;

    public AdrenalineShotItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.adrenaline_shot.line1"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.adrenaline_shot.line2"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        // Only the server applies effects; the client returns m_19092_ with true without checking
        // the mode, so the mode check and the stack change happen once, on the server pass.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!HuggySurvivalManager.isActive(serverLevel)) {
            player.m_5661_(Component.m_237115_("item.poppyplaytimenew.huggy_survival_only"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Durations are 180, 180, 100 and 180 ticks (9, 9, 5 and 9 seconds) with amplifiers 2, 1,
        // 0 and 0; the three trailing booleans are the same for all four effects.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 180, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 180, 1, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 180, 0, false, true, true));
        player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);

        // The stack shrinks only when f_35937_ is false, so with the flag set the item is kept,
        // but the cooldown above has still been applied.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
