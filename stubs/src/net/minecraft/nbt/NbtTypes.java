// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.nbt;

/** NBT type ids of the stand-in's tags (1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array). */
final class NbtTypes {
    static final int ANY_NUMERIC = 99;

    private NbtTypes() {
    }

    static int id(Tag tag) {
        if (tag instanceof IntTag) return 3;
        if (tag instanceof FloatTag) return 5;
        if (tag instanceof DoubleTag) return 6;
        if (tag instanceof StringTag) return 8;
        if (tag instanceof ListTag) return 9;
        if (tag instanceof CompoundTag) return 10;
        if (tag instanceof ValueTag v) return v.id();
        return 0;
    }

    static boolean matches(Tag tag, int type) {
        int id = id(tag);
        return id == type || type == ANY_NUMERIC && id >= 1 && id <= 6;
    }

    static Number number(Tag tag) {
        if (tag instanceof IntTag t) return t.value();
        if (tag instanceof FloatTag t) return t.value();
        if (tag instanceof DoubleTag t) return t.value();
        if (tag instanceof ValueTag v && v.value() instanceof Number n) return n;
        return 0;
    }
}
