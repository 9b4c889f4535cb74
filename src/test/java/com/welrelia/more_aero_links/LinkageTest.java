/*
 * Plays through the shulker terminal and the wither controller the way a player would, sending
 * clicks, key events and item uses through the client, then checks the server side through
 * ShulkerStore, WitherStore and the placed block entities. start gives each test its own strip of
 * floor along Z and resets screen, menu, inventory and sneak state, so tests do not see each
 * other's leftovers. Terminals link shulker interfaces into a network that delivers items from a
 * shared inventory into targets such as a laser or a cannon loader. Controllers link receivers
 * whose redstone power follows held keys, from the hand or from a controller docked in a lectern.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.welrelia.more_aero_links.client.ShulkerScreen;
import com.welrelia.more_aero_links.client.WitherScreen;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import host.Start;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_loading.CannonLoaderBlockEntity;

class LinkageTest {
    /**
     * The boot happens during static initialisation, and all tests build around X 4000.
     */
    static final Start S = Start.boot();
    static final int X = 4000;

    /**
     * Minimal block whose block entity is a Create Big Cannons CannonLoaderBlockEntity, giving the
     * terminal a loader to deliver into.
     */
    static final class Loader extends Block implements EntityBlock {
        Loader() { super(BlockBehaviour.Properties.of()); }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CannonLoaderBlockEntity(LOADER_TYPE, pos, state); }
    }
    static final Block LOADER = new Loader();
    /**
     * Entities for LOADER are built by Loader.newBlockEntity with this type; LOADER_TYPE is set
     * after LOADER, which works because the Loader constructor never reads it.
     */
    static final BlockEntityType<CannonLoaderBlockEntity> LOADER_TYPE = BlockEntityType.Builder.<CannonLoaderBlockEntity>of((p, s) -> null, LOADER).build(null);

    /**
     * Closes any screen and menu, empties the inventory, then lays stone at Y 0 and air at Y 1 to
     * 4 over X plus or minus 6 and Z from z minus 2 to z plus 12. Tests use z 10, 30 and so on up
     * to 130, so strips never overlap. The client player is put at z minus 1.5 with slot 0
     * selected and sneaking off, then one tick runs. Returns the floor block at (X, 0, z).
     */
    static BlockPos start(int z) {
        S.client.setScreen(null);
        if (S.player.containerMenu != null) S.player.closeContainer();
        S.player.getInventory().clearContent();
        for (int x = X - 6; x <= X + 6; x++) for (int dz = -2; dz <= 12; dz++) for (int y = 0; y < 5; y++)
            S.level.setBlock(new BlockPos(x, y, z + dz), y == 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        S.client.player.setPos(X + 0.5, 1, z - 1.5);
        S.client.player.getInventory().selected = 0;
        sneak(false);
        S.tick(1);
        return new BlockPos(X, 0, z);
    }
    /**
     * Sets the flag on both the client and the server player so both sides agree during the next
     * interaction.
     */
    static void sneak(boolean on) { S.client.player.setShiftKeyDown(on); S.player.setShiftKeyDown(on); }
    /**
     * Puts the stack into the server inventory and selects the slot on both sides, then ticks
     * once.
     */
    static void hold(int slot, ItemStack stack) { S.player.getInventory().setItem(slot, stack); S.client.player.getInventory().selected = slot; S.player.getInventory().selected = slot; S.tick(1); }
    /**
     * Changes only the client's selection. Tests expect the server to follow after the tick, for
     * example by closing the terminal menu when the hand moves off the terminal.
     */
    static void select(int slot) { S.client.player.getInventory().selected = slot; S.tick(1); }
    /**
     * Aims at the block's centre on the given face through the client game mode; a placement lands
     * on the neighbour in that direction, so use(f, UP) puts the block at f.above().
     */
    static void use(BlockPos pos, Direction face) { S.client.gameMode.useItemOn(S.client.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)); }
    /**
     * Action-bar text, or an empty string when no message is shown.
     */
    static String bar() { var m = S.client.gui.getOverlayMessage(); return m == null ? "" : m.getString(); }
    static <T> T be(BlockPos pos, Class<T> type) { return type.cast(S.level.getBlockEntity(pos)); }
    /**
     * Clicks two pixels inside the first button whose label matches exactly; orElseThrow fails the
     * test when no button does.
     */
    static void press(String label) {
        var b = S.client.screen.renderables.stream().filter(w -> w instanceof Button x && x.getMessage().getString().equals(label)).map(Button.class::cast).findFirst().orElseThrow();
        S.client.screen.mouseClicked(b.getX() + 2, b.getY() + 2, 0);
    }
    /**
     * Finds the menu slot backed by the given client inventory index and clicks its centre. The
     * gui is 440 by 244 and centred on screen, and 8 is half of a 16-pixel slot. For a 1280-wide
     * screen and slot x 20, the click lands at (1280 − 440) / 2 + 20 + 8 = 448.
     */
    static void clickSlot(ShulkerScreen screen, int inventorySlot) {
        var slot = screen.getMenu().slots.stream().filter(s -> s.container == S.client.player.getInventory() && s.getContainerSlot() == inventorySlot).findFirst().orElseThrow();
        screen.mouseClicked((screen.width - 440) / 2 + slot.x + 8, (screen.height - 244) / 2 + slot.y + 8, 0);
    }
    /**
     * Raw key event with window handle 0 and no scancode or modifiers; action 1 is press and 0 is
     * release.
     */
    static void key(int key, boolean down) { S.client.keyboardHandler.keyPress(0, key, 0, down ? 1 : 0, 0); }
    /**
     * Stores are looked up from the server on each call rather than held.
     */
    static ShulkerStore shulkers() { return ShulkerStore.get(S.server); }
    static WitherStore withers() { return WitherStore.get(S.server); }
    static ItemStack terminal() { return new ItemStack(MoreAeroLinks.SHULKER_TERMINAL.get()); }
    static ItemStack controller() { return new ItemStack(MoreAeroLinks.CONTROLLER.get()); }

    @Test
    void terminalPlacesBindsAndGuardsInterfaces() {
        BlockPos f = start(10);
        // A dock beside the first spot, so using the terminal on it can be checked separately.
        S.level.setBlock(f.east().above(), MoreAeroLinks.DOCK.get().defaultBlockState(), 3);
        hold(0, terminal());
        use(f, Direction.UP);
        BlockState placed = S.level.getBlockState(f.above());
        assertTrue(placed.is(MoreAeroLinks.SHULKER_INTERFACE.get()));
        assertEquals(Direction.UP, placed.getValue(ShulkerInterfaceBlock.FACING));
        // ROLL takes the player's horizontal facing.
        assertEquals(S.player.getDirection().get2DDataValue(), placed.getValue(ShulkerInterfaceBlock.ROLL));
        // identity with false reads the network id carried by the held terminal.
        UUID net = ShulkerStore.identity(S.player.getMainHandItem(), false);
        var first = be(f.above(), ShulkerInterfaceEntity.class);
        assertEquals(net, first.network);
        // The first interface takes slot 0 of the network.
        assertEquals(0, shulkers().find(net, first.identity).slot);
        assertEquals("已连接潜影接口 1 / 8", bar());

        // Using the terminal on the dock puts an interface on top and opens no screen.
        use(f.east().above(), Direction.UP);
        assertTrue(S.level.getBlockState(f.east().above(2)).is(MoreAeroLinks.SHULKER_INTERFACE.get()));
        assertNull(S.client.screen);

        // An interface placed from its own item starts unbound, and a later terminal use binds it,
        // which brings the network to three entries.
        hold(1, new ItemStack(MoreAeroLinks.SHULKER_INTERFACE_ITEM.get()));
        use(f.west(), Direction.UP);
        assertEquals(ShulkerStore.NONE, be(f.west().above(), ShulkerInterfaceEntity.class).network);
        select(0);
        use(f.west().above(), Direction.UP);
        assertEquals(net, be(f.west().above(), ShulkerInterfaceEntity.class).network);
        assertEquals(3, shulkers().network(net).entries.size());

        // A second terminal is refused on an interface that belongs to the first, and the binding
        // stays.
        hold(2, terminal());
        use(f.above(), Direction.UP);
        assertEquals("此接口属于另一台终端", bar());
        assertEquals(net, first.network);

        select(0);
        // Five more interfaces to the south bring the count to the limit of eight; a ninth is
        // refused and nothing is placed.
        for (int i = 1; i <= 5; i++) use(f.relative(Direction.SOUTH, i), Direction.UP);
        assertEquals("已连接潜影接口 8 / 8", bar());
        use(f.relative(Direction.SOUTH, 6), Direction.UP);
        assertEquals("每台终端最多连接 8 个潜影接口", bar());
        assertTrue(S.level.getBlockState(f.relative(Direction.SOUTH, 6).above()).isAir());
        // Using the terminal on an air position places nothing above it.
        use(f.north().above(3), Direction.UP);
        assertTrue(S.level.getBlockState(f.north().above(4)).isAir());
    }

    @Test
    void terminalMenuShowsInterfacesTogglesAndStoresItems() {
        BlockPos f = start(30);
        hold(1, new ItemStack(MoreAeroLinks.LASER_ITEM.get()));
        // The laser goes on the floor at f.above(), and the terminal then places interfaces at
        // f.above(2).east() and f.west(3).above().
        use(f, Direction.UP);
        hold(0, terminal());
        use(f.above(2), Direction.EAST);
        use(f.west(3), Direction.UP);
        UUID net = ShulkerStore.identity(S.player.getMainHandItem(), false);
        // Five coal in inventory slot 9, which a click later moves into the network.
        S.player.getInventory().setItem(9, new ItemStack(Items.COAL, 5));

        // A plain use opens nothing; only a sneaking use opens the terminal screen.
        S.client.gameMode.useItem(S.client.player, InteractionHand.MAIN_HAND);
        assertNull(S.client.screen);
        sneak(true);
        S.client.gameMode.useItem(S.client.player, InteractionHand.MAIN_HAND);
        sneak(false);
        var screen = assertInstanceOf(ShulkerScreen.class, S.client.screen);
        ShulkerMenu menu = screen.getMenu();
        assertEquals(net, menu.network);
        // Ten ticks let the menu's synced data arrive before state and value are read; value(6)
        // carries a block registry id.
        S.tick(10);
        assertEquals(1, menu.state[0]);
        assertEquals(2, menu.state[9]);
        assertEquals(5, menu.value(2));
        assertEquals(5, menu.value(4));
        assertSame(MoreAeroLinks.LASER.get(), BuiltInRegistries.BLOCK.byId(menu.value(6)));

        // The on-screen button enables slot 0 and relabels itself; button id 1 sent straight
        // through the game mode leaves slot 1 disabled.
        press("传输 关");
        S.tick(1);
        assertTrue(shulkers().slot(net, 0).enabled);
        assertEquals("传输 开", ((Button) screen.renderables.get(0)).getMessage().getString());
        S.client.gameMode.handleInventoryButtonClick(menu.containerId, 1);
        assertFalse(shulkers().slot(net, 1).enabled);

        // Key 340 is held down during the click on slot 9, which moves all five coal into store
        // slot 0.
        key(340, true);
        clickSlot(screen, 9);
        key(340, false);
        assertEquals(5, shulkers().network(net).inventory.getStackInSlot(0).getCount());
        assertTrue(S.player.getInventory().getItem(9).isEmpty());
        // Clicking the slot that holds the terminal leaves it there and puts nothing on the
        // cursor.
        clickSlot(screen, 0);
        assertTrue(S.player.getInventory().getItem(0).is(MoreAeroLinks.SHULKER_TERMINAL.get()));
        assertTrue(S.player.containerMenu.getCarried().isEmpty());

        // Selecting another slot closes both the client screen and the server menu.
        select(1);
        assertNull(S.client.screen);
        assertNull(S.player.containerMenu);

        // The terminal moves to slot 40 and the main hand is empty. Using an interface still opens
        // its menu and records slot 40; once slot 40 is emptied, nothing opens.
        ItemStack kept = S.player.getInventory().getItem(0);
        S.player.getInventory().setItem(0, ItemStack.EMPTY);
        S.player.getInventory().setItem(40, kept);
        select(0);
        use(f.west(3).above(), Direction.UP);
        assertEquals(40, assertInstanceOf(ShulkerScreen.class, S.client.screen).getMenu().terminalSlot);
        S.player.getInventory().setItem(40, ItemStack.EMPTY);
        S.tick(1);
        use(f.west(3).above(), Direction.UP);
        assertNull(S.client.screen);
    }

    @Test
    void terminalDeliversOneItemAtATimeToWillingTargets() {
        BlockPos f = start(50);
        // The loader stands three blocks east; the terminal then puts interfaces north of it,
        // beside the laser and on bare floor.
        BlockPos loader = f.east(3).above();
        S.level.setBlock(loader, LOADER.defaultBlockState(), 3);
        hold(1, new ItemStack(MoreAeroLinks.LASER_ITEM.get()));
        use(f, Direction.UP);
        hold(0, terminal());
        use(loader, Direction.NORTH);
        use(f.above(2), Direction.EAST);
        use(f.west(3), Direction.UP);
        UUID net = ShulkerStore.identity(S.player.getMainHandItem(), false);
        // The interface facing the loader finds the loader's handler as its target, and that
        // handler rejects redstone.
        var inlet = be(loader.north(), ShulkerInterfaceEntity.class).target();
        assertNotNull(inlet);
        assertFalse(inlet.isItemValid(0, new ItemStack(Items.REDSTONE)));
        // Bare stone yields no handler, so the interface on the floor has no target.
        assertNull(ShulkerCannonCompat.handler(S.level, f));
        assertNull(be(f.west(3).above(), ShulkerInterfaceEntity.class).target());

        var store = shulkers().network(net);
        // Two redstone and two lecterns with every entry enabled; after 24 ticks the laser holds
        // both redstone across its two ammo slots, and the loader holds one lectern.
        store.inventory.setStackInSlot(0, new ItemStack(Items.REDSTONE, 2));
        store.inventory.setStackInSlot(1, new ItemStack(Items.LECTERN, 2));
        for (var entry : store.entries) entry.enabled = true;
        S.tick(24);
        PioneerLaserEntity laser = be(f.above(), PioneerLaserEntity.class);
        assertEquals(2, laser.ammo.getStackInSlot(0).getCount() + laser.ammo.getStackInSlot(1).getCount());
        assertTrue(be(loader, CannonLoaderBlockEntity.class).getLoaded().is(Items.LECTERN));
        assertTrue(store.inventory.getStackInSlot(0).isEmpty());
        assertEquals(1, store.inventory.getStackInSlot(1).getCount());
        // The loader holds one item at a time, so a further lectern comes back whole.
        assertEquals(1, inlet.insertItem(0, new ItemStack(Items.LECTERN), false).getCount());
        // The interface beside the laser reports working on the server and is open on the client,
        // and the held terminal's custom data carries ShulkerWorking.
        assertTrue(be(f.above(2).east(), ShulkerInterfaceEntity.class).working);
        assertTrue(((ShulkerInterfaceEntity) S.client.level.getBlockEntity(f.above(2).east())).open > 0);
        assertTrue(S.player.getMainHandItem().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean("ShulkerWorking"));
    }

    @Test
    void interfacesFollowCopiesMovesAndRemoval() {
        BlockPos f = start(70);
        hold(0, terminal());
        use(f, Direction.UP);
        UUID net = ShulkerStore.identity(S.player.getMainHandItem(), false);
        var a = be(f.above(), ShulkerInterfaceEntity.class);
        BlockPos b = f.east(2).above();
        // Copies the block state and saved data to b; after a tick the copy takes a new identity,
        // and both interfaces are recorded at their own positions.
        S.level.setBlock(b, a.getBlockState(), 3);
        be(b, ShulkerInterfaceEntity.class).loadWithComponents(a.saveWithoutMetadata(S.level.registryAccess()), S.level.registryAccess());
        S.tick(1);
        var copy = be(b, ShulkerInterfaceEntity.class);
        assertNotEquals(a.identity, copy.identity);
        assertEquals(b, shulkers().find(net, copy.identity).pos);
        assertEquals(f.above(), shulkers().find(net, a.identity).pos);

        // Breaking an interface, or sneak-wrenching it, removes its entry from the network.
        S.player.gameMode.destroyBlock(f.above());
        assertNull(shulkers().find(net, a.identity));
        hold(1, AllItems.WRENCH.asStack());
        sneak(true);
        use(b, Direction.UP);
        sneak(false);
        assertTrue(S.level.getBlockState(b).isAir());
        assertTrue(shulkers().network(net).entries.isEmpty());

        select(0);
        use(f, Direction.UP);
        var c = be(f.above(), ShulkerInterfaceEntity.class);
        // Removing an entry from the store unbinds the interface after one tick.
        shulkers().remove(net, c.identity);
        S.tick(1);
        assertEquals(ShulkerStore.NONE, c.network);

        use(f.west(2), Direction.UP);
        UUID moved = be(f.west(2).above(), ShulkerInterfaceEntity.class).identity;
        var container = SubLevelContainer.getContainer(S.level);
        // Assembling the interface into a sub-level moves its entry to the plot position where its
        // block entity now sits.
        var ship = container.assemble(List.of(f.west(2).above()));
        var entry = shulkers().find(net, moved);
        assertNotEquals(f.west(2).above(), entry.pos);
        assertInstanceOf(ShulkerInterfaceEntity.class, S.level.getBlockEntity(entry.pos));
        container.removeSubLevel(ship);

        BlockState state = MoreAeroLinks.SHULKER_INTERFACE.get().defaultBlockState().setValue(ShulkerInterfaceBlock.FACING, Direction.NORTH);
        // Turning 90 degrees clockwise takes FACING from NORTH to EAST and ROLL to WEST's 2D
        // value; mirroring left to right gives SOUTH with NORTH's value.
        BlockState turned = state.rotate(Rotation.CLOCKWISE_90), flipped = state.mirror(Mirror.LEFT_RIGHT);
        assertEquals(Direction.EAST, turned.getValue(ShulkerInterfaceBlock.FACING));
        assertEquals(Direction.WEST.get2DDataValue(), turned.getValue(ShulkerInterfaceBlock.ROLL));
        assertEquals(Direction.SOUTH, flipped.getValue(ShulkerInterfaceBlock.FACING));
        assertEquals(Direction.NORTH.get2DDataValue(), flipped.getValue(ShulkerInterfaceBlock.ROLL));
    }

    @Test
    void controllerPlacesReceiversBindsKeysAndClears() {
        BlockPos f = start(90);
        hold(0, controller());
        // With no receivers yet, the controller screen opens with no widgets.
        S.client.gameMode.useItem(S.client.player, InteractionHand.MAIN_HAND);
        assertTrue(assertInstanceOf(WitherScreen.class, S.client.screen).renderables.isEmpty());
        S.client.setScreen(null);
        use(f, Direction.UP);
        BlockState receiver = S.level.getBlockState(f.above());
        assertTrue(receiver.is(MoreAeroLinks.RECEIVER.get()));
        assertEquals(Direction.UP, receiver.getValue(WitherReceiverBlock.FACING));
        assertFalse(receiver.getValue(WitherReceiverBlock.POWERED));
        assertEquals("已放置接收器 1 / 10；再次右键绑定按键", bar());
        UUID net = WitherStore.identity(S.player.getMainHandItem(), false);
        var first = be(f.above(), WitherReceiverEntity.class);
        assertEquals(net, first.network);

        // Using the controller on its own receiver waits for a key; pressing and releasing key 71
        // binds it, and the screen gains widgets.
        use(f.above(), Direction.UP);
        key(71, true);
        key(71, false);
        assertEquals(71, withers().find(net, first.receiver).key);
        assertFalse(S.client.screen.renderables.isEmpty());
        S.client.setScreen(null);
        S.tick(1);
        // The receiver entity picks up the bound key after a tick.
        assertEquals(71, first.key);

        // Offsets run from -4 to -1 and then from 1 to 5, skipping 0 where the first receiver
        // stands: i 4 gives -1 and i 5 gives 1. With the first receiver that makes ten, and an
        // eleventh is refused.
        for (int i = 1; i < 10; i++) use(f.east(i < 5 ? i - 5 : i - 4), Direction.UP);
        assertEquals(10, withers().entries(net).size());
        use(f.south(2), Direction.UP);
        assertEquals("每台控制器最多放置 10 个接收器", bar());

        // A second controller is refused and cannot break the receiver; the owning controller
        // breaks it at once and removes its entry.
        hold(1, controller());
        use(f.above(), Direction.UP);
        assertEquals("这个接收器属于另一台控制器", bar());
        S.player.gameMode.startDestroyBlock(f.above(), Direction.UP);
        assertTrue(S.level.getBlockState(f.above()).is(MoreAeroLinks.RECEIVER.get()));
        select(0);
        S.player.gameMode.startDestroyBlock(f.above(), Direction.UP);
        assertTrue(S.level.getBlockState(f.above()).isAir());
        assertNull(withers().find(net, first.receiver));
        // Breaking another receiver by hand also drops its entry, leaving eight.
        S.player.gameMode.destroyBlock(f.east(-4).above());
        assertEquals(8, withers().entries(net).size());

        // A sneaking use opens the controller screen without placing anything. Its clear button
        // removes every entry and receiver block, and the screen stays open.
        sneak(true);
        use(f.south(2), Direction.UP);
        sneak(false);
        assertTrue(S.level.getBlockState(f.south(2).above()).isAir());
        press("一键清除");
        assertTrue(withers().entries(net).isEmpty());
        assertTrue(S.level.getBlockState(f.east(4).above()).isAir());
        assertInstanceOf(WitherScreen.class, S.client.screen);
    }

    @Test
    void heldKeysPowerReceiversFromHandAndLectern() {
        BlockPos f = start(110);
        hold(0, controller());
        use(f, Direction.UP);
        UUID net = WitherStore.identity(S.player.getMainHandItem(), false);
        // The key is set directly on the store entry instead of through the binding screen.
        withers().entries(net).get(0).key = 71;
        S.level.setBlock(f.above().east(), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        // Keys are sent while the controller screen is open.
        S.client.gameMode.useItem(S.client.player, InteractionHand.MAIN_HAND);
        key(71, true);
        S.tick(2);
        assertTrue(S.level.getBlockState(f.above()).getValue(WitherReceiverBlock.POWERED));
        // A held key powers the receiver to signal 15 upward and lights the lamp beside it;
        // releasing the key drops the power.
        assertEquals(15, S.level.getSignal(f.above(), Direction.UP));
        assertTrue(S.level.getBlockState(f.above().east()).getValue(RedstoneLampBlock.LIT));
        key(71, false);
        S.tick(2);
        assertFalse(S.level.getBlockState(f.above()).getValue(WitherReceiverBlock.POWERED));
        key(71, true);
        // Switching slots while the key is still down cuts the power.
        select(3);
        S.tick(1);
        assertFalse(S.level.getBlockState(f.above()).getValue(WitherReceiverBlock.POWERED));
        S.client.setScreen(null);

        BlockPos lectern = f.west(2).above();
        // Using the controller on a lectern turns it into a dock that keeps FACING, stores the
        // controller with its network and empties the hand.
        S.level.setBlock(lectern, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.EAST), 3);
        select(0);
        use(lectern, Direction.UP);
        assertEquals(Direction.EAST, S.level.getBlockState(lectern).getValue(WitherDockBlock.FACING));
        assertEquals(net, WitherStore.identity(be(lectern, WitherDockEntity.class).controller, false));
        assertTrue(S.player.getMainHandItem().isEmpty());

        // With an empty hand the dock opens a screen without widgets, and held keys power the
        // receivers through the docked controller.
        use(lectern, Direction.UP);
        assertTrue(S.client.screen.renderables.isEmpty());
        key(71, true);
        S.tick(2);
        assertTrue(S.level.getBlockState(f.above()).getValue(WitherReceiverBlock.POWERED));
        assertTrue(be(lectern, WitherDockEntity.class).active);
        key(71, false);
        S.client.setScreen(null);

        // A sneaking use offers the take-back button, which restores the plain lectern and returns
        // the same controller to slot 0.
        sneak(true);
        use(lectern, Direction.UP);
        sneak(false);
        press("取回控制器");
        assertTrue(S.level.getBlockState(lectern).is(Blocks.LECTERN));
        assertEquals(net, WitherStore.identity(S.player.getInventory().getItem(0), false));
    }

    @Test
    void lecternAndReceiversKeepTheirLinksWhenBrokenWrenchedOrMoved() {
        BlockPos f = start(130);
        BlockPos lectern = f.west(2).above();
        hold(0, controller());
        use(f, Direction.UP);
        UUID net = WitherStore.identity(S.player.getMainHandItem(), false);
        S.level.setBlock(lectern, Blocks.LECTERN.defaultBlockState(), 3);
        use(lectern, Direction.UP);
        // Breaking the dock drops the controller with its network; the drops are discarded so
        // later checks of that spot start empty.
        S.player.gameMode.destroyBlock(lectern);
        var dropped = S.level.getEntitiesOfClass(ItemEntity.class, new AABB(lectern).inflate(1));
        assertTrue(dropped.stream().anyMatch(e -> WitherStore.identity(e.getItem(), false).equals(net)));
        dropped.forEach(e -> e.discard());

        S.level.setBlock(lectern, Blocks.LECTERN.defaultBlockState(), 3);
        hold(0, controller());
        use(lectern, Direction.UP);
        // A plain wrench use opens no screen; a sneaking one removes the dock and gives back both
        // the lectern and a controller still bound to a network.
        hold(1, AllItems.WRENCH.asStack());
        use(lectern, Direction.UP);
        assertNull(S.client.screen);
        sneak(true);
        use(lectern, Direction.UP);
        sneak(false);
        assertTrue(S.level.getBlockState(lectern).isAir());
        var inventory = S.player.getInventory();
        assertTrue(inventory.contains(new ItemStack(Items.LECTERN)));
        assertTrue(inventory.items.stream().anyMatch(i -> i.is(MoreAeroLinks.CONTROLLER.get()) && !WitherStore.identity(i, false).equals(WitherStore.NONE)));

        S.level.setBlock(lectern, Blocks.LECTERN.defaultBlockState(), 3);
        // A copy of that controller is docked on a fresh lectern.
        hold(0, inventory.items.stream().filter(i -> i.is(MoreAeroLinks.CONTROLLER.get())).findFirst().orElseThrow().copy());
        use(lectern, Direction.UP);
        var receiver = be(f.above(), WitherReceiverEntity.class);
        var container = SubLevelContainer.getContainer(S.level);
        // Receiver and dock go into one sub-level. The receiver's entry follows it to its plot
        // position, and the dock keeps the same offset from the receiver as before.
        var ship = container.assemble(List.of(f.above(), lectern));
        BlockPos moved = withers().find(net, receiver.receiver).pos;
        assertNotEquals(f.above(), moved);
        BlockPos dock = moved.offset(lectern.subtract(f.above()));
        UUID docked = WitherStore.identity(be(dock, WitherDockEntity.class).controller, false);
        assertNotEquals(WitherStore.NONE, docked);
        // Assembly drops nothing at the old lectern spot.
        assertTrue(S.level.getEntitiesOfClass(ItemEntity.class, new AABB(lectern).inflate(1)).isEmpty());
        // The controller can be taken back from the dock on the vessel.
        sneak(true);
        use(dock, Direction.UP);
        sneak(false);
        press("取回控制器");
        assertTrue(S.level.getBlockState(dock).is(Blocks.LECTERN), "taken back from the lectern on the vessel");
        assertEquals(docked, WitherStore.identity(inventory.getItem(0), false));

        // A sneaking wrench use on the moved receiver removes it and its entry before the vessel
        // is taken out.
        hold(1, AllItems.WRENCH.asStack());
        sneak(true);
        use(moved, Direction.UP);
        sneak(false);
        assertTrue(S.level.getBlockState(moved).isAir());
        assertNull(withers().find(net, receiver.receiver));
        container.removeSubLevel(ship);
    }
}
