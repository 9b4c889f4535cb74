// Stand-in for NeoForge's ModConfig: only what More Aero Links calls.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(ModConfig.Type type, ModConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
