/*
 * Tests the map-making and utility items through a server player and a client-side player. Each
 * use is checked by its chat message, the screen the client opens, the blocks and block entities
 * it changes and the stacks it consumes. Most items are called directly through their use or
 * use-on methods. The link tool and the break-detector tool are instead reached through right- and
 * left-click events posted on the Forge event bus. For the link tool both players receive each
 * click, and the client block entities are refreshed from the server's update tags. Reset empties
 * two inventory lists on both players, clears sneaking, drops operator level, closes any screen
 * and restores English, so each test starts from the same state.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.HuggyBoardItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.StaticBlockItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.client.screen.GrabpackSettingsScreen;
import com.soldemex.poppyplaytimeprojectreawakening.client.screen.HuggySurvivalSettingsScreen;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.server.BreakDetectorState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The map-making tools, manuals, gas mask and spawn egg, used as a player does. */
class ToolItemsTest {
    private final Launcher game = TestSupport.game();
    private final ServerPlayer player = game.player;
    /**
     * A client level for the server level's dimension key, so one position names the same block on
     * both sides.
     */
    private final ClientLevel clientLevel = new ClientLevel(game.level.m_46472_());
    private final LocalPlayer local = new LocalPlayer(clientLevel, "Player");
    private final Minecraft minecraft = Minecraft.m_91087_();

    @AfterEach
    void reset() {
        for (Player p : List.of(player, local)) {
            p.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
            p.m_150109_().f_35975_.replaceAll(s -> ItemStack.f_41583_);
            p.m_20260_(false);
        }
        // Undoes the level 2 granted in the event-tool test.
        player.permissionLevel = 0;
        minecraft.m_91152_(null);
        // Restores English after the developer-manual test switches to Japanese.
        minecraft.m_91102_().selected = "en_us";
    }

    private static ItemStack hold(Player p, Item item) {
        ItemStack stack = new ItemStack(item);
        p.m_8061_(EquipmentSlot.MAINHAND, stack);
        return stack;
    }

