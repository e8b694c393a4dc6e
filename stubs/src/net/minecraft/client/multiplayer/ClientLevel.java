// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final GameRules gameRules = new GameRules();
    /** Host side: the server level this client level shows (null for a level of its own). */
    private final Level mirror;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
        this.mirror = null;
    }

    /**
     * Host side: a client level joined to a server in this JVM. Blocks, block entities, game time and the
     * server's entities are those of the server level; entities added here (the local player, which takes
     * its server player's id) stand in front of the server's entity with the same id.
     */
    public ClientLevel(Level server) {
        super(true, server.m_46472_());
        this.mirror = server;
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        return mirror == null ? super.m_8055_(pos) : mirror.m_8055_(pos);
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(net.minecraft.core.BlockPos pos) {
        return mirror == null ? super.m_7702_(pos) : mirror.m_7702_(pos);
    }

    @Override
    public long m_46467_() {
        return mirror == null ? super.m_46467_() : mirror.m_46467_();
    }

    @Override
    public long m_46468_() {
        return mirror == null ? super.m_46468_() : mirror.m_46468_();
    }

    @Override
    public Entity m_6815_(int id) {
        Entity own = super.m_6815_(id);
        return own != null || mirror == null ? own : mirror.m_6815_(id);
    }

    @Override
    public List<Entity> entityList() {
        List<Entity> own = super.entityList();
        if (mirror == null) {
            return own;
        }
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        own.forEach(e -> ids.add(e.m_19879_()));
        List<Entity> all = new ArrayList<>(own);
        for (Entity e : mirror.entityList()) {
            if (!ids.contains(e.m_19879_())) {
                all.add(e);
            }
        }
        return all;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public GameRules m_46469_() {
        return gameRules;
    }

    @Override
    public List<Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e instanceof Player p) {
                players.add(p);
            }
        }
        return players;
    }
}
