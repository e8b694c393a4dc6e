/*
 * Sends Huggy survival packets through ModNetwork.CHANNEL and checks what each one does to the
 * game rules, the server's HuggySurvivalState, the client's HuggySurvivalClientState and the open
 * screen. The channel's log records every message with its direction and player, and toClient
 * reads the replies from it. The send methods act for game.player, so its permissionLevel and game
 * mode decide whether the server accepts a request. Each test starts from a snapshot of the listed
 * rules. Afterwards reset stops any running event, restores the rules and returns the player,
 * screen and client card to a plain state, so no test sees another's changes.
 */
package com.soldemex.poppyplaytimeprojectreawakening.network.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.client.HuggySurvivalClientState;
import com.soldemex.poppyplaytimeprojectreawakening.client.screen.HuggySurvivalSettingsScreen;
import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.server.HuggySurvivalState;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.simple.SimpleChannel;

import standin.Launcher;

/** The Huggy survival open request, settings, settings sync and runtime sync through the channel. */
class SurvivalPacketsTest {
    private final Launcher game = TestSupport.game();
    private final ServerPlayer player = game.player;
    private final GameRules rules = game.level.m_46469_();
    /**
     * The rules a settings packet can write. save() and reset() pair values with keys by index, so
     * these lists and the saved lists must keep the same order.
     */
    private final List<GameRules.Key<GameRules.IntegerValue>> ints = List.of(ModGameRules.HUGGY_SURVIVAL_DIFFICULTY,
            ModGameRules.HUGGY_SURVIVAL_LIVES, ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL, ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL,
            ModGameRules.HUGGY_BREAK_AGGRESSION);
    private final List<GameRules.Key<GameRules.BooleanValue>> bools = List.of(ModGameRules.HUGGY_SURVIVAL_ENABLED,
            ModGameRules.HUGGY_SURVIVAL_STOP_ON_DRAGON, ModGameRules.HUGGY_NATURAL_SPAWN, ModGameRules.HUGGY_CAN_BREAK_WALLS);
    private List<Integer> savedInts;
    private List<Boolean> savedBools;

    @BeforeEach
    void save() {
        // Snapshots each rule before the test so reset() can write the same values back whatever
        // the test changed.
        savedInts = ints.stream().map(rules::m_46215_).collect(Collectors.toList());
        savedBools = bools.stream().map(rules::m_46207_).collect(Collectors.toList());
        // Empties the log so toClient sees only packets sent during this test.
        ModNetwork.CHANNEL.log.clear();
        // Starts with no screen, so the open-request tests can tell whether a reply opened one.
        Minecraft.m_91087_().m_91152_(null);
    }

    @AfterEach
    void reset() {
        // A running event is stopped the way a client would stop it, with an operator settings
        // packet that has enabled false. This runs before the rules are restored because the
        // packet writes the rules itself, and the loops below must have the last word.
        if (HuggySurvivalState.get(game.level).isActive()) {
            player.permissionLevel = 2;
            ModNetwork.sendHuggySurvivalSettings(false, 0, 3, 1, 5, false, false, false, 1);
        }
        for (int i = 0; i < ints.size(); i++) {
            rules.m_46170_(ints.get(i)).m_151489_(savedInts.get(i), game.server);
        }
        for (int i = 0; i < bools.size(); i++) {
            rules.m_46170_(bools.get(i)).m_46246_(savedBools.get(i), game.server);
        }
        // Back to permission 0 in survival, the plain player that
        // openRequestFromAPlainPlayerGetsNoReply relies on.
        player.permissionLevel = 0;
        player.setGameMode(GameType.SURVIVAL);
        Minecraft.m_91087_().m_91152_(null);
        // Hides the client card so visibility set in one test is not seen in the next.
        HuggySurvivalClientState.clear();
    }

    /**
     * Collects, in send order, the messages the server sent to this player and drops
     * client-to-server ones, so a test sees only the replies its own request caused.
     */
    private List<Object> toClient() {
        return ModNetwork.CHANNEL.log.stream().filter(s -> !s.toServer() && s.player() == player)
                .map(SimpleChannel.Sent::message).collect(Collectors.toList());
    }

