// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;

/** A fixed-width font: every character is CHAR_WIDTH pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter();

    public int m_92852_(FormattedText text) {
        return text.getString().length() * CHAR_WIDTH;
    }

    public StringSplitter m_92865_() {
        return splitter;
    }
}
