/*
 * Holds a radar's server state and syncs it to clients: a mode, a navigation target, one Gaze
 * slot, six per-face redstone levels and a map of tracked contacts. In mode 0, tick recomputes
 * outputs from the horizontal heading to the target in the radar's own frame, and in mode 1 it
 * runs scan every five ticks to sweep a rotating sector for living entities. The block reads
 * outputs, the menu reads snapshot, and write and read persist mode, target and Gaze; contacts are
 * never saved.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import dev.simulated_team.simulated.util.SimMathUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.joml.Quaterniond;

/** Radar block entity. Mode 0 drives redstone toward a navigation target;
 * mode 1 sweeps for living entities and tracks them as contacts. */
public final class PioneerRadarEntity extends SmartBlockEntity implements MenuProvider
{
    /**
     * RANGE is the search radius in blocks, and is reused as the contact cap and the maximum name
     * length kept per contact.
     */
    public static final int RANGE = 256;
    /**
     * One full sweep takes SWEEP ticks; with a scan every SWEEP / 16 = 5 ticks, each scan covers
     * one sixteenth of a turn.
     */
    public static final int SWEEP = 80;

    /** A tracked entity with its last seen position and game time. */
    public record Contact(UUID id, int entity, String name, double x, double y, double z, long seen) {}

    public final Map<UUID, Contact> contacts = new LinkedHashMap<>();
    /**
     * Indexed by Direction ordinal, each value 0 to 15; the array is overwritten in place, never
     * replaced.
     */
    public final int[] outputs = new int[6];
    public int mode;
    public int scanTicks;
    public boolean navigation;
    public boolean transferring;
    public double navX;
    public double navZ;

    public final ItemStackHandler gaze = new ItemStackHandler(1)
    {
        @Override
        public int getSlotLimit(int slot)
        {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack)
        {
            // Gaze is accepted only in mode 1, which is why setMode hands it back to the player on
            // a switch to mode 0.
            return mode == 1 && stack.is(MoreAeroLinks.GAZE.get());
        }

        @Override
        protected void onContentsChanged(int slot)
        {
            setChanged();
            // Any slot change is saved and, on the server, pushed to clients.
            if (level != null && !level.isClientSide) sendData();
        }
    };

