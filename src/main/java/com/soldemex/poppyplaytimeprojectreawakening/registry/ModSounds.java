/*
 * Registers the mod's sound events in Forge's sound registry under the poppyplaytimenew namespace,
 * each through one helper so that its registry name and sound location share one id.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds
{
	/**
	 * Must stay above the constants, because static fields initialise in order and register()
	 * needs this to be non-null.
	 */
	public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
			DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "poppyplaytimenew");

	public static final RegistryObject<SoundEvent> GRABPACK_ATTACH = register("grabpack.attach");
	public static final RegistryObject<SoundEvent> GRABPACK_SHOOT = register("grabpack.shoot");
	public static final RegistryObject<SoundEvent> GRABPACK_RETRACT = register("grabpack.retract");
	public static final RegistryObject<SoundEvent> GRABPACK_SWITCH = register("grabpack.switch");
	public static final RegistryObject<SoundEvent> GRABPACK_JUMP = register("grabpack.jump");
	public static final RegistryObject<SoundEvent> GRABPACK_STEP = register("grabpack.step");
	public static final RegistryObject<SoundEvent> SCANNER_SCAN = register("scanner.scan");
	public static final RegistryObject<SoundEvent> HUGGY_JUMPSCARE = register("huggy.jumpscare");
	public static final RegistryObject<SoundEvent> SIREN_ALARM = register("siren.alarm");
	public static final RegistryObject<SoundEvent> ALARM_RECORD = register("record.alarm");

	/**
	 * Builds the location once from the namespace and the id. For example, "grabpack.attach"
	 * becomes poppyplaytimenew:grabpack.attach. That location is captured in the supplier that
	 * Forge calls when the register fires. The id serves as both name and path, so it must be a
	 * valid lowercase path, and dots are allowed.
	 */
	private static RegistryObject<SoundEvent> register(String id)
	{
		ResourceLocation location = ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", id);
		return SOUND_EVENTS.register(id, () -> SoundEvent.m_262824_(location));
	}

	private ModSounds()
	{
	}
}
