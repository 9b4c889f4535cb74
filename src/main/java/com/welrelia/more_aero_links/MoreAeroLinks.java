/*
 * Declares the mod's blocks, items, block entity types, an entity type, menus, particles, sounds
 * and a creative tab through NeoForge deferred registers, and then wires them into the mod event
 * bus when the mod is constructed. The static holders are declared in this class and looked up
 * after registration. Most machines follow one pattern: a block, a simple block item for it, and a
 * block entity type bound to that block. The constructor also adds a common config, hooks that run
 * after physics ticks, network payload listeners, capability exposure, optional Curios support and
 * creative tab placement.
 */
package com.welrelia.more_aero_links;

import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerBlock;
import dev.ryanhcode.sable.platform.SableEventPlatform;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge constructs this class once for the mod whose id matches ID, passing in the mod event
 * bus and the mod container that the constructor uses.
 */
@Mod(MoreAeroLinks.ID)
public final class MoreAeroLinks {
    /**
     * Namespace for every registry name and resource location built here; it must match the mod id
     * declared in the mod's metadata or loading fails.
     */
    public static final String ID = "more_aero_links";

    /**
     * Each DeferredRegister only collects suppliers; nothing reaches the game registries until its
     * register(bus) call in the constructor attaches it to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);

    /**
     * Single-stack, fire-resistant epic item; the supplier runs during item registration, so get()
     * on this holder only works after that.
     */
    public static final DeferredItem<AbyssGazeItem> GAZE = ITEMS.register("abyss_gaze",
            () -> new AbyssGazeItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    public static final DeferredItem<SandstormBeltItem> BELT = ITEMS.register("sandstorm_rocket_belt",
            () -> new SandstormBeltItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * Sound events are created with variable range, so their audible distance scales with the
     * volume they are played at; each id matches its registry name under this mod's namespace.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, ID);
    public static final DeferredHolder<SoundEvent, SoundEvent> BELT_DASH = SOUNDS.register("sandstorm_dash",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(ID, "sandstorm_dash")));

    /**
     * Particle types registered here still need client-side providers elsewhere before they can be
     * rendered.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, ID);

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EXHAUST = PARTICLES.register("storm_exhaust",
            () -> new SimpleParticleType(false));

    /**
     * The only particle created with true, which lets warp tunnel particles bypass the client's
     * distance limit for spawning particles; the rest use false and are culled normally.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARP_TUNNEL = PARTICLES.register("warp_tunnel",
            () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARP_MOTE = PARTICLES.register("warp_mote",
            () -> new SimpleParticleType(false));

     public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAND_MOTE = PARTICLES.register("sandstorm_sand",
            () -> new SimpleParticleType(false));

    /**
     * Block entity types registered here call get() on their blocks inside the supplier, which
     * works because NeoForge fills the block registry before it builds block entity types.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);

    /**
     * Hardness 5 with blast resistance 1200, needs the right tool to drop, and noOcclusion keeps
     * it from culling faces of neighbouring blocks.
     */
    public static final DeferredBlock<AbyssSonarBlock> SONAR = BLOCKS.register("abyss_sonar",
            () -> new AbyssSonarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(5.0f, 1200.0f).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops().noOcclusion()));

