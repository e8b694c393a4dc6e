/*
 * Implements a linking tool that wires circuit nodes together by clicking them in turn. The nodes
 * are hand scanners, power sockets, puzzle towers, battery slots and conductive panels.
 * handleUseOn first reads the current selection, from the player's persistent data or else from
 * the stack tag. It then selects, cancels, unlinks, pairs two nodes, links a node to a target, or
 * targets any other clicked block. Pairs (scanner–scanner and socket–socket) and targets are
 * written into the node block entities through setPair and setTarget, and puzzle towers also
 * record a back-pointer to their source. A chain of towers that runs from an output socket to an
 * input socket causes those two sockets to be paired, and breaking the chain unpairs them again.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The item holds no state of its own; the selection lives in NBT on the stack and in the player's
 * persistent data, and every helper is static.
 */
public final class LinkItem extends Item {

    /**
     * Shared key for the selected position, used both in the stack tag and in the per-player
     * link-state compound.
     */
    private static final String SELECTED_SCANNER_POS = "SelectedScannerPos";
    /**
     * Dimension id string stored next to the selection; the player-aware reads ignore a selection
     * whose dimension differs from the player's current one.
     */
    private static final String SELECTED_DIMENSION = "SelectedDimension";
    /**
     * Key of the compound in player persistent data that holds the selection; when it holds a
     * position, it takes precedence over the copy on the stack.
     */
    private static final String PLAYER_LINK_STATE = "poppyplaytimenew_link_state";

