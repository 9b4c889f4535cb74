// Stand-in for Create's AbstractContraptionEntity: only what More Aero Links calls.
package com.simibubi.create.content.contraptions;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.collision.Matrix3d;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;

public abstract class AbstractContraptionEntity extends Entity {
    private static final EntityDataAccessor<Boolean> STALLED =
            SynchedEntityData.defineId(AbstractContraptionEntity.class, EntityDataSerializers.BOOLEAN);
    protected Contraption contraption;

    public AbstractContraptionEntity(EntityType<?> type, Level level) { super(type, level); }

    public void setContraption(Contraption contraption) {
        this.contraption = contraption;
        if (contraption != null)
            contraption.entity = this;
    }

    public Contraption getContraption() { return contraption; }

    public boolean isStalled() { return entityData.get(STALLED); }

    public void setStalled(boolean stalled) { entityData.set(STALLED, stalled); }

    public boolean isAliveOrStale() { return isAlive(); }

    public boolean isReadyForRender() { return contraption != null; }

    @Override
    public void tick() {
        if (contraption == null) {
            discard();
            return;
        }
        tickContraption();
        super.tick();
    }

    protected void tickContraption() {}

    public abstract Vec3 applyRotation(Vec3 localPos, float partialTicks);

    public abstract Vec3 reverseRotation(Vec3 localPos, float partialTicks);

    /**
     * Always returns an identity rotation with no yaw offset, whatever the entity's angles are,
     * while Create derives this state from the entity's actual rotation.
     */
    public ContraptionRotationState getRotationState() { return new ContraptionRotationState(); }

    public abstract StructureTransform makeStructureTransform();

    /**
     * Leaves the pose untouched here, while in Create each contraption entity type applies its own
     * translation and rotation.
     */
    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {}

    public Quaterniond sable$getOrientation(double partialTick) {
        Vec3 origin = applyRotation(Vec3.ZERO, (float) partialTick);
        org.joml.Matrix3d basis = new org.joml.Matrix3d();
        for (int axis = 0; axis < 3; axis++) {
            Vec3 tip = applyRotation(new Vec3(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0), (float) partialTick).subtract(origin);
            basis.setColumn(axis, tip.x, tip.y, tip.z);
        }
        return basis.getNormalizedRotation(new Quaterniond());
    }

    public void disassemble() {
        if (!isAlive() || level().isClientSide || contraption == null)
            return;
        contraption.addBlocksToWorld(level(), makeStructureTransform());
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STALLED, false);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { writeAdditional(tag, level().registryAccess(), false); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { readAdditional(tag, false); }

    protected void writeAdditional(CompoundTag tag, HolderLookup.Provider registries, boolean spawnPacket) {
        if (contraption != null)
            tag.put("Contraption", contraption.writeNBT(registries));
        tag.putBoolean("Stalled", isStalled());
    }

    protected void readAdditional(CompoundTag tag, boolean spawnData) {
        if (tag.contains("Contraption"))
            setContraption(Contraption.fromNBT(level(), tag.getCompound("Contraption")));
        setStalled(tag.getBoolean("Stalled"));
    }

    public static class ContraptionRotationState {
        public Matrix3d asMatrix() { return new Matrix3d(); }

        public boolean hasVerticalRotation() { return false; }

        public float getYawOffset() { return 0; }
    }
}
