/*
 * Tests how the client draws the grabpack: on the back of players and grabpack mobs in third
 * person, as a first-person rig posted through RenderHandEvent, and as fired hands and cables in a
 * full frame. Tests equip a pack with wear, then render one entity through render or a whole frame
 * through fireAtWallAndDrawFrame. Both read drawn's sorted map, which keys vertices by texture
 * path, or by render type name when a type has no texture. The firing tests click in the real game
 * window with xdotool, found by GameClient.WINDOW_TITLE. reset restores the first-person camera,
 * puts f_41583_ in the chest slot, moves the player back and ticks between steps.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.entity.GrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.ClientBoot;
import standin.GameClient;
import standin.Launcher;

/** The grabpack on the back, the first-person rig, fired hands and cables, the rig geometry. */
class GrabpackRenderTest {
    private final Launcher game = TestSupport.game();
    private final GameClient client = game.client;
    private final Minecraft minecraft = Minecraft.m_91087_();

    @AfterEach
    void reset() throws Exception {
        minecraft.f_91066_.cameraType = CameraType.FIRST_PERSON;
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        // Ticks after clearing the pack and again after moving the player, so the client has
        // processed each change before the next test runs.
        client.tick(40);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        client.tick(1);
    }

    static Map<String, List<BufferBuilder.Vertex>> drawn(MultiBufferSource.BufferSource buffers) {
        // A TreeMap orders the keys by path, and the rig test relies on that when it checks the
        // keys by index.
        Map<String, List<BufferBuilder.Vertex>> drawn = new TreeMap<>();
        buffers.buffers.forEach((type, buffer) -> {
            if (!buffer.vertices.isEmpty()) {
                // A render type without a texture is keyed by its name, so untextured geometry is
                // still reported instead of causing an error.
                drawn.put(type.texture() == null ? type.name() : type.texture().m_135815_(), buffer.vertices);
            }
        });
        return drawn;
    }

