/*
 * Adds "if" and "unless" branches under a supplied command root. Each branch tests every selected
 * player against a grabpack, event, timer or area condition. For each player that passes, or fails
 * in the "unless" branch, the rest of the command runs again as that player. attach builds the
 * same subtree twice, run supplies the forking "run" node, and read turns event counters, timers
 * and grabpack charges into numbers for the range checks.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class MapConditionCommands {
	private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.m_237115_("command.poppyplaytimenew.developer.invalid"));
	private MapConditionCommands() {}

	/**
	 * A condition may throw a syntax exception for a bad argument, which aborts the whole command
	 * instead of just failing that player.
	 */
	@FunctionalInterface private interface Condition { boolean test(ServerPlayer player, CommandContext<CommandSourceStack> context) throws CommandSyntaxException; }

	/**
	 * Forks back to the dispatcher root with one source per selected player whose result differs
	 * from inverted. With inverted false a true test keeps the player; with inverted true a false
	 * test does. Each kept source takes on the player as entity, plus their position, rotation and
	 * level.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> run(CommandDispatcher<CommandSourceStack> dispatcher, boolean inverted, Condition condition) {
		return Commands.m_82127_("run").fork(dispatcher.getRoot(), context -> {
			ArrayList<CommandSourceStack> sources = new ArrayList<>();
			for (ServerPlayer player : EntityArgument.m_91477_(context, "players"))
				if (condition.test(player, context) != inverted) sources.add(context.getSource().m_81329_(player).m_81348_(player.m_20182_()).m_81346_(player.m_20155_()).m_81327_(player.m_284548_()));
			return sources;
		});
	}

	public static void attach(LiteralArgumentBuilder<CommandSourceStack> root, CommandDispatcher<CommandSourceStack> dispatcher) {
		for (boolean inverted : new boolean[] { false, true }) {
			var players = Commands.m_82129_("players", EntityArgument.m_91470_());
			players.then(Commands.m_82127_("equipped").then(run(dispatcher, inverted, (player, context) -> GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST)))));
			players.then(Commands.m_82127_("hand").then(Commands.m_82129_("hand", StringArgumentType.word())
				.suggests((context, builder) -> SharedSuggestionProvider.m_82981_(Arrays.stream(GrabpackModuleColor.values()).map(GrabpackModuleColor::id), builder))
				.then(run(dispatcher, inverted, (player, context) -> GrabpackData.hasAnyModuleColor(player.m_6844_(EquipmentSlot.CHEST), GrabpackModuleColor.fromId(StringArgumentType.getString(context, "hand")).orElseThrow(INVALID::create))))));
			// Compares the chest grabpack's mode by exact string; no suggestions are offered for
			// this argument.
			players.then(Commands.m_82127_("mode").then(Commands.m_82129_("mode", StringArgumentType.word())
				.then(run(dispatcher, inverted, (player, context) -> GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST)) && GrabpackMapRules.mode(player.m_6844_(EquipmentSlot.CHEST)).equals(StringArgumentType.getString(context, "mode"))))));
			// An unknown rule name simply fails the test. A known rule passes only when its
			// allowed state equals the given boolean.
			players.then(Commands.m_82127_("policy").then(Commands.m_82129_("rule", StringArgumentType.word()).suggests((context, builder) -> SharedSuggestionProvider.m_82967_(GrabpackMapRules.RULES, builder))
				.then(Commands.m_82129_("allowed", BoolArgumentType.bool()).then(run(dispatcher, inverted, (player, context) -> GrabpackData.isGrabpack(player.m_6844_(EquipmentSlot.CHEST)) && Arrays.asList(GrabpackMapRules.RULES).contains(StringArgumentType.getString(context, "rule")) && GrabpackMapRules.allowed(player.m_6844_(EquipmentSlot.CHEST), StringArgumentType.getString(context, "rule")) == BoolArgumentType.getBool(context, "allowed"))))));
			// Both range bounds are inclusive. read returns -1 when there is no timer or no
			// grabpack, and the value >= 0 check rejects that. For example, an event counted 3
			// times passes with minimum 1 and maximum 5.
			for (String type : new String[]{"charge", "event", "timer"}) players.then(Commands.m_82127_(type).then(Commands.m_82129_("field", StringArgumentType.word())
				.then(Commands.m_82129_("minimum", IntegerArgumentType.integer(0)).then(Commands.m_82129_("maximum", IntegerArgumentType.integer(0)).then(run(dispatcher, inverted, (player, context) -> {
					// Only charge fields are restricted to these four names; event and timer
					// fields accept any word.
					String name = StringArgumentType.getString(context, "field"); if (type.equals("charge") && !List.of("green","omni","flare","conductive").contains(name)) throw INVALID.create();
					int value = read(player, type, name); return value >= 0 && value >= IntegerArgumentType.getInteger(context, "minimum") && value <= IntegerArgumentType.getInteger(context, "maximum");
				}))))));
			// The corners may be given in any order. Each block bound is inclusive, made half-open
			// with +1: corners at x 0 and x 2 accept positions from 0 up to, but not including, 3.
			// The player must also be in the command source's level.
			players.then(Commands.m_82127_("area").then(Commands.m_82129_("minimum", BlockPosArgument.m_118239_()).then(Commands.m_82129_("maximum", BlockPosArgument.m_118239_()).then(run(dispatcher, inverted, (player, context) -> {
				BlockPos a = BlockPosArgument.m_264582_(context, "minimum"), b = BlockPosArgument.m_264582_(context, "maximum"); Vec3 v = player.m_20182_();
				return player.m_284548_() == context.getSource().m_81372_() && v.f_82479_ >= Math.min(a.m_123341_(), b.m_123341_()) && v.f_82479_ < Math.max(a.m_123341_(), b.m_123341_()) + 1 && v.f_82480_ >= Math.min(a.m_123342_(), b.m_123342_()) && v.f_82480_ < Math.max(a.m_123342_(), b.m_123342_()) + 1 && v.f_82481_ >= Math.min(a.m_123343_(), b.m_123343_()) && v.f_82481_ < Math.max(a.m_123343_(), b.m_123343_()) + 1;
			})))));
			root.then(Commands.m_82127_(inverted ? "unless" : "if").then(players));
		}
	}

	/**
	 * event returns the stored counter, which reads as 0 when absent. timer returns the ticks
	 * remaining until a stored overworld game time, or -1 if that timer is missing. A charge name
	 * returns -1 without a chest grabpack.
	 */
	public static int read(ServerPlayer player, String type, String name) {
		if (type.equals("event")) return player.getPersistentData().m_128469_("PoppyEvents").m_128451_(name);
		if (type.equals("timer")) {
			CompoundTag timers = player.getPersistentData().m_128469_("MapTimers"); if (!timers.m_128441_(name)) return -1;
			// For example, a timer stored as 1200 with the game time at 1000 gives 200. Once the
			// time has passed, it gives 0 instead of a negative value.
			return (int)Math.max(0, Math.min(Integer.MAX_VALUE, timers.m_128454_(name) - player.m_284548_().m_7654_().m_129783_().m_46467_()));
		}
		ItemStack pack = player.m_6844_(EquipmentSlot.CHEST); if (!GrabpackData.isGrabpack(pack)) return -1;
		return switch (name) {
			case "green" -> GrabpackData.getGreenSocketChargeTicks(pack);
			case "omni" -> GrabpackData.getOmniCharges(pack);
			case "flare" -> GrabpackData.getFlareAmmo(pack);
			// Ticks left until ConductiveUntil, clamped between 0 and 72000.
			case "conductive" -> (int)Math.max(0, Math.min(72000, pack.m_41784_().m_128454_("ConductiveUntil") - player.m_284548_().m_7654_().m_129783_().m_46467_()));
			default -> -1;
		};
	}
}
