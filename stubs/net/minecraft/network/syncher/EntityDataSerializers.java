// Stand-in for Minecraft's EntityDataSerializers: only what More Aero Links calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}
