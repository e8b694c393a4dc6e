/*
 * Boots the mod through TestSupport.game() and checks what that start leaves behind: game rule
 * defaults, entry counts per registry, the three command roots and the renderers and layers bound
 * on the client. Each test calls TestSupport.game() itself, so none relies on another having run
 * first or on the order JUnit picks. The commands test empties the chest slot for its checks and,
 * in finally, puts the kept stack back and clears the feedback list, so later reads of either see
 * them as they were.
 */
package com.soldemex.poppyplaytimeprojectreawakening;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.soldemex.poppyplaytimeprojectreawakening.block.PoweredAnimatedDoorBlock;
import com.soldemex.poppyplaytimeprojectreawakening.client.model.GasMaskModel;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.GrabpackBackpackLayer;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import standin.ClientBoot;
import standin.Launcher;

/** The start, commands and client registration, as the launcher boots the mod. */
class StartTest {
    /**
     * Namespace of the mod's ids; the registry test counts only ids in it, so vanilla or other
     * entries in the same registry never change the counts.
     */
    private static final String NS = "poppyplaytimenew";

    /** Constructing the @Mod class registers the 9 game rules, read at their defaults by a fresh world. */
    @Test
    void modConstructionRegistersGameRulesWithDefaults() {
        TestSupport.game();
        // A freshly built GameRules, not one a world has changed, so every value read below is the
        // rule's registered default and fails if a default is edited.
        GameRules rules = new GameRules();
        assertFalse(rules.m_46207_(ModGameRules.HUGGY_NATURAL_SPAWN));
        assertTrue(rules.m_46207_(ModGameRules.HUGGY_CAN_BREAK_WALLS));
        assertEquals(4, rules.m_46215_(ModGameRules.HUGGY_BREAK_AGGRESSION));
        assertFalse(rules.m_46207_(ModGameRules.HUGGY_SURVIVAL_ENABLED));
        assertEquals(1, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_DIFFICULTY));
        assertEquals(3, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_LIVES));
        assertTrue(rules.m_46207_(ModGameRules.HUGGY_SURVIVAL_STOP_ON_DRAGON));
        assertEquals(1, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_INITIAL_LEVEL));
        assertEquals(8, rules.m_46215_(ModGameRules.HUGGY_SURVIVAL_MAX_LEVEL));
    }

    /** The 7 deferred registers fill their registries with the mod's entries, in order. */
    @Test
    void registriesHoldTheModsEntries() {
        TestSupport.game();
        // Map.of gives no iteration order, so each registry is checked on its own; the assertion
        // message names the key whose count is off. Registries.f_279569_ sits beside the Forge
        // keys and must hold exactly one of the mod's entries.
        Map<Object, Integer> expected = Map.of(ForgeRegistries.BLOCKS.getRegistryKey(), 55,
                ForgeRegistries.ITEMS.getRegistryKey(), 86, ForgeRegistries.BLOCK_ENTITY_TYPES.getRegistryKey(), 10,
                ForgeRegistries.ENTITY_TYPES.getRegistryKey(), 8, ForgeRegistries.SOUND_EVENTS.getRegistryKey(), 10,
                ForgeRegistries.MOB_EFFECTS.getRegistryKey(), 1, Registries.f_279569_, 1);
        expected.forEach((key, count) -> {
            @SuppressWarnings({"unchecked", "rawtypes"})
            RegisterEvent event = new RegisterEvent((net.minecraft.resources.ResourceKey) key);
            long own = event.getForgeRegistry().getKeys().stream().filter(id -> id.m_135827_().equals(NS)).count();
            assertEquals((long) count, own, key.toString());
        });
        // Suppliers that read earlier entries got them: the doors' debris blocks and the block items' blocks.
        assertSame(ModBlocks.VENT_DOOR_DEBRIS.get(),
                ((PoweredAnimatedDoorBlock) ModBlocks.VENT_DOOR.get()).getDebrisState().m_60734_());
        assertSame(ModBlocks.SLIDING_GATE_DEBRIS.get(),
                ((PoweredAnimatedDoorBlock) ModBlocks.SLIDING_GATE.get()).getDebrisState().m_60734_());
        // assertSame, not equals, so the block item must point at the very block instance the
        // registry holds.
        assertSame(ModBlocks.POWER_SOCKET.get(), ((BlockItem) ModBlocks.POWER_SOCKET_ITEM.get()).m_40614_());
    }

    /** RegisterCommandsEvent gave the dispatcher /huggysurvival, /huggybeta and /poppydev with if|unless … run. */
    @Test
    void commandsAreRegistered() {
        Launcher game = TestSupport.game();
        // The chest stack is kept before the slot is set to ItemStack.f_41583_, so the "equipped"
        // checks below see no grabpack whatever an earlier test left there.
        ItemStack chest = game.player.m_6844_(EquipmentSlot.CHEST);
        game.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        try {
            game.feedback.clear();
            // Both the return value and the feedback are checked: huggysurvival status returns 1
            // and sends one message.
            assertEquals(1, game.runCommand("huggysurvival status"));
            assertEquals(1, game.feedback.size(), game.feedback.toString());
            game.feedback.clear();
            // huggybeta returns 0 here yet still sends one message, so only the feedback count
            // shows that the command was found and run.
            assertEquals(0, game.runCommand("huggybeta @s reset"));
            assertEquals(1, game.feedback.size(), game.feedback.toString());
            // The player wears no grabpack: "unless equipped" runs the rest once, "if equipped" not at all.
            game.feedback.clear();
            game.runCommand("poppydev unless @s equipped run huggysurvival status");
            assertEquals(1, game.feedback.size(), game.feedback.toString());
            game.feedback.clear();
            game.runCommand("poppydev if @s equipped run huggysurvival status");
            // List.of() equals any empty List, so this passes only if no feedback was sent at all.
            assertEquals(List.of(), game.feedback);
        } finally {
            game.player.m_8061_(EquipmentSlot.CHEST, chest);
            game.feedback.clear();
        }
    }

    /** On the client, ClientModEvents bound 8 entity and 9 block entity renderers, the gas mask layer and the backpack layers. */
    @Test
    void clientRegistersRenderersAndLayers() {
        TestSupport.game();
        // List.copyOf keeps the key set's iteration order, so both comparisons also demand that
        // the renderers come back in exactly this order.
        assertEquals(List.of(ModEntities.PLAYER.get(), ModEntities.CREATIVE_PLAYER.get(), ModEntities.HUGGY_WUGGY.get(),
                ModEntities.BETA_HUGGY.get(), ModEntities.EASTER_EGG_HUGGY.get(), ModEntities.STATUE_HUGGY.get(),
                ModEntities.BROKEN_BLOCK_DEBRIS.get(), ModEntities.FLARE_PROJECTILE.get()),
                List.copyOf(ClientBoot.ENTITY_RENDERERS.keySet()));
        assertEquals(List.of(ModBlockEntities.HAND_SCANNER.get(), ModBlockEntities.POWER_SOCKET.get(),
                ModBlockEntities.PUZZLE_TOWER.get(), ModBlockEntities.CONDUCTIVE_PANEL.get(),
                ModBlockEntities.BATTERY_SLOT.get(), ModBlockEntities.BOARD.get(), ModBlockEntities.CRASH_GATE.get(),
                ModBlockEntities.POWERED_ANIMATED_DOOR.get(), ModBlockEntities.PLACED_GRABPACK.get()),
                List.copyOf(ClientBoot.BLOCK_ENTITY_RENDERERS.keySet()));
        ClientBoot.ENTITY_RENDERERS.values().forEach(renderer -> assertTrue(renderer != null));
        // A null here means nothing is held for GasMaskModel.LAYER_LOCATION.
        assertTrue(Minecraft.m_91087_().m_167973_().m_171103_(GasMaskModel.LAYER_LOCATION) != null);
        // Two skins, each with exactly one GrabpackBackpackLayer, so a layer missing from a skin
        // or added to it twice both fail.
        assertEquals(2, ClientBoot.SKINS.size());
        ClientBoot.SKINS.values().forEach(skin -> assertEquals(1,
                skin.layers.stream().filter(layer -> layer instanceof GrabpackBackpackLayer).count()));
    }
}
