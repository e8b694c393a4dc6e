// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

/** A player on the server: its level, game mode, permission level and the messages sent to it. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final MinecraftServer f_8924_;
    /** Host side: every system and action-bar message sent to this player, in order. */
    public final List<Component> messages = new ArrayList<>();
    /** Host side: operator level (0 none, 2 commands, 4 owner). */
    public int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Host side: switches the game mode and the abilities that go with it. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        boolean creative = mode == GameType.CREATIVE;
        m_150110_().f_35937_ = creative;
        m_150110_().f_35934_ = creative || mode == GameType.SPECTATOR;
        m_150110_().f_35936_ = creative || mode == GameType.SPECTATOR;
        m_150110_().f_35935_ = mode == GameType.SPECTATOR || (creative && m_150110_().f_35935_);
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void m_213846_(Component message) {
        messages.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }
}
