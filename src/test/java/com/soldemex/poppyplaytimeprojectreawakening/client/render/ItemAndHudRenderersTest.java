/*
 * Tests the custom item renderers that items supply through initializeClient, and the hand-wheel
 * preview drawn while R is held. drawItem collects the single renderer an item hands out, draws a
 * new stack of that item in a given display context, and returns the sorted set of textures that
 * got vertices. This lets each assertion pin down which model or icon a context selects. The wheel
 * test presses keys in the real window with xdotool, so reset reopens the window, releases R, puts
 * f_41583_ in the chest slot and ticks.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.mojang.blaze3d.vertex.PoseStack;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.client.GrabpackClientController;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.GameClient;
import standin.Launcher;

/** Item renderers handed out by the items, and the module preview of the HUD hand wheel. */
class ItemAndHudRenderersTest {
    private final Launcher game = TestSupport.game();
    private final GameClient client = game.client;

    @AfterEach
    void reset() throws Exception {
        client.openWindow();
        xdo("keyup", "r");
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        client.tick(2);
    }

    static void xdo(String... args) throws Exception {
        // Every call first finds the game window by title, focuses it and waits with --sync before
        // sending the given keys, so the key events reach the game.
        List<String> cmd = new ArrayList<>(List.of("xdotool", "search", "--name", GameClient.WINDOW_TITLE, "windowfocus", "--sync"));
        cmd.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** The renderer the item hands to the client through initializeClient, drawing the stack in the context. */
    static Set<String> drawItem(Item item, ItemDisplayContext context) {
        List<BlockEntityWithoutLevelRenderer> renderers = new ArrayList<>();
        // initializeClient is given a consumer, and each extensions object it passes in adds its
        // custom renderer to the list.
        item.initializeClient(extensions -> renderers.add(extensions.getCustomRenderer()));
        // Exactly one consumer call is expected. None or several would fail here, before anything
        // is drawn.
        assertEquals(1, renderers.size(), item + " hands out one renderer");
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderers.get(0).m_108829_(new ItemStack(item), context, new PoseStack(), buffers, 0xF000F0, 0);
        Set<String> drawn = new TreeSet<>();
        // Unlike the grabpack helper, this reads texture() on every non-empty render type,
        // assuming each one has a texture.
        buffers.buffers.forEach((type, buffer) -> {
            if (!buffer.vertices.isEmpty()) {
                drawn.add(type.texture().m_135815_());
            }
        });
        return drawn;
    }

    @Test
    void itemsHandOutRenderersThatDrawTheirMeshOrIcon() {
        // GRABPACK_2 draws its 3D mesh on the ground and its flat icon in the GUI.
        assertEquals(Set.of("models/grabpack/main_0.png"), drawItem(ModItems.GRABPACK_2.get(), ItemDisplayContext.GROUND));
        assertEquals(Set.of("textures/item/grabpack_2.png"), drawItem(ModItems.GRABPACK_2.get(), ItemDisplayContext.GUI));
        assertEquals(Set.of("textures/item/blue_hand.png"), drawItem(ModItems.BLUE_HAND.get(), ItemDisplayContext.GUI));
        // For the blue hand on the ground, only that something was drawn is checked.
        assertFalse(drawItem(ModItems.BLUE_HAND.get(), ItemDisplayContext.GROUND).isEmpty());
        assertEquals(Set.of("textures/entity/gas_mask_updated.png"), drawItem(ModItems.GAS_MASK.get(), ItemDisplayContext.GROUND));
        assertEquals(Set.of("textures/item/gas_mask.png"), drawItem(ModItems.GAS_MASK.get(), ItemDisplayContext.GUI));
        // The gas mask renderer draws nothing in the HEAD context.
        assertEquals(Set.of(), drawItem(ModItems.GAS_MASK.get(), ItemDisplayContext.HEAD));
        assertEquals(Set.of("textures/item/blue_scanner_item.png"), drawItem(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), ItemDisplayContext.GUI));
        assertEquals(Set.of("textures/block/blue_scanner.png"), drawItem(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), ItemDisplayContext.FIXED));
        assertEquals(Set.of("textures/block/old_grabpack_block.png"), drawItem(ModBlocks.PLACED_GRABPACK_OLD_ITEM.get(), ItemDisplayContext.GUI));
        assertEquals(Set.of("textures/block/huggy_wuggy_board_style.png"), drawItem(ModBlocks.HUGGY_WUGGY_BOARD_ITEM.get(), ItemDisplayContext.FIXED));
        assertFalse(drawItem(ModBlocks.HUGGY_WUGGY_BOARD_ITEM.get(), ItemDisplayContext.GUI).isEmpty());
    }

    @Test
    void holdingRDrawsTheModulesOfTheHandWheelAsPreviews() throws Exception {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setLeftModule(pack, GrabpackModuleColor.BLUE);
        GrabpackData.addRightModule(pack, GrabpackModuleColor.RED);
        // The right side holds two modules, red and green, and only these should appear in the
        // wheel.
        GrabpackData.addRightModule(pack, GrabpackModuleColor.GREEN);
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        client.tick(15);
        // R stays held until reset releases it, which keeps the hand wheel open through the
        // render.
        xdo("keydown", "r");
        client.tick(1);
        assertTrue(GrabpackClientController.getHandWheelRenderState(client.player).active());
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // The shared buffer source is cleared so the set reflects only this frame.
        buffers.buffers.clear();
        client.renderFrame(0.0F);
        Set<String> drawn = new TreeSet<>();
        buffers.buffers.forEach((type, buffer) -> {
            if (!buffer.vertices.isEmpty()) {
                drawn.add(type.texture().m_135815_());
            }
        });
        // The right hand's modules, each drawn once in its slot (the selected one again in the centre).
        assertEquals(2, drawn.size(), drawn.toString());
        assertTrue(drawn.stream().anyMatch(t -> t.contains("hand_red")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(t -> t.contains("hand_green")), drawn.toString());
    }
}
