/*
 * Declares the mod's blocks in one DeferredRegister under the "poppyplaytimenew" namespace,
 * together with items for many of them, which go into ModItems.ITEMS. Each public field holds a
 * RegistryObject whose supplier builds its block or item only when the register is processed, so
 * class initialization itself constructs no Block. Item suppliers call their block field's get(),
 * and the two door suppliers call their debris block's get(), so those lookups depend on the
 * referenced entries having been registered first. The helpers panel, registerTileBlock and
 * registerBlockItem fold repeated registrations into one call each. Static fields initialize top
 * to bottom, so the register must stay above every field that uses it.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import com.soldemex.poppyplaytimeprojectreawakening.block.BatterySlotBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.BoardBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.ConductivePanelBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.CrashGateBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.DashHandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandScannerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.HandleBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.JumpPadBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PassThroughBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PlacedGrabpackBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PowerSocketBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PoweredAnimatedDoorBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.PuzzleTowerBlock;
import com.soldemex.poppyplaytimeprojectreawakening.block.SirenBlock;
import com.soldemex.poppyplaytimeprojectreawakening.item.BoardBlockItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GltfBlockItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registrations; each field is created once when the class is first loaded, and
 * the suppliers it stores run later, when the register is processed.
 */
public final class ModBlocks {
    /**
     * Every block field registers into this register through the helpers or directly. Static
     * initializers run in source order, so if this line moved below the first helper call, panel
     * and registerTileBlock would read a null BLOCKS and fail with a NullPointerException.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "poppyplaytimenew");

    /**
     * The four panel variants share ConductivePanelBlock and differ only in the string handed to
     * its constructor: "blank", "energy", "heat" or "cold". Each call also registers the matching
     * GltfBlockItem, so these blocks get no separate item field below.
     */
    public static final RegistryObject<Block> CONDUCTIVE_PANEL = panel("conductive_panel", "blank");
    public static final RegistryObject<Block> CONDUCTIVE_PANEL_ENERGY = panel("conductive_panel_energy", "energy");
    public static final RegistryObject<Block> CONDUCTIVE_PANEL_HEAT = panel("conductive_panel_heat", "heat");
    public static final RegistryObject<Block> CONDUCTIVE_PANEL_COLD = panel("conductive_panel_cold", "cold");

    /**
     * Registers the block and its item under the same id, one in BLOCKS and one in ModItems.ITEMS;
     * the ids can match because they live in separate registers. It returns only the block object,
     * so the item's RegistryObject is not kept in any field.
     */
    private static RegistryObject<Block> panel(String id, String energy) {
        // The lambda captures energy, so each supplier builds a panel with its own string when
        // registration invokes it, not now.
        RegistryObject<Block> block = BLOCKS.register(id, () -> new ConductivePanelBlock(energy));
        // block.get() sits inside the supplier, so it runs only when the item is built; calling it
        // directly here would happen during class initialization, before the block entry exists.
        ModItems.ITEMS.register(id, () -> new GltfBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    // Jump Pad
    public static final RegistryObject<Block> PURPLE_JUMP_PAD = BLOCKS.register("purple_jump_pad", JumpPadBlock::new);

    // Blocks
    public static final RegistryObject<Block> HAND_SCANNER_BLUE = BLOCKS.register("hand_scanner_blue",
            () -> new HandScannerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.4F, 4.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(HandScannerBlock.LIT) ? 9 : 0),
                    false));

