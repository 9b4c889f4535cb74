package com.welrelia.more_aero_links;

import net.minecraft.world.item.Item;

/** Worn through Curios (SandstormCurios); sneak-use is caught on the client and opens the menu (SandstormNetwork.OpenMenu). */
public final class SandstormBeltItem extends Item {
    public SandstormBeltItem(Properties properties) { super(properties); }
}
