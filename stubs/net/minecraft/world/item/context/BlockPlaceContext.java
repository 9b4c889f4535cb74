// Stand-in for Minecraft's BlockPlaceContext: only what More Aero Links calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) { this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult()); }
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = hit.getBlockPos().relative(hit.getDirection());
        // Checks replaceability without the placement context, so unlike Minecraft's
        // canBeReplaced(context), the held item has no say here.
        replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced();
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(); }
    public Direction getNearestLookingDirection() {
        if (getPlayer() == null) return Direction.DOWN;
        Vec3 look = getPlayer().getViewVector(1f);
        return Direction.getNearest((float) look.x, (float) look.y, (float) look.z);
    }
}
