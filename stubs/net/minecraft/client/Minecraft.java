// Stand-in for Minecraft's Minecraft: only what More Aero Links calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the client's shared objects and runs a reduced tick and input path; the gaps from
 * Minecraft are noted below.
 */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window = new Window(854, 480);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private boolean pause;
    private boolean windowActive = true;

    /**
     * Creates the instance on first call; Minecraft instead sets it in its own constructor.
     */
    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // Posts the client registration events of the mod bus, as the client loader does, then bakes the models
    public void loadClient(Consumer<Event> modBus) {
        modBus.accept(new RegisterKeyMappingsEvent(options));
        modBus.accept(new RegisterParticleProvidersEvent(particleEngine));
        modBus.accept(new EntityRenderersEvent.RegisterRenderers());
        modBus.accept(new RegisterClientExtensionsEvent());
        modBus.accept(new RegisterMenuScreensEvent());
        modelManager.reload(modBus);
    }

    /**
     * A null screen stays null here, whereas Minecraft swaps in the title screen when no level is
     * loaded or the death screen when the player is dead.
     */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && screen != old) old.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            KeyMapping.releaseAll();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (screen == null && player != null) handleKeybinds();
        // Pauses whenever the screen asks, in any world; Minecraft pauses only in a single-player
        // game that is not opened to others.
        pause = screen != null && screen.isPauseScreen();
        if (!pause) {
            if (level != null) level.tick(() -> true);
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
    }

    /**
     * Only posts the event and swings; Minecraft also attacks a targeted entity or starts breaking
     * a targeted block.
     */
    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND));
        if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * Handles block hits and held items only: targeted entities get no interaction and there is no
     * right-click repeat delay, unlike Minecraft.
     */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof BlockHitResult hit && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction()) {
                    if (result.shouldSwing()) player.swing(hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (!stack.isEmpty()) {
                InteractionResult result = gameMode.useItem(player, hand);
                if (result.consumesAction()) {
                    if (result.shouldSwing()) player.swing(hand);
                    return;
                }
            }
        }
    }

    public boolean isPaused() { return pause; }
    public boolean isWindowActive() { return windowActive; }
    public Window getWindow() { return window; }
    public DeltaTracker getTimer() { return timer; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
}
