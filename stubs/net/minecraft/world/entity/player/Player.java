// Stand-in for Minecraft's Player: only what More Aero Links calls.
package net.minecraft.world.entity.player;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.joml.Vector3d;

/**
 * Holds a player's inventory, abilities, cooldowns and open menu, and wraps each tick in
 * NeoForge's pre and post tick events. Unlike Minecraft, it is built from a UUID and a name rather
 * than a game profile.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID uuid, String name) { super(EntityType.PLAYER, level); this.uuid = uuid; this.name = name; }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }
    public boolean isLocalPlayer() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    @Override public boolean isControlledByLocalInstance() { return isLocalPlayer(); }
    @Override public boolean isPickable() { return !isSpectator(); }
    @Override public boolean isPushable() { return !abilities.flying; }
    @Override public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public double blockInteractionRange() { return isCreative() ? 5.0 : 4.5; }
    // With Sable, reach to a block on a sub-level is measured where the sub-level is: the eye is taken into its plot.
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double r = blockInteractionRange() + extra;
        Vec3 eye = getEyePosition();
        SubLevelContainer container = SubLevelContainer.getContainer(level());
        LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(pos));
        if (plot != null) {
            Vector3d local = plot.getSubLevel().logicalPose().transformPositionInverse(new Vector3d(eye.x, eye.y, eye.z));
            eye = new Vec3(local.x, local.y, local.z);
        }
        return new AABB(pos).distanceToSqr(eye) < r * r;
    }
    /**
     * Deals a fixed 1 damage, with no attack attributes, criticals, knockback or cooldown scaling,
     * unlike Minecraft.
     */
    public void attack(net.minecraft.world.entity.Entity target) { if (target.isAttackable() && !target.level().isClientSide) { target.hurt(damageSources().playerAttack(this), 1f); swing(InteractionHand.MAIN_HAND); } }
    public void displayClientMessage(Component message, boolean actionBar) {}
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return OptionalInt.empty(); }
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }
    public void closeContainer() { doCloseContainer(); }
    public void doCloseContainer() { if (containerMenu != null) containerMenu.removed(this); containerMenu = null; }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public ItemEntity drop(ItemStack stack, boolean includeThrower) { return drop(stack, false, includeThrower); }
    /**
     * The includeThrower flag is ignored and no thrower is recorded. A plain drop also flies
     * straight along the look direction, without vanilla's random spread.
     */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        if (dropAround) { float f = random.nextFloat() * 0.5f, a = random.nextFloat() * Mth.TWO_PI; e.setDeltaMovement(-Mth.sin(a) * f, 0.2, Mth.cos(a) * f); }
        else e.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        if (!level().isClientSide) level().addFreshEntity(e);
        return e;
    }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {}
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }

    @Override public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
    @Override public void aiStep() {
        inventory.tick();
        super.aiStep();
        if (!level().isClientSide && !isSpectator())
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1, 0.5, 1))) item.playerTouch(this);
    }
    @Override public void travel(Vec3 input) {
        if (abilities.flying) {
            double y = getDeltaMovement().y;
            moveRelative(abilities.getFlyingSpeed(), input);
            move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x * 0.91, y * 0.6, v.z * 0.91);
            resetFallDistance();
        } else super.travel(input);
    }
    @Override public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable; }
    @Override protected void tickDeath() { deathTime++; }
    @Override public float getSpeed() { return abilities.getWalkingSpeed(); }
    /**
     * The boolean is ignored and only the local swing flags are set. In Minecraft, a server-side
     * swing also sends the animation to tracking clients.
     */
    public void swing(InteractionHand hand, boolean broadcast) { swing(hand); }
}
