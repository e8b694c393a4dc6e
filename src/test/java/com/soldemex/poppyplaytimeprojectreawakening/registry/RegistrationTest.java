package com.soldemex.poppyplaytimeprojectreawakening.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

import standin.Launcher;

/** The creative tab and the entity attributes. */
class RegistrationTest {
    /** The tab builds as the host builds it, and builds again (a rebuild) with its entries once each. */
    @Test
    void grabpackTabBuildsAndRebuildsWithoutDuplicates() {
        TestSupport.game();
        CreativeModeTab tab = ModCreativeTabs.GRABPACK_TAB.get();
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(null, true));
        List<ItemStack> items = tab.m_261235_();
        assertEquals(81, items.size());
        assertEquals(81, items.stream().map(ItemStack::m_41720_).distinct().count());
        assertSame(ModItems.OLD_GRABPACK.get(), items.get(0).m_41720_());
        // Blocks passed to the display list show as their items.
        assertSame(ModBlocks.CONDUCTIVE_PANEL.get().m_5456_(), items.get(19).m_41720_());
        assertSame(ModItems.STATUE_HUGGY_SPAWN_EGG.get(), items.get(80).m_41720_());
    }

    /** Another tab gets nothing added. */
    @Test
    void otherTabGetsNothingFromTheListener() {
        Launcher game = TestSupport.game();
        CreativeModeTab other = CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.other")).m_257652_();
        List<ItemStack> entries = new ArrayList<>();
        game.modBus.post(new BuildCreativeModeTabContentsEvent(other, entries));
        assertEquals(List.of(), entries);
    }

    /** Each of the 6 living types spawns with the max health its attribute supplier gives. */
    @Test
    void livingTypesSpawnWithTheirAttributes() {
        Launcher game = TestSupport.game();
        Map<EntityType<? extends LivingEntity>, Float> health = Map.of(ModEntities.PLAYER.get(), 24F,
                ModEntities.CREATIVE_PLAYER.get(), 40F, ModEntities.HUGGY_WUGGY.get(), 800F,
                ModEntities.EASTER_EGG_HUGGY.get(), 800F, ModEntities.STATUE_HUGGY.get(), 1F,
                ModEntities.BETA_HUGGY.get(), 800F);
        assertEquals(health.keySet(), game.attributes.keySet());
        health.forEach((type, max) -> {
            LivingEntity entity = type.m_20615_(game.level);
            assertEquals(max, entity.m_21233_(), type.toString());
            assertEquals(max, entity.m_21223_(), type.toString());
        });
    }
}
