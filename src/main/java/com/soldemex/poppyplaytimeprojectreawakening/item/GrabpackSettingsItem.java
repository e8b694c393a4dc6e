/*
 * Makes a handheld tool act on the grabpack in the player's chest slot, with the work split by
 * side. The sneak branch flips the guard through GrabpackData.toggleSneakGuard only where
 * level.f_46443_ is false, then reports the new state with a message and a sound. The plain branch
 * opens GrabpackSettingsScreen only where f_46443_ is true, through the client-only ClientOpener.
 * Both branches return the tool stack untouched, with f_46443_ as the result flag.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import com.soldemex.poppyplaytimeprojectreawakening.client.screen.GrabpackSettingsScreen;
import com.soldemex.poppyplaytimeprojectreawakening.grabpack.GrabpackData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** Sneak + use toggles the sneak guard on the worn grabpack; plain use opens the settings screen. */
public final class GrabpackSettingsItem extends Item {

    public GrabpackSettingsItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                       TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_settings.line1"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_settings.line2"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_settings.line3"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                    InteractionHand usedHand) {
        ItemStack toolStack = player.m_21120_(usedHand);
        if (player.m_6144_()) {
            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            // If the chest slot holds no grabpack, a sneak-use changes nothing on either side, yet
            // it still returns below without opening the screen.
            if (!level.f_46443_ && GrabpackData.isGrabpack(chest)) {
                // toggleSneakGuard returns the state after flipping. That state picks the guard_on
                // or guard_off message and the pitch: 1.12 when on, 0.82 when off, both at volume
                // 0.65.
                boolean enabled = GrabpackData.toggleSneakGuard(chest);
                player.m_5661_(Component.m_237115_(enabled
                        ? "item.poppyplaytimenew.grabpack_settings.guard_on"
                        : "item.poppyplaytimenew.grabpack_settings.guard_off"), true);
                player.m_5496_(SoundEvents.f_12490_.get(), 0.65f,
                        enabled ? 1.12f : 0.82f);
            }
            // Returning here stops a sneak-use from also reaching the screen branch.
            return InteractionResultHolder.m_19092_(toolStack, level.f_46443_);
        }
        if (level.f_46443_) {
            ClientOpener.open(player);
        }
        return InteractionResultHolder.m_19092_(toolStack, level.f_46443_);
    }

    /**
     * The only GrabpackSettingsScreen reference sits in this separate nested class, so the JVM
     * loads that screen type only when open is first called, and that happens only on the f_46443_
     * side.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientOpener {
        private static void open(Player player) {
            GrabpackSettingsScreen.open(player);
        }
    }
}
