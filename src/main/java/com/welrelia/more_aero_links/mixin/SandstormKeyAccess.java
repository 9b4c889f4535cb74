/*
 * Mixin accessor that reads and writes KeyMapping's private clickCount field.
 */
package com.welrelia.more_aero_links.mixin;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface SandstormKeyAccess {
    @Accessor("clickCount")
    int moreAeroLinks$clicks();

    @Accessor("clickCount")
    void moreAeroLinks$clicks(int value);
}
