/*
 * Mixin config plugin that picks between two terrain mixins, depending on whether Sodium is
 * loaded. It keeps every other mixin in the config.
 */
package com.welrelia.more_aero_links.mixin;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class WarpMixinPlugin implements IMixinConfigPlugin {
    private boolean sodium;

    @Override
    public void onLoad(String mixinPackage) {
        // Runs when the config loads, before any shouldApplyMixin query, so the flag is set by the
        // time targets are checked. It logs which terrain hook is active.
        sodium = FMLLoader.getLoadingModList().getModFileById("sodium") != null;
        LogUtils.getLogger().info("Warp renderer hooks: {}",
                sodium ? "Sodium (vanilla terrain hook disabled)" : "Vanilla (Sodium terrain hook disabled)");
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The vanilla terrain hook and the Sodium one are mutually exclusive: exactly one of them
        // applies.
        if (mixinClassName.endsWith(".WarpTerrainMixin")) return !sodium;
        if (mixinClassName.endsWith(".WarpSodiumTerrainMixin")) return sodium;
        return true;
    }

    @Override
    public String getRefMapperConfig() {
        // Null tells Mixin to use the config's own refmap setting, and getMixins adds no further
        // mixins.
        return null;
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public void preApply(String targetClassName, ClassNode target,
            String mixinClassName, IMixinInfo info) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode target,
            String mixinClassName, IMixinInfo info) {
    }
}
