/*
 * Block entity that turns stored fuel into shaft rotation. A FuelCycle holds the enabled flag and
 * remaining burn ticks and is refilled from the one-slot inventory by consumeFuel. Each server
 * tick stores whether the cycle is burning in running. refreshOutput then brings LIT and Create's
 * generated speed in line with it. The client tick only advances an animation angle. write/read
 * persist and sync the fuel state, and the goggle tooltip reports it.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.contraptions.bearing.WindmillBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Fuel state, burn-time conversion, shaft output, and goggle status. */
public final class BehemothEngineEntity extends GeneratingKineticBlockEntity {
    /**
     * 256 is the output speed's size before direction is applied; 15360 is the total capacity at
     * that speed.
     */
    public static final float RPM = 256f;
    public static final float CAPACITY = 15360f;

    public final FuelCycle fuel = new FuelCycle();
    /**
     * Result of the last fuel tick; isRunning also requires the fuel cycle to be enabled.
     */
    private boolean running;
    /**
     * Client-side animation angles, kept within ±36000 by the client tick.
     */
    public float angle;
    public float previousAngle;
    public ScrollOptionBehaviour<WindmillBearingBlockEntity.RotationDirection> movementDirection;

    /**
     * Accepts only items with a positive smelting burn time. Every change marks the entity dirty
     * and, on the server, syncs it to clients.
     */
    public final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) {return burnTime(stack) > 0;}
        @Override protected void onContentsChanged(int slot) {
            BehemothEngineEntity.this.setChanged();
            if (BehemothEngineEntity.this.level != null && !BehemothEngineEntity.this.level.isClientSide)
                BehemothEngineEntity.this.sendData();
        }
    };

    public BehemothEngineEntity(BlockPos position, BlockState state) {
        super(MoreAeroLinks.ENGINE_ENTITY.get(), position, state);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Aligns LIT and speed with the loaded state once the level is available.
        if (level != null && !level.isClientSide) refreshOutput();
    }

    public static int burnTime(ItemStack stack) {
        // Empty stacks are short-circuited to 0 burn time.
        return stack.isEmpty() ? 0 : stack.getBurnTime(RecipeType.SMELTING);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Uses the windmill's rotation-direction options; a change recomputes speed on the server
        // only.
        movementDirection = new ScrollOptionBehaviour<>(WindmillBearingBlockEntity.RotationDirection.class,
                Component.translatable("create.contraptions.windmill.rotation_direction"), this,
                new EngineDirectionSlot());
        movementDirection.withCallback(value -> {
            if (level != null && !level.isClientSide) updateGeneratedRotation();
        });
        behaviours.add(movementDirection);
    }

    @Override
    public float getGeneratedSpeed() {
        if (!running || !fuel.enabled()) return 0f;
        // Option index 0 gives +256 and any other index gives -256, before conversion by FACING.
        return convertToDirection(RPM * (movementDirection.getValue() == 0 ? 1 : -1), getBlockState().getValue(BehemothEngineBlock.FACING));
    }

    /**
     * The value is stored per unit of speed, 15360 / 256 = 60, so it adds up to 15360 at full
     * speed.
     */
    @Override public float calculateAddedStressCapacity() {lastCapacityProvided = CAPACITY / RPM; return lastCapacityProvided;}
    @Override public float calculateStressApplied() {return 0f;}
    public boolean isRunning() {return running && fuel.enabled();}

    public void toggle() {
        fuel.toggle();
        // running is reset at once, so enabling with no remaining burn time stays stopped until a
        // tick consumes fuel.
        running = fuel.enabled() && fuel.remaining() > 0;
        refreshOutput();
        setChanged();
        sendData();
    }

    /**
     * Returns the burn ticks gained, or 0 when the slot holds nothing burnable.
     */
    private int consumeFuel() {
        ItemStack stack = inventory.getStackInSlot(0);
        int ticks = burnTime(stack);
        if (ticks <= 0) return 0;
        ItemStack remainder = stack.getCraftingRemainingItem();
        // An item that leaves a remainder is consumed only when it is the last one, because the
        // slot cannot hold both the remainder and the rest of the stack. A stack of one lava
        // bucket becomes an empty bucket.
        if (!remainder.isEmpty() && stack.getCount() != 1) return 0;
        ItemStack after = stack.copy();
        after.shrink(1);
        inventory.setStackInSlot(0, after.isEmpty() ? remainder : after);
        return ticks;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            // Virtual instances run their fuel cycle locally with no fuel source.
            if (isVirtual()) running = fuel.tick(() -> 0);
            previousAngle = angle;
            // Each tick adds 0.3 degrees per unit of speed, so 76.8 degrees at 256 RPM. Virtual
            // instances use the absolute speed; others use the negated, direction-converted speed.
            if (isRunning()) angle += (isVirtual() ? Math.abs(getSpeed()) : -convertToDirection(getSpeed(), getBlockState().getValue(BehemothEngineBlock.FACING))) * .3f;
            // Both angles shift by the same amount, so their difference and the interpolation
            // between them stay intact.
            if (angle >= 360f * 100) {angle -= 36000f; previousAngle -= 36000f;}
            if (angle <= -360f * 100) {angle += 36000f; previousAngle += 36000f;}
            return;
        }
        boolean was = running;
        running = fuel.tick(this::consumeFuel);
        // A start or stop updates the output and syncs clients right away, not on the
        // once-per-second sync.
        if (was != running) {refreshOutput(); sendData();}
        if (running) {
            // Mark dirty every tick while burning; sync clients once per second.
            setChanged();
            if (level.getGameTime() % 20 == 0) sendData();
        }
    }

    private void refreshOutput() {
        if (level == null || level.isClientSide) return;
        BlockState state = getBlockState();
        // The block is rewritten only when LIT differs, and the start sounds play only when
        // switching on in a real level.
        if (state.getValue(BehemothEngineBlock.LIT) != isRunning()) {
            if (isRunning() && !isVirtual()) {
                level.playSound(null, worldPosition, SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("create", "contraption_assemble")),
                        SoundSource.BLOCKS, .8f, .7f);
                level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, .4f, .65f);
            }
            level.setBlock(worldPosition, state.setValue(BehemothEngineBlock.LIT, isRunning()), Block.UPDATE_ALL);
        }
        // Speed is refreshed even when LIT was already correct.
        updateGeneratedRotation();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // These keys must match the ones read back in read().
        tag.putBoolean("Enabled", fuel.enabled());
        tag.putInt("BurnRemaining", fuel.remaining());
        tag.putBoolean("Running", running);
        tag.put("FuelInventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        fuel.restore(tag.getBoolean("Enabled"), tag.getInt("BurnRemaining"));
        // A saved running flag counts only while the cycle is enabled.
        running = tag.getBoolean("Running") && fuel.enabled();
        inventory.deserializeNBT(registries, tag.getCompound("FuelInventory"));
    }

    public Component status() {
        Component state = !fuel.enabled() ? Component.translatable("state.more_aero_links.paused")
                : running ? Component.translatable("state.more_aero_links.running")
                : Component.translatable("state.more_aero_links.no_fuel");
        // Remaining ticks become whole seconds by integer division: 59 ticks shows 2.
        return Component.translatable("message.more_aero_links.status", state, fuel.remaining() / 20, inventory.getStackInSlot(0).getCount());
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        super.addToGoggleTooltip(tooltip, sneaking);
        tooltip.add(Component.translatable("block.more_aero_links.behemoth_engine").withStyle(ChatFormatting.GOLD));
        tooltip.add(status().copy().withStyle(ChatFormatting.GRAY));
        // The capacity line shows 15360 while running and 0 otherwise.
        tooltip.add(Component.translatable("tooltip.more_aero_links.capacity", isRunning() ? (int) CAPACITY : 0).withStyle(ChatFormatting.AQUA));
        return true;
    }

}
