// Stand-in for Minecraft's EntityType: only what More Aero Links calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Registers four vanilla entity types when the class loads, and holds each type's factory,
 * category, size and network settings for the getters. Only these four exist in this stub, unlike
 * Minecraft, which registers every vanilla type.
 */
public class EntityType<T extends Entity> {
    /**
     * Vanilla sets a client tracking range on all four types and eye heights on the other three.
     * Here only the player's eye height is set, and everything else keeps the builder defaults of
     * 5 and 3.
     */
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<Sheep> SHEEP = register("sheep", Builder.of(Sheep::new, MobCategory.CREATURE).sized(0.9f, 1.3f));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5f, 1.975f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange, updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, int clientTrackingRange, int updateInterval) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange; this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> b) { return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), b.build(id)); }
    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() {
        if (descriptionId == null) { ResourceLocation k = getKey(this); descriptionId = "entity." + k.getNamespace() + "." + k.getPath().replace('/', '.'); }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return "EntityType{" + getKey(this) + "}"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private boolean fireImmune;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> sized(float w, float h) { dimensions = EntityDimensions.scalable(w, h); return this; }
        public Builder<T> eyeHeight(float h) { dimensions = dimensions.withEyeHeight(h); return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int r) { clientTrackingRange = r; return this; }
        public Builder<T> updateInterval(int i) { updateInterval = i; return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval); }
    }
}
