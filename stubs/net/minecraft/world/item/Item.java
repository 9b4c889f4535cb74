// Stand-in for Minecraft's Item: only what More Aero Links calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    private final Rarity rarity;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        rarity = properties.rarity;
        craftingRemainingItem = properties.craftingRemainingItem;
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }
    @Override public Item asItem() { return this; }
    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public int getMaxStackSize() { return maxStackSize; }
    public Rarity getRarity() { return rarity; }

    public String getDescriptionId() { return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item"); }
    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }
    /**
     * A remainder set through craftRemainder is the only source here; the stack argument is
     * ignored in both of these methods.
     */
    public boolean hasCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem != null; }
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem); }
    // -1: the fuel table decides (NeoForge's furnace_fuels data map)
    public int getBurnTime(ItemStack stack, RecipeType<?> type) { return -1; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        Item craftingRemainingItem;

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }
        /**
         * This stub ignores the call, but in Minecraft it makes the item survive fire and lava.
         */
        public Properties fireResistant() { return this; }
        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = of(RegistryAccess.BUILTIN);

        HolderLookup.Provider registries();

        static TooltipContext of(HolderLookup.Provider registries) { return () -> registries; }
    }
}
