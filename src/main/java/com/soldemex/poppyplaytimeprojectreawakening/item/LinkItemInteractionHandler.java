/*
 * Catches right-clicks on blocks at the highest Forge priority and, when the clicking hand holds
 * ModItems.LINK, passes the click to LinkItem.handleUseOn. Any result other than PASS cancels the
 * event and records that result, so later listeners and the block's own use don't also run. A PASS
 * result leaves the event untouched.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the FORGE bus under the mod id poppyplaytimenew, the same namespace ModNetwork
 * uses for its channel name.
 */
@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LinkItemInteractionHandler {
    private LinkItemInteractionHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        var player = event.getEntity();
        // The main-hand link already handles the click; skip the duplicate off-hand event
        if (event.getHand() == InteractionHand.OFF_HAND && player.m_21205_().m_150930_(ModItems.LINK.get())) {
            return;
        }

        // Reads the stack for whichever hand fired this event. After the guard above, an off-hand
        // event gets here only when the stack checked there is not a link.
        var held = player.m_21120_(event.getHand());
        if (!held.m_150930_(ModItems.LINK.get())) {
            return;
        }

        Level level = event.getLevel();
        // handleUseOn gets the held stack itself, so any change it makes to that stack applies to
        // the player's real item.
        InteractionResult result = LinkItem.handleUseOn(level, event.getPos(), held, player);
        if (result == InteractionResult.PASS) {
            return;
        }

        // Setting the cancellation result as well as canceling makes the click report
        // handleUseOn's outcome, for example FAIL, instead of leaving it unset.
        event.setCanceled(true);
        event.setCancellationResult(result);
    }
}