    ItemStack wear(GrabpackModuleColor left, GrabpackModuleColor right) {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        // The left side takes one module and the right side gets one added, which is the minimum
        // the rig and firing tests need.
        GrabpackData.setLeftModule(pack, left);
        GrabpackData.addRightModule(pack, right);
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        // Fifteen ticks give the client time to pick up the newly equipped pack before anything is
        // drawn.
        client.tick(15);
        return pack;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Map<String, List<BufferBuilder.Vertex>> render(EntityRenderer renderer, Entity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Yaw 0, partialTick 0, a fresh pose and full-bright light: the vertex positions come out
        // relative to the entity's own origin.
        renderer.m_7392_(entity, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        return drawn(buffers);
    }

    @Test
    void grabpackIsDrawnOnTheBackOfPlayersAndGrabpackMobs() {
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED);
        // In first person the local player's own pack is not drawn, so the skin texture is the
        // only key.
        assertEquals(List.of("textures/entity/player/wide/steve.png"),
                List.copyOf(render(ClientBoot.SKINS.get("default"), client.player).keySet()), "not on oneself in first person");
        minecraft.f_91066_.cameraType = CameraType.THIRD_PERSON_BACK;
        // Both the body yaw and its previous value are zeroed, so interpolating at partialTick 0
        // keeps the body facing +z.
        client.player.f_20883_ = client.player.f_20884_ = 0.0F;
        for (String skin : List.of("default", "slim")) {
            List<BufferBuilder.Vertex> pack = render(ClientBoot.SKINS.get(skin), client.player).get("textures/grabpack/full_back.png");
            assertNotNull(pack, skin);
            // The player's body faces +z (yaw 0): the pack hangs behind him, from about his hips (0.70 at the
            // renderer's 15/16 scale) up.
            for (BufferBuilder.Vertex v : pack) {
                assertTrue(v.z() < 0.0F && v.y() > 0.6F, skin + " " + v);
            }
        }

        GrabpackPlayerEntity mob = ModEntities.PLAYER.get().m_20615_(game.level);
        EntityRenderer<?> mobRenderer = ClientBoot.ENTITY_RENDERERS.get(ModEntities.PLAYER.get());
        // Without a chest item the mob draws only its own texture. Once GRABPACK_1 is set,
        // grabpack_1_full appears after it in sorted key order.
        assertEquals(List.of("textures/entity/player_style.png"), List.copyOf(render(mobRenderer, mob).keySet()));
        mob.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.GRABPACK_1.get()));
        assertEquals(List.of("textures/entity/player_style.png", "textures/grabpack/grabpack_1_full.png"),
                List.copyOf(render(mobRenderer, mob).keySet()));
    }

    RenderHandEvent hand(InteractionHand which, MultiBufferSource.BufferSource buffers) {
        // Posted on the Forge event bus like a real hand pass. The returned event shows whether a
        // handler cancelled the normal hand drawing.
        RenderHandEvent event = new RenderHandEvent(which, new PoseStack(), buffers, 0xF000F0, 0.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void firstPersonRigCancelsTheHandsAndDrawsLaunchersWhileAGrabpackIsWorn() {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        client.tick(1);
        // With no pack worn, the main-hand pass is not cancelled and nothing is drawn into the
        // buffers.
        assertFalse(hand(InteractionHand.MAIN_HAND, buffers).isCanceled());
        assertTrue(drawn(buffers).isEmpty());
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED);
        assertTrue(hand(InteractionHand.MAIN_HAND, buffers).isCanceled());
        List<String> rig = List.copyOf(drawn(buffers).keySet());
        assertEquals(3, rig.size(), rig.toString());
        // Indexes 0, 1 and 2 depend on drawn's sorted order: blue hand, red hand, launcher.
        assertTrue(rig.get(0).contains("hand_blue") && rig.get(1).contains("hand_red") && rig.get(2).contains("launcher"), rig.toString());
        MultiBufferSource.BufferSource off = new MultiBufferSource.BufferSource();
        // The off-hand pass is cancelled as well, but its separate buffer source stays empty.
        assertTrue(hand(InteractionHand.OFF_HAND, off).isCanceled());
        assertTrue(drawn(off).isEmpty(), "the rig is drawn on the main hand's pass only");
    }

    @Test
    void rigGeometryPutsTheCableOriginsAtTheLaunchers() {
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        client.tick(1);
        assertTrue(GrabpackFirstPersonRenderer.shouldUseFirstPersonCableOrigin(client.player));
        Vec3 eye = client.player.m_20299_(1.0F);
        // Offsets are taken from the eye, so the checks don't depend on where the player stands.
        Vec3 right = GrabpackFirstPersonRenderer.getFirstPersonCableOrigin(client.player, true, 1.0F).m_82546_(eye);
        Vec3 left = GrabpackFirstPersonRenderer.getFirstPersonCableOrigin(client.player, false, 1.0F).m_82546_(eye);
        // The player looks along +z, so his right is -x; the launchers sit below the eye and ahead of it.
        assertTrue(right.f_82479_ < -0.4 && left.f_82479_ > 0.4, right + " " + left);
        for (Vec3 origin : List.of(right, left)) {
            // Each origin must lie between 0.1 and 0.6 below the eye and between 0.2 and 1.2 ahead
            // of it along +z.
            assertTrue(origin.f_82480_ < -0.1 && origin.f_82480_ > -0.6 && origin.f_82481_ > 0.2 && origin.f_82481_ < 1.2, origin.toString());
        }
    }

    static void xdo(String... args) throws Exception {
        // Runs xdotool with the given arguments, sharing the test's standard streams, and fails on
        // a non-zero exit code.
        List<String> cmd = new ArrayList<>(List.of("xdotool"));
        cmd.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Fires the left hand at a wall 5 blocks south of a fresh area and returns the frame drawn after it lands. */
    Map<String, List<BufferBuilder.Vertex>> fireAtWallAndDrawFrame(BlockPos pos) throws Exception {
        // Builds a wall five blocks wide (x -2 to 2) and four high (y 0 to 3) relative to pos,
        // five blocks along +z, using flag 2.
        for (int y = 0; y < 4; y++) {
            for (int x = -2; x <= 2; x++) {
                game.level.m_7731_(pos.m_7918_(x, y, 5), Blocks.f_50069_.m_49966_(), 2);
            }
        }
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED);
        // The player stands at the centre of pos's column at y 64 with yaw 0, facing +z toward the
        // wall.
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        client.tick(1);
        // Focuses the window, moves the pointer to 400, 240 and clicks button 1. The assertion
        // below confirms that this fired the left side.
        xdo("search", "--name", GameClient.WINDOW_TITLE, "windowfocus", "--sync", "mousemove", "400", "240", "click", "1");
        client.tick(3);
        assertTrue(GrabpackClientController.getSideRenderState(false).active());
        // The client's own buffer source is cleared first, so the returned map holds only what
        // this frame draws.
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        buffers.buffers.clear();
        client.renderFrame(0.0F);
        return drawn(buffers);
    }

    @Test
    void firedHandIsDrawnAtItsEndpointInTheLevelPass() throws Exception {
        BlockPos pos = TestSupport.area();
        Map<String, List<BufferBuilder.Vertex>> frame = fireAtWallAndDrawFrame(pos);
        // The endpoint is made relative to the eye at partialTick 0, the same frame of reference
        // the level-pass vertices are compared in.
        Vec3 end = GrabpackClientController.getSideRenderState(false).endpoint().m_82546_(client.player.m_20299_(0.0F));
        List<BufferBuilder.Vertex> hand = frame.entrySet().stream().filter(e -> e.getKey().contains("hand_blue"))
                .findFirst().orElseThrow().getValue();
        for (BufferBuilder.Vertex v : hand) {
            // Every blue-hand vertex must lie within 0.6 of the endpoint, so the whole hand mesh
            // sits at the landing point.
            assertTrue(new Vec3(v.x(), v.y(), v.z()).m_82554_(end) < 0.6, v + " near " + end);
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void inThirdPersonTheFiredHandIsDrawnAtItsEndpointOnTheLocalPlayerOnly() throws Exception {
        BlockPos pos = TestSupport.area();
        fireAtWallAndDrawFrame(pos);
        minecraft.f_91066_.cameraType = CameraType.THIRD_PERSON_BACK;
        // The host's entity pass draws each player with the pose at the player.
        Vec3 end = GrabpackClientController.getSideRenderState(false).endpoint().m_82546_(client.player.m_20318_(0.0F));
        List<BufferBuilder.Vertex> hand = render(ClientBoot.SKINS.get("default"), client.player).entrySet().stream()
                .filter(e -> e.getKey().contains("hand_blue")).findFirst().orElseThrow().getValue();
        // Only the nearest vertex has to reach the endpoint, because the third-person mesh is
        // checked less strictly than the first-person one.
        assertTrue(nearest(hand, end) < 0.6, "the hand stands at its endpoint: " + nearest(hand, end));

        // A second client player wearing GRABPACK_2 with a blue left module. The empty anonymous
        // body exists only so the class can be instantiated.
        AbstractClientPlayer other = new AbstractClientPlayer(client.player.m_9236_() instanceof ClientLevel level ? level : null, "Other") {
        };
        other.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.GRABPACK_2.get()));
        GrabpackData.setLeftModule(other.m_6844_(EquipmentSlot.CHEST), GrabpackModuleColor.BLUE);
        assertTrue(render(ClientBoot.SKINS.get("default"), other).keySet().stream().noneMatch(k -> k.contains("hand_blue")),
                "another player does not show the local player's hands");
    }

    /**
     * Smallest distance from any vertex to the point. Tests use it when only some part of a mesh
     * has to reach a location.
     */
    static double nearest(List<BufferBuilder.Vertex> vertices, Vec3 point) {
        return vertices.stream().mapToDouble(v -> new Vec3(v.x(), v.y(), v.z()).m_82554_(point)).min().orElseThrow();
    }

    @Test
    void cableTubeRunsFromTheLauncherToTheFiredHand() throws Exception {
        BlockPos pos = TestSupport.area();
        Map<String, List<BufferBuilder.Vertex>> frame = fireAtWallAndDrawFrame(pos);
        Vec3 eye = client.player.m_20299_(0.0F);
        List<BufferBuilder.Vertex> cable = frame.get("textures/grabpack/cable_black_solid.png");
        assertNotNull(cable, frame.keySet().toString());
        // At least 16 vertices, and a multiple of 4: the tube is built only from whole quads.
        assertTrue(cable.size() >= 16 && cable.size() % 4 == 0, "quads around each segment: " + cable.size());
        // One end of the tube lies within 0.15 of the left launcher origin and the other within
        // 0.15 of the hand's endpoint, both taken relative to the eye.
        assertTrue(nearest(cable, GrabpackFirstPersonRenderer.getFirstPersonCableOrigin(client.player, false, 0.0F).m_82546_(eye)) < 0.15);
        assertTrue(nearest(cable, GrabpackClientController.getSideRenderState(false).endpoint().m_82546_(eye)) < 0.15);
    }
}
