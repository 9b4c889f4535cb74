// Stand-in for Minecraft's Entity: only what More Aero Links calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    /**
     * Fixed at the type's size; the game resizes entities by pose, such as when crouching.
     */
    private final EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision, noPhysics, hasImpulse, hurtMarked;
    public int tickCount, invulnerableTime;
    public float fallDistance;
    private RemovalReason removalReason;
    private boolean shiftKeyDown, sprinting, noGravity;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level; this.dimensions = type.getDimensions();
        setPos(0, 0, 0);
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        entityData = b.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    /**
     * The game only stores the new id. Here an entity the level finds under its old id is removed
     * and added again under the new one.
     */
    public void setId(int id) { if (level != null && level.getEntity(this.id) == this) { level.removeEntity(this); this.id = id; level.addFreshEntity(this); } else this.id = id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public void onAddedToLevel() {}
    public RandomSource getRandom() { return random; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return level.damageSources(); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public BlockPos blockPosition() { return blockPosition; }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void moveTo(Vec3 p) { moveTo(p.x, p.y, p.z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    /**
     * The same object moves between levels and the relative set is ignored. For another level the
     * game moves a new copy of the entity.
     */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (to != level) { if (level != null) level.removeEntity(this); to.addFreshEntity(this); }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 v) { setDeltaMovement(deltaMovement.add(v)); }
    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); hasImpulse = true; }
    public Vec3 getPosition(float partial) { return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ())); }
    public float getYRot() { return yRot; }
    public void setYRot(float r) { if (Float.isFinite(r)) yRot = r; }
    public float getXRot() { return xRot; }
    /**
     * Unlike the game's setter, this clamps the angle: 100 becomes 90, and -270 (remainder -270)
     * becomes -90.
     */
    public void setXRot(float r) { if (Float.isFinite(r)) xRot = Math.clamp(r % 360f, -90f, 90f); }
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }
    public float getViewYRot(float partial) { return partial == 1f ? yRot : Mth.lerp(partial, yRotO, yRot); }
    public float getViewXRot(float partial) { return partial == 1f ? xRot : Mth.lerp(partial, xRotO, xRot); }
    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.DEG_TO_RAD, y = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }
    public Vec3 getViewVector(float partial) { return calculateViewVector(getViewXRot(partial), getViewYRot(partial)); }
    public Vec3 getLookAngle() { return getViewVector(1f); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partial) { return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()) + getEyeHeight(), Mth.lerp(partial, zo, getZ())); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB b) { bb = b; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean g) { onGround = g; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }

    /**
     * There is no step-up onto low blocks, and X is always resolved before Z, where the game takes
     * the larger horizontal axis first.
     */
    public void move(MoverType mover, Vec3 motion) {
        if (noPhysics) { setPos(position.add(motion)); return; }
        Vec3 allowed = collide(motion);
        setPos(position.add(allowed));
        horizontalCollision = !Mth.equal(motion.x, allowed.x) || !Mth.equal(motion.z, allowed.z);
        verticalCollision = motion.y != allowed.y;
        boolean landed = verticalCollision && motion.y < 0;
        setOnGround(landed);
        if (landed) {
            if (fallDistance > 0) { BlockState below = level.getBlockState(getOnPos()); below.getBlock().fallOn(level, below, getOnPos(), this, fallDistance); }
            resetFallDistance();
        } else if (allowed.y < 0) fallDistance -= (float) allowed.y;
        if (horizontalCollision || verticalCollision) setDeltaMovement(allowed.x != motion.x ? 0 : deltaMovement.x, allowed.y != motion.y ? 0 : deltaMovement.y, allowed.z != motion.z ? 0 : deltaMovement.z);
    }
    private Vec3 collide(Vec3 m) {
        List<AABB> boxes = new ArrayList<>();
        AABB area = bb.expandTowards(m).inflate(1e-7);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1, area.minZ), BlockPos.containing(area.maxX, area.maxY, area.maxZ)))
            for (AABB b : level.getBlockState(p).getCollisionShape(level, p, CollisionContext.of(this)).toAabbs()) boxes.add(b.move(p));
        AABB box = bb;
        double dy = m.y, dx = m.x, dz = m.z;
        for (AABB b : boxes) dy = clipAxis(1, box, b, dy);
        box = box.move(0, dy, 0);
        for (AABB b : boxes) dx = clipAxis(0, box, b, dx);
        box = box.move(dx, 0, 0);
        for (AABB b : boxes) dz = clipAxis(2, box, b, dz);
        return new Vec3(dx, dy, dz);
    }
    private static double clipAxis(int axis, AABB me, AABB o, double d) {
        boolean overlapX = me.maxX > o.minX + 1e-7 && me.minX < o.maxX - 1e-7, overlapY = me.maxY > o.minY + 1e-7 && me.minY < o.maxY - 1e-7, overlapZ = me.maxZ > o.minZ + 1e-7 && me.minZ < o.maxZ - 1e-7;
        if (axis == 0 && overlapY && overlapZ) return d > 0 && me.maxX <= o.minX + 1e-7 ? Math.min(d, o.minX - me.maxX) : d < 0 && me.minX >= o.maxX - 1e-7 ? Math.max(d, o.maxX - me.minX) : d;
        if (axis == 1 && overlapX && overlapZ) return d > 0 && me.maxY <= o.minY + 1e-7 ? Math.min(d, o.minY - me.maxY) : d < 0 && me.minY >= o.maxY - 1e-7 ? Math.max(d, o.maxY - me.minY) : d;
        if (axis == 2 && overlapX && overlapY) return d > 0 && me.maxZ <= o.minZ + 1e-7 ? Math.min(d, o.minZ - me.maxZ) : d < 0 && me.minZ >= o.maxZ - 1e-7 ? Math.max(d, o.maxZ - me.minZ) : d;
        return d;
    }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    public void tick() { baseTick(); }
    /**
     * Only counts down invulnerableTime; the game's version also handles fire, fluids and portals.
     */
    public void baseTick() { if (invulnerableTime > 0) invulnerableTime--; }
    /**
     * Unlike the game's base version, this never sets hurtMarked.
     */
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Only removal counts; the game also honours the invulnerable flag, fire immunity and
     * fall-immune types.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Riding ends for every reason, unloading included; the game ends it only for reasons that
     * destroy the entity.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (level != null) level.removeEntity(this);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isDescending() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public void playSound(SoundEvent sound, float volume, float pitch) { if (level != null) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean startRiding(Entity v) { return startRiding(v, false); }
    /**
     * The force flag is ignored, and unlike the game there is no canRide or passenger-capacity
     * check and no mount event.
     */
    public boolean startRiding(Entity v, boolean force) {
        if (v == this || v == vehicle) return false;
        stopRiding();
        vehicle = v; v.passengers.add(this);
        return true;
    }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }

    public Component getName() { return getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    /**
     * This saves only position, motion, rotation, fall state, UUID and NeoForge data; the game
     * writes many more fields, such as air, fire and invulnerability.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag(); pos.add(DoubleTag.valueOf(getX())); pos.add(DoubleTag.valueOf(getY())); pos.add(DoubleTag.valueOf(getZ()));
        ListTag motion = new ListTag(); motion.add(DoubleTag.valueOf(deltaMovement.x)); motion.add(DoubleTag.valueOf(deltaMovement.y)); motion.add(DoubleTag.valueOf(deltaMovement.z));
        ListTag rot = new ListTag(); rot.add(FloatTag.valueOf(yRot)); rot.add(FloatTag.valueOf(xRot));
        tag.put("Pos", pos); tag.put("Motion", motion); tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance); tag.putBoolean("OnGround", onGround); tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6), motion = tag.getList("Motion", 6), rot = tag.getList("Rotation", 5);
        // Unlike the game, motion above 10 on an axis is kept rather than zeroed, and positions
        // are not checked to be finite.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rot.size() == 2) { setYRot(rot.getFloat(0)); setXRot(rot.getFloat(1)); }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance"); onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + " @ " + position + "]"; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
