/*
 * Drives the sandstorm belt end to end on one booted client and server pair. Each test presses the
 * dash key through the client keyboard handler, ticks the shared host, and checks several things:
 * how far the player travels, the cooldown kept in persistent data and mirrored as an item
 * cooldown, the camera and Speed effects, kill refreshes, respawn copying, the upgrade screen and
 * the item's rendering. Every test starts from what reset() restores, wears the belt in the Curios
 * belt slot, and works at its own spot on a stone pad laid once at y 64.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welrelia.more_aero_links.client.SandstormBeltScreen;
import com.welrelia.more_aero_links.client.SandstormSandParticle;

import host.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class SandstormBeltTest {
    /**
     * One booted host shared by every test in the class; its players and level carry over between
     * tests, which is why reset() runs both before and after each one.
     */
    private static final Start S = Start.boot();
    /**
     * Persistent-data key holding the absolute game time at which the dash cooldown ends; reset()
     * writes 0 to clear it.
     */
    private static final String CD = "MoreAeroLinksSandstormCooldown";
    /**
     * Key codes handed to keyPress: V triggers the dash, A is held to strafe, SHIFT turns a screen
     * click into a quick move.
     */
    private static final int V = 86, A = 65, SHIFT = 340;
    /**
     * Set after the first reset so the 31 by 81 block stone pad (x 5995 to 6025, z 0 to 80) is
     * laid only once.
     */
    private static boolean floor;

    /**
     * A sheep that also implements Enemy, so killing it counts as a monster kill while a plain
     * Sheep of the same health does not.
     */
    private static class Ghoul extends Sheep implements Enemy {
        Ghoul() { super(EntityType.SHEEP, S.level); }
    }

    @BeforeEach
    @AfterEach
    void reset() {
        wear(ItemStack.EMPTY);
        if (S.client.screen != null) S.client.player.closeContainer();
        if (!floor) for (int x = 5995; x < 6026; x++) for (int z = 0; z < 81; z++) S.level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
        floor = true;
        S.player.setGameMode(GameType.SURVIVAL);
        S.player.setHealth(S.player.getMaxHealth());
        S.player.getActiveEffects().clear();
        S.player.getInventory().clearContent();
        // The cooldown lives in three places: the persistent end time on the server player and the
        // item cooldown on both players. All three are cleared so an earlier dash can't refuse the
        // next one.
        S.player.getPersistentData().putLong(CD, 0);
        S.player.getCooldowns().removeCooldown(MoreAeroLinks.BELT.get());
        S.client.player.getCooldowns().removeCooldown(MoreAeroLinks.BELT.get());
        S.client.player.setShiftKeyDown(false);
        S.tick(1);
    }

    /**
     * Moves the server player through its connection at pitch 0. The tests use yaw -90, which with
     * A held sends the dash toward negative z.
     */
    private static void at(double x, double y, double z, float yaw) { S.player.connection.teleport(x, y, z, yaw, 0); }

    /**
     * Puts the stack into index 0 of the Curios "belt" slot, and ItemStack.EMPTY unequips. The
     * Optional is unwrapped with get(), so the player must have a Curios inventory.
     */
    private static void wear(ItemStack belt) { CuriosApi.getCuriosInventory(S.player).get().setEquippedCurio("belt", 0, belt); }

    private static ItemStack bottles(int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("legendary_monsters", "sandstorm_in_a_bottle")), count);
    }

    /**
     * Builds a belt with one bottle in each of the first n upgrade slots. Each SandstormUpgrades
     * view writes into the same stack, so belt(3) is rank 3, which dashes 15 blocks.
     */
    private static ItemStack belt(int bottles) {
        var belt = MoreAeroLinks.BELT.toStack();
        for (int i = 0; i < bottles; i++) new SandstormUpgrades(belt).setStackInSlot(i, bottles(1));
        return belt;
    }

    /**
     * Action 1 is a press and 0 a release, sent with no scan code or modifiers.
     */
    private static void key(int key, boolean down) { S.client.keyboardHandler.keyPress(0, key, 0, down ? 1 : 0, 0); }

    /**
     * A full tap of the dash key followed by one tick. The client position after that tick is the
     * baseline each test measures the dash from.
     */
    private static Vec3 dash() {
        key(V, true);
        key(V, false);
        S.tick(1);
        return S.client.player.position();
    }

    private static long motes() { return S.client.particleEngine.particles().stream().filter(p -> p instanceof SandstormSandParticle).count(); }

    private static String text(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /**
     * Maps a point given relative to the belt panel to screen coordinates: a 354 by 314 area is
     * centred in the screen, then shifted 8 pixels right and down.
     */
    private static void click(SandstormBeltScreen screen, int x, int y) {
        screen.mouseClicked((screen.width - 354) / 2 + x + 8, (screen.height - 314) / 2 + y + 8, 0);
    }

    @Test
    void dashKeyMovesTheWearerByTheRankDistanceWithJetsAndEndsWithSpeed() {
        wear(belt(3));
        at(6000.5, 65, 20.5, -90);
        long motes = motes();
        key(A, true);
        var from = dash();
        key(A, false);
        assertTrue(motes() > motes);
        // Rank 3's cooldown is 200 ticks, stored as an absolute end time counted from the current
        // game time.
        assertEquals(S.level.getGameTime() + 200, S.player.getPersistentData().getLong(CD));
        assertTrue(S.client.player.getCooldowns().isOnCooldown(MoreAeroLinks.BELT.get()));
        // Four ticks into the ten-step dash the FOV is below 70 and the camera rolls, but Speed is
        // not yet applied.
        S.tick(4);
        // The viewport events are posted straight to the bus, so only the registered handlers can
        // change the 70 degree FOV and zero roll passed in.
        var fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(null, 0, 70, true));
        var camera = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(null, 0, 0, 0, 0));
        assertTrue(fov.getFOV() < 70 && camera.getRoll() < 0);
        assertNull(S.player.getEffect(MobEffects.MOVEMENT_SPEED));
        S.tick(6);
        var to = S.client.player.position();
        // Yaw -90 with A held gives direction (0, -1), so all 15 blocks land on negative z and
        // none on x.
        assertEquals(0, to.x - from.x, 1e-6);
        assertEquals(-15, to.z - from.z, 1e-6);
        // Amplifier 1 is Speed II, the rank 3 value; lower ranks give 0.
        assertEquals(1, S.player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
    }

    @Test
    void dashOnCooldownIsRefusedUntilAMonsterKillRefreshesIt() {
        wear(belt(0));
        at(6005.5, 65, 40.5, -90);
        dash();
        S.tick(10);
        // This second tap comes ten ticks into the 300-tick rank 0 cooldown, so it is refused.
        var from = dash();
        int left = SandstormBelt.remaining(S.player);
        // The overlay shows the remaining ticks as seconds with one decimal under Locale.ROOT; for
        // example, 190 ticks reads 9.5.
        assertEquals(text("message.more_aero_links.belt.cooldown", String.format(Locale.ROOT, "%.1f", left / 20.0)),
                S.client.gui.getOverlayMessage().getString());
        S.tick(10);
        assertTrue(from.distanceTo(S.client.player.position()) < 1);
        // This sheep dies, but it is not an Enemy, so the cooldown stays.
        var sheep = new Sheep(EntityType.SHEEP, S.level);
        sheep.setHealth(1);
        S.player.attack(sheep);
        assertTrue(SandstormBelt.remaining(S.player) > 0);
        var ghoul = new Ghoul();
        ghoul.setHealth(1);
        S.player.attack(ghoul);
        // Killing an Enemy zeroes the cooldown, shows the refreshed message and clears the client
        // item cooldown. The next dash then covers the full rank 0 distance of 5.
        assertEquals(0, SandstormBelt.remaining(S.player));
        assertEquals(text("message.more_aero_links.belt.refreshed"), S.client.gui.getOverlayMessage().getString());
        assertFalse(S.client.player.getCooldowns().isOnCooldown(MoreAeroLinks.BELT.get()));
        from = dash();
        S.tick(10);
        assertEquals(5, from.distanceTo(S.client.player.position()), 1e-6);
    }

    @Test
    void unequippingMidDashStopsItWithoutSpeed() {
        wear(belt(0));
        at(6010.5, 65, 20.5, -90);
        var from = dash();
        S.tick(3);
        wear(ItemStack.EMPTY);
        S.tick(10);
        // Unequipping three ticks in leaves the player under 4.5 blocks from the start, short of
        // the full 5, and no Speed is granted.
        assertTrue(from.distanceTo(S.client.player.position()) < 4.5);
        assertNull(S.player.getEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void dashingOffALedgeLandsWithoutFallDamage() {
        wear(belt(0));
        // A lone stone block 26 blocks above the pad makes a ledge. The dash off it must end on
        // the pad below y 66 with health still full.
        S.level.setBlock(new BlockPos(6000, 90, 60), Blocks.STONE.defaultBlockState(), 3);
        at(6000.5, 91, 60.5, -90);
        dash();
        S.tick(60);
        assertTrue(S.client.player.onGround() && S.client.player.getY() < 66);
        assertEquals(S.player.getMaxHealth(), S.player.getHealth());
    }

    @Test
    void cooldownSurvivesRespawnAndIsResyncedAtLogin() {
        wear(belt(0));
        at(6015.5, 65, 20.5, -90);
        dash();
        // A fresh player stands in for the respawned one. A Clone event with wasDeath true must
        // copy the remaining cooldown to it.
        var heir = new ServerPlayer(S.server, S.level, UUID.randomUUID(), "Heir");
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(heir, S.player, true));
        assertEquals(SandstormBelt.remaining(S.player), SandstormBelt.remaining(heir));
        // Logging the heir in must resync its item cooldown. The finally block removes it so it
        // doesn't stay in the shared player list.
        S.server.getPlayerList().placeNewPlayer(heir);
        try {
            assertTrue(heir.getCooldowns().isOnCooldown(MoreAeroLinks.BELT.get()));
        } finally {
            S.server.getPlayerList().remove(heir);
        }
    }

    @Test
    void sneakUseOpensTheBeltScreenWhoseSlotsKeepBottlesInTheBelt() {
        var belt = MoreAeroLinks.BELT.toStack();
        S.player.getInventory().setItem(0, belt);
        S.player.getInventory().setItem(1, bottles(4));
        S.client.player.getInventory().selected = 0;
        at(6020.5, 65, 20.5, 0);
        S.tick(1);
        S.client.player.setShiftKeyDown(true);
        // A press then release of button 1 while sneaking, with the belt selected in hotbar slot
        // 0, opens the belt screen.
        S.client.mouseHandler.onPress(0, 1, 1, 0);
        S.client.mouseHandler.onPress(0, 1, 0, 0);
        S.tick(1);
        S.client.player.setShiftKeyDown(false);
        var screen = assertInstanceOf(SandstormBeltScreen.class, S.client.screen);
        assertEquals(0, screen.getMenu().beltSlot);
        // Clicking the slot that holds the belt picks nothing up and leaves the very same stack in
        // hotbar slot 0.
        click(screen, 96, 274);
        assertTrue(S.player.containerMenu.getCarried().isEmpty());
        assertSame(belt, S.player.getInventory().getItem(0));
        key(SHIFT, true);
        // Shift-clicking the bottles one slot to the right fills the belt's upgrade slots. Three
        // of the four bottles go in and one stays behind.
        click(screen, 114, 274);
        key(SHIFT, false);
        assertEquals(3, SandstormUpgrades.level(S.player.getInventory().getItem(0)));
        assertEquals(1, S.player.getInventory().getItem(1).getCount());
        List<String> drawn = new ArrayList<>();
        // This GuiGraphics records each string instead of drawing it, so the labels can be checked
        // as text.
        screen.render(new GuiGraphics(S.client, new MultiBufferSource.BufferSource()) {
            @Override public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
                return x;
            }
        }, 0, 0, 0);
        assertTrue(drawn.contains(text("gui.more_aero_links.belt.rank", 3)), drawn.toString());
        assertTrue(drawn.contains(text("gui.more_aero_links.belt.distance", 15)));
        // At rank 3 the screen shows the maximum label next to the rank and the 15-block distance.
        assertTrue(drawn.contains(text("gui.more_aero_links.belt.maximum")));
        S.client.player.closeContainer();
    }

    @Test
    void dashKeyIsClaimedOverAConflictingBinding() {
        // Rebinds jump to the dash key to create a conflict, and the finally block puts the old
        // key back.
        var jump = S.client.options.keyJump;
        var space = jump.getKey();
        jump.setKey(InputConstants.Type.KEYSYM.getOrCreate(V));
        try {
            wear(belt(0));
            at(6020.5, 65, 40.5, -90);
            dash();
            // While the belt is worn the dash consumes the press, so jump sees no click. With the
            // slot empty, the same press reaches jump.
            assertFalse(jump.consumeClick());
            assertTrue(SandstormBelt.remaining(S.player) > 0);
            wear(ItemStack.EMPTY);
            dash();
            assertTrue(jump.consumeClick());
        } finally {
            jump.setKey(space);
        }
    }

    @Test
    void beltIsListedInCombatAndDrawnAsItsMesh() {
        // Posts the Combat tab build event on the mod bus and checks that the belt is among the
        // entries.
        var combat = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT);
        S.modBus.post(combat);
        assertTrue(combat.getEntries().stream().anyMatch(stack -> stack.is(MoreAeroLinks.BELT.get())));
        int[] vertices = {0};
        VertexConsumer counter = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { vertices[0]++; return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        IClientItemExtensions.of(MoreAeroLinks.BELT.get()).getCustomRenderer().renderByItem(MoreAeroLinks.BELT.toStack(),
                ItemDisplayContext.GUI, new PoseStack(), type -> counter, 0xF000F0, 0);
        // The vertex count must be positive and a multiple of 4, so the mesh is emitted as whole
        // quads.
        assertTrue(vertices[0] > 0 && vertices[0] % 4 == 0, String.valueOf(vertices[0]));
    }
}
