// Stand-in for NeoForge's PlayerInteractEvent: only what More Aero Links calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemStack() { return getEntity().getItemInHand(hand); }

    public BlockPos getPos() { return pos; }

    public Direction getFace() { return face; }

    public Level getLevel() { return getEntity().level(); }

    /**
     * Only the hit face is kept from hitVec; NeoForge also keeps the whole hit result for
     * getHitVec.
     */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private TriState useBlock = TriState.DEFAULT, useItem = TriState.DEFAULT;
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos, hitVec.getDirection());
        }

        public TriState getUseBlock() { return useBlock; }

        public TriState getUseItem() { return useItem; }

        public void setUseBlock(TriState useBlock) { this.useBlock = useBlock; }

        public void setUseItem(TriState useItem) { this.useItem = useItem; }

        public InteractionResult getCancellationResult() { return cancellationResult; }

        public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }

        @Override
        public void setCanceled(boolean canceled) {
            ICancellableEvent.super.setCanceled(canceled);
            if (canceled) useBlock = useItem = TriState.FALSE;
        }
    }

    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public LeftClickBlock(Player player, BlockPos pos, Direction face) { super(player, InteractionHand.MAIN_HAND, pos, face); }
    }
}
