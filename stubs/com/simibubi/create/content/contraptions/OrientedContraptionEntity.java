// Stand-in for Create's OrientedContraptionEntity: only what More Aero Links calls.
package com.simibubi.create.content.contraptions;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class OrientedContraptionEntity extends AbstractContraptionEntity {
    public float yaw, pitch, prevYaw, prevPitch;
    protected Direction initialOrientation = Direction.SOUTH;

    public OrientedContraptionEntity(EntityType<?> type, Level level) { super(type, level); }

    public void setInitialOrientation(Direction direction) { initialOrientation = direction; }


    public void startAtInitialYaw() { yaw = prevYaw = initialOrientation.toYRot(); }

    /**
     * Plain linear interpolation here does not wrap at 360, so prevYaw 350 and yaw 10 pass through
     * 180 mid-tick; Create's own class interpolates yaw along the shorter arc.
     */
    @Override
    public float getViewYRot(float partialTicks) { return -Mth.lerp(partialTicks, prevYaw, yaw); }

    @Override
    public float getViewXRot(float partialTicks) { return Mth.lerp(partialTicks, prevPitch, pitch); }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        localPos = VecHelper.rotate(localPos, getViewXRot(partialTicks), Direction.Axis.X);
        return VecHelper.rotate(localPos, getViewYRot(partialTicks), Direction.Axis.Y);
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        localPos = VecHelper.rotate(localPos, -getViewYRot(partialTicks), Direction.Axis.Y);
        return VecHelper.rotate(localPos, -getViewXRot(partialTicks), Direction.Axis.X);
    }

    @Override
    public StructureTransform makeStructureTransform() {
        return new StructureTransform(blockPosition(), 0, Math.round(-yaw / 90) * 90, 0);
    }

    @Override
    protected void writeAdditional(CompoundTag tag, HolderLookup.Provider registries, boolean spawnPacket) {
        super.writeAdditional(tag, registries, spawnPacket);
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        tag.putString("InitialOrientation", initialOrientation.getSerializedName());
    }

    @Override
    protected void readAdditional(CompoundTag tag, boolean spawnData) {
        super.readAdditional(tag, spawnData);
        yaw = prevYaw = tag.getFloat("Yaw");
        pitch = prevPitch = tag.getFloat("Pitch");
        Direction initial = Direction.byName(tag.getString("InitialOrientation"));
        initialOrientation = initial == null ? Direction.SOUTH : initial;
    }
}
