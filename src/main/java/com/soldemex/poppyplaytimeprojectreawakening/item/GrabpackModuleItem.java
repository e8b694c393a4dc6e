/*
 * Defines a module item whose colour is fixed at construction. The colour picks the second tooltip
 * line and decides whether the item gets a custom renderer on the client. When m_142207_ receives
 * a PRIMARY or SECONDARY ClickAction on a slot holding a grabpack, the grabpack stack, this module
 * stack, the slot and the player go to GrabpackItem.tryAttachModule, which does the attaching and
 * decides the result.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.client.render.item.GrabpackItemRenderer;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackModuleColor;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class GrabpackModuleItem extends Item {

    /**
     * Never changes after construction; it selects the tooltip hint key and whether
     * initializeClient registers a renderer.
     */
    private final GrabpackModuleColor color;

    public GrabpackModuleItem(GrabpackModuleColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public GrabpackModuleColor color() {
        return color;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                       net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.module.drag_attach"));
        // There is one arm per colour named here, so each module adds its own hint after the
        // shared drag_attach line; for example, PRESSURE yields
        // tooltip.poppyplaytimenew.module.pressure_hint.
        String hintKey = switch (color) {
            case BLUE -> "tooltip.poppyplaytimenew.module.blue_hint";
            case RED -> "tooltip.poppyplaytimenew.module.red_hint";
            case PURPLE -> "tooltip.poppyplaytimenew.module.purple_hint";
            case GREEN -> "tooltip.poppyplaytimenew.module.green_hint";
            case FLARE -> "tooltip.poppyplaytimenew.module.flare_hint";
            case PRESSURE -> "tooltip.poppyplaytimenew.module.pressure_hint";
            case CONDUCTIVE -> "tooltip.poppyplaytimenew.module.conductive_hint";
            case OMNI -> "tooltip.poppyplaytimenew.module.omni_hint";
            case MAGNET -> "tooltip.poppyplaytimenew.module.magnet_hint";
        };
        tooltip.add(Component.m_237115_(hintKey));
    }

    @Override
    public boolean m_142207_(ItemStack moduleStack, Slot slot, ClickAction action,
                            Player player) {
        // An m_41619_ module stack is refused, and so is any action other than PRIMARY or
        // SECONDARY; returning false here or below means this method attached nothing.
        if (moduleStack.m_41619_() || (action != ClickAction.SECONDARY && action != ClickAction.PRIMARY)) {
            return false;
        }
        ItemStack target = slot.m_7993_();
        // The slot's stack is only accepted when GrabpackData.isGrabpack says it is a grabpack;
        // any other item in the slot is left alone.
        if (!GrabpackData.isGrabpack(target)) {
            return false;
        }
        // The boolean from tryAttachModule becomes this method's result unchanged.
        return GrabpackItem.tryAttachModule(target, moduleStack, slot, player);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // MAGNET modules register no IClientItemExtensions, while every other colour shares the
        // single GrabpackItemRenderer.INSTANCE.
        if (color == GrabpackModuleColor.MAGNET) {
            return;
        }
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return GrabpackItemRenderer.INSTANCE;
            }
        });
    }
}
