/*
 * Item that keeps a list of pending block positions in its stack's NBT under the PendingTargets
 * key, with static helpers to read, toggle and clear that list; the block interaction handler
 * calls them to collect targets before binding. The tooltip shows three fixed lines plus the
 * current pending count. Writes go through writePendingTargets, which removes the key when the
 * list becomes empty, so an absent key and an empty list mean the same thing.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class BreakDetectorToolItem extends Item {
    private static final String PENDING_TARGETS = "PendingTargets";

    public BreakDetectorToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.break_detector_tool.line1"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.break_detector_tool.line2"));
        tooltipComponents.add(Component.m_237115_("tooltip.poppyplaytimenew.break_detector_tool.line3"));
        int pendingCount = getPendingTargets(stack).size();
        tooltipComponents.add(Component.m_237110_(
                "tooltip.poppyplaytimenew.break_detector_tool.pending",
                pendingCount
        ));
    }

    public static List<BlockPos> getPendingTargets(ItemStack stack) {
        List<BlockPos> pendingTargets = new ArrayList<>();
        // Builds a new mutable list on every call; with no tag or no key it is empty, and
        // togglePendingTarget edits this copy and writes it back.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(PENDING_TARGETS)) {
            return pendingTargets;
        }

        // 10 = compound tag type
        ListTag listTag = tag.m_128437_(PENDING_TARGETS, 10);
        for (int i = 0; i < listTag.size(); i++) {
            pendingTargets.add(NbtUtils.m_129239_(listTag.m_128728_(i)));
        }
        return pendingTargets;
    }

    public static boolean togglePendingTarget(ItemStack stack, BlockPos targetPos) {
        List<BlockPos> pendingTargets = getPendingTargets(stack);
        // remove relies on BlockPos equality, so clicking a pending position again drops it; a new
        // position is appended at the end, so this method never adds a duplicate and keeps the
        // order of selection.
        boolean removed = pendingTargets.remove(targetPos);
        if (!removed) {
            pendingTargets.add(targetPos.m_7949_());
        }
        writePendingTargets(stack, pendingTargets);
        return !removed;
    }

    public static void clearPendingTargets(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // When the stack has no tag nothing is created; only the PendingTargets key is removed,
        // and other tag data stays.
        if (tag != null) {
            tag.m_128473_(PENDING_TARGETS);
        }
    }

    private static void writePendingTargets(ItemStack stack, List<BlockPos> pendingTargets) {
        if (pendingTargets.isEmpty()) {
            clearPendingTargets(stack);
            return;
        }

        ListTag listTag = new ListTag();
        for (BlockPos targetPos : pendingTargets) {
            listTag.add(NbtUtils.m_129224_(targetPos));
        }
        // m_41784_ is used here rather than m_41783_, so a tag exists even on a stack that had
        // none; the whole list is rewritten each time.
        stack.m_41784_().m_128365_(PENDING_TARGETS, listTag);
    }
}
