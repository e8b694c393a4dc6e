/*
 * Intercepts left and right clicks on blocks at highest priority when the player holds the break
 * detector tool, driving a two-step binding workflow. Left clicks toggle positions into a pending
 * list stored on the held stack through BreakDetectorToolItem, or remove a position already
 * watched in BreakDetectorState, or, when m_6144_ is true, clear both the watches at that position
 * and the whole pending list. A right click then binds every pending position in a loaded chunk to
 * the clicked block through BreakDetectorState.addMappings and empties the pending list. Every
 * click handled with the tool cancels the event, so the normal block interaction does not run.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.server.BreakDetectorState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BreakDetectorToolInteractionHandler {
    private BreakDetectorToolInteractionHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(final PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        // The off-hand event returns early when m_21205_ already holds the tool, so a player
        // holding the tool is not handled a second time for the off hand.
        if (event.getHand() == InteractionHand.OFF_HAND
                && player.m_21205_().m_150930_(ModItems.BREAK_DETECTOR_TOOL.get())) {
            return;
        }

        ItemStack held = player.m_21120_(event.getHand());
        if (!held.m_150930_(ModItems.BREAK_DETECTOR_TOOL.get())) {
            return;
        }

        Level level = event.getLevel();
        // This m_7949_ form of the position is what gets stored and compared, both in the state
        // and in the stack's pending list.
        BlockPos clickedPos = event.getPos().m_7949_();
        // On the client the click is cancelled and nothing else happens; state changes and
        // messages come only from the server pass.
        if (!(level instanceof ServerLevel serverLevel)) {
            event.setCanceled(true);
            return;
        }

        BreakDetectorState state = BreakDetectorState.get(serverLevel);
        // When m_6144_ is true, every mapping watching this position is removed and the whole
        // pending list is discarded, whether or not anything was removed; the message carries the
        // count from removeWatchedBlock, so 3 removed entries show the cleared message with 3.
        if (player.m_6144_()) {
            int removed = state.removeWatchedBlock(level.m_46472_(), clickedPos);
            BreakDetectorToolItem.clearPendingTargets(held);
            if (removed > 0) {
                player.m_5661_(Component.m_237110_(
                        "item.poppyplaytimenew.break_detector_tool.cleared",
                        removed
                ), true);
            } else {
                player.m_5661_(Component.m_237115_(
                        "item.poppyplaytimenew.break_detector_tool.nothing_to_clear"
                ), true);
            }
            event.setCanceled(true);
            return;
        }

        // A position that is already watched is unbound instead of being toggled into the pending
        // list; the stack's pending list is left as it is in this branch.
        if (state.hasWatchedBlock(level.m_46472_(), clickedPos)) {
            int removed = state.removeWatchedBlock(level.m_46472_(), clickedPos);
            player.m_5661_(Component.m_237110_(
                    "item.poppyplaytimenew.break_detector_tool.removed",
                    removed,
                    clickedPos.m_123341_(),
                    clickedPos.m_123342_(),
                    clickedPos.m_123343_()
            ), true);
            event.setCanceled(true);
            return;
        }

        // Otherwise the position flips in the stack's pending list: true means it was just added,
        // false that it was already pending and got removed, and that choice picks the message
        // key.
        boolean selected = BreakDetectorToolItem.togglePendingTarget(held, clickedPos);
        player.m_5661_(Component.m_237110_(
                selected
                        ? "item.poppyplaytimenew.break_detector_tool.selected"
                        : "item.poppyplaytimenew.break_detector_tool.unselected",
                clickedPos.m_123341_(),
                clickedPos.m_123342_(),
                clickedPos.m_123343_()
        ), true);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (event.getHand() == InteractionHand.OFF_HAND
                && player.m_21205_().m_150930_(ModItems.BREAK_DETECTOR_TOOL.get())) {
            return;
        }

        ItemStack held = player.m_21120_(event.getHand());
        if (!held.m_150930_(ModItems.BREAK_DETECTOR_TOOL.get())) {
            return;
        }

        Level level = event.getLevel();
        // On the client the click is cancelled with SUCCESS and stops here, leaving the binding to
        // the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        List<BlockPos> pendingTargets = BreakDetectorToolItem.getPendingTargets(held);
        // With nothing pending, the click is still consumed and only a message is shown.
        if (pendingTargets.isEmpty()) {
            player.m_5661_(Component.m_237115_(
                    "item.poppyplaytimenew.break_detector_tool.no_targets"
            ), true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // blockIds and validTargets are filled in step, so entry i of one belongs to entry i of
        // the other when both are passed to addMappings.
        List<String> blockIds = new ArrayList<>();
        List<BlockPos> validTargets = new ArrayList<>();
        for (BlockPos targetPos : pendingTargets) {
            // Targets in unloaded chunks are skipped
            if (!serverLevel.m_46749_(targetPos)) {
                continue;
            }

            validTargets.add(targetPos);
            // The id recorded is the registry key of the block standing at the target at bind
            // time.
            blockIds.add(BuiltInRegistries.f_256975_.m_7981_(serverLevel.m_8055_(targetPos).m_60734_()).toString());
        }

        // If every pending target was in an unloaded chunk the list is cleared anyway, so those
        // positions are dropped rather than kept for a later try.
        if (validTargets.isEmpty()) {
            BreakDetectorToolItem.clearPendingTargets(held);
            player.m_5661_(Component.m_237115_(
                    "item.poppyplaytimenew.break_detector_tool.no_valid_targets"
            ), true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        BreakDetectorState state = BreakDetectorState.get(serverLevel);
        // The same dimension key is passed for the targets and for the clicked block, so each
        // binding links positions within the one level where the click happened.
        state.addMappings(level.m_46472_(), validTargets, blockIds, level.m_46472_(), event.getPos().m_7949_());
        // Skipped unloaded targets are lost with this clear, and the message counts only
        // validTargets: 5 pending with 2 unloaded reports 3.
        BreakDetectorToolItem.clearPendingTargets(held);

        player.m_5661_(Component.m_237110_(
                "item.poppyplaytimenew.break_detector_tool.bound",
                validTargets.size(),
                event.getPos().m_123341_(),
                event.getPos().m_123342_(),
                event.getPos().m_123343_()
        ), true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
