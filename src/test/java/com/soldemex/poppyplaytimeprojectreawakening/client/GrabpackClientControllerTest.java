/*
 * Drives the grabpack controller end to end: xdotool sends real mouse and key events to the game
 * window, client ticks read them, and the results are checked on the server (block entities,
 * effects, pack data, world blocks). The packets also show up in ModNetwork.CHANNEL.log, which
 * sentToServer filters. The tests run in a fixed @Order. After each one, reset releases buttons 1
 * and 3 and shift, empties inventories and effects, restores survival mode and full health, zeroes
 * f_19789_, moves the player home and clears the packet log, so each test counts only its own
 * packets. wear, place, wall and standLookingAt build each scene, and side reads the controller's
 * render state for one hand.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackVisualState;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackFlareShootPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackVisualStatePacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.network.PacketDistributor;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ScannerScanPacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PurpleJumpPadBoostPacket;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.GameClient;
import standin.Launcher;

/** The grabpack controller driven through the stand-in client, with real GLFW input under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GrabpackClientControllerTest {
    private final Launcher game = TestSupport.game();
    private final GameClient client = game.client;
    /** A vanilla wooden door (the mod has none of its own). */
    private static final DoorBlock DOOR = new DoorBlock(BlockBehaviour.Properties.m_284310_());

    @AfterEach
    void reset() throws Exception {
        // Releases any button or shift a failed test left held down; otherwise the next test would
        // start with stuck input.
        xdo("mouseup", "1", "mouseup", "3", "keyup", "shift");
        game.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        game.player.m_150109_().f_35975_.replaceAll(s -> ItemStack.f_41583_);
        game.player.m_150109_().f_35976_.replaceAll(s -> ItemStack.f_41583_);
        game.player.activeEffects().clear();
        game.player.setGameMode(GameType.SURVIVAL);
        game.player.m_21153_(game.player.m_21233_());
        game.player.f_19789_ = 0.0F;
        client.tick(2);
        game.player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        // Clearing the log makes sentToServer count only packets from the test that follows.
        ModNetwork.CHANNEL.log.clear();
    }

    static void xdo(String... args) throws Exception {
        // Builds the command line as xdotool followed by the given arguments.
        String[] cmd = new String[args.length + 1];
        cmd[0] = "xdotool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // A non-zero exit from xdotool fails the test at once instead of leaving input silently
        // missing.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        Thread.sleep(40); // lets the X server's events reach the window before the next poll
    }

    /** Runs xdotool on the focused game window (key, keydown, keyup ...), then a client tick to read the input. */
    void keys(String... action) throws Exception {
        // search finds the window by its title and windowfocus --sync waits until it has focus, so
        // the keys go to the game and not to another window.
        String[] focus = {"search", "--name", GameClient.WINDOW_TITLE, "windowfocus", "--sync"};
        String[] all = java.util.Arrays.copyOf(focus, focus.length + action.length);
        System.arraycopy(action, 0, all, focus.length, action.length);
        xdo(all);
        client.tick(1);
    }

    /** Clicks a mouse button (1 left, 3 right, 4/5 wheel) over the game window, then runs a client tick. */
    void click(String button) throws Exception {
        // Moves the pointer to the screen point (400, 240) first, so the click lands inside the
        // game window.
        xdo("mousemove", "400", "240", "click", button);
        client.tick(1);
    }

    /**
     * A null left leaves the left slot empty; right modules are added in argument order. The pack
     * is returned so a test can set ammo, charges or tags on it.
     */
    ItemStack wear(GrabpackModuleColor left, GrabpackModuleColor... right) {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        if (left != null) {
            GrabpackData.setLeftModule(pack, left);
        }
        for (GrabpackModuleColor color : right) {
            GrabpackData.addRightModule(pack, color);
        }
        game.player.m_8061_(EquipmentSlot.CHEST, pack);
        return pack;
    }

    /** The server teleports the player to the floor at pos, looking at the point; the client takes it next tick. */
    void standLookingAt(BlockPos pos, Vec3 point) {
        // The eye sits 1.62 above the floor at y 64, in the middle of the block. Aiming at a point
        // five blocks ahead on +z at eye height gives d = (0, 0, 5), so yaw 0 and pitch 0.
        Vec3 eye = new Vec3(pos.m_123341_() + 0.5, 64 + 1.62, pos.m_123343_() + 0.5);
        Vec3 d = point.m_82546_(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        // Teleports the feet to y 64 with the computed angles; the client only takes the new view
        // on the tick after.
        game.player.m_7678_(eye.f_82479_, 64, eye.f_82481_, yaw, pitch);
        client.tick(1);
    }

    void wall(BlockPos pos) {
        // A wall five blocks wide (x from -2 to 2) and four high, in the plane z of pos, so a hand
        // launched straight ahead hits it.
        for (int y = 0; y < 4; y++) {
            for (int x = -2; x <= 2; x++) {
                game.level.m_7731_(pos.m_7918_(x, y, 0), Blocks.f_50069_.m_49966_(), 2);
            }
        }
    }

    static GrabpackClientController.SideRenderState side(boolean right) {
        return GrabpackClientController.getSideRenderState(right);
    }

    /**
     * Keeps only messages sent to the server that are instances of the given type, in the order
     * they were sent.
     */
    List<Object> sentToServer(Class<?> type) {
        return ModNetwork.CHANNEL.log.stream().filter(s -> s.toServer() && type.isInstance(s.message()))
                .map(SimpleChannel.Sent::message).map(Object.class::cast).toList();
    }

    /** Places the block item on the floor at pos as the player's click on the block below. */
    void place(Item item, BlockPos pos) {
        ItemStack stack = new ItemStack(item);
        game.player.m_8061_(EquipmentSlot.MAINHAND, stack);
        // Uses the item on the top face of the block below pos, with the hit point at the top
        // centre of that block, so the block ends up at pos.
        item.m_6225_(new UseOnContext(game.level, game.player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(pos.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, pos.m_7495_(), false)));
        // Empties the main hand again so later clicks are not item uses.
        game.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Test
    @Order(1)
    void clickLaunchesTheLeftHandWhichHitsTheWallAndComesBack() throws Exception {
        BlockPos pos = TestSupport.area();
        wall(pos.m_7918_(0, 0, 5));
        wear(GrabpackModuleColor.BLUE);
        // Looks straight ahead at eye height, at the face of the wall five blocks away.
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 65.62, pos.m_123343_() + 5));
        click("1");
        // The launch state must already be set on the tick that reads the click.
        assertTrue(side(false).active() && side(false).launching(), "the click launches the left hand");
        client.tick(2);
        assertFalse(side(false).launching());
        // The hand's endpoint rests on the plane z = pos.z + 5, the wall's near face.
        assertEquals(pos.m_123343_() + 5.0, side(false).endpoint().f_82481_, 1e-6, "the hand rests on the wall");
        // After 30 more ticks the hand must have come back and be inactive.
        client.tick(30);
        assertFalse(side(false).active(), "after its delay the hand is back");
    }

    @Test
    @Order(2)
    void blueHandAttachesToTheBlueScannerAndItemsAreReeledIn() throws Exception {
        BlockPos pos = TestSupport.area();
        BlockPos scannerPos = pos.m_7918_(0, 0, 5);
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), scannerPos);
        HandScannerBlockEntity scanner = (HandScannerBlockEntity) game.level.m_7702_(scannerPos);
        wear(GrabpackModuleColor.BLUE);
        standLookingAt(pos, Vec3.m_82512_(scannerPos));
        click("1");
        client.tick(10);
        // Compares string forms, so exactly one ScannerScanPacket with scannerPos and false must
        // have been sent, with nothing else of that type.
        assertEquals(List.of(new ScannerScanPacket(scannerPos, false)).toString(), sentToServer(ScannerScanPacket.class).toString());
        assertTrue(scanner.isScanning(), "the scan reached the server");

        // A second left click and 20 ticks come before the item part, which then starts with a new
        // launch.
        click("1");
        client.tick(20);
        BlockPos itemPos = pos.m_7918_(-3, 0, 0);
        // The Glowby item lies three blocks west of the player, at floor height.
        ItemEntity item = new ItemEntity(game.level, itemPos.m_123341_() + 0.5, 64.0, itemPos.m_123343_() + 0.5, new ItemStack(ModItems.GLOWBY.get()));
        game.level.m_7967_(item);
        standLookingAt(pos, item.m_20182_());
        click("1");
        client.tick(5);
        assertTrue(side(false).holdingItem(), "the hand holds the item");
        // The next click with the item held is followed by 20 ticks; by then the item must be gone
        // from the world and in the player's inventory.
        click("1");
        client.tick(20);
        assertTrue(item.m_213877_(), "the grabbed item left the world");
        assertTrue(game.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.GLOWBY.get())));
    }

    @Test
    @Order(3)
    void rightClickWithTheFlareModuleShootsAFlareOnTheServer() throws Exception {
        BlockPos pos = TestSupport.area();
        ItemStack pack = wear(null, GrabpackModuleColor.FLARE);
        // Three flares, so one shot must leave two in the worn pack on the server.
        GrabpackData.setFlareAmmo(pack, 3);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 66, pos.m_123343_() + 8));
        click("3");
        // Exactly one flare packet: one right click must not send two.
        assertEquals(1, sentToServer(GrabpackFlareShootPacket.class).size());
        assertEquals(2, GrabpackData.getFlareAmmo(game.player.m_6844_(EquipmentSlot.CHEST)), "the server spent one flare");
        assertTrue(game.level.entityList().stream().anyMatch(e -> e.getType() == ModEntities.FLARE_PROJECTILE.get()));
        // The flare shot replaces a launch, so the right hand stays inactive.
        assertFalse(side(true).active(), "the flare takes the place of a launch");
    }

    @Test
    @Order(4)
    void greenShockOmniPulseAndPurplePadBoostReachTheServer() throws Exception {
        BlockPos pos = TestSupport.area();
        Mob statue = ModEntities.STATUE_HUGGY.get().m_20615_(game.level);
        // The statue stands four blocks ahead, at the point the player aims at below.
        statue.m_6034_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 4.5);
        game.level.m_7967_(statue);
        // A blue left hand, a green right hand and 200 ticks of socket charge, all of which the
        // stun shot must spend.
        GrabpackData.setGreenSocketChargeTicks(wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.GREEN), 200);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 65, pos.m_123343_() + 4.5));
        click("3");
        client.tick(3);
        assertEquals(6, statue.m_21124_(MobEffects.f_19597_).m_19564_(), "the charged green hand stuns the target");
        assertEquals(0, GrabpackData.getGreenSocketChargeTicks(game.player.m_6844_(EquipmentSlot.CHEST)), "and spends the charge");

        // Waits 30 ticks so the right hand is back before the pack is swapped.
        client.tick(30);
        // Clears the statue's effects so the next check sees only what the omni hand applies.
        statue.activeEffects().clear();
        GrabpackData.setOmniCharges(wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.OMNI), 2);
        // One tick for the client to see the new pack before the click.
        client.tick(1);
        click("3");
        client.tick(3);
        assertEquals(7, statue.m_21124_(MobEffects.f_19597_).m_19564_(), "the omni hand paralyses the target");
        assertEquals(1, GrabpackData.getOmniCharges(game.player.m_6844_(EquipmentSlot.CHEST)), "and uses one charge");
        statue.m_146870_();

        client.tick(30);
        // The jump pad is three blocks ahead on the floor.
        game.level.m_7731_(pos.m_7918_(0, 0, 3), ModBlocks.PURPLE_JUMP_PAD.get().m_49966_(), 2);
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.PURPLE);
        // Aims just above the floor at the pad's centre (64.05), so the purple hand lands on the
        // pad.
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 64.05, pos.m_123343_() + 3.5));
        click("3");
        client.tick(3);
        assertEquals(1, sentToServer(PurpleJumpPadBoostPacket.class).size());
        // The boost shows as the server player rising above y 65, one block over the floor.
        assertTrue(game.player.m_20186_() > 65.0, "the pad under the purple hand throws the player up");
        // Ticks until the right hand is back and the client player stands on the ground, for at
        // most 200 ticks so a stuck state cannot hang the run.
        for (int i = 0; i < 200 && (side(true).active() || !client.player.m_20096_()); i++) {
            client.tick(1); // lands, and the hand is back, before the next test
        }
        // Removes the pad so later tests do not stand on it.
        game.level.m_7731_(pos.m_7918_(0, 0, 3), Blocks.f_50016_.m_49966_(), 2);
    }

    @Test
    @Order(5)
    void rightClickOnADoorOpensItThroughTheServer() throws Exception {
        BlockPos pos = TestSupport.area();
        BlockPos doorPos = pos.m_7918_(0, 0, 3);
        // Both halves of the door are set by hand: lower at doorPos and upper one block above.
        BlockState lower = DOOR.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        game.level.m_7731_(doorPos, lower, 2);
        game.level.m_7731_(doorPos.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 2);
        wear(GrabpackModuleColor.BLUE);
        // Aims at the upper half; the check then reads the lower half's state.
        standLookingAt(pos, Vec3.m_82512_(doorPos.m_7494_()));
        click("3");
        assertTrue(game.level.m_8055_(doorPos).m_61143_(BlockStateProperties.f_61446_), "the upper half was used as the lower");
        // Using the door must not launch either hand.
        assertFalse(side(true).active() || side(false).active());
    }

    @Test
    @Order(6)
    void scrollAndTheHandWheelSwitchTheRightModuleOnTheServer() throws Exception {
        BlockPos pos = TestSupport.area();
        // The right modules go in as red, green, purple, in that order.
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED, GrabpackModuleColor.GREEN, GrabpackModuleColor.PURPLE);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 66, pos.m_123343_() + 8));
        // One scroll step (button 4) from red must end on green after 15 ticks.
        click("4");
        client.tick(15);
        assertEquals(GrabpackModuleColor.GREEN, GrabpackData.getRightModule(game.player.m_6844_(EquipmentSlot.CHEST)).orElseThrow());

        keys("keydown", "r");
        assertTrue(GrabpackClientController.getHandWheelRenderState(client.player).active(), "holding R opens the wheel");
        // Slot 2 of 3 is purple. The pointer is moved 78 pixels from the screen point (427, 240)
        // along that slot's angle; an angle of 90 degrees, for example, gives (427, 318).
        double angle = Math.toRadians(GrabpackClientController.getHandWheelSlotAngleDegrees(2, 3));
        xdo("mousemove", String.valueOf((int) (427 + Math.cos(angle) * 78)), String.valueOf((int) (240 + Math.sin(angle) * 78)));
        client.tick(1);
        keys("keyup", "r");
        client.tick(15);
        // Releasing R closes the wheel and selects the slot under the pointer.
        assertFalse(GrabpackClientController.getHandWheelRenderState(client.player).active());
        assertEquals(GrabpackModuleColor.PURPLE, GrabpackData.getRightModule(game.player.m_6844_(EquipmentSlot.CHEST)).orElseThrow());
    }

    @Test
    @Order(7)
    void lightKeysTurnTheLightAndBlacklightOnWithAPackOrAHeldGlowby() throws Exception {
        BlockPos pos = TestSupport.area();
        GrabpackData.setGlowbyModule(wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED), true);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 66, pos.m_123343_() + 8));
        // F, then 10 ticks for the server to place the light block.
        keys("key", "f");
        client.tick(10);
        assertTrue(GrabpackClientController.isGlowbyLightActive());
        // Exactly one light block in the scanned box in front of the player.
        assertEquals(1, worldLights(pos), "the server places the light where the player looks");
        keys("key", "v");
        // With the light already on, V switches to the blacklight on the tick that reads it.
        assertTrue(GrabpackClientController.isBlacklightActive(), "with the light on, V switches to the blacklight at once");

        // Taking the pack off must put the light out and remove the world block within two ticks.
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        client.tick(2);
        assertFalse(GrabpackClientController.isGlowbyLightActive(), "taking the pack off puts the light out");
        assertEquals(0, worldLights(pos), "and takes the world light away");
        // With only a Glowby held in the main hand, F must still work.
        game.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.GLOWBY.get()));
        client.tick(1);
        keys("key", "f");
        client.tick(10);
        assertTrue(GrabpackClientController.isGlowbyLightActive(), "a held Glowby keeps its light on");
        assertEquals(1, worldLights(pos), "and lights the world");
        // A second F turns the held light off and removes the block.
        keys("key", "f");
        client.tick(10);
        assertFalse(GrabpackClientController.isGlowbyLightActive());
        assertEquals(0, worldLights(pos));
    }

    /** The light blocks on the server in front of the player standing at pos (toward +z). */
    int worldLights(BlockPos pos) {
        // Counts blocks equal to Blocks.f_152480_ in a box from x -3 to 3, y 0 to 6 and z -1 to 14
        // around pos: 7 by 7 by 16, so 784 positions.
        int lights = 0;
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 6; y++) {
                for (int z = -1; z <= 14; z++) {
                    lights += game.level.m_8055_(pos.m_7918_(x, y, z)).m_60713_(Blocks.f_152480_) ? 1 : 0;
                }
            }
        }
        return lights;
    }

    @Test
    @Order(8)
    void shiftGHolstersMapModesForceItAndPassThroughBlocksHideTheHands() throws Exception {
        BlockPos pos = TestSupport.area();
        ItemStack pack = wear(GrabpackModuleColor.BLUE);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 66, pos.m_123343_() + 8));
        // Shift+G, then 12 ticks for the holstered state to settle.
        keys("key", "shift+g");
        client.tick(12);
        assertFalse(GrabpackClientController.shouldRenderFirstPersonGrabpack(client.player), "holstered");
        // A holstered pack must not launch the left hand on a click.
        click("1");
        assertFalse(side(false).active(), "a holstered pack leaves clicks to the game");

        // Writes "active" under MapMode straight into the pack's tag, then "free" afterwards, so
        // the map mode does not reach the next check.
        pack.m_41784_().m_128359_("MapMode", "active");
        client.tick(12);
        assertTrue(GrabpackClientController.shouldRenderFirstPersonGrabpack(client.player), "the active map mode draws it again");
        pack.m_41784_().m_128359_("MapMode", "free");

        // A pass-through block at the player's own position, removed again at the end.
        game.level.m_7731_(pos, ModBlocks.PASS_THROUGH_BLOCK.get().m_49966_(), 2);
        client.tick(12);
        assertTrue(GrabpackClientController.shouldHideFirstPersonHands(client.player), "inside a pass-through block");
        game.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
    }

    @Test
    @Order(9)
    void heldShiftRaisesTheGuardWhichBreaksAfterThreeHits() throws Exception {
        BlockPos pos = TestSupport.area();
        wear(GrabpackModuleColor.BLUE);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 66, pos.m_123343_() + 8));
        // Shift stays held down across the ticks and hits below; it is released at the end.
        keys("keydown", "shift");
        client.tick(6);
        assertTrue(GrabpackClientController.isGuardAnimating(), "the guard is up");
        // Both copies of the player must be sneaking, showing that the server got the input.
        assertTrue(client.player.m_6144_() && game.player.m_6144_(), "the server sees the player sneak");
        // Three hits of 1.0 damage, 12 ticks apart.
        for (int hit = 0; hit < 3; hit++) {
            game.player.m_6469_(game.player.m_269291_().m_287172_(), 1.0F);
            client.tick(12);
        }
        assertTrue(GrabpackClientController.isGuardExhausted(), "the third hit breaks the guard");
        keys("keyup", "shift");
    }

    @Test
    @Order(10)
    void shortCircuitKeepsHandsInAndTheCablePullsThePlayerBack() throws Exception {
        BlockPos pos = TestSupport.area();
        wall(pos.m_7918_(0, 0, 5));
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 65.62, pos.m_123343_() + 5));
        // Short circuit at amplifier 0 for 200 ticks, applied before either click.
        game.player.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 200, 0));
        click("3");
        assertFalse(side(true).active(), "amplifier 0 shorts the right hand");
        // The left hand is launched after the right-click failed, and stays on the wall for the
        // pull check.
        click("1");
        client.tick(2);
        assertTrue(side(false).active(), "the left hand still works");

        // A stone floor block 59 blocks behind, and the player teleported onto its centre, about
        // 63.5 blocks from the hand on the wall.
        game.level.m_7731_(pos.m_7918_(0, -1, -59), Blocks.f_50069_.m_49966_(), 2);
        game.player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() - 58.5, 0.0F, 0.0F);
        client.tick(1);
        assertTrue(GrabpackClientController.getRopePull(false, 1.0F) > 0.0F, "the cable is taut");
        // The client player's z rising above the teleport point means it moved toward the hand on
        // the wall.
        assertTrue(client.player.m_20189_() > pos.m_123343_() - 58.5, "and pulls the player toward the hand");
    }

    @Test
    @Order(11)
    void shortCircuitAmplifierOneRetractsAndBlocksBothHands() throws Exception {
        BlockPos pos = TestSupport.area();
        wall(pos.m_7918_(0, 0, 5));
        wear(GrabpackModuleColor.BLUE, GrabpackModuleColor.RED);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 65.62, pos.m_123343_() + 5));
        // The left hand is launched before the effect, so the test can see it pulled back.
        click("1");
        client.tick(3);
        assertTrue(side(false).active() && !side(false).retracting());
        // Amplifier 1 is applied while the hand is out, not before the launch.
        game.player.m_7292_(new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 200, 1));
        client.tick(1);
        assertTrue(side(false).retracting(), "amplifier 1 pulls the left hand back at once");
        // Waits 30 ticks so the hand is fully back before trying both clicks.
        client.tick(30);
        click("1");
        click("3");
        client.tick(2);
        assertFalse(side(false).active() || side(true).active(), "neither hand launches");
    }

    @Test
    @Order(12)
    void theClientSendsItsHandsAndDrawsOtherPlayersRelayedHands() throws Exception {
        BlockPos pos = TestSupport.area();
        wall(pos.m_7918_(0, 0, 5));
        wear(GrabpackModuleColor.BLUE);
        standLookingAt(pos, new Vec3(pos.m_123341_() + 0.5, 65.62, pos.m_123343_() + 5));
        click("1");
        client.tick(3);
        // At least one visual state packet with an active left side must have gone to the server.
        assertTrue(sentToServer(GrabpackVisualStatePacket.class).stream()
                .anyMatch(m -> ((GrabpackVisualStatePacket) m).state().left().active()), "the own state goes to the server");

        // A second server player three blocks east of the test player, added to the level so the
        // local client tracks it.
        ServerPlayer other = new ServerPlayer(game.server, game.level, "Other");
        other.m_6034_(pos.m_123341_() + 3.5, 64, pos.m_123343_() + 0.5);
        game.level.m_7967_(other);
        // A hand side whose first flag is true, with one point four blocks in front of the other
        // player; the right side is left inactive.
        GrabpackVisualState.Side out = new GrabpackVisualState.Side(true, false, false, false, 0.5F, Vec3.f_82478_,
                new Vec3(pos.m_123341_() + 3.5, 65, pos.m_123343_() + 4.5), Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, new Vec3[0]);
        // Renders once before counting, so the baseline already holds the local player's own
        // drawing.
        client.renderFrame(0.0F);
        int before = vertices();
        // Sends to the clients that track the other player, which here is the local client.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> other),
                new GrabpackVisualStatePacket(new GrabpackVisualState(other.m_19879_(), out, GrabpackVisualState.Side.inactive())));
        client.renderFrame(0.0F);
        assertTrue(vertices() - before > 0, "the other player's cable is drawn");
        other.m_146870_();
    }

    /**
     * Sums vertices over every buffer, not just lines, so any drawing of the relayed cable counts.
     */
    int vertices() {
        return client.minecraft.m_91269_().m_110104_().buffers.values().stream().mapToInt(b -> b.vertices.size()).sum();
    }
}
