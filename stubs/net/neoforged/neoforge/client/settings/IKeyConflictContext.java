// Stand-in for NeoForge's IKeyConflictContext: only what More Aero Links calls.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
