// Stand-in for Create's AllBlocks: only what More Aero Links calls.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.foundation.data.BlockEntry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllBlocks {
    static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("create");
    static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create");
    /**
     * Only a shaft and a cogwheel are registered here, with no block items; Create's AllBlocks
     * registers its whole block set along with their items.
     */
    public static final BlockEntry<ShaftBlock> SHAFT = new BlockEntry<>(BLOCKS.register("shaft",
            () -> new ShaftBlock(BlockBehaviour.Properties.of().strength(1.5f, 1.5f).sound(SoundType.METAL).noOcclusion())));
    public static final BlockEntry<CogWheelBlock> COGWHEEL = new BlockEntry<>(BLOCKS.register("cogwheel",
            () -> new CogWheelBlock(BlockBehaviour.Properties.of().strength(1.5f, 1.5f).sound(SoundType.WOOD).noOcclusion())));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KineticBlockEntity>> KINETIC = TYPES.register("simple_kinetic",
            () -> BlockEntityType.Builder.<KineticBlockEntity>of((pos, state) -> new KineticBlockEntity(AllBlocks.KINETIC.get(), pos, state),
                    SHAFT.get(), COGWHEEL.get()).build(null));

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        TYPES.register(modBus);
    }
}
