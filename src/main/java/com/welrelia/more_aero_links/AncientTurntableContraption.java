/*
 * An entity that carries the blocks assembled on an ancient turntable. It extends Create Big
 * Cannons' pitch-oriented contraption so it can follow the turntable's yaw and pitch while the
 * turntable's mount faces any of the six directions. It finds its turntable by a controller
 * position, synced to clients through entity data, together with a matching owner identity. It
 * caches the mount and facing so its orientation can be rebuilt when that turntable is not found.
 * A single motion matrix, applied about a centre offset along the mount normal, drives position
 * mapping, Sable orientation, collision and rendering.
 */
package com.welrelia.more_aero_links;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public final class AncientTurntableContraption extends PitchOrientedContraptionEntity {
    /**
     * Clients read the controller position from this synced value in getController and
     * tickContraption.
     */
    private static final EntityDataAccessor<BlockPos> CONTROLLER =
            SynchedEntityData.defineId(AncientTurntableContraption.class, EntityDataSerializers.BLOCK_POS);

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CONTROLLER, BlockPos.ZERO);
    }

    public void setController(BlockPos pos) {
        // An immutable copy is stored and written to the synced data, so the server field and the
        // client value match.
        controller = pos.immutable();
        entityData.set(CONTROLLER, controller);
    }

    /**
     * Newly created entities start at 1; readAdditional uses 2 when the saved tag has no offset.
     */
    public int mountOffset = 1;
    public BlockPos controller = BlockPos.ZERO;
    /**
     * Must equal the turntable entity's identity before that turntable counts as the controller.
     */
    public UUID owner = new UUID(0, 0);
    public Direction cachedMount = Direction.UP;
    public Direction cachedFacing = Direction.NORTH;

    public AncientTurntableContraption(final EntityType<?> type, final Level level) {
        // A raw cast passes the wildcard type to the superclass constructor.
        super((EntityType) type, level);
    }

    @Override
    public void setContraption(final Contraption contraption) {
        super.setContraption(contraption);
    }

    public void setInstallation(final BlockState installation) {
        cachedMount = installation.getValue(AncientTurntableBlock.MOUNT);
        cachedFacing = installation.getValue(AncientTurntableBlock.FACING);
    }

    private BlockState installation() {
        // Uses the live turntable state when the controller resolves; otherwise it rebuilds a
        // state from the cached facing and mount.
        return getController() instanceof AncientTurntableEntity turntable ? turntable.getBlockState()
                : AncientTurntableOrientation.mounted(MoreAeroLinks.TURNTABLE.get().defaultBlockState()
                .setValue(AncientTurntableBlock.FACING, cachedFacing), cachedMount);
    }

    public ControlPitchContraption getController() {
        if (level().isClientSide) controller = entityData.get(CONTROLLER);
        // Both the position and the identity must match, so a different turntable at the same
        // position does not take control.
        return level().getBlockEntity(controller) instanceof AncientTurntableEntity turntable
                && turntable.identity.equals(owner) ? turntable : null;
    }

    @Override
    protected void tickContraption() {
        if (level().isClientSide) controller = entityData.get(CONTROLLER);
        // If the controller's chunk is not loaded, the whole tick is skipped, including the
        // previous-angle copy, so the contraption stays frozen.
        if (!level().hasChunkAt(controller)) return;
        // The current angles are copied to the previous ones before the super tick, so
        // interpolation has the last tick's values.
        prevYaw = yaw;
        prevPitch = pitch;
        super.tickContraption();
    }

    @Override
    public boolean canBeTurnedByController(final ControlPitchContraption turntable) {
        return turntable == getController();
    }

    private Matrix4d motion(final float partialTick) {
        // getViewYRot already returns the negated turntable yaw, so negating it again gives the
        // matrix the turntable's own yaw; a turntable yaw of 30 arrives as 30.
        return AncientTurntableOrientation.motionMatrix(installation(), -getViewYRot(partialTick), getViewXRot(partialTick));
    }

    private Vector3d centerOffset() {
        final var normal = AncientTurntableOrientation.normal(installation());
        // The centre is mountOffset blocks along the mount normal plus half a block on each axis.
        // With a normal of (0,1,0) and an offset of 1, it is (0.5, 1.5, 0.5).
        return new Vector3d(normal.getStepX() * mountOffset + 0.5, normal.getStepY() * mountOffset + 0.5,
                normal.getStepZ() * mountOffset + 0.5);
    }

    @Override
    public Vec3 applyRotation(final Vec3 localPos, final float partialTick) {
        final var rotationCenter = centerOffset();
        // Shifting by the centre, transforming, then shifting back rotates points about that
        // centre rather than about the local origin.
        final var rotated = new Vector3d(localPos.x, localPos.y, localPos.z).add(rotationCenter);
        motion(partialTick).transformPosition(rotated);
        rotated.sub(rotationCenter);
        return new Vec3(rotated.x, rotated.y, rotated.z);
    }

    @Override
    public Vec3 reverseRotation(final Vec3 rotatedPos, final float partialTick) {
        final var rotationCenter = centerOffset();
        final var local = new Vector3d(rotatedPos.x, rotatedPos.y, rotatedPos.z).add(rotationCenter);
        // Uses the same shift with the inverted matrix, which undoes applyRotation.
        motion(partialTick).invert().transformPosition(local);
        local.sub(rotationCenter);
        return new Vec3(local.x, local.y, local.z);
    }

    // Builds the orientation from the rotated unit axes.
    @Override
    public Quaterniond sable$getOrientation(final double partialTick) {
        final float time = (float) partialTick;
        // The image of the origin is subtracted from each axis tip to remove translation, leaving
        // the image of each unit axis as a matrix column.
        final var origin = applyRotation(Vec3.ZERO, time);
        final var basis = new Matrix3d();
        for (int axis = 0; axis < 3; axis++) {
            final var tip = applyRotation(new Vec3(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0), time)
                    .subtract(origin);
            basis.setColumn(axis, tip.x, tip.y, tip.z);
        }
        // The basis is normalized before the quaternion is extracted, so any scale in the columns
        // does not enter the orientation.
        return basis.getNormalizedRotation(new Quaterniond());
    }

    // Collision uses the full orientation rather than yaw alone.
    @Override
    public ContraptionRotationState getRotationState() {
        return new ContraptionRotationState() {
            @Override
            public com.simibubi.create.foundation.collision.Matrix3d asMatrix() {
                // Evaluated at partial tick 1, which is the pose at the end of the current tick.
                return AncientTurntableOrientation.inverseCollisionMatrix(sable$getOrientation(1));
            }

            @Override
            public boolean hasVerticalRotation() {
                // A mount other than UP tilts the structure even at zero pitch, so both cases
                // count as vertical rotation.
                return pitch != 0 || cachedMount != Direction.UP;
            }

            @Override
            public float getYawOffset() {
                // Zero, because the yaw is already contained in the matrix.
                return 0;
            }
        };
    }

    @Override
    public float getViewYRot(final float partialTicks) {
        // Falls back to the inherited rotation whenever no controller resolves; getViewXRot below
        // does the same for pitch.
        return getController() instanceof AncientTurntableEntity turntable ? -turntable.yaw(partialTicks)
                : super.getViewYRot(partialTicks);
    }

    @Override
    public float getViewXRot(final float partialTicks) {
        return getController() instanceof AncientTurntableEntity turntable ? turntable.pitch(partialTicks)
                : super.getViewXRot(partialTicks);
    }

    @Override
    public StructureTransform makeStructureTransform() {
        // The transform is anchored at the position given by anchor, with all three rotation
        // angles at zero.
        return new StructureTransform(AncientTurntableOrientation.anchor(installation(), controller, mountOffset), 0, 0, 0);
    }

    @Override
    protected void writeAdditional(final CompoundTag tag, final HolderLookup.Provider provider, final boolean clientPacket) {
        super.writeAdditional(tag, provider, clientPacket);
        // The cache is refreshed from the live turntable before saving, so the saved mount and
        // facing match its current state.
        setInstallation(installation());
        tag.put("AncientController", NbtUtils.writeBlockPos(controller));
        tag.putUUID("AncientControllerIdentity", owner);
        tag.putInt("AncientMountOffset", mountOffset);
        tag.putString("AncientMount", cachedMount.getSerializedName());
        tag.putString("AncientFrameFacing", cachedFacing.getSerializedName());
    }

    @Override
    protected void readAdditional(final CompoundTag tag, final boolean clientPacket) {
        super.readAdditional(tag, clientPacket);
        // Tags without an offset fall back to 2.
        mountOffset = tag.contains("AncientMountOffset") ? tag.getInt("AncientMountOffset") : 2;
        // A missing controller position becomes BlockPos.ZERO.
        setController(NbtUtils.readBlockPos(tag, "AncientController").orElse(BlockPos.ZERO));
        // Keeps the current owner when the tag has no identity.
        if (tag.hasUUID("AncientControllerIdentity")) owner = tag.getUUID("AncientControllerIdentity");
        final var mount = Direction.byName(tag.getString("AncientMount"));
        cachedMount = mount != null ? mount : Direction.UP;
        final var facing = Direction.byName(tag.getString("AncientFrameFacing"));
        // The facing must be horizontal; a missing or vertical value becomes NORTH.
        cachedFacing = facing == null || facing.getAxis() == Direction.Axis.Y ? Direction.NORTH : facing;
    }

    // Render only.
    @Override
    public void applyLocalTransforms(final PoseStack poseStack, final float partialTick) {
        final var normal = AncientTurntableOrientation.normal(installation());
        final double dx = normal.getStepX() * mountOffset;
        final double dy = normal.getStepY() * mountOffset;
        final double dz = normal.getStepZ() * mountOffset;
        // Shifts against the mount offset, applies the motion matrix, then shifts back, and
        // multiplies the result onto the render pose.
        final var transform = new Matrix4d().translate(-dx - 0.5, -dy, -dz - 0.5)
                .mul(motion(partialTick))
                .translate(dx, dy, dz);
        poseStack.mulPose(new Matrix4f(transform));
    }
}
