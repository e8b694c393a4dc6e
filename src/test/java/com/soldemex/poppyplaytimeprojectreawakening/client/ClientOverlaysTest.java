/*
 * Checks what the client draws: text and fills recorded in GuiGraphics.draws, and vertices added
 * to one line render buffer. Each test sets up server-side state (equipment, blocks, a sync packet
 * or a Forge event), ticks the client so it takes that state over, then renders one frame and
 * compares what was drawn. lookAt and wearPackOut are shared setup steps, and drew and
 * lineVertices read the results. After each test, reset empties the equipment lists, clears the
 * Huggy survival client state, ticks twice so the client sees the change and moves the player back
 * to the origin, so one test's pack, mask or position never reaches the next.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import static org.junit.jupiter.api.Assertions.*;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.HuggySurvivalRuntimeSyncPacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;
import com.soldemex.poppyplaytimeprojectreawakening.item.LinkItem;
import com.soldemex.poppyplaytimeprojectreawakening.server.BreakDetectorState;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.GameClient;
import standin.Launcher;

/** HUDs and overlays drawn through the stand-in client's frame, and the gas mask key. */
class ClientOverlaysTest {
    /**
     * One shared game per test instance; client is its client side, so a server change shows up
     * there only after client.tick.
     */
    private final Launcher game = TestSupport.game();
    private final GameClient client = game.client;

    @AfterEach
    void reset() {
        // Empties two inventory lists on the server player; the two ticks below let the client
        // copy catch up before the next test.
        game.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        game.player.m_150109_().f_35975_.replaceAll(s -> ItemStack.f_41583_);
        HuggySurvivalClientState.clear();
        client.tick(2);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    /**
     * Matches on a substring of each argument's string form, so a translation key or a formatted
     * time found anywhere in a draw call counts.
     */
    static boolean drew(GuiGraphics graphics, String text) {
        return graphics.draws.stream().anyMatch(d -> d.args().stream().anyMatch(a -> a.toString().contains(text)));
    }

    /**
     * Returns 0 when the buffer has not been created yet. Callers subtract a count taken before
     * the frame: an outlined box adds 24 vertices (12 edges, two each), and a line joining two
     * boxes adds 2.
     */
    int lineVertices() {
        var buffer = client.minecraft.m_91269_().m_110104_().buffers.get(RenderType.m_110504_());
        return buffer == null ? 0 : buffer.vertices.size();
    }

    @Test
    void grabpackHudReplacesTheCrosshairAndHidesTheHotbar() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setLeftModule(pack, GrabpackModuleColor.BLUE);
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        client.tick(1);
        GuiGraphics graphics = client.renderFrame(0.0F);
        // The reticle that replaces the crosshair is recorded as a fill operation.
        assertTrue(graphics.draws.stream().anyMatch(d -> d.op().equals("fill")), "the reticle is drawn");
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        client.tick(1);
        // The tick after taking the pack off must leave the whole frame empty, not just the
        // reticle gone.
        assertTrue(client.renderFrame(0.0F).draws.isEmpty(), "without a pack nothing is drawn");
    }

