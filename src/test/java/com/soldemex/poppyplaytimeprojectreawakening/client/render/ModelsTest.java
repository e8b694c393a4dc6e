/*
 * Tests the mod's entity models and renderers: the gas mask on a player's head, the texture and
 * offset each mob renderer reports, the debris and flare renderers, GeckoLib Geo models posing
 * bones from entity state, and keyframe models posing parts. render draws one entity with a fresh
 * pose and buffer source, then returns vertices by texture path in sorted order. Geo tests call
 * handleAnimations with an AnimationState, then read bone rotations from the animation processor.
 * Keyframe tests call m_6973_ on one model several times and compare a part's rotation with its
 * value from an earlier call. reset restores first person, puts f_41583_ in the head slot and
 * ticks.
 */
package com.soldemex.poppyplaytimeprojectreawakening.client.render;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.soldemex.poppyplaytimeprojectreawakening.TestSupport;
import com.soldemex.poppyplaytimeprojectreawakening.client.model.BetaHuggyGeoModel;
import com.soldemex.poppyplaytimeprojectreawakening.client.model.EasterEggHuggyModel;
import com.soldemex.poppyplaytimeprojectreawakening.client.model.HuggyWuggyGeoModel;
import com.soldemex.poppyplaytimeprojectreawakening.client.model.HuggyWuggyModel;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.BrokenBlockDebrisEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.FlareProjectileEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.StatueHuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModEntities;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.data.EntityModelData;
import standin.ClientBoot;
import standin.GameClient;
import standin.Launcher;

/** The gas mask on players, entity renderers and Geo models, keyframe models. */
class ModelsTest {
    private final Launcher game = TestSupport.game();
    private final GameClient client = game.client;
    private final Minecraft minecraft = Minecraft.m_91087_();

