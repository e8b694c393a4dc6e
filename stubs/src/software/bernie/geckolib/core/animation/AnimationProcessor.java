// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** Bones by name. The stand-in loads no geometry, so a bone is made (at rest) the first time it is asked for. */
public class AnimationProcessor {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    /** GeckoLib: the bones of the model. */
    public java.util.Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }

    public CoreGeoBone getBone(String boneName) {
        return bones.computeIfAbsent(boneName, name -> new Bone());
    }

    private static final class Bone implements CoreGeoBone {
        private float rotX;
        private float rotY;
        private float rotZ;

        @Override
        public float getRotX() {
            return rotX;
        }

        @Override
        public float getRotY() {
            return rotY;
        }

        @Override
        public float getRotZ() {
            return rotZ;
        }

        @Override
        public void setRotX(float rotation) {
            rotX = rotation;
        }

        @Override
        public void setRotY(float rotation) {
            rotY = rotation;
        }

        @Override
        public void setRotZ(float rotation) {
            rotZ = rotation;
        }
    }
}
