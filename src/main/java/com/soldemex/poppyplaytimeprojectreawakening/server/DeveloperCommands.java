/*
 * Builds the operator-only "poppydev" command tree when commands are registered, so server
 * commands can edit Grabpack item state, per-player timers and events, conductive panel links and
 * Huggy Wuggy route data. Player subcommands resolve the "players" selector and fetch each
 * target's chest item through pack. pack throws the shared INVALID error when that item is not a
 * Grabpack, so one unsuitable target stops the command partway, after earlier targets in the loop
 * were already changed. MapConditionCommands adds its own branches to the same root, and query
 * reads timers through it. Most executors return the number of targets acted on as the command
 * result.
 */
package com.soldemex.poppyplaytimeprojectreawakening.server;

import com.soldemex.poppyplaytimeprojectreawakening.blockentity.ConductivePanelBlockEntity;
import com.soldemex.poppyplaytimeprojectreawakening.entity.HuggyWuggyEntity;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.item.GrabpackItem;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "poppyplaytimenew")
/**Administrative controls for map-specific Grabpack state and Director behaviors.*/
public final class DeveloperCommands {
    /**
     * The single error used for every rejected input: an unknown word, a missing Grabpack, a
     * disallowed module, a position without a panel, or a full route.
     */
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(
            Component.m_237115_("command.poppyplaytimenew.developer.invalid"));
    private DeveloperCommands(){}
    /**
     * Callers write straight into the returned stack's tag, and every executor that edits Grabpack
     * state gets its stack here, so that state can only change when the chest item passes
     * GrabpackData.isGrabpack.
     */
    private static ItemStack pack(ServerPlayer player) throws CommandSyntaxException {
        ItemStack stack=player.m_6844_(EquipmentSlot.CHEST);
        if(!GrabpackData.isGrabpack(stack))throw INVALID.create();
        return stack;
    }
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event){
        // The requires predicate sits on the root, so every branch added below, including those
        // from MapConditionCommands, is subject to the same source check with level 2.
        LiteralArgumentBuilder<CommandSourceStack> root=Commands.m_82127_("poppydev")
                .requires(source->source.m_6761_(2));
        // Gives the command source a new DEVELOPER_MANUAL stack and always reports 1.
        root.then(Commands.m_82127_("manual").executes(c->{c.getSource().m_81375_().m_150109_().m_150079_(new ItemStack(ModItems.DEVELOPER_MANUAL.get()));return 1;}));
        // One shared "players" argument node carries the equip, remove, mode, policy, left, right,
        // charge and timer branches, and each executor resolves the selector again on its own.
        var players=Commands.m_82129_("players",EntityArgument.m_91470_());
        // The suggestions are only hints, so the switch in the executor repeats the check and
        // throws INVALID for any word other than old, 1, 2 or creative.
        players.then(Commands.m_82127_("equip").then(Commands.m_82129_("generation",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(new String[]{"old","1","2","creative"},b)).executes(c->{
            Item item=switch(StringArgumentType.getString(c,"generation")){case "old"->ModItems.OLD_GRABPACK.get(); case "1"->ModItems.GRABPACK_1.get(); case "2"->ModItems.GRABPACK_2.get(); case "creative"->ModItems.CREATIVE_GRABPACK.get(); default->throw INVALID.create();};int n=0;
            // The previous chest item is copied into the inventory before the new pack is set, so
            // equipping twice does not simply overwrite the first item.
            for(ServerPlayer p:EntityArgument.m_91477_(c,"players")){ItemStack previous=p.m_6844_(EquipmentSlot.CHEST);if(!previous.m_41619_())p.m_150109_().m_150079_(previous.m_41777_());p.m_8061_(EquipmentSlot.CHEST,new ItemStack(item));n++;} return n;})));
        // Clears the chest slot and then gives the same stack to the inventory; a target without a
        // Grabpack makes pack throw before its slot is touched.
        players.then(Commands.m_82127_("remove").executes(c->{int n=0;for(ServerPlayer p:EntityArgument.m_91477_(c,"players")){ItemStack s=pack(p);p.m_8061_(EquipmentSlot.CHEST,ItemStack.f_41583_);p.m_150109_().m_150079_(s);n++;}return n;}));
        players.then(Commands.m_82127_("mode").then(Commands.m_82129_("mode",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(new String[]{"free","active","stowed"},b)).executes(c->{
            // The typed word is checked again because the suggestions do not limit input, and it
            // is then stored as-is in the MapMode string tag.
            String mode=StringArgumentType.getString(c,"mode");if(!mode.equals("free")&&!mode.equals("active")&&!mode.equals("stowed"))throw INVALID.create();
            // The selector is resolved a second time just to count the targets for the result.
            for(ServerPlayer p:EntityArgument.m_91477_(c,"players"))pack(p).m_41784_().m_128359_("MapMode",mode);return EntityArgument.m_91477_(c,"players").size();})));
        players.then(Commands.m_82127_("policy").then(Commands.m_82129_("rule",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(GrabpackMapRules.RULES,b)).then(Commands.m_82129_("enabled",BoolArgumentType.bool()).executes(c->{
            // The rule must appear in GrabpackMapRules.RULES; the boolean comes from Brigadier's
            // bool argument, so only true or false reach this point.
            String rule=StringArgumentType.getString(c,"rule");if(!java.util.Arrays.asList(GrabpackMapRules.RULES).contains(rule))throw INVALID.create();boolean value=BoolArgumentType.getBool(c,"enabled");
            for(ServerPlayer p:EntityArgument.m_91477_(c,"players")){ItemStack s=pack(p);GrabpackMapRules.set(s,rule,value);
                // Only the "removable" rule also changes enchantments. The MapAddedBinding flag
                // records that this command added Enchantments.f_44975_, so turning removable back
                // on strips only an enchantment this command added. For example, if the item
                // already had it, turning removable off adds nothing and sets no flag, and turning
                // it on later leaves the enchantment in place.
                if(rule.equals("removable")){Map<Enchantment,Integer>enchants=EnchantmentHelper.m_44831_(s);
                    if(!value&&!enchants.containsKey(Enchantments.f_44975_)){enchants.put(Enchantments.f_44975_,1);s.m_41784_().m_128379_("MapAddedBinding",true);}
                    else if(value&&s.m_41784_().m_128471_("MapAddedBinding")){enchants.remove(Enchantments.f_44975_);s.m_41784_().m_128473_("MapAddedBinding");}
                    // The edited map is written back to the stack; without this, the put and
                    // remove above would change only the map.
                    EnchantmentHelper.m_44865_(enchants,s);
                }}return EntityArgument.m_91477_(c,"players").size();}))));
        // The left and right literals are built in a loop, and the lambdas capture side to choose
        // which module slot to clear.
        for(String side:new String[]{"left","right"}){var hand=Commands.m_82127_(side);hand.then(Commands.m_82127_("clear").executes(c->{for(ServerPlayer p:EntityArgument.m_91477_(c,"players"))if(side.equals("left"))GrabpackData.clearLeftModule(pack(p));else GrabpackData.clearRightModule(pack(p));return EntityArgument.m_91477_(c,"players").size();}));
            // Each of add, remove and select takes a color word named "hand"; the suggestions list
            // every GrabpackModuleColor except MAGNET, in lower case.
            for(String action:new String[]{"add","remove","select"})hand.then(Commands.m_82127_(action).then(Commands.m_82129_("hand",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82981_(Arrays.stream(GrabpackModuleColor.values()).filter(color->color!=GrabpackModuleColor.MAGNET).map(color->color.name().toLowerCase(java.util.Locale.ROOT)),b)).executes(c->{
                // A color is accepted only if the pack allows it, it is not MAGNET, and its
                // forcedLeft matches the side, so forced-left colors go only on the left and the
                // rest only on the right. On the left, remove clears the slot while add and select
                // both set the color. On the right, select throws when setActiveRightModule
                // reports failure.
                GrabpackModuleColor color=GrabpackModuleColor.fromId(StringArgumentType.getString(c,"hand")).orElseThrow(INVALID::create);for(ServerPlayer p:EntityArgument.m_91477_(c,"players")){ItemStack s=pack(p);if(!GrabpackItem.allowsModule(s,color)||color==GrabpackModuleColor.MAGNET||side.equals("left")!=color.forcedLeft())throw INVALID.create();if(side.equals("left"))if(action.equals("remove"))GrabpackData.clearLeftModule(s);else GrabpackData.setLeftModule(s,color);else if(action.equals("add"))GrabpackData.addRightModule(s,color);else if(action.equals("remove"))GrabpackData.removeRightModule(s,color);else if(!GrabpackData.setActiveRightModule(s,color))throw INVALID.create();}
                return EntityArgument.m_91477_(c,"players").size();})));players.then(hand);}
        // amount is limited to 0 through 72000 by the argument, and type picks which of the three
        // counters it replaces.
        players.then(Commands.m_82127_("charge").then(Commands.m_82129_("type",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(new String[]{"green","omni","flare"},b)).then(Commands.m_82129_("amount",IntegerArgumentType.integer(0,72000)).executes(c->{String type=StringArgumentType.getString(c,"type");if(!type.equals("green")&&!type.equals("omni")&&!type.equals("flare"))throw INVALID.create();int amount=IntegerArgumentType.getInteger(c,"amount");
            for(ServerPlayer p:EntityArgument.m_91477_(c,"players")){ItemStack s=pack(p);if(type.equals("green"))GrabpackData.setGreenSocketChargeTicks(s,amount);if(type.equals("omni"))GrabpackData.setOmniCharges(s,amount);if(type.equals("flare"))GrabpackData.setFlareAmmo(s,amount);}
            return EntityArgument.m_91477_(c,"players").size();}))));
        // Stores a deadline rather than a duration: the clock value read through that chain plus
        // ticks, so a clock of 1000 and ticks of 200 store 1200 under the given name. The compound
        // is then written back under MapTimers.
        players.then(Commands.m_82127_("timer").then(Commands.m_82129_("name",StringArgumentType.word()).then(Commands.m_82129_("ticks",IntegerArgumentType.integer(0,72000)).executes(c->{for(ServerPlayer p:EntityArgument.m_91477_(c,"players")){CompoundTag tag=p.getPersistentData().m_128469_("MapTimers");tag.m_128356_(StringArgumentType.getString(c,"name"),p.m_284548_().m_7654_().m_129783_().m_46467_()+IntegerArgumentType.getInteger(c,"ticks"));p.getPersistentData().m_128365_("MapTimers",tag);}return EntityArgument.m_91477_(c,"players").size();}))));
        // Attached only after all player branches are in place, including the left and right ones
        // added in the loop.
        root.then(players);
        MapConditionCommands.attach(root,event.getDispatcher());
        // Works on a single player and removes just the named key from the PoppyEvents compound;
        // other events stay as they are.
        root.then(Commands.m_82127_("event").then(Commands.m_82129_("player",EntityArgument.m_91466_()).then(Commands.m_82129_("name",StringArgumentType.word()).then(Commands.m_82127_("reset").executes(c->{ServerPlayer p=EntityArgument.m_91474_(c,"player");CompoundTag events=p.getPersistentData().m_128469_("PoppyEvents");events.m_128473_(StringArgumentType.getString(c,"name"));p.getPersistentData().m_128365_("PoppyEvents",events);return 1;})))));
        // configure accepts only any, energy, heat or cold with ticks from 1 to 72000. Each branch
        // needs a ConductivePanelBlockEntity at position, target also rejects linking a panel to
        // its own position, and disconnect passes null as the target.
        root.then(Commands.m_82127_("panel").then(Commands.m_82129_("position",BlockPosArgument.m_118239_()).then(Commands.m_82127_("configure").then(Commands.m_82129_("accepts",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(new String[]{"any","energy","heat","cold"},b)).then(Commands.m_82129_("ticks",IntegerArgumentType.integer(1,72000)).executes(c->{BlockPos pos=BlockPosArgument.m_118242_(c,"position");String accepts=StringArgumentType.getString(c,"accepts");if(!java.util.List.of("any","energy","heat","cold").contains(accepts)||!(c.getSource().m_81372_().m_7702_(pos)instanceof ConductivePanelBlockEntity panel))throw INVALID.create();panel.configure(accepts,IntegerArgumentType.getInteger(c,"ticks"));return 1;})))).then(Commands.m_82127_("target").then(Commands.m_82129_("target",BlockPosArgument.m_118239_()).executes(c->{BlockPos source=BlockPosArgument.m_118242_(c,"position"),target=BlockPosArgument.m_118242_(c,"target");if(source.equals(target)||!(c.getSource().m_81372_().m_7702_(source)instanceof ConductivePanelBlockEntity panel))throw INVALID.create();panel.setTarget(target);return 1;}))).then(Commands.m_82127_("disconnect").executes(c->{BlockPos pos=BlockPosArgument.m_118242_(c,"position");if(!(c.getSource().m_81372_().m_7702_(pos)instanceof ConductivePanelBlockEntity panel))throw INVALID.create();panel.setTarget(null);return 1;}))));
        // The timer_ and event_ prefixes are handled before the Grabpack check, so they work for
        // players without a pack. Any other field returns 0 when no pack is worn. conductive
        // clamps ConductiveUntil minus the current clock to 0 through 72000, so 1500 at a clock of
        // 1200 gives 300. Unmatched fields are read as module colors, with an optional hand_
        // prefix. The value is both shown to the source and returned.
        root.then(Commands.m_82127_("query").then(Commands.m_82129_("player",EntityArgument.m_91466_()).then(Commands.m_82129_("field",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(new String[]{"equipped","green","omni","flare","active","stowed","conductive"},b)).executes(c->{ServerPlayer p=EntityArgument.m_91474_(c,"player");ItemStack s=p.m_6844_(EquipmentSlot.CHEST);String field=StringArgumentType.getString(c,"field");if(field.startsWith("timer_")){int value=MapConditionCommands.read(p,"timer",field.substring(6));c.getSource().m_288197_(()->Component.m_237110_("command.poppyplaytimenew.developer.query",field,value),false);return value;}if(field.startsWith("event_")){int value=p.getPersistentData().m_128469_("PoppyEvents").m_128451_(field.substring(6));c.getSource().m_288197_(()->Component.m_237110_("command.poppyplaytimenew.developer.query",field,value),false);return value;}if(!GrabpackData.isGrabpack(s))return 0;int out=switch(field){case "equipped"->1;case "green"->GrabpackData.getGreenSocketChargeTicks(s);case "omni"->GrabpackData.getOmniCharges(s);case "flare"->GrabpackData.getFlareAmmo(s);case "active"->GrabpackMapRules.mode(s).equals("active")?1:0;case "stowed"->GrabpackMapRules.mode(s).equals("stowed")?1:0;case "conductive"->(int)Math.max(0,Math.min(72000,s.m_41784_().m_128454_("ConductiveUntil")-p.f_8924_.m_129783_().m_46467_()));default->{GrabpackModuleColor color=GrabpackModuleColor.fromId(field.startsWith("hand_")?field.substring(5):field).orElseThrow(INVALID::create);yield GrabpackData.hasAnyModuleColor(s,color)?1:0;}};c.getSource().m_288197_(()->Component.m_237110_("command.poppyplaytimenew.developer.query",field,out),false);return out;}))));
        // Entities that are not HuggyWuggyEntity are skipped and not counted. Each selected Huggy
        // gets a checked Mode string in its MapDirector data, followed by a call to
        // m_21573_().m_26573_().
        var huggies=Commands.m_82127_("huggy").then(Commands.m_82129_("entities",EntityArgument.m_91460_()).then(Commands.m_82127_("mode").then(Commands.m_82129_("behavior",StringArgumentType.word()).suggests((c,b)->SharedSuggestionProvider.m_82967_(new String[]{"normal","frozen","route"},b)).executes(c->{String mode=StringArgumentType.getString(c,"behavior");if(!mode.equals("normal")&&!mode.equals("frozen")&&!mode.equals("route"))throw INVALID.create();int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");tag.m_128359_("Mode",mode);h.getPersistentData().m_128365_("MapDirector",tag);h.m_21573_().m_26573_();n++;}return n;})))
                .then(Commands.m_82127_("route").then(Commands.m_82127_("add").then(Commands.m_82129_("position",Vec3Argument.m_120841_()).executes(c->{Vec3 pos=Vec3Argument.m_120844_(c,"position");int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");ListTag nodes=tag.m_128437_("Nodes",10);if(nodes.size()>=256)throw INVALID.create();CompoundTag node=new CompoundTag();node.m_128347_("X",pos.f_82479_);node.m_128347_("Y",pos.f_82480_);node.m_128347_("Z",pos.f_82481_);nodes.add(node);tag.m_128365_("Nodes",nodes);h.getPersistentData().m_128365_("MapDirector",tag);n++;}return n;}))).then(Commands.m_82127_("clear").executes(c->{int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");tag.m_128473_("Nodes");tag.m_128405_("Index",0);tag.m_128405_("WaitRemaining",0);h.getPersistentData().m_128365_("MapDirector",tag);h.m_21573_().m_26573_();n++;}return n;})).then(Commands.m_82127_("restart").executes(c->{int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");tag.m_128405_("Index",0);tag.m_128405_("WaitRemaining",0);tag.m_128359_("Mode","route");h.getPersistentData().m_128365_("MapDirector",tag);h.m_21573_().m_26573_();n++;}return n;}))).then(Commands.m_82127_("loop").then(Commands.m_82129_("value",BoolArgumentType.bool()).executes(c->{int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");tag.m_128379_("Loop",BoolArgumentType.getBool(c,"value"));h.getPersistentData().m_128365_("MapDirector",tag);n++;}return n;}))).then(Commands.m_82127_("speed").then(Commands.m_82129_("value",DoubleArgumentType.doubleArg(0.01,1.0)).executes(c->{int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");tag.m_128347_("Speed",DoubleArgumentType.getDouble(c,"value"));h.getPersistentData().m_128365_("MapDirector",tag);n++;}return n;}))).then(Commands.m_82127_("wait").then(Commands.m_82129_("value",IntegerArgumentType.integer(0,72000)).executes(c->{int n=0;for(var e:EntityArgument.m_91461_(c,"entities"))if(e instanceof HuggyWuggyEntity h){CompoundTag tag=h.getPersistentData().m_128469_("MapDirector");tag.m_128405_("Wait",IntegerArgumentType.getInteger(c,"value"));h.getPersistentData().m_128365_("MapDirector",tag);n++;}return n;}))));
        // The huggy route branches work on the same MapDirector compound. add appends an X/Y/Z
        // node, and a 257th node throws. clear drops Nodes and zeroes Index and WaitRemaining.
        // restart zeroes both and sets Mode to route. loop, speed (0.01 to 1.0) and wait (0 to
        // 72000) only store their values.
        root.then(huggies);
        // Registered once, after every branch, including those from MapConditionCommands, has been
        // added to root.
        event.getDispatcher().register(root);
    }
}
