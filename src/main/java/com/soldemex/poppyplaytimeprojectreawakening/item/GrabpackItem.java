/*
 * Defines a grabpack worn in the chest slot, whose hand modules, magnet flag and glowby flag live
 * in the stack's data through GrabpackData. Inventory clicks on the pack either attach the item on
 * the cursor through tryAttachModule or, on a right-click with an empty cursor, eject an installed
 * hand back onto the cursor. Durability is handled by hand: damage is clamped at the maximum, so a
 * worn-out pack malfunctions instead of breaking. Creative packs skip durability and get a full
 * loadout when created and on every server tick. Using the pack on a block places a block variant
 * chosen by generation.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.block.PlacedGrabpackBlock;
import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackMapRules;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackRenderSettings;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModBlocks;
import com.soldemex.poppyplaytimeprojectreawakening.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Generation 0 and 1 packs count as legacy: they refuse the purple hand, have no built-in
 * flashlight and show the limit and glowby lines in the tooltip. Any other value behaves like
 * generation 2.
 */
public final class GrabpackItem extends ArmorItem {
    public static final int GENERATION_OLD = 0;
    public static final int GENERATION_1 = 1;
    public static final int GENERATION_2 = 2;

    /**
     * Used as the maximum damage, as the divisor for the durability bar, and as the full value
     * reported for creative and non-grabpack stacks.
     */
    public static final int MAX_GRABPACK_DURABILITY = 250;

    /**
     * When set, the pack has no durability, always shows a full bar, takes no magnet and is
     * refilled to the full creative loadout.
     */
    private final boolean creativeOnly;
    private final int generation;

    /**
     * Defaults to a survival generation 2 pack.
     */
    public GrabpackItem(final Item.Properties properties) {
        this(properties, false, GENERATION_2);
    }

    public GrabpackItem(final Item.Properties properties, final boolean creativeOnly) {
        this(properties, creativeOnly, GENERATION_2);
    }

    public GrabpackItem(final Item.Properties properties, final boolean creativeOnly, final int generation) {
        // Built on the chestplate type so it is worn in the chest slot, which the use and tick
        // handlers compare the stack against.
        super(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, properties);
        this.creativeOnly = creativeOnly;
        this.generation = generation;
    }

    @Override
    public void m_7373_(final ItemStack stack, final Level level, final List<Component> tooltip, final TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.line1"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.line2"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.line3"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.drag"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.door"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.survival"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.manual"));
        // A missing module arrives as null and is shown with the "none" label.
        tooltip.add(Component.m_237110_("tooltip.poppyplaytimenew.grabpack_2.left", moduleLabel(GrabpackData.getLeftModule(stack).orElse(null))));
        tooltip.add(Component.m_237110_("tooltip.poppyplaytimenew.grabpack_2.right", moduleLabel(GrabpackData.getRightModule(stack).orElse(null))));
        tooltip.add(Component.m_237110_("tooltip.poppyplaytimenew.grabpack_2.mode", Component.m_237115_(GrabpackRenderSettings.getRenderMode().translationKey())));
        // The magnet line is shown only on survival packs, because creative packs refuse the
        // magnet and have it cleared by ensureCreativeLoadout.
        if (!this.creativeOnly) {
            tooltip.add(Component.m_237115_(GrabpackData.hasMagnetModule(stack)
                    ? "tooltip.poppyplaytimenew.grabpack_2.magnet_on"
                    : "tooltip.poppyplaytimenew.grabpack_2.magnet_off"));
        }
        if (this.creativeOnly) {
            tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.creative"));
        }
        // Legacy generations also report the build limit and whether a glowby is fitted.
        if (usesLegacyPerformance(stack)) {
            tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_1.limit"));
            tooltip.add(Component.m_237115_(GrabpackData.hasGlowbyModule(stack)
                    ? "tooltip.poppyplaytimenew.grabpack.glowby_on"
                    : "tooltip.poppyplaytimenew.grabpack.glowby_off"));
        }
        if (this.generation == GENERATION_OLD) {
            tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.old_grabpack.line1"));
        }
    }

