/*
 * Tests that the client's block entity renderers draw the mod's blocks the way a frame draws them.
 * Each test places a block in a fresh area, moves it forward with ticks or triggers, then renders
 * it with draw and checks which textures received vertices and where those vertices lie. draw
 * picks the renderer by block entity type, renders into a new buffer source and returns the
 * non-empty buffers keyed by texture path. minY reduces one texture's vertices to their lowest y,
 * so door and gate positions can be compared across clips. reset puts the player back at 0.5, 64,
 * 0.5 with f_41583_ in the main hand after each test.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.block.BoardBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandScannerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.ClientBoot;
import standin.Launcher;

/** Block entity renderers registered by ClientModEvents, drawn as a frame draws them. */
class BlockRenderersTest {
    private final Launcher game = TestSupport.game();

    @AfterEach
    void reset() {
        game.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    /** Draws the block entity with the renderer the client built for its type; the vertices by texture path. */
    @SuppressWarnings("unchecked")
    static Map<String, List<BufferBuilder.Vertex>> draw(BlockEntity be, float partialTick) {
        // The renderer is looked up by the block entity's type, so this checks that the renderer
        // was registered as well as how it draws. The unchecked cast lets it accept any
        // BlockEntity.
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) ClientBoot.BLOCK_ENTITY_RENDERERS.get(be.m_58903_());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        // Light is fixed at 0xF000F0 and overlay at 0, so the vertices depend only on the block
        // entity and partialTick.
        renderer.m_6922_(be, partialTick, pose, buffers, 0xF000F0, 0);
        // A renderer that pushes onto the pose stack without popping would leave a different
        // matrix here, and comparing against a fresh stack catches that.
        assertEquals(new PoseStack().m_85850_().m_252922_(), pose.m_85850_().m_252922_(), "the pose is left as given");
        // Buffers that were created but left empty are dropped, so the key set lists only textures
        // that really got vertices. Collectors.toMap throws if two non-empty render types share a
        // texture path.
        return buffers.buffers.entrySet().stream().filter(e -> !e.getValue().vertices.isEmpty())
                .collect(Collectors.toMap(e -> e.getKey().texture().m_135815_(), e -> e.getValue().vertices));
    }

    /**
     * Lowest y of the given vertices. orElseThrow fails the test on an empty list instead of
     * giving a default.
     */
    static double minY(List<BufferBuilder.Vertex> vertices) {
        return vertices.stream().mapToDouble(BufferBuilder.Vertex::y).min().orElseThrow();
    }

    @Test
    void staticPropsDrawTheirMeshesAndAPoweredScannerItsAcceptedTextureTurnedByFacing() {
        BlockPos pos = TestSupport.area();
        // The scanner is placed facing EAST, which is what later moves its mesh offset onto the x
        // axis.
        game.level.m_7731_(pos, ModBlocks.HAND_SCANNER_BLUE.get().m_49966_().m_61124_(HandScannerBlock.FACING, Direction.EAST), 3);
        HandScannerBlockEntity scanner = (HandScannerBlockEntity) game.level.m_7702_(pos);
        // Before any scan, the idle blue texture is the only one drawn.
        assertEquals(List.of("textures/block/blue_scanner.png"), List.copyOf(draw(scanner, 0).keySet()));
        assertTrue(scanner.startScan(game.level));
        // One tick past SCAN_DURATION_TICKS, so the scan has run its full length by the time the
        // accepted texture is checked.
        game.tick(HandScannerBlockEntity.SCAN_DURATION_TICKS + 1);
        Map<String, List<BufferBuilder.Vertex>> lit = draw(scanner, 0);
        assertEquals(List.of("textures/block/blue_scanner_accepted.png"), List.copyOf(lit.keySet()));
        // The mesh stands on the block's east face: its local z offset of 0.42 turned by the facing onto x.
        for (BufferBuilder.Vertex v : lit.get("textures/block/blue_scanner_accepted.png")) {
            // Worked value: 0.5 for the block centre plus the 0.42 offset gives 0.92 along x.
            assertEquals(0.92, v.x(), 1e-4);
            assertTrue(v.z() > -1e-4 && v.z() < 1.0001, "within the block: " + v);
        }

        // A placed grabpack draws its body and, on top, blue and red hands on their launchers.
        BlockPos packPos = pos.m_7918_(3, 0, 0);
        game.level.m_7731_(packPos, ModBlocks.PLACED_GRABPACK_2.get().m_49966_(), 3);
        Set<String> pack = draw(game.level.m_7702_(packPos), 0).keySet();
        assertTrue(pack.contains("textures/block/grabpack_2_block.png"), pack.toString());
        // The hands are matched by substring, because only part of their texture paths is pinned
        // down here.
        assertTrue(pack.stream().anyMatch(t -> t.contains("hand_blue")) && pack.stream().anyMatch(t -> t.contains("hand_red")), pack.toString());
    }

