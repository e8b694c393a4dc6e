/*
 * Registers a single creative inventory tab with the id poppyplaytimenew:grabpack through a
 * deferred register, and fills it with the mod's grabpacks, hands, tools, blocks and spawn eggs.
 * Every item and block lookup sits inside a supplier or the display lambda, so ModItems and
 * ModBlocks are only read when the game builds the tab, after their registries have filled. The
 * tab exists only once TABS is registered on the mod event bus alongside the item and block
 * registers.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    /**
     * Uses the same namespace as the other registers in this package, so the tab id shares the
     * poppyplaytimenew prefix with its items.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "poppyplaytimenew");

    /**
     * The title string follows the itemGroup.<namespace>.<id> pattern of a language key. The stack
     * for GRABPACK_2 is wrapped in a supplier so the item lookup runs when the builder calls it,
     * not at class load while the RegistryObject is still empty.
     */
    public static final RegistryObject<CreativeModeTab> GRABPACK_TAB = TABS.register("grabpack",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.poppyplaytimenew.grabpack"))
                    .m_257737_(() -> new ItemStack(ModItems.GRABPACK_2.get()))
                    .m_257501_((parameters, output) -> {
                        // Entries show in the tab in exactly this order. This lambda runs when the
                        // tab contents are built, after registration, so the get() calls resolve
                        // here. Adding the same item twice makes the game throw, so the mod-bus
                        // listener in the @Mod class adds nothing to a tab this list has filled.
                        output.m_246326_(ModItems.OLD_GRABPACK.get());
                        // The survival grabpacks come first, starting with OLD_GRABPACK just
                        // above, followed by GRABPACK_1 and GRABPACK_2, and then the three
                        // creative variants in the same old, 1, 2 order.
                        output.m_246326_(ModItems.GRABPACK_1.get());
                        output.m_246326_(ModItems.GRABPACK_2.get());
                        output.m_246326_(ModItems.CREATIVE_GRABPACK.get());
                        output.m_246326_(ModItems.CREATIVE_GRABPACK_1.get());
                        output.m_246326_(ModItems.CREATIVE_OLD_GRABPACK.get());
                        // The eight hand attachments come next, followed by the magnet module, the
                        // remaining grabpack accessories and the two manuals.
                        output.m_246326_(ModItems.BLUE_HAND.get());
                        output.m_246326_(ModItems.RED_HAND.get());
                        output.m_246326_(ModItems.PURPLE_HAND.get());
                        output.m_246326_(ModItems.GREEN_HAND.get());
                        output.m_246326_(ModItems.FLARE_HAND.get());
                        output.m_246326_(ModItems.PRESSURE_HAND.get());
                        output.m_246326_(ModItems.CONDUCTIVE_HAND.get());
                        output.m_246326_(ModItems.OMNI_HAND.get());
                        output.m_246326_(ModItems.MAGNET_MODULE.get());
                        output.m_246326_(ModItems.GLOWBY.get());
                        output.m_246326_(ModItems.GRABPACK_SETTINGS.get());
                        output.m_246326_(ModItems.GRABPACK_MANUAL.get());
                        output.m_246326_(ModItems.DEVELOPER_MANUAL.get());
                        // These four entries pass the blocks themselves rather than *_ITEM handles
                        // like the later block entries, so each panel block must have a registered
                        // item form.
                        output.m_246326_(ModBlocks.CONDUCTIVE_PANEL.get());
                        output.m_246326_(ModBlocks.CONDUCTIVE_PANEL_ENERGY.get());
                        output.m_246326_(ModBlocks.CONDUCTIVE_PANEL_HEAT.get());
                        output.m_246326_(ModBlocks.CONDUCTIVE_PANEL_COLD.get());
                        // Tools and consumables follow; block items start right after
                        // ALARM_RECORD.
                        output.m_246326_(ModItems.LINK.get());
                        output.m_246326_(ModItems.PASS_THROUGH_TOOL.get());
                        output.m_246326_(ModItems.EVENT_TOOL.get());
                        output.m_246326_(ModItems.BREAK_DETECTOR_TOOL.get());
                        output.m_246326_(ModItems.HUNTER_TRACKER.get());
                        output.m_246326_(ModItems.ADRENALINE_SHOT.get());
                        output.m_246326_(ModItems.JAMMER_PULSE.get());
                        output.m_246326_(ModItems.BATTERY.get());
                        output.m_246326_(ModItems.ALARM_RECORD.get());
                        output.m_246326_(ModBlocks.PURPLE_JUMP_PAD_ITEM.get());
                        // The scanner, socket, puzzle tower and battery slot items match the block
                        // entity types in ModBlockEntities, with each socket's input variant
                        // placed right after its base form.
                        output.m_246326_(ModBlocks.HAND_SCANNER_BLUE_ITEM.get());
                        output.m_246326_(ModBlocks.HAND_SCANNER_RED_ITEM.get());
                        output.m_246326_(ModBlocks.POWER_SOCKET_ITEM.get());
                        output.m_246326_(ModBlocks.POWER_SOCKET_INPUT_ITEM.get());
                        output.m_246326_(ModBlocks.GREEN_SOCKET_ITEM.get());
                        output.m_246326_(ModBlocks.GREEN_SOCKET_INPUT_ITEM.get());
                        output.m_246326_(ModBlocks.PUZZLE_TOWER_ITEM.get());
                        output.m_246326_(ModBlocks.BATTERY_SLOT_ITEM.get());
                        output.m_246326_(ModBlocks.HANDLE_ITEM.get());
                        // Plain tiles come in blue, red, white and yellow, but the shaped pieces
                        // after them exist only for blue, red and yellow. Each of those colours
                        // lists seven pieces in a fixed order: end, horizontal left, middle and
                        // right, then vertical bottom, middle and top. A new colour should keep
                        // that order.
                        output.m_246326_(ModBlocks.BLUE_TILE_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_ITEM.get());
                        output.m_246326_(ModBlocks.WHITE_TILE_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_END_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_HORIZONTAL_LEFT_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_HORIZONTAL_MIDDLE_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_HORIZONTAL_RIGHT_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_VERTICAL_BOTTOM_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_VERTICAL_MIDDLE_ITEM.get());
                        output.m_246326_(ModBlocks.BLUE_TILE_VERTICAL_TOP_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_END_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_HORIZONTAL_LEFT_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_HORIZONTAL_MIDDLE_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_HORIZONTAL_RIGHT_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_VERTICAL_BOTTOM_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_VERTICAL_MIDDLE_ITEM.get());
                        output.m_246326_(ModBlocks.RED_TILE_VERTICAL_TOP_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_END_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_HORIZONTAL_LEFT_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_HORIZONTAL_MIDDLE_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_HORIZONTAL_RIGHT_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_VERTICAL_BOTTOM_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_VERTICAL_MIDDLE_ITEM.get());
                        output.m_246326_(ModBlocks.YELLOW_TILE_VERTICAL_TOP_ITEM.get());
                        // Structural and machine blocks come next; VENT_DOOR and SLIDING_GATE,
                        // which share one door block entity type, also sit side by side here.
                        output.m_246326_(ModBlocks.VENT_BLOCK_ITEM.get());
                        output.m_246326_(ModBlocks.LARGE_VENT_BLOCK_ITEM.get());
                        output.m_246326_(ModBlocks.WALL_PLATING_BLOCK_ITEM.get());
                        output.m_246326_(ModBlocks.HUGGY_WUGGY_BOARD_ITEM.get());
                        output.m_246326_(ModBlocks.DASH_HANDLE_ITEM.get());
                        output.m_246326_(ModBlocks.CRASH_GATE_ITEM.get());
                        output.m_246326_(ModBlocks.VENT_DOOR_ITEM.get());
                        output.m_246326_(ModBlocks.SLIDING_GATE_ITEM.get());
                        output.m_246326_(ModBlocks.SIREN_BLOCK_ITEM.get());
                        // Spawn eggs close the list, the two player types first and then the three
                        // Huggy variants.
                        output.m_246326_(ModItems.PLAYER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.CREATIVE_PLAYER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.HUGGY_WUGGY_SPAWN_EGG.get());
                        output.m_246326_(ModItems.BETA_HUGGY_SPAWN_EGG.get());
                        output.m_246326_(ModItems.STATUE_HUGGY_SPAWN_EGG.get());
                    })
                    .m_257652_());

    /**
     * Private constructor: the class only holds static handles.
     */
    private ModCreativeTabs() {
    }
}
