// Stand-in for Minecraft's BlockItem: only what More Aero Links calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }
    @Override public String getDescriptionId() { return BuiltInRegistries.BLOCK.getKey(block).toLanguageKey("block"); }
    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Unlike Minecraft, this skips the canSurvive and free-space checks before setBlock, the
        // place sound, and copying block-entity data from the stack.
        if (state == null || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(block)) block.setPlacedBy(level, pos, placed, player, stack);
        if (player == null || !player.isCreative()) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
