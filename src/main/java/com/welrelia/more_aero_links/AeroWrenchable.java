/*
 * Gives every implementing block sneak-wrench dismantling through AeroWrenchSupport.remove, while
 * keeping Create's other wrench defaults.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public interface AeroWrenchable extends IWrenchable {
    @Override
    default InteractionResult onSneakWrenched(final BlockState state, final UseOnContext ctx) {
        return AeroWrenchSupport.remove(state, ctx);
    }
}
