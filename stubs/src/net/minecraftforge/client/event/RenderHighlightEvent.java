// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraftforge.client.event;

/** Fired before the outline of the looked-at block is drawn; cancelling hides it. */
public abstract class RenderHighlightEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Block extends RenderHighlightEvent {
    }
}