    @Test
    void openRequestFromACreativePlayerIsAnsweredWithTheRulesAndOpensTheScreen() {
        // Creative mode alone is enough for the open request to be answered, since permissionLevel
        // is still 0 here.
        player.setGameMode(GameType.CREATIVE);
        // Lives set to 7 so the value can be traced from the rule through the sync packet into the
        // client state.
        rules.m_46170_(ModGameRules.HUGGY_SURVIVAL_LIVES).m_151489_(7, game.server);
        ModNetwork.sendHuggySurvivalOpenRequest();
        List<Object> replies = toClient();
        assertEquals(1, replies.size());
        // A reply of any other type makes this cast throw and fail the test.
        HuggySurvivalSettingsSyncPacket sync = (HuggySurvivalSettingsSyncPacket) replies.get(0);
        assertEquals(7, sync.lives());
        assertEquals(rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL), sync.maxLevel());
        // Handling the sync on the client both opens the settings screen and stores the rule
        // values in the client state.
        assertInstanceOf(HuggySurvivalSettingsScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals(7, HuggySurvivalClientState.getLives());
    }

    @Test
    void openRequestFromAPlainPlayerGetsNoReply() {
        // The request is dropped without a word: no reply is logged and no screen opens.
        ModNetwork.sendHuggySurvivalOpenRequest();
        assertTrue(toClient().isEmpty());
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void operatorSettingsAreClampedIntoTheRulesAndStartAndStopTheEvent() {
        player.permissionLevel = 2;
        // Worked clamps: difficulty 9 becomes 2, lives 40 become 10, max level 50 becomes 20,
        // initial level 30 is cut to the clamped max of 20, and aggression 0 is raised to 1.
        ModNetwork.sendHuggySurvivalSettings(true, 9, 40, 30, 50, true, false, true, 0);
        assertEquals(2, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_DIFFICULTY));
        assertEquals(10, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES));
        assertEquals(20, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL));
        assertEquals(20, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL), "initial never above the clamped max");
        assertEquals(1, rules.m_46215_(ModGameRules.HUGGY_BREAK_AGGRESSION));
        assertTrue(rules.m_46207_(ModGameRules.HUGGY_SURVIVAL_STOP_ON_DRAGON));
        assertTrue(rules.m_46207_(ModGameRules.HUGGY_CAN_BREAK_WALLS));

        // Enabling starts the event, and the server pushes a runtime sync that shows the card at
        // level 20, the initial level.
        assertTrue(HuggySurvivalState.get(game.level).isActive());
        assertTrue(toClient().stream().anyMatch(m -> m instanceof HuggySurvivalRuntimeSyncPacket), "runtime sync");
        assertTrue(HuggySurvivalClientState.isVisible());
        assertEquals(20, HuggySurvivalClientState.getCurrentLevel());

        // Disabling stops the event. The initial level of 0 sent here is raised to 1, the lower
        // bound of that clamp.
        ModNetwork.sendHuggySurvivalSettings(false, 0, 3, 0, 5, false, false, false, 1);
        assertFalse(HuggySurvivalState.get(game.level).isActive());
        assertEquals(1, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL));
        assertFalse(HuggySurvivalClientState.isVisible());
    }

    @Test
    void settingsFromANonCreativeNonOperatorAreDropped() {
        // The packet carries lives different from the current value (5 if it is 4, else 4), so an
        // unchanged rule proves the packet was dropped and did not just match.
        int lives = rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES);
        ModNetwork.sendHuggySurvivalSettings(true, 1, lives == 4 ? 5 : 4, 2, 6, true, true, true, 5);
        assertEquals(lives, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES));
        assertFalse(rules.m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED));
        assertFalse(HuggySurvivalState.get(game.level).isActive());
    }

    @Test
    void runtimeSyncFromTheServerUpdatesTheClientCard() {
        // The 900 argument is passed but not checked here.
        ModNetwork.sendHuggySurvivalRuntimeSync(player, true, 120, 40, 900, 3, 2);
        assertTrue(HuggySurvivalClientState.isVisible());
        assertEquals(120, HuggySurvivalClientState.getCountdownTicks());
        assertEquals(40, HuggySurvivalClientState.getRespawnDelayTicks());
        assertEquals(3, HuggySurvivalClientState.getCurrentLevel());
        assertEquals(2, HuggySurvivalClientState.getLives());
    }
}
