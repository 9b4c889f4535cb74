// Stand-in for Ponder's InputElementBuilder: only what More Aero Links calls.
package net.createmod.ponder.api.element;

import net.minecraft.world.item.ItemStack;

public class InputElementBuilder {
    public boolean rightClick, leftClick, sneaking;
    public ItemStack item = ItemStack.EMPTY;

    public InputElementBuilder rightClick() { rightClick = true; return this; }

    public InputElementBuilder leftClick() { leftClick = true; return this; }

    public InputElementBuilder whileSneaking() { sneaking = true; return this; }

    public InputElementBuilder withItem(ItemStack stack) { item = stack; return this; }
}
