// Stand-in for Create's WrenchItem: only what More Aero Links calls.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Non-wrenchable blocks always fall through here; Create also lets a sneaking player pick
        // up blocks in its wrench-pickup tag.
        if (player == null || !player.mayBuild() || !(state.getBlock() instanceof IWrenchable wrenchable))
            return super.useOn(context);
        return player.isShiftKeyDown() ? wrenchable.onSneakWrenched(state, context) : wrenchable.onWrenched(state, context);
    }
}
