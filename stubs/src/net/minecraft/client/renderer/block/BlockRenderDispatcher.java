// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Block models are not drawn by the stand-in; the last block drawn is kept for inspection. */
public class BlockRenderDispatcher {
    public BlockState lastRendered;

    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                          int packedOverlay) {
        lastRendered = state;
    }
}
