/*
 * Types /huggybeta commands into the launcher's dispatcher as console text. Each test then checks
 * the result count, the lines left in game.feedback and the state of the beta. That state is read
 * from the entity's saved tag, and through reflection for the private enabled flag. One test
 * drives goal, enabled, senses, reset and status on a spawned BetaHuggyEntity. The other shows
 * that targets which are no beta count zero, that a short goal fails in the parser, and that a
 * source at permission level 1 is refused. Spawned entities are discarded in finally blocks so
 * they do not stay in the level for later tests.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec2;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** /huggybeta through the launcher's dispatcher, as typed at the console. */
class BetaHuggyCommandsTest {
    final Launcher game = TestSupport.game();

    /**
     * Clears feedback first so assertions see only this command's lines, then returns the
     * command's result count.
     */
    int run(String command) {
        game.feedback.clear();
        return game.runCommand(command);
    }

    /**
     * Reads the private field by its name. If the field is renamed, this throws
     * NoSuchFieldException and the test fails.
     */
    static boolean enabled(BetaHuggyEntity beta) throws ReflectiveOperationException {
        Field field = BetaHuggyEntity.class.getDeclaredField("enabled");
        field.setAccessible(true);
        return field.getBoolean(beta);
    }

    /**
     * Fills a fresh tag from the entity so tests can read stored keys such as BetaGoalX and
     * BetaSenses.
     */
    static CompoundTag saved(BetaHuggyEntity beta) {
        CompoundTag tag = new CompoundTag();
        beta.m_7380_(tag);
        return tag;
    }

    @Test
    void subcommandsDriveTheSelectedBeta() throws Exception {
        BlockPos at = TestSupport.area();
        BetaHuggyEntity beta = ModEntities.BETA_HUGGY.get().m_20615_(game.level);
        beta.m_6034_(at.m_123341_() + 0.5, 64, 0.5);
        game.level.m_7967_(beta);
        // The entity is selected by its UUID, so only this beta is targeted.
        String b = "huggybeta " + beta.m_20148_() + " ";
        try {
            // Whole x 3 is stored as 3.5, the block centre, while y 64 stays 64.0 and the
            // fractional z 4.25 is kept as given.
            assertEquals(1, run(b + "goal 3 64 4.25"));
            assertEquals(List.of("command.poppyplaytimenew.beta.updated[1]"), game.feedback);
            CompoundTag tag = saved(beta);
            assertEquals(List.of(3.5, 64.0, 4.25), List.of(tag.m_128459_("BetaGoalX"), tag.m_128459_("BetaGoalY"), tag.m_128459_("BetaGoalZ")));
            assertFalse(tag.m_128471_("BetaSenses"));   // a goal turns the senses off
            assertTrue(enabled(beta));

            assertEquals(1, run(b + "enabled false"));
            assertFalse(enabled(beta));
            assertEquals(1, run(b + "senses true"));
            // senses succeeds with 1 but adds no feedback line.
            assertTrue(game.feedback.isEmpty());
            assertEquals("idle", beta.perceptionMode());
            // reset turns the beta back on, but keeps the idle senses mode and the goal x of 3.5.
            assertEquals(1, run(b + "reset"));
            assertTrue(enabled(beta));
            assertEquals("idle", beta.perceptionMode());   // reset keeps senses and goal
            assertEquals(3.5, saved(beta).m_128459_("BetaGoalX"));

            assertEquals(1, run(b + "status"));
            assertEquals(List.of("command.poppyplaytimenew.beta.status[" + beta.m_5446_().getString()
                    + ", beta.poppyplaytimenew.offline, 0.0, beta.poppyplaytimenew.senses.idle]"), game.feedback);
        } finally {
            beta.m_146870_();
        }
    }

    @Test
    void targetsWithoutABetaCountZero() {
        BlockPos at = TestSupport.area();
        HuggyWuggyEntity huggy = ModEntities.HUGGY_WUGGY.get().m_20615_(game.level);
        huggy.m_6034_(at.m_123341_() + 0.5, 64, 0.5);
        game.level.m_7967_(huggy);
        try {
            // A Huggy Wuggy selected by UUID is no beta: the result is 0, and the feedback still
            // reports updated with a count of 0.
            assertEquals(0, run("huggybeta " + huggy.m_20148_() + " enabled true"));
            assertEquals(List.of("command.poppyplaytimenew.beta.updated[0]"), game.feedback);
            // @p picks the player, which is no beta, so status returns 0 and prints nothing.
            assertEquals(0, run("huggybeta @p status"));
            assertTrue(game.feedback.isEmpty());
            // A goal with two coordinates fails while parsing, so the parser's message lands in
            // feedback and the result is 0.
            assertEquals(0, run("huggybeta @p goal 1 2"));
            assertEquals(List.of("Incomplete (expected 3 coordinates) at position 18: ...a @p goal <--[HERE]"), game.feedback);
        } finally {
            huggy.m_146870_();
        }
        // Same player, but a source at permission level 1 with a no-op output. The dispatcher
        // throws instead of running the command, so level 1 is not enough.
        CommandSourceStack player = new CommandSourceStack((m, ok) -> {}, game.player.m_20182_(), new Vec2(0, 0),
                game.level, 1, game.player, game.server);
        assertThrows(CommandSyntaxException.class, () -> game.dispatcher.execute("huggybeta @p reset", player));
    }
}