    private static Component moduleLabel(final GrabpackModuleColor color) {
        if (color == null) {
            return Component.m_237115_("tooltip.poppyplaytimenew.grabpack_2.none");
        }
        // MAGNET uses the module's key instead of a hand key; every other colour maps to its hand
        // item's name.
        return switch (color) {
            case BLUE -> Component.m_237115_("item.poppyplaytimenew.blue_hand");
            case RED -> Component.m_237115_("item.poppyplaytimenew.red_hand");
            case PURPLE -> Component.m_237115_("item.poppyplaytimenew.purple_hand");
            case GREEN -> Component.m_237115_("item.poppyplaytimenew.green_hand");
            case FLARE -> Component.m_237115_("item.poppyplaytimenew.flare_hand");
            case PRESSURE -> Component.m_237115_("item.poppyplaytimenew.pressure_hand");
            case CONDUCTIVE -> Component.m_237115_("item.poppyplaytimenew.conductive_hand");
            case OMNI -> Component.m_237115_("item.poppyplaytimenew.omni_hand");
            case MAGNET -> Component.m_237115_("item.poppyplaytimenew.magnet_module");
        };
    }

    /**
     * Returning true tells the inventory the click was handled. An empty cursor with a right-click
     * ejects a hand, and a filled cursor with either button tries to attach what it holds.
     */
    @Override
    public boolean m_142305_(
            final ItemStack grabpackStack,
            final ItemStack incomingStack,
            final Slot slot,
            final ClickAction action,
            final Player player,
            final SlotAccess access
    ) {
        // When module configuration is locked, the click is swallowed so nothing else happens
        if (!GrabpackMapRules.allowed(grabpackStack, "configure_modules")) {
            // The click is reported as handled even though nothing changes, so the default
            // stack-swap behaviour does not run on a locked pack.
            return true;
        }
        if (incomingStack.m_41619_()) {
            if (action != ClickAction.SECONDARY) {
                return false;
            }
            final ItemStack ejectedModule = ejectNextHand(grabpackStack);
            // Succeeds only when a hand actually came off and the cursor accepted it. An empty
            // result, for example from MAGNET, falls through to false.
            if (!ejectedModule.m_41619_() && access.m_142104_(ejectedModule)) {
                slot.m_6654_();
                return true;
            }
            return false;
        }
        // Only left and right clicks attach modules; other click actions fall back to default
        // handling.
        if (action != ClickAction.SECONDARY && action != ClickAction.PRIMARY) {
            return false;
        }
        return tryAttachModule(grabpackStack, incomingStack, slot, player);
    }

    /**
     * Checks run in this order: configuration lock, module item type, generation restriction,
     * creative magnet ban, then a duplicate check for the target slot. Any failure returns false
     * without changing the stack.
     */
    public static boolean tryAttachModule(
            final ItemStack grabpackStack,
            final ItemStack moduleStack,
            final Slot slot,
            final Player player
    ) {
        // Unlike the click handler, a locked pack reports false here, so callers see a failed
        // attach.
        if (!GrabpackMapRules.allowed(grabpackStack, "configure_modules")) {
            return false;
        }
        final Item incomingItem = moduleStack.m_41720_();
        if (incomingItem instanceof GrabpackModuleItem moduleItem) {
            final GrabpackModuleColor color = moduleItem.color();
            if (!allowsModule(grabpackStack, color)) {
                return false;
            }
            // Creative packs refuse the magnet because ensureCreativeLoadout would clear it on the
            // next tick.
            if (isCreativeOnlyStack(grabpackStack) && color == GrabpackModuleColor.MAGNET) {
                return false;
            }
            if (color == GrabpackModuleColor.MAGNET) {
                if (GrabpackData.hasMagnetModule(grabpackStack)) {
                    return false;
                }
                GrabpackData.setMagnetModule(grabpackStack, true);
            } else if (color.forcedLeft()) {
                if (GrabpackData.hasLeftModule(grabpackStack)) {
                    return false;
                }
                GrabpackData.setLeftModule(grabpackStack, color);
                GrabpackData.noteInstalledHand(grabpackStack, color);
            } else {
                // The right side is a list: several colours can be stacked, but the same colour
                // only once.
                if (GrabpackData.hasRightModuleColor(grabpackStack, color)) {
                    return false;
                }
                GrabpackData.addRightModule(grabpackStack, color);
                // Installed hands are recorded with GrabpackData, and ejectNextHand later pops
                // from that record.
                GrabpackData.noteInstalledHand(grabpackStack, color);
            }
            // One module item is consumed only when the checked player ability is off.
            if (!player.m_150110_().f_35937_) {
                moduleStack.m_41774_(1);
            }
            slot.m_6654_();
            return true;
        }
        return false;
    }

