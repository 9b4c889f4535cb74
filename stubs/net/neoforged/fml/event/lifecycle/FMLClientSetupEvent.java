// Stand-in for NeoForge's FMLClientSetupEvent: only what More Aero Links calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
