// Stand-in for NeoForge's IModBusEvent: only what More Aero Links calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
