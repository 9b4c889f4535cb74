// Stand-in for Simulated's RopeStrandHolderBehavior: only what More Aero Links calls.
package dev.simulated_team.simulated.content.blocks.rope;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.world.phys.Vec3;

// Added by rope-holding block entities; the rope end sits at the block centre (plot coordinates on a sub-level).
public class RopeStrandHolderBehavior extends BlockEntityBehaviour {
    public static final BehaviourType<RopeStrandHolderBehavior> TYPE = new BehaviourType<>("rope_strand_holder");

    public RopeStrandHolderBehavior(SmartBlockEntity be) { super(be); }

    @Override public BehaviourType<?> getType() { return TYPE; }

    public Vec3 getAttachmentPoint() { return getPos().getCenter(); }
}
