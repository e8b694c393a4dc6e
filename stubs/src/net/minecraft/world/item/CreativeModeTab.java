// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4 / Brigadier): only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.generator = builder.generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the entries as Forge does: the generator's, then the contents event's on the mod bus;
     * only then do they replace the display items, which the event still sees as before.
     */
    public void m_269498_(ItemDisplayParameters parameters) {
        List<ItemStack> entries = new ArrayList<>();
        if (generator != null) generator.m_257865_(parameters, item -> add(entries, item));
        FMLJavaModLoadingContext.get().getModEventBus().post(new BuildCreativeModeTabContentsEvent(this, entries));
        displayItems = entries;
    }

    /** Adds one entry, from the generator or the contents event; adding the same item twice throws, as in the host. */
    public void add(List<ItemStack> entries, ItemLike item) {
        ItemStack stack = new ItemStack(item);
        if (entries.stream().anyMatch(s -> ItemStack.m_150942_(s, stack))) {
            throw new IllegalStateException("Accidentally adding the same item stack twice " + stack
                    + " to a Creative Mode Tab: " + (title == null ? "" : title.getString()));
        }
        entries.add(stack);
    }

    /** The display items. */
    public List<ItemStack> m_261235_() {
        return displayItems;
    }

    public interface Output {
        void m_246326_(ItemLike item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters(net.minecraft.world.flag.FeatureFlagSet enabledFeatures, boolean hasPermissions) {}

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator;

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
