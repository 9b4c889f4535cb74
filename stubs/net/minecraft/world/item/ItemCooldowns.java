// Stand-in for Minecraft's ItemCooldowns: only what More Aero Links calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

// The player's tick calls tick(); cooldowns end by the tick count.
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0) > 0; }
    public float getCooldownPercent(Item item, float partialTick) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0;
        float total = c[1] - c[0], left = c[1] - (tickCount + partialTick);
        return Math.max(0, Math.min(1, left / total));
    }
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
    public void addCooldown(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); }
    public void removeCooldown(Item item) { cooldowns.remove(item); }
}
