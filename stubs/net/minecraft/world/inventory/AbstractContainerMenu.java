// Stand-in for Minecraft's AbstractContainerMenu: only what More Aero Links calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY, lastCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public boolean clickMenuButton(Player player, int id) { return false; }
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(carried);
            else player.drop(carried, false);
            setCarried(ItemStack.EMPTY);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }
    protected DataSlot addDataSlot(DataSlot slot) { dataSlots.add(slot); return slot; }
    protected void addDataSlots(ContainerData data) { for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i)); }
    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public int getStateId() { return stateId; }

    // Server side: the synchronizer takes every later change of slots, carried stack and data slots.
    public void setSynchronizer(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; sendAllDataToRemote(); }
    public void sendAllDataToRemote() {
        NonNullList<ItemStack> items = NonNullList.withSize(slots.size(), ItemStack.EMPTY);
        for (int i = 0; i < slots.size(); i++) { items.set(i, slots.get(i).getItem().copy()); lastSlots.set(i, items.get(i)); }
        lastCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) { data[i] = dataSlots.get(i).get(); dataSlots.get(i).checkAndClearUpdateFlag(); }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, lastCarried.copy(), data);
    }
    /**
     * Only the synchronizer hears of changes in this stub; Minecraft also notifies every slot
     * listener registered on the menu, and the stub keeps no such listeners.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, lastCarried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++)
            if (dataSlots.get(i).checkAndClearUpdateFlag() && synchronizer != null) synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
    }

    // Client side: what the synchronizer delivers.
    public void setItem(int slot, int stateId, ItemStack stack) { getSlot(slot).set(stack); this.stateId = stateId; }
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }
    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    /**
     * Exceptions thrown by doClick reach the caller unchanged in this stub, whereas Minecraft's
     * clicked catches them and rethrows a crash report describing the container click.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) { doClick(slotId, button, type, player); }

    /**
     * QUICK_CRAFT (drag) clicks match no branch here and do nothing, unlike Minecraft, which
     * spreads the carried stack over the dragged slots.
     */
    private void doClick(int slotId, int button, ClickType type, Player player) {
        Inventory inventory = player.getInventory();
        if ((type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            boolean primary = button == 0;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    if (primary) { player.drop(carried, true); setCarried(ItemStack.EMPTY); }
                    else player.drop(carried.split(1), true);
                }
            } else if (type == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else {
                // A plain pickup goes straight to moving stacks between slot and cursor, unlike
                // Minecraft, which first lets the carried or slotted item override the click (as
                // bundles do).
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                if (inSlot.isEmpty()) {
                    if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, primary ? carried.getCount() : 1));
                } else if (slot.mayPickup(player)) {
                    if (carried.isEmpty()) {
                        slot.tryRemove(primary ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, Integer.MAX_VALUE, player)
                            .ifPresent(taken -> { setCarried(taken); slot.onTake(player, taken); });
                    } else if (slot.mayPlace(carried)) {
                        if (ItemStack.isSameItemSameComponents(inSlot, carried)) setCarried(slot.safeInsert(carried, primary ? carried.getCount() : 1));
                        else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                            ItemStack held = carried;
                            setCarried(inSlot);
                            slot.setByPlayer(held);
                        }
                    } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                            .ifPresent(taken -> { carried.grow(taken.getCount()); slot.onTake(player, taken); });
                    }
                }
                slot.setChanged();
            }
        } else if (type == ClickType.SWAP && (button >= 0 && button < 9 || button == 40) && slotId >= 0) {
            ItemStack held = inventory.getItem(button);
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (held.isEmpty() && inSlot.isEmpty()) return;
            if (held.isEmpty()) {
                if (slot.mayPickup(player)) {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, inSlot);
                }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(held)) {
                    int max = slot.getMaxStackSize(held);
                    if (held.getCount() > max) slot.setByPlayer(held.split(max));
                    else { inventory.setItem(button, ItemStack.EMPTY); slot.setByPlayer(held); }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(held)) {
                int max = slot.getMaxStackSize(held);
                if (held.getCount() > max) {
                    slot.setByPlayer(held.split(max));
                    slot.onTake(player, inSlot);
                    if (!inventory.add(inSlot)) player.drop(inSlot, true);
                } else {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(held);
                    slot.onTake(player, inSlot);
                }
            }
        } else if (type == ClickType.CLONE && player.isCreative() && carried.isEmpty() && slotId >= 0) {
            ItemStack inSlot = slots.get(slotId).getItem();
            if (!inSlot.isEmpty()) setCarried(inSlot.copyWithCount(inSlot.getMaxStackSize()));
        } else if (type == ClickType.THROW && carried.isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (type == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (carried.isEmpty() || slot.hasItem() && slot.mayPickup(player)) return;
            int start = button == 0 ? 0 : slots.size() - 1, step = button == 0 ? 1 : -1;
            for (int pass = 0; pass < 2; pass++)
                for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                    Slot other = slots.get(i);
                    ItemStack s = other.getItem();
                    if (other.hasItem() && ItemStack.isSameItemSameComponents(s, carried) && other.mayPickup(player)
                            && (pass != 0 || s.getCount() != s.getMaxStackSize()))
                        carried.grow(other.safeTake(s.getCount(), carried.getMaxStackSize() - carried.getCount(), player).getCount());
                }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int total = there.getCount() + stack.getCount(), max = slot.getMaxStackSize(there);
                    if (total <= max) {
                        stack.setCount(0);
                        there.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (there.getCount() < max) {
                        stack.shrink(max - there.getCount());
                        there.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            for (i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
