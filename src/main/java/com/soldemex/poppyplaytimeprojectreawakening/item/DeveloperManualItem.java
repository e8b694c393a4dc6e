/*
 * Item that, on the client, builds a written book in memory from a bundled text resource and opens
 * it in a BookViewScreen, while the server side only returns the stack. The Japanese manual and
 * title are chosen when the string from m_91102_().m_264236_() starts with ja, otherwise the
 * English ones. The text is split into sections on lines of three dashes, and each section is
 * wrapped at width 114 and cut into pages of 14 lines. The client-side work sits in the nested
 * Opener class, which is marked client-only.
 */
package com.soldemex.poppyplaytimeprojectreawakening.item;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public final class DeveloperManualItem extends Item {
    public DeveloperManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        // Opener runs only when f_46443_ is true, and the returned boolean mirrors that same flag.
        if (level.f_46443_) {
            Opener.open();
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(usedHand), level.f_46443_);
    }

    @OnlyIn(Dist.CLIENT)
    private static final class Opener {
        static void open() {
            Minecraft minecraft = Minecraft.m_91087_();
            // Any language value starting with ja picks developer_ja.txt; every other value uses
            // developer_en.txt.
            String language = minecraft.m_91102_().m_264236_().startsWith("ja") ? "ja" : "en";
            ItemStack book = new ItemStack(Items.f_42615_);
            CompoundTag tag = book.m_41784_();
            tag.m_128359_("title", language.equals("ja") ? "\u958b\u767a\u8005\u30de\u30cb\u30e5\u30a2\u30eb" : "Developer Manual");
            tag.m_128359_("author", "Reawakening");
            tag.m_128379_("resolved", true);

            ListTag pages = new ListTag();
            try (InputStream input = DeveloperManualItem.class.getResourceAsStream(
                    "/assets/poppyplaytimenew/manual/developer_" + language + ".txt")) {
                // A missing resource is turned into an IOException so it reaches the same fallback
                // page as a read failure.
                if (input == null) throw new IOException("Missing developer manual");
                String manual = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                // Splitting on \n---\n makes each section start on a fresh page, even when the
                // previous section ended part-way down its last page.
                for (String section : manual.split("\n---\n")) {
                    List<FormattedText> lines = minecraft.f_91062_.m_92865_().m_92432_(section.strip(), 114, Style.f_131099_);
                    // Each book page holds up to 14 wrapped lines
                    for (int start = 0; start < lines.size(); start += 14) {
                        StringBuilder page = new StringBuilder();
                        // The inner bound caps the last page, so 30 wrapped lines give pages of
                        // 14, 14 and 2 lines as start steps through 0, 14 and 28.
                        for (int index = start; index < Math.min(start + 14, lines.size()); index++) {
                            if (index > start) page.append('\n');
                            page.append(lines.get(index).getString());
                        }
                        // Each page is stored as a serialized text component holding its joined
                        // lines as a literal.
                        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(page.toString()))));
                    }
                }
            } catch (IOException ignored) {
                // On any IOException a single fallback page is added instead; pages already added
                // before the exception stay ahead of it.
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(
                        "/poppydev : operator level 2\nSee docs/DEVELOPER_MANUAL.md"))));
            }
            tag.m_128365_("pages", pages);
            minecraft.m_91152_(new BookViewScreen(new BookViewScreen.WrittenBookAccess(book)));
        }
    }
}
