// Stand-in for NeoForge's MutableDataComponentHolder: only what More Aero Links calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentType;

public interface MutableDataComponentHolder extends DataComponentHolder {
    <T> T set(DataComponentType<? super T> type, T value);
    <T> T remove(DataComponentType<? extends T> type);
}
