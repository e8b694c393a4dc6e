/*
 * Drives the huggysurvival command as typed console text through the launcher's dispatcher,
 * checking each return code and the exact feedback keys with their arguments. After each command
 * it checks the enabled game rule and the stored survival state. The run helper clears the
 * feedback list before every command, so each assertion sees only that command's output. The
 * finally block stops an event that is still active, so a failed assertion does not leave the mode
 * running for later tests.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** /huggysurvival through the launcher's dispatcher, as typed at the console. */
class HuggySurvivalCommandsTest {
    final Launcher game = TestSupport.game();

    /**
     * Returns the dispatcher's result: 1 when the command succeeded, 0 when parsing or execution
     * failed.
     */
    int run(String command) {
        game.feedback.clear();
        return game.runCommand(command);
    }

    boolean rule() {
        return game.level.m_46469_().m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED);
    }

    @Test
    void startStatusStop() {
        HuggySurvivalState state = HuggySurvivalState.get(game.level);
        try {
            assertEquals(1, run("huggysurvival start"));
            assertEquals(List.of("command.poppyplaytimenew.huggy_survival.started"), game.feedback);
            assertTrue(rule());
            assertTrue(state.isActive());
            // Worked case: 59 ticks is 2.95 seconds, which the status line reports as 2. No tick
            // runs before the status command, so the value stays 59.
            state.setCountdownTicks(59);   // shown in whole seconds, truncated
            assertEquals(1, run("huggysurvival status"));
            assertEquals(List.of("command.poppyplaytimenew.huggy_survival.status[true, 2, " + state.getCurrentLevel() + "]"), game.feedback);

            assertEquals(1, run("huggysurvival stop"));
            assertEquals(List.of("command.poppyplaytimenew.huggy_survival.stopped"), game.feedback);
            assertFalse(rule());
            assertFalse(state.isActive());
            run("huggysurvival status");
            assertTrue(game.feedback.get(0).startsWith("command.poppyplaytimenew.huggy_survival.status[false, 0, "));
            // "pause" is no subcommand, so dispatch fails with 0. Position 14 is where "pause"
            // begins, after the 13-letter literal and its space, and the parser's message shows
            // the text up to that point.
            assertEquals(0, run("huggysurvival pause"));
            assertEquals(List.of("Incorrect argument for command at position 14: ...ysurvival <--[HERE]"), game.feedback);
        } finally {
            if (state.isActive()) run("huggysurvival stop");
        }
    }
}
