// Stand-in for NeoForge's ModFileInfo: only what More Aero Links calls.
package net.neoforged.fml.loading.moddiscovery;

public record ModFileInfo(String modId) {
}