    @Test
    void doorAndCrashGateVerticesFollowTheirOpenAndCloseClips() {
        BlockPos pos = TestSupport.area();
        game.level.m_7731_(pos, ModBlocks.SLIDING_GATE.get().m_49966_(), 3);
        PoweredAnimatedDoorBlockEntity door = (PoweredAnimatedDoorBlockEntity) game.level.m_7702_(pos);
        // Two ticks let the freshly placed door reach the end of its close clip before the closed
        // height is sampled.
        game.tick(2);
        double closed = minY(draw(door, 0).get("textures/block/sliding_gate.png"));
        assertEquals(0.0, closed, 1e-4, "closed: the close clip at its end");
        door.triggerExternalOpen(game.level, 400);
        game.tick(1);
        // Drawn one tick into opening at partialTick 0.5, so the interpolated height must fall
        // strictly between the closed and open samples.
        double opening = minY(draw(door, 0.5F).get("textures/block/sliding_gate.png"));
        // A further 100 ticks before the open sample, so the open clip has had time to run.
        game.tick(100);
        double open = minY(draw(door, 0).get("textures/block/sliding_gate.png"));
        assertTrue(closed < opening && opening < open, closed + " < " + opening + " < " + open);

        BlockPos gatePos = pos.m_7918_(4, 0, 0);
        game.level.m_7731_(gatePos, ModBlocks.CRASH_GATE.get().m_49966_(), 3);
        CrashGateBlockEntity gate = (CrashGateBlockEntity) game.level.m_7702_(gatePos);
        game.tick(1);
        // Sampled one tick after placement, before any close is triggered; the last assertion
        // needs this height to be more than a block above the closed one.
        double gateOpen = minY(draw(gate, 0).get("textures/block/crash_gate.png"));
        assertTrue(gate.triggerClose(game.level));
        // The close clip is given 20 ticks, after which the gate's lowest vertex must rest at y 0.
        game.tick(20);
        double gateClosed = minY(draw(gate, 0).get("textures/block/crash_gate.png"));
        assertTrue(gateOpen > gateClosed + 1.0, gateOpen + " open vs closed " + gateClosed);
        assertEquals(0.0, gateClosed, 1e-4);
    }

    @Test
    void placedBoardFacesThePlayerWhoPlacedIt() {
        BlockPos pos = TestSupport.area();
        // The player stands west of the board looking east, so the board faces west toward him.
        game.player.m_7678_(pos.m_123341_() - 2.5, 64, pos.m_123343_() + 0.5, -90.0F, 0.0F);
        ItemStack stack = new ItemStack(ModBlocks.HUGGY_WUGGY_BOARD_ITEM.get());
        game.player.m_8061_(EquipmentSlot.MAINHAND, stack);
        BlockPos below = pos.m_7495_();
        // Uses the board item on the top face of the block below pos, hitting the centre of that
        // face, so the board is placed at pos and takes its facing from the player.
        stack.m_41720_().m_6225_(new UseOnContext(game.level, game.player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(below).m_82520_(0, 0.5, 0), Direction.UP, below, false)));
        assertEquals(Direction.WEST, game.level.m_8055_(pos).m_61143_(BoardBlock.FACING));
        List<BufferBuilder.Vertex> board = draw(game.level.m_7702_(pos), 0).get("textures/block/huggy_wuggy_board_style.png");
        // The board mesh is exactly six vertices, so any change to its geometry changes this
        // count.
        assertEquals(6, board.size());
        // Turned by 180 - 90 degrees about y: the placeholder triangle (x-y plane, front normal +z) now lies in
        // the y-z plane through the block centre, its front normal along +x.
        for (BufferBuilder.Vertex v : board) {
            assertEquals(0.5, v.x(), 1e-4);
        }
        // The normal check reads only the first vertex, which assumes all six share the turned
        // front normal.
        assertEquals(1.0, board.get(0).nx(), 1e-4);
        // The highest vertex sits at 2.0, so the board stands two blocks tall above the floor of
        // its block.
        assertEquals(2.0, board.stream().mapToDouble(BufferBuilder.Vertex::y).max().orElseThrow(), 1e-3, "board height");
    }
}