    /**
     * Only one glowby can be fitted. An empty glowby stack or a stack that is not a grabpack is
     * rejected before any change.
     */
    public static boolean tryAttachGlowby(
            final ItemStack grabpackStack,
            final ItemStack glowbyStack,
            final Slot slot,
            final Player player
    ) {
        if (!GrabpackData.isGrabpack(grabpackStack) || glowbyStack.m_41619_()) {
            return false;
        }
        if (GrabpackData.hasGlowbyModule(grabpackStack)) {
            return false;
        }
        GrabpackData.setGlowbyModule(grabpackStack, true);
        if (!player.m_150110_().f_35937_) {
            glowbyStack.m_41774_(1);
        }
        slot.m_6654_();
        return true;
    }

    /**
     * An empty Optional, or a colour without a hand item, yields the empty stack.
     */
    private static ItemStack ejectNextHand(final ItemStack grabpackStack) {
        return GrabpackData.popNextInstalledHand(grabpackStack)
                .map(GrabpackItem::moduleStackFor)
                .orElse(ItemStack.f_41583_);
    }

    private static ItemStack moduleStackFor(final GrabpackModuleColor color) {
        if (color == null) {
            return ItemStack.f_41583_;
        }
        return switch (color) {
            case BLUE -> new ItemStack(ModItems.BLUE_HAND.get());
            case RED -> new ItemStack(ModItems.RED_HAND.get());
            case PURPLE -> new ItemStack(ModItems.PURPLE_HAND.get());
            case GREEN -> new ItemStack(ModItems.GREEN_HAND.get());
            case FLARE -> new ItemStack(ModItems.FLARE_HAND.get());
            case PRESSURE -> new ItemStack(ModItems.PRESSURE_HAND.get());
            case CONDUCTIVE -> new ItemStack(ModItems.CONDUCTIVE_HAND.get());
            case OMNI -> new ItemStack(ModItems.OMNI_HAND.get());
            // The magnet has no hand item to return, so it maps to the empty stack.
            case MAGNET -> ItemStack.f_41583_;
        };
    }

    public boolean hasCreativePowers() {
        return this.creativeOnly;
    }

    public int generation() {
        return this.generation;
    }

    @Override
    public int getMaxDamage(final ItemStack stack) {
        // Zero for creative packs means they have no durability at all.
        return this.creativeOnly ? 0 : MAX_GRABPACK_DURABILITY;
    }

    @Override
    public boolean m_142522_(final ItemStack stack) {
        return !this.creativeOnly;
    }

    /**
     * Bar width from 0 to 13 in proportion to remaining durability. For example, 125 of 250 gives
     * 0.5, and round(6.5) is 7.
     */
    @Override
    public int m_142158_(final ItemStack stack) {
        if (this.creativeOnly) {
            return 13;
        }
        final float remaining = getRemainingDurability(stack) / (float) MAX_GRABPACK_DURABILITY;
        return Math.max(0, Math.round(13.0F * remaining));
    }

    @Override
    public int m_142159_(final ItemStack stack) {
        // The first colour argument runs from 0.333 at full durability (250/250 divided by 3) down
        // to 0 when worn out.
        final float remaining = getRemainingDurability(stack) / (float) MAX_GRABPACK_DURABILITY;
        return Mth.m_14169_(Math.max(0.0F, remaining) / 3.0F, 1.0F, 1.0F);
    }

    public static boolean hasCreativePowers(final ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() instanceof GrabpackItem grabpackItem
                && grabpackItem.hasCreativePowers();
    }

    /**
     * Stacks that are not grabpacks report generation 2, so they are never treated as legacy.
     */
    public static int generation(final ItemStack stack) {
        return stack.m_41720_() instanceof GrabpackItem grabpackItem ? grabpackItem.generation() : GENERATION_2;
    }

    public static boolean isGrabpack1(final ItemStack stack) {
        return generation(stack) == GENERATION_1;
    }

    public static boolean isOldGrabpack(final ItemStack stack) {
        return generation(stack) == GENERATION_OLD;
    }

    public static boolean usesLegacyPerformance(final ItemStack stack) {
        final int generation = generation(stack);
        return generation == GENERATION_OLD || generation == GENERATION_1;
    }

    public static boolean hasBuiltInFlashlight(final ItemStack stack) {
        return GrabpackData.isGrabpack(stack) && !usesLegacyPerformance(stack);
    }

    public static boolean allowsModule(final ItemStack stack, final GrabpackModuleColor color) {
        // Only the purple hand is restricted, and only on legacy generations.
        return color != GrabpackModuleColor.PURPLE || !usesLegacyPerformance(stack);
    }

