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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.GameClient;
import standin.Launcher;

/** H11-H16: HUDs and overlays drawn through the stand-in client's frame, and the gas mask key. */
class ClientOverlaysTest {
    private final Launcher game = TestSupport.game();
    private final GameClient client = game.client;

    @AfterEach
    void reset() {
        game.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        game.player.m_150109_().f_35975_.replaceAll(s -> ItemStack.f_41583_);
        HuggySurvivalClientState.clear();
        client.tick(2);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    static boolean drew(GuiGraphics graphics, String text) {
        return graphics.draws.stream().anyMatch(d -> d.args().stream().anyMatch(a -> a.toString().contains(text)));
    }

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
        assertTrue(graphics.draws.stream().anyMatch(d -> d.op().equals("fill")), "the reticle is drawn");
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        client.tick(1);
        assertTrue(client.renderFrame(0.0F).draws.isEmpty(), "without a pack nothing is drawn");
    }

    @Test
    void survivalCardShowsTheSyncedRuntime() {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> game.player),
                new HuggySurvivalRuntimeSyncPacket(true, 1250, 0, 0, 2, 3));
        GuiGraphics graphics = client.renderFrame(0.0F);
        assertTrue(drew(graphics, "hud.poppyplaytimenew.huggy_survival.countdown"));
        assertTrue(drew(graphics, "1:02"), "1250 ticks show as 1:02");
    }

    @Test
    void passThroughToolOutlinesNearbyPassThroughBlocks() {
        BlockPos pos = TestSupport.area();
        game.level.m_7731_(pos.m_7918_(2, 0, 2), ModBlocks.PASS_THROUGH_BLOCK.get().m_49966_(), 2);
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        game.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PASS_THROUGH_TOOL.get()));
        client.tick(1);
        int before = lineVertices();
        client.renderFrame(0.0F);
        assertEquals(24, lineVertices() - before, "one box of twelve edges");
        game.level.m_7731_(pos.m_7918_(2, 0, 2), Blocks.f_50016_.m_49966_(), 2);
    }

    @Test
    void nMovesTheGasMaskFromTheInventoryToTheHead() throws Exception {
        game.player.m_150109_().f_35974_.set(5, new ItemStack(ModItems.GAS_MASK.get()));
        client.tick(1);
        GrabpackClientControllerTest.xdo("search", "--name", GameClient.WINDOW_TITLE, "windowfocus", "--sync", "key", "n");
        client.tick(1);
        assertTrue(game.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.GAS_MASK.get()));
        assertTrue(client.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.GAS_MASK.get()), "the client sees it next tick");
    }
}
