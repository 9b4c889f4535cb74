// Stand-in for Minecraft's StructureTemplate: only what More Aero Links calls (through Create's Contraption).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