    public static int getRemainingDurability(final ItemStack stack) {
        if (!(stack.m_41720_() instanceof GrabpackItem grabpackItem) || grabpackItem.creativeOnly) {
            return MAX_GRABPACK_DURABILITY;
        }
        // The lower bound of 1 keeps the subtraction meaningful if the stack reports zero maximum
        // damage. For example, with 250 maximum and 240 damage, the result is 10.
        final int maxDamage = Math.max(1, stack.m_41776_());
        return Math.max(0, maxDamage - stack.m_41773_());
    }

    /**
     * Non-positive amounts, creative packs and other items are ignored.
     */
    public static void damageGrabpack(final ItemStack stack, final int amount) {
        if (!(stack.m_41720_() instanceof GrabpackItem grabpackItem) || grabpackItem.creativeOnly || amount <= 0) {
            return;
        }
        final int maxDamage = Math.max(1, stack.m_41776_());
        // Damage is clamped at the maximum and set directly rather than through the usual hurt
        // path, so the stack is never destroyed. For example, 245 damage plus 10 stores 250,
        // leaving 0 remaining.
        final int nextDamage = Math.min(maxDamage, stack.m_41773_() + amount);
        stack.m_41721_(nextDamage);
    }

    /**
     * The host's armor wear is left out, so a worn pack wears through GrabpackDamageHandler alone and
     * malfunctions at the cap instead of breaking.
     */
    @Override
    public <T extends LivingEntity> int damageItem(final ItemStack stack, final int amount, final T entity, final Consumer<T> onBroken) {
        return 0;
    }

    public static boolean isMalfunctioning(final ItemStack stack) {
        if (!(stack.m_41720_() instanceof GrabpackItem grabpackItem) || grabpackItem.creativeOnly) {
            return false;
        }
        // Reaching zero remaining durability is what puts a survival pack into its malfunctioning
        // state.
        return getRemainingDurability(stack) <= 0;
    }

    /**
     * Clears any damage, marks the stack Unbreakable and restores the full creative loadout.
     * Stacks that are not creative grabpacks are left untouched.
     */
    public static void refreshCreativeGrabpack(final ItemStack stack) {
        if (stack.m_41720_() instanceof GrabpackItem grabpackItem && grabpackItem.creativeOnly) {
            stack.m_41721_(0);
            stack.m_41784_().m_128379_("Unbreakable", true);
            ensureCreativeLoadout(stack);
        }
    }

    @Override
    public boolean m_5812_(final ItemStack stack) {
        // Creative packs always return true, whatever the parent class decides.
        return this.creativeOnly || super.m_5812_(stack);
    }

    @Override
    public ItemStack m_7968_() {
        final ItemStack stack = super.m_7968_();
        // Gives freshly created creative stacks their modules immediately, before any tick runs.
        if (this.creativeOnly) {
            ensureCreativeLoadout(stack);
        }
        return stack;
    }

    @Override
    public InteractionResult m_6225_(final UseOnContext context) {
        final Level level = context.m_43725_();
        final ItemStack stack = context.m_43722_();
        final Player player = context.m_43723_();
        // A stack matching what the player wears in the chest slot is not placed, and the
        // interaction passes on.
        if (player != null && ItemStack.m_150942_(player.m_6844_(EquipmentSlot.CHEST), stack)) {
            return InteractionResult.PASS;
        }
        final Block block = switch (this.generation) {
            case GENERATION_OLD -> ModBlocks.PLACED_GRABPACK_OLD.get();
            case GENERATION_1 -> ModBlocks.PLACED_GRABPACK_1.get();
            default -> ModBlocks.PLACED_GRABPACK_2.get();
        };
        // The pack goes into the clicked position only if it is empty; otherwise it tries the
        // neighbour on the clicked face. If both are occupied, placement fails.
        BlockPos placePos = context.m_8083_();
        if (!level.m_46859_(placePos)) {
            placePos = placePos.m_121945_(context.m_43719_());
        }
        if (!level.m_46859_(placePos)) {
            return InteractionResult.FAIL;
        }

        BlockState placedState = block.m_49966_();
        // The facing is set to the opposite of the player's horizontal direction, so the placed
        // pack faces the player. This is skipped when there is no player or the block has no
        // facing property.
        if (placedState.m_61138_(PlacedGrabpackBlock.FACING) && player != null) {
            placedState = placedState.m_61124_(PlacedGrabpackBlock.FACING, player.m_6350_().m_122424_());
        }
        if (!level.m_7731_(placePos, placedState, 11)) {
            return InteractionResult.FAIL;
        }

        level.m_142346_(player, GameEvent.f_157797_, placePos);
        level.m_5594_(
                null,
                placePos,
                SoundEvents.f_12642_,
                SoundSource.BLOCKS,
                0.75F,
                0.95F
        );
        // The stack is consumed when there is no player, or when the player's checked ability is
        // off.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6883_(final ItemStack stack, final Level level, final Entity entity, final int slotId, final boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Socket charge and flare recharge advance only on the server, and only while this exact
        // stack is the one worn in the chest slot.
        if (!level.f_46443_
                && entity instanceof Player player
                && ItemStack.m_150942_(player.m_6844_(EquipmentSlot.CHEST), stack)) {
            GrabpackData.tickGreenSocketCharge(stack);
            GrabpackData.tickFlareRecharge(stack, hasCreativePowers(stack));
        }
        // Creative packs are refreshed on the server every tick, which undoes any damage or
        // removed modules.
        if (!this.creativeOnly || level.f_46443_) {
            return;
        }
        refreshCreativeGrabpack(stack);
    }

