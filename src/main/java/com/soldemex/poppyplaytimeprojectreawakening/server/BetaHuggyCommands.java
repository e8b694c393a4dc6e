/*
 * Registers the server command huggybeta, whose subcommands act on the BetaHuggyEntity instances
 * chosen by a targets entity selector. Each branch hangs off one shared targets argument node,
 * walks the resolved entities, skips any that are not BetaHuggyEntity, applies one change or
 * report to each match, and returns the number of matches as the command result.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.entity.BetaHuggyEntity;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew")
public final class BetaHuggyCommands {
    private BetaHuggyCommands() {
    }

    /**
     * Runs when RegisterCommandsEvent fires; the whole tree is rebuilt on each call and handed to
     * that event's dispatcher.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // This single argument node is the parent of every branch below, so each branch must be
        // attached with then before the final register call hands the tree over.
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> target = Commands.m_82129_("targets", EntityArgument.m_91460_());
        target.then(Commands.m_82127_("goal")
                .then(Commands.m_82129_("position", Vec3Argument.m_120841_()).executes(c -> {
                    int count = 0;
                    for (Entity entity : EntityArgument.m_91461_(c, "targets")) {
                        if (entity instanceof BetaHuggyEntity beta) {
                            // The position argument is read again for each matched entity, so
                            // every match gets the same goal vector.
                            beta.setPhysicsGoal(Vec3Argument.m_120844_(c, "position"));
                            count++;
                        }
                    }
                    // result copies count because the feedback lambda can only capture an
                    // effectively final local, and count changes inside the loop.
                    int result = count;
                    // One message is sent after the loop with the number of entities changed; with
                    // no matching entities it still reports 0 and the command returns 0.
                    c.getSource().m_288197_(() -> Component.m_237110_("command.poppyplaytimenew.beta.updated", result), true);
                    return count;
                })));
        target.then(Commands.m_82127_("enabled")
                .then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> {
                    int count = 0;
                    for (Entity entity : EntityArgument.m_91461_(c, "targets")) {
                        if (entity instanceof BetaHuggyEntity beta) {
                            beta.setPhysicsEnabled(BoolArgumentType.getBool(c, "value"));
                            count++;
                        }
                    }
                    int result = count;
                    c.getSource().m_288197_(() -> Component.m_237110_("command.poppyplaytimenew.beta.updated", result), true);
                    return count;
                })));
        // reset takes no value and only turns physics back on; it leaves the goal and senses as
        // they are.
        target.then(Commands.m_82127_("reset").executes(c -> {
            int count = 0;
            for (Entity entity : EntityArgument.m_91461_(c, "targets")) {
                if (entity instanceof BetaHuggyEntity beta) {
                    beta.setPhysicsEnabled(true);
                    count++;
                }
            }
            int result = count;
            c.getSource().m_288197_(() -> Component.m_237110_("command.poppyplaytimenew.beta.updated", result), true);
            return count;
        }));
        // status sends one message per matched entity instead of a summary, building translation
        // keys from the physicsStatus() and perceptionMode() strings.
        target.then(Commands.m_82127_("status").executes(c -> {
            int count = 0;
            for (Entity entity : EntityArgument.m_91461_(c, "targets")) {
                if (entity instanceof BetaHuggyEntity beta) {
                    c.getSource().m_288197_(() -> Component.m_237110_(
                            "command.poppyplaytimenew.beta.status",
                            beta.m_5446_(),
                            Component.m_237115_("beta.poppyplaytimenew." + beta.physicsStatus()),
                            beta.lastReward(),
                            Component.m_237115_("beta.poppyplaytimenew.senses." + beta.perceptionMode())), false);
                    count++;
                }
            }
            return count;
        }));
        // senses sets the flag on each match but sends no feedback; only the returned count tells
        // how many were changed.
        target.then(Commands.m_82127_("senses")
                .then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> {
                    int count = 0;
                    for (Entity entity : EntityArgument.m_91461_(c, "targets")) {
                        if (entity instanceof BetaHuggyEntity beta) {
                            beta.setSenses(BoolArgumentType.getBool(c, "value"));
                            count++;
                        }
                    }
                    return count;
                })));
        // The requirement sits on the root literal, so it applies to every branch under targets.
        event.getDispatcher().register(
                Commands.m_82127_("huggybeta").requires(s -> s.m_6761_(2)).then(target));
    }
}
