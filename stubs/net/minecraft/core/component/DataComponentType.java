// Stand-in for Minecraft's DataComponentType: only what More Aero Links calls.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

// Persistent types carry their NBT form (the game's codec) so ItemStack.save/parse round-trip them.
public final class DataComponentType<T> {
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(Function<T, Tag> save, Function<Tag, T> load) { this.save = save; this.load = load; }

    public boolean isTransient() { return save == null; }
    public Tag save(T value) { return save.apply(value); }
    public T load(Tag tag) { return load.apply(tag); }
    @Override public String toString() { return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
}
