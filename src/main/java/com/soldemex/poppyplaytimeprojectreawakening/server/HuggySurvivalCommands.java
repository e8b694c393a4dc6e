/*
 * Registers /huggysurvival with start, stop and status subcommands for sources that pass
 * m_6761_(2). start and stop first set the HUGGY_SURVIVAL_ENABLED game rule on the executing
 * level. They then hand that level's HuggySurvivalState to HuggySurvivalManager.startEvent or
 * stopEvent. status only reads the state. Each reply is a translatable message, and each branch
 * returns 1.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HuggySurvivalCommands {
    private HuggySurvivalCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Registration runs from this event, so the tree is added to each dispatcher the event
        // supplies.
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("huggysurvival")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("start")
                                .executes(ctx -> {
                                    ServerLevel level = ctx.getSource().m_81372_();
                                    // The rule is set through m_46246_ with the server passed
                                    // along, before startEvent runs.
                                    level.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED).m_46246_(true, ctx.getSource().m_81377_());
                                    HuggySurvivalState state = HuggySurvivalState.get(level);
                                    HuggySurvivalManager.startEvent(level, state);
                                    // Start and stop pass true as the second m_288197_ argument,
                                    // while status passes false.
                                    ctx.getSource().m_288197_(() -> Component.m_237115_("command.poppyplaytimenew.huggy_survival.started"), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("stop")
                                .executes(ctx -> {
                                    ServerLevel level = ctx.getSource().m_81372_();
                                    level.m_46469_().m_46170_(ModGameRules.HUGGY_SURVIVAL_ENABLED).m_46246_(false, ctx.getSource().m_81377_());
                                    HuggySurvivalState state = HuggySurvivalState.get(level);
                                    // stopEvent takes the server rather than the level, plus a
                                    // true flag.
                                    HuggySurvivalManager.stopEvent(ctx.getSource().m_81377_(), state, true);
                                    ctx.getSource().m_288197_(() -> Component.m_237115_("command.poppyplaytimenew.huggy_survival.stopped"), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> {
                                    ServerLevel level = ctx.getSource().m_81372_();
                                    HuggySurvivalState state = HuggySurvivalState.get(level);
                                    // Integer division by 20 gives whole seconds rounded down, so
                                    // 619 ticks shows 30; the argument order is active flag,
                                    // seconds, then current level.
                                    ctx.getSource().m_288197_(() -> Component.m_237110_("command.poppyplaytimenew.huggy_survival.status", state.isActive(), state.getCountdownTicks() / 20, state.getCurrentLevel()), false);
                                    return 1;
                                }))
        );
    }
}
