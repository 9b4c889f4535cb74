// Stand-in for Minecraft's CreativeModeTab: only what More Aero Links calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

// buildContents runs the tab's generator; NeoForge's BuildCreativeModeTabContentsEvent adds to getDisplayItems().
public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Builder b) {
        displayName = b.title; generator = b.generator;
    }

    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }
    public List<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) { return displayItems.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack)); }
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        // The visibility argument is ignored, so every stack lands in the single display list;
        // Minecraft keeps separate lists for the parent tab and the search tab. Minecraft also
        // rejects stacks whose count is not exactly one, which this stub does not check.
        generator.accept(parameters, (stack, visibility) -> displayItems.add(stack));
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public static class Builder {
        private Component title = Component.empty();
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        /**
         * The icon supplier is discarded in this stub; Minecraft keeps it for the tab button.
         */
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        @SafeVarargs public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) { return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
