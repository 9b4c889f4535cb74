// Stand-in for NeoForge's FMLCommonSetupEvent: only what More Aero Links calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
