// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Shows the pages of a book; the stand-in keeps the book access for inspection. */
public class BookViewScreen extends Screen {
    public final BookAccess bookAccess;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.m_237115_("book.view.title"));
        this.bookAccess = bookAccess;
    }

    public interface BookAccess {
    }

    public static class WrittenBookAccess implements BookAccess {
        public final ItemStack book;

        public WrittenBookAccess(ItemStack book) {
            this.book = book;
        }
    }
}