    /**
     * Configured exactly like the blue scanner; only the trailing boolean differs, true here and
     * false for blue. The lambda passed to m_60953_ maps a state to 9 when its LIT property is
     * true and to 0 otherwise.
     */
    public static final RegistryObject<Block> HAND_SCANNER_RED = BLOCKS.register("hand_scanner_red",
            () -> new HandScannerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.4F, 4.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(HandScannerBlock.LIT) ? 9 : 0),
                    true));
    
    /**
     * Sockets follow the scanner pattern with 10 in place of 9 in the LIT lambda and with 1.5F,
     * 4.0F given to m_60913_. The trailing boolean is false for each plain socket and true for
     * each input socket.
     */
    public static final RegistryObject<Block> POWER_SOCKET = BLOCKS.register("power_socket",
            () -> new PowerSocketBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.5F, 4.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(PowerSocketBlock.LIT) ? 10 : 0),
                    false));

    /**
     * Same class and properties as POWER_SOCKET; only the boolean is true.
     */
    public static final RegistryObject<Block> POWER_SOCKET_INPUT = BLOCKS.register("power_socket_input",
            () -> new PowerSocketBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.5F, 4.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(PowerSocketBlock.LIT) ? 10 : 0),
                    true));

    /**
     * Built exactly like POWER_SOCKET, with the same class, numbers and flag, so in this file the
     * green socket differs only by its registry id; the same holds for the green input socket and
     * POWER_SOCKET_INPUT.
     */
    public static final RegistryObject<Block> GREEN_SOCKET = BLOCKS.register("green_socket",
            () -> new PowerSocketBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.5F, 4.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(PowerSocketBlock.LIT) ? 10 : 0),
                    false));

    public static final RegistryObject<Block> GREEN_SOCKET_INPUT = BLOCKS.register("green_socket_input",
            () -> new PowerSocketBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.5F, 4.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(PowerSocketBlock.LIT) ? 10 : 0),
                    true));
    /**
     * The puzzle tower's constructor takes no boolean; its lambda yields 12 when LIT is true and 0
     * otherwise, and it passes 1.8F, 5.0F to m_60913_.
     */
    public static final RegistryObject<Block> PUZZLE_TOWER = BLOCKS.register("puzzle_tower",
            () -> new PuzzleTowerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.8F, 5.0F).m_60955_()
                    .m_60953_(state -> state.m_61143_(PuzzleTowerBlock.LIT) ? 12 : 0)));

    /**
     * Unlike the other lit blocks, the battery slot's lambda reads FILLED instead of LIT, giving
     * 10 when FILLED is true and 0 otherwise.
     */
    public static final RegistryObject<Block> BATTERY_SLOT = BLOCKS.register("battery_slot",
            () -> new BatterySlotBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.8F, 5.0F).m_60955_()
                     .m_60953_(state -> state.m_61143_(BatterySlotBlock.FILLED) ? 10 : 0)));

    /**
     * The four base tiles are vanilla Blocks given m_60913_(1.5F, 6.0F), the same call
     * registerTileBlock makes; they are written out inline, so edits to the helper do not reach
     * them.
     */
    public static final RegistryObject<Block> BLUE_TILE = BLOCKS.register("blue_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));

    /**
     * Identical to the blue tile apart from the id.
     */
    public static final RegistryObject<Block> RED_TILE = BLOCKS.register("red_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));

    /**
     * White has only this base tile; the end, horizontal and vertical variants below exist for
     * blue, red and yellow only.
     */
    public static final RegistryObject<Block> WHITE_TILE = BLOCKS.register("white_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));

    /**
     * Identical to the blue tile apart from the id.
     */
    public static final RegistryObject<Block> YELLOW_TILE = BLOCKS.register("yellow_tile",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));

    /**
     * Twenty-one variants, seven per colour, go through registerTileBlock, so they share one
     * property set; changing that helper changes all of them and the vent and plating blocks that
     * follow. Each id string becomes the block's registry name as written.
     */
    public static final RegistryObject<Block> BLUE_TILE_END = registerTileBlock("blue_tile_end");
    public static final RegistryObject<Block> BLUE_TILE_HORIZONTAL_LEFT = registerTileBlock("blue_tile_horizontal_left");
    public static final RegistryObject<Block> BLUE_TILE_HORIZONTAL_MIDDLE = registerTileBlock("blue_tile_horizontal_middle");
    public static final RegistryObject<Block> BLUE_TILE_HORIZONTAL_RIGHT = registerTileBlock("blue_tile_horizontal_right");
    public static final RegistryObject<Block> BLUE_TILE_VERTICAL_BOTTOM = registerTileBlock("blue_tile_vertical_bottom");
    public static final RegistryObject<Block> BLUE_TILE_VERTICAL_MIDDLE = registerTileBlock("blue_tile_vertical_middle");
    public static final RegistryObject<Block> BLUE_TILE_VERTICAL_TOP = registerTileBlock("blue_tile_vertical_top");
    public static final RegistryObject<Block> RED_TILE_END = registerTileBlock("red_tile_end");
    public static final RegistryObject<Block> RED_TILE_HORIZONTAL_LEFT = registerTileBlock("red_tile_horizontal_left");
    public static final RegistryObject<Block> RED_TILE_HORIZONTAL_MIDDLE = registerTileBlock("red_tile_horizontal_middle");
    public static final RegistryObject<Block> RED_TILE_HORIZONTAL_RIGHT = registerTileBlock("red_tile_horizontal_right");
    public static final RegistryObject<Block> RED_TILE_VERTICAL_BOTTOM = registerTileBlock("red_tile_vertical_bottom");
    public static final RegistryObject<Block> RED_TILE_VERTICAL_MIDDLE = registerTileBlock("red_tile_vertical_middle");
    public static final RegistryObject<Block> RED_TILE_VERTICAL_TOP = registerTileBlock("red_tile_vertical_top");
    public static final RegistryObject<Block> YELLOW_TILE_END = registerTileBlock("yellow_tile_end");
    public static final RegistryObject<Block> YELLOW_TILE_HORIZONTAL_LEFT = registerTileBlock("yellow_tile_horizontal_left");
    public static final RegistryObject<Block> YELLOW_TILE_HORIZONTAL_MIDDLE = registerTileBlock("yellow_tile_horizontal_middle");
    public static final RegistryObject<Block> YELLOW_TILE_HORIZONTAL_RIGHT = registerTileBlock("yellow_tile_horizontal_right");
    public static final RegistryObject<Block> YELLOW_TILE_VERTICAL_BOTTOM = registerTileBlock("yellow_tile_vertical_bottom");
    public static final RegistryObject<Block> YELLOW_TILE_VERTICAL_MIDDLE = registerTileBlock("yellow_tile_vertical_middle");
    public static final RegistryObject<Block> YELLOW_TILE_VERTICAL_TOP = registerTileBlock("yellow_tile_vertical_top");

    /**
     * The vent and wall plating blocks are also built by the tile helper, so they are plain Blocks
     * with the tile properties.
     */
    public static final RegistryObject<Block> VENT_BLOCK = registerTileBlock("vent_block");
    public static final RegistryObject<Block> LARGE_VENT_BLOCK = registerTileBlock("large_vent_block");
    public static final RegistryObject<Block> WALL_PLATING_BLOCK = registerTileBlock("wall_plating_block");
    /**
     * These blocks are registered through constructor references, which requires each class to
     * have a no-argument constructor; they take all their settings from that constructor.
     */
    public static final RegistryObject<Block> HUGGY_WUGGY_BOARD = BLOCKS.register("huggy_wuggy_board", BoardBlock::new);
    /**
     * Registered directly without a helper call.
     */
    public static final RegistryObject<Block> PASS_THROUGH_BLOCK = BLOCKS.register("pass_through_block", PassThroughBlock::new);
    public static final RegistryObject<Block> HANDLE = BLOCKS.register("handle", HandleBlock::new);
    public static final RegistryObject<Block> DASH_HANDLE = BLOCKS.register("dash_handle", DashHandleBlock::new);
    /**
     * The three placed grabpack blocks share PlacedGrabpackBlock and differ only in the int given:
     * 0 for the "placed_old_grabpack" id, then 1 and 2.
     */
    public static final RegistryObject<Block> PLACED_GRABPACK_OLD =
            BLOCKS.register("placed_old_grabpack", () -> new PlacedGrabpackBlock(0));
    public static final RegistryObject<Block> PLACED_GRABPACK_1 =
            BLOCKS.register("placed_grabpack_1", () -> new PlacedGrabpackBlock(1));
    public static final RegistryObject<Block> PLACED_GRABPACK_2 =
            BLOCKS.register("placed_grabpack_2", () -> new PlacedGrabpackBlock(2));
    /**
     * Registered by constructor reference, taking its settings from CrashGateBlock's no-argument
     * constructor.
     */
    public static final RegistryObject<Block> CRASH_GATE =
            BLOCKS.register("crash_gate", CrashGateBlock::new);
    /**
     * The three debris blocks are plain Blocks configured identically with
     * m_284180_(MapColor.f_283906_), m_60978_(0.2F) and m_60955_(). They are declared above the
     * doors, so the fields are already assigned when the door suppliers read them.
     */
    public static final RegistryObject<Block> CRASH_GATE_DEBRIS =
            BLOCKS.register("crash_gate_debris", () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60978_(0.2F).m_60955_()));
    /**
     * Fetched by the VENT_DOOR supplier.
     */
    public static final RegistryObject<Block> VENT_DOOR_DEBRIS =
            BLOCKS.register("vent_door_debris", () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60978_(0.2F).m_60955_()));
    /**
     * Fetched by the SLIDING_GATE supplier.
     */
    public static final RegistryObject<Block> SLIDING_GATE_DEBRIS =
            BLOCKS.register("sliding_gate_debris", () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60978_(0.2F).m_60955_()));
    /**
     * Each door passes two groups of six numbers, then five more numbers, its debris block, a glTF
     * model and a PNG texture in the same namespace as the register, a float, and two name
     * strings. In both doors the float equals the fifth value of each group (2.0 here, 4.625 for
     * the sliding gate). VENT_DOOR_DEBRIS.get() runs only when this supplier is invoked, which
     * relies on registration building entries in the order they were added.
     */
    public static final RegistryObject<Block> VENT_DOOR = BLOCKS.register("vent_door", () -> new PoweredAnimatedDoorBlock(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(4.0F, 10.0F),
            -0.5, 0.0, -0.09375, 0.5, 2.0, 0.09375,
            -0.5, -0.03125, -0.15625, 0.5, 2.0, 0.15625,
            1.875, 28, 16, 120, 5, VENT_DOOR_DEBRIS.get(),
            ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/block/vent_door.gltf"),
            ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/block/vent_door.png"),
            2.0F, "Vent_Door_Open", "Vent_Door_Close"));
    /**
     * Here both six-number groups are identical, whereas the vent door's second group differs from
     * its first. Its other values are larger throughout, for example 3.5 against 1.875, and 58,
     * 68, 140 against 28, 16, 120, while the fifth plain number is 5 for both.
     */
    public static final RegistryObject<Block> SLIDING_GATE = BLOCKS.register("sliding_gate",
            () -> new PoweredAnimatedDoorBlock(
                    BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 12.0F),
                    -1.5, -0.03125, -0.125, 1.5, 4.625, 0.125,
                    -1.5, -0.03125, -0.125, 1.5, 4.625, 0.125,
                    3.5, 58, 68, 140, 5, SLIDING_GATE_DEBRIS.get(),
                    ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "models/block/sliding_gate.gltf"),
                    ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "textures/block/sliding_gate.png"),
                    4.625F, "Door_Open", "Door_Close"));

    // Siren Block Blocks
    public static final RegistryObject<Block> SIREN_BLOCK = BLOCKS.register("siren_block",
            () -> new SirenBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(1.8F, 6.0F)
                    .m_60953_(state -> state.m_61143_(SirenBlock.LIT) ? 12 : 0)));

    // Jump_pad_Items
    public static final RegistryObject<Item> PURPLE_JUMP_PAD_ITEM = ModItems.ITEMS.register("purple_jump_pad",
            () -> new BlockItem(PURPLE_JUMP_PAD.get(), new Item.Properties()));

    // Items
    public static final RegistryObject<Item> HAND_SCANNER_BLUE_ITEM = ModItems.ITEMS.register("hand_scanner_blue",
            () -> new GltfBlockItem(HAND_SCANNER_BLUE.get(), new Item.Properties()));

    /**
     * Every item field below wraps a block field declared above and calls its get() inside the
     * supplier, so it depends on blocks being registered before items. Scanners, sockets, the
     * puzzle tower, the battery slot and the placed grabpacks use GltfBlockItem; tiles, vents,
     * plating, handles, gates, doors, the jump pad and the siren use vanilla BlockItem.
     */
    public static final RegistryObject<Item> HAND_SCANNER_RED_ITEM = ModItems.ITEMS.register("hand_scanner_red",
            () -> new GltfBlockItem(HAND_SCANNER_RED.get(), new Item.Properties()));
    
    /**
     * Item ids repeat their block ids exactly; a mismatch would still register, but under a
     * different name.
     */
    public static final RegistryObject<Item> POWER_SOCKET_ITEM = ModItems.ITEMS.register("power_socket",
            () -> new GltfBlockItem(POWER_SOCKET.get(), new Item.Properties()));

    public static final RegistryObject<Item> POWER_SOCKET_INPUT_ITEM = ModItems.ITEMS.register("power_socket_input",
            () -> new GltfBlockItem(POWER_SOCKET_INPUT.get(), new Item.Properties()));

    public static final RegistryObject<Item> GREEN_SOCKET_ITEM = ModItems.ITEMS.register("green_socket",
            () -> new GltfBlockItem(GREEN_SOCKET.get(), new Item.Properties()));

    public static final RegistryObject<Item> GREEN_SOCKET_INPUT_ITEM = ModItems.ITEMS.register("green_socket_input",
            () -> new GltfBlockItem(GREEN_SOCKET_INPUT.get(), new Item.Properties()));
    /**
     * Uses GltfBlockItem like the sockets above.
     */
    public static final RegistryObject<Item> PUZZLE_TOWER_ITEM = ModItems.ITEMS.register("puzzle_tower",
            () -> new GltfBlockItem(PUZZLE_TOWER.get(), new Item.Properties()));

    public static final RegistryObject<Item> BATTERY_SLOT_ITEM = ModItems.ITEMS.register("battery_slot",
            () -> new GltfBlockItem(BATTERY_SLOT.get(), new Item.Properties()));

    /**
     * The id "placed_old_grabpack" matches the block registered as PLACED_GRABPACK_OLD, although
     * the field names put OLD last.
     */
    public static final RegistryObject<Item> PLACED_GRABPACK_OLD_ITEM = ModItems.ITEMS.register("placed_old_grabpack",
            () -> new GltfBlockItem(PLACED_GRABPACK_OLD.get(), new Item.Properties()));
    public static final RegistryObject<Item> PLACED_GRABPACK_1_ITEM = ModItems.ITEMS.register("placed_grabpack_1",
            () -> new GltfBlockItem(PLACED_GRABPACK_1.get(), new Item.Properties()));
    public static final RegistryObject<Item> PLACED_GRABPACK_2_ITEM = ModItems.ITEMS.register("placed_grabpack_2",
            () -> new GltfBlockItem(PLACED_GRABPACK_2.get(), new Item.Properties()));

    /**
     * Written out inline, but each base tile item is the same BlockItem that registerBlockItem
     * would produce.
     */
    public static final RegistryObject<Item> BLUE_TILE_ITEM = ModItems.ITEMS.register("blue_tile",
            () -> new BlockItem(BLUE_TILE.get(), new Item.Properties()));

    public static final RegistryObject<Item> RED_TILE_ITEM = ModItems.ITEMS.register("red_tile",
            () -> new BlockItem(RED_TILE.get(), new Item.Properties()));

    public static final RegistryObject<Item> WHITE_TILE_ITEM = ModItems.ITEMS.register("white_tile",
            () -> new BlockItem(WHITE_TILE.get(), new Item.Properties()));

    public static final RegistryObject<Item> YELLOW_TILE_ITEM = ModItems.ITEMS.register("yellow_tile",
            () -> new BlockItem(YELLOW_TILE.get(), new Item.Properties()));

    /**
     * Tile variant items go through registerBlockItem, which takes the name and the block
     * separately, so the string here alone sets the item's id, independently of the block's.
     */
    public static final RegistryObject<Item> BLUE_TILE_END_ITEM = registerBlockItem("blue_tile_end", BLUE_TILE_END);
    public static final RegistryObject<Item> BLUE_TILE_HORIZONTAL_LEFT_ITEM = registerBlockItem("blue_tile_horizontal_left", BLUE_TILE_HORIZONTAL_LEFT);
    public static final RegistryObject<Item> BLUE_TILE_HORIZONTAL_MIDDLE_ITEM = registerBlockItem("blue_tile_horizontal_middle", BLUE_TILE_HORIZONTAL_MIDDLE);
    public static final RegistryObject<Item> BLUE_TILE_HORIZONTAL_RIGHT_ITEM = registerBlockItem("blue_tile_horizontal_right", BLUE_TILE_HORIZONTAL_RIGHT);
    public static final RegistryObject<Item> BLUE_TILE_VERTICAL_BOTTOM_ITEM = registerBlockItem("blue_tile_vertical_bottom", BLUE_TILE_VERTICAL_BOTTOM);
    public static final RegistryObject<Item> BLUE_TILE_VERTICAL_MIDDLE_ITEM = registerBlockItem("blue_tile_vertical_middle", BLUE_TILE_VERTICAL_MIDDLE);
    public static final RegistryObject<Item> BLUE_TILE_VERTICAL_TOP_ITEM = registerBlockItem("blue_tile_vertical_top", BLUE_TILE_VERTICAL_TOP);
    public static final RegistryObject<Item> RED_TILE_END_ITEM = registerBlockItem("red_tile_end", RED_TILE_END);
    public static final RegistryObject<Item> RED_TILE_HORIZONTAL_LEFT_ITEM = registerBlockItem("red_tile_horizontal_left", RED_TILE_HORIZONTAL_LEFT);
    public static final RegistryObject<Item> RED_TILE_HORIZONTAL_MIDDLE_ITEM = registerBlockItem("red_tile_horizontal_middle", RED_TILE_HORIZONTAL_MIDDLE);
    public static final RegistryObject<Item> RED_TILE_HORIZONTAL_RIGHT_ITEM = registerBlockItem("red_tile_horizontal_right", RED_TILE_HORIZONTAL_RIGHT);
    public static final RegistryObject<Item> RED_TILE_VERTICAL_BOTTOM_ITEM = registerBlockItem("red_tile_vertical_bottom", RED_TILE_VERTICAL_BOTTOM);
    public static final RegistryObject<Item> RED_TILE_VERTICAL_MIDDLE_ITEM = registerBlockItem("red_tile_vertical_middle", RED_TILE_VERTICAL_MIDDLE);
    public static final RegistryObject<Item> RED_TILE_VERTICAL_TOP_ITEM = registerBlockItem("red_tile_vertical_top", RED_TILE_VERTICAL_TOP);
    public static final RegistryObject<Item> YELLOW_TILE_END_ITEM = registerBlockItem("yellow_tile_end", YELLOW_TILE_END);
    public static final RegistryObject<Item> YELLOW_TILE_HORIZONTAL_LEFT_ITEM = registerBlockItem("yellow_tile_horizontal_left", YELLOW_TILE_HORIZONTAL_LEFT);
    public static final RegistryObject<Item> YELLOW_TILE_HORIZONTAL_MIDDLE_ITEM = registerBlockItem("yellow_tile_horizontal_middle", YELLOW_TILE_HORIZONTAL_MIDDLE);
    public static final RegistryObject<Item> YELLOW_TILE_HORIZONTAL_RIGHT_ITEM = registerBlockItem("yellow_tile_horizontal_right", YELLOW_TILE_HORIZONTAL_RIGHT);
    public static final RegistryObject<Item> YELLOW_TILE_VERTICAL_BOTTOM_ITEM = registerBlockItem("yellow_tile_vertical_bottom", YELLOW_TILE_VERTICAL_BOTTOM);
    public static final RegistryObject<Item> YELLOW_TILE_VERTICAL_MIDDLE_ITEM = registerBlockItem("yellow_tile_vertical_middle", YELLOW_TILE_VERTICAL_MIDDLE);
    public static final RegistryObject<Item> YELLOW_TILE_VERTICAL_TOP_ITEM = registerBlockItem("yellow_tile_vertical_top", YELLOW_TILE_VERTICAL_TOP);

    /**
     * Items for the vent and plating blocks built by the tile helper.
     */
    public static final RegistryObject<Item> VENT_BLOCK_ITEM = registerBlockItem("vent_block", VENT_BLOCK);
    public static final RegistryObject<Item> LARGE_VENT_BLOCK_ITEM = registerBlockItem("large_vent_block", LARGE_VENT_BLOCK);
    public static final RegistryObject<Item> WALL_PLATING_BLOCK_ITEM = registerBlockItem("wall_plating_block", WALL_PLATING_BLOCK);
    /**
     * The board is the only block paired with BoardBlockItem.
     */
    public static final RegistryObject<Item> HUGGY_WUGGY_BOARD_ITEM = ModItems.ITEMS.register("huggy_wuggy_board",
            () -> new BoardBlockItem(HUGGY_WUGGY_BOARD.get(), new Item.Properties()));
    /**
     * Plain BlockItem for the handle block.
     */
    public static final RegistryObject<Item> HANDLE_ITEM = ModItems.ITEMS.register("handle",
            () -> new BlockItem(HANDLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> DASH_HANDLE_ITEM = ModItems.ITEMS.register("dash_handle",
            () -> new BlockItem(DASH_HANDLE.get(), new Item.Properties()));
    /**
     * The crash gate, vent door and sliding gate all get plain BlockItems, unlike the scanners and
     * sockets.
     */
    public static final RegistryObject<Item> CRASH_GATE_ITEM =
            ModItems.ITEMS.register("crash_gate", () -> new BlockItem(CRASH_GATE.get(), new Item.Properties()));
    /**
     * Its supplier calls VENT_DOOR.get(), which in turn is built only after the debris block it
     * fetched.
     */
    public static final RegistryObject<Item> VENT_DOOR_ITEM =
            ModItems.ITEMS.register("vent_door", () -> new BlockItem(VENT_DOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> SLIDING_GATE_ITEM =
            ModItems.ITEMS.register("sliding_gate", () -> new BlockItem(SLIDING_GATE.get(), new Item.Properties()));

    // Items
    public static final RegistryObject<Item> SIREN_BLOCK_ITEM = ModItems.ITEMS.register("siren_block",
            () -> new BlockItem(SIREN_BLOCK.get(), new Item.Properties()));

    /**
     * Each call registers a new supplier, so every tile block gets its own Block instance with
     * m_60913_(1.5F, 6.0F) when the register runs. It is called from static field initializers, so
     * it depends on BLOCKS being assigned above them.
     */
    private static RegistryObject<Block> registerTileBlock(String name) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    }

    /**
     * The supplier captures the RegistryObject and calls get() only when the item is created,
     * after block registration has filled it. Like registerTileBlock, it is reached from static
     * initializers, so ModItems.ITEMS must already be initialized.
     */
    private static RegistryObject<Item> registerBlockItem(String name, RegistryObject<Block> block) {
        return ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * With the class final and the constructor private, the class can be neither instantiated nor
     * subclassed; it serves only as a holder for static registrations.
     */
    private ModBlocks() {}
}
