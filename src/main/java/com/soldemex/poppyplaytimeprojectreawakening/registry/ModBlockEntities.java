/*
 * Declares the mod's block entity types in a Forge deferred register, so each type is built only
 * when the block entity registry fires and gets an id of the form poppyplaytimenew:<path>. Each
 * supplier calls get() on ModBlocks handles, which works because Forge fills the block registry
 * before the block entity type registry. Several types are shared by more than one block, so one
 * block entity class serves every block passed after its constructor reference. None of this takes
 * effect until BLOCK_ENTITY_TYPES is registered on the mod event bus.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BatterySlotBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.BoardBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.CrashGateBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.HandScannerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PlacedGrabpackBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PowerSocketBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PoweredAnimatedDoorBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.PuzzleTowerBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.blockentity.SirenBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    /**
     * The namespace string, not the Java package, forms every id registered here; changing it
     * would orphan block entities already saved in worlds under the old ids.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "poppyplaytimenew");

    /**
     * One type serves the plain, energy, heat and cold panels: the blocks listed after the
     * constructor reference are the ones this type belongs to, so a new panel variant has to be
     * appended here as well.
     */
    public static final RegistryObject<BlockEntityType<ConductivePanelBlockEntity>> CONDUCTIVE_PANEL =
            BLOCK_ENTITY_TYPES.register("conductive_panel", () -> BlockEntityType.Builder
                    .m_155273_(ConductivePanelBlockEntity::new, ModBlocks.CONDUCTIVE_PANEL.get(),
                            ModBlocks.CONDUCTIVE_PANEL_ENERGY.get(), ModBlocks.CONDUCTIVE_PANEL_HEAT.get(),
                            ModBlocks.CONDUCTIVE_PANEL_COLD.get())
                    .m_58966_(null));

    /**
     * Blue and red scanners share HandScannerBlockEntity, so anything that differs by colour has
     * to come from the block, not from this type.
     */
    public static final RegistryObject<BlockEntityType<HandScannerBlockEntity>> HAND_SCANNER =
            BLOCK_ENTITY_TYPES.register("hand_scanner", () -> BlockEntityType.Builder
                    .m_155273_(HandScannerBlockEntity::new, ModBlocks.HAND_SCANNER_BLUE.get(), ModBlocks.HAND_SCANNER_RED.get())
                    .m_58966_(null));

    /**
     * Four blocks, one type: the plain and green sockets, each with its input form, all get a
     * PowerSocketBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<PowerSocketBlockEntity>> POWER_SOCKET =
            BLOCK_ENTITY_TYPES.register("power_socket", () -> BlockEntityType.Builder
                    .m_155273_(PowerSocketBlockEntity::new, ModBlocks.POWER_SOCKET.get(), ModBlocks.POWER_SOCKET_INPUT.get(),
                            ModBlocks.GREEN_SOCKET.get(), ModBlocks.GREEN_SOCKET_INPUT.get())
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<PuzzleTowerBlockEntity>> PUZZLE_TOWER =
            BLOCK_ENTITY_TYPES.register("puzzle_tower", () -> BlockEntityType.Builder
                    .m_155273_(PuzzleTowerBlockEntity::new, ModBlocks.PUZZLE_TOWER.get())
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<BatterySlotBlockEntity>> BATTERY_SLOT =
            BLOCK_ENTITY_TYPES.register("battery_slot", () -> BlockEntityType.Builder
                    .m_155273_(BatterySlotBlockEntity::new, ModBlocks.BATTERY_SLOT.get())
                    .m_58966_(null));

    /**
     * The registry path is huggy_wuggy_board while the field is BOARD; the path is what ends up in
     * ids and saved data, so renaming the field is harmless but renaming the string is not.
     */
    public static final RegistryObject<BlockEntityType<BoardBlockEntity>> BOARD =
            BLOCK_ENTITY_TYPES.register("huggy_wuggy_board", () -> BlockEntityType.Builder
                    .m_155273_(BoardBlockEntity::new, ModBlocks.HUGGY_WUGGY_BOARD.get())
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<SirenBlockEntity>> SIREN_BLOCK =
            BLOCK_ENTITY_TYPES.register("siren_block", () -> BlockEntityType.Builder
                    .m_155273_(SirenBlockEntity::new, ModBlocks.SIREN_BLOCK.get())
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<CrashGateBlockEntity>> CRASH_GATE =
            BLOCK_ENTITY_TYPES.register("crash_gate", () -> BlockEntityType.Builder
                    .m_155273_(CrashGateBlockEntity::new, ModBlocks.CRASH_GATE.get())
                    .m_58966_(null));

    /**
     * VENT_DOOR and SLIDING_GATE share this door type, so both are driven by
     * PoweredAnimatedDoorBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<PoweredAnimatedDoorBlockEntity>> POWERED_ANIMATED_DOOR =
            BLOCK_ENTITY_TYPES.register("powered_animated_door", () -> BlockEntityType.Builder
                    .m_155273_(PoweredAnimatedDoorBlockEntity::new, ModBlocks.VENT_DOOR.get(), ModBlocks.SLIDING_GATE.get())
                    .m_58966_(null));

    /**
     * The old, first and second placed grabpack blocks all map onto this one type.
     */
    public static final RegistryObject<BlockEntityType<PlacedGrabpackBlockEntity>> PLACED_GRABPACK =
            BLOCK_ENTITY_TYPES.register("placed_grabpack", () -> BlockEntityType.Builder
                    .m_155273_(PlacedGrabpackBlockEntity::new, ModBlocks.PLACED_GRABPACK_OLD.get(),
                            ModBlocks.PLACED_GRABPACK_1.get(), ModBlocks.PLACED_GRABPACK_2.get())
                    .m_58966_(null));

    /**
     * Private constructor: the class only holds static registry handles.
     */
    private ModBlockEntities() {
    }
}
