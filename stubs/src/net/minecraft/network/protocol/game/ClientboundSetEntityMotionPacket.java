// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Carries an entity's motion at the time it was made. */
public class ClientboundSetEntityMotionPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.motion = entity.m_20184_();
    }
}
