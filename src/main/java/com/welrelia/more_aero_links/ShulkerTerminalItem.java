/*
 * Terminal item that binds shulker interface blocks to its network and opens the terminal menu.
 * Sneak-use in the air, sneak-use on a block, or use on an interface already in this network opens
 * ShulkerMenu and sends the stack's inventory slot and identity to the client. Use on an unbound
 * interface binds it. Use on any other block places a new interface on the clicked face and binds
 * it, removing the store entry again if placement fails. On the server, while it sits in a
 * player's inventory, each tick drives the store's transfer, and every ten ticks it records in
 * custom data whether any enabled entry has a reachable target.
 */
package com.welrelia.more_aero_links;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ShulkerTerminalItem extends Item {
    public ShulkerTerminalItem(Properties properties) { super(properties); }

    public static void open(ServerPlayer player, InteractionHand hand) {
        if (player.isSpectator()) return;
        // 副手对应背包槽位 40。
        UUID identity = ShulkerStore.identity(player.getItemInHand(hand), true);
        int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : Inventory.SLOT_OFFHAND;
        // The slot and identity go into the server-side menu and are written to the buffer in this
        // order for the client menu to read.
        player.openMenu(new SimpleMenuProvider((id, inv, ignored) -> new ShulkerMenu(id, inv, slot, identity),
                Component.translatable("item.more_aero_links.shulker_terminal")), buf -> {
            buf.writeVarInt(slot);
            buf.writeUUID(identity);
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Without sneaking, using it in the air does nothing.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(player.getItemInHand(hand));
        if (player instanceof ServerPlayer serverPlayer) open(serverPlayer, hand);
        // Both sides report the use as handled; only the server opens the menu.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Permission on the clicked block is checked on both sides before anything else.
        if (player == null || !MachineAccess.permitted(context.getLevel(), player, context.getClickedPos())) {
            return InteractionResult.FAIL;
        }
        Level level = context.getLevel();
        // Binding and placing happen only on the server, which is why the later casts to
        // ServerPlayer hold.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player.isShiftKeyDown()) {
            open((ServerPlayer) player, context.getHand());
            return InteractionResult.SUCCESS;
        }
        // A terminal used for the first time gets its identity here.
        UUID identity = ShulkerStore.identity(context.getItemInHand(), true);
        ShulkerStore store = ShulkerStore.get(level.getServer());
        if (level.getBlockEntity(context.getClickedPos()) instanceof ShulkerInterfaceEntity shulker) {
            if (shulker.network.equals(identity)) {
                open((ServerPlayer) player, context.getHand());
                return InteractionResult.SUCCESS;
            }
            // An interface bound to another terminal is refused; only one with the NONE network
            // can be claimed.
            if (!shulker.network.equals(ShulkerStore.NONE)) {
                player.displayClientMessage(Component.literal("此接口属于另一台终端"), true);
                return InteractionResult.FAIL;
            }
            // The store entry is made first so its id can be written to the block.
            ShulkerStore.Entry entry = store.add(identity, level.dimension().location().toString(), shulker.getBlockPos());
            // add returns null once this terminal already has eight entries.
            if (entry == null) return limit(player);
            shulker.bind(identity, entry.id);
            return InteractionResult.SUCCESS;
        }

        // The new interface goes into the neighbouring space on the clicked face. That space must
        // be permitted and replaceable, and the clicked block must not be air.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!MachineAccess.permitted(level, player, pos)
                || !level.getBlockState(pos).canBeReplaced() || level.getBlockState(context.getClickedPos()).isAir()) {
            return InteractionResult.FAIL;
        }
        ShulkerStore.Entry entry = store.add(identity, level.dimension().location().toString(), pos);
        if (entry == null) return limit(player);
        // FACING comes from the clicked face, and ROLL from the player's horizontal direction as a
        // 2D data value.
        BlockState state = MoreAeroLinks.SHULKER_INTERFACE.get().defaultBlockState()
                .setValue(ShulkerInterfaceBlock.FACING, context.getClickedFace())
                .setValue(ShulkerInterfaceBlock.ROLL, player.getDirection().get2DDataValue());
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) {
            // If the block cannot be placed, the entry is removed so its slot is not used up.
            store.remove(identity, entry.id);
            return InteractionResult.FAIL;
        }
        if (level.getBlockEntity(pos) instanceof ShulkerInterfaceEntity attached) attached.bind(identity, entry.id);
        // The count shown already includes the entry just added.
        player.displayClientMessage(Component.literal("已连接潜影接口 " + store.network(identity).entries.size() + " / 8"), true);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult limit(Player player) {
        player.displayClientMessage(Component.literal("每台终端最多连接 8 个潜影接口"), true);
        return InteractionResult.FAIL;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server and only for stacks in a player's inventory.
        if (level.isClientSide || !(entity instanceof Player)) return;
        // assign is false, so a terminal that was never used does not get an identity just by
        // being carried.
        UUID identity = ShulkerStore.identity(stack, false);
        if (identity.equals(ShulkerStore.NONE)) return;
        ShulkerStore store = ShulkerStore.get(level.getServer());
        // transfer applies its own every-fourth-tick and once-per-tick limits.
        store.transfer(level.getServer(), identity);

        if (level.getGameTime() % 10 != 0) return;
        // The network is working when at least one entry is enabled and resolves to a loaded
        // interface with a non-null target.
        boolean working = store.network(identity).entries.stream().anyMatch(entry -> {
            ShulkerInterfaceEntity shulker = store.resolve(level.getServer(), identity, entry);
            return entry.enabled && shulker != null && shulker.target() != null;
        });
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The component is replaced only when the flag changes, not on every ten-tick check.
        if (tag.getBoolean("ShulkerWorking") != working) {
            tag.putBoolean("ShulkerWorking", working);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
