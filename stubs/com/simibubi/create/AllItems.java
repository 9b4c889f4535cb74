// Stand-in for Create's AllItems: only what More Aero Links calls.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.data.ItemEntry;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllItems {
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create");
    public static final ItemEntry<WrenchItem> WRENCH = new ItemEntry<>(ITEMS.register("wrench", () -> new WrenchItem(new Item.Properties().stacksTo(1))));

    static {
        ITEMS.registerSimpleBlockItem(AllBlocks.SHAFT.holder, new Item.Properties());
        ITEMS.registerSimpleBlockItem(AllBlocks.COGWHEEL.holder, new Item.Properties());
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // The common wrench tag is supplied here as in-memory data instead of from generated
        // resource files.
        ReloadableServerResources.addData("c/tags/item/tools/wrench.json", "{\"values\":[\"create:wrench\"]}");
    }
}
