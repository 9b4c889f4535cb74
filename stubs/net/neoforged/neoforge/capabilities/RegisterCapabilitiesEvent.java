// Stand-in for NeoForge's RegisterCapabilitiesEvent: only what More Aero Links calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // Keeps only the first provider per type, while NeoForge queries all in order.
        capability.blockEntityProviders.putIfAbsent(type, (be, context) -> ((ICapabilityProvider<BE, C, T>) provider).getCapability((BE) be, context));
    }
}
