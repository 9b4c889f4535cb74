// Stand-in for NeoForge's FluidStack: only what More Aero Links calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public void setAmount(int amount) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        this.amount = amount;
    }

    public void grow(int n) { setAmount(amount + n); }

    public void shrink(int n) { setAmount(amount - n); }

    public boolean is(TagKey<Fluid> tag) { return getFluid().is(tag); }

    public FluidStack copyWithAmount(int amount) { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }

    /**
     * Builds the key from the fluid's own id, unlike NeoForge, which asks the fluid type, so
     * flowing variants get their own key here.
     */
    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    public Tag save(HolderLookup.Provider provider) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", amount);
        return tag;
    }

    /**
     * Carries no data components, unlike NeoForge, so save and parseOptional handle only id and
     * amount.
     */
    public static FluidStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        return new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("amount"));
    }
}
