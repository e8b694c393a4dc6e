/*
 * Types /poppydev commands into the launcher as console text. Each test checks the result code,
 * the feedback strings and what the command did to the player's chest pack, inventory and
 * persistent data, a conductive panel, or a Huggy's MapDirector tag. resetPlayer runs before and
 * after each test: it empties the chest slot and inventory, removes the MapTimers and PoppyEvents
 * tags and clears feedback, so the tests do not depend on order. Values that parse but are refused
 * give 0 and the single INVALID key, which assertInvalid checks. Input the parser refuses gives 0
 * and the parser's own message. Pack commands act on the chest slot, so most tests equip a pack
 * first.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec2;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** /poppydev through the launcher's dispatcher, as typed at the console. */
class DeveloperCommandsTest {
    /**
     * The one feedback line for a command that parses but whose value is refused.
     */
    static final String INVALID = "command.poppyplaytimenew.developer.invalid";
    final Launcher game = TestSupport.game();

    /**
     * Running after as well as before keeps leftovers from a failed test out of other test classes
     * that share the launcher's player.
     */
    @BeforeEach
    @AfterEach
    void resetPlayer() {
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        Collections.fill(game.player.m_150109_().f_35974_, ItemStack.f_41583_);
        // The two tags the timer and event commands write, removed so counters and deadlines start
        // absent.
        game.player.getPersistentData().m_128473_("MapTimers");
        game.player.getPersistentData().m_128473_("PoppyEvents");
        game.feedback.clear();
    }

    ItemStack chest() {
        return game.player.m_6844_(EquipmentSlot.CHEST);
    }

