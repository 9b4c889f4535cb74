// Stand-in for Minecraft's ServerPlayer: only what More Aero Links calls.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

// The client twin is Minecraft.getInstance().player when it has this player's UUID.
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public Player client() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null && mc.player.getUUID().equals(getUUID()) ? mc.player : null;
    }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    /**
     * With no client twin the message is dropped; the game sends it over the connection instead.
     */
    @Override public void displayClientMessage(Component message, boolean actionBar) { Player c = client(); if (c != null) c.displayClientMessage(message, actionBar); }

    // The twin is authoritative for movement and the selected slot (as the game's move packets); the server for items.
    @Override public void tick() {
        Player c = client();
        if (c != null && c.level() != null && c.level().dimension() == level().dimension()) {
            setPos(c.position()); setYRot(c.getYRot()); setXRot(c.getXRot());
            setShiftKeyDown(c.isShiftKeyDown()); setSprinting(c.isSprinting()); setOnGround(c.onGround());
            getInventory().selected = c.getInventory().selected;
            if (!c.onGround()) fallDistance = c.fallDistance;
            else if (fallDistance > 0) { causeFallDamage(fallDistance, 1f, damageSources().fall()); resetFallDistance(); }
        }
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
        if (c == null) return;
        if (hurtMarked) { hurtMarked = false; c.setDeltaMovement(getDeltaMovement()); }
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack mine = getInventory().getItem(i);
            if (!ItemStack.matches(mine, c.getInventory().getItem(i))) c.getInventory().setItem(i, mine.copy());
        }
    }

    /**
     * If the provider makes no menu, the result is just empty, with none of the game's spectator
     * message. A client screen opens only when a twin exists.
     */
    @Override public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Player client = client();
        if (client != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            if (extraData != null) extraData.accept(buf);
            AbstractContainerMenu twin = menu.getType().create(id, client.getInventory(), buf);
            client.containerMenu = twin;
            menu.setSynchronizer(new ContainerSynchronizer() {
                @Override public void sendInitialData(AbstractContainerMenu m, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
                    twin.initializeContents(m.getStateId(), items.stream().map(ItemStack::copy).toList(), carried.copy());
                    for (int i = 0; i < data.length; i++) twin.setData(i, data[i]);
                }
                @Override public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) { twin.setItem(slot, m.getStateId(), stack.copy()); }
                @Override public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) { twin.setCarried(stack.copy()); }
                @Override public void sendDataChange(AbstractContainerMenu m, int i, int value) { twin.setData(i, value); }
            });
            MenuScreens.create(twin.getType(), Minecraft.getInstance(), id, provider.getDisplayName());
        }
        return OptionalInt.of(id);
    }
    @Override public void closeContainer() {
        doCloseContainer();
        Player client = client();
        if (client != null) { client.containerMenu = null; Minecraft.getInstance().setScreen(null); }
    }

    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) { teleportTo(to, x, y, z, Set.of(), yRot, xRot); }
    /**
     * The relative set is ignored: every coordinate and angle is taken as absolute, where the game
     * adds the flagged ones to the current values.
     */
    @Override public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (to == from) { connection.teleport(x, y, z, yRot, xRot); return true; }
        if (containerMenu != null) closeContainer();
        from.removeEntity(this);
        to.addFreshEntity(this);
        connection.teleport(x, y, z, yRot, xRot);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
        return true;
    }
    @Override public void teleportTo(double x, double y, double z) { connection.teleport(x, y, z, getYRot(), getXRot()); }

    /**
     * Without keepEverything only game mode and persisted data carry over; the game then still
     * keeps inventory and experience when the keepInventory rule is on or the old player was a
     * spectator.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) { getInventory().replaceWith(old.getInventory()); setHealth(old.getHealth()); for (var e : List.copyOf(old.getActiveEffects())) addEffect(e); }
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        CompoundTag data = old.getPersistentData();
        if (data.contains(PERSISTED_NBT_TAG)) getPersistentData().put(PERSISTED_NBT_TAG, data.getCompound(PERSISTED_NBT_TAG).copy());
    }
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    @Override public void setLevel(Level level) { super.setLevel(level); if (gameMode != null && level instanceof ServerLevel sl) gameMode.setLevel(sl); }
}
