// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, with which permission level; feedback goes to output (message, true for success). */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final BiConsumer<Component, Boolean> output;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(BiConsumer<Component, Boolean> output, Vec3 position, Vec2 rotation, ServerLevel level,
            int permissionLevel, Entity entity, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
    }

    /**
     * This stub always builds a new source and keeps no name, where the real method returns this
     * same source when the entity is unchanged and otherwise also takes the new entity's name and
     * display name.
     */
    public CommandSourceStack m_81329_(Entity newEntity) {
        return new CommandSourceStack(output, position, rotation, level, permissionLevel, newEntity, server);
    }

    public CommandSourceStack m_81348_(Vec3 newPosition) {
        return new CommandSourceStack(output, newPosition, rotation, level, permissionLevel, entity, server);
    }

    public CommandSourceStack m_81346_(Vec2 newRotation) {
        return new CommandSourceStack(output, position, newRotation, level, permissionLevel, entity, server);
    }

    public CommandSourceStack m_81327_(ServerLevel newLevel) {
        return new CommandSourceStack(output, position, rotation, newLevel, permissionLevel, entity, server);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(() -> "A player is required to run this command here");
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here, and the message always reaches output; the real method
        // also broadcasts the message to operators when allowLogging is true.
        output.accept(message.get(), true);
    }
}
