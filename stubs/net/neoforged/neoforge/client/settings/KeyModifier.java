// Stand-in for NeoForge's KeyModifier: only what More Aero Links calls.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    NONE;

    public boolean isActive(IKeyConflictContext context) { return true; }
}
