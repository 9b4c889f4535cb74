/*
 * Container menu for a warp core. It holds one eye slot backed by the core's item handler and the
 * player's 36 inventory slots. The client builds it from a block position read off the open-menu
 * buffer, and the server builds it from the core itself. Both sides add slots in the same order,
 * so index 0 is the eye slot and indexes 1 to 36 belong to the player. While the core has a
 * journey set, the eye slot and shift-click moves are locked.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class WarpMenu extends AbstractContainerMenu {
    /**
     * The core is fixed at construction. On the client it may be a detached placeholder, so code
     * that needs the current block entity should call displayCore.
     */
    public final WarpCoreEntity core;
    public WarpMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) { this(id, inventory, readCore(inventory, buffer.readBlockPos())); }
    /**
     * If the client has no WarpCoreEntity at the position yet, it builds a placeholder with the
     * warp block's default state and attaches it to the level, so the menu can still open and bind
     * its eye slot.
     */
    private static WarpCoreEntity readCore(Inventory inventory, BlockPos pos) {
        Level level = inventory.player.level();
        if (level.getBlockEntity(pos) instanceof WarpCoreEntity core) return core;
        WarpCoreEntity placeholder = new WarpCoreEntity(pos, MoreAeroLinks.WARP.get().defaultBlockState());
        placeholder.setLevel(level);
        return placeholder;
    }
    /**
     * Looks up the block entity at the core's position again and returns it when it is a
     * WarpCoreEntity. Otherwise, or when the core has no level, it falls back to the stored core,
     * for example a placeholder.
     */
    public WarpCoreEntity displayCore() {
        Level level = core.getLevel();
        return level != null && level.getBlockEntity(core.getBlockPos()) instanceof WarpCoreEntity live ? live : core;
    }
    public WarpMenu(int id, Inventory inventory, WarpCoreEntity core) {
        super(MoreAeroLinks.WARP_MENU.get(), id);
        this.core = core;
        // Slot 0 is the eye slot at x 18, y 218. Both overrides read journey on every call, so the
        // slot locks the moment a journey starts and unlocks when journey goes back to null.
        addSlot(new SlotItemHandler(core.eyes, 0, 18, 218) {
            @Override public boolean mayPickup(Player player) { return WarpMenu.this.core.journey == null; }
            @Override public boolean mayPlace(ItemStack stack) { return WarpMenu.this.core.journey == null && super.mayPlace(stack); }
        });
        // The inventory container keeps the main rows at indexes 9 to 35, so row 1, col 2 maps to
        // 2 + 9 + 9 = 20 and is drawn at (126, 228). The hotbar, indexes 0 to 8, sits below at y
        // 268.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 90 + col * 18, 210 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 90 + col * 18, 268));
    }
    @Override public boolean stillValid(Player player) {
        // On the client only removal closes the menu. The server also requires a valid structure
        // and the WitherStore.near check for the player, and it fails for any Player that is not a
        // ServerPlayer.
        return !core.isRemoved() && (player.level().isClientSide || player instanceof ServerPlayer server && core.structureValid() && WitherStore.near(server, core.getBlockPos()));
    }
    @Override public ItemStack quickMoveStack(Player player, int index) {
        if (core.journey != null || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copied = stack.copy();
        // A click on the eye slot (index 0) tries the player slots from 1 up to the end. A click
        // on any other slot tries only slot 0, so items go just between the player's inventory and
        // the eye slot.
        if (!moveItemStackTo(stack, index == 0 ? 1 : 0, index == 0 ? slots.size() : 1, false)) return ItemStack.EMPTY;
        // setByPlayer is used when the source stack is fully emptied, and setChanged when part of
        // it is left. The returned copy is the stack as it was before the move.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copied;
    }
}
