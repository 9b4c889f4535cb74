// Stand-in for Curios' ICuriosItemHandler: only what More Aero Links calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

// The curio slots of one entity: slot identifier -> stacks by index.
public class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer) { this.wearer = wearer; }

    /**
     * Unlike Curios, an unknown identifier or an index past the end is created here, not ignored.
     */
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        List<ItemStack> list = slots.computeIfAbsent(identifier, k -> new ArrayList<>());
        while (list.size() <= index) list.add(ItemStack.EMPTY);
        list.set(index, stack);
    }

    public Optional<SlotResult> findFirstCurio(Item item) {
        for (var entry : slots.entrySet()) {
            List<ItemStack> list = entry.getValue();
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).is(item)) return Optional.of(new SlotResult(new SlotContext(entry.getKey(), wearer, i, false, true), list.get(i)));
        }
        return Optional.empty();
    }
}
