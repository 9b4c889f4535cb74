/*
 * Runs a three-block laser that is fed with redstone. The base block entity holds five ammo slots
 * and reads redstone power from its sides. On the server it steps a PioneerCycle every tick, and
 * when it is powered and idle it spends one ammo item to start a shot. During the beam and pulse
 * phases it traces a ray from the muzzle, broadcasts the beam and damages living entities along
 * it. Clients advance the same cycle from the synced NBT to drive effects, and the muzzle point
 * and axis are moved into world space when the laser sits on a sub-level.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.PioneerEffects;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.joml.Vector3d;

/**
 * The base block (part 0) owns this entity; parts 1 and 2 are stacked along FACING and must match
 * before any server tick acts.
 */
public final class PioneerLaserEntity extends BlockEntity implements MenuProvider {
    public final PioneerCycle cycle = new PioneerCycle();
    public int signal;
    public int activeSlot = -1;
    public double beamLength;
    /**
     * True only while ammo is read from NBT, so content-change callbacks skip the glow and sync
     * updates.
     */
    private boolean loading;
    /**
     * A new value is made for every shot and sent with each beam packet, so clients can tell one
     * shot from the next.
     */
    public UUID shotId = UUID.randomUUID();
    /**
     * While set, the server tick and part repair do nothing.
     */
    public boolean transferring;

    public Direction top() {
        return getBlockState().getValue(PioneerLaserBlock.FACING);
    }
    /**
     * Both upper positions are checked before anything is placed, so a blocked or unloaded spot
     * leaves the structure untouched instead of half rebuilt. Matching parts are kept, and air is
     * filled with the base state with its PART changed. The result is whatever complete() reports
     * afterwards.
     */
    public boolean repairMissingParts() {
        if (level == null || level.isClientSide || transferring) return false;
        BlockState original = getBlockState();
        for (int part = 1; part <= 2; part++) {
            BlockPos position = worldPosition.relative(top(), part);
            if (!level.hasChunkAt(position) || level.isOutsideBuildHeight(position)) return false;
            BlockState state = level.getBlockState(position);
            if (!state.isAir() && (!state.is(MoreAeroLinks.LASER.get()) ||
                    state.getValue(PioneerLaserBlock.PART) != part || state.getValue(PioneerLaserBlock.FACING) != top()))
                return false;
        }
        for (int part = 1; part <= 2; part++) {
            BlockPos position = worldPosition.relative(top(), part);
            if (level.getBlockState(position).isAir())
                level.setBlock(position, original.setValue(PioneerLaserBlock.PART, part), Block.UPDATE_ALL);
        }
        return complete();
    }