    /**
     * Block items reuse the block's registry name, so the sonar item is
     * more_aero_links:abyss_sonar.
     */
    public static final DeferredItem<BlockItem> SONAR_ITEM = ITEMS.registerSimpleBlockItem(SONAR, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    /**
     * The built type accepts only the sonar block as a valid host; the null argument means no data
     * fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AbyssSonarEntity>> SONAR_ENTITY = BLOCK_ENTITIES.register("abyss_sonar",
            () -> BlockEntityType.Builder.of(AbyssSonarEntity::new, SONAR.get()).build(null));

     public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ABYSS_BEAM = PARTICLES.register("abyss_beam",
            () -> new SimpleParticleType(false));

    /**
     * Light level follows the LIT state property: 10 while lit, 0 otherwise, so
     * BehemothEngineBlock must declare LIT in its state definition.
     */
    public static final DeferredBlock<BehemothEngineBlock> ENGINE = BLOCKS.register("behemoth_engine",
            () -> new BehemothEngineBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(8.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion().lightLevel(state -> state.getValue(BehemothEngineBlock.LIT) ? 10 : 0)));

    public static final DeferredItem<BlockItem> ENGINE_ITEM = ITEMS.registerSimpleBlockItem(ENGINE, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BehemothEngineEntity>> ENGINE_ENTITY = BLOCK_ENTITIES.register("behemoth_engine",
            () -> BlockEntityType.Builder.of(BehemothEngineEntity::new, ENGINE.get()).build(null));

     /**
      * The light function reads the properties HotAirBurnerBlock defines, so this block's state
      * must contain POWERED and VARIANT; for example, powered with the soul fire variant gives 15,
      * powered with any other variant gives 12, and unpowered gives 0.
      */
     public static final DeferredBlock<TengyanBurnerBlock> BURNER = BLOCKS.register("tengyan_burner",
            () -> new TengyanBurnerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(8.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion().lightLevel(state -> state.getValue(HotAirBurnerBlock.POWERED) ? (state.getValue(HotAirBurnerBlock.VARIANT) == HotAirBurnerBlock.Variant.SOUL_FIRE ? 15 : 12) : 0)));

    public static final DeferredItem<BlockItem> BURNER_ITEM = ITEMS.registerSimpleBlockItem(BURNER, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TengyanBurnerEntity>> BURNER_ENTITY = BLOCK_ENTITIES.register("tengyan_burner",
            () -> BlockEntityType.Builder.of(TengyanBurnerEntity::new, BURNER.get()).build(null));

    /**
     * strength with one argument sets hardness and blast resistance both to 5; unlike most blocks
     * here it drops without a specific tool and is not fire resistant as an item.
     */
    public static final DeferredBlock<AncientTurntableBlock> TURNTABLE = BLOCKS.register("ancient_sandstone_turntable",
            () -> new AncientTurntableBlock(BlockBehaviour.Properties.of().strength(5.0f).sound(SoundType.STONE).noOcclusion()));

    public static final DeferredItem<BlockItem> TURNTABLE_ITEM = ITEMS.registerSimpleBlockItem(TURNTABLE, new Item.Properties().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AncientTurntableEntity>> TURNTABLE_ENTITY = BLOCK_ENTITIES.register("ancient_sandstone_turntable",
            () -> BlockEntityType.Builder.of(AncientTurntableEntity::new, TURNTABLE.get()).build(null));

    public static final DeferredBlock<PioneerRadarBlock> RADAR = BLOCKS.register("pioneer_radar",
            () -> new PioneerRadarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(5.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion()));

    public static final DeferredItem<BlockItem> RADAR_ITEM = ITEMS.registerSimpleBlockItem(RADAR, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PioneerRadarEntity>> RADAR_ENTITY = BLOCK_ENTITIES.register("pioneer_radar",
            () -> BlockEntityType.Builder.of(PioneerRadarEntity::new, RADAR.get()).build(null));

     public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, ID);

    /**
     * Contraption entity with a 1 by 1 hitbox, tracked by clients within 12 chunks and sent
     * position updates every 3 ticks; the string passed to build is its full namespaced id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AncientTurntableContraption>> TURNTABLE_CONTRAPTION = ENTITY_TYPES.register("ancient_turntable_contraption",
            () -> EntityType.Builder.of(AncientTurntableContraption::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .clientTrackingRange(12)
                    .updateInterval(3)
                    .build(ID + ":ancient_turntable_contraption"));

    public static final DeferredItem<ShulkerTerminalItem> SHULKER_TERMINAL = ITEMS.register("shulker_terminal",
            () -> new ShulkerTerminalItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * Gets a block item below like the other machines, but the custom tab's display logic leaves
     * that item out.
     */
    public static final DeferredBlock<ShulkerInterfaceBlock> SHULKER_INTERFACE = BLOCKS.register("shulker_interface",
            () -> new ShulkerInterfaceBlock(BlockBehaviour.Properties.of().strength(3.0f).sound(SoundType.STONE).noOcclusion()));

    public static final DeferredItem<BlockItem> SHULKER_INTERFACE_ITEM = ITEMS.registerSimpleBlockItem(SHULKER_INTERFACE, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShulkerInterfaceEntity>> SHULKER_INTERFACE_ENTITY =
            BLOCK_ENTITIES.register("shulker_interface",
                    () -> BlockEntityType.Builder.of(ShulkerInterfaceEntity::new, SHULKER_INTERFACE.get()).build(null));

    public static final DeferredItem<WitherControllerItem> CONTROLLER = ITEMS.register("wither_network_controller",
            () -> new WitherControllerItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /**
     * Emits light 6 while POWERED is true; neither this block nor the lectern dock below gets a
     * block item in this class, so neither appears in any creative tab.
     */
    public static final DeferredBlock<WitherReceiverBlock> RECEIVER = BLOCKS.register("wither_receiver",
            () -> new WitherReceiverBlock(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.NETHERITE_BLOCK).noOcclusion()
            .lightLevel(state -> state.getValue(WitherReceiverBlock.POWERED) ? 6 : 0)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WitherReceiverEntity>> RECEIVER_ENTITY =
            BLOCK_ENTITIES.register("wither_receiver",
                    () -> BlockEntityType.Builder.of(WitherReceiverEntity::new, RECEIVER.get()).build(null));

     /**
      * Registered under the name wither_lectern while the Java names say dock; both the block and
      * its block entity type use that registry name.
      */
     public static final DeferredBlock<WitherDockBlock> DOCK = BLOCKS.register("wither_lectern",
            () -> new WitherDockBlock(BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.WOOD).noOcclusion()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WitherDockEntity>> DOCK_ENTITY =
            BLOCK_ENTITIES.register("wither_lectern",
                    () -> BlockEntityType.Builder.of(WitherDockEntity::new, DOCK.get()).build(null));

    public static final DeferredBlock<StormTurbineBlock> TURBINE = BLOCKS.register("storm_turbine",
            () -> new StormTurbineBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(8.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion().lightLevel(state -> state.getValue(StormTurbineBlock.LIT) ? 10 : 0)));

    public static final DeferredItem<BlockItem> TURBINE_ITEM = ITEMS.registerSimpleBlockItem(TURBINE, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StormTurbineEntity>> TURBINE_ENTITY = BLOCK_ENTITIES.register("storm_turbine",
            () -> BlockEntityType.Builder.of(StormTurbineEntity::new, TURBINE.get()).build(null));

    public static final DeferredBlock<SoulGyroBlock> GYRO = BLOCKS.register("soul_gyro",
            () -> new SoulGyroBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(8.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion().lightLevel(state -> state.getValue(SoulGyroBlock.LIT) ? 10 : 0)));

    public static final DeferredItem<BlockItem> GYRO_ITEM = ITEMS.registerSimpleBlockItem(GYRO, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoulGyroEntity>> GYRO_ENTITY = BLOCK_ENTITIES.register("soul_gyro",
            () -> BlockEntityType.Builder.of(SoulGyroEntity::new, GYRO.get()).build(null));

    public static final DeferredBlock<EnderCrystalBlock> CRYSTAL = BLOCKS.register("ender_antigravity_crystal",
            () -> new EnderCrystalBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(8.0f, 1200.0f).sound(SoundType.STONE).requiresCorrectToolForDrops().noOcclusion().lightLevel(state -> state.getValue(EnderCrystalBlock.LIT) ? 12 : 0)));

    public static final DeferredItem<BlockItem> CRYSTAL_ITEM = ITEMS.registerSimpleBlockItem(CRYSTAL, new Item.Properties().fireResistant().rarity(Rarity.EPIC));
    
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnderCrystalEntity>> CRYSTAL_ENTITY = BLOCK_ENTITIES.register("ender_antigravity_crystal",
            () -> BlockEntityType.Builder.of(EnderCrystalEntity::new, CRYSTAL.get()).build(null));

     public static final DeferredBlock<WarpCoreBlock> WARP = BLOCKS.register("annihilation_warp_core",
            () -> new WarpCoreBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(8.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion()));

    public static final DeferredItem<BlockItem> WARP_ITEM = ITEMS.registerSimpleBlockItem(WARP, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WarpCoreEntity>> WARP_ENTITY = BLOCK_ENTITIES.register("annihilation_warp_core",
            () -> BlockEntityType.Builder.of(WarpCoreEntity::new, WARP.get()).build(null));

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);

    /**
     * IMenuTypeExtension.create gives a menu type whose client-side constructor also receives a
     * buffer of extra data sent when the server opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PioneerRadarMenu>> RADAR_MENU = MENUS.register("pioneer_radar",
            () -> IMenuTypeExtension.create(PioneerRadarMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<WarpMenu>> WARP_MENU = MENUS.register("warp_core",
            () -> IMenuTypeExtension.create(WarpMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<SandstormBeltMenu>> BELT_MENU = MENUS.register("sandstorm_belt",
            () -> IMenuTypeExtension.create(SandstormBeltMenu::new));

    /**
     * Light level is the GLOW property's value taken directly, so GLOW must be an integer property
     * whose values fit the 0 to 15 light range.
     */
    public static final DeferredBlock<PioneerLaserBlock> LASER = BLOCKS.register("pioneer_laser",
            () -> new PioneerLaserBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(8.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops().noOcclusion().lightLevel(state -> state.getValue(PioneerLaserBlock.GLOW))));

    public static final DeferredItem<BlockItem> LASER_ITEM = ITEMS.registerSimpleBlockItem(LASER, new Item.Properties().fireResistant().rarity(Rarity.EPIC));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PioneerLaserEntity>> LASER_ENTITY = BLOCK_ENTITIES.register("pioneer_laser",
            () -> BlockEntityType.Builder.of(PioneerLaserEntity::new, LASER.get()).build(null));

    public static final DeferredHolder<MenuType<?>, MenuType<ShulkerMenu>> SHULKER_MENU = MENUS.register("shulker_terminal",
            () -> IMenuTypeExtension.create(ShulkerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PioneerLaserMenu>> LASER_MENU = MENUS.register("pioneer_laser",
            () -> IMenuTypeExtension.create(PioneerLaserMenu::new));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LASER_PARTICLE = PARTICLES.register("pioneer_beam",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_PULSE_SOUND = SOUNDS.register("pioneer_pulse",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(ID, "pioneer_pulse")));

    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_CHARGE_SOUND = SOUNDS.register("pioneer_charge",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(ID, "pioneer_charge")));

    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_BEAM_SOUND = SOUNDS.register("pioneer_beam",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(ID, "pioneer_beam")));

    /**
     * The mod's own creative tab, registered under the name main in this mod's namespace.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    /**
     * Placed after the vanilla functional blocks tab, uses the engine item as its icon, and its
     * title comes from the itemGroup.more_aero_links translation key.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOD_TAB = CREATIVE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.more_aero_links"))
                    .icon(() -> ENGINE_ITEM.get().getDefaultInstance())
                     .withTabsBefore(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                    .displayItems((parameters, output) -> {
                        // Added before the loop so the engine always shows as the first entry in
                        // the tab.
                        output.accept(ENGINE_ITEM.get());

                        // Engine is already listed first; the shulker interface stays out of the tab
                        for (var item : ITEMS.getEntries()) {
                            // Registry ids are compared rather than items, so both skipped entries
                            // are matched before any get() call; everything else follows ITEMS
                            // registration order, including block items.
                            if (!item.getId().equals(ENGINE_ITEM.getId()) && !item.getId().equals(SHULKER_INTERFACE_ITEM.getId())) {
                                output.accept(item.get());
                            }
                        }
                    })
                    .build());

    /**
     * Order inside this constructor matters only in that every register and listener must be
     * attached before the bus fires its registration and setup events; skipping any register(bus)
     * call would leave that register's entries out of the game.
     */
    public MoreAeroLinks(IEventBus bus, ModContainer container) {
        // Registers PioneerConfig.SPEC as this mod's common config, loaded on both client and
        // server.
        container.registerConfig(ModConfig.Type.COMMON, PioneerConfig.SPEC);
        CREATIVE_TABS.register(bus);
        ENTITY_TYPES.register(bus);
        // Both completion hooks run after every Sable physics tick, with the warp safety hook
        // added before the antigravity hook.
        SableEventPlatform.INSTANCE.onPostPhysicsTick(WarpSafety::complete);
        SableEventPlatform.INSTANCE.onPostPhysicsTick(AntigravityPhysics::complete);
        // Called once during mod construction, before any of the registers below are attached to
        // the bus.
        WarpTickets.initialize();
        MENUS.register(bus);
        // addListener infers the event type from the method's parameter, so each network class's
        // register method receives whatever event it declares.
        bus.addListener(WarpNetwork::register);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        PARTICLES.register(bus);
        SOUNDS.register(bus);
        bus.addListener(SandstormNetwork::register);
        bus.addListener(PioneerRadarNetwork::register);
        bus.addListener(AbyssNetwork::register);
        bus.addListener(PioneerNetwork::register);
        bus.addListener(AeroWrenchNetwork::register);
        // Common setup and capability registration go through instance methods because they need
        // no static state beyond the holders above.
        bus.addListener(this::commonSetup);
        bus.addListener(this::capabilities);
        bus.addListener(BurnerNetwork::register);
        bus.addListener(WitherPackets::register);
        bus.addListener(this::creativeTab);
        bus.addListener(TurbineNetwork::register);
    }

    /**
     * enqueueWork defers the body to the main thread after parallel mod setup finishes, so it does
     * not run alongside other mods' setup.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // The Curios-specific class is only touched when Curios is loaded, so without that mod
            // its class is never loaded and cannot fail on missing types.
            if (ModList.get().isLoaded("curios")) {
                SandstormCurios.register();
            }
        });
    }

    /**
     * Runs after registration, so get() on the block entity holders is valid here.
     */
    private void capabilities(RegisterCapabilitiesEvent event) {
        // Exposes the laser's ammo handler as an item capability on every side, including a null
        // side, because the lambda ignores the side argument.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, LASER_ENTITY.get(), (be, context) -> be.ammo);
        // The turbine's tank is exposed only on sides that StormTurbineBlock.acceptsFluid approves
        // for the current block state; any other side gets null, so pipes on those faces see no
        // fluid handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, TURBINE_ENTITY.get(),
                (be, side) -> StormTurbineBlock.acceptsFluid(be.getBlockState(), side) ? be.tank : null);
        // The engine's inventory field is returned for every side, like the laser's ammo.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ENGINE_ENTITY.get(), (be, context) -> be.inventory);
    }

    /**
     * Places chosen items into vanilla tabs as well as the mod's own tab; each accepted item
     * appears in both places.
     */
    private void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ENGINE_ITEM);
            event.accept(BURNER_ITEM);
            event.accept(CONTROLLER);
            event.accept(TURBINE_ITEM);
            event.accept(GYRO_ITEM);
            event.accept(CRYSTAL_ITEM);
            event.accept(WARP_ITEM);
        }

        // The rocket belt is the only item added to the vanilla combat tab.
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(BELT);
        }

        // Adds the sonar and gaze to the functional blocks tab after the items accepted in the
        // first check, so they come after the warp core in that tab.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(SONAR_ITEM);
            event.accept(GAZE);
        }
    }
}
