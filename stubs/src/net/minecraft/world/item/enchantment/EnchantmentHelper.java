// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** Enchantments live in the stack's "Enchantments" list as {id, lvl} entries. */
public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return result;
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Only ids in Enchantments.ALL, here just binding curse, are found; the host resolves
            // every registered enchantment, and reads enchanted books' stored list.
            for (Enchantment e : Enchantments.ALL) {
                if (e.id.equals(entry.m_128461_("id"))) result.put(e, entry.m_128451_("lvl"));
            }
        }
        return result;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((e, level) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", e.id);
            entry.m_128405_("lvl", level);
            list.add(entry);
        });
        if (list.isEmpty()) stack.m_41784_().m_128473_("Enchantments");
        else stack.m_41784_().m_128365_("Enchantments", list);
    }
}