    @AfterEach
    void reset() {
        minecraft.f_91066_.cameraType = CameraType.FIRST_PERSON;
        game.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        client.tick(1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Map<String, List<BufferBuilder.Vertex>> render(EntityRenderer renderer, Entity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.m_7392_(entity, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        Map<String, List<BufferBuilder.Vertex>> drawn = new TreeMap<>();
        buffers.buffers.forEach((type, buffer) -> {
            if (!buffer.vertices.isEmpty()) {
                // Every non-empty render type is assumed to have a texture.
                drawn.put(type.texture().m_135815_(), buffer.vertices);
            }
        });
        return drawn;
    }

    @Test
    void gasMaskWornOnTheHeadIsDrawnOverThePlayersHead() {
        game.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.GAS_MASK.get()));
        client.tick(1);
        // In first person the mask is not drawn on oneself.
        assertFalse(render(ClientBoot.SKINS.get("default"), client.player).containsKey("textures/entity/gas_mask_updated.png"),
                "not on oneself in first person");
        minecraft.f_91066_.cameraType = CameraType.THIRD_PERSON_FRONT;
        // Body yaw and its previous value are zeroed, so the body faces +z at partialTick 0.
        client.player.f_20883_ = client.player.f_20884_ = 0.0F;
        List<BufferBuilder.Vertex> mask = render(ClientBoot.SKINS.get("default"), client.player).get("textures/entity/gas_mask_updated.png");
        assertNotNull(mask);
        // Worked count: 3 boxes × 6 faces × 4 vertices = 72.
        assertEquals(3 * 6 * 4, mask.size(), "shell, visor and filter: six quads each");
        // At the player renderer's 15/16 scale the head spans y 1.41-1.88, its hat reaching the top of what is drawn;
        // the inflated shell encloses it, just past it.
        double top = render(ClientBoot.SKINS.get("default"), client.player).get("textures/entity/player/wide/steve.png")
                .stream().mapToDouble(BufferBuilder.Vertex::y).max().orElseThrow();
        for (BufferBuilder.Vertex v : mask) {
            // Every mask vertex must lie above 1.38, no more than 0.05 above the top of the skin,
            // and within 0.3 of the centre line in x.
            assertTrue(v.y() > 1.38 && v.y() < top + 0.05 && Math.abs(v.x()) < 0.3, v + " under " + top);
        }
        // At least one vertex dips below the head's lowest y of 1.41, so the shell wraps the head
        // rather than sitting on it.
        assertTrue(mask.stream().mapToDouble(BufferBuilder.Vertex::y).min().orElseThrow() < 1.41);
        // The player's body faces +z (yaw 0): the filter sticks out in front of his face.
        assertTrue(mask.stream().mapToDouble(BufferBuilder.Vertex::z).max().orElseThrow() > 0.35);
    }

    @Test
    void entityRenderersDrawEachModEntityWithItsTexture() {
        // The Beta shares the Huggy Wuggy texture.
        Map<net.minecraft.world.entity.EntityType<?>, String> textures = Map.of(
                ModEntities.HUGGY_WUGGY.get(), "textures/entity/huggy_wuggy.png",
                ModEntities.EASTER_EGG_HUGGY.get(), "textures/entity/easter_egg_huggy.png",
                ModEntities.STATUE_HUGGY.get(), "textures/entity/statue_huggy.png",
                ModEntities.BETA_HUGGY.get(), "textures/entity/huggy_wuggy.png");
        textures.forEach((type, texture) -> {
            Entity entity = type.m_20615_(game.level);
            @SuppressWarnings({"unchecked", "rawtypes"})
            EntityRenderer<Entity> renderer = (EntityRenderer) ClientBoot.ENTITY_RENDERERS.get(type);
            assertEquals(texture, renderer.m_5478_(entity).m_135815_());
            // Each renderer must report an offset of exactly 1.5 up at partialTick 0.
            assertEquals(new Vec3(0.0, 1.5, 0.0), renderer.m_7860_(entity, 0.0F), type + " is drawn 1.5 up");
        });

        // Debris draws its block state tumbling, with the renderer's block dispatcher.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        BrokenBlockDebrisEntity debris = ModEntities.BROKEN_BLOCK_DEBRIS.get().m_20615_(game.level);
        debris.setBlockState(Blocks.f_50069_.m_49966_());
        render(new BrokenBlockDebrisRenderer(context), debris);
        BlockRenderDispatcher blocks = context.m_234597_();
        // The dispatcher's last rendered state must be the one given to the debris.
        assertEquals(Blocks.f_50069_.m_49966_(), blocks.lastRendered);

        FlareProjectileEntity flare = ModEntities.FLARE_PROJECTILE.get().m_20615_(game.level);
        FlareProjectileRenderer flareRenderer = (FlareProjectileRenderer) ClientBoot.ENTITY_RENDERERS.get(ModEntities.FLARE_PROJECTILE.get());
        // Queried at the origin's block position, the flare reports 15, the highest light level.
        assertEquals(15, flareRenderer.m_6086_(flare, BlockPos.m_274446_(Vec3.f_82478_)), "the flare glows");
    }

    @Test
    @SuppressWarnings("unchecked")
    void geoModelsPoseTheirBonesFromTheEntity() throws ReflectiveOperationException {
        HuggyWuggyEntity huggy = ModEntities.HUGGY_WUGGY.get().m_20615_(game.level);
        // The head assertions below assume clip 0, so a new entity must start on it.
        assertEquals(0, huggy.getActiveAnimationClip());
        HuggyWuggyGeoModel model = new HuggyWuggyGeoModel();
        for (int frame = 0; frame < 2; frame++) {
            AnimationState<HuggyWuggyEntity> state = new AnimationState<>(huggy, 0.0F, false);
            // EntityModelData carries a yaw of 30 and a pitch of 10, the inputs the head and eye
            // bones are compared against.
            state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, 30.0F, 10.0F));
            model.handleAnimations(huggy, huggy.m_19879_(), state);
        }
        // Worked value: 30° is 0.5236 rad, and × 0.22 gives about 0.1152 rad. Pitch is 10° (0.1745
        // rad) × 0.18, about 0.0314. The left eye takes 0.35 of the head yaw, about 0.0403.
        assertEquals(Math.toRadians(30) * 0.22, model.getAnimationProcessor().getBone("Head").getRotY(), 1e-5, "the idle head follows the look");
        assertEquals(Math.toRadians(10) * 0.18, model.getAnimationProcessor().getBone("Head").getRotX(), 1e-5);
        assertEquals(Math.toRadians(30) * 0.22 * 0.35, model.getAnimationProcessor().getBone("LeftEye").getRotY(), 1e-5);

