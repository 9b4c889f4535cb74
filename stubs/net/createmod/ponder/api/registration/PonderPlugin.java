// Stand-in for Ponder's PonderPlugin: only what More Aero Links calls.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderPlugin {
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {}

    default void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {}

    default void registerSharedText(SharedTextRegistrationHelper helper) {}

    default void indexExclusions(IndexExclusionHelper helper) {}
}
