/*
 * Opens a read-only book screen on the client when used, built from translated manual pages; the
 * server side only returns the use result. createBookStack assembles a written-book stack with
 * translatable pages. A client-only holder class opens the screen, so the client classes are
 * referenced only from the client branch.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public final class GrabpackManualItem extends Item {
    /**
     * Pages are read from translation keys page1 through page6, so raising this count requires
     * matching keys.
     */
    private static final int PAGE_COUNT = 6;

    public GrabpackManualItem(final Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(final ItemStack stack, final Level level, final List<Component> tooltip, final TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_manual.line1"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_manual.line2"));
        tooltip.add(Component.m_237115_("tooltip.poppyplaytimenew.grabpack_manual.line3"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack heldStack = player.m_21120_(hand);
        if (level.f_46443_) {
            // A fresh book is built on each use. The held manual itself is never changed or
            // consumed.
            ClientManualOpener.open(createBookStack());
        }
        return InteractionResultHolder.m_19092_(heldStack, level.m_5776_());
    }

    private static ItemStack createBookStack() {
        final ItemStack book = new ItemStack(Items.f_42615_);
        final CompoundTag tag = book.m_41784_();
        // The title is translated when the book is built, while the pages stay translatable.
        tag.m_128359_("title", Component.m_237115_("item.poppyplaytimenew.grabpack_manual").getString());
        tag.m_128359_("author", "Jordan Vale");
        tag.m_128405_("generation", 0);
        // The stack is marked resolved and its pages are stored as serialized translatable
        // components, so the book screen translates them when it displays them.
        tag.m_128379_("resolved", true);
        final ListTag pages = new ListTag();
        for (int index = 1; index <= PAGE_COUNT; index++) {
            final Component page = Component.m_237115_("manual.poppyplaytimenew.page" + index);
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(page)));
        }
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Holds the client-only screen code and is reached only from the client-side branch of the use
     * handler.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientManualOpener {
        private static void open(final ItemStack book) {
            final Minecraft minecraft = Minecraft.m_91087_();
            minecraft.m_91152_(new BookViewScreen(
                    new BookViewScreen.WrittenBookAccess(book)
            ));
        }
    }
}
