/*
 * Runs at the start of the static KeyMapping.click. When SandstormClient.claimKey accepts the key,
 * vanilla handling is cancelled, so no key mapping counts that click.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.client.SandstormClient;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyMapping.class)
public abstract class SandstormKeyMixin {
    @Inject(method = "click", at = @At("HEAD"), cancellable = true)
    private static void moreAeroLinks$beltInput(InputConstants.Key key, CallbackInfo ci) {
        if (SandstormClient.claimKey(key)) ci.cancel();
    }
}