    private static void ensureCreativeLoadout(final ItemStack stack) {
        if (!GrabpackData.hasLeftModule(stack)) {
            GrabpackData.setLeftModule(stack, GrabpackModuleColor.BLUE);
        }
        // The active right colour is remembered before modules are added, so the selection can be
        // restored afterwards. The index is clamped into range, for example index 5 with 3 modules
        // reads entry 2.
        final int activeIndexBefore = GrabpackData.getActiveRightIndex(stack);
        final List<GrabpackModuleColor> rightModulesBefore = GrabpackData.getRightModules(stack);
        final GrabpackModuleColor activeColorBefore = rightModulesBefore.isEmpty()
                ? null
                : rightModulesBefore.get(Math.max(0, Math.min(activeIndexBefore, rightModulesBefore.size() - 1)));
        if (!GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.RED)) {
            // RED is set when the right side is empty and appended otherwise.
            if (!GrabpackData.hasRightModule(stack)) {
                GrabpackData.setRightModule(stack, GrabpackModuleColor.RED);
            } else {
                GrabpackData.addRightModule(stack, GrabpackModuleColor.RED);
            }
        }
        // PURPLE is added only on non-legacy packs, matching allowsModule.
        if (!usesLegacyPerformance(stack) && !GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.PURPLE)) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.PURPLE);
        }
        if (!GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.GREEN)) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.GREEN);
        }
        if (!GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.FLARE)) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.FLARE);
        }
        if (!GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.PRESSURE)) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.PRESSURE);
        }
        if (!GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.CONDUCTIVE)) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.CONDUCTIVE);
        }
        if (!GrabpackData.hasRightModuleColor(stack, GrabpackModuleColor.OMNI)) {
            GrabpackData.addRightModule(stack, GrabpackModuleColor.OMNI);
        }
        // Omni charges are refilled to the maximum and the magnet is cleared on every refresh.
        GrabpackData.setOmniCharges(stack, GrabpackData.OMNI_MAX_CHARGES);
        if (GrabpackData.hasMagnetModule(stack)) {
            GrabpackData.setMagnetModule(stack, false);
        }

        final List<GrabpackModuleColor> modulesAfter = GrabpackData.getRightModules(stack);
        // The earlier active colour is restored if it is still present. Otherwise GREEN is chosen,
        // and failing that, the old index clamped to the new list size.
        if (activeColorBefore != null && modulesAfter.contains(activeColorBefore)) {
            GrabpackData.setActiveRightModule(stack, activeColorBefore);
        } else if (modulesAfter.contains(GrabpackModuleColor.GREEN)) {
            GrabpackData.setActiveRightModule(stack, GrabpackModuleColor.GREEN);
        } else if (!modulesAfter.isEmpty()) {
            GrabpackData.setActiveRightIndex(stack, Math.min(activeIndexBefore, modulesAfter.size() - 1));
        }
    }

    /**
     * Gives the same answer as the static hasCreativePowers check.
     */
    private static boolean isCreativeOnlyStack(final ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41720_() instanceof GrabpackItem grabpackItem
                && grabpackItem.creativeOnly;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void initializeClient(final Consumer<IClientItemExtensions> consumer) {
        // Every client render of this item goes through one shared renderer instance.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return GrabpackItemRenderer.INSTANCE;
            }
        });
    }
}