    public PioneerRadarEntity(BlockPos pos, BlockState state)
    {
        super(MoreAeroLinks.RADAR_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    public Vec3 origin()
    {
        return MachineAccess.worldPoint(level, worldPosition);
    }

    public Quaterniond orientation()
    {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        var plot = container == null ? null : container.getPlot(new ChunkPos(worldPosition));
        // Outside a sub-level plot the identity rotation is used, so the world frame applies.
        return plot == null ? new Quaterniond() : new Quaterniond(plot.getSubLevel().logicalPose().orientation());
    }

    /** Per-side redstone strength from the heading toward the target, taken in
     * the body's horizontal plane; near or invalid targets give all zeros. */
    public static int[] navigationSignals(Vec3 delta, Quaterniond orientation)
    {
        Vec3 body = NavigationTarget.getPlaneProjectedPos(
            SimMathUtils.rotateQuat(delta, orientation), Direction.UP.getNormal());
        double length = body.length();
        int[] values = new int[6];
        // Targets closer than about 2 blocks in the horizontal plane, or a non-finite result, give
        // all zeros.
        if (length < 1.9999D || !Double.isFinite(length)) return values;
        for (Direction side : Direction.Plane.HORIZONTAL)
        {
            double sine = body.dot(Vec3.atLowerCornerOf(side.getNormal())) / length;
            // asin maps the sine to -90..90 degrees, which scaling by 30 / pi turns into -15..15
            // before rounding and clamping at 0. Example: heading straight at a face gives sine 1
            // and 15, at 45 degrees 7.5 + 0.5 gives 8, sideways gives 0, and the opposite face's
            // -14.5 truncates to -14 and clamps to 0.
            values[side.ordinal()] = Math.clamp((int)(Math.asin(
                Math.clamp(sine, -1D, 1D)) / Math.PI * 30D + 0.5D), 0, 15);
        }
        return values;
    }

    public void setMode(int next, Player player)
    {
        // Out-of-range or unchanged modes are ignored, so a repeated request does not clear
        // contacts.
        if (next < 0 || next > 1 || next == mode) return;
        if (next == 0 && !gaze.getStackInSlot(0).isEmpty())
            player.getInventory().placeItemBackInInventory(gaze.extractItem(0, 1, false));
        mode = next;
        scanTicks = 0;
        contacts.clear();
        setChanged();
        sendData();
        updateOutputs();
    }

    public void navigate(double x, double z)
    {
        navX = x;
        navZ = z;
        navigation = true;
        setChanged();
        sendData();
        updateOutputs();
    }

    /** Recomputes the redstone outputs and notifies neighbours only when they change. */
    public void updateOutputs()
    {
        if (level == null || level.isClientSide) return;
        // Only mode 0 with a set target gives signals, and the delta uses horizontal offsets
        // alone, with y set to 0.
        int[] next = mode == 0 && navigation
            ? navigationSignals(new Vec3(navX - origin().x, 0D, navZ - origin().z), orientation())
            : new int[6];
        if (!Arrays.equals(next, outputs))
        {
            System.arraycopy(next, 0, outputs, 0, 6);
            // Updating the radar and then each adjacent position also reaches blocks powered
            // through a neighbouring solid block.
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            for (Direction direction : Direction.values())
                level.updateNeighborsAt(worldPosition.relative(direction), getBlockState().getBlock());
        }
    }

    /** The tracked living entity with this id if it is still eligible, else null. */
    public LivingEntity target(UUID entity)
    {
        return level instanceof ServerLevel serverLevel && contacts.containsKey(entity)
            && serverLevel.getEntity(entity) instanceof LivingEntity living
            && eligible(living) ? living : null;
    }

    public boolean eligible(LivingEntity living)
    {
        // Range is a sphere of RANGE around the origin, measured from the entity's box centre
        // projected out of any sub-level.
        return living.isAlive() && !living.isRemoved()
            && !living.isSpectator() && living.level() == level
            && Sable.HELPER.projectOutOfSubLevel(
                level, living.getBoundingBox().getCenter())
                .distanceToSqr(origin()) <= (double)RANGE * RANGE;
    }

    private void scan()
    {
        ServerLevel serverLevel = (ServerLevel)level;
        Vec3 center = origin();
        // Contacts expire after forty ticks unseen or once no longer
        // eligible, independent of the sweep sector.
        long now = level.getGameTime();
        contacts.entrySet().removeIf(contact ->
            now - contact.getValue().seen > 40L || target(contact.getKey()) == null);
        // The sector runs from trailing, pi/8 behind, up to current. Example: at scanTicks 20,
        // current is pi/2 (east) and the span covers bearings 3pi/8 to pi/2; since current
        // advances pi/8 every five ticks, consecutive sectors meet without gaps.
        double current = scanTicks % SWEEP * Math.PI * 2D / SWEEP;
        double trailing = current - Math.PI / 8D;
        // The box has half-width RANGE, and eligible trims it to the sphere.
        List<LivingEntity> nearby = serverLevel.getEntitiesOfClass(
            LivingEntity.class, new AABB(center, center).inflate(RANGE), this::eligible);
        // Nearest first, so the contact cap keeps the closest entities.
        nearby.sort(Comparator.comparingDouble(living -> living.distanceToSqr(center)));
        for (LivingEntity living : nearby)
        {
            Vec3 point = Sable.HELPER.projectOutOfSubLevel(
                level, living.getBoundingBox().getCenter());
            // Example: a point due east gives atan2(dx, 0) = pi/2; adding 2pi and taking the
            // remainder keeps every bearing in 0..2pi.
            double angle = (Math.atan2(point.x - center.x, -(point.z - center.z))
                + Math.PI * 2D) % (Math.PI * 2D);
            // The sweep bears clockwise from north (-Z); a span crossing 0 wraps.
            boolean swept = current >= trailing && trailing >= 0D
                ? angle >= trailing && angle <= current
                : angle >= trailing + Math.PI * 2D || angle <= current;
            // Tracked entities are refreshed on every scan wherever they are; new ones are added
            // only inside the swept sector.
            if (!(contacts.containsKey(living.getUUID()) || swept)) continue;
            // Once RANGE contacts are held, only existing ones are updated.
            if (contacts.size() >= RANGE && !contacts.containsKey(living.getUUID())) continue;
            // The name is cut to at most RANGE characters, and seen is set to now, which restarts
            // the forty-tick expiry.
            contacts.put(living.getUUID(), new Contact(living.getUUID(), living.getId(),
                living.getName().getString().substring(0, Math.min(RANGE, living.getName().getString().length())),
                point.x, point.y, point.z, now));
        }
    }

    @Override
    public void tick()
    {
        super.tick();
        if (level == null || level.isClientSide || transferring) return;
        if (mode == 0)
        {
            // Refresh navigation signals every other tick, as the radar may move.
            if (level.getGameTime() % 2L == 0L) updateOutputs();
        }
        else if (++scanTicks % (SWEEP / 16) == 0)
            scan();
    }

    /** Menu payload: origin, mode, sweep phase, signals, navigation target and contacts. */
    public CompoundTag snapshot()
    {
        CompoundTag tag = new CompoundTag();
        Vec3 origin = origin();
        tag.putDouble("X", origin.x);
        tag.putDouble("Y", origin.y);
        tag.putDouble("Z", origin.z);
        tag.putInt("Mode", mode);
        // Only the phase within the current sweep, 0 to 79, is sent; contacts below go without
        // their seen time.
        tag.putInt("Scan", scanTicks % SWEEP);
        tag.putIntArray("Signals", outputs);
        tag.putBoolean("Navigation", navigation);
        tag.putDouble("NavX", navX);
        tag.putDouble("NavZ", navZ);
        ListTag list = new ListTag();
        for (Contact contact : contacts.values())
        {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", contact.id);
            entry.putInt("Entity", contact.entity);
            entry.putString("Name", contact.name);
            entry.putDouble("X", contact.x);
            entry.putDouble("Y", contact.y);
            entry.putDouble("Z", contact.z);
            list.add(entry);
        }
        tag.put("Contacts", list);
        return tag;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider lookup, boolean clientPacket)
    {
        super.write(tag, lookup, clientPacket);
        tag.putInt("RadarMode", mode);
        tag.putBoolean("Navigation", navigation);
        tag.putDouble("NavX", navX);
        tag.putDouble("NavZ", navZ);
        tag.put("Gaze", gaze.serializeNBT(lookup));
        // Scan phase and signals go only to clients and are not stored on disk, so a reloaded
        // radar starts at phase 0 with zero outputs.
        if (clientPacket)
        {
            tag.putInt("Scan", scanTicks);
            tag.putIntArray("Signals", outputs);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider lookup, boolean clientPacket)
    {
        super.read(tag, lookup, clientPacket);
        // Any stored mode other than 1 reads as 0, and a non-finite target turns navigation off.
        mode = tag.getInt("RadarMode") == 1 ? 1 : 0;
        navigation = tag.getBoolean("Navigation");
        navX = tag.getDouble("NavX");
        navZ = tag.getDouble("NavZ");
        if (!Double.isFinite(navX) || !Double.isFinite(navZ)) navigation = false;
        gaze.deserializeNBT(lookup, tag.getCompound("Gaze"));
        if (clientPacket)
        {
            scanTicks = tag.getInt("Scan");
            int[] values = tag.getIntArray("Signals");
            // At most six values are copied, each clamped to 0..15; a shorter array leaves the
            // remaining outputs unchanged.
            for (int i = 0; i < Math.min(6, values.length); i++)
                outputs[i] = Math.clamp(values[i], 0, 15);
        }
    }

    @Override
    public Component getDisplayName()
    {
        return Component.translatable("block.more_aero_links.pioneer_radar");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player)
    {
        return new PioneerRadarMenu(id, inventory, this);
    }
}
