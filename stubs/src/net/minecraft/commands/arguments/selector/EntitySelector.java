// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A parsed target: @p @a @e @s @r, or a player name / entity UUID. */
public class EntitySelector {
    private final char kind;
    private final String name;
    private final boolean playersOnly;

    /** kind is one of p a e s r, or 0 for a name. */
    public EntitySelector(char kind, String name, boolean playersOnly) {
        this.kind = kind;
        this.name = name;
        this.playersOnly = playersOnly;
    }

    /** The matching entities for this source (players only where the argument says so), never empty. */
    public List<Entity> resolve(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        Vec3 origin = source.m_81371_();
        List<Entity> found = new ArrayList<>();
        switch (kind) {
            case 's' -> {
                if (source.m_81373_() != null) found.add(source.m_81373_());
            }
            case 'a' -> found.addAll(players);
            case 'p' -> players.stream().filter(p -> p.m_284548_() == source.m_81372_())
                    .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(origin))).ifPresent(found::add);
            case 'r' -> {
                if (!players.isEmpty()) found.add(players.get(source.m_81372_().f_46441_.m_188503_(players.size())));
            }
            case 'e' -> found.addAll(source.m_81372_().entityList().stream().filter(Entity::m_6084_).toList());
            default -> {
                for (ServerPlayer player : players) {
                    if (player.m_7755_().getString().equals(name)) found.add(player);
                }
                if (found.isEmpty() && !playersOnly) {
                    for (Entity entity : source.m_81372_().m_6443_(Entity.class,
                            new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7), e -> true)) {
                        if (entity.m_20148_().toString().equals(name)) found.add(entity);
                    }
                }
            }
        }
        if (playersOnly) found.removeIf(e -> !(e instanceof ServerPlayer));
        if (found.isEmpty()) {
            throw new CommandSyntaxException(() -> playersOnly ? "No player was found" : "No entity was found");
        }
        return found;
    }
}