        // A client Beta takes its joints from the synched pose the server writes.
        BetaHuggyEntity beta = ModEntities.BETA_HUGGY.get().m_20615_(client.player.m_9236_());
        CompoundTag synched = new CompoundTag();
        ListTag joints = new ListTag();
        // Sixteen joints, where joint i holds 0.05 × (i + 1), running from 0.05 to 0.80. So
        // pose[10] is 0.55, pose[11] 0.6, pose[12] 0.65 and pose[3] 0.2.
        for (int i = 0; i < 16; i++) {
            joints.add(FloatTag.m_128566_(0.05F * (i + 1)));
        }
        synched.m_128365_("joints", joints);
        // POSE is private to BetaHuggyEntity and f_19804_ to Entity, so reflection is used to
        // write the tag into the synched data directly.
        java.lang.reflect.Field poseKey = BetaHuggyEntity.class.getDeclaredField("POSE");
        java.lang.reflect.Field entityData = Entity.class.getDeclaredField("f_19804_");
        poseKey.setAccessible(true);
        entityData.setAccessible(true);
        ((SynchedEntityData) entityData.get(beta)).m_135381_((EntityDataAccessor<CompoundTag>) poseKey.get(null), synched);
        beta.m_8119_();
        BetaHuggyGeoModel betaModel = new BetaHuggyGeoModel();
        // The model is posed at partialTick 1.0, the same value interpolatedPose is read at just
        // below.
        betaModel.handleAnimations(beta, beta.m_19879_(), new AnimationState<>(beta, 1.0F, false));
        float[] pose = beta.interpolatedPose(1.0F);
        assertEquals(0.55F, pose[10], 1e-6);
        assertEquals(pose[10], betaModel.getAnimationProcessor().getBone("LeftArm").getRotX(), 1e-5);
        // Worked value: π/2 − 0.6 is about 0.9708 for the upper arm. The middle arm's y rotation
        // is the negated pose[12], −0.65.
        assertEquals((float) (Math.PI / 2) - pose[11], betaModel.getAnimationProcessor().getBone("UpperLeftArm").getRotZ(), 1e-5);
        assertEquals(-pose[12], betaModel.getAnimationProcessor().getBone("MiddleLeftArm").getRotY(), 1e-5);
        // The legs take the negated value of their joint, here −0.2 from pose[3].
        assertEquals(-pose[3], betaModel.getAnimationProcessor().getBone("UpperLeftLeg").getRotZ(), 1e-5, "the legs mirror outward");
    }

    @Test
    void keyframeModelsAnimateWithTheHuggyAnimations() {
        HuggyWuggyEntity huggy = ModEntities.HUGGY_WUGGY.get().m_20615_(game.level);
        // The model is built from its own body layer definition, so part names such as Body/Head
        // come from that definition.
        HuggyWuggyModel<HuggyWuggyEntity> model = new HuggyWuggyModel<>(HuggyWuggyModel.createBodyLayer().m_171564_());
        ModelPart head = model.m_142109_().m_171324_("Body").m_171324_("Head");
        model.m_6973_(huggy, 0, 0, 0.0F, 0.0F, 0.0F);
        // The rest yaw is read at time 0, and every later head value is compared as an offset from
        // it.
        float restYaw = head.f_104204_;
        // Idle: 2 s (40 ticks) into the loop the head has swayed to 7.5 degrees; 4 s later the loop is back there.
        model.m_6973_(huggy, 0, 0, 40.0F, 0.0F, 0.0F);
        assertEquals(restYaw + Math.toRadians(7.5), head.f_104204_, 1e-4);
        model.m_6973_(huggy, 0, 0, 120.0F, 0.0F, 0.0F);
        // Comparing against restYaw again, not the previous value, shows that the sway is not
        // added up across calls.
        assertEquals(restYaw + Math.toRadians(7.5), head.f_104204_, 1e-4, "idle loops and does not pile up");
        model.m_6973_(huggy, 0, 0, 0.0F, 45.0F, 0.0F);
        // Worked value: 45° is 0.7854 rad, and × 0.22 gives about 0.1728 rad on top of the rest
        // yaw.
        assertEquals(restYaw + Math.toRadians(45) * 0.22, head.f_104204_, 1e-4, "the idle head follows the look");
        ModelPart torso = model.m_142109_().m_171324_("Body").m_171324_("Torso");
        float restTorso = torso.f_104203_;
        // Setting f_20916_ to 10 is what triggers the flinch. It is put back to 0 so the entity
        // doesn't stay in that state.
        huggy.f_20916_ = 10;
        model.m_6973_(huggy, 0, 0, 0.0F, 0.0F, 0.0F);
        assertNotEquals(restTorso, torso.f_104203_, "a hurt Huggy flinches");
        huggy.f_20916_ = 0;

        HuggyWuggyEntity egg = ModEntities.EASTER_EGG_HUGGY.get().m_20615_(game.level);
        EasterEggHuggyModel<HuggyWuggyEntity> eggModel = new EasterEggHuggyModel<>(EasterEggHuggyModel.createBodyLayer().m_171564_());
        ModelPart eggHead = eggModel.m_142109_().m_171324_("Body").m_171324_("Head");
        eggModel.m_6973_(egg, 0, 0, 0.0F, 45.0F, 0.0F);
        float looking = eggHead.f_104204_;
        eggModel.m_6973_(egg, 0, 0, 0.0F, 0.0F, 0.0F);
        // The egg head's look share is measured as the difference between a 45-degree call and a
        // 0-degree call, because no rest yaw is read for it.
        assertEquals(Math.toRadians(45) * 0.22, looking - eggHead.f_104204_, 1e-4);
        egg.f_20916_ = 10;
        ModelPart eggTorso = eggModel.m_142109_().m_171324_("Body").m_171324_("Torso");
        float eggRest = eggTorso.f_104203_;
        eggModel.m_6973_(egg, 0, 0, 0.0F, 0.0F, 0.0F);
        assertNotEquals(eggRest, eggTorso.f_104203_, "the shared damaged clip moves the egg's torso");
    }
}
