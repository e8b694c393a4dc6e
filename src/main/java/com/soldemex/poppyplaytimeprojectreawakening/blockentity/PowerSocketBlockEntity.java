/*
 * Tracks whether a socket block is powered, and manages the two-way link between an input socket
 * and an output socket. Power comes from three sources, and powered is true while any of them is
 * active: the level check held in redstonePowered, a circuit pulse counter, and an external or
 * stored charge counter. serverTick counts these down, works out powered again and calls
 * syncState, which keeps the LIT property in step and can notify neighbors; clientTick repeats the
 * same countdown locally. activateCircuit runs on a mutually linked pair, ignores repeats that
 * come within a few ticks, powers both sockets and fires their targets through
 * CircuitTargetCompat, checking relay chains of PuzzleTowerBlockEntity first. Links, counters and
 * the last activation time are written to a CompoundTag, and that tag also carries the state to
 * the client.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketBlock;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.server.CircuitTargetCompat;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class PowerSocketBlockEntity extends BlockEntity {
    /**
     * Pulse length given to both sockets on every circuit activation, including a retrigger that
     * only refreshes power.
     */
    public static final int POWER_DURATION_TICKS = 40;
    public static final int EXTERNAL_TRIGGER_TICKS = 200;
    /**
     * If both sockets were last activated fewer than this many ticks ago, targets are not fired
     * again. Example: last activation at 100, a trigger at 103 is a retrigger (3 < 4), while one
     * at 104 fires targets again.
     */
    private static final long CIRCUIT_RETRIGGER_COOLDOWN_TICKS = 4L;

    private boolean powered;
    private boolean redstonePowered;
    private int powerTicksRemaining;
    private int externalTriggerTicksRemaining;
    private int greenOutputCooldownTicksRemaining;
    private boolean externalOverloaded;
    /**
     * Long.MIN_VALUE means never activated; isCircuitRetrigger never treats this value as recent.
     */
    private long lastCircuitGameTime = Long.MIN_VALUE;

    /**
     * Partner socket. A link counts only when both sockets store each other's position (see
     * isLinkedWith); one-sided links are removed in sanitizeLinks.
     */
    @Nullable
    private BlockPos linkedSocketPos;

    /**
     * Block this socket activates. It is dropped when it equals this socket's own position or the
     * partner's.
     */
    @Nullable
    private BlockPos linkedTargetPos;

    public PowerSocketBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWER_SOCKET.get(), pos, state);
    }

    /**
     * Any block that is not a PowerSocketBlock counts as not input, so isOutputVariant treats it
     * as an output.
     */
    public boolean isInputVariant() {
        return m_58900_().m_60734_() instanceof PowerSocketBlock block && block.isInputVariant();
    }

    public boolean isOutputVariant() {
        return !isInputVariant();
    }

    /**
     * Matches only GREEN_SOCKET, while isGreenVariant also matches GREEN_SOCKET_INPUT.
     */
    public boolean isGreenOutputVariant() {
        return m_58900_().m_60713_(ModBlocks.GREEN_SOCKET.get());
    }

    public boolean isGreenVariant() {
        return m_58900_().m_60713_(ModBlocks.GREEN_SOCKET.get())
                || m_58900_().m_60713_(ModBlocks.GREEN_SOCKET_INPUT.get());
    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * Reports the longer of the two timers; power held only by redstonePowered shows as 0 here.
     */
    public int getPowerTicksRemaining() {
        return Math.max(powerTicksRemaining, externalTriggerTicksRemaining);
    }

    /**
     * The stored green charge is the same counter that triggerExternalPower fills, so any external
     * trigger counts as stored charge.
     */
    public int getStoredGreenChargeTicks() {
        return Math.max(0, externalTriggerTicksRemaining);
    }

    public boolean hasStoredGreenCharge() {
        return getStoredGreenChargeTicks() > 0;
    }

    public boolean isStoredGreenChargeOverloaded() {
        return hasStoredGreenCharge() && externalOverloaded;
    }

    public int getGreenOutputCooldownTicksRemaining() {
        return Math.max(0, greenOutputCooldownTicksRemaining);
    }

    /**
     * Non-green sockets are never ready, whatever their cooldown counter holds.
     */
    public boolean isGreenOutputReady() {
        return isGreenOutputVariant() && greenOutputCooldownTicksRemaining <= 0;
    }

    public boolean hasLinks() {
        return linkedSocketPos != null || linkedTargetPos != null;
    }

    @Nullable
    public BlockPos getLinkedSocketPos() {
        return this.linkedSocketPos;
    }

    @Nullable
    public BlockPos getLinkedTargetPos() {
        return this.linkedTargetPos;
    }

    /**
     * Passing null clears the link. syncState(false) marks the change and updates clients without
     * notifying neighbors, because a link alone does not change power.
     */
    public void setLinkedSocket(@Nullable BlockPos pos) {
        this.linkedSocketPos = pos != null ? pos.m_7949_() : null;
        this.syncState(false);
    }

    public void setLinkedTarget(@Nullable BlockPos pos) {
        this.linkedTargetPos = pos != null ? pos.m_7949_() : null;
        this.syncState(false);
    }

    /**
     * Only a non-green input can pair with a non-green output. Two inputs, two outputs, or any
     * green socket are refused.
     */
    public boolean canLinkTo(PowerSocketBlockEntity other) {
        return other != null
                && !this.isGreenVariant()
                && !other.isGreenVariant()
                && this.isInputVariant() != other.isInputVariant();
    }

    /**
     * Both sides must point at each other and still be a compatible pair; one-sided links fail.
     */
    public boolean isLinkedWith(@Nullable PowerSocketBlockEntity other) {
        return other != null
                && this.canLinkTo(other)
                && this.linkedSocketPos != null
                && other.linkedSocketPos != null
                && this.f_58858_.equals(other.linkedSocketPos)
                && other.f_58858_.equals(this.linkedSocketPos);
    }

    /**
     * clearLinkedReferences reads linkedSocketPos, so it must run before that field is nulled, or
     * the partner would keep a one-sided link back to this socket.
     */
    public void clearLinks() {
        this.clearLinkedReferences();
        this.linkedSocketPos = null;
        this.linkedTargetPos = null;
        this.syncState(false);
    }

    /**
     * Neighbors are notified only if the socket was powered, since only then does its output drop.
     */
    public void resetPulse() {
        boolean notifyNeighbors = this.powered;
        this.powered = false;
        this.redstonePowered = false;
        this.powerTicksRemaining = 0;
        this.externalTriggerTicksRemaining = 0;
        this.externalOverloaded = false;
        this.greenOutputCooldownTicksRemaining = 0;
        this.lastCircuitGameTime = Long.MIN_VALUE;
        this.syncState(notifyNeighbors);
    }

    public void triggerExternalPower(int ticks) {
        this.triggerExternalPower(ticks, false);
    }

    /**
     * Zero or negative ticks are ignored. The longer timer wins: with 150 ticks left, a trigger of
     * 100 leaves 150. Because the counter is positive after the max, the overload flag becomes
     * overloaded OR its old value, so once set it stays until the charge runs out.
     */
    public void triggerExternalPower(int ticks, boolean overloaded) {
        if (ticks <= 0) {
            return;
        }

        boolean notifyNeighbors = !this.powered;
        this.externalTriggerTicksRemaining = Math.max(this.externalTriggerTicksRemaining, ticks);
        this.externalOverloaded = overloaded || (this.externalOverloaded && this.externalTriggerTicksRemaining > 0);
        this.powered = true;
        this.syncState(notifyNeighbors);
    }

    /**
     * Only green outputs take a cooldown. A shorter request never shortens one already running.
     */
    public void triggerGreenOutputCooldown(int ticks) {
        if (!this.isGreenOutputVariant()) {
            return;
        }

        this.greenOutputCooldownTicksRemaining = Math.max(this.greenOutputCooldownTicksRemaining, ticks);
        this.syncState(false);
    }

    /**
     * powered is recomputed from the remaining sources. Neighbors are notified whenever the socket
     * was powered before, even if it stays powered.
     */
    public void clearStoredGreenCharge() {
        boolean notifyNeighbors = this.powered;
        this.externalTriggerTicksRemaining = 0;
        this.externalOverloaded = false;
        this.powered = this.redstonePowered || this.powerTicksRemaining > 0;
        this.syncState(notifyNeighbors);
    }

    public boolean activateCircuit(ServerLevel level, PowerSocketBlockEntity pairedSocket) {
        return this.activateCircuit(level, pairedSocket, new HashSet<>());
    }

    /**
     * Returns false only when the pair is not mutually linked. Full activation happens unless both
     * timestamps are recent; if only one socket is within the cooldown, targets fire and both
     * timestamps reset to now. activatedTargets is passed on to CircuitTargetCompat.activateTarget
     * unchanged.
     */
    public boolean activateCircuit(ServerLevel level, PowerSocketBlockEntity pairedSocket, Set<BlockPos> activatedTargets) {
        if (!this.isLinkedWith(pairedSocket)) {
            return false;
        }

        long gameTime = level.m_46467_();
        if (isCircuitRetrigger(gameTime, this.lastCircuitGameTime)
                && isCircuitRetrigger(gameTime, pairedSocket.lastCircuitGameTime)) {
            this.refreshPowered(level, pairedSocket);
            return true;
        }

        this.lastCircuitGameTime = gameTime;
        pairedSocket.lastCircuitGameTime = gameTime;
        this.refreshPowered(level, pairedSocket);
        activatePairedTargets(level, this, pairedSocket, activatedTargets);
        return true;
    }

    /**
     * A stored time later than gameTime is not treated as a retrigger, so a saved future timestamp
     * cannot block activation.
     */
    private static boolean isCircuitRetrigger(long gameTime, long lastCircuitGameTime) {
        return lastCircuitGameTime != Long.MIN_VALUE
                && gameTime >= lastCircuitGameTime
                && gameTime - lastCircuitGameTime < CIRCUIT_RETRIGGER_COOLDOWN_TICKS;
    }

    private void refreshPowered(ServerLevel level, PowerSocketBlockEntity other) {
        powerForTicks(this, POWER_DURATION_TICKS);
        powerForTicks(other, POWER_DURATION_TICKS);
    }

    /**
     * A socket that is already powered only has its timer extended and is marked changed. A socket
     * that was off runs a full sync with neighbor notification, because its output changes.
     */
    private static void powerForTicks(@Nullable PowerSocketBlockEntity socket, int ticks) {
        if (socket == null) {
            return;
        }

        boolean notifyNeighbors = !socket.powered;
        socket.powered = true;
        socket.powerTicksRemaining = Math.max(socket.powerTicksRemaining, ticks);
        if (notifyNeighbors) {
            socket.syncState(true);
        } else {
            socket.m_6596_();
        }
    }

    /**
     * Counts down locally between server syncs so client-side timers keep moving. Every counter is
     * floored at zero, and overload clears together with the charge, matching the server.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, PowerSocketBlockEntity socket) {
        socket.powerTicksRemaining = Math.max(0, socket.powerTicksRemaining - 1);
        socket.externalTriggerTicksRemaining = Math.max(0, socket.externalTriggerTicksRemaining - 1);
        socket.greenOutputCooldownTicksRemaining = Math.max(0, socket.greenOutputCooldownTicksRemaining - 1);
        socket.powered = socket.redstonePowered || socket.powerTicksRemaining > 0 || socket.externalTriggerTicksRemaining > 0;
        if (socket.externalTriggerTicksRemaining == 0) {
            socket.externalOverloaded = false;
        }
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, PowerSocketBlockEntity socket) {
        // Stale or one-sided links are removed before this tick's power logic runs.
        socket.sanitizeLinks();

        boolean clientStateChanged = false;
        boolean notifyNeighbors = false;
        // Only output variants take the level check; inputs always have redstonePowered false.
        boolean redstonePowered = socket.isOutputVariant() && level.m_276867_(pos);
        if (socket.redstonePowered != redstonePowered) {
            socket.redstonePowered = redstonePowered;
            clientStateChanged = true;
            notifyNeighbors = true;
        }

        // Each running counter marks the entity changed on every tick. When it reaches zero, a
        // sync and a neighbor notification are forced, because powered may now turn off.
        if (socket.externalTriggerTicksRemaining > 0) {
            socket.externalTriggerTicksRemaining--;
            socket.m_6596_();
            if (socket.externalTriggerTicksRemaining == 0) {
                socket.externalOverloaded = false;
                clientStateChanged = true;
                notifyNeighbors = true;
            }
        }

        if (socket.powerTicksRemaining > 0) {
            socket.powerTicksRemaining--;
            socket.m_6596_();
            if (socket.powerTicksRemaining == 0) {
                clientStateChanged = true;
                notifyNeighbors = true;
            }
        }

        // The end of the cooldown only changes LIT for green outputs, not power, so it forces a
        // sync without notifying neighbors.
        if (socket.greenOutputCooldownTicksRemaining > 0) {
            socket.greenOutputCooldownTicksRemaining--;
            socket.m_6596_();
            if (socket.greenOutputCooldownTicksRemaining == 0) {
                clientStateChanged = true;
            }
        }

        boolean shouldBePowered = socket.redstonePowered || socket.externalTriggerTicksRemaining > 0 || socket.powerTicksRemaining > 0;
        if (socket.powered != shouldBePowered) {
            socket.powered = shouldBePowered;
            clientStateChanged = true;
            notifyNeighbors = true;
        }

        // Catches a LIT value that has drifted from the data, for example after loading, even when
        // nothing else changed.
        if (state.m_61138_(PowerSocketBlock.LIT)
                && state.m_61143_(PowerSocketBlock.LIT) != socket.shouldRenderLit()) {
            clientStateChanged = true;
        }

        // A charged green input fires its target every fourth game tick. The counter was already
        // decremented above, so a 200-tick charge fires about 50 times.
        if (socket.isGreenInputVariant()
                && socket.externalTriggerTicksRemaining > 0
                && level.m_46467_() % 4L == 0L) {
            socket.activateStoredGreenCharge(level);
        }

        // While any counter runs, a resync every 20 ticks keeps client timers in line with the
        // server's.
        if (clientStateChanged || (level.m_46467_() % 20L == 0L
                && (socket.powerTicksRemaining > 0
                || socket.externalTriggerTicksRemaining > 0
                || socket.greenOutputCooldownTicksRemaining > 0))) {
            socket.syncState(notifyNeighbors);
        }
    }

    /**
     * Runs only when a level is present and its f_46443_ flag is false.
     */
    private void sanitizeLinks() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        boolean changed = false;
        BlockPos pairPos = this.linkedSocketPos;
        if (pairPos != null) {
            // A socket linked to itself loses the link.
            if (this.f_58858_.equals(pairPos)) {
                this.linkedSocketPos = null;
                changed = true;
            } else if (this.f_58857_.m_46749_(pairPos)) {
                // Links to sockets in unloaded chunks are kept as they are.
                // A link is kept only if the other block is still a compatible socket that points
                // back here. One-sided links are dropped.
                if (!(this.f_58857_.m_7702_(pairPos) instanceof PowerSocketBlockEntity pairedSocket)
                        || !this.canLinkTo(pairedSocket)
                        || !this.f_58858_.equals(pairedSocket.getLinkedSocketPos())) {
                    this.linkedSocketPos = null;
                    changed = true;
                }
            }
        }

        // Uses pairPos as read before the partner check, so a target equal to a partner just
        // unlinked on this tick is still dropped.
        if (this.linkedTargetPos != null
                && (this.f_58858_.equals(this.linkedTargetPos)
                || (pairPos != null && pairPos.equals(this.linkedTargetPos)))) {
            this.linkedTargetPos = null;
            changed = true;
        }

        if (changed) {
            this.syncState(false);
        }
    }

    /**
     * Always marks the entity changed, even when the early return skips the block and neighbor
     * updates.
     */
    private void syncState(boolean notifyNeighbors) {
        this.m_6596_();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        BlockState state = this.m_58900_();
        boolean lit = this.shouldRenderLit();
        if (state.m_61138_(PowerSocketBlock.LIT)
                && state.m_61143_(PowerSocketBlock.LIT) != lit) {
            state = state.m_61124_(PowerSocketBlock.LIT, lit);
            this.f_58857_.m_7731_(this.f_58858_, state, 3);
            this.m_155250_(state);
        }

        this.f_58857_.m_7260_(this.f_58858_, state, state, 3);
        if (notifyNeighbors) {
            this.f_58857_.m_46672_(this.f_58858_, state.m_60734_());
        }
    }

    /**
     * The green output rule means it glows while ready and goes dark during its cooldown.
     */
    private boolean shouldRenderLit() {
        // Green outputs glow while ready, the others while powered.
        return this.isGreenOutputVariant() ? this.greenOutputCooldownTicksRemaining <= 0 : this.powered;
    }

    /**
     * Link keys are written only when set; on load a missing key restores null.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Powered", this.powered);
        tag.m_128379_("RedstonePowered", this.redstonePowered);
        tag.m_128405_("PowerTicksRemaining", this.powerTicksRemaining);
        tag.m_128405_("ExternalTriggerTicksRemaining", this.externalTriggerTicksRemaining);
        tag.m_128405_("GreenOutputCooldownTicksRemaining", this.greenOutputCooldownTicksRemaining);
        tag.m_128379_("ExternalOverloaded", this.externalOverloaded);
        tag.m_128356_("LastCircuitGameTime", this.lastCircuitGameTime);
        if (this.linkedSocketPos != null) {
            tag.m_128365_("LinkedSocketPos", NbtUtils.m_129224_(this.linkedSocketPos));
        }
        if (this.linkedTargetPos != null) {
            tag.m_128365_("LinkedTargetPos", NbtUtils.m_129224_(this.linkedTargetPos));
        }
    }

    /**
     * Counters are clamped to zero or more. The overload flag is kept only while a charge remains,
     * and a missing timestamp restores the never-activated sentinel.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.powered = tag.m_128471_("Powered");
        this.redstonePowered = tag.m_128471_("RedstonePowered");
        this.powerTicksRemaining = Math.max(0, tag.m_128451_("PowerTicksRemaining"));
        this.externalTriggerTicksRemaining = Math.max(0, tag.m_128451_("ExternalTriggerTicksRemaining"));
        this.greenOutputCooldownTicksRemaining = Math.max(0, tag.m_128451_("GreenOutputCooldownTicksRemaining"));
        this.externalOverloaded = this.externalTriggerTicksRemaining > 0 && tag.m_128471_("ExternalOverloaded");
        this.lastCircuitGameTime = tag.m_128441_("LastCircuitGameTime") ? tag.m_128454_("LastCircuitGameTime") : Long.MIN_VALUE;
        this.linkedSocketPos = tag.m_128441_("LinkedSocketPos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedSocketPos")) : null;
        this.linkedTargetPos = tag.m_128441_("LinkedTargetPos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedTargetPos")) : null;
    }

    /**
     * The client loads this same data through handleUpdateTag or onDataPacket, and both pass it to
     * m_142466_, so client and server read identical fields.
     */
    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag leaves the client state unchanged.
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    /**
     * The partner is changed only if it points back here. Its target is cleared as well when that
     * target was this socket.
     */
    private void clearLinkedReferences() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.linkedSocketPos == null) {
            return;
        }

        if (this.f_58857_.m_7702_(this.linkedSocketPos) instanceof PowerSocketBlockEntity pairedSocket
                && this.f_58858_.equals(pairedSocket.getLinkedSocketPos())) {
            pairedSocket.linkedSocketPos = null;
            if (this.f_58858_.equals(pairedSocket.getLinkedTargetPos())) {
                pairedSocket.linkedTargetPos = null;
            }
            pairedSocket.syncState(false);
        }
    }

    public static void activateLinkedTarget(ServerLevel level, BlockPos targetPos) {
        CircuitTargetCompat.activateTarget(level, targetPos);
    }

    /**
     * Relay gates come first. Without a gate, the input side's target, or else a target near the
     * input socket, is preferred. The output side is used only when the input side activated
     * nothing. The result is true when something was activated.
     */
    private static boolean activatePairedTargets(
            ServerLevel level,
            PowerSocketBlockEntity first,
            PowerSocketBlockEntity second,
            Set<BlockPos> activatedTargets
    ) {
        PowerSocketBlockEntity outputSocket = first.isOutputVariant() ? first : second;
        PowerSocketBlockEntity inputSocket = first.isInputVariant() ? first : second;
        // Only a mixed pair gets past this check; a pair of the same direction returns false.
        if (!outputSocket.isOutputVariant() || !inputSocket.isInputVariant()) {
            return false;
        }

        BlockPos outputTarget = sanitizeTarget(outputSocket.linkedTargetPos, outputSocket.f_58858_, inputSocket.f_58858_);
        BlockPos inputTarget = sanitizeTarget(inputSocket.linkedTargetPos, inputSocket.f_58858_, outputSocket.f_58858_);
        // A relay gate means the output target holds a PuzzleTowerBlockEntity.
        boolean relayGatePresent = isRelayGate(level, outputTarget);

        // When the relay chain reaches the input socket, only the input side fires. If the input
        // has no target and nothing is near it, the result is false.
        if (relayGatePresent && isRelayChainPowered(level, outputTarget, inputSocket.f_58858_, new HashSet<>())) {
            if (inputTarget != null) {
                CircuitTargetCompat.activateTarget(level, inputTarget, activatedTargets);
                return true;
            }
            return CircuitTargetCompat.activateNearbyTarget(level, inputSocket.f_58858_) != null;
        }

        // A gate whose chain is not powered blocks activation, and nothing fires on either side.
        if (relayGatePresent) {
            return false;
        }

        boolean inputActivated = false;
        if (inputTarget != null) {
            CircuitTargetCompat.activateTarget(level, inputTarget, activatedTargets);
            inputActivated = true;
        } else if (CircuitTargetCompat.activateNearbyTarget(level, inputSocket.f_58858_) != null) {
            inputActivated = true;
        }

        if (inputActivated) {
            return true;
        }

        if (outputTarget != null) {
            CircuitTargetCompat.activateTarget(level, outputTarget, activatedTargets);
            return true;
        }

        return CircuitTargetCompat.activateNearbyTarget(level, outputSocket.f_58858_) != null;
    }

    private static boolean isRelayGate(ServerLevel level, @Nullable BlockPos outputTarget) {
        return outputTarget != null && level.m_7702_(outputTarget) instanceof PuzzleTowerBlockEntity;
    }

    /**
     * The first lambda follows a tower to its linked target. The second counts a position as
     * active only when it is loaded and holds an active tower. Other blocks, and positions that
     * are not loaded, count as inactive.
     */
    private static boolean isRelayChainPowered(
            ServerLevel level,
            @Nullable BlockPos outputTarget,
            BlockPos expectedInputPos,
            Set<BlockPos> visited
    ) {
        return RelayChain.isPowered(
                outputTarget,
                expectedInputPos,
                pos -> {
                    return level.m_7702_(pos) instanceof PuzzleTowerBlockEntity tower ? tower.getLinkedTargetPos() : null;
                },
                pos -> {
                    if (level.m_46749_(pos)) {
                        if (level.m_7702_(pos) instanceof PuzzleTowerBlockEntity tower && tower.isActive()) {
                            return true;
                        }
                    }
                    return false;
                }
        );
    }

    /**
     * A target equal to either socket of the pair is treated as no target, so a socket never
     * activates itself or its partner.
     */
    @Nullable
    private static BlockPos sanitizeTarget(@Nullable BlockPos target, BlockPos ownPos, BlockPos partnerPos) {
        return target == null || target.equals(ownPos) || target.equals(partnerPos)
                ? null
                : target.m_7949_();
    }

    public boolean isGreenInputVariant() {
        return m_58900_().m_60713_(ModBlocks.GREEN_SOCKET_INPUT.get());
    }

    /**
     * Fires the linked target when one is set, otherwise a target near this socket.
     */
    private void activateStoredGreenCharge(ServerLevel level) {
        if (this.isGreenInputVariant() && this.linkedTargetPos != null) {
            CircuitTargetCompat.activateTarget(level, this.linkedTargetPos);
            return;
        }
        CircuitTargetCompat.activateNearbyTarget(level, this.f_58858_);
    }
}
