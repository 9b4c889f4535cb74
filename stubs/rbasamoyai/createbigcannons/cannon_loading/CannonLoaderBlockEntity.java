// Stand-in for Create Big Cannons' CannonLoaderBlockEntity: only what More Aero Links calls.
package rbasamoyai.createbigcannons.cannon_loading;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Item inlet: takes one munition (a block item) at a time, while nothing is waiting to be pushed into the cannon.
public class CannonLoaderBlockEntity extends BlockEntity {
    private ItemStack loaded = ItemStack.EMPTY;

    public CannonLoaderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public boolean canLoad(ItemStack stack) { return !stack.isEmpty() && loaded.isEmpty() && stack.getItem() instanceof BlockItem; }

    public void load(ItemStack stack) {
        if (!canLoad(stack)) return;
        loaded = stack.copyWithCount(1);
        setChanged();
    }

    public ItemStack getLoaded() { return loaded; }

    // The munition leaves the loader (pushed into the cannon).
    public ItemStack takeLoaded() {
        ItemStack out = loaded;
        loaded = ItemStack.EMPTY;
        setChanged();
        return out;
    }
}