    /** Puts a pack on, out (not holstered), so that the grabpack HUD cancels the crosshair overlay. */
    void wearPackOut() {
        game.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.GRABPACK_2.get()));
        client.tick(1);
        // The helper asserts the HUD-hiding state itself, so tests built on it fail here if the
        // pack did not take effect.
        assertTrue(GrabpackClientController.shouldHideHud(client.player));
    }

    @Test
    void survivalCardShowsTheSyncedRuntimeWithThePackOut() {
        wearPackOut();
        // Sends a runtime sync packet to this player. At 20 ticks a second, 1250 ticks is 62.5
        // seconds, shown rounded down as 1:02.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> game.player),
                new HuggySurvivalRuntimeSyncPacket(true, 1250, 0, 0, 2, 3));
        GuiGraphics graphics = client.renderFrame(0.0F);
        assertTrue(drew(graphics, "hud.poppyplaytimenew.huggy_survival.countdown"));
        assertTrue(drew(graphics, "1:02"), "1250 ticks show as 1:02");
    }

    @Test
    void passThroughToolOutlinesNearbyPassThroughBlocks() {
        BlockPos pos = TestSupport.area();
        // The pass-through block sits two blocks east and two south of where the player stands,
        // close enough to be outlined.
        game.level.m_7731_(pos.m_7918_(2, 0, 2), ModBlocks.PASS_THROUGH_BLOCK.get().m_49966_(), 2);
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        game.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PASS_THROUGH_TOOL.get()));
        client.tick(1);
        int before = lineVertices();
        client.renderFrame(0.0F);
        // Exactly one box: 12 edges of 2 vertices each is 24.
        assertEquals(24, lineVertices() - before, "one box of twelve edges");
        // Puts air back so the block does not outline in later tests.
        game.level.m_7731_(pos.m_7918_(2, 0, 2), Blocks.f_50016_.m_49966_(), 2);
    }

    @Test
    void nMovesTheGasMaskFromTheInventoryToTheHead() throws Exception {
        game.player.m_150109_().f_35974_.set(5, new ItemStack(ModItems.GAS_MASK.get()));
        client.tick(1);
        // A real key press sent to the game window by xdotool, so the key binding path is
        // exercised, not a direct call.
        GrabpackClientControllerTest.xdo("search", "--name", GameClient.WINDOW_TITLE, "windowfocus", "--sync", "key", "n");
        client.tick(1);
        // The server player must have the mask on the head first; the client copy follows one tick
        // later.
        assertTrue(game.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.GAS_MASK.get()));
        assertTrue(client.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.GAS_MASK.get()), "the client sees it next tick");
    }

    /** The server teleports the player onto pos looking at the middle of the block target; the client takes it. */
    void lookAt(BlockPos pos, BlockPos target) {
        // d runs from the eye (floor 64 plus 1.62) to the target block's centre. Yaw is atan2(-dx,
        // dz) in degrees and pitch is minus atan2(dy, horizontal distance). A target straight
        // ahead on +z at eye height gives yaw 0 and pitch 0; one below the eye gives a positive
        // pitch.
        Vec3 d = Vec3.m_82512_(target).m_82546_(new Vec3(pos.m_123341_() + 0.5, 65.62, pos.m_123343_() + 0.5));
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 0.5, (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)),
                (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        client.tick(1);
    }

    @Test
    void linkToolOverlayOutlinesTheLookedNodeThenPreviewsTheSelectionsTarget() {
        BlockPos pos = TestSupport.area();
        wearPackOut();
        BlockPos scannerPos = pos.m_7918_(0, 0, 3);
        ItemStack scannerItem = new ItemStack(ModBlocks.HAND_SCANNER_BLUE_ITEM.get());
        // Places a blue hand scanner by using its item on the top face of the block under
        // scannerPos, three blocks in front of the player.
        scannerItem.m_41720_().m_6225_(new UseOnContext(game.level, game.player, InteractionHand.MAIN_HAND, scannerItem,
                new BlockHitResult(Vec3.m_82512_(scannerPos.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, scannerPos.m_7495_(), false)));
        game.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LINK.get()));
        // The scanner becomes the looked-at node, so the card offers to select it.
        lookAt(pos, scannerPos);
        int before = lineVertices();
        GuiGraphics graphics = client.renderFrame(0.0F);
        assertTrue(drew(graphics, "hud.poppyplaytimenew.link.select"), "the card offers to select the scanner");
        assertEquals(24, lineVertices() - before, "the looked-at node is outlined");

        // The game runs the item's use on the client, then on the server.
        for (var side : java.util.List.of(client.player, game.player)) {
            // Each side uses the link item on the scanner's south face, so client and server both
            // hold the same selection.
            ModItems.LINK.get().m_6225_(new UseOnContext(side.m_9236_(), side, InteractionHand.MAIN_HAND, side.m_21205_(),
                    new BlockHitResult(Vec3.m_82512_(scannerPos), Direction.SOUTH, scannerPos, false)));
        }
        // Looking at the floor block two east and two south turns the card into a target preview.
        lookAt(pos, pos.m_7918_(2, -1, 2));
        before = lineVertices();
        graphics = client.renderFrame(0.0F);
        assertTrue(drew(graphics, "hud.poppyplaytimenew.link.target"), "the card offers the looked-at block as target");
        // Two boxes (24 each) and a joining line (2): the selected scanner and the looked-at
        // target.
        assertEquals(24 + 24 + 2, lineVertices() - before, "the selection and the target preview are boxed and joined");
        // Clears the selection on both sides so the link item does not carry it into other tests.
        LinkItem.clearSelectedLinkPos(client.player, client.player.m_21205_());
        LinkItem.clearSelectedLinkPos(game.player, game.player.m_21205_());
    }

    @Test
    void breakDetectorOverlayShowsPendingTargetsThenTheBoundEntryFromTheIntegratedServer() {
        BlockPos pos = TestSupport.area();
        BlockPos watched = pos.m_7918_(0, -1, 2);
        BlockPos output = pos.m_7918_(2, -1, 2);
        game.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BREAK_DETECTOR_TOOL.get()));
        // The left click on the watched block makes it the pending target before any output is
        // chosen.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(game.player, watched));
        lookAt(pos, output);
        int before = lineVertices();
        client.renderFrame(0.0F);
        // The pending watched block and the looked-at output are both boxed and joined.
        assertEquals(24 + 24 + 2, lineVertices() - before, "the pending target and the looked-at block, joined by a line");

        // The right click on the output binds the entry on the server side.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(game.player, InteractionHand.MAIN_HAND, output));
        // One tick so the client gets the bound entry from the integrated server before rendering.
        client.tick(1);
        before = lineVertices();
        client.renderFrame(0.0F);
        assertEquals(24 + 24 + 2, lineVertices() - before, "the bound entry: watched and output boxes and their link");
        // Removes the watched entry so the break detector state does not leak into later tests.
        BreakDetectorState.get(game.level).removeWatchedBlock(game.level.m_46472_(), watched);
    }
}
