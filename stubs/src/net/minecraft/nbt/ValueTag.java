// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.nbt;

/** Byte, long and int-array tags, which the mod only reaches through CompoundTag. */
record ValueTag(int id, Object value) implements Tag {
    @Override
    public Tag m_6426_() {
        return value instanceof int[] a ? new ValueTag(id, a.clone()) : this;
    }

    @Override
    public String toString() {
        return value instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(value);
    }
}