    /**
     * Five slots that accept only redstone dust and redstone blocks. Any change marks the entity
     * dirty and, on the server outside loading, refreshes the glow and pushes a client update.
     */
    public final ItemStackHandler ammo = new ItemStackHandler(5) {
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(Items.REDSTONE) || stack.is(Items.REDSTONE_BLOCK);
        }
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            if (!loading && level != null && !level.isClientSide) { updateGlow(); sync(); }
        }
    };

    public PioneerLaserEntity(BlockPos position, BlockState state) {
        super(MoreAeroLinks.LASER_ENTITY.get(), position, state);
    }

    /**
     * Returns the lowest non-empty slot that holds valid ammo, or -1, so shots consume slots from
     * 0 upward.
     */
    public int firstAmmo() {
        for (int i = 0; i < 5; i++)
            if (!ammo.getStackInSlot(i).isEmpty() && ammo.isItemValid(i, ammo.getStackInSlot(i))) return i;
        return -1;
    }
    /**
     * Total item count over all slots, shown through the menu.
     */
    public int count() {
        int amount = 0;
        for (int i = 0; i < 5; i++) amount += ammo.getStackInSlot(i).getCount();
        return amount;
    }
    public int filled() {
        int slots = 0;
        for (int i = 0; i < 5; i++) if (!ammo.getStackInSlot(i).isEmpty()) slots++;
        return slots;
    }
    /**
     * True only when positions 0, 1 and 2 along top() all hold this laser block, each with the
     * matching PART index and the same facing.
     */
    public boolean complete() {
        if (level == null) return false;
        for (int part = 0; part < 3; part++) {
            BlockState state = level.getBlockState(worldPosition.relative(top(), part));
            if (!state.is(MoreAeroLinks.LASER.get()) || state.getValue(PioneerLaserBlock.PART) != part
                    || state.getValue(PioneerLaserBlock.FACING) != top()) return false;
        }
        return true;
    }
    // Muzzle point, moved into world space when the laser sits on a sub-level
    public Vec3 origin() {
        // The muzzle sits 2.11 blocks from the base centre along top(); for a base at (10, 64, 10)
        // facing up that is (10.5, 66.61, 10.5) before any pose is applied.
        Direction top = top();
        var position = new Vector3d(worldPosition.getX() + 0.5 + top.getStepX() * 2.11,
                worldPosition.getY() + 0.5 + top.getStepY() * 2.11, worldPosition.getZ() + 0.5 + top.getStepZ() * 2.11);
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(worldPosition));
        if (plot != null) plot.getSubLevel().logicalPose().transformPosition(position);
        return new Vec3(position.x, position.y, position.z);
    }
    /**
     * Unit firing direction: the facing vector, rotated by the sub-level orientation when the base
     * chunk belongs to a plot, then normalised.
     */
    public Vec3 axis() {
        Direction top = top();
        var direction = new Vector3d(top.getStepX(), top.getStepY(), top.getStepZ());
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(worldPosition));
        if (plot != null) plot.getSubLevel().logicalPose().orientation().transform(direction);
        return new Vec3(direction.x, direction.y, direction.z).normalize();
    }
    /**
     * Flags the block for a client update, which sends the packet built by getUpdatePacket.
     */
    private void sync() {
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }
    private void sound(SoundEvent sound, float volume, float pitch) {
        Vec3 origin = origin();
        level.playSound(null, origin.x, origin.y, origin.z, sound, SoundSource.BLOCKS, volume, pitch);
    }
    /**
     * Takes the strongest signal from the four neighbours off the facing axis; a laser facing up
     * reads north, south, east and west and ignores the blocks above and below.
     */
    private int readSignal() {
        int strongest = 0;
        for (Direction direction : Direction.values()) {
            if (direction.getAxis() == top().getAxis()) continue;
            strongest = Math.max(strongest, level.getSignal(worldPosition.relative(direction), direction));
        }
        return strongest;
    }
    /**
     * Light level for all three parts is 15 in BEAM, 12 in CHARGE and 6 in PULSE. Otherwise it is
     * 12 with a redstone block as first ammo, 6 with dust and 0 when empty. Only parts whose GLOW
     * differs are rewritten.
     */
    private void updateGlow() {
        int ammoSlot = firstAmmo();
        int glow = cycle.phase == PioneerCycle.BEAM ? 15 : cycle.phase == PioneerCycle.CHARGE ? 12 : cycle.phase == PioneerCycle.PULSE ? 6 :
                ammoSlot < 0 ? 0 : ammo.getStackInSlot(ammoSlot).is(Items.REDSTONE_BLOCK) ? 12 : 6;
        for (int part = 0; part < 3; part++) {
            BlockPos position = worldPosition.relative(top(), part);
            BlockState state = level.getBlockState(position);
            if (state.is(MoreAeroLinks.LASER.get()) && state.getValue(PioneerLaserBlock.GLOW) != glow)
                level.setBlock(position, state.setValue(PioneerLaserBlock.GLOW, glow), Block.UPDATE_CLIENTS);
        }
    }

    public static void tick(Level level, BlockPos position, BlockState state, PioneerLaserEntity cannon) {
        cannon.tick();
    }
    /**
     * Clients only advance their copy of the cycle and play effects. The server needs a complete
     * structure that is not transferring, and collects a changed flag so saving, glow and sync
     * happen at most once per tick.
     */
    public void tick() {
        if (level == null) return;
        if (level.isClientSide) { cycle.advance(); PioneerEffects.tick(this); return; }
        if (transferring || !complete()) return;
        int oldSignal = signal; signal = readSignal();
        boolean changed = oldSignal != signal;
        int oldPhase = cycle.phase;
        changed |= cycle.advance();
        if (oldPhase == PioneerCycle.CHARGE && cycle.phase == PioneerCycle.BEAM)
            sound(MoreAeroLinks.LASER_BEAM_SOUND.get(), 1.4f, 1f);
        // This reset runs before a new shot can start, so a shot begun in the same tick keeps its
        // fresh activeSlot.
        if (oldPhase != PioneerCycle.IDLE && cycle.phase == PioneerCycle.IDLE) { beamLength = 0; activeSlot = -1; }
        // A new shot needs power and an idle cycle. A redstone block starts it with begin(true)
        // and dust with begin(false), and one item is consumed.
        if (signal > 0 && cycle.phase == PioneerCycle.IDLE) {
            int slot = firstAmmo();
            if (slot >= 0) {
                activeSlot = slot; shotId = UUID.randomUUID(); boolean burst = ammo.getStackInSlot(slot).is(Items.REDSTONE_BLOCK);
                cycle.begin(burst); ammo.extractItem(slot, 1, false); changed = true;
                sound(burst ? MoreAeroLinks.LASER_CHARGE_SOUND.get() : MoreAeroLinks.LASER_PULSE_SOUND.get(),
                        burst ? 1f : 0.7f, 1f);
            }
        }
        // A beam is traced every tick but deals damage only when age is a multiple of 5; a pulse
        // is traced and deals damage once, at age 0.
        if (cycle.phase == PioneerCycle.BEAM) { fire(cycle.age % 5 == 0, true); changed = true; }
        else if (cycle.phase == PioneerCycle.PULSE && cycle.age == 0) { fire(true, false); changed = true; }
        if (changed) { setChanged(); updateGlow(); sync(); }
    }
    /**
     * Traces from the muzzle up to the configured range and ends at the point AbyssRay reports.
     * The beam is sent to clients even when damage is off, and a beam shorter than 1e-5 hurts
     * nothing.
     */
    private void fire(boolean damage, boolean heavy) {
        Vec3 start = origin();
        Vec3 end = AbyssRay.clip(level, start, start.add(axis().scale(PioneerConfig.RANGE.get())), null).getLocation();
        beamLength = start.distanceTo(end);
        PioneerNetwork.beam((ServerLevel) level, new PioneerNetwork.Beam(shotId, start, axis(), beamLength, cycle.phase, cycle.age));
        if (!damage || beamLength < 1e-5) return;
        double radius = heavy ? 0.35 : 0.125;
        // The box spanning start to end gives a coarse candidate list. The removeIf then keeps
        // only entities whose inflated box the segment crosses or that enclose the muzzle.
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(radius),
                entity -> entity.isAlive() && !entity.isSpectator());
        entities.removeIf(entity -> !entity.getBoundingBox().inflate(radius).contains(start) &&
                entity.getBoundingBox().inflate(radius).clip(start, end).isEmpty());
        // Nearest first, so a pulse's single hit lands on the closest entity.
        entities.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(start)));
        ResourceKey<DamageType> damageType = ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("more_aero_links", "pioneer_laser"));
        DamageSource source = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(damageType), start);
        for (LivingEntity entity : entities) {
            Optional<Vec3> clip = entity.getBoundingBox().inflate(radius).clip(start, end);
            if (!entity.getBoundingBox().inflate(radius).contains(start) && clip.isEmpty()) continue;
            // Wither is added only when hurt reports that the damage applied: 80 ticks for a beam
            // and 40 for a pulse.
            if (entity.hurt(source, (heavy ? PioneerConfig.BEAM_DAMAGE : PioneerConfig.POWDER_DAMAGE).get().floatValue()))
                entity.addEffect(new MobEffectInstance(MobEffects.WITHER, heavy ? 80 : 40, 0));
            // A pulse only hits the nearest target
            if (!heavy) break;
        }
    }

    @Override public Component getDisplayName() { return Component.translatable("block.more_aero_links.pioneer_laser"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new PioneerLaserMenu(id, inventory, this);
    }
    /**
     * Cycle and firing state are saved with the ammo, so the update tag carries them to clients as
     * well.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Ammo", ammo.serializeNBT(registries)); tag.putUUID("PioneerShot", shotId);
        tag.putInt("Phase", cycle.phase); tag.putInt("Age", cycle.age); tag.putInt("Mode", cycle.mode);
        tag.putInt("Signal", signal); tag.putInt("ActiveSlot", activeSlot); tag.putDouble("BeamLength", beamLength);
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.hasUUID("PioneerShot")) shotId = tag.getUUID("PioneerShot");
        // Set around deserialization so onContentsChanged skips world writes and packets; the
        // finally block clears it even if reading throws.
        loading = true;
        try { ammo.deserializeNBT(registries, tag.getCompound("Ammo")); }
        finally { loading = false; }
        // Loaded values are clamped into their ranges; a stored Phase of 9 becomes 4 and an
        // ActiveSlot of 7 becomes 4.
        cycle.phase = Math.clamp(tag.getInt("Phase"), 0, 4); cycle.age = Math.clamp(tag.getInt("Age"), 0, 20);
        cycle.mode = Math.clamp(tag.getInt("Mode"), 0, 2);
        signal = Math.clamp(tag.getInt("Signal"), 0, 15); activeSlot = Math.clamp(tag.getInt("ActiveSlot"), -1, 4);
        beamLength = Math.clamp(tag.getDouble("BeamLength"), 0.0, 256.0);
    }
    /**
     * The full saved state is the client update payload, which is how clients get the cycle they
     * advance in tick.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
