// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    float getRotX();

    float getRotY();

    float getRotZ();

    void setRotX(float rotation);

    void setRotY(float rotation);

    void setRotZ(float rotation);
}
