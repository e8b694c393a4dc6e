/*
 * Tests the three Huggy-survival items: the hunter tracker, the adrenaline shot and the jammer
 * pulse. Each test puts a stack in the main hand, calls the item's use method directly, then
 * checks the result, the last chat message, the stack count and the item's remaining counter.
 * After each test the reset ticks that counter a thousand times, stops survival by command and
 * restores inventory, game mode, four effects and health. That lets both tests share the player
 * without leaking state. The first test runs with survival stopped; the second starts it and goes
 * through the countdown into a live hunt.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalManager;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalState;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The survival-only items refuse outside Huggy survival and work while it runs. */
class SurvivalItemsTest {
    private final Launcher game = TestSupport.game();
    private final ServerPlayer player = game.player;

    @AfterEach
    void reset() {
        // A thousand ticks outlast the longest count these tests see, 900 for the pulse, so no
        // item enters the next test still counting down.
        for (int i = 0; i < 1000; i++) {
            player.m_36335_().tick();
        }
        // Undoes the start in the second test; the first test relies on survival not running.
        game.runCommand("huggysurvival stop");
        player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        player.setGameMode(GameType.SURVIVAL);
        player.m_21195_(MobEffects.f_19596_);
        player.m_21195_(MobEffects.f_19603_);
        player.m_21195_(MobEffects.f_19606_);
        player.m_21195_(MobEffects.f_19598_);
        player.m_21153_(20.0F);
    }

    /**
     * Written by use and read by the assertions after it, so each check on result refers to the
     * latest use call.
     */
    private InteractionResult result;

    /**
     * Equips the stack first because the item's use method receives only the hand, not the stack.
     * It returns the same object so the caller can watch its count drop.
     */
    private ItemStack use(ItemStack stack) {
        player.m_8061_(EquipmentSlot.MAINHAND, stack);
        result = stack.m_41720_().m_7203_(game.level, player, InteractionHand.MAIN_HAND).m_19089_();
        return stack;
    }

    /**
     * Reads only the newest message; with no messages the list lookup throws.
     */
    private String said() {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void survivalItemsRefuseWithTheirMessageWhileSurvivalIsNotRunning() {
        // The two lists run in parallel: the tracker has its own inactive message, while the shot
        // and the pulse share the survival-only one.
        List<Item> items = List.of(ModItems.HUNTER_TRACKER.get(), ModItems.ADRENALINE_SHOT.get(), ModItems.JAMMER_PULSE.get());
        List<String> messages = List.of("item.poppyplaytimenew.hunter_tracker.inactive",
                "item.poppyplaytimenew.huggy_survival_only", "item.poppyplaytimenew.huggy_survival_only");
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = use(new ItemStack(items.get(i)));
            assertEquals(InteractionResult.FAIL, result);
            assertEquals(messages.get(i), said());
            // A refused use must neither consume the stack nor start that item's countdown.
            assertEquals(1, stack.m_41613_());
            assertEquals(0, player.m_36335_().remaining(items.get(i)));
        }
    }

    @Test
    void survivalItemsWorkOnceSurvivalRuns() {
        // The hunter only hunts a living survival player.
        player.m_6034_(0.5, 64.0, 0.5);
        // Full health, no fall distance and zero motion keep the player alive and in place while
        // the countdown ticks pass below.
        player.m_21153_(20.0F);
        player.f_19789_ = 0.0F;
        player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        // The start command reports 1 on success.
        assertEquals(1, game.runCommand("huggysurvival start"));
        // During the countdown there is no hunter yet.
        use(new ItemStack(ModItems.HUNTER_TRACKER.get()));
        assertEquals("item.poppyplaytimenew.hunter_tracker.no_hunter[0]", said());
        // Even with no hunter to report, the tracker puts itself on a 40-tick count.
        assertEquals(40, player.m_36335_().remaining(ModItems.HUNTER_TRACKER.get()));
        ItemStack jammer = use(new ItemStack(ModItems.JAMMER_PULSE.get()));
        assertEquals("item.poppyplaytimenew.hunter_tracker.no_hunter[0]", said());
        // The pulse is not spent while there is nothing to disrupt.
        assertEquals(1, jammer.m_41613_());

        ItemStack shot = use(new ItemStack(ModItems.ADRENALINE_SHOT.get()));
        assertEquals(InteractionResult.CONSUME, result);
        assertEquals(0, shot.m_41613_());
        // The shot works during the countdown: it applies its effect at amplifier 2, is consumed,
        // and starts a 700-tick count.
        assertEquals(2, player.m_21124_(MobEffects.f_19596_).m_19564_());
        assertEquals(700, player.m_36335_().remaining(ModItems.ADRENALINE_SHOT.get()));

        // Ticking exactly the countdown length is what brings the hunter out.
        game.tick(HuggySurvivalState.COUNTDOWN_TICKS);
        HuggyWuggyEntity hunter = HuggySurvivalManager.getActiveHunter(game.level);
        assertNotNull(hunter, "the hunter is out after the countdown");
        use(new ItemStack(ModItems.HUNTER_TRACKER.get()));
        // The report holds the distance rounded to a whole block, plus a second argument of 1. For
        // example, a hunter 12.4 blocks away gives report[12, 1].
        assertEquals("item.poppyplaytimenew.hunter_tracker.report[" + Math.round(player.m_20270_(hunter)) + ", 1]", said());
        assertNotNull(hunter.m_21124_(MobEffects.f_19619_));
        jammer = use(new ItemStack(ModItems.JAMMER_PULSE.get()));
        assertEquals(InteractionResult.CONSUME, result);
        assertEquals(0, jammer.m_41613_());
        // Besides this 120-tick effect, the pulse adds a second effect to the hunter and starts a
        // 900-tick count of its own.
        assertEquals(120, hunter.m_21124_(MobEffects.f_19597_).duration(), "the pulse disrupts the hunter");
        assertNotNull(hunter.m_21124_(MobEffects.f_19613_));
        assertEquals(900, player.m_36335_().remaining(ModItems.JAMMER_PULSE.get()));

        // A hunter more than 64 blocks away is out of the pulse's reach.
        hunter.m_6034_(player.m_20185_() + 70.0, 64.0, player.m_20189_());
        // The hunter is now 70 blocks along x, past 64. The refusal leaves survival running.
        use(new ItemStack(ModItems.JAMMER_PULSE.get()));
        assertEquals("item.poppyplaytimenew.jammer_pulse.too_far", said());
        assertTrue(HuggySurvivalManager.isActive(game.level));
    }
}
