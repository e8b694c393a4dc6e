/*
 * Runs three checks in a fixed order before a jammer pulse takes effect: the sequence must be
 * active, a hunter must exist in the user's own level, and it must be within range. Each rejection
 * sends its own message and returns through m_19100_ with the stack unchanged and no cooldown
 * started. Only a pulse that passes all three checks calls applyExternalDisruption, applies
 * f_19619_, starts the 900-tick cooldown and may shrink the stack.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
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

/**
 * Survival consumable: within 64 blocks of the live hunter, applies an external disruption and
 * highlights it for 6 seconds. Consumed on successful use only (outside creative); outside the
 * active sequence it is rejected and kept.
 */
public final class JammerPulseItem extends Item {

    /**
     * This is 45 seconds at 20 ticks per second, and it is set only after a successful pulse.
     */
    private static final int USE_COOLDOWN_TICKS = 900;

    public JammerPulseItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                       TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.jammer_pulse.line1"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.jammer_pulse.line2"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                    InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        if (!(level instanceof ServerLevel serverLevel)) {
            // The client returns at once with a true flag; the checks and the effects run only on
            // the server.
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!HuggySurvivalManager.isActive(serverLevel)) {
            player.m_5661_(Component.m_237115_("item.poppyplaytimenew.huggy_survival_only"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        HuggyWuggyEntity hunter = HuggySurvivalManager.getActiveHunter(serverLevel);
        if (hunter == null || hunter.m_9236_() != serverLevel) {
            // This reuses the tracker's no_hunter message, but with a fixed argument of 0 instead
            // of a looked-up respawn delay.
            player.m_5661_(Component.m_237110_("item.poppyplaytimenew.hunter_tracker.no_hunter", 0),
                    true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // The threshold is 64 squared, 4096, compared against m_20280_; a value of exactly 4096
        // still passes because the test is strictly greater.
        if (player.m_20280_(hunter) > 64.0 * 64.0) {
            player.m_5661_(Component.m_237115_("item.poppyplaytimenew.jammer_pulse.too_far"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Both the disruption and the f_19619_ effect are given 120, the six-second pulse length.
        hunter.applyExternalDisruption(120);
        hunter.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, false, false, true));
        player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
        // Only players whose m_150110_().f_35937_ is false lose one item; the cooldown above
        // applies either way.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
