// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Wraps text into lines no wider than a width, with every character Font.CHAR_WIDTH wide. */
public class StringSplitter {
    /**
     * The style argument is ignored and lines carry no style, unlike Minecraft, which keeps it on
     * each line and measures real glyph widths.
     */
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        int maxChars = Math.max(1, maxWidth / net.minecraft.client.gui.Font.CHAR_WIDTH);
        List<FormattedText> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > maxChars) {
                    if (line.length() > 0) {
                        lines.add(Component.m_237113_(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(Component.m_237113_(word.substring(0, maxChars)));
                    word = word.substring(maxChars);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                    lines.add(Component.m_237113_(line.toString()));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(Component.m_237113_(line.toString()));
        }
        return lines;
    }
}
