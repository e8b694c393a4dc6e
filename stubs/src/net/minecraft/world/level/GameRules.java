// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Rule values of a server; rules registered at any time read their default until set. */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        synchronized (TYPES) {
            if (TYPES.containsKey(key)) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
            TYPES.put(key, type);
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        // The host fills all rules on construction and gives null for an unknown key; this stub
        // fills lazily and throws.
        return (T) values.computeIfAbsent(key, k -> {
            Type<?> type;
            synchronized (TYPES) {
                type = TYPES.get(k);
            }
            if (type == null) {
                throw new IllegalArgumentException("Unknown game rule " + k);
            }
            return type.factory.get();
        });
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).value;
    }

    public int m_46215_(Key<IntegerValue> key) {
        return m_46170_(key).value;
    }

    public static final class Key<T extends Value<T>> {
        private final String name;
        private final Category category;

        Key(String name, Category category) {
            this.name = name;
            this.category = category;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Category { MOBS, SPAWNING }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        /**
         * The host then runs the rule type's change callback with the server; this stub ignores
         * the server and notifies nothing.
         */
        public void m_46246_(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        /**
         * As in BooleanValue: server ignored, no change callback, unlike the host.
         */
        public void m_151489_(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }
}
