/*
 * Exercises the mod's server-side handlers with the same inputs the game produces: ticks, day
 * time, block breaks, damage, effects, falls and network packets. It covers night-time natural
 * Huggy spawns, a break detector that opens a bound door, gas mask filtering of potion and cloud
 * damage and effects, grabpack wear and the sneak guard, the purple jump pad's fall protection,
 * and scanner event marks stored on the player. setUp gives each test a full-health survival
 * player at the test area. tearDown strips equipment, sneaking, effects, pitch, motion and
 * messages, turns natural spawning off, and moves the player back.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.GrabpackDamageMeterPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.PurpleJumpPadBoostPacket;
import com.soldemex.poppyplaytimeprojectreawakening.network.packet.ScannerScanPacket;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The server handlers, driven by ticks, damage, falls and packets as the game sends them. */
class ServerHandlersTest {
    private Launcher game;
    private ServerLevel level;
    private ServerPlayer player;
    private BlockPos centre;

    @BeforeEach
    void setUp() {
        game = TestSupport.game();
        level = game.level;
        player = game.player;
        centre = TestSupport.area();
        player.setGameMode(GameType.SURVIVAL);
        player.m_21153_(player.m_21233_());
        player.m_6034_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5);
        // Hits are spaced with game.tick(21) in the tests below for the same reason: without the
        // pause, hurt immunity from a previous hit would hide damage.
        game.tick(25); // settle on the floor and let any hurt immunity run out
    }

    @AfterEach
    void tearDown() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is cleared, so a gas mask, grabpack or held item cannot affect the next
            // test.
            player.m_8061_(slot, ItemStack.f_41583_);
        }
        player.m_20260_(false);
        player.activeEffects().clear();
        player.m_146926_(0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.m_21153_(player.m_21233_());
        player.messages.clear();
        level.m_46469_().m_46170_(ModGameRules.HUGGY_NATURAL_SPAWN).m_46246_(false, game.server);
        player.m_6034_(0.5, 64.0, 0.5);
        // Ticking after the move lets hurt immunity and movement settle before the next setUp.
        game.tick(25);
    }

    private DamageSource hit() {
        return new DamageSource("generic", null, null, false);
    }

    // ---- natural spawns ----

    private List<HuggyWuggyEntity> huggiesNearPlayer() {
        return level.m_6443_(HuggyWuggyEntity.class, player.m_20191_().m_82400_(64.0), e -> true);
    }

    /** Ticks until the day time modulo 24000 reaches target. */
    private void tickUntilDayTime(long target) {
        // floorMod keeps the tick count between 0 and 23999 even when the target is earlier in the
        // day. Worked case: day time 14000 with target 1000 gives floorMod(-12999... no,
        // floorMod(1000 - 14000, 24000) = 11000 ticks, which wraps into the next morning.
        game.tick((int) Math.floorMod(target - level.m_46468_(), 24000L));
    }

    @Test
    void naturalHuggySpawnsAtNightOnlyWithTheRuleAndOneAtATime() {
        // Natural spawns land 28 to 47 blocks out on each axis: floor that ring.
        for (int x = -48; x <= 48; x++) {
            for (int z = -48; z <= 48; z++) {
                level.m_7731_(centre.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 2);
            }
        }
        HuggyNaturalSpawnState state = HuggyNaturalSpawnState.get(level);
        assertNull(state.getActiveNaturalHuggy());
        // By day, with the rule on: nothing.
        tickUntilDayTime(1000L);
        level.m_46469_().m_46170_(ModGameRules.HUGGY_NATURAL_SPAWN).m_46246_(true, game.server);
        // 4000 ticks from time 1000 stays within day time, so spawning is tested by day only.
        game.tick(4000);
        assertTrue(huggiesNearPlayer().isEmpty());
        // At night, with the rule off: nothing.
        level.m_46469_().m_46170_(ModGameRules.HUGGY_NATURAL_SPAWN).m_46246_(false, game.server);
        tickUntilDayTime(13000L);
        game.tick(3000);
        assertTrue(huggiesNearPlayer().isEmpty());
        // At night, with the rule on: one Huggy, 24 or more blocks away.
        level.m_46469_().m_46170_(ModGameRules.HUGGY_NATURAL_SPAWN).m_46246_(true, game.server);
        // This polls for up to 30 × 200 = 6000 ticks and stops as soon as a Huggy appears, because
        // the spawn time is not fixed.
        for (int i = 0; i < 30 && huggiesNearPlayer().isEmpty(); i++) {
            game.tick(200);
        }
        List<HuggyWuggyEntity> spawned = huggiesNearPlayer();
        assertEquals(1, spawned.size());
        HuggyWuggyEntity huggy = spawned.get(0);
        assertTrue(huggy.isNaturalSpawned());
        assertEquals(huggy.m_20148_(), state.getActiveNaturalHuggy());
        // The distance is compared squared against 24², which avoids a square root.
        assertTrue(huggy.m_20280_(player) >= 24.0 * 24.0);
        // A further 1200 ticks must not add a second Huggy while the first one is still recorded
        // as active.
        game.tick(1200);
        assertEquals(1, huggiesNearPlayer().size());
        huggy.m_146870_();
        // The Huggy is removed and its record cleared, so the next test does not find an active
        // natural spawn.
        state.clearActiveNaturalHuggy(huggy.m_20148_());
    }

    // ---- break detector ----

    private void place(Item item, BlockPos pos) {
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
        BlockPos below = pos.m_7495_();
        // Uses the item on the top face of the block below pos: the hit point is that block's
        // centre raised by 0.5, with face UP, so the item places its block at pos.
        item.m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, player.m_21205_(),
                new BlockHitResult(Vec3.m_82512_(below).m_82520_(0, 0.5, 0), Direction.UP, below, false)));
    }

    @Test
    void brokenWatchedBlockOpensTheBoundDoorWhichClosesOnceTheBlockIsBack() {
        BlockPos watched = centre.m_7918_(-3, 0, 0);
        BlockPos doorPos = centre.m_7918_(3, 0, 2);
        level.m_7731_(watched, Blocks.f_50069_.m_49966_(), 3);
        place(ModBlocks.VENT_DOOR_ITEM.get(), doorPos);
        PoweredAnimatedDoorBlockEntity door = (PoweredAnimatedDoorBlockEntity) level.m_7702_(doorPos);
        assertNotNull(door);

        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BREAK_DETECTOR_TOOL.get()));
        // Left-clicking picks the watched block and right-clicking the door binds it, both through
        // the Forge events the detector tool listens for.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, watched));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, doorPos));
        assertTrue(BreakDetectorState.get(level).hasWatchedBlock(level.m_46472_(), watched));

        game.tick(40);
        // Forty ticks with the block intact leave the door using its closed clip.
        assertFalse(door.usesOpenClip());
        level.m_46953_(watched, false, player);
        game.tick(60);
        // A closed amount of 0 means the door has fully opened in the 60 ticks after the break.
        assertEquals(0.0F, door.getClosedAmount(0.0F));

        level.m_7731_(watched, Blocks.f_50069_.m_49966_(), 3);
        game.tick(400);
        // A closed amount of 1 means the door has closed again once the block was replaced.
        assertEquals(1.0F, door.getClosedAmount(0.0F));
        // The watch is removed so the stored detector state does not carry into other tests.
        BreakDetectorState.get(level).removeWatchedBlock(level.m_46472_(), watched);
    }

    // ---- gas mask ----

    @Test
    void gasMaskCancelsPotionAndCloudDamageButNotOtherDamage() {
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.GAS_MASK.get()));
        // Both entities only need to exist as damage and effect sources, so no thrower or owner is
        // given.
        Entity potion = new ThrownPotion(null, level);
        Entity cloud = new AreaEffectCloud(null, level);
        float full = player.m_21223_();

        player.m_6469_(new DamageSource("indirectMagic", potion, null, true), 6.0F);
        game.tick(21);
        player.m_6469_(new DamageSource("indirectMagic", cloud, null, true), 6.0F);
        game.tick(21);
        // Neither the potion hit nor the cloud hit, each spaced 21 ticks apart, reduced health
        // while the mask was worn.
        assertEquals(full, player.m_21223_());

        // Magic damage with no source entity is not filtered, so the full 6 points land.
        player.m_6469_(new DamageSource("magic", null, null, true), 6.0F);
        assertEquals(full - 6.0F, player.m_21223_());
        game.tick(21);

        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        player.m_6469_(new DamageSource("indirectMagic", potion, null, true), 6.0F);
        // Without the mask the same potion hit lands: 6 points before plus 6 now make 12 below
        // full.
        assertEquals(full - 12.0F, player.m_21223_());
    }

    @Test
    void gasMaskStripsPotionAndCloudEffectsExceptTheShortCircuit() {
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.GAS_MASK.get()));
        Entity cloud = new AreaEffectCloud(null, level);
        MobEffectInstance blindness = new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, true, true);
        MobEffectInstance shortCircuit = new MobEffectInstance(ModEffects.GRABPACK_SHORT_CIRCUIT.get(), 100, 0, false, true, true);
        // The blindness has no source entity, so it is not treated as coming from a potion or
        // cloud.
        player.m_147207_(blindness, null);
        player.m_147207_(shortCircuit, cloud);
        player.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 100, 0, false, true, true), cloud);
        // The stripping takes effect on a tick, after the effects are stored, so one tick runs
        // before the checks.
        game.tick(1);
        assertNotNull(player.m_21124_(MobEffects.f_19610_), "an effect from no potion stays");
        assertNotNull(player.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get()));
        assertNull(player.m_21124_(MobEffects.f_19613_), "the cloud's new effect is stripped once stored");
    }

    // ---- grabpack wear and sneak guard ----

    private List<Object> meterPackets() {
        // Keeps only the damage meter packets from the channel's log of sent messages, so a test
        // can count them before and after a hit.
        return ModNetwork.CHANNEL.log.stream().map(s -> s.message())
                .filter(m -> m instanceof GrabpackDamageMeterPacket).toList();
    }

    @Test
    void sneakGuardBlocksHitsAndTheThirdBlockedHitBreaksIt() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        player.m_8061_(EquipmentSlot.CHEST, pack);
        player.m_20260_(true);
        // One tick while sneaking lets the handler raise the guard before the first hit.
        game.tick(1);
        float full = player.m_21223_();

        for (int i = 1; i <= 3; i++) {
            player.m_6469_(hit(), 4.0F);
            assertEquals(full, player.m_21223_(), "blocked hit " + i);
            // Each blocked hit wears the pack by exactly 1, so its damage value follows the hit
            // count 1, 2, 3.
            assertEquals(i, pack.m_41773_());
            game.tick(21);
        }
        MobEffectInstance slow = player.m_21124_(MobEffects.f_19597_);
        assertNotNull(slow);
        // The third blocked hit breaks the guard and applies the exhaustion effects with
        // amplifiers 6 and 250.
        assertEquals(6, slow.m_19564_());
        assertEquals(250, player.m_21124_(MobEffects.f_19603_).m_19564_());

        // Broken guard: the next hit lands and wears the pack by 2.
        player.m_6469_(hit(), 4.0F);
        assertEquals(full - 4.0F, player.m_21223_());
        // With the guard down the hit lands and wears the pack by 2, from 3 to 5.
        assertEquals(5, pack.m_41773_());
    }

    @Test
    void guardNeedsSneakReleaseAfterExhaustionAndTheItemSetting() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        player.m_8061_(EquipmentSlot.CHEST, pack);
        player.m_20260_(true);
        game.tick(1);
        // Three small hits break the guard, with 21 ticks between them for hurt immunity.
        for (int i = 0; i < 3; i++) {
            player.m_6469_(hit(), 1.0F);
            game.tick(21);
        }
        // Exhaustion over, still sneaking: the release lock keeps the guard down.
        game.tick(200);
        float before = player.m_21223_();
        player.m_6469_(hit(), 1.0F);
        assertEquals(before - 1.0F, player.m_21223_());
        game.tick(21);

        // Releasing and pressing sneak again, each held for a tick so the handler sees both
        // states, clears the release lock and raises the guard.
        player.m_20260_(false);
        game.tick(1);
        player.m_20260_(true);
        game.tick(1);
        before = player.m_21223_();
        player.m_6469_(hit(), 1.0F);
        assertEquals(before, player.m_21223_());
        game.tick(21);

        // The guard switched off on the item: hits land although sneaking.
        GrabpackData.setSneakGuardEnabled(pack, false);
        game.tick(1);
        before = player.m_21223_();
        player.m_6469_(hit(), 1.0F);
        assertEquals(before - 1.0F, player.m_21223_());
    }

    @Test
    void wornOutPackShortCircuitsAndNoPackIsSkipped() {
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        // The pack is set one point short of its maximum damage, so a single hit wears it out.
        pack.m_41721_(pack.m_41776_() - 1);
        player.m_8061_(EquipmentSlot.CHEST, pack);
        game.tick(1);
        player.m_6469_(hit(), 1.0F);
        assertEquals(pack.m_41776_(), pack.m_41773_());
        MobEffectInstance shortCircuit = player.m_21124_(ModEffects.GRABPACK_SHORT_CIRCUIT.get());
        assertNotNull(shortCircuit);
        // The worn-out pack applies the short circuit effect with amplifier 1.
        assertEquals(1, shortCircuit.m_19564_());
        game.tick(21);

        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        game.tick(1);
        // The meter packets are counted before the hit, so the check below proves that a hit
        // without a pack sends none.
        int meters = meterPackets().size();
        float before = player.m_21223_();
        player.m_6469_(hit(), 1.0F);
        game.tick(1);
        assertEquals(before - 1.0F, player.m_21223_());
        assertEquals(meters, meterPackets().size());
    }

    // ---- jump pad no-fall ----

    @Test
    void jumpPadBoostCancelsFallDamageUntilLandingOnly() {
        player.m_146926_(-90.0F); // looking straight up: a vertical boost
        ModNetwork.CHANNEL.sendToServer(new PurpleJumpPadBoostPacket());
        // The vertical speed after the boost packet is 1.25, within 1.0E-6.
        assertEquals(1.25, player.m_20184_().f_82480_, 1.0E-6);
        game.tick(100);
        assertTrue(player.m_20096_());
        // After 100 ticks the player has landed at full health, so the boost cancelled the fall
        // damage.
        assertEquals(player.m_21233_(), player.m_21223_());

        // The same flight without the boost packet hurts on landing.
        player.m_20256_(new Vec3(0.0, 1.25, 0.0));
        game.tick(100);
        assertTrue(player.m_21223_() < player.m_21233_());
    }

    // ---- map event marks ----

    @Test
    void scannerStartMarksTheMapEventWithCountTickAndPosition() {
        BlockPos scannerPos = centre.m_7918_(0, 0, 2);
        place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), scannerPos);
        ItemStack pack = new ItemStack(ModItems.GRABPACK_2.get());
        GrabpackData.setLeftModule(pack, GrabpackModuleColor.BLUE);
        player.m_8061_(EquipmentSlot.CHEST, pack);
        CompoundTag data = player.getPersistentData();
        // Earlier marks are removed, so the first scan must produce a count of exactly 1.
        data.m_128473_("PoppyEvents");

        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(scannerPos, false));
        CompoundTag events = data.m_128469_("PoppyEvents");
        assertEquals(1, events.m_128451_("scanner_start"));
        // last_tick holds the level's game time when the scan was handled, and last_pos holds the
        // scanner position as a block position tag.
        assertEquals(level.m_46467_(), events.m_128454_("last_tick"));
        assertEquals(scannerPos, NbtUtils.m_129239_(events.m_128469_("last_pos")));

        // A negative count restarts from 0; the count never passes Integer.MAX_VALUE.
        BlockPos second = centre.m_7918_(2, 0, 2);
        // A new scanner block is placed at another position before the next scan.
        place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), second);
        data.m_128469_("PoppyEvents").m_128405_("scanner_start", -7);
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(second, false));
        assertEquals(1, data.m_128469_("PoppyEvents").m_128451_("scanner_start"));

        BlockPos third = centre.m_7918_(-2, 0, 2);
        place(ModBlocks.HAND_SCANNER_BLUE_ITEM.get(), third);
        data.m_128469_("PoppyEvents").m_128405_("scanner_start", Integer.MAX_VALUE);
        ModNetwork.CHANNEL.sendToServer(new ScannerScanPacket(third, false));
        assertEquals(Integer.MAX_VALUE, data.m_128469_("PoppyEvents").m_128451_("scanner_start"));
        // The marks are removed so they do not leak into other tests using the same player.
        data.m_128473_("PoppyEvents");
    }
}
