// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.ChatFormatting;

/** The formatting codes applied to a component, in order. */
public class Style {
    public static final Style f_131099_ = new Style(List.of());

    final List<ChatFormatting> formats;

    Style(List<ChatFormatting> formats) {
        this.formats = formats;
    }

    Style with(ChatFormatting format) {
        List<ChatFormatting> next = new java.util.ArrayList<>(formats);
        next.add(format);
        return new Style(List.copyOf(next));
    }
}