    /**
     * Matches by item only, ignoring count, and searches the same slot list that resetPlayer
     * empties.
     */
    boolean inInventory(Item item) {
        return game.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == item);
    }

    /** Runs the command and returns its result; its feedback is left in game.feedback. */
    int run(String command) {
        game.feedback.clear();
        return game.runCommand(command);
    }

    /**
     * A refused command must both return 0 and leave exactly the INVALID line. The command text is
     * the failure message.
     */
    void assertInvalid(String command) {
        assertEquals(0, run(command), command);
        assertEquals(List.of(INVALID), game.feedback, command);
    }

    @Test
    void manualGoesIntoTheInventory() {
        assertEquals(1, run("poppydev manual"));
        assertTrue(inInventory(ModItems.DEVELOPER_MANUAL.get()));
    }

    @Test
    void equipPutsThePackOnAndKeepsThePreviousOne() {
        // Equipping pack 2 over pack 1 moves pack 1 into the inventory instead of losing it.
        assertEquals(1, run("poppydev @p equip 1"));
        assertSame(ModItems.GRABPACK_1.get(), chest().m_41720_());
        assertEquals(1, run("poppydev Player equip 2"), "a player's name selects it");
        assertSame(ModItems.GRABPACK_2.get(), chest().m_41720_());
        assertTrue(inInventory(ModItems.GRABPACK_1.get()));
        // A refused equip leaves the worn pack in place.
        assertInvalid("poppydev @p equip 9");
        assertSame(ModItems.GRABPACK_2.get(), chest().m_41720_());
    }

    @Test
    void removeMovesThePackToTheInventoryAndFailsWithoutOne() {
        run("poppydev @p equip old");
        assertEquals(1, run("poppydev @p remove"));
        assertTrue(chest().m_41619_());
        assertTrue(inInventory(ModItems.OLD_GRABPACK.get()));
        // With the chest slot empty, a second remove is refused.
        assertInvalid("poppydev @p remove");
    }

    @Test
    void modeSetsTheMapModeAndQueryReadsIt() {
        run("poppydev @p equip 2");
        assertEquals(1, run("poppydev @p mode stowed"));
        assertEquals("stowed", GrabpackMapRules.mode(chest()));
        // The query for the mode name returns 1 here and echoes the name and that number in its
        // feedback.
        assertEquals(1, run("poppydev query @p stowed"));
        assertEquals(List.of("command.poppyplaytimenew.developer.query[stowed, 1]"), game.feedback);
        // An unknown mode is refused and the stored mode stays stowed.
        assertInvalid("poppydev @p mode flying");
        assertEquals("stowed", GrabpackMapRules.mode(chest()));
    }

    @Test
    void removablePolicyAddsAndStripsOnlyItsOwnBinding() {
        run("poppydev @p equip 2");
        // Forbidding removal both records the policy on the pack and adds the binding enchantment.
        assertEquals(1, run("poppydev @p policy removable false"));
        assertFalse(GrabpackMapRules.allowed(chest(), "removable"));
        assertTrue(EnchantmentHelper.m_44831_(chest()).containsKey(Enchantments.f_44975_));
        // Allowing removal again strips the binding that the command added.
        run("poppydev @p policy removable true");
        assertTrue(GrabpackMapRules.allowed(chest(), "removable"));
        assertFalse(EnchantmentHelper.m_44831_(chest()).containsKey(Enchantments.f_44975_));

        // A binding the pack already had stays when removal is allowed again.
        EnchantmentHelper.m_44865_(new java.util.HashMap<>(java.util.Map.of(Enchantments.f_44975_, 1)), chest());
        // Here the binding was put on by hand before the toggle. It survives, so stripping depends
        // on whether the command added it, not only on its presence.
        run("poppydev @p policy removable false");
        run("poppydev @p policy removable true");
        assertTrue(EnchantmentHelper.m_44831_(chest()).containsKey(Enchantments.f_44975_));
        // Other policy names are stored the same way and read back by GrabpackMapRules.allowed,
        // while an unknown name is refused.
        run("poppydev @p policy switch_hands false");
        assertFalse(GrabpackMapRules.allowed(chest(), "switch_hands"));
        assertInvalid("poppydev @p policy flying false");
    }

    @Test
    void handsAddSelectRemoveAndClearModulesOnTheirSide() {
        run("poppydev @p equip 2");
        // The left side holds at most one module. The right side holds a list in the order the
        // modules were added.
        assertEquals(1, run("poppydev @p left add blue"));
        assertEquals(GrabpackModuleColor.BLUE, GrabpackData.getLeftModule(chest()).orElseThrow());
        run("poppydev @p right add red");
        run("poppydev @p right add green");
        assertEquals(List.of(GrabpackModuleColor.RED, GrabpackModuleColor.GREEN), GrabpackData.getRightModules(chest()));
        // select makes an installed right module the active one.
        assertEquals(1, run("poppydev @p right select green"));
        assertEquals(GrabpackModuleColor.GREEN, GrabpackData.getRightModule(chest()).orElseThrow());
        // remove drops only the named color and keeps the rest of the list.
        run("poppydev @p right remove green");
        assertEquals(List.of(GrabpackModuleColor.RED), GrabpackData.getRightModules(chest()));
        run("poppydev @p left remove blue");
        assertTrue(GrabpackData.getLeftModule(chest()).isEmpty());
        run("poppydev @p right clear");
        assertFalse(GrabpackData.hasRightModule(chest()));

        assertInvalid("poppydev @p left add red");      // only blue goes left
        assertInvalid("poppydev @p right add blue");    // blue never goes right
        assertInvalid("poppydev @p right add magnet");
        assertInvalid("poppydev @p right add rainbow");
        assertInvalid("poppydev @p right select omni"); // not installed
        // Switches the chest to pack 1; pack 2 goes to the inventory, and the new pack has no
        // right modules.
        run("poppydev @p equip 1");
        assertInvalid("poppydev @p right add purple");  // legacy packs take no purple
        assertFalse(GrabpackData.hasRightModule(chest()));
    }

    @Test
    void chargeSetsEachMeterAndQueryReportsIt() {
        run("poppydev @p equip 2");
        // query returns the stored charge itself, 2 here, not a success flag of 1.
        assertEquals(1, run("poppydev @p charge omni 2"));
        assertEquals(2, run("poppydev query @p omni"));
        assertEquals(List.of("command.poppyplaytimenew.developer.query[omni, 2]"), game.feedback);
        run("poppydev @p charge flare 3");
        run("poppydev @p charge green 40");
        // flare and green write values that GrabpackData reads back unchanged.
        assertEquals(3, GrabpackData.getFlareAmmo(chest()));
        assertEquals(40, GrabpackData.getGreenSocketChargeTicks(chest()));
        // An unknown meter name is refused.
        assertInvalid("poppydev @p charge battery 1");
    }

    @Test
    void timerStoresADeadlineAndQueryPrintsWhatIsLeft() {
        // Game time read before the command, to compute the expected deadline.
        long now = game.server.m_129783_().m_46467_();
        // The timer is stored as an absolute deadline, now + 200, not as the time left.
        assertEquals(1, run("poppydev @p timer door 200"));
        assertEquals(now + 200, game.player.getPersistentData().m_128469_("MapTimers").m_128454_("door"));
        game.tick(50);
        // After 50 ticks the query computes deadline minus current time: 200 - 50 = 150.
        assertEquals(150, run("poppydev query @p timer_door"));
        assertEquals(List.of("command.poppyplaytimenew.developer.query[timer_door, 150]"), game.feedback);
    }

    @Test
    void eventResetClearsTheCounter() {
        // The counter is written directly into PoppyEvents, where the query and event commands
        // read it.
        CompoundTag events = new CompoundTag();
        events.m_128405_("door", 3);
        game.player.getPersistentData().m_128365_("PoppyEvents", events);
        assertEquals(3, run("poppydev query @p event_door"));
        assertEquals(List.of("command.poppyplaytimenew.developer.query[event_door, 3]"), game.feedback);
        // After reset the same query returns 0.
        assertEquals(1, run("poppydev event @p door reset"));
        assertEquals(0, run("poppydev query @p event_door"));
    }

    @Test
    void panelConfigureTargetAndDisconnect() {
        BlockPos at = TestSupport.area();
        // Places a conductive panel at the test area and reads back its block entity for direct
        // checks.
        game.level.m_7731_(at, ModBlocks.CONDUCTIVE_PANEL.get().m_49966_(), 3);
        ConductivePanelBlockEntity panel = (ConductivePanelBlockEntity) game.level.m_7702_(at);
        String pos = at.m_123341_() + " 64 " + at.m_123343_();
        // configure writes the accepted type into Accepts and the time into Duration on the
        // panel's tag.
        assertEquals(1, run("poppydev panel " + pos + " configure heat 40"));
        assertEquals("heat", panel.m_5995_().m_128461_("Accepts"));
        assertEquals(40, panel.m_5995_().m_128451_("Duration"));
        // The target is stored as a block position, and disconnect sets it back to null.
        assertEquals(1, run("poppydev panel " + pos + " target " + at.m_123341_() + " 70 3"));
        assertEquals(new BlockPos(at.m_123341_(), 70, 3), panel.getTarget());
        assertEquals(1, run("poppydev panel " + pos + " disconnect"));
        assertNull(panel.getTarget());

        // A panel cannot target its own position, the type plasma is refused, and a position with
        // no panel is refused.
        assertInvalid("poppydev panel " + pos + " target " + pos);        // not itself
        assertInvalid("poppydev panel " + pos + " configure plasma 40");
        assertInvalid("poppydev panel " + at.m_123341_() + " 63 0 disconnect"); // stone, no panel
    }

    @Test
    void huggyDirectorSettingsGoOnlyToHuggies() {
        BlockPos at = TestSupport.area();
        HuggyWuggyEntity huggy = ModEntities.HUGGY_WUGGY.get().m_20615_(game.level);
        huggy.m_6034_(at.m_123341_() + 0.5, 64, 0.5);
        game.level.m_7967_(huggy);
        // The Huggy is selected by its UUID, so only it is targeted.
        String h = "poppydev huggy " + huggy.m_20148_() + " ";
        try {
            assertEquals(1, run(h + "mode frozen"));
            // Route coordinates 1 64 2 are stored as 1.5, 64.0, 2.5: x and z go to the block
            // centre and y is kept.
            assertEquals(1, run(h + "route add 1 64 2"));
            assertEquals(1, run(h + "loop true"));
            assertEquals(1, run(h + "speed 0.5"));
            assertEquals(1, run(h + "wait 20"));
            CompoundTag director = huggy.getPersistentData().m_128469_("MapDirector");
            assertEquals("frozen", director.m_128461_("Mode"));
            CompoundTag node = director.m_128437_("Nodes", 10).m_128728_(0);
            assertEquals(List.of(1.5, 64.0, 2.5), List.of(node.m_128459_("X"), node.m_128459_("Y"), node.m_128459_("Z")));
            assertTrue(director.m_128471_("Loop"));
            assertEquals(0.5, director.m_128459_("Speed"));
            assertEquals(20, director.m_128451_("Wait"));

            // Index is set to 1 and the tag is stored back, so the test can see restart reset it
            // to 0 and switch the mode from frozen to route.
            director.m_128405_("Index", 1);
            huggy.getPersistentData().m_128365_("MapDirector", director);
            run(h + "route restart");
            director = huggy.getPersistentData().m_128469_("MapDirector");
            assertEquals("route", director.m_128461_("Mode"));
            assertEquals(0, director.m_128451_("Index"));
            run(h + "route clear");
            assertTrue(huggy.getPersistentData().m_128469_("MapDirector").m_128437_("Nodes", 10).isEmpty());

            // The player is selected but is no Huggy, so nothing is counted.
            assertEquals(0, run("poppydev huggy @p mode frozen"));
            assertInvalid(h + "mode dance");
            // With 256 nodes already stored, one more route add is refused.
            ListTag full = new ListTag();
            for (int i = 0; i < 256; i++) full.add(new CompoundTag());
            director = huggy.getPersistentData().m_128469_("MapDirector");
            director.m_128365_("Nodes", full);
            huggy.getPersistentData().m_128365_("MapDirector", director);
            assertInvalid(h + "route add 1 64 2");
        } finally {
            huggy.m_146870_();
        }
    }

    @Test
    void badInputFailsWithTheParserMessage() {
        // Each case must return 0 and leave only the parser or argument message. The cases show
        // the limits the arguments enforce: a charge of at most 72000, a speed of at most 1.0, a
        // configure duration of at least 1, a single player for event, and y 9000 outside the
        // world.
        String[][] cases = {
            {"poppydev @p charge omni 72001", "Integer must not be more than 72000, found 72001 at position 24: ...arge omni <--[HERE]"},
            {"poppydev @p charge omni x", "Expected integer at position 24: ...arge omni <--[HERE]"},
            {"poppydev @p policy removable maybe", "Invalid bool, expected true or false but found 'maybe' at position 29: ...removable <--[HERE]"},
            {"poppydev @q equip 2", "Unknown selector type '@q' at position 9: poppydev <--[HERE]"},
            {"poppydev event @a door reset", "Only one player is allowed, but the provided selector allows more than one at position 15: ...dev event <--[HERE]"},
            {"poppydev @p equip", "Unknown or incomplete command at position 17: ...v @p equip<--[HERE]"},
            {"poppydev manual now", "Incorrect argument for command at position 16: ...ev manual <--[HERE]"},
            {"poppydev huggy @e speed 2", "Double must not be more than 1.0, found 2.0 at position 24: ... @e speed <--[HERE]"},
            {"poppydev panel 0 64 0 configure any 0", "Integer must not be less than 1, found 0 at position 36: ...igure any <--[HERE]"},
            {"poppydev panel 0 64 configure any 5", "Expected integer at position 20: ...anel 0 64 <--[HERE]"},
            {"poppydev query Steve equipped", "No player was found"},
            {"poppydev panel 0 9000 0 disconnect", "That position is out of this world!"},
        };
        for (String[] c : cases) {
            assertEquals(0, run(c[0]), c[0]);
            assertEquals(List.of(c[1]), game.feedback, c[0]);
        }
        // Without operator rights the command does not exist for the source.
        CommandSourceStack player = new CommandSourceStack((m, ok) -> {}, game.player.m_20182_(), new Vec2(0, 0),
                game.level, 0, game.player, game.server);
        // At permission level 0 the dispatcher reports an unknown command at position 0, so the
        // permission check hides the whole /poppydev tree from that source.
        CommandSyntaxException e = assertThrows(CommandSyntaxException.class,
                () -> game.dispatcher.execute("poppydev manual", player));
        assertEquals("Unknown command at position 0: <--[HERE]", e.getMessage());
    }
}
