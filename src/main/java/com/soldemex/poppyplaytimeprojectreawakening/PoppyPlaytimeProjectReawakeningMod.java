/*
 * Entry point that the mod loader builds once through the @Mod annotation. The constructor takes
 * the mod event bus and runs ModGameRules.init(). It then hooks each deferred register of blocks,
 * block entities, entities, effects, items, sounds and creative tabs onto that bus, and adds the
 * listener that fills the grabpack tab. ModNetwork.register() and a log line come last. Registered
 * objects only exist once the bus fires its registry events after construction, so the tab
 * listener is the first point in this class where their .get() calls are used.
 */
package com.soldemex.poppyplaytimeprojectreawakening;

import com.soldemex.poppyplaytimeprojectreawakening.network.ModNetwork;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlockEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModCreativeTabs;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEffects;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModSounds;
import com.soldemex.poppyplaytimeprojectreawakening.server.ModGameRules;
import com.mojang.logging.LogUtils;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PoppyPlaytimeProjectReawakeningMod.MOD_ID)
public final class PoppyPlaytimeProjectReawakeningMod {
    /**
     * Namespace for everything this mod registers; the same string is the prefix of the
     * translation keys the blocks send, such as
     * "block.poppyplaytimenew.battery_slot.status.filled".
     */
    public static final String MOD_ID = "poppyplaytimenew";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PoppyPlaytimeProjectReawakeningMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModGameRules.init();

        // Each register only adds listeners here, and the entries are created when the bus later
        // fires its registry events. Calling .get() on any of them inside this constructor would
        // therefore fail, because nothing exists yet.
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModEffects.MOB_EFFECTS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        // The tab contents event is fired on the mod bus, not the game bus, so the listener has to
        // be added here to be called at all.
        modBus.addListener(this::buildCreativeTabContents);

        ModNetwork.register();

        LOGGER.info("Initialized {}", MOD_ID);
    }

    /**
     * This event fires once for every creative tab, so any other tab returns here; without the
     * check these entries would be added to every tab. Adding one twice throws, so they are added
     * only when the entries being built for the grabpack tab are still empty.
     */
    private void buildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != ModCreativeTabs.GRABPACK_TAB.get() || !event.getEntries().isEmpty()) {
            return;
        }

        // Entries appear in the tab in call order: the ModItems entries first, then the block
        // items held in ModBlocks. Reordering these lines reorders the tab, and an item missing
        // from this list does not show in the grabpack tab.
        event.m_246326_(ModItems.OLD_GRABPACK.get());
        event.m_246326_(ModItems.GRABPACK_1.get());
        event.m_246326_(ModItems.GRABPACK_2.get());
        event.m_246326_(ModItems.CREATIVE_GRABPACK.get());
        event.m_246326_(ModItems.CREATIVE_GRABPACK_1.get());
        event.m_246326_(ModItems.CREATIVE_OLD_GRABPACK.get());
        event.m_246326_(ModItems.GRABPACK_SETTINGS.get());
        event.m_246326_(ModItems.BLUE_HAND.get());
        event.m_246326_(ModItems.RED_HAND.get());
        event.m_246326_(ModItems.PURPLE_HAND.get());
        event.m_246326_(ModItems.GREEN_HAND.get());
        event.m_246326_(ModItems.FLARE_HAND.get());
        event.m_246326_(ModItems.MAGNET_MODULE.get());
        event.m_246326_(ModItems.GLOWBY.get());
        event.m_246326_(ModItems.LINK.get());
        event.m_246326_(ModItems.PASS_THROUGH_TOOL.get());
        event.m_246326_(ModItems.EVENT_TOOL.get());
        event.m_246326_(ModItems.BREAK_DETECTOR_TOOL.get());
        event.m_246326_(ModItems.HUNTER_TRACKER.get());
        event.m_246326_(ModItems.ADRENALINE_SHOT.get());
        event.m_246326_(ModItems.JAMMER_PULSE.get());
        event.m_246326_(ModItems.BATTERY.get());
        event.m_246326_(ModItems.ALARM_RECORD.get());
        event.m_246326_(ModItems.PLAYER_SPAWN_EGG.get());
        event.m_246326_(ModItems.CREATIVE_PLAYER_SPAWN_EGG.get());
        event.m_246326_(ModItems.HUGGY_WUGGY_SPAWN_EGG.get());
        event.m_246326_(ModItems.STATUE_HUGGY_SPAWN_EGG.get());
        event.m_246326_(ModBlocks.PURPLE_JUMP_PAD_ITEM.get());
        event.m_246326_(ModBlocks.HAND_SCANNER_BLUE_ITEM.get());
        event.m_246326_(ModBlocks.HAND_SCANNER_RED_ITEM.get());
        event.m_246326_(ModBlocks.POWER_SOCKET_ITEM.get());
        event.m_246326_(ModBlocks.POWER_SOCKET_INPUT_ITEM.get());
        event.m_246326_(ModBlocks.PUZZLE_TOWER_ITEM.get());
        event.m_246326_(ModBlocks.BATTERY_SLOT_ITEM.get());
        event.m_246326_(ModBlocks.HANDLE_ITEM.get());
        event.m_246326_(ModBlocks.DASH_HANDLE_ITEM.get());
        event.m_246326_(ModBlocks.CRASH_GATE_ITEM.get());
        event.m_246326_(ModBlocks.SIREN_BLOCK_ITEM.get());
    }
}
