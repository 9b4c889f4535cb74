// Stand-in for Create Aeronautics' HotAirBurnerBlockEntity: only what More Aero Links calls.
package dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import dev.eriksonn.aeronautics.config.AeroConfig;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasType;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Output = capacity value x signal / 15 of hot air, fed to the balloon whose ceiling the upward ray hits.
public abstract class HotAirBurnerBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected ScrollValueBehaviour hotAirAmountBehaviour;
    protected int signalStrength;
    protected boolean powered;
    private int maxCapacity;
    private BlockPos castPosition;
    private ServerBalloon balloon;

    public HotAirBurnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public void setMaxCapacity(int maxCapacity) { this.maxCapacity = maxCapacity; }


    public int getSignalStrength() { return signalStrength; }

    public void setSignalStrength(int signal) {
        signalStrength = signal;
        powered = signal > 0;
        setChanged();
        sendData();
    }

    public boolean canOutputGas() { return powered && signalStrength > 0; }

    public double getGasOutput() {
        return canOutputGas() && hotAirAmountBehaviour != null ? hotAirAmountBehaviour.getValue() * signalStrength / 15.0 : 0;
    }

    public LiftingGasType getLiftingGasType() { return LiftingGasType.HOT_AIR; }

    public ServerBalloon getBalloon() { return balloon; }

    public void updateSignal() {
        if (level == null || level.isClientSide) return;
        int signal = level.getBestNeighborSignal(worldPosition);
        if (signal != signalStrength) setSignalStrength(signal);
    }

    public void doRaycast() {
        int range = AeroConfig.server().blocks.hotAirBurnerMaxRange.get();
        castPosition = getRaycastedPosition(level, Vec3.upFromBottomCenterOf(worldPosition, 1.001), Vec3.upFromBottomCenterOf(worldPosition, 1.001 + range));
    }

    public BlockPos getCastPosition() { return castPosition; }

    // First non-air block on the segment, or null.
    public BlockPos getRaycastedPosition(Level level, Vec3 from, Vec3 to) {
        Vec3 step = to.subtract(from);
        int n = (int) Math.ceil(step.length() * 4);
        for (int i = 0; i <= n; i++) {
            BlockPos p = BlockPos.containing(from.add(step.scale(n == 0 ? 0 : i / (double) n)));
            if (!level.getBlockState(p).isAir()) return p;
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        updateSignal();
        if (castPosition == null || level.getGameTime() % 20 == 0) doRaycast();
        BlockPos cast = getCastPosition();
        ServerBalloon found = cast == null ? null : ServerBalloon.find(level, cast);
        if (found != balloon) {
            if (balloon != null) balloon.removeHeater(this);
            balloon = found;
            if (found != null) found.addHeater(this);
        }
        if (balloon != null) balloon.tick();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (balloon != null) balloon.removeHeater(this);
        balloon = null;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("aeronautics.tooltip.hot_air_burner"));
        if (balloon != null) tooltip.add(Component.literal((int) balloon.getGasAmount(getLiftingGasType()) + " / " + (int) balloon.getCapacity() + " m³"));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("SignalStrength", signalStrength);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        signalStrength = tag.getInt("SignalStrength");
        powered = signalStrength > 0;
    }
}
