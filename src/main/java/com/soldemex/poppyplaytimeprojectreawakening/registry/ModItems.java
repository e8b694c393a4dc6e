/*
 * Declares the mod's items on Forge's item registry under the poppyplaytimenew namespace. Each
 * public constant pairs a registry name with a supplier that builds the item. Forge runs those
 * suppliers only once the ITEMS register is attached to the mod event bus and the registry event
 * fires, so the constants hold lazy handles rather than items. Some entries also depend on other
 * registers. The record takes the ModSounds.ALARM_RECORD handle and the spawn eggs take
 * ModEntities handles, so those registers must be attached as well before the items are built.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.AdrenalineShotItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.BreakDetectorToolItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.DeveloperManualItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.EventToolItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GasMaskItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GlowbyItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackManualItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackModuleItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackSettingsItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.HuggyWuggySpawnEggItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.HunterTrackerItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.JammerPulseItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.LinkItem;
import com.soldemex.poppyplaytimeprojectreawakening.item.PassThroughItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems
{
	/**
	 * Declared before the constants because static fields initialise in textual order and every
	 * ITEMS.register call below needs this to be non-null. Each string name must be unique within
	 * this register, since Forge rejects a duplicate. The full id becomes, for example,
	 * poppyplaytimenew:grabpack_1.
	 */
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "poppyplaytimenew");

	/**
	 * The grabpack entries all build GrabpackItem and differ only in constructor arguments. The
	 * survival ones pass false, and the creative ones pass true along with Rarity.EPIC and
	 * m_41486_. The trailing int is 1 for the _1 variants and 0 for the old ones, while GRABPACK_2
	 * and CREATIVE_GRABPACK use the shorter constructors.
	 */
	public static final RegistryObject<Item> GRABPACK_1 = ITEMS.register(
			"grabpack_1",
			() -> new GrabpackItem(new Item.Properties().m_41487_(1), false, 1)
	);
	public static final RegistryObject<Item> OLD_GRABPACK = ITEMS.register(
			"old_grabpack",
			() -> new GrabpackItem(new Item.Properties().m_41487_(1), false, 0)
	);
	public static final RegistryObject<Item> GRABPACK_2 = ITEMS.register(
			"grabpack_2",
			() -> new GrabpackItem(new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> CREATIVE_GRABPACK = ITEMS.register(
			"creative_grabpack",
			() -> new GrabpackItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), true)
	);
	public static final RegistryObject<Item> CREATIVE_GRABPACK_1 = ITEMS.register(
			"creative_grabpack_1",
			() -> new GrabpackItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), true, 1)
	);
	public static final RegistryObject<Item> CREATIVE_OLD_GRABPACK = ITEMS.register(
			"creative_old_grabpack",
			() -> new GrabpackItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), true, 0)
	);
	public static final RegistryObject<Item> GRABPACK_MANUAL = ITEMS.register(
			"grabpack_manual",
			() -> new GrabpackManualItem(new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> DEVELOPER_MANUAL = ITEMS.register(
			"developer_manual",
			() -> new DeveloperManualItem(new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> GRABPACK_SETTINGS = ITEMS.register(
			"grabpack_settings",
			() -> new GrabpackSettingsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
	);
	/**
	 * Each hand is the same GrabpackModuleItem class told apart only by its GrabpackModuleColor
	 * constant, so a module with a new colour needs a matching constant there. Rarity rises from
	 * none through UNCOMMON and RARE to EPIC for OMNI_HAND.
	 */
	public static final RegistryObject<Item> BLUE_HAND = ITEMS.register(
			"blue_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.BLUE, new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> RED_HAND = ITEMS.register(
			"red_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.RED, new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> PURPLE_HAND = ITEMS.register(
			"purple_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.PURPLE, new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> GREEN_HAND = ITEMS.register(
			"green_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.GREEN, new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> FLARE_HAND = ITEMS.register(
			"flare_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.FLARE, new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
	);
	public static final RegistryObject<Item> PRESSURE_HAND = ITEMS.register(
			"pressure_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.PRESSURE, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))
	);
	public static final RegistryObject<Item> CONDUCTIVE_HAND = ITEMS.register(
			"conductive_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.CONDUCTIVE, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))
	);
	public static final RegistryObject<Item> OMNI_HAND = ITEMS.register(
			"omni_hand",
			() -> new GrabpackModuleItem(GrabpackModuleColor.OMNI, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
	);
	/**
	 * Uses the same colour-keyed GrabpackModuleItem constructor as the hands, even though its name
	 * does not follow the _hand pattern.
	 */
	public static final RegistryObject<Item> MAGNET_MODULE = ITEMS.register(
			"magnet_module",
			() -> new GrabpackModuleItem(GrabpackModuleColor.MAGNET, new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> GLOWBY = ITEMS.register(
			"glowby",
			() -> new GlowbyItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
	);
	public static final RegistryObject<Item> LINK = ITEMS.register(
			"link",
			() -> new LinkItem(new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> PASS_THROUGH_TOOL = ITEMS.register(
			"pass_through_tool",
			() -> new PassThroughItem(new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> GAS_MASK = ITEMS.register(
			"gas_mask",
			() -> new GasMaskItem(new Item.Properties().m_41487_(1))
	);
	public static final RegistryObject<Item> EVENT_TOOL = ITEMS.register(
			"event_tool",
			() -> new EventToolItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))
	);
	public static final RegistryObject<Item> BREAK_DETECTOR_TOOL = ITEMS.register(
			"break_detector_tool",
			() -> new BreakDetectorToolItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
	);
	public static final RegistryObject<Item> HUNTER_TRACKER = ITEMS.register(
			"hunter_tracker",
			() -> new HunterTrackerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
	);
	/**
	 * This entry and JAMMER_PULSE pass 8 and 4 to m_41487_, where every other item entry above
	 * passes 1.
	 */
	public static final RegistryObject<Item> ADRENALINE_SHOT = ITEMS.register(
			"adrenaline_shot",
			() -> new AdrenalineShotItem(new Item.Properties().m_41487_(8).m_41497_(Rarity.UNCOMMON))
	);
	public static final RegistryObject<Item> JAMMER_PULSE = ITEMS.register(
			"jammer_pulse",
			() -> new JammerPulseItem(new Item.Properties().m_41487_(4).m_41497_(Rarity.RARE))
	);
	/**
	 * A plain Item with no custom class, so it has only the behaviour Item itself provides.
	 */
	public static final RegistryObject<Item> BATTERY = ITEMS.register(
			"battery",
			() -> new Item(new Item.Properties().m_41487_(1))
	);

	/**
	 * The sound goes in as the ModSounds.ALARM_RECORD handle rather than a resolved SoundEvent, so
	 * ModSounds must be registered too. The 8 and 71 are RecordItem's comparator output and its
	 * length in ticks.
	 */
	public static final RegistryObject<Item> ALARM_RECORD = ITEMS.register(
			"alarm_record",
			() -> new RecordItem(8, ModSounds.ALARM_RECORD,
					new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 71)
	);

	/**
	 * ForgeSpawnEggItem takes the ModEntities handle as a supplier and resolves it later, so the
	 * entity register must also be attached. The two hex ints are the egg's base and spot colours
	 * in 0xRRGGBB form.
	 */
	public static final RegistryObject<Item> PLAYER_SPAWN_EGG = ITEMS.register(
			"player_spawn_egg",
			() -> new ForgeSpawnEggItem(
					ModEntities.PLAYER,
					0xBFA43B,
					0xC43A35,
					new Item.Properties()
			)
	);

	public static final RegistryObject<Item> CREATIVE_PLAYER_SPAWN_EGG = ITEMS.register(
			"creative_player_spawn_egg",
			() -> new ForgeSpawnEggItem(
					ModEntities.CREATIVE_PLAYER,
					0x6CC9FF,
					0x62E2C7,
					new Item.Properties().m_41497_(Rarity.RARE)
			)
	);

	/**
	 * Uses its own HuggyWuggySpawnEggItem, which receives both the HUGGY_WUGGY and
	 * EASTER_EGG_HUGGY handles ahead of the colours. The ForgeSpawnEggItem entries each take a
	 * single entity instead.
	 */
	public static final RegistryObject<Item> HUGGY_WUGGY_SPAWN_EGG = ITEMS.register(
			"huggy_wuggy_spawn_egg",
			() -> new HuggyWuggySpawnEggItem(
					ModEntities.HUGGY_WUGGY,
					ModEntities.EASTER_EGG_HUGGY,
					0x1D73FF,
					0xFFE24A,
					new Item.Properties().m_41497_(Rarity.UNCOMMON)
			)
	);

	public static final RegistryObject<Item> EASTER_EGG_HUGGY_SPAWN_EGG = ITEMS.register(
			"easter_egg_huggy_spawn_egg",
			() -> new ForgeSpawnEggItem(
					ModEntities.EASTER_EGG_HUGGY,
					0xF77ED8,
					0xFFD95A,
					new Item.Properties().m_41497_(Rarity.UNCOMMON)
			)
	);

	public static final RegistryObject<Item> STATUE_HUGGY_SPAWN_EGG = ITEMS.register(
			"statue_huggy_spawn_egg",
			() -> new ForgeSpawnEggItem(
					ModEntities.STATUE_HUGGY,
					0x8A86A6,
					0xC19F5A,
					new Item.Properties().m_41497_(Rarity.UNCOMMON)
			)
	);

	/**
	 * The only spawn egg marked Rarity.EPIC.
	 */
	public static final RegistryObject<Item> BETA_HUGGY_SPAWN_EGG = ITEMS.register(
			"beta_huggy_spawn_egg",
			() -> new ForgeSpawnEggItem(
					ModEntities.BETA_HUGGY,
					0x2772CF,
					0x53D9AB,
					new Item.Properties().m_41497_(Rarity.EPIC)
			)
	);

	/**
	 * Private so the class serves only as a holder of static registry handles.
	 */
	private ModItems()
	{
	}
}
