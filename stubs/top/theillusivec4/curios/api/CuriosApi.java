// Stand-in for Curios' CuriosApi: only what More Aero Links calls.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    // by UUID: the server entity and its client copy share one inventory (Curios keeps them in sync)
    private static final Map<UUID, ICuriosItemHandler> INVENTORIES = new HashMap<>();

    public static void registerCurio(Item item, ICurioItem curio) { CURIOS.put(item, curio); }


    /**
     * Unlike Curios, any non-null entity gets slots here, made on first call.
     */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(), id -> new ICuriosItemHandler(entity)));
    }

    private CuriosApi() {}
}
