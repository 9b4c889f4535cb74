// Stand-in for Minecraft's ServerPlayerGameMode: only what More Aero Links calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

// The player's actions on the server: use an item on a block or in the air, start breaking and break a block.
public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; this.level = (ServerLevel) player.level(); gameModeForPlayer.updatePlayerAbilities(player.getAbilities()); }

    public void setLevel(ServerLevel level) { this.level = level; }
    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }
    /**
     * Unlike the game, no previous game mode is recorded.
     */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        type.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (gameModeForPlayer == GameType.SPECTATOR) {
            MenuProvider menu = state.getMenuProvider(level, pos);
            if (menu == null) return InteractionResult.PASS;
            player.openMenu(menu);
            return InteractionResult.SUCCESS;
        }
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean hasItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isSecondaryUseActive() && hasItems;
        if (event.getUseBlock().isTrue() || (!event.getUseBlock().isFalse() && !bypass)) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        // NeoForge's onItemUseFirst hook is not called before useOn here.
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) || event.getUseItem().isFalse()) return InteractionResult.PASS;
        UseOnContext ctx = new UseOnContext(player, hand, hit);
        if (!isCreative()) return stack.useOn(ctx);
        int count = stack.getCount();
        InteractionResult r = stack.useOn(ctx);
        stack.setCount(count);
        return r;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack result = r.getObject();
        if (result == stack && result.getCount() == count) return r.getResult();
        if (r.getResult() == InteractionResult.FAIL && result.getUseDuration(player) > 0 && !player.isUsingItem()) return r.getResult();
        if (stack != result) player.setItemInHand(hand, result);
        if (isCreative() && !result.isEmpty()) result.setCount(count);
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return r.getResult();
    }

    // Left click on a block: a creative player breaks it at once; survival breaking is finished by destroyBlock.
    public void startDestroyBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)).isCanceled()) return;
        if (!level.mayInteract(player, pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!state.isAir()) state.attack(level, pos, player);
        if (isCreative()) destroyBlock(pos);
    }

    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Adventure mode always refuses here; the game lets an adventure player break blocks its
        // held item permits.
        if (state.isAir() || gameModeForPlayer.isBlockPlacingRestricted()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (removed) block.destroy(level, pos, destroyed);
        if (isCreative()) return true;
        // When the block needs a correct tool, drops only need a non-empty main-hand item, where
        // the game asks whether that tool suits the block. The tool also takes no wear, since
        // mineBlock is never called.
        ItemStack tool = player.getMainHandItem().copy();
        boolean canHarvest = !destroyed.requiresCorrectToolForDrops() || !tool.isEmpty();
        if (removed && canHarvest) block.playerDestroy(level, player, pos, destroyed, be, tool);
        return true;
    }
}
