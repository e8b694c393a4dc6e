// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(4, value));
    }

    public void m_128350_(String key, float value) {
        tags.put(key, FloatTag.m_128566_(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag(1, (byte) (value ? 1 : 0)));
    }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(11, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof int[] a && a.length == 4;
    }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        int[] a = (int[]) ((ValueTag) tags.get(key)).value();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && NbtTypes.matches(tag, type);
    }

    public int m_128451_(String key) {
        return m_128425_(key, NbtTypes.ANY_NUMERIC) ? NbtTypes.number(tags.get(key)).intValue() : 0;
    }

    public long m_128454_(String key) {
        return m_128425_(key, NbtTypes.ANY_NUMERIC) ? NbtTypes.number(tags.get(key)).longValue() : 0L;
    }

    public float m_128457_(String key) {
        return m_128425_(key, NbtTypes.ANY_NUMERIC) ? NbtTypes.number(tags.get(key)).floatValue() : 0.0F;
    }

    public double m_128459_(String key) {
        return m_128425_(key, NbtTypes.ANY_NUMERIC) ? NbtTypes.number(tags.get(key)).doubleValue() : 0.0;
    }

    public boolean m_128471_(String key) {
        return m_128425_(key, NbtTypes.ANY_NUMERIC) && NbtTypes.number(tags.get(key)).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag t ? t.value() : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType == type)) return list;
        return new ListTag();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompoundTag other) || other.tags.size() != tags.size()) return false;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag mine = e.getValue();
            Tag theirs = other.tags.get(e.getKey());
            boolean same = mine instanceof ValueTag a && theirs instanceof ValueTag b
                    ? a.id() == b.id() && java.util.Objects.deepEquals(a.value(), b.value())
                    : mine.equals(theirs);
            if (!same) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The game hashes keys and values; here only the key set counts, so compounds with the
        // same keys but different values share a hash.
        return tags.keySet().hashCode();
    }

    @Override
    public String toString() {
        // The game writes escaped SNBT with type suffixes (1b, 5L, 1.0f, 1.0d, [I;...]); this stub
        // prints bare numbers, unescaped quoted strings and int arrays as [1, 2, 3, 4], so the
        // text cannot be parsed back.
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((key, tag) -> sb.append(sb.length() > 1 ? "," : "").append(key).append(':').append(
                tag instanceof StringTag s ? '"' + s.value() + '"' : String.valueOf(tag)));
        return sb.append('}').toString();
    }
}
