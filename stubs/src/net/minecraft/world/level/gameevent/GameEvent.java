// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level.gameevent;

/**
 * Holds only a name; the real class also carries a notification radius for listeners.
 */
public class GameEvent {
    public static final GameEvent f_157770_ = new GameEvent("entity_damage");
    public static final GameEvent f_157777_ = new GameEvent("block_change");
    public static final GameEvent f_157785_ = new GameEvent("step");
    public static final GameEvent f_157794_ = new GameEvent("block_destroy");
    public static final GameEvent f_157797_ = new GameEvent("block_place");
    public static final GameEvent f_223706_ = new GameEvent("entity_die");

    private final String name;

    private GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GameEvent{" + name + "}";
    }
}
