/*
 * Registers eight entity types under poppyplaytimenew through a deferred register, each built
 * lazily from a builder chain when the entity registry fires. Every chain takes a constructor
 * reference and a MobCategory, then a float pair, two ints and finally the full id string. The six
 * types named in ModEntityEvents get their attributes there by calling get() on these handles.
 * HUGGY_WUGGY and EASTER_EGG_HUGGY share one Java class, so only their EntityType tells them
 * apart.
 */
package com.soldemex.poppyplaytimeprojectreawakening.registry;

import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BrokenBlockDebrisEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.CreativeGrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.FlareProjectileEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.GrabpackPlayerEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.StatueHuggyEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "poppyplaytimenew");

    /**
     * The id string is built from the same namespace and path as the registration; for this entry
     * it becomes poppyplaytimenew:player, so a rename must change both strings to keep them
     * aligned.
     */
    public static final RegistryObject<EntityType<GrabpackPlayerEntity>> PLAYER =
            ENTITY_TYPES.register("player", () -> EntityType.Builder
                    .m_20704_(GrabpackPlayerEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "player").toString()));

    /**
     * Uses the same builder values as PLAYER; only the constructor and the id differ, and
     * ModEntityEvents gives this type createCreativeAttributes instead.
     */
    public static final RegistryObject<EntityType<CreativeGrabpackPlayerEntity>> CREATIVE_PLAYER =
            ENTITY_TYPES.register("creative_player", () -> EntityType.Builder
                    .m_20704_(CreativeGrabpackPlayerEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "creative_player").toString()));

    /**
     * MONSTER puts this type in the hostile mob category, unlike the statue and beta Huggy types,
     * which use CREATURE with the same 1.4 by 4.2 pair.
     */
    public static final RegistryObject<EntityType<HuggyWuggyEntity>> HUGGY_WUGGY =
            ENTITY_TYPES.register("huggy_wuggy", () -> EntityType.Builder
                    .m_20704_(HuggyWuggyEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4F, 4.2F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "huggy_wuggy").toString()));

    /**
     * A second type built on HuggyWuggyEntity with identical values, so code that must tell it
     * from HUGGY_WUGGY has to compare getType() against these handles rather than use instanceof.
     */
    public static final RegistryObject<EntityType<HuggyWuggyEntity>> EASTER_EGG_HUGGY =
            ENTITY_TYPES.register("easter_egg_huggy", () -> EntityType.Builder
                    .m_20704_(HuggyWuggyEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.4F, 4.2F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "easter_egg_huggy").toString()));

    public static final RegistryObject<EntityType<StatueHuggyEntity>> STATUE_HUGGY =
            ENTITY_TYPES.register("statue_huggy", () -> EntityType.Builder
                    .m_20704_(StatueHuggyEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.4F, 4.2F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "statue_huggy").toString()));

    /**
     * Debris and flare use MISC and smaller values than the mobs (8 and 1 here), and neither has
     * an attribute entry in ModEntityEvents.
     */
    public static final RegistryObject<EntityType<BrokenBlockDebrisEntity>> BROKEN_BLOCK_DEBRIS =
            ENTITY_TYPES.register("broken_block_debris", () -> EntityType.Builder
                    .m_20704_(BrokenBlockDebrisEntity::new, MobCategory.MISC)
                    .m_20699_(0.98F, 0.98F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "broken_block_debris").toString()));

    /**
     * The explicit <FlareProjectileEntity> argument fixes the builder's type parameter directly
     * instead of leaving it to inference from the constructor reference.
     */
    public static final RegistryObject<EntityType<FlareProjectileEntity>> FLARE_PROJECTILE =
            ENTITY_TYPES.register("flare_projectile", () -> EntityType.Builder
                    .<FlareProjectileEntity>m_20704_(FlareProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.28F, 0.28F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "flare_projectile").toString()));

    /**
     * Matches STATUE_HUGGY except that its second int is 1 rather than 2.
     */
    public static final RegistryObject<EntityType<BetaHuggyEntity>> BETA_HUGGY =
            ENTITY_TYPES.register("beta_huggy", () -> EntityType.Builder
                    .m_20704_(BetaHuggyEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.4F, 4.2F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_(ResourceLocation.fromNamespaceAndPath("poppyplaytimenew", "beta_huggy").toString()));

    private ModEntities() {
    }
}
