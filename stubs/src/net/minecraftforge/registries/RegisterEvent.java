// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/** Fired on the mod bus once per registry; each DeferredRegister for that registry then runs its suppliers in order. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** The registry being filled (for the creative tabs, the launcher reads the tabs from here). */
    public IForgeRegistry<?> getForgeRegistry() {
        return ForgeRegistry.BY_KEY.get(registryKey);
    }

    /** The launcher's part: blocks first, then items, then every other registry in the order it was created. */
    public static void postAll(IEventBus modBus) {
        List<ResourceKey<?>> order = new ArrayList<>();
        order.add(ForgeRegistries.BLOCKS.getRegistryKey());
        order.add(ForgeRegistries.ITEMS.getRegistryKey());
        for (ResourceKey<?> key : new ArrayList<>(ForgeRegistry.BY_KEY.keySet())) {
            if (!order.contains(key)) order.add(key);
        }
        for (ResourceKey<?> key : order) {
            modBus.post(new RegisterEvent(ForgeRegistry.BY_KEY.get(key).getRegistryKey()));
        }
    }
}
