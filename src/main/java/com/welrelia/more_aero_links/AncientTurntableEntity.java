/*
 * Runs a two-axis turntable: it lifts the glued structure on its mount face into a rotating
 * contraption entity and later puts it back as blocks. Two inner Drive kinetic entities share the
 * block's position. The yaw drive takes a shaft behind the mount face, and the pitch drive takes
 * small cogs on the four side faces. A scroll option and the server tick call assemble or
 * toBlocks, and these keep running, entityId, the cached contraption and the scroll value in step.
 * Each server tick advances yaw and pitch from the drives, copies them to the contraption and
 * syncs to clients every five ticks.
 */
package com.welrelia.more_aero_links;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.contraptions.bearing.BearingContraption;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;
import com.simibubi.create.foundation.gui.AllIcons;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import rbasamoyai.createbigcannons.base.multiple_kinetic_interface.HasMultipleKineticInterfaces;
import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/**
 * Reports its two drives to the kinetic network through getInterfacingBlockEntity and
 * getAllKineticBlockEntities, and serves as the controller block that the contraption entity calls
 * back into.
 */
public final class AncientTurntableEntity extends KineticBlockEntity
        implements HasMultipleKineticInterfaces, ControlPitchContraption.Block {
    /**
     * Written to the contraption as its owner; mounted() and attach accept only a contraption
     * whose owner matches. tick replaces it with a new random value when the stored entity names
     * another controller, so this block stops claiming it.
     */
    public UUID identity = UUID.randomUUID();
    /**
     * UUID of the spawned contraption, used to find it again through ServerLevel.getEntity after a
     * reload; null while idle.
     */
    public UUID entityId;
    /**
     * Kept in [-180, 180) by wrapDegrees; pitch is clamped to [-90, 90].
     */
    public float yaw;
    public float pitch;
    /**
     * Values from the previous tick, interpolated by yaw(delta) and pitch(delta).
     */
    public float prevYaw;
    public float prevPitch;
    public boolean running;
    /**
     * When set, the next server tick clears it once and resets both drives' kinetics.
     */
    public boolean refreshAfterMove;
    /**
     * Shown in red on the goggle tooltip when non-empty; cleared when assembly starts and after a
     * successful toBlocks.
     */
    public String failure = "";
    public final Drive yawDrive;
    public final Drive pitchDrive;
    /**
     * Value 0 is BLOCKS and 1 is STRUCTURE, following the StateMode ordinals.
     */
    public ScrollOptionBehaviour<StateMode> mode;
    private AncientTurntableContraption mounted;
    /**
     * True only inside select, so the scroll callback ignores value changes made by the code
     * itself.
     */
    private boolean changing;

    public AncientTurntableEntity(BlockPos pos, BlockState state) {
        super(MoreAeroLinks.TURNTABLE_ENTITY.get(), pos, state);
        // Both drives get this block's position and state; tilt false drives yaw, tilt true drives
        // pitch.
        this.yawDrive = new Drive(pos, state, false);
        this.pitchDrive = new Drive(pos, state, true);
        this.setLazyTickRate(5);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        this.mode = new ScrollOptionBehaviour<>(StateMode.class, Component.translatable("more_aero_links.turntable.mode"),
                this, new ValueBoxTransform.Sided() {
                    @Override
                    protected Vec3 getSouthLocation() {
                        return new Vec3(0.5, 0.23, 0.98);
                    }

                    @Override
                    protected boolean isSideActive(BlockState state, Direction face) {
                        // Only the four faces perpendicular to the mount axis show the value box.
                        return face.getAxis() != state.getValue(AncientTurntableBlock.MOUNT).getAxis();
                    }

                    @Override
                    public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
                        Direction normal = AncientTurntableOrientation.normal(state);
                        // Moves 0.48 toward the clicked face and 0.27 back along the normal.
                        // Example: normal UP, face south gives (0.5, 0.5 - 0.27, 0.5 + 0.48) =
                        // (0.5, 0.23, 0.98).
                        return new Vec3(0.5 + direction.getStepX() * 0.48 - normal.getStepX() * 0.27,
                                0.5 + direction.getStepY() * 0.48 - normal.getStepY() * 0.27,
                                0.5 + direction.getStepZ() * 0.48 - normal.getStepZ() * 0.27);
                    }

                    @Override
                    public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack transform) {
                        Direction normal = AncientTurntableOrientation.normal(state);
                        Vector3f from = new Vector3f(normal.getStepX(), normal.getStepY(), normal.getStepZ());
                        Vector3f to = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
                        // The columns are side = normal × face, then normal, then face. This maps
                        // local Y onto the normal and local Z onto the face. Normal and face are
                        // always perpendicular here, so the basis is orthonormal, as
                        // setFromNormalized requires.
                        Vector3f side = new Vector3f(from).cross(to).normalize();
                        transform.mulPose(new Quaternionf().setFromNormalized(new Matrix3f(side, from, to)));
                    }
                }) {
            @Override
            public void onShortInteract(Player player, InteractionHand hand, Direction face, BlockHitResult hit) {
            }

            @Override
            public boolean bypassesInput(ItemStack item) {
                // Items tagged as wrenches return true here.
                return item.is(Tags.Items.TOOLS_WRENCH);
            }

            @Override
            public boolean mayInteract(Player player) {
                return MachineAccess.permitted(player.level(), player, AncientTurntableEntity.this.worldPosition);
            }
        };
        // Only acts on the server. Value 1 assembles, and any other value returns the structure to
        // blocks.
        this.mode.withCallback(selected -> {
            if (this.level == null || this.level.isClientSide || this.changing)
                return;
            if (selected == 1)
                this.assemble();
            else
                this.toBlocks();
        });
        behaviours.add(this.mode);
    }

    @Override
    public void setLevel(Level level) {
        // The drives are held as fields rather than placed in the level, so level and state are
        // forwarded to them by hand.
        super.setLevel(level);
        this.yawDrive.setLevel(level);
        this.pitchDrive.setLevel(level);
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        // A final field can only be null before the constructor assigns it, so this skips
        // forwarding during that window.
        if (this.yawDrive != null) {
            this.yawDrive.setBlockState(state);
            this.pitchDrive.setBlockState(state);
        }
    }

    /**
     * Detaches both drives and clears their kinetic data. updateSpeed then makes the kinetic logic
     * resolve them again.
     */
    public void refreshKinetics() {
        for (KineticBlockEntity part : this.getAllKineticBlockEntities()) {
            part.detachKinetics();
            part.clearKineticInformation();
            part.updateSpeed = true;
        }
    }

    /**
     * Drops the cached contraption if its owner or controller no longer match. Otherwise it looks
     * up entityId on the server and adopts the entity only if both match. On a client, with
     * nothing cached, this returns null.
     */
    public AncientTurntableContraption mounted() {
        if (this.mounted != null && (!this.mounted.owner.equals(this.identity) || !this.mounted.controller.equals(this.worldPosition)))
            this.mounted = null;
        if (this.mounted == null && this.entityId != null
                && this.level instanceof ServerLevel level
                && level.getEntity(this.entityId) instanceof AncientTurntableContraption contraption
                && contraption.owner.equals(this.identity)
                && contraption.controller.equals(this.worldPosition))
            this.mounted = contraption;
        return this.mounted;
    }

    /**
     * localPos is relative to this block. The cell behind the mount face maps to the yaw drive,
     * and any of the four side cells maps to the pitch drive. Example: with normal UP, (0,-1,0)
     * gives yaw, (1,0,0) gives pitch, and (0,1,0) gives null.
     */
    @Override
    public KineticBlockEntity getInterfacingBlockEntity(BlockPos localPos) {
        Direction normal = AncientTurntableOrientation.normal(this.getBlockState());
        if (localPos.equals(BlockPos.ZERO.relative(normal.getOpposite())))
            return this.yawDrive;
        return localPos.distManhattan(BlockPos.ZERO) == 1 && localPos.get(normal.getAxis()) == 0
                ? this.pitchDrive : null;
    }

    @Override
    public List<KineticBlockEntity> getAllKineticBlockEntities() {
        return List.of(this.yawDrive, this.pitchDrive);
    }

    public void toggle() {
        if (this.running)
            this.toBlocks();
        else
            this.assemble();
    }

    /**
     * Changes the scroll value without the callback calling assemble or toBlocks again.
     */
    private void select(int next) {
        this.changing = true;
        this.mode.setValue(next);
        this.changing = false;
    }

    /**
     * Does nothing when already running. Each failure sets a message, puts the mode back to BLOCKS
     * and syncs, leaving the world unchanged.
     */
    public void assemble() {
        if (this.level == null || this.level.isClientSide || this.running)
            return;
        this.failure = "";
        BearingContraption structure = new BearingContraption(false,
                AncientTurntableOrientation.normal(this.getBlockState()));
        try {
            if (!structure.assemble(this.level, this.worldPosition)) {
                this.failure = "转台上没有可装配的方块";
                this.select(0);
                this.sendData();
                return;
            }
        } catch (AssemblyException e) {
            this.failure = "无法装配：" + e.getMessage();
            this.select(0);
            this.sendData();
            return;
        }
        // Rejects a structure whose glue reaches back into the turntable block itself, since that
        // block would otherwise be lifted into the contraption.
        if (structure.getBlocks().keySet().stream()
                .anyMatch(local -> local.offset(structure.anchor).equals(this.worldPosition))) {
            this.failure = "强力胶结构连接到了底座";
            this.select(0);
            this.sendData();
            return;
        }
        // Grow the bounds to a cube that covers the structure in any rotation about the pivot
        AABB bounds = structure.bounds;
        Direction normal = AncientTurntableOrientation.normal(this.getBlockState());
        // The pivot sits 0.5625 behind the block centre along the normal. Example: normal UP gives
        // (0.5, -0.0625, 0.5).
        double pivotX = 0.5 - normal.getStepX() * 0.5625;
        double pivotY = 0.5 - normal.getStepY() * 0.5625;
        double pivotZ = 0.5 - normal.getStepZ() * 0.5625;
        // Radius is the distance from the pivot to the farthest corner of the bounds. Example:
        // bounds 0..1 on each axis with the pivot above gives corner (0,1,0), radius sqrt(0.25 +
        // 1.1289 + 0.25) ≈ 1.276, and a cube of half-side ≈ 1.526.
        double radius = 0;
        for (double x : new double[] { bounds.minX, bounds.maxX })
            for (double y : new double[] { bounds.minY, bounds.maxY })
                for (double z : new double[] { bounds.minZ, bounds.maxZ })
                    radius = Math.max(radius, Math.sqrt((x - pivotX) * (x - pivotX)
                            + (y - pivotY) * (y - pivotY) + (z - pivotZ) * (z - pivotZ)));
        structure.bounds = new AABB(pivotX - radius - 0.25, pivotY - radius - 0.25, pivotZ - radius - 0.25,
                pivotX + radius + 0.25, pivotY + radius + 0.25, pivotZ + radius + 0.25);
        AncientTurntableContraption contraption = new AncientTurntableContraption(
                MoreAeroLinks.TURNTABLE_CONTRAPTION.get(), this.level);
        // Controller and owner together are what mounted() checks to recognise this contraption
        // later.
        contraption.setController(this.worldPosition);
        contraption.owner = this.identity;
        contraption.setInstallation(this.getBlockState());
        contraption.setContraption(structure);
        contraption.setInitialOrientation(Direction.SOUTH);
        contraption.startAtInitialYaw();
        contraption.setPos(
                AncientTurntableOrientation.entityPosition(this.getBlockState(), this.worldPosition, contraption.mountOffset));
        // Blocks are removed before the spawn. If the spawn fails, they are placed back at the
        // anchor with no rotation, so the world does not lose them.
        structure.removeBlocksFromWorld(this.level, BlockPos.ZERO);
        if (!this.level.addFreshEntity(contraption)) {
            structure.addBlocksToWorld(this.level, new StructureTransform(
                    AncientTurntableOrientation.anchor(this.getBlockState(), this.worldPosition, 1), 0, 0, 0));
            this.failure = "结构实体生成失败";
            this.select(0);
            this.sendData();
            return;
        }
        // On success the mode is held at STRUCTURE and the angles start at zero. refreshLoad then
        // applies the stress that running now adds.
        this.mounted = contraption;
        this.entityId = contraption.getUUID();
        this.running = true;
        this.select(1);
        this.prevPitch = 0;
        this.prevYaw = 0;
        this.pitch = 0;
        this.yaw = 0;
        this.setChanged();
        this.sendData();
        this.refreshLoad();
    }

    /**
     * Returns false when the structure cannot be placed yet, and true once idle; on a client it
     * returns true without acting. If running but the entity is not found, it keeps STRUCTURE mode
     * and changes nothing.
     */
    public boolean toBlocks() {
        if (this.level == null || this.level.isClientSide)
            return true;
        AncientTurntableContraption mounted = this.mounted();
        if (this.running && mounted == null) {
            this.failure = "等待结构所在区块加载";
            this.select(1);
            return false;
        }
        if (mounted != null) {
            // Every target cell must be loaded and replaceable before anything is placed. One
            // blocked cell aborts the whole disassembly and keeps the mode at STRUCTURE.
            for (BlockPos local : mounted.getContraption().getBlocks().keySet()) {
                BlockPos current = local.offset(
                        AncientTurntableOrientation.anchor(this.getBlockState(),
                                this.worldPosition, mounted.mountOffset));
                if (!this.level.hasChunkAt(current) || !this.level.getBlockState(current).canBeReplaced()) {
                    this.failure = "还原位置被占用，无法方块化";
                    this.select(1);
                    this.sendData();
                    return false;
                }
            }
            // Zeroes the contraption's angles just before it disassembles.
            mounted.pitch = 0;
            mounted.yaw = 0;
            mounted.disassemble();
        }
        this.mounted = null;
        this.entityId = null;
        this.running = false;
        this.prevPitch = 0;
        this.prevYaw = 0;
        this.pitch = 0;
        this.yaw = 0;
        this.failure = "";
        this.select(0);
        this.setChanged();
        this.sendData();
        this.refreshLoad();
        return true;
    }

    /**
     * Sends each networked drive's current stress to its network, so the load changes as running
     * flips.
     */
    private void refreshLoad() {
        for (KineticBlockEntity part : this.getAllKineticBlockEntities())
            if (part.hasNetwork())
                part.getOrCreateNetwork().updateStressFor(part, part.calculateStressApplied());
    }

    @Override
    public void tick() {
        // Clear a leftover upper half while idle
        if (this.level != null && !this.level.isClientSide && !this.running) {
            BlockState above = this.level.getBlockState(this.worldPosition.above());
            if (above.is(MoreAeroLinks.TURNTABLE.get())
                    && above.getValue(AncientTurntableBlock.HALF) == DoubleBlockHalf.UPPER)
                this.level.setBlock(this.worldPosition.above(), Blocks.AIR.defaultBlockState(), 66);
        }
        if (this.refreshAfterMove && this.level != null && !this.level.isClientSide) {
            this.refreshAfterMove = false;
            this.refreshKinetics();
        }
        super.tick();
        this.yawDrive.tick();
        this.pitchDrive.tick();
        this.prevYaw = this.yaw;
        this.prevPitch = this.pitch;
        // While running, clients advance their own angles from the same drive speeds, so rendering
        // moves between server syncs; read() later overwrites them with server values.
        if (this.level.isClientSide) {
            if (this.running) {
                this.yaw = Mth.wrapDegrees(this.yaw + this.yawDrive.step());
                this.pitch = Mth.clamp(this.pitch + this.pitchDrive.step(), -90, 90);
            }
            return;
        }
        AncientTurntableContraption mounted = this.mounted();
        // The stored entity exists but has another controller. This block takes a new identity so
        // it never re-adopts that entity, and it returns to idle without touching it.
        if (mounted == null && this.entityId != null && this.level instanceof ServerLevel level
                && level.getEntity(this.entityId) instanceof AncientTurntableContraption contraption
                && !contraption.controller.equals(this.worldPosition)) {
            this.identity = UUID.randomUUID();
            this.entityId = null;
            this.running = false;
            this.select(0);
            this.setChanged();
            this.sendData();
            return;
        }
        // The contraption is gone, so the state returns to idle without placing any blocks.
        if (mounted != null && !mounted.isAlive()) {
            this.mounted = null;
            this.entityId = null;
            this.running = false;
            this.select(0);
            this.sendData();
            return;
        }
        if (!this.running) {
            // Idle while the mode says STRUCTURE: assembly is retried on every 20th game tick.
            if (this.mode.getValue() == 1 && this.level.getGameTime() % 20L == 0)
                this.assemble();
            return;
        }
        // Running but the entity is not found: the angles stay frozen until it is.
        if (mounted == null)
            return;
        // Returning to BLOCKS disassembles. If that fails, toBlocks sets the mode back to
        // STRUCTURE.
        if (this.mode.getValue() == 0) {
            this.toBlocks();
            return;
        }
        // While stalled the angles hold, but they and the position are still written to the entity
        // every tick.
        if (!mounted.isStalled()) {
            this.yaw = Mth.wrapDegrees(this.yaw + this.yawDrive.step());
            this.pitch = Mth.clamp(this.pitch + this.pitchDrive.step(), -90, 90);
        }
        mounted.yaw = this.yaw;
        mounted.pitch = this.pitch;
        mounted.setPos(
                AncientTurntableOrientation.entityPosition(this.getBlockState(), this.worldPosition, mounted.mountOffset));
        if (this.level.getGameTime() % 5L == 0) {
            this.setChanged();
            this.sendData();
        }
    }

    /**
     * Returns the platform's extra height in blocks for a pitch in degrees. Examples: 0° gives
     * support 14.5 and lift 0; 45° gives support ≈ 8.99 and lift ≈ 0.082; 90° gives support 7 and
     * lift 3.3/16 ≈ 0.206.
     */
    public static float lift(float pitch) {
        double radians = pitch * Math.PI / 180;
        double support = 15 - 0.5 * Math.abs(Math.cos(radians)) - 8 * Math.abs(Math.sin(radians));
        return (float) Math.max(0, 10.3 - support) / 16;
    }

    /**
     * JOML post-multiplies, so a vertex first drops 0.9375 to the hinge, tilts by pitch about X,
     * rises by 0.9375 plus lift, then turns about Y by yaw minus pitchSide.
     */
    public static Matrix4f platformMatrix(float yaw, float pitchSide, float pitch) {
        return new Matrix4f()
                .rotateY(yaw * Mth.PI / 180).rotateY(-pitchSide * Mth.PI / 180)
                .translate(0, 0.9375f + lift(pitch), 0).rotateX(pitch * Mth.PI / 180)
                .translate(0, -0.9375f, 0);
    }

    /**
     * rotLerp follows the short way across ±180. Example: prev 170, yaw -170 at delta 0.5 gives
     * 180, not 0.
     */
    public float yaw(float delta) { return Mth.rotLerp(delta, this.prevYaw, this.yaw); }

    public float pitch(float delta) { return Mth.lerp(delta, this.prevPitch, this.pitch); }

    @Override
    protected AABB createRenderBoundingBox() { return new AABB(this.worldPosition).inflate(3); }

    /**
     * Disassembles only when no contraption is found or this block is its controller; the drives
     * are always removed.
     */
    @Override
    public void remove() {
        if (this.level != null && !this.level.isClientSide) {
            AncientTurntableContraption mounted = this.mounted();
            if (mounted == null || mounted.controller.equals(this.worldPosition))
                this.toBlocks();
        }
        this.yawDrive.remove();
        this.pitchDrive.remove();
        super.remove();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putUUID("AncientTurntableIdentity", this.identity);
        if (this.entityId != null)
            tag.putUUID("AncientMountedIdentity", this.entityId);
        tag.putBoolean("Running", this.running);
        tag.putFloat("Yaw", this.yaw);
        tag.putFloat("Pitch", this.pitch);
        tag.putString("Failure", this.failure);
        CompoundTag yawTag = new CompoundTag();
        this.yawDrive.saveAdditional(yawTag, registries);
        tag.put("YawDrive", yawTag);
        CompoundTag pitchTag = new CompoundTag();
        this.pitchDrive.saveAdditional(pitchTag, registries);
        tag.put("PitchDrive", pitchTag);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (tag.hasUUID("AncientTurntableIdentity"))
            this.identity = tag.getUUID("AncientTurntableIdentity");
        this.entityId = tag.hasUUID("AncientMountedIdentity") ? tag.getUUID("AncientMountedIdentity") : null;
        this.running = tag.getBoolean("Running");
        // Old angles become prev before the new ones load, so clients interpolate from the last
        // value to the synced one.
        this.prevYaw = this.yaw;
        this.yaw = tag.getFloat("Yaw");
        this.prevPitch = this.pitch;
        this.pitch = tag.getFloat("Pitch");
        this.failure = tag.getString("Failure");
        // Client packets go through readClient; saved data goes through loadWithComponents.
        if (clientPacket) {
            this.yawDrive.readClient(tag.getCompound("YawDrive"), registries);
            this.pitchDrive.readClient(tag.getCompound("PitchDrive"), registries);
        } else {
            this.yawDrive.loadWithComponents(tag.getCompound("YawDrive"), registries);
            this.pitchDrive.loadWithComponents(tag.getCompound("PitchDrive"), registries);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        // Returns true whenever a failure line is added, even if the superclass added nothing.
        boolean added = super.addToGoggleTooltip(tooltip, sneaking);
        if (this.failure.isEmpty())
            return added;
        tooltip.add(Component.literal(this.failure).withStyle(ChatFormatting.RED));
        return true;
    }

    @Override
    public boolean isAttachedTo(AbstractContraptionEntity contraption) { return this.mounted() == contraption; }

    @Override
    public void attach(PitchOrientedContraptionEntity contraption) {
        if (contraption instanceof AncientTurntableContraption mounted
                && mounted.owner.equals(this.identity)) {
            this.mounted = mounted;
            this.entityId = mounted.getUUID();
            this.running = true;
            mounted.yaw = this.yaw;
            mounted.pitch = this.pitch;
        }
    }

    @Override
    public void onStall() { this.sendData(); }

    @Override
    public void disassemble() { this.toBlocks(); }

    @Override
    public Vec3 getDismountPositionForContraption(PitchOrientedContraptionEntity contraption) {
        return Vec3.atCenterOf(
                AncientTurntableOrientation.anchor(this.getBlockState(), this.worldPosition, 3));
    }

    @Override
    public BlockState getControllerState() { return this.getBlockState(); }

    @Override
    public ResourceLocation getTypeId() {
        return ResourceLocation.fromNamespaceAndPath("more_aero_links", "ancient_sandstone_turntable");
    }

    @Override
    public BlockPos getControllerBlockPos() { return this.worldPosition; }

    /**
     * Assembles only when idle; a running turntable ignores the request.
     */
    @Override
    public void markForReassembly() { if (!this.running) this.assemble(); }

    /**
     * The turntable entity itself always gets 0, so only its drives carry rotation. If either side
     * is a drive that rejects the other, the result is 0. Otherwise the drive's factor applies.
     * Examples: yaw drive to the shaft behind gives 1, pitch drive to a side small cog gives -1,
     * and two plain blocks give 1.
     */
    public static float rotationModifier(KineticBlockEntity from, KineticBlockEntity to) {
        if (from instanceof AncientTurntableEntity || to instanceof AncientTurntableEntity)
            return 0;
        float source = from instanceof Drive drive ? drive.connectionTo(to) : 1;
        float target = to instanceof Drive drive ? drive.connectionTo(from) : 1;
        return source == 0 || target == 0 ? 0 : from instanceof Drive ? source : target;
    }

    /**
     * limit -1 means no angle cap; any value of zero or more is the angle still allowed in this
     * sequenced turn.
     */
    public final class Drive extends KineticBlockEntity {
        final boolean tilt;
        double limit = -1;

        Drive(BlockPos pos, BlockState state, boolean tilt) {
            super(MoreAeroLinks.TURNTABLE_ENTITY.get(), pos, state);
            this.tilt = tilt;
        }

        @Override
        public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        }

        @Override
        public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
            if (!this.tilt)
                return List.of(this.worldPosition.relative(AncientTurntableOrientation.normal(state).getOpposite()));
            return Arrays.stream(Direction.values())
                    .filter(face -> face.getAxis() != AncientTurntableOrientation.normal(state).getAxis())
                    .map(this.worldPosition::relative).toList();
        }

        /**
         * The other block must rotate about the normal's axis. The yaw drive then accepts a shaft
         * directly behind it pointing toward this block, with factor 1. The pitch drive accepts a
         * small cog in a side cell, with factor -1, which reverses direction.
         */
        public float connectionTo(KineticBlockEntity other) {
            Direction normal = AncientTurntableOrientation.normal(this.getBlockState());
            BlockPos offset = other.getBlockPos().subtract(this.worldPosition);
            BlockState otherState = other.getBlockState();
            if (!(otherState.getBlock() instanceof IRotate rotate)
                    || rotate.getRotationAxis(otherState) != normal.getAxis())
                return 0;
            if (!this.tilt)
                return offset.equals(BlockPos.ZERO.relative(normal.getOpposite()))
                        && rotate.hasShaftTowards(this.level, other.getBlockPos(),
                        otherState, normal) ? 1 : 0;
            return offset.distManhattan(BlockPos.ZERO) == 1 && offset.get(normal.getAxis()) == 0
                    && ICogWheel.isSmallCog(otherState) ? -1 : 0;
        }

        @Override
        public float calculateStressApplied() {
            // Each drive applies 4 per contraption block with a floor of 8, and 0 when idle.
            // Example: 5 blocks give 20, and 1 block gives 8.
            this.lastStressApplied = AncientTurntableEntity.this.running
                    ? Math.max(8, AncientTurntableEntity.this.mounted() == null ? 8 : AncientTurntableEntity.this.mounted.getContraption().getBlocks().size() * 4)
                    : 0;
            return this.lastStressApplied;
        }

        @Override
        public void sendData() {
            // Forwarded so the drives sync and save through the owning block entity.
            AncientTurntableEntity.this.sendData();
        }

        @Override
        public void setChanged() {
            AncientTurntableEntity.this.setChanged();
        }

        @Override
        public void onSpeedChanged(float previous) {
            super.onSpeedChanged(previous);
            // Any speed change clears the cap. A sequencer TURN_ANGLE step sets a new cap from the
            // theoretical speed.
            this.limit = -1;
            if (this.sequenceContext != null
                    && this.sequenceContext.instruction() == SequencerInstructions.TURN_ANGLE)
                this.limit = this.sequenceContext.getEffectiveValue(this.getTheoreticalSpeed());
        }

        public float step() {
            // 0.3 = 360 / (60 × 20) turns rpm into degrees per tick; the sign follows the normal's
            // axis direction. Example: 32 rpm gives 9.6 per tick, and -9.6 with the normal DOWN.
            float value = this.getSpeed() * 0.3f
                    * AncientTurntableOrientation.normal(this.getBlockState()).getAxisDirection().getStep();
            // A sequenced turn caps the total remaining angle
            if (this.limit >= 0) {
                value = (float) Mth.clamp(value, -this.limit, this.limit);
                this.limit = Math.max(0, this.limit - Math.abs(value));
            }
            return value;
        }

        @Override
        protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.write(tag, registries, clientPacket);
            tag.putDouble("AngleLimit", this.limit);
        }

        @Override
        protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.read(tag, registries, clientPacket);
            this.limit = tag.contains("AngleLimit") ? tag.getDouble("AngleLimit") : -1;
        }
    }

    /**
     * The ordinal order must stay BLOCKS then STRUCTURE, because the code compares mode values 0
     * and 1. The key becomes, for example, more_aero_links.turntable.mode.structure.
     */
    public enum StateMode implements INamedIconOptions {
        BLOCKS(AllIcons.I_ROTATE_PLACE), STRUCTURE(AllIcons.I_ROTATE_NEVER_PLACE);
        final AllIcons icon;
        StateMode(AllIcons icon) { this.icon = icon; }
        @Override
        public AllIcons getIcon() { return this.icon; }
        @Override
        public String getTranslationKey() {
            return "more_aero_links.turntable.mode." + this.name().toLowerCase(Locale.ROOT);
        }
    }
}
