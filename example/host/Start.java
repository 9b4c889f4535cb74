// The host's part, as NeoForge's loader and the game do it: boots More Aero Links in the stand-in host.
package host;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.welrelia.more_aero_links.MoreAeroLinks;

import dev.ftb.mods.ftbchunks.client.map.MapManager;

import host.boot.HostMixinService;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Builds one game session per process and drives it. The constructor puts mod containers, content
 * and subscribers on modBus, then fires the registration, data, payload, capability, setup,
 * creative-tab and client events in that order. After that it makes a server level and a client
 * level holding one player on each side. main boots it, ticks it and prints the ids the mod added.
 */
public final class Start {
    /**
     * boot hands back this instance once it exists, so the constructor's events are posted at most
     * once per process.
     */
    private static Start running;

    /**
     * The marker type makes this bus accept only IModBusEvent events. MOD-bus subscribers and the
     * registers below attach here, while game-bus subscribers go to NeoForge.EVENT_BUS.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    /**
     * synchronized so that two threads calling boot at the same time cannot both run the
     * constructor.
     */
    public static synchronized Start boot() {
        if (running == null) running = new Start();
        return running;
    }

    private Start() {
        // The other mod ids get containers on modBus before MoreAeroLinks' own container and
        // constructor run.
        for (String mod : List.of("minecraft", "neoforge", "create", "sable", "aeronautics", "simulated", "createbigcannons",
                "curios", "ftbchunks", "legendary_monsters")) new ModContainer(mod, modBus);
        new MoreAeroLinks(modBus, new ModContainer(MoreAeroLinks.ID, modBus));
        // Create's blocks and items go on the same bus as the mod's, so their DeferredRegister
        // listeners are attached before the RegisterEvents below are posted.
        AllBlocks.register(modBus);
        AllItems.register(modBus);
        otherMods(modBus);
        // Subscribers are attached before anything is posted, because a listener registered after
        // its event's post never receives it.
        subscribers();

        // One RegisterEvent is posted per registry, in list order. Blocks come before items, and
        // the creative tab registry comes last; the tabs filled in here are the keys the contents
        // loop below walks.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.CREATIVE_MODE_TAB)) modBus.post(new RegisterEvent(registry.key(), registry));
        // Reloadable server data is loaded only after every registry has had its RegisterEvent.
        ReloadableServerResources.load();
        // Reads the mod's English language file from the class path into the global Language. Any
        // exception while reading or loading stops boot with an IllegalStateException that names
        // the file.
        try (var lang = Start.class.getResourceAsStream("/assets/more_aero_links/lang/en_us.json")) {
            Language.getInstance().load(lang);
        } catch (Exception e) {
            throw new IllegalStateException("en_us.json", e);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        // Posts one contents event for each creative tab key now in the registry, so each tab, the
        // mod's own included, receives its items.
        for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.keySet())
            modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, tab)));
        // The client posts its own mod-bus events through modBus::post, and only after that does
        // client setup fire.
        client.loadClient(modBus::post);
        modBus.post(new FMLClientSetupEvent());
        MapManager.getInstance(); // FTB Chunks' client map starts with the client

        // The world is built only after all registration and setup events have been posted.
        server = new MinecraftServer();
        level = server.overworld();
        // Both players share one UUID derived from the same name bytes. The client player also
        // copies the server player's entity id, so an id from either side names the same player.
        UUID id = UUID.nameUUIDFromBytes("Dev".getBytes());
        player = new ServerPlayer(server, level, id, "Dev");
        // Lays a 32 by 32 stone floor, 1024 blocks, at y = -1 with x and z running from -16 to 15.
        // Flag 3 updates neighbours and notifies clients.
        for (int x = -16; x < 16; x++) for (int z = -16; z < 16; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        client.level = new ClientLevel(Level.OVERWORLD);
        // Links the server level to the client level as its follower, which is why the client
        // level has to be made first.
        level.setFollower(client.level);
        client.player = new LocalPlayer(client, client.level, id, "Dev");
        client.player.setId(player.getId());
        client.level.addEntity(client.player);
        // The server player joins the player list last, once its client counterpart is already in
        // the client level.
        server.getPlayerList().placeNewPlayer(player);
    }

    // Content of other mods that the mod names by id: Legendary Monsters' blocks and eye, and a Sandstorm in a Bottle.
    private static void otherMods(IEventBus bus) {
        var blocks = DeferredRegister.createBlocks("legendary_monsters");
        var items = DeferredRegister.createItems("legendary_monsters");
        for (String name : List.of("enderitium_block", "annihilation_lantern"))
            items.registerSimpleBlockItem(blocks.register(name, () -> new Block(BlockBehaviour.Properties.of())), new Item.Properties());
        for (String name : List.of("eye_of_annihilation", "sandstorm_in_a_bottle")) items.register(name, () -> new Item(new Item.Properties()));
        blocks.register(bus);
        items.register(bus);
    }

    // Registers the mod's @EventBusSubscriber classes on the bus each names, as FML's annotation scan does.
    private void subscribers() {
        String root = MoreAeroLinks.class.getPackageName();
        try {
            // Finds the directory that holds MoreAeroLinks.class. File(URI) takes only file: URIs,
            // so this requires the class to be loaded from a directory rather than from a jar.
            var dir = new File(MoreAeroLinks.class.getResource(MoreAeroLinks.class.getSimpleName() + ".class").toURI()).getParentFile();
            // Only the mod's root package and its client subpackage are scanned; deeper packages
            // are not.
            for (String sub : List.of("", "client")) {
                // Names containing $ are skipped, so only top-level classes are loaded and checked
                // for the annotation.
                for (File file : new File(dir, sub).listFiles((d, n) -> n.endsWith(".class") && !n.contains("$"))) {
                    // Turns a file into a binary class name: for example, client/Foo.class becomes
                    // root + ".client.Foo". Class.forName also initialises the class.
                    var type = Class.forName(root + (sub.isEmpty() ? "." : "." + sub + ".") + file.getName().replace(".class", ""));
                    var subscriber = type.getAnnotation(EventBusSubscriber.class);
                    // Bus.MOD registers the class on modBus, and any other bus value sends it to
                    // the game bus.
                    if (subscriber != null) (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each tick runs one server tick and then one client tick, so the client tick sees that tick's
     * server changes. The supplier answers true on every call.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
            client.tick();
        }
    }

    public static void main(String[] args) {
        var start = boot();
        // The audit runs before ticking and printing, so every mixin target is loaded and APPLIED
        // is complete when it is printed.
        HostMixinService.audit();
        // Runs 20 ticks, which is one second at Minecraft's 20 ticks per second.
        start.tick(20);
        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entities", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("entities", BuiltInRegistries.ENTITY_TYPE);
        print("menus", BuiltInRegistries.MENU);
        print("particles", BuiltInRegistries.PARTICLE_TYPE);
        print("sounds", BuiltInRegistries.SOUND_EVENT);
        System.out.println("payloads to client: " + PayloadRegistrar.TO_CLIENT.keySet());
        System.out.println("payloads to server: " + PayloadRegistrar.TO_SERVER.keySet());
        // Screens and renderers are keyed by type objects, so each key is mapped back to its
        // registry id before the namespace filter is applied.
        print("screens", MenuScreens.SCREENS.keySet().stream().map(BuiltInRegistries.MENU::getKey));
        print("block entity renderers", BlockEntityRenderers.PROVIDERS.keySet().stream().map(BuiltInRegistries.BLOCK_ENTITY_TYPE::getKey));
        print("entity renderers", EntityRenderers.PROVIDERS.keySet().stream().map(BuiltInRegistries.ENTITY_TYPE::getKey));
        // An item is listed only when IClientItemExtensions.of returns a non-null value for it.
        print("item renderers", BuiltInRegistries.ITEM.stream().filter(item -> IClientItemExtensions.of(item) != null).map(BuiltInRegistries.ITEM::getKey));
        HostMixinService.APPLIED.forEach(mixin -> System.out.println("mixin applied: " + mixin));
        System.out.println("ticked " + start.server.getTickCount() + " ticks; player at " + start.player.blockPosition());
    }

    private static void print(String what, Registry<?> registry) {
        print(what, registry.keySet().stream());
    }

    /**
     * Keeps only ids in the mod's namespace and sorts them as strings, so the printed lists do not
     * depend on registry order.
     */
    private static void print(String what, Stream<ResourceLocation> ids) {
        System.out.println(what + ": " + ids.filter(id -> id.getNamespace().equals(MoreAeroLinks.ID)).map(Object::toString).sorted().toList());
    }
}
