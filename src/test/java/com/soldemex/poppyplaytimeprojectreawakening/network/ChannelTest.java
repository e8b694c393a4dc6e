/*
 * Round-trips every mod packet through ModNetwork.CHANNEL and checks that both the wire id and the
 * decoded fields survive. One instance of each packet goes into a list whose order must match the
 * registration order. Each one is sent to a ServerPlayer that is not this test's own client. The
 * id and the decoded message are then read from the newest entry in the channel's log. The private
 * same helper compares the original with the decoded copy recursively, descending into records
 * through their component accessors and into arrays element by element. Packets holding arrays or
 * nested records therefore compare by content rather than by reference.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.RecordComponent;
import java.util.List;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import standin.Launcher;

/** The 29 packets, in registration order, cross the channel as bytes and decode to equal fields. */
class ChannelTest {
    @Test
    void everyPacketCrossesAsBytesWithItsId() throws Exception {
        Launcher game = TestSupport.game();
        BlockPos a = new BlockPos(-12, 70, 345);
        BlockPos b = new BlockPos(3000, -40, -7);
        // Every vector here is distinct, and there is a two-element array, so a swapped or dropped
        // field shows up after decoding. The array is why same is needed: a plain equals on an
        // array compares references.
        GrabpackVisualState.Side side = new GrabpackVisualState.Side(true, false, true, false, 0.5F,
                new Vec3(1, 2, 3), new Vec3(4, 5, 6), new Vec3(7, 8, 9), new Vec3(-1, -2, -3), new Vec3(0.5, 0.25, 2),
                new Vec3(0, 1, 0), new Vec3[] {new Vec3(10, 11, 12), new Vec3(-10, 11.5, 0)});
        // Registration order: each packet's index here is its id on the wire.
        List<Object> packets = List.of(new GrabpackDamageMeterPacket(0.75F), new GrabpackPickupItemPacket(321),
                new GrabpackSetActiveRightModulePacket(3), new GrabpackCarryBatteryPacket(77, true),
                new GrabpackDropBatteryPacket(true, new Vec3(1.5, -2.25, 99)), new GrabpackFlareShootPacket(),
                new BatterySlotInsertPacket(a, true), new BatterySlotExtractPacket(b, false), new GrabpackNoFallPacket(),
                new GrabpackGreenChargePacket(a), new GrabpackGreenShockPacket(55, true, false),
                new GrabpackUseBlockPacket(b),
                new GrabpackVisualStatePacket(new GrabpackVisualState(42, side, GrabpackVisualState.Side.inactive())),
                new GrabpackSettingsPacket(true), new PurpleJumpPadBoostPacket(), new ScannerScanPacket(a, true),
                new ScannerSettingsPacket(b, true, 600), new PowerSocketActivatePacket(a, b),
                new PuzzleTowerStatePacket(b, true), new CreativeGrabpackLightPacket(true, a, 11),
                new ToggleGasMaskPacket(), new HuggySurvivalOpenRequestPacket(),
                new HuggySurvivalSettingsPacket(true, 2, 5, 3, 9, false, true, false, 7),
                new HuggySurvivalSettingsSyncPacket(false, 3, 4, 2, 12, true, false, true, 6, true, 1234, 5),
                new HuggySurvivalRuntimeSyncPacket(true, 100, 200, 300, 4, 2), new GrabpackPressureBlastPacket(a, 0.625F),
                new GrabpackOmniPulsePacket(987), new GrabpackOmniRechargePacket(b), new ConductivePanelPacket(a));
        // Guards the list against drift: adding or removing a packet without updating the list
        // fails here first.
        assertEquals(29, packets.size());
        // indexOf uses equals, so this passes only if a fresh GrabpackNoFallPacket equals the
        // listed one.
        assertEquals(8, packets.indexOf(new GrabpackNoFallPacket()));
        // Sent to a player whose client is not in this JVM: encoded, decoded and logged, not handled.
        ServerPlayer listener = new ServerPlayer(game.server, game.level, "Listener");
        for (int id = 0; id < packets.size(); id++) {
            Object packet = packets.get(id);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> listener), packet);
            // The newest log entry always belongs to the send just made, so the log needs no
            // clearing between iterations.
            SimpleChannel.Sent sent = ModNetwork.CHANNEL.log.get(ModNetwork.CHANNEL.log.size() - 1);
            // The packet's simple class name is the failure message, naming which packet's
            // position disagrees with its registered id.
            assertEquals(id, sent.id(), packet.getClass().getSimpleName());
            // A different object shows that the message was rebuilt on the receiving side rather
            // than handed through as-is.
            assertNotSame(packet, sent.message());
            assertTrue(same(packet, sent.message()), packet + " decoded as " + sent.message());
        }
    }

    /** Field-by-field equality through records and arrays. */
    private static boolean same(Object a, Object b) throws Exception {
        // When either value is null or the classes differ, the result is reference equality: two
        // nulls match, while null against a value, or two different classes, do not.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return a == b;
        }
        if (a.getClass().isArray()) {
            // Equal lengths are required first. The loop then stops at the first element pair that
            // differs, e.g. a length-2 Vec3 array whose second element changed returns false after
            // two checks.
            boolean equal = Array.getLength(a) == Array.getLength(b);
            for (int i = 0; equal && i < Array.getLength(a); i++) {
                equal = same(Array.get(a, i), Array.get(b, i));
            }
            return equal;
        }
        // Records compare component by component through their accessors, recursing on each value.
        // A Vec3[] component is therefore checked element by element instead of by the record's
        // own equals.
        if (a instanceof Record) {
            for (RecordComponent component : a.getClass().getRecordComponents()) {
                if (!same(component.getAccessor().invoke(a), component.getAccessor().invoke(b))) {
                    return false;
                }
            }
            return true;
        }
        // Anything else, such as Vec3, BlockPos, boxed numbers and enums, falls back on its own
        // equals.
        return a.equals(b);
    }
}
