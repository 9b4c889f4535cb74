// Stand-in for Minecraft's LivingEntity: only what More Aero Links calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Each tick runs the hurt countdown, item use, effects, movement and death, in that order. Health
 * is capped at a fixed 20 here, with no attributes, armor or absorption, unlike Minecraft.
 */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health, maxHealth = 20f;
    protected boolean dead, jumping;
    public int hurtTime, deathTime;
    public float yBodyRot, yHeadRot, xxa, yya, zza;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private boolean fallFlying;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); health = maxHealth; }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Mth.clamp(h, 0f, getMaxHealth()); }
    public float getMaxHealth() { return maxHealth; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }
    public DamageSource getLastDamageSource() { return lastDamageSource; }
    @Override public boolean hurt(DamageSource source, float amount) {
        // Any hit during the first half of invulnerability is refused outright. Minecraft instead
        // applies the part of a stronger hit that exceeds the last damage taken.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying() || invulnerableTime > 10) return false;
        invulnerableTime = 20;
        hurtTime = 10;
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) { lastHurtByMob = attacker; if (attacker instanceof Player p) lastHurtByPlayer = p; }
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
    }
    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    /**
     * This stub also removes the dead entity on the client after 20 ticks, while Minecraft removes
     * it only on the server.
     */
    protected void tickDeath() { if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED); }
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        int damage = Mth.ceil((event.getDistance() - 3f) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source != null ? source : damageSources().fall(), damage);
        return true;
    }

    public boolean addEffect(MobEffectInstance e) { return addEffect(e, null); }
    /**
     * The source argument is ignored here and no effect event is posted, while NeoForge posts one
     * before adding.
     */
    public boolean addEffect(MobEffectInstance e, Entity source) {
        MobEffectInstance old = activeEffects.get(e.getEffect());
        if (old == null) { activeEffects.put(e.getEffect(), e); return true; }
        return old.update(e);
    }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    protected void tickEffects() {
        if (level().isClientSide) return;
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) if (!e.tick(this)) activeEffects.remove(e.getEffect());
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public void swing(InteractionHand hand) { swinging = true; swingingArm = hand; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack; useItemRemaining = stack.getUseDuration(this); usingHand = hand;
    }
    @Override public boolean isPickable() { return !isRemoved(); }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usingHand), useItem)) { stopUsingItem(); return; }
        useItem = getItemInHand(usingHand);
        if (--useItemRemaining <= 0 && !level().isClientSide) stopUsingItem();
    }
    public boolean isFallFlying() { return fallFlying; }
    public void calculateEntityAnimation(boolean flying) {}

    @Override public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        updatingUsingItem();
        tickEffects();
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }
    public void aiStep() { if (isControlledByLocalInstance()) travel(new Vec3(xxa, yya, zza)); }
    public boolean isControlledByLocalInstance() { return !level().isClientSide; }
    protected double getDefaultGravity() { return 0.08; }
    public float getSpeed() { return 0.1f; }
    public void moveRelative(float speed, Vec3 input) {
        double l = input.lengthSqr();
        if (l < 1e-7) return;
        Vec3 v = (l > 1 ? input.normalize() : input).scale(speed);
        float s = Mth.sin(getYRot() * Mth.DEG_TO_RAD), c = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(getDeltaMovement().add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }
    public void travel(Vec3 input) {
        // Ground friction is a fixed 0.6 times 0.91 rather than the friction of the block below,
        // and fluids and elytra flight are not handled.
        float friction = onGround() ? 0.6f * 0.91f : 0.91f;
        moveRelative(onGround() ? getSpeed() * (0.21600002f / (friction * friction * friction)) : 0.02f, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double y = isNoGravity() ? v.y : v.y - getDefaultGravity();
        setDeltaMovement(v.x * friction, y * 0.98, v.z * friction);
    }
}