    /**
     * Returns an empty string instead of throwing when nothing was said, so a missing message
     * shows up as a failed comparison.
     */
    private static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /**
     * Builds a block hit on pos with face as the clicked side and the inside flag false, then
     * hands it to the item's use-on method in the main hand.
     */
    private static InteractionResult useOn(Level level, Player p, ItemStack stack, BlockPos pos, Direction face) {
        return stack.m_41720_().m_6225_(new UseOnContext(level, p, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false)));
    }

    /**
     * Fails the test unless the open screen is a book view. Otherwise it reads the book's pages
     * list from the stack's tag and returns each page's raw text in order.
     */
    private static List<String> pages(Minecraft minecraft) {
        BookViewScreen screen = assertInstanceOf(BookViewScreen.class, minecraft.f_91080_);
        ListTag pages = ((BookViewScreen.WrittenBookAccess) screen.bookAccess).book.m_41783_().m_128437_("pages", 8);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            texts.add(pages.m_128778_(i));
        }
        return texts;
    }

    @Test
    void settingsToolTogglesTheGuardWhenSneakingAndOpensTheScreenOnTheClient() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        player.m_8061_(EquipmentSlot.CHEST, pack);
        // hold returns the equipped stack; only its item is kept, to call use repeatedly.
        Item tool = hold(player, ModItems.GRABPACK_SETTINGS.get()).m_41720_();
        // Sneaking selects the toggle. The first use turns the guard off and the second turns it
        // back on, so a fresh pack starts with it enabled.
        player.m_20260_(true);
        tool.m_7203_(game.level, player, InteractionHand.MAIN_HAND);
        assertFalse(GrabpackData.isSneakGuardEnabled(pack));
        assertEquals("item.poppyplaytimenew.grabpack_settings.guard_off", last(player.messages));
        tool.m_7203_(game.level, player, InteractionHand.MAIN_HAND);
        assertTrue(GrabpackData.isSneakGuardEnabled(pack));
        assertEquals("item.poppyplaytimenew.grabpack_settings.guard_on", last(player.messages));
        // Without a worn pack nothing is toggled or said.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        // Comparing the message count, not the last message, proves that nothing at all was added.
        int said = player.messages.size();
        tool.m_7203_(game.level, player, InteractionHand.MAIN_HAND);
        assertEquals(said, player.messages.size());
        // The server-side use leaves the client screen unset.
        assertNull(minecraft.f_91080_, "the server side opens nothing");

        ItemStack clientPack = new ItemStack(ModItems.GRABPACK_2.get());
        // The client pack has the guard off and the player is not sneaking. The screen that opens
        // must show the off state on its sneak-guard button, so it reads the worn pack's data.
        GrabpackData.setSneakGuardEnabled(clientPack, false);
        local.m_8061_(EquipmentSlot.CHEST, clientPack);
        hold(local, ModItems.GRABPACK_SETTINGS.get());
        tool.m_7203_(clientLevel, local, InteractionHand.MAIN_HAND);
        GrabpackSettingsScreen screen = assertInstanceOf(GrabpackSettingsScreen.class, minecraft.f_91080_);
        assertTrue(screen.widgets.stream().anyMatch(w -> w.message.getString().equals(
                "screen.poppyplaytimenew.grabpack_settings.sneak_guard[screen.poppyplaytimenew.grabpack_settings.off]")));
    }

    @Test
    void grabpackManualOpensASixPageBook() {
        // Used on the client, the manual opens a book of exactly six pages; the sixth carries the
        // page6 key.
        hold(local, ModItems.GRABPACK_MANUAL.get()).m_41720_().m_7203_(clientLevel, local, InteractionHand.MAIN_HAND);
        List<String> pages = pages(minecraft);
        assertEquals(6, pages.size());
        assertTrue(pages.get(5).contains("manual.poppyplaytimenew.page6"), pages.get(5));
    }

    @Test
    void developerManualOpensTheShippedTextAndFallsBackToOnePage() {
        Item manual = hold(local, ModItems.DEVELOPER_MANUAL.get()).m_41720_();
        manual.m_7203_(clientLevel, local, InteractionHand.MAIN_HAND);
        List<String> pages = pages(minecraft);
        // Pages are split on literal backslash-n sequences, two characters in the page text, not
        // real line breaks. The shipped English text must give more than five pages of at most 14
        // lines each.
        assertTrue(pages.size() > 5, pages::toString);
        assertTrue(pages.get(0).contains("DEVELOPER MANUAL"));
        assertTrue(pages.stream().anyMatch(p -> p.contains("/poppydev")));
        assertTrue(pages.stream().allMatch(p -> p.split("\\\\n").length <= 14), "at most 14 lines a page");
        // There is no Japanese text, so a Japanese client gets the single fallback page.
        minecraft.m_91102_().selected = "ja_jp";
        manual.m_7203_(clientLevel, local, InteractionHand.MAIN_HAND);
        // With no text for the selected language, the book falls back to one page that still names
        // the operator level needed for the command.
        assertEquals(1, pages(minecraft).size());
        assertTrue(pages(minecraft).get(0).contains("/poppydev : operator level 2"));
    }

    /** One click with the link tool as the game makes it: on the client first, then on the server; the block entities are synced back. */
    private String linkClick(BlockPos pos, boolean sneak, List<BlockPos> nodes) {
        // Sneaking is set on each player before its own event, because a sneaking click unlinks
        // instead of selecting.
        for (Player p : List.of(local, player)) {
            p.m_20260_(sneak);
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos));
        }
        for (BlockPos node : nodes) {
            // Copies each listed node's server update tag into its client block entity. Nodes left
            // out keep old client data, so every block-entity position a test clicks must be
            // listed. Plain stone is never listed because it has no block entity.
            clientLevel.m_7702_(node).handleUpdateTag(game.level.m_7702_(node).m_5995_());
        }
        // The client's chat is returned, so link replies are read from the client player.
        return last(local.messages);
    }

    private void placeBoth(BlockPos pos, Block block) {
        // Places the same default state on both levels, so matching block entities exist on both
        // sides for the sync above.
        game.level.m_7731_(pos, block.m_49966_(), 3);
        clientLevel.m_7731_(pos, block.m_49966_(), 3);
    }

    @Test
    void linkToolPairsScannersSetsTargetsAndClears() {
        BlockPos base = TestSupport.area();
        // a and b are two apart on x, target is four along x, and socket is two along z.
        BlockPos a = base, b = base.m_7918_(2, 0, 0), target = base.m_7918_(4, 0, 0), socket = base.m_7918_(0, 0, 2);
        placeBoth(a, ModBlocks.HAND_SCANNER_BLUE.get());
        placeBoth(b, ModBlocks.HAND_SCANNER_BLUE.get());
        placeBoth(target, Blocks.f_50069_);
        placeBoth(socket, ModBlocks.POWER_SOCKET_INPUT.get());
        List<BlockPos> nodes = List.of(a, b, socket);
        hold(player, ModItems.LINK.get());
        hold(local, ModItems.LINK.get());

        // The first click selects a node. A second click on another scanner pairs the two in both
        // directions.
        assertTrue(linkClick(a, false, nodes).startsWith("item.poppyplaytimenew.link.node_select"));
        assertTrue(linkClick(b, false, nodes).startsWith("item.poppyplaytimenew.link.node_pair_ready"));
        HandScannerBlockEntity scannerA = (HandScannerBlockEntity) game.level.m_7702_(a);
        HandScannerBlockEntity scannerB = (HandScannerBlockEntity) game.level.m_7702_(b);
        assertEquals(b, scannerA.getLinkedScannerPos());
        assertEquals(a, scannerB.getLinkedScannerPos());
        // With b still selected, a plain block becomes b's target, and the pair copies it to a.
        assertTrue(linkClick(target, false, nodes).startsWith("item.poppyplaytimenew.link.target_link"));
        assertEquals(target, scannerB.getLinkedTargetPos());
        assertEquals(target, scannerA.getLinkedTargetPos(), "a scanner's pair mirrors its target");

        // A scanner and a socket do not pair: refused and nothing linked.
        linkClick(a, false, nodes);
        // The refusal names the socket's position, which sits at y 64 and two along z. For
        // example, an area at x 10, z 0 gives [10, 64, 2].
        assertEquals("item.poppyplaytimenew.link.node_incompatible[" + socket.m_123341_() + ", 64, 2]",
                linkClick(socket, false, nodes));
        assertNull(((PowerSocketBlockEntity) game.level.m_7702_(socket)).getLinkedSocketPos());

        // A sneaking click on a paired scanner clears both pair links and the target.
        assertTrue(linkClick(a, true, nodes).startsWith("item.poppyplaytimenew.link.node_unlink"));
        assertNull(scannerA.getLinkedScannerPos());
        assertNull(scannerB.getLinkedScannerPos());
        assertNull(scannerA.getLinkedTargetPos());
    }

    @Test
    void linkingATowerChainToAnInputSocketReportsThePairReady() {
        BlockPos base = TestSupport.area();
        BlockPos output = base, tower = base.m_7918_(2, 0, 0), input = base.m_7918_(4, 0, 0);
        placeBoth(output, ModBlocks.POWER_SOCKET.get());
        placeBoth(tower, ModBlocks.PUZZLE_TOWER.get());
        placeBoth(input, ModBlocks.POWER_SOCKET_INPUT.get());
        List<BlockPos> nodes = List.of(output, tower, input);
        hold(player, ModItems.LINK.get());
        hold(local, ModItems.LINK.get());

        // Selecting the output socket and then clicking the tower makes the tower the socket's
        // target.
        linkClick(output, false, nodes);
        assertTrue(linkClick(tower, false, nodes).startsWith("item.poppyplaytimenew.link.target_link"));
        assertEquals(tower, ((PowerSocketBlockEntity) game.level.m_7702_(output)).getLinkedTargetPos());
        // The tower stays selected; the input socket closes the chain and pairs the two sockets.
        String said = linkClick(input, false, nodes);
        assertTrue(said.startsWith("item.poppyplaytimenew.link.node_pair_ready"), said);
        // The two end sockets are paired only once the chain output, tower, input exists as a run
        // of targets.
        assertEquals(input, ((PowerSocketBlockEntity) game.level.m_7702_(output)).getLinkedSocketPos());
        assertEquals(output, ((PowerSocketBlockEntity) game.level.m_7702_(input)).getLinkedSocketPos());
        assertEquals(input, ((PuzzleTowerBlockEntity) game.level.m_7702_(tower)).getLinkedTargetPos());

        // Relinking the chain's last tower, to another tower or to a plain block, unpairs the sockets.
        BlockPos secondTower = base.m_7918_(2, 0, 2), plain = base.m_7918_(4, 0, 2);
        placeBoth(secondTower, ModBlocks.PUZZLE_TOWER.get());
        placeBoth(plain, Blocks.f_50069_);
        nodes = List.of(output, tower, secondTower, input);
        // Pointing the tower at the second tower leaves the chain ending at a tower, not at an
        // input, so the pair is cleared.
        linkClick(tower, false, nodes);
        linkClick(secondTower, false, nodes);
        assertNull(((PowerSocketBlockEntity) game.level.m_7702_(output)).getLinkedSocketPos());
        assertNull(((PowerSocketBlockEntity) game.level.m_7702_(input)).getLinkedSocketPos());
        // With the second tower selected, clicking the input closes the longer chain and restores
        // the pair.
        assertTrue(linkClick(input, false, nodes).startsWith("item.poppyplaytimenew.link.node_pair_ready"));
        linkClick(secondTower, false, nodes);
        // Ending the chain at a plain block also unpairs the sockets.
        linkClick(plain, false, nodes);
        assertNull(((PowerSocketBlockEntity) game.level.m_7702_(output)).getLinkedSocketPos());
        assertNull(((PowerSocketBlockEntity) game.level.m_7702_(input)).getLinkedSocketPos());
    }

    @Test
    void passThroughToolPlacesAndRemovesAndFailsWhereNothingIsReplaceable() {
        BlockPos floor = TestSupport.area().m_7495_();
        // The stack passed to useOn holds two, so the count shows exactly which uses consume.
        ItemStack tool = hold(player, ModItems.PASS_THROUGH_TOOL.get()).m_255036_(2);
        assertEquals(InteractionResult.CONSUME, useOn(game.level, player, tool, floor, Direction.UP));
        assertSame(ModBlocks.PASS_THROUGH_BLOCK.get(), game.level.m_8055_(floor.m_7494_()).m_60734_());
        assertEquals(1, tool.m_41613_());
        // Using the tool on the placed block removes it; the count stays at 1, so removal gives
        // nothing back.
        assertEquals(InteractionResult.CONSUME, useOn(game.level, player, tool, floor.m_7494_(), Direction.UP));
        assertTrue(game.level.m_8055_(floor.m_7494_()).m_60795_());

        BlockPos wall = floor.m_7918_(1, 1, 0);
        game.level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        // The space that a placement on this floor block would take is the stone wall, which can't
        // be replaced. The use fails, the wall stays and nothing is taken.
        assertEquals(InteractionResult.FAIL, useOn(game.level, player, tool, floor.m_7918_(1, 0, 0), Direction.UP));
        assertEquals(Blocks.f_50069_, game.level.m_8055_(wall).m_60734_());
        assertEquals(1, tool.m_41613_());
    }

    @Test
    void gasMaskGoesOnTheHeadUnlessTheHeadIsTaken() {
        ItemStack masks = hold(player, ModItems.GAS_MASK.get()).m_255036_(2);
        // The two-mask stack replaces the single one that hold equipped, so the use draws from it.
        player.m_8061_(EquipmentSlot.MAINHAND, masks);
        masks.m_41720_().m_7203_(game.level, player, InteractionHand.MAIN_HAND);
        assertTrue(GasMaskItem.isWearing(player));
        assertEquals(1, masks.m_41613_());
        // With the head slot filled, a second use fails and takes nothing.
        assertEquals(InteractionResult.FAIL, masks.m_41720_().m_7203_(game.level, player, InteractionHand.MAIN_HAND).m_19089_());
        assertEquals(1, masks.m_41613_());
    }

    @Test
    void breakDetectorToolSelectsTargetsAndBindsThemToAnOutput() {
        BlockPos base = TestSupport.area();
        BlockPos watched = base.m_7495_(), output = base.m_7918_(3, 0, 0);
        ItemStack tool = hold(player, ModItems.BREAK_DETECTOR_TOOL.get());
        PlayerInteractEvent.RightClickBlock empty = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, output);
        // Forge's post returns true when the event is cancelled; the tool cancels even a
        // right-click that has no targets to bind.
        assertTrue(MinecraftForge.EVENT_BUS.post(empty));
        assertEquals("item.poppyplaytimenew.break_detector_tool.no_targets", last(player.messages));

        BlockPos other = watched.m_7918_(1, 0, 0);
        // Left-clicks select watched and other; the second click on other deselects it, leaving
        // only watched pending.
        for (BlockPos pos : List.of(watched, other, other)) {
            assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos)));
        }
        assertTrue(last(player.messages).startsWith("item.poppyplaytimenew.break_detector_tool.unselected"));
        assertEquals(List.of(watched), BreakDetectorToolItem.getPendingTargets(tool));
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, output)));
        // Binding reports one target and empties the pending list held on the stack.
        assertTrue(last(player.messages).startsWith("item.poppyplaytimenew.break_detector_tool.bound[1, "), last(player.messages));
        assertTrue(BreakDetectorState.get(game.level).hasWatchedBlock(game.level.m_46472_(), watched));
        assertTrue(BreakDetectorToolItem.getPendingTargets(tool).isEmpty());
        // Removes the watched block from the level's saved detector state so it does not remain in
        // the level after this test.
        BreakDetectorState.get(game.level).removeWatchedBlock(game.level.m_46472_(), watched);
    }

    @Test
    void spawnEggSpawnsHuggyAndTheEasterEggHuggyWhenSneaking() {
        BlockPos floor = TestSupport.area().m_7495_();
        ItemStack eggs = hold(player, ModItems.HUGGY_WUGGY_SPAWN_EGG.get()).m_255036_(2);
        assertEquals(InteractionResult.CONSUME, useOn(game.level, player, eggs, floor, Direction.UP));
        player.m_20260_(true);
        // Sneaking spawns the easter-egg variant instead; the two uses empty the two-egg stack.
        assertEquals(InteractionResult.CONSUME, useOn(game.level, player, eggs, floor.m_7918_(3, 0, 0), Direction.UP));
        assertEquals(0, eggs.m_41613_());
        // Spawns are found by standing at y 64 within 6 blocks in x of the floor, which covers
        // both, at offsets 0 and 3.
        List<Entity> spawned = game.level.entityList().stream()
                .filter(e -> e.m_20183_().m_123342_() == 64 && Math.abs(e.m_20185_() - floor.m_123341_()) < 6).toList();
        assertEquals(List.of(ModEntities.HUGGY_WUGGY.get(), ModEntities.EASTER_EGG_HUGGY.get()),
                spawned.stream().map(Entity::getType).toList());
        // Removes the spawned mobs so they do not stay in the level.
        spawned.forEach(Entity::m_146870_);
    }

    @Test
    void eventToolOpensTheSurvivalSettingsOnlyForOperatorsAndCreativePlayers() {
        Item tool = hold(local, ModItems.EVENT_TOOL.get()).m_41720_();
        tool.m_7203_(clientLevel, local, InteractionHand.MAIN_HAND);
        assertNull(minecraft.f_91080_, "a survival player without rights is not answered");
        player.permissionLevel = 2;
        // Once the server player has level 2, the same client-side use opens the survival settings
        // screen.
        tool.m_7203_(clientLevel, local, InteractionHand.MAIN_HAND);
        assertInstanceOf(HuggySurvivalSettingsScreen.class, minecraft.f_91080_);
        // The server side of the use sends nothing.
        minecraft.m_91152_(null);
        // The screen was closed first, so any screen seen now could only come from this
        // server-side call.
        tool.m_7203_(game.level, player, InteractionHand.MAIN_HAND);
        assertNull(minecraft.f_91080_);
    }

    @Test
    void gltfAndBoardBlockItemsHandOutTheirRenderers() {
        List<BlockEntityWithoutLevelRenderer> renderers = new ArrayList<>();
        // Collects each item's custom renderer in order: the scanner item hands out the static
        // block renderer, and the board item hands out its own renderer.
        ModBlocks.HAND_SCANNER_BLUE_ITEM.get().initializeClient(ext -> renderers.add(ext.getCustomRenderer()));
        Item board = ModBlocks.HUGGY_WUGGY_BOARD_ITEM.get();
        board.initializeClient(ext -> renderers.add(ext.getCustomRenderer()));
        assertEquals(List.of(StaticBlockItemRenderer.INSTANCE, HuggyBoardItemRenderer.INSTANCE), renderers);
    }
}
