// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public interface Component extends FormattedText, com.mojang.brigadier.Message {
    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    class Serializer {
        private Serializer() {
        }

        /** JSON text: {"text": ...} or {"translate": key, "with": [...]}, siblings under "extra". */
        public static String m_130703_(Component component) {
            return toJson(component).toString();
        }

        private static JsonObject toJson(Component component) {
            JsonObject json = new JsonObject();
            if (!(component instanceof MutableComponent c)) {
                json.addProperty("text", component.getString());
                return json;
            }
            if (c.key == null) {
                json.addProperty("text", c.text);
            } else {
                json.addProperty("translate", c.key);
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.args) {
                        if (arg instanceof Component inner) with.add(toJson(inner));
                        else with.add(String.valueOf(arg));
                    }
                    json.add("with", with);
                }
            }
            // Color codes come out here as their own key set to true, such as "red": true, whereas
            // Minecraft's serializer writes a color as "color": "red".
            for (net.minecraft.ChatFormatting format : c.style.formats) {
                json.addProperty(format.name().toLowerCase(java.util.Locale.ROOT), true);
            }
            if (!c.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.siblings) extra.add(toJson(sibling));
                json.add("extra", extra);
            }
            return json;
        }
    }
}
