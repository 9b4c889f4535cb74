// Stand-in for Minecraft's ItemEntity: only what More Aero Links calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Falls, slows and despawns after 6000 ticks like a dropped item. It never merges with nearby item
 * entities, and its ground friction is a fixed 0.6 rather than the block's, unlike Minecraft.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z); setDeltaMovement(dx, dy, dz); setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int t) { pickupDelay = t; }
    @Override public void tick() {
        super.tick();
        if (item.isEmpty()) { discard(); return; }
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        float f = onGround() ? 0.6f * 0.98f : 0.98f;
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
        if (++age >= 6000 && !level().isClientSide) discard();
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess())); tag.putShort("Age", (short) age); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { setItem(ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item"))); age = tag.getShort("Age"); }
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || item.isEmpty()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
