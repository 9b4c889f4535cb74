// Stand-in for Minecraft's FeatureFlagSet: only what More Aero Links calls.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public static FeatureFlagSet of(String... flags) { return new FeatureFlagSet(Set.of(flags)); }
}