    public LinkItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.link"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.link.step1"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.link.step2"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.link.step3"));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Forwards the context's level, clicked position, stack and player to the static handler;
        // the player may be null, and every branch of handleUseOn tolerates that.
        return handleUseOn(context.m_43725_(), context.m_8083_(), context.m_43722_(), context.m_43723_());
    }

    /**
     * Decision order: drop a stale selection; then, for a clicked node, try unlink, select,
     * cancel, target link and pair in that order; otherwise, with a selection, make the clicked
     * block its target. PASS is returned only when the clicked block is not a node and nothing is
     * selected.
     */
    public static InteractionResult handleUseOn(Level level, BlockPos clickedPos, ItemStack stack, Player player) {
        BlockEntity clickedNode = getLinkableNode(level, clickedPos);
        BlockPos selectedPos = getSelectedLinkPos(player, stack);

        // A selection is dropped when level.m_46749_ reports true for its position and no linkable
        // node sits there any more; when m_46749_ is false, the selection is kept as is.
        if (selectedPos != null && level.m_46749_(selectedPos) && getLinkableNode(level, selectedPos) == null) {
            clearSelectedLinkPos(player, stack);
            selectedPos = null;
        }

        if (clickedNode != null) {
            // When player.m_6144_() holds, clicking any node unlinks that node and its pair and
            // drops the selection, whatever was selected before.
            if (player != null && player.m_6144_()) {
                // Per the comment below, only the server changes the nodes, while both sides
                // update the selection so that they stay in step.
                if (!level.f_46443_) {
                    clearCircuit(level, clickedNode);
                }
                clearSelectedLinkPos(player, stack);
                notify(level, player, "node_unlink", clickedPos);
                return InteractionResult.m_19078_(level.f_46443_);
            }

            // The first click on a node only records it as the selection.
            if (selectedPos == null) {
                setSelectedLinkPos(player, stack, clickedPos);
                notify(level, player, "node_select", clickedPos);
                return InteractionResult.m_19078_(level.f_46443_);
            }

            // Clicking the already selected node a second time cancels the selection.
            if (selectedPos.equals(clickedPos)) {
                clearSelectedLinkPos(player, stack);
                notify(level, player, "node_cancel", clickedPos);
                return InteractionResult.m_19078_(level.f_46443_);
            }

            // Fetched again because the stale check above runs only when m_46749_ reports true, so
            // a selection that has lost its node can still reach this point.
            BlockEntity selectedNode = getLinkableNode(level, selectedPos);
            if (selectedNode == null) {
                clearSelectedLinkPos(player, stack);
                notify(level, player, "node_missing", selectedPos);
                return InteractionResult.FAIL;
            }

            // Target links are checked before pairing. For example, a selected tower followed by a
            // clicked non-green input socket takes this branch and never reaches canPair.
            if (shouldTreatAsTargetLink(selectedNode, clickedNode)) {
                // The server makes the links; the client, which shows the message, only works out
                // whether this link will pair the chain's sockets.
                boolean completedSocketPair = level.f_46443_
                        ? chainOutputToPair(level, selectedNode, clickedNode) != null
                        : linkCircuitNodes(level, selectedNode, clickedNode);
                // Linking into a tower makes that tower the new selection, so towers can be
                // chained by clicking them one after another; any other target ends the selection.
                if (clickedNode instanceof PuzzleTowerBlockEntity) {
                    setSelectedLinkPos(player, stack, clickedPos);
                } else {
                    clearSelectedLinkPos(player, stack);
                }
                notify(level, player, completedSocketPair ? "node_pair_ready" : "target_link", clickedPos);
                return InteractionResult.m_19078_(level.f_46443_);
            }

            // Only scanner–scanner pairs, and socket–socket pairs allowed by canLinkTo, get past
            // this check.
            if (!canPair(selectedNode, clickedNode)) {
                notify(level, player, "node_incompatible", clickedPos);
                return InteractionResult.FAIL;
            }

            if (!level.f_46443_) {
                relinkCircuit(level, selectedNode, clickedNode);
            }
            // After pairing, the clicked node stays selected, so it can be used straight away as
            // the start of a further link.
            setSelectedLinkPos(player, stack, clickedPos);
            notify(level, player, "node_pair_ready", clickedPos);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // A non-node block clicked while something is selected becomes the selected node's target;
        // the position need not hold any block entity.
        if (selectedPos != null) {
            BlockEntity selectedNode = getLinkableNode(level, selectedPos);
            if (selectedNode == null) {
                clearSelectedLinkPos(player, stack);
                notify(level, player, "node_missing", selectedPos);
                return InteractionResult.FAIL;
            }

            if (!level.f_46443_) {
                setCircuitTarget(level, selectedNode, clickedPos);
            }
            clearSelectedLinkPos(player, stack);
            notify(level, player, "target_link", clickedPos);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        return InteractionResult.PASS;
    }

    /**
     * True only when pos is non-null and holds one of the five node block entity types.
     */
    public static boolean isLinkableNode(Level level, @Nullable BlockPos pos) {
        return getLinkableNode(level, pos) != null;
    }

    @Nullable
    public static BlockPos getPairedLinkPos(Level level, @Nullable BlockPos pos) {
        BlockEntity node = getLinkableNode(level, pos);
        if (node == null) {
            return null;
        }
        BlockEntity paired = getPairedNode(level, node);
        return paired != null ? paired.m_58899_().m_7949_() : null;
    }

    @Nullable
    public static BlockPos getResolvedTargetPos(Level level, @Nullable BlockPos pos) {
        BlockEntity node = getLinkableNode(level, pos);
        if (node == null) {
            return null;
        }
        return resolveSharedTarget(level, node, node);
    }

    /**
     * Accepts exactly the two kinds of link that handleUseOn makes between two nodes, target link
     * or pair; the order of the two checks does not change the boolean result.
     */
    public static boolean canPairNodes(Level level, @Nullable BlockPos firstPos, @Nullable BlockPos secondPos) {
        BlockEntity firstNode = getLinkableNode(level, firstPos);
        BlockEntity secondNode = getLinkableNode(level, secondPos);
        return firstNode != null && secondNode != null && (canPair(firstNode, secondNode) || shouldTreatAsTargetLink(firstNode, secondNode));
    }

    /**
     * Reads only the stack tag and does no dimension check; an empty stack or one without a tag
     * gives null.
     */
    public static BlockPos getSelectedLinkPos(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return null;
        }

        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(SELECTED_SCANNER_POS) ? NbtUtils.m_129239_(tag.m_128469_(SELECTED_SCANNER_POS)) : null;
    }

    /**
     * When the player compound holds a position, it decides the result alone: a dimension mismatch
     * gives null, with no fallback to the stack. The stack is consulted only when the player has
     * nothing stored, and its tag must then carry a matching SELECTED_DIMENSION. A position
     * written by the stack-only setter is therefore ignored here unless a dimension is already
     * present.
     */
    public static BlockPos getSelectedLinkPos(Player player, ItemStack stack) {
        if (player == null) {
            return getSelectedLinkPos(stack);
        }

        // 10 is the compound tag type id
        CompoundTag root = player.getPersistentData().m_128469_(PLAYER_LINK_STATE);
        if (root.m_128425_(SELECTED_SCANNER_POS, 10)) {
            return player.m_9236_().m_46472_().m_135782_().toString().equals(root.m_128461_(SELECTED_DIMENSION))
                    ? NbtUtils.m_129239_(root.m_128469_(SELECTED_SCANNER_POS))
                    : null;
        }

        // m_41783_ is reached only after m_41782_ is true, through the short-circuit of &&.
        return stack.m_41782_() && player.m_9236_().m_46472_().m_135782_().toString().equals(stack.m_41783_().m_128461_(SELECTED_DIMENSION))
                ? getSelectedLinkPos(stack)
                : null;
    }

    /**
     * Writes only the position; any existing dimension key is left as it was.
     */
    public static void setSelectedLinkPos(ItemStack stack, BlockPos pos) {
        stack.m_41784_().m_128365_(SELECTED_SCANNER_POS, NbtUtils.m_129224_(pos));
    }

    /**
     * The stack always receives the position; with a player, the dimension is added to the stack
     * and both values go into the player's compound, which later reads prefer.
     */
    public static void setSelectedLinkPos(Player player, ItemStack stack, BlockPos pos) {
        setSelectedLinkPos(stack, pos);

        if (player == null) {
            return;
        }

        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        stack.m_41784_().m_128359_(SELECTED_DIMENSION, dimension);

        CompoundTag root = player.getPersistentData().m_128469_(PLAYER_LINK_STATE);
        root.m_128365_(SELECTED_SCANNER_POS, NbtUtils.m_129224_(pos));
        root.m_128359_(SELECTED_DIMENSION, dimension);
        // Writes the compound back explicitly, so the selection is stored even when m_128469_
        // returned a new compound that was not yet attached to the persistent data.
        player.getPersistentData().m_128365_(PLAYER_LINK_STATE, root);
    }

    /**
     * Removes both keys but keeps the tag itself, even when it is left empty.
     */
    public static void clearSelectedLinkPos(ItemStack stack) {
        if (!stack.m_41782_()) {
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(SELECTED_SCANNER_POS);
            tag.m_128473_(SELECTED_DIMENSION);
        }
    }

    public static void clearSelectedLinkPos(Player player, ItemStack stack) {
        clearSelectedLinkPos(stack);

        if (player == null) {
            return;
        }

        CompoundTag persistentData = player.getPersistentData();
        // A player with no link-state compound has nothing to clear, so the method returns before
        // touching the persistent data.
        if (!persistentData.m_128425_(PLAYER_LINK_STATE, 10)) {
            return;
        }

        CompoundTag root = persistentData.m_128469_(PLAYER_LINK_STATE);
        root.m_128473_(SELECTED_SCANNER_POS);
        root.m_128473_(SELECTED_DIMENSION);
        // An emptied compound is removed entirely; one with other keys left is written back.
        if (root.m_128456_()) {
            persistentData.m_128473_(PLAYER_LINK_STATE);
        } else {
            persistentData.m_128365_(PLAYER_LINK_STATE, root);
        }
    }

    /**
     * The Scanner-named methods are plain aliases for the Link-named ones and behave the same way.
     */
    public static BlockPos getSelectedScannerPos(ItemStack stack) {
        return getSelectedLinkPos(stack);
    }

    public static BlockPos getSelectedScannerPos(Player player, ItemStack stack) {
        return getSelectedLinkPos(player, stack);
    }

    public static void setSelectedScannerPos(ItemStack stack, BlockPos pos) {
        setSelectedLinkPos(stack, pos);
    }

    public static void setSelectedScannerPos(Player player, ItemStack stack, BlockPos pos) {
        setSelectedLinkPos(player, stack, pos);
    }

    public static void clearSelectedScannerPos(ItemStack stack) {
        clearSelectedLinkPos(stack);
    }

    public static void clearSelectedScannerPos(Player player, ItemStack stack) {
        clearSelectedLinkPos(player, stack);
    }

    @Nullable
    private static BlockEntity getLinkableNode(Level level, BlockPos pos) {
        if (pos == null) {
            return null;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof HandScannerBlockEntity
                || blockEntity instanceof PowerSocketBlockEntity
                || blockEntity instanceof PuzzleTowerBlockEntity
                || blockEntity instanceof BatterySlotBlockEntity
                || blockEntity instanceof ConductivePanelBlockEntity) {
            return blockEntity;
        }
        return null;
    }

    /**
     * Two scanners always pair, sockets leave the decision to canLinkTo, and mixed types never
     * pair.
     */
    private static boolean canPair(BlockEntity a, BlockEntity b) {
        if (a instanceof HandScannerBlockEntity && b instanceof HandScannerBlockEntity) {
            return true;
        }

        if (a instanceof PowerSocketBlockEntity leftSocket && b instanceof PowerSocketBlockEntity rightSocket) {
            return leftSocket.canLinkTo(rightSocket);
        }
        return false;
    }

    /**
     * Case order: a selected panel always gives a target link; a battery slot at either end does
     * too; a selected tower targets another tower or a non-green input socket; a non-green output
     * socket targets a tower. For example, an output socket clicking a tower gives true, while the
     * same socket clicking another socket gives false and goes on to canPair.
     */
    private static boolean shouldTreatAsTargetLink(BlockEntity selected, BlockEntity clicked) {
        if (selected instanceof ConductivePanelBlockEntity) {
            return true;
        }
        if (selected instanceof BatterySlotBlockEntity || clicked instanceof BatterySlotBlockEntity) {
            return true;
        }
        if (selected instanceof PuzzleTowerBlockEntity) {
            return clicked instanceof PuzzleTowerBlockEntity
                    || (clicked instanceof PowerSocketBlockEntity socket && socket.isInputVariant() && !socket.isGreenVariant());
        }
        return clicked instanceof PuzzleTowerBlockEntity
                && selected instanceof PowerSocketBlockEntity socket
                && socket.isOutputVariant()
                && !socket.isGreenVariant();
    }

    /**
     * The pair is fetched before disconnecting, because disconnectNode erases the pair position
     * that getPairedNode reads.
     */
    private static void clearCircuit(Level level, BlockEntity blockEntity) {
        BlockEntity pairedNode = getPairedNode(level, blockEntity);
        disconnectNode(level, blockEntity);
        if (pairedNode != null) {
            disconnectNode(level, pairedNode);
        }
    }

    /**
     * After relinking, sockets keep their own separate targets, while two scanners both adopt one
     * shared target.
     */
    private static void relinkCircuit(Level level, BlockEntity first, BlockEntity second) {
        if (first instanceof PowerSocketBlockEntity || second instanceof PowerSocketBlockEntity) {
            // The targets are saved first, because clearCircuit wipes them through
            // clearNodeConnections.
            BlockPos firstTarget = getTargetPos(first);
            BlockPos secondTarget = getTargetPos(second);
            clearCircuit(level, first);
            clearCircuit(level, second);
            setPair(first, second.m_58899_());
            setPair(second, first.m_58899_());
            setTarget(first, firstTarget);
            setTarget(second, secondTarget);
            // clearCircuit also detached any tower that recorded these sockets as its source, so
            // the tower back-pointers are written again for the restored targets.
            restoreTargetSource(level, first);
            restoreTargetSource(level, second);
            return;
        }

        // Resolved before clearing for the same reason. For example, if first has no target and
        // its old pair targets T, both new partners end up targeting T.
        BlockPos sharedTarget = resolveSharedTarget(level, first, second);
        clearCircuit(level, first);
        clearCircuit(level, second);

        setPair(first, second.m_58899_());
        setPair(second, first.m_58899_());
        setTarget(first, sharedTarget);
        setTarget(second, sharedTarget);
    }

    /**
     * The old target tower's back-pointer is detached first. Only scanners pass the new target on
     * to their pair, so a socket's partner keeps its own target.
     */
    private static void setCircuitTarget(Level level, BlockEntity blockEntity, @Nullable BlockPos targetPos) {
        detachTargetSource(level, blockEntity);
        setTarget(blockEntity, targetPos);
        BlockEntity pairedNode = getPairedNode(level, blockEntity);
        if (pairedNode != null && blockEntity instanceof HandScannerBlockEntity) {
            setTarget(pairedNode, targetPos);
        }
    }

    /**
     * Returns true only when a tower linking to an input socket completes a chain and the chain's
     * output socket gets paired. Order: free the target tower from its previous source, detach the
     * source's old target, then point the source at the target.
     */
    private static boolean linkCircuitNodes(Level level, BlockEntity sourceNode, BlockEntity targetNode) {
        if (targetNode instanceof PuzzleTowerBlockEntity targetTower) {
            detachTowerSource(level, targetTower);
        }
        detachTargetSource(level, sourceNode);
        setTarget(sourceNode, targetNode.m_58899_());
        // A target tower gets a back-pointer to the source and never completes a socket pair here,
        // so the result is false.
        if (targetNode instanceof PuzzleTowerBlockEntity targetTower) {
            targetTower.setLinkedSource(sourceNode.m_58899_());
            return false;
        }
        PowerSocketBlockEntity outputSocket = chainOutputToPair(level, sourceNode, targetNode);
        if (outputSocket != null) {
            // chainOutputToPair returns non-null only when targetNode is a PowerSocketBlockEntity,
            // so the cast always holds.
            linkSocketPairPreservingTargets(level, outputSocket, (PowerSocketBlockEntity) targetNode);
            return true;
        }
        return false;
    }

    // The output socket that linking this tower to this input socket pairs with it, or null; read
    // without changing any node, so the client can tell as well as the server.
    @Nullable
    private static PowerSocketBlockEntity chainOutputToPair(Level level, BlockEntity sourceNode, BlockEntity targetNode) {
        if (sourceNode instanceof PuzzleTowerBlockEntity sourceTower
                && targetNode instanceof PowerSocketBlockEntity inputSocket
                && inputSocket.isInputVariant()
                && !inputSocket.isGreenVariant()) {
            PowerSocketBlockEntity outputSocket = findChainOutputSocket(level, sourceTower);
            if (outputSocket != null && outputSocket.canLinkTo(inputSocket)) {
                return outputSocket;
            }
        }
        return null;
    }

    // Walks tower sources backwards until the output socket feeding the chain is reached.
    @Nullable
    private static PowerSocketBlockEntity findChainOutputSocket(Level level, PuzzleTowerBlockEntity tailTower) {
        // visited stops the walk on a cycle of towers, for example A sourced by B and B sourced by
        // A, and returns null instead of looping.
        Set<BlockPos> visited = new HashSet<>();
        BlockEntity currentNode = tailTower;
        while (currentNode instanceof PuzzleTowerBlockEntity currentTower) {
            if (!visited.add(currentTower.m_58899_().m_7949_())) {
                return null;
            }

            BlockPos sourcePos = currentTower.getLinkedSourcePos();
            BlockEntity sourceNode = getLinkableNode(level, sourcePos);
            // A link counts only when both sides agree: the source must still target this tower,
            // so a stale back-pointer ends the walk with null.
            if (sourceNode == null || !currentTower.m_58899_().equals(getTargetPos(sourceNode))) {
                return null;
            }
            if (sourceNode instanceof PowerSocketBlockEntity socket) {
                // An input socket or a green socket as the source ends the walk with no result.
                return socket.isOutputVariant() && !socket.isGreenVariant() ? socket : null;
            }
            // A scanner, panel or battery slot as the source also ends the walk.
            if (!(sourceNode instanceof PuzzleTowerBlockEntity)) {
                return null;
            }
            currentNode = sourceNode;
        }
        return null;
    }

    // Walks tower targets forwards until the input socket ending the chain is reached.
    @Nullable
    private static PowerSocketBlockEntity findChainInputSocket(Level level, PuzzleTowerBlockEntity firstTower) {
        Set<BlockPos> visited = new HashSet<>();
        BlockEntity currentNode = firstTower;
        while (currentNode instanceof PuzzleTowerBlockEntity currentTower) {
            if (!visited.add(currentTower.m_58899_().m_7949_())) {
                return null;
            }

            // Unlike the backward walk, this one follows target positions and never checks the
            // next tower's source back-pointer.
            BlockPos targetPos = currentTower.getLinkedTargetPos();
            BlockEntity targetNode = getLinkableNode(level, targetPos);
            if (targetNode instanceof PowerSocketBlockEntity socket) {
                return socket.isInputVariant() && !socket.isGreenVariant() ? socket : null;
            }
            if (!(targetNode instanceof PuzzleTowerBlockEntity)) {
                return null;
            }
            currentNode = targetNode;
        }
        return null;
    }

    /**
     * Each socket is first released from any earlier partner, and that partner's side is cleared
     * too when it pointed back; then the two sockets are cross-linked and their targets are left
     * untouched.
     */
    private static void linkSocketPairPreservingTargets(Level level, PowerSocketBlockEntity outputSocket, PowerSocketBlockEntity inputSocket) {
        disconnectSocketPair(level, outputSocket);
        disconnectSocketPair(level, inputSocket);
        outputSocket.setLinkedSocket(inputSocket.m_58899_());
        inputSocket.setLinkedSocket(outputSocket.m_58899_());
    }

    /**
     * This socket is always cleared; the former partner is cleared only while it still points back
     * here, so a partner that has since paired elsewhere keeps its new link.
     */
    private static void disconnectSocketPair(Level level, PowerSocketBlockEntity socket) {
        BlockPos pairedPos = socket.getLinkedSocketPos();
        socket.setLinkedSocket(null);
        if (pairedPos == null) {
            return;
        }

        if (level.m_7702_(pairedPos) instanceof PowerSocketBlockEntity pairedSocket
                && socket.m_58899_().equals(pairedSocket.getLinkedSocketPos())) {
            pairedSocket.setLinkedSocket(null);
        }
    }

    /**
     * Tower back-links and socket pairs are undone before clearNodeConnections, because they need
     * the positions it erases.
     */
    private static void disconnectNode(Level level, BlockEntity blockEntity) {
        if (blockEntity instanceof PuzzleTowerBlockEntity tower) {
            detachTowerSource(level, tower);
        }

        detachTargetSource(level, blockEntity);

        if (blockEntity instanceof PowerSocketBlockEntity socket) {
            disconnectSocketPair(level, socket);
        }

        clearNodeConnections(blockEntity);
    }

    /**
     * Only detaches when the target tower records this node as its source. A tower first breaks
     * its chain's socket pair, which its next target may no longer complete.
     */
    private static void detachTargetSource(Level level, BlockEntity sourceNode) {
        if (sourceNode instanceof PuzzleTowerBlockEntity sourceTower) {
            unpairChainSockets(level, sourceTower);
        }
        BlockPos targetPos = getTargetPos(sourceNode);
        // A missing target or a non-tower target has no back-pointer to clean up.
        if (targetPos == null || !(level.m_7702_(targetPos) instanceof PuzzleTowerBlockEntity targetTower)) {
            return;
        }

        if (sourceNode.m_58899_().equals(targetTower.getLinkedSourcePos())) {
            detachTowerSource(level, targetTower);
        }
    }

    /**
     * Chain sockets are unpaired first, while the source link still exists, because the backward
     * walk depends on it; the source's target is cleared only when it still points at this tower.
     */
    private static void detachTowerSource(Level level, PuzzleTowerBlockEntity tower) {
        unpairChainSockets(level, tower);

        BlockPos sourcePos = tower.getLinkedSourcePos();
        if (sourcePos != null) {
            BlockEntity sourceNode = getLinkableNode(level, sourcePos);
            if (sourceNode != null && tower.m_58899_().equals(getTargetPos(sourceNode))) {
                setTarget(sourceNode, null);
            }
        }

        tower.setLinkedSource(null);
    }

    /**
     * Unpairs the sockets at the two ends of the tower's chain, only when both are found and
     * linked with each other.
     */
    private static void unpairChainSockets(Level level, PuzzleTowerBlockEntity tower) {
        // Both walks start from the same tower. For example, with output O, then T1, then T2, then
        // input I, starting at T1 the backward walk finds O and the forward walk finds I.
        PowerSocketBlockEntity outputSocket = findChainOutputSocket(level, tower);
        PowerSocketBlockEntity inputSocket = findChainInputSocket(level, tower);
        if (outputSocket != null && inputSocket != null && outputSocket.isLinkedWith(inputSocket)) {
            // Disconnecting the output also clears the input's side, whenever the input's linked
            // position is the output.
            disconnectSocketPair(level, outputSocket);
        }
    }

    /**
     * Gives the target tower, if there is one, a back-pointer to this node again, replacing
     * whatever source it recorded before.
     */
    private static void restoreTargetSource(Level level, BlockEntity sourceNode) {
        BlockPos targetPos = getTargetPos(sourceNode);
        if (targetPos != null && level.m_7702_(targetPos) instanceof PuzzleTowerBlockEntity targetTower) {
            targetTower.setLinkedSource(sourceNode.m_58899_());
        }
    }

    /**
     * setPair and setTarget ignore the types they do not handle, and only towers carry a source
     * back-pointer.
     */
    private static void clearNodeConnections(BlockEntity blockEntity) {
        setPair(blockEntity, null);
        setTarget(blockEntity, null);
        if (blockEntity instanceof PuzzleTowerBlockEntity tower) {
            tower.setLinkedSource(null);
        }
    }

    /**
     * Panels, towers and battery slots have no pair, so they are left unchanged.
     */
    private static void setPair(BlockEntity blockEntity, @Nullable BlockPos pairPos) {
        if (blockEntity instanceof HandScannerBlockEntity scanner) {
            scanner.setLinkedScanner(pairPos);
        } else if (blockEntity instanceof PowerSocketBlockEntity socket) {
            socket.setLinkedSocket(pairPos);
        }
    }

    /**
     * Dispatches over the five node types; any other block entity is ignored.
     */
    private static void setTarget(BlockEntity blockEntity, @Nullable BlockPos targetPos) {
        if (blockEntity instanceof ConductivePanelBlockEntity panel) {
            panel.setTarget(targetPos);
        } else if (blockEntity instanceof HandScannerBlockEntity scanner) {
            scanner.setLinkedTarget(targetPos);
        } else if (blockEntity instanceof PowerSocketBlockEntity socket) {
            socket.setLinkedTarget(targetPos);
        } else if (blockEntity instanceof PuzzleTowerBlockEntity tower) {
            tower.setLinkedTarget(targetPos);
        } else if (blockEntity instanceof BatterySlotBlockEntity batterySlot) {
            batterySlot.setLinkedTarget(targetPos);
        }
    }

    @Nullable
    private static BlockPos getTargetPos(BlockEntity blockEntity) {
        if (blockEntity instanceof ConductivePanelBlockEntity panel) {
            return panel.getTarget();
        }
        if (blockEntity instanceof HandScannerBlockEntity scanner) {
            return scanner.getLinkedTargetPos();
        }
        if (blockEntity instanceof PowerSocketBlockEntity socket) {
            return socket.getLinkedTargetPos();
        }
        if (blockEntity instanceof PuzzleTowerBlockEntity tower) {
            return tower.getLinkedTargetPos();
        }
        if (blockEntity instanceof BatterySlotBlockEntity batterySlot) {
            return batterySlot.getLinkedTargetPos();
        }
        return null;
    }

    @Nullable
    private static BlockEntity getPairedNode(Level level, BlockEntity blockEntity) {
        if (blockEntity instanceof HandScannerBlockEntity scanner) {
            return getLinkableNode(level, scanner.getLinkedScannerPos());
        }
        if (blockEntity instanceof PowerSocketBlockEntity socket) {
            return getLinkableNode(level, socket.getLinkedSocketPos());
        }
        return null;
    }

    @Nullable
    private static BlockPos resolveSharedTarget(Level level, BlockEntity first, BlockEntity second) {
        BlockEntity firstPaired = getPairedNode(level, first);
        BlockEntity secondPaired = getPairedNode(level, second);
        return firstNonNullPos(
                getTargetPos(first),
                getTargetPos(firstPaired),
                getTargetPos(second),
                getTargetPos(secondPaired)
        );
    }

    @Nullable
    private static BlockPos firstNonNullPos(@Nullable BlockPos... candidates) {
        for (BlockPos candidate : candidates) {
            if (candidate != null) {
                return candidate.m_7949_();
            }
        }
        return null;
    }

    /**
     * Messages are sent only with a player and only when f_46443_ is true. The translation key is
     * built from the suffix, and three values read from pos are passed as its arguments.
     */
    private static void notify(Level level, Player player, String keySuffix, BlockPos pos) {
        if (player == null || !level.f_46443_) {
            return;
        }

        player.m_5661_(Component.m_237110_(
                "item.poppyplaytimenew.link." + keySuffix,
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_()
        ), true);
    }
}
