// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    /** Host side: the messages this client shows (chat and action bar), in order. */
    public final java.util.List<net.minecraft.network.chat.Component> messages = new java.util.ArrayList<>();

    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        messages.add(message);
    }
}
