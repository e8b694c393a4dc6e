/*
 * Runs a scanner block that, once a scan starts, counts down SCAN_DURATION_TICKS server ticks and
 * then stays powered for POWER_DURATION_TICKS. On completion it may open a linked target through
 * CircuitTargetCompat and can close that target again after a configurable delay. The static
 * serverTick drives all three countdowns (scan, power, scheduled close) each tick, after first
 * dropping links that no longer point back. Two scanners can be paired so that a target opens only
 * when the second one finishes while the other is still powered. Each state change goes through
 * syncState, which keeps the block's LIT property in step, pushes entity data to clients and, when
 * output changes, notifies neighbours. The same NBT keys serve saving, loading and client sync.
 */
package com.soldemex.poppyplaytimeprojectreawakening.blockentity;

import com.soldemex.poppyplaytimeprojectreawakening.block.HandScannerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import com.soldemex.poppyplaytimeprojectreawakening.server.CircuitTargetCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class HandScannerBlockEntity extends BlockEntity {
    /**
     * Scan length in ticks; getComparatorOutput maps the remaining ticks onto a signal that climbs
     * from 1 toward 14 over this span.
     */
    public static final int SCAN_DURATION_TICKS = 40;
    /**
     * Power phase length. The tick that completes a scan sets this value, and that same tick's
     * power step already decrements it, so 199 remain afterwards.
     */
    public static final int POWER_DURATION_TICKS = 200;
    public static final int DEFAULT_AUTO_CLOSE_DELAY_TICKS = 100;
    public static final int MIN_AUTO_CLOSE_DELAY_TICKS = 20;
    public static final int MAX_AUTO_CLOSE_DELAY_TICKS = 1200;

    private int scanTicksRemaining;
    private int powerTicksRemaining;
    /**
     * Kept within MIN/MAX by both the setter and loading; copied into the scheduled close
     * countdown each time a target opens.
     */
    private int autoCloseDelayTicks = DEFAULT_AUTO_CLOSE_DELAY_TICKS;
    private int scheduledCloseTicksRemaining;
    private boolean powered;
    /**
     * True from scan completion until the power phase ends or resetScanner runs; startScan refuses
     * while it is set.
     */
    private boolean spent;
    private boolean autoCloseEnabled = true;
    @Nullable
    private BlockPos linkedScannerPos;
    @Nullable
    private BlockPos linkedTargetPos;
    @Nullable
    private BlockPos scheduledCloseTargetPos;
    /**
     * Game time of the last completed scan, with Long.MIN_VALUE meaning none; reset to that value
     * when power ends or on reset.
     */
    private long lastCompletedGameTime = Long.MIN_VALUE;

    public HandScannerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HAND_SCANNER.get(), pos, state);
    }

    public boolean isRedVariant() {
        // Any block other than HandScannerBlock counts as not red, so requiredColor falls back to
        // BLUE.
        return this.m_58900_().m_60734_() instanceof HandScannerBlock block && block.isRedVariant();
    }

    public GrabpackModuleColor requiredColor() {
        return this.isRedVariant() ? GrabpackModuleColor.RED : GrabpackModuleColor.BLUE;
    }

    public boolean isScanning() {
        return this.scanTicksRemaining > 0;
    }

    public boolean isPowered() {
        return this.powered;
    }

    public boolean isSpent() {
        return this.spent;
    }

    public boolean canAccept(GrabpackModuleColor color) {
        return color == this.requiredColor();
    }

    public int getScanTicksRemaining() {
        return this.scanTicksRemaining;
    }

    public int getPowerTicksRemaining() {
        return this.powerTicksRemaining;
    }

    public boolean hasLinks() {
        return this.linkedScannerPos != null || this.linkedTargetPos != null;
    }

    /**
     * Returns 15 while powered, 0 when idle, and during a scan a value in 1..14 that rises with
     * progress. With 20 of 40 ticks left, progress is 0.5 and 0.5 × 13 rounds to 7, giving 8. With
     * 40 left it gives 1, and with 1 left it gives 1 + 13 = 14.
     */
    public int getComparatorOutput() {
        if (this.powered) {
            return 15;
        }

        if (this.scanTicksRemaining <= 0) {
            return 0;
        }

        double progress = 1.0D - (double) this.scanTicksRemaining / (double) SCAN_DURATION_TICKS;
        return Math.max(1, Math.min(14, 1 + (int) Math.round(progress * 13.0D)));
    }

    @Nullable
    public BlockPos getLinkedScannerPos() {
        return this.linkedScannerPos;
    }

    @Nullable
    public BlockPos getLinkedTargetPos() {
        return this.linkedTargetPos;
    }

    public boolean isAutoCloseEnabled() {
        return this.autoCloseEnabled;
    }

    public int getAutoCloseDelayTicks() {
        return this.autoCloseDelayTicks;
    }

    public void setAutoCloseEnabled(boolean autoCloseEnabled) {
        this.autoCloseEnabled = autoCloseEnabled;
        // Turning auto-close off also cancels a close that is already counting down.
        if (!autoCloseEnabled) {
            this.scheduledCloseTicksRemaining = 0;
            this.scheduledCloseTargetPos = null;
        }
        this.syncState(false);
    }

    public void setAutoCloseDelayTicks(int autoCloseDelayTicks) {
        // Clamps into 20..1200, so 5 becomes 20 and 5000 becomes 1200.
        this.autoCloseDelayTicks = Math.max(MIN_AUTO_CLOSE_DELAY_TICKS, Math.min(MAX_AUTO_CLOSE_DELAY_TICKS, autoCloseDelayTicks));
        this.syncState(false);
    }

    public void setLinkedScanner(@Nullable BlockPos pos) {
        this.linkedScannerPos = pos != null ? pos.m_7949_() : null;
        this.syncState(false);
    }

    public void setLinkedTarget(@Nullable BlockPos pos) {
        this.linkedTargetPos = pos != null ? pos.m_7949_() : null;
        this.syncState(false);
    }

    public boolean startScan(ServerLevel level) {
        // A spent scanner stays locked until its power phase ends, so a powered scanner cannot be
        // rescanned.
        if (this.isScanning() || this.spent) {
            return false;
        }

        this.scanTicksRemaining = SCAN_DURATION_TICKS;
        this.syncState(false);
        level.m_5594_(null, this.f_58858_, ModSounds.SCANNER_SCAN.get(), SoundSource.BLOCKS, 0.95F, 1.0F);
        return true;
    }

    public void cancelScan() {
        if (!this.isScanning()) {
            return;
        }

        this.scanTicksRemaining = 0;
        this.syncState(false);
    }

    public void resetScanner() {
        // Neighbours are told only when the scanner was powered, since only then does its output
        // drop.
        boolean notifyNeighbors = this.powered;
        this.scanTicksRemaining = 0;
        this.powerTicksRemaining = 0;
        this.scheduledCloseTicksRemaining = 0;
        this.powered = false;
        this.spent = false;
        this.scheduledCloseTargetPos = null;
        this.lastCompletedGameTime = Long.MIN_VALUE;
        this.syncState(notifyNeighbors);
    }

    public void clearLinks() {
        // Unlinks the partner first, while linkedScannerPos still names it.
        this.clearLinkedReferences();
        this.linkedScannerPos = null;
        this.linkedTargetPos = null;
        this.syncState(false);
    }

    public static void serverTick(
        ServerLevel level,
        BlockPos pos,
        BlockState state,
        HandScannerBlockEntity scanner
    ) {
        // Runs every tick, so broken pairings are dropped before any countdown acts on them.
        scanner.sanitizeLinks();

        boolean clientStateChanged = false;
        boolean notifyNeighbors = false;

        if (scanner.scanTicksRemaining > 0) {
            scanner.scanTicksRemaining--;
            // Countdown steps only mark the entity dirty; clients are synced only on the
            // transitions below.
            scanner.m_6596_();

            if (scanner.scanTicksRemaining == 0) {
                scanner.powered = true;
                scanner.powerTicksRemaining = POWER_DURATION_TICKS;
                scanner.spent = true;
                scanner.lastCompletedGameTime = level.m_46467_();
                // Opening happens only here, at the moment a scan completes;
                // resolveActivationTarget decides whether pairing suppresses it.
                scanner.tryActivateLinkedTarget(level);
                clientStateChanged = true;
                notifyNeighbors = true;
            }
        }

        // Also runs on the tick a scan completes, so that tick already counts toward the power
        // phase.
        if (scanner.powerTicksRemaining > 0) {
            scanner.powerTicksRemaining--;
            scanner.m_6596_();

            // Ending power clears spent as well, which is what lets startScan succeed again.
            if (scanner.powerTicksRemaining == 0 && scanner.powered) {
                scanner.powered = false;
                scanner.spent = false;
                scanner.lastCompletedGameTime = Long.MIN_VALUE;
                clientStateChanged = true;
                notifyNeighbors = true;
            }
        }

        if (scanner.scheduledCloseTicksRemaining > 0) {
            scanner.scheduledCloseTicksRemaining--;
            scanner.m_6596_();

            // The close fires only on the tick the countdown reaches zero; a zero countdown means
            // nothing is scheduled.
            if (scanner.scheduledCloseTicksRemaining == 0) {
                scanner.tryCloseScheduledTarget(level);
            }
        }

        if (clientStateChanged) {
            scanner.syncState(notifyNeighbors);
        }
    }

    private void sanitizeLinks() {
        // Only the server prunes links; clients keep whatever was synced to them.
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        boolean changed = false;
        BlockPos pairPos = this.linkedScannerPos;
        if (pairPos != null) {
            if (this.f_58858_.equals(pairPos)) {
                this.linkedScannerPos = null;
                changed = true;
            } else if (!this.f_58857_.m_46749_(pairPos)) {
                // Keep existing pairing when the chunk is not ready yet.
            } else if (!(this.f_58857_.m_7702_(pairPos) instanceof HandScannerBlockEntity pairedScanner)
                || !this.f_58858_.equals(pairedScanner.getLinkedScannerPos())) {
                // Reached when the paired position is loaded but holds no scanner, or holds one
                // whose own pair link does not name this position. Unloaded partners are left
                // alone.
                this.linkedScannerPos = null;
                changed = true;
            }
        }

        // Uses pairPos as read before the step above may have cleared it, so a target equal to the
        // former partner's position is dropped too, as is a target on this block itself.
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

    private void syncState() {
        this.syncState(false);
    }

    /**
     * Marks the entity changed on both sides, but only the server touches the world.
     */
    private void syncState(boolean notifyNeighbors) {
        this.m_6596_();
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        BlockState state = this.m_58900_();
        boolean lit = this.isScanning() || this.powered;
        // LIT is rewritten only when it differs from scanning-or-powered, and blocks without LIT
        // are skipped. The cached state is refreshed so later reads in this entity see the new
        // value.
        if (state.m_61138_(HandScannerBlock.LIT) && state.m_61143_(HandScannerBlock.LIT) != lit) {
            state = state.m_61124_(HandScannerBlock.LIT, lit);
            this.f_58857_.m_7731_(this.f_58858_, state, 3);
            this.m_155250_(state);
        }

        // Sends a block update with an unchanged state, which carries this entity's data to
        // clients via getUpdatePacket.
        this.f_58857_.m_7260_(this.f_58858_, state, state, 3);
        if (notifyNeighbors) {
            // Lets neighbouring redstone components re-read this block's output when power turns
            // on or off.
            this.f_58857_.m_46672_(this.f_58858_, state.m_60734_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("ScanTicksRemaining", this.scanTicksRemaining);
        tag.m_128405_("PowerTicksRemaining", this.powerTicksRemaining);
        tag.m_128405_("AutoCloseDelayTicks", this.autoCloseDelayTicks);
        tag.m_128405_("ScheduledCloseTicksRemaining", this.scheduledCloseTicksRemaining);
        tag.m_128379_("Powered", this.powered);
        tag.m_128379_("Spent", this.spent);
        tag.m_128379_("AutoCloseEnabled", this.autoCloseEnabled);
        tag.m_128356_("LastCompletedGameTime", this.lastCompletedGameTime);
        if (this.linkedScannerPos != null) {
            tag.m_128365_("LinkedScannerPos", NbtUtils.m_129224_(this.linkedScannerPos));
        }
        if (this.linkedTargetPos != null) {
            tag.m_128365_("LinkedTargetPos", NbtUtils.m_129224_(this.linkedTargetPos));
        }
        if (this.scheduledCloseTargetPos != null) {
            tag.m_128365_("ScheduledCloseTargetPos", NbtUtils.m_129224_(this.scheduledCloseTargetPos));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Negative counters from the tag become 0. A missing delay falls back to the default,
        // while a present one is clamped as in the setter.
        this.scanTicksRemaining = Math.max(0, tag.m_128451_("ScanTicksRemaining"));
        this.powerTicksRemaining = Math.max(0, tag.m_128451_("PowerTicksRemaining"));
        this.autoCloseDelayTicks = tag.m_128441_("AutoCloseDelayTicks")
            ? Math.max(MIN_AUTO_CLOSE_DELAY_TICKS, Math.min(MAX_AUTO_CLOSE_DELAY_TICKS, tag.m_128451_("AutoCloseDelayTicks")))
            : DEFAULT_AUTO_CLOSE_DELAY_TICKS;
        this.scheduledCloseTicksRemaining = Math.max(0, tag.m_128451_("ScheduledCloseTicksRemaining"));
        this.powered = tag.m_128471_("Powered");
        this.spent = tag.m_128471_("Spent");
        // A missing AutoCloseEnabled key means enabled, matching the field's default.
        this.autoCloseEnabled = !tag.m_128441_("AutoCloseEnabled") || tag.m_128471_("AutoCloseEnabled");
        this.lastCompletedGameTime = tag.m_128441_("LastCompletedGameTime") ? tag.m_128454_("LastCompletedGameTime") : Long.MIN_VALUE;
        this.linkedScannerPos = tag.m_128441_("LinkedScannerPos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedScannerPos")) : null;
        this.linkedTargetPos = tag.m_128441_("LinkedTargetPos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedTargetPos")) : null;
        this.scheduledCloseTargetPos = tag.m_128441_("ScheduledCloseTargetPos")
            ? NbtUtils.m_129239_(tag.m_128469_("ScheduledCloseTargetPos"))
            : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // The client's initial tag is the full saved data, so handleUpdateTag can read it with the
        // same load method.
        return this.m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A packet without a tag leaves the client state unchanged.
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    private void tryActivateLinkedTarget(ServerLevel level) {
        BlockPos target = this.resolveActivationTarget(level);
        if (target != null) {
            BlockPos openedTarget = activateTarget(level, target);
            // The position returned by activateTarget, not the linked one, is what gets scheduled
            // to close; a null result cancels any pending close.
            this.scheduleAutoClose(openedTarget);
        }
    }

    private void scheduleAutoClose(@Nullable BlockPos openedTarget) {
        // A new schedule replaces any close still pending, both its position and its countdown.
        if (!this.autoCloseEnabled || openedTarget == null) {
            this.scheduledCloseTicksRemaining = 0;
            this.scheduledCloseTargetPos = null;
            return;
        }

        this.scheduledCloseTargetPos = openedTarget.m_7949_();
        this.scheduledCloseTicksRemaining = this.autoCloseDelayTicks;
        this.m_6596_();
    }

    private void tryCloseScheduledTarget(ServerLevel level) {
        if (this.scheduledCloseTargetPos == null) {
            return;
        }

        closeTarget(level, this.scheduledCloseTargetPos);
        // Cleared after closing, so a later countdown reaching zero does nothing without a new
        // schedule.
        this.scheduledCloseTargetPos = null;
        this.m_6596_();
    }

    private void clearLinkedReferences() {
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        // The partner is touched only if it points back here; its target link is dropped too when
        // it targets this scanner.
        if (this.linkedScannerPos != null
            && this.f_58857_.m_7702_(this.linkedScannerPos) instanceof HandScannerBlockEntity linkedScanner
            && this.f_58858_.equals(linkedScanner.getLinkedScannerPos())) {
            linkedScanner.linkedScannerPos = null;
            if (this.f_58858_.equals(linkedScanner.getLinkedTargetPos())) {
                linkedScanner.linkedTargetPos = null;
            }
            linkedScanner.syncState(false);
        }
    }

    @Nullable
    private BlockPos resolveActivationTarget(ServerLevel level) {
        // An unpaired scanner opens its own target, or nothing when none is set.
        if (this.linkedScannerPos == null) {
            return this.linkedTargetPos;
        }

        // With a partner present, only the second scanner to finish opens anything, and only while
        // the first is still powered; it prefers its own target over the partner's. Example: A
        // completes while B is unpowered, so nothing opens. B then completes within A's 200-tick
        // power phase, so B's target opens, or A's if B has none.
        if (level.m_7702_(this.linkedScannerPos) instanceof HandScannerBlockEntity pairedScanner) {
            if (!pairedScanner.isPowered()) {
                return null;
            }

            return this.linkedTargetPos != null ? this.linkedTargetPos : pairedScanner.linkedTargetPos;
        }

        // If the paired position holds no scanner entity, the pairing is ignored here.
        return this.linkedTargetPos;
    }

    @Nullable
    private static BlockPos activateTarget(
            ServerLevel level,
            BlockPos targetPos
    ) {
        // Its nullable result is what scheduleAutoClose records as the position to close later.
        return CircuitTargetCompat.activateTarget(level, targetPos);
    }

    private static void closeTarget(
            ServerLevel level,
            BlockPos targetPos
    ) {
        CircuitTargetCompat.closeTarget(level, targetPos);
    }

    @Nullable
    public Packet m_58483_() {
        // Delegates to getUpdatePacket, so both entry points send the same data packet.
        return this.getUpdatePacket();
    }
}
