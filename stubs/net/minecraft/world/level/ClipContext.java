// Stand-in for Minecraft's ClipContext: only what More Aero Links calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity)); }
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext ctx) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.collisionContext = ctx; }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.get(state, level, pos, collisionContext); }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;
        /**
         * VISUAL gives the outline shape and FALLDAMAGE_RESETTING the collision shape; Minecraft
         * uses the visual shape, and a full cube or nothing by block tag.
         */
        public VoxelShape get(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return this == COLLIDER || this == FALLDAMAGE_RESETTING ? s.getCollisionShape(l, p, c) : s.getShape(l, p, c); }
    }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
