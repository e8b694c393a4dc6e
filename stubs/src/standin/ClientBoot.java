// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the client half of the launcher's start.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Fires the renderer events on the mod bus as the client does while loading resources: renderers are
 * registered, layer definitions registered, every renderer built from its provider, then layers added to
 * the player renderers of both skins.
 */
public final class ClientBoot {
    public static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<String, PlayerRenderer> SKINS = new LinkedHashMap<>();

    private ClientBoot() {
    }

    static void registerRenderers(IEventBus modBus) {
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        renderers.entityRenderers.forEach((type, provider) -> ENTITY_RENDERERS.put(type, provider.m_174009_(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context();
        renderers.blockEntityRenderers.forEach((type, provider) ->
                BLOCK_ENTITY_RENDERERS.put(type, provider.m_173570_(blockContext)));
        SKINS.put("default", new PlayerRenderer(context, false));
        SKINS.put("slim", new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(SKINS));
    }
}
