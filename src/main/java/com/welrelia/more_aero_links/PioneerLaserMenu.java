/*
 * Container menu for the laser: five ammo slots backed by the entity's item handler, then the
 * player's 27 inventory slots and 9 hotbar slots, plus six synced status integers. On the server
 * it wraps the live entity with a ContainerData that reads phase, age, mode, signal, active slot
 * and ammo count on demand. On the client it is built from the position in the open buffer, with
 * plain storage that data-slot syncing fills and that the accessor methods read.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class PioneerLaserMenu extends AbstractContainerMenu {
    public final PioneerLaserEntity cannon;
    private final ContainerData status;

    /**
     * Client side: reads the block position written when the menu opened, and receives the status
     * values into SimpleContainerData.
     */
    public PioneerLaserMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, read(inventory, data.readBlockPos()), new SimpleContainerData(6));
    }
    // Falls back to a detached entity when the client has no block entity at the position
    private static PioneerLaserEntity read(Inventory inventory, BlockPos position) {
        if (inventory.player.level().getBlockEntity(position) instanceof PioneerLaserEntity cannon) return cannon;
        PioneerLaserEntity cannon = new PioneerLaserEntity(position, MoreAeroLinks.LASER.get().defaultBlockState());
        cannon.setLevel(inventory.player.level());
        return cannon;
    }
    public PioneerLaserMenu(int id, Inventory inventory, PioneerLaserEntity cannon) {
        // Server side: values are read live from the entity whenever they sync, and writes are
        // ignored because the entity is the source.
        this(id, inventory, cannon, new ContainerData() {
            @Override public int getCount() { return 6; }
            @Override public int get(int index) { return switch (index) {
                case 0 -> cannon.cycle.phase; case 1 -> cannon.cycle.age; case 2 -> cannon.cycle.mode;
                case 3 -> cannon.signal; case 4 -> cannon.activeSlot; default -> cannon.count();
            };
            }
            @Override public void set(int index, int value) { }
        });
    }
    private PioneerLaserMenu(int id, Inventory inventory, PioneerLaserEntity cannon, ContainerData status) {
        super(MoreAeroLinks.LASER_MENU.get(), id); this.cannon = cannon; this.status = status;
        // Ammo slots sit 38 pixels apart in one row, while the player grid and hotbar use 18-pixel
        // spacing; the offset of 9 skips inventory indices 0-8, which are the hotbar.
        for (int slot = 0; slot < 5; slot++)
            addSlot(new SlotItemHandler(cannon.ammo, slot, 160 + slot * 38, 85));
        for (int row = 0; row < 3; row++) for (int column = 0; column < 9; column++)
            addSlot(new Slot(inventory, column + row * 9 + 9, 112 + column * 18, 183 + row * 18));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, slot, 112 + slot * 18, 246));
        addDataSlots(status);
    }
    public int phase() { return status.get(0); } public int age() { return status.get(1); }
    public int mode() { return status.get(2); } public int signal() { return status.get(3); }
    public int activeSlot() { return status.get(4); } public int count() { return status.get(5); }
    /**
     * Clients only check removal. The server also needs the same entity still at its position, and
     * MachineAccess must accept the player's distance and permission.
     */
    @Override public boolean stillValid(Player player) {
        return !cannon.isRemoved() && (player.level().isClientSide || player instanceof ServerPlayer server &&
                player.level().getBlockEntity(cannon.getBlockPos()) == cannon &&
                MachineAccess.near(server, cannon.getBlockPos()) &&
                MachineAccess.permitted(player.level(), server, cannon.getBlockPos()));
    }
    // Slots 0-4 ammo, 5-31 inventory, 32-40 hotbar
    @Override public ItemStack quickMoveStack(Player player, int index) {
        // Ammo slots move to the player slots, filling from the hotbar end. Valid ammo from the
        // player moves into the ammo slots, and anything else swaps between the main inventory and
        // the hotbar. Returning EMPTY when nothing moved ends the shift-click loop.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = source.getItem(); ItemStack copy = stack.copy();
        if (index < 5) { if (!moveItemStackTo(stack, 5, slots.size(), true)) return ItemStack.EMPTY; }
        else if (cannon.ammo.isItemValid(0, stack)) { if (!moveItemStackTo(stack, 0, 5, false)) return ItemStack.EMPTY; }
        else if (index < 32) { if (!moveItemStackTo(stack, 32, 41, false)) return ItemStack.EMPTY; }
        else if (!moveItemStackTo(stack, 5, 32, false)) return ItemStack.EMPTY;
        // Clears the source once everything has moved, otherwise marks it changed after a partial
        // move; the returned copy is the stack as it was before moving.
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY); else source.setChanged();
        source.onTake(player, stack);
        return copy;
    }
}
