// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the static @SubscribeEvent methods of a Class, or the instance @SubscribeEvent methods of an object. */
    void register(Object target);

    /**
     * The event type is read from the lambda or method reference (it is compiled as serializable for that), e.g.
     * addListener(this::onTabContents) listens for the parameter type of onTabContents.
     */
    <T extends Event> void addListener(Listener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Returns true if the event ended up cancelled. */
    boolean post(Event event);

    @FunctionalInterface
    interface Listener<T> extends Consumer<T>, Serializable {
    }
}
