package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Opens the Huggy survival settings. Use on the client only asks the server; the server answers a
 * creative or operator player with the current settings, and that answer opens
 * HuggySurvivalSettingsScreen. Anyone else's request is dropped.
 */
public final class EventToolItem extends Item {
    public EventToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        // The request is sent only where level.f_46443_ is true; the server side does nothing.
        if (level.f_46443_) {
            ModNetwork.sendHuggySurvivalOpenRequest();
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
