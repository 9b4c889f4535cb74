// Stand-in for Minecraft's ItemStack: only what More Aero Links calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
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
import net.neoforged.neoforge.common.MutableDataComponentHolder;

public final class ItemStack implements MutableDataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, new LinkedHashMap<>()); }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) { this.item = item; this.count = count; this.components = components; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(getCount() + n); }
    public void shrink(int n) { setCount(getCount() - n); }
    /**
     * Reads the item's property only, unlike Minecraft, where a max stack size component on the
     * stack decides.
     */
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    /**
     * Damage is not considered here; Minecraft treats a damaged damageable item as unstackable.
     */
    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack split(int n) {
        int i = Math.min(n, getCount());
        ItemStack part = copyWithCount(i);
        shrink(i);
        return part;
    }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components)); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    @SuppressWarnings("unchecked")
    @Override public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    @Override public <T> T remove(DataComponentType<? extends T> type) { return this == EMPTY ? null : (T) components.remove(type); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.forEach((type, value) -> {
            if (!type.isTransient()) saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), ((DataComponentType) type).save(value));
        });
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }
    public Tag save(HolderLookup.Provider registries, Tag into) { return into instanceof CompoundTag c ? c.merge((CompoundTag) save(registries)) : save(registries); }
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id", Tag.TAG_STRING)) return Optional.empty();
        ResourceLocation id = ResourceLocation.parse(c.getString("id"));
        if (!BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), c.contains("count") ? c.getInt("count") : 1);
        CompoundTag saved = c.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null && !type.isTransient()) stack.components.put(type, type.load(saved.get(key)));
        }
        return Optional.of(stack);
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    /**
     * A custom name component on the stack is ignored, unlike Minecraft, which shows it instead of
     * the item name.
     */
    public Component getHoverName() { return getItem().getName(this); }
    /**
     * Always the item's own rarity here; Minecraft reads a rarity component and raises the rarity
     * of enchanted stacks.
     */
    public Rarity getRarity() { return getItem().getRarity(); }
    public int getBurnTime(RecipeType<?> type) {
        if (isEmpty()) return 0;
        int t = getItem().getBurnTime(this, type);
        return t >= 0 ? t : Items.FUEL.getOrDefault(getItem(), 0);
    }
    public boolean hasCraftingRemainingItem() { return getItem().hasCraftingRemainingItem(this); }
    public ItemStack getCraftingRemainingItem() { return getItem().getCraftingRemainingItem(this); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
