// Stand-in for Create Aeronautics' HotAirBurnerValueBehaviour: only what More Aero Links calls.
package dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

// A scroll value whose bounds are read when it changes.
public class HotAirBurnerValueBehaviour extends ScrollValueBehaviour {
    private Supplier<Integer> low, high;

    public HotAirBurnerValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) { super(label, be, slot); }

    public HotAirBurnerValueBehaviour between(Supplier<Integer> low, Supplier<Integer> high) {
        this.low = low; this.high = high;
        super.between(low.get(), high.get());
        return this;
    }

    @Override
    public void setValue(int value) {
        if (low != null) { min = low.get(); max = high.get(); }
        super.setValue(value);
    }
}
