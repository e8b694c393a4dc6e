// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package software.bernie.geckolib.model;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor processor = new AnimationProcessor();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor getAnimationProcessor() {
        return processor;
    }

    /**
     * Plain: no keyframes are applied, so each frame every bone goes back to its rest pose (as GeckoLib resets
     * bones no keyframe moves); subclasses pose bones on top.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        for (CoreGeoBone bone : processor.getRegisteredBones()) {
            bone.setRotX(0.0F);
            bone.setRotY(0.0F);
            bone.setRotZ(0.0F);
        }
    }
}
