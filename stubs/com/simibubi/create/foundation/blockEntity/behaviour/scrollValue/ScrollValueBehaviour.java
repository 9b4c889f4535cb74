// Stand-in for Create's ScrollValueBehaviour: only what More Aero Links calls.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class ScrollValueBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");
    public int value;
    protected int min = 0;
    protected int max = 1;
    protected Component label;
    protected ValueBoxTransform slotPositioning;
    protected Consumer<Integer> callback = v -> {};
    protected Function<Integer, String> formatter = String::valueOf;

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.label = label;
        this.slotPositioning = slot;
    }

    public ScrollValueBehaviour withCallback(Consumer<Integer> valueCallback) {
        callback = valueCallback;
        return this;
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        value = Mth.clamp(value, min, max);
        return this;
    }

    public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) {
        this.formatter = formatter;
        return this;
    }

    public void setValue(int value) {
        value = Mth.clamp(value, min, max);
        if (value == this.value)
            return;
        this.value = value;
        callback.accept(value);
        blockEntity.setChanged();
        blockEntity.sendData();
    }

    public int getValue() { return value; }

    public void setValueSettings(Player player, int value) {
        if (mayInteract(player))
            setValue(value);
    }

    public void onShortInteract(Player player, InteractionHand hand, Direction side, BlockHitResult hitResult) {}

    public boolean mayInteract(Player player) { return true; }

    public boolean bypassesInput(ItemStack mainhandItem) { return false; }

    @Override
    public BehaviourType<?> getType() { return TYPE; }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.putInt("ScrollValue", value);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        value = nbt.getInt("ScrollValue");
    }
}
