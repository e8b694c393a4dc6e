/*
 * Reports on the hunter of the sequence tracked by HuggySurvivalManager, doing all its work on the
 * server. Each use checks, in order, that the sequence is active and that an active hunter lives
 * in the user's own level. If there is no such hunter, it reports the respawn delay in seconds.
 * Otherwise it applies f_19619_ to the hunter and reports the rounded distance and the level read
 * from HuggySurvivalState. Only the inactive rejection skips the 40-tick cooldown.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalManager;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalState;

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
 * While the survival sequence is active: highlights the current hunter for 4s and reports its
 * distance and the current level. Without a hunter, reports the time until it respawns.
 */
public final class HunterTrackerItem extends Item {

    /**
     * This is two seconds at the standard 20 ticks per second, and it is set only after one of the
     * two reports has been sent.
     */
    private static final int USE_COOLDOWN_TICKS = 40;

    public HunterTrackerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                       TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.hunter_tracker.line1"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.hunter_tracker.line2"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                    InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        // The client returns at once with a true flag; all checks and messages happen on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // Outside the sequence, the use is rejected through m_19100_ and no cooldown starts, so
        // the player can retry right away.
        if (!HuggySurvivalManager.isActive(serverLevel)) {
            player.m_5661_(Component.m_237115_("item.poppyplaytimenew.hunter_tracker.inactive"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        HuggyWuggyEntity hunter = HuggySurvivalManager.getActiveHunter(serverLevel);
        // A hunter that lives in a different level is treated the same as having no hunter.
        if (hunter == null || hunter.m_9236_() != serverLevel) {
            int respawnTicks = HuggySurvivalManager.getRespawnDelayTicks(serverLevel);
            // Integer division by 20 truncates the delay to whole seconds and Math.max clamps it
            // at 0: 250 ticks shows 12, and -30 ticks gives -1, which shows as 0.
            player.m_5661_(Component.m_237110_(
                    "item.poppyplaytimenew.hunter_tracker.no_hunter",
                    Math.max(0, respawnTicks / 20)), true);
        } else {
            // The effect lasts 80 ticks at amplifier 0, which is the four-second highlight.
            hunter.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0, false, false, true));
            // Math.round turns the float from m_20270_ into an int: 12.5 becomes 13 and 12.4
            // becomes 12.
            int distance = Math.round(player.m_20270_(hunter));
            // The level value comes from HuggySurvivalState for this ServerLevel, not from the
            // manager.
            int levelValue = HuggySurvivalState.get(serverLevel).getCurrentLevel();
            player.m_5661_(Component.m_237110_("item.poppyplaytimenew.hunter_tracker.report",
                    distance, levelValue), true);
        }
        // Both the respawn branch and the report branch reach this cooldown.
        player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
