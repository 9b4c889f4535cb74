/*
 * Builds the Ponder tutorial scenes for the mod's components and registers each scene under its
 * component id. register links every component to a storyboard method, and some of them come from
 * sibling scene classes. Each scene method begins with begin, which shows the base plate and the
 * first layer. Most scenes then reveal the machine cube with machine. After that the scene mixes
 * timed text, input hints, particles and direct edits to block entities, block states and
 * entities. The shared helpers all push work onto the same SceneBuilder timeline, so their call
 * order is the playback order, and idle calls set the gaps between steps.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.EnderCrystalEntity;
import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.PioneerCycle;
import com.welrelia.more_aero_links.PioneerLaserEntity;
import com.welrelia.more_aero_links.SoulGyroEntity;
import com.welrelia.more_aero_links.StormTurbineBlock;
import com.welrelia.more_aero_links.StormTurbineEntity;
import com.welrelia.more_aero_links.TengyanBurnerEntity;
import com.welrelia.more_aero_links.WarpCoreEntity;
import com.welrelia.more_aero_links.WitherDockEntity;
import com.welrelia.more_aero_links.WitherReceiverBlock;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.phys.Vec3;

/** Concise Ponder scenes for every More Aero Links component. */
public final class ComponentScenes {
    /**
     * Anchor block for most scenes: the centre column of the 7-wide base plate, one block above
     * the plate. Scenes reach the upper half of two-block machines with above() and the drive
     * shaft with below().
     */
    private static final BlockPos C = new BlockPos(3, 2, 3);

    /**
     * Binds each component id to a storyboard whose schematic name is the same path string.
     * Tengyan burner, gyro, crystal, turbine, warp core, sonar, gaze, belt, laser and Wither
     * controller use methods in this class. Radar, turntable, terminal and interface delegate to
     * PioneerRadarScenes, AncientTurntableScenes and ShulkerScenes.
     */
    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(id("tengyan_burner")).addStoryBoard("tengyan_burner", ComponentScenes::burner);
        helper.forComponents(id("soul_gyro")).addStoryBoard("soul_gyro", ComponentScenes::gyro);
        helper.forComponents(id("ender_antigravity_crystal")).addStoryBoard("ender_antigravity_crystal", ComponentScenes::crystal);
        helper.forComponents(id("storm_turbine")).addStoryBoard("storm_turbine", ComponentScenes::turbine);
        helper.forComponents(id("annihilation_warp_core")).addStoryBoard("annihilation_warp_core", ComponentScenes::warp);
        helper.forComponents(id("abyss_sonar")).addStoryBoard("abyss_sonar", ComponentScenes::sonar);
        helper.forComponents(id("abyss_gaze")).addStoryBoard("abyss_gaze", ComponentScenes::gaze);
        helper.forComponents(id("sandstorm_rocket_belt")).addStoryBoard("sandstorm_rocket_belt", ComponentScenes::belt);
        helper.forComponents(id("pioneer_radar")).addStoryBoard("pioneer_radar", PioneerRadarScenes::radar);
        helper.forComponents(id("pioneer_laser")).addStoryBoard("pioneer_laser", ComponentScenes::laser);
        helper.forComponents(id("ancient_sandstone_turntable")).addStoryBoard("ancient_sandstone_turntable", AncientTurntableScenes::turntable);
        helper.forComponents(id("shulker_terminal")).addStoryBoard("shulker_terminal", ShulkerScenes::terminal);
        helper.forComponents(id("shulker_interface")).addStoryBoard("shulker_interface", ShulkerScenes::port);
        helper.forComponents(id("wither_network_controller")).addStoryBoard("wither_network_controller", ComponentScenes::wither);
    }

    /**
     * Every id lives in the fixed "more_aero_links" namespace, so register only passes the path.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("more_aero_links", path); }
    /**
     * Shared opening for every scene: it wraps the builder in Create's extension, sets the title
     * and a 7x7 base plate at 0.8 scale, then reveals layer 1. The idles of 10 and 15 ticks let
     * the plate and first layer settle before the caller's first step. The returned
     * CreateSceneBuilder is used for the rest of the scene.
     */
    private static CreateSceneBuilder begin(SceneBuilder sb, SceneBuildingUtil u, String scene, String title) {
        CreateSceneBuilder create = new CreateSceneBuilder(sb);
        create.title(scene, title); create.configureBasePlate(0, 0, 7); create.scaleSceneView(0.8f);
        create.showBasePlate(); create.idle(10); create.world().showSection(u.select().layer(1), Direction.DOWN); create.idle(15);
        return create;
    }
    /**
     * Reveals the 3x3x3 cube from (2,2,2) to (4,4,4) that holds the demonstrated machine, then
     * waits 20 ticks. Warp calls this only after its first text so that the base layer is
     * explained first.
     */
    private static void machine(SceneBuilder s, SceneBuildingUtil u) { s.world().showSection(u.select().fromTo(2, 2, 2, 4, 4, 4), Direction.DOWN); s.idle(20); }
    /**
     * Text lasts 85 ticks and sets a keyframe, so each explanation is a point the viewer can jump
     * to. Callers follow it with idle(95), which leaves a 10-tick gap before the next line.
     */
    private static void text(SceneBuilder s, String text, Vec3 at) { s.overlay().showText(85).text(text).pointAt(at).attachKeyFrame(); }
    /**
     * Shows a 40-tick right-click hint holding the given stack. ItemStack.EMPTY depicts an
     * empty-hand click. The sneak modifier is added only when requested, for wrench recovery and
     * Gaze binding.
     */
    private static void click(SceneBuilder s, Vec3 at, ItemStack held, boolean sneak) {
        InputElementBuilder input = s.overlay().showControls(at, Pointing.RIGHT, 40).rightClick().withItem(held);
        if (sneak) input.whileSneaking();
    }

    /**
     * Changes a block entity's client-synced state without touching its fields. It serialises the
     * current client tag, lets the caller overwrite chosen keys, then reads the tag back. Writing
     * first matters: keys the caller leaves alone keep their present values instead of resetting.
     * For example, gyro's shutdown step changes only "GyroActive" and keeps "VehicleBlocks" at
     * 256.
     */
    private static <T extends SmartBlockEntity> void client(SceneBuilder s, BlockPos pos, Class<T> type, Consumer<CompoundTag> change) {
        s.world().modifyBlockEntity(pos, type, be -> {
            HolderLookup.Provider provider = s.world().getHolderLookupProvider();
            CompoundTag tag = be.writeClient(new CompoundTag(), provider);
            change.accept(tag); be.readClient(tag, provider);
        });
    }
    /**
     * Spawns the particle at one point with a fixed velocity v. One particle is emitted per cycle
     * and n is passed as the cycle count, so callers pass 85 to match one text box, or 1 or 2 for
     * per-tick bursts inside loops.
     */
    private static void sparks(SceneBuilder s, Vec3 at, ParticleOptions p, Vec3 v, int n) { s.effects().emitParticles(at, s.effects().simpleParticleEmitter(p, v), 1, n); }
    /**
     * Common ending for multi-block machines: a sneak-wrench hint and caption on the controller,
     * 35 ticks, then the whole selection lifts away upward. A 60-tick pause follows before the
     * scene is marked finished. Because markAsFinished is called here, callers must not add steps
     * after recover.
     */
    private static void recover(SceneBuilder s, SceneBuildingUtil u, BlockPos controller, Selection whole, String line) {
        click(s, controller.getCenter(), AllItems.WRENCH.asStack(), true); text(s, line, controller.getCenter());
        s.idle(35); s.world().hideSection(whole, Direction.UP); s.idle(60); s.markAsFinished();
    }

    public static void burner(SceneBuilder b, SceneBuildingUtil u) {
        // Demonstrates hot-air output at two capacities. Capacity 5000 at signal 15 gives 5000 ×
        // 15/15 = 5000 by the caption's formula, shown with a normal flame. Capacity 30000 gives
        // 30000, above the 5,000 threshold, shown with soul-fire flame.
        var s = begin(b, u, "tengyan_burner", "Tengyan Burner: hot air and redstone"); machine(s, u);
        text(s, "Place the two-block burner below an Aeronautics balloon. Keep the outlet above the upper half clear.", C.above().getCenter()); s.idle(95);
        click(s, C.getCenter(), ItemStack.EMPTY, false); text(s, "Open the capacity settings with an empty hand. Set a hot-air capacity from 0 to 50,000 cubic metres.", C.getCenter()); s.idle(95);
        // Edits the entity through its setters rather than the client tag, so the values pass
        // through whatever handling those setters apply.
        s.world().modifyBlockEntity(C, TengyanBurnerEntity.class, t -> { t.setCapacity(5000); t.setSignalStrength(15); });
        // Reveals the balloon layer at y=5 and the outlet block at (3,4,3), which the machine cube
        // did not include.
        s.world().showSection(u.select().fromTo(2, 5, 2, 4, 5, 4), Direction.DOWN); s.world().showSection(u.select().position(3, 4, 3), Direction.DOWN);
        sparks(s, C.above(2).getCenter(), ParticleTypes.FLAME, new Vec3(0, .12, 0), 85);
        text(s, "A redstone signal starts the burner. Output equals the selected capacity multiplied by signal strength / 15.", C.getCenter()); s.idle(95);
        s.world().modifyBlockEntity(C, TengyanBurnerEntity.class, t -> { t.setCapacity(30000); t.setSignalStrength(15); });
        sparks(s, C.above(2).getCenter(), ParticleTypes.SOUL_FIRE_FLAME, new Vec3(0, .16, 0), 85);
        text(s, "Above 5,000 cubic metres of output, the flame becomes blue. More output supports a larger balloon.", C.above().getCenter()); s.idle(95);
        // Only the signal drops to 0; the capacity stays 30000, so the caption's formula now gives
        // 0 output.
        s.world().modifyBlockEntity(C, TengyanBurnerEntity.class, t -> t.setSignalStrength(0));
        text(s, "Removing the redstone signal stops the hot-air output.", C.getCenter()); s.idle(90);
        // Hides only the two burner blocks (3,2,3) and (3,3,3); the rest of the cube stays on
        // screen.
        recover(s, u, C, u.select().fromTo(3, 2, 3, 3, 3, 3), "Sneak and right-click either half with a Create wrench to recover the entire burner.");
    }

    public static void gyro(SceneBuilder b, SceneBuildingUtil u) {
        // Shows stabilisation by tilting the vessel 18 degrees about its centre and then rotating
        // it back. The kinetic speed and client tag are set first, so the gyro looks active before
        // the tilt.
        var s = begin(b, u, "soul_gyro", "Soul Gyro: keeping a vessel level"); machine(s, u);
        text(s, "The Soul Gyro stabilizes an assembled Aeronautics vessel. It does not operate on static terrain.", C.getCenter()); s.idle(95);
        // Sets 64 RPM on the shaft column from (3,1,3) to (3,3,4), well above the 16 RPM minimum
        // named in the caption.
        s.world().setKineticSpeed(u.select().fromTo(3, 1, 3, 3, 3, 4), 64);
        // These synced values agree with the caption's rule: 256 blocks form one group, so one
        // gyro is assigned 512 SU and capacity is marked sufficient.
        client(s, C, SoulGyroEntity.class, t -> { t.putBoolean("GyroActive", true); t.putInt("VehicleBlocks", 256); t.putFloat("AssignedStress", 512f); t.putInt("GyroCount", 1); t.putBoolean("CapacityEnough", true); });
        s.effects().rotationSpeedIndicator(C.below());
        text(s, "Connect rotation to the bottom shaft. At least 16 RPM and enough stress capacity are required.", C.below().getCenter()); s.idle(95);
        // Detaches the vessel cube, including the shaft layer at y=1, so it can rotate as one unit
        // about C's centre.
        ElementLink vessel = s.world().makeSectionIndependent(u.select().fromTo(2, 1, 2, 4, 4, 4));
        s.world().configureCenterOfRotation(vessel, C.getCenter()); s.world().rotateSection(vessel, 0, 0, 18, 35); s.idle(40);
        text(s, "The gyro corrects roll and pitch. The vessel remains free to turn left and right.", C.getCenter());
        // The 60-tick return is slower than the 35-tick tilt, which shows a gradual correction
        // rather than a snap.
        s.world().rotateSection(vessel, 0, 0, -18, 60); s.idle(95);
        text(s, "Each group of 256 vessel blocks needs 512 SU. Multiple gyros on the same vessel share the load.", C.getCenter()); s.idle(95);
        // Stopping the shaft and clearing "GyroActive" are both needed: the first changes the
        // visible rotation, the second the entity's displayed state.
        s.world().setKineticSpeed(u.select().fromTo(3, 1, 3, 3, 3, 4), 0);
        client(s, C, SoulGyroEntity.class, t -> t.putBoolean("GyroActive", false));
        text(s, "Without rotation or sufficient stress capacity, stabilization stops.", C.below().getCenter()); s.idle(95); s.markAsFinished();
    }

    public static void crystal(SceneBuilder b, SceneBuildingUtil u) {
        // Raises the vessel under antigravity at signal 8 and then at signal 15, then tilts it to
        // show that antigravity does not keep it level.
        var s = begin(b, u, "ender_antigravity_crystal", "Ender Crystal: controlling antigravity"); machine(s, u);
        text(s, "Install the complete two-block crystal on an assembled physical vessel, with rotation entering from below.", C.getCenter()); s.idle(95);
        s.world().setKineticSpeed(u.select().fromTo(3, 1, 3, 3, 3, 4), 64);
        s.effects().rotationSpeedIndicator(C.below());
        text(s, "The four horizontal sides accept redstone control. The bottom shaft is not a redstone input.", C.getCenter()); s.idle(95);
        // The fraction is written to match the signal: 8/15 ≈ 0.533, the "about 53%" in the next
        // caption.
        client(s, C, EnderCrystalEntity.class, t -> { t.putBoolean("AntigravityActive", true); t.putInt("AntigravitySignal", 8); t.putDouble("AntigravityFraction", 8.0 / 15.0); });
        s.effects().indicateRedstone(C); sparks(s, C.above().getCenter(), ParticleTypes.PORTAL, new Vec3(0, .02, 0), 85);
        text(s, "Signal strength controls gravity cancellation: 8 cancels about 53%%, while 15 cancels all vessel gravity.", C.above().getCenter()); s.idle(95);
        // The vessel rises 0.65 blocks over 45 ticks while the fraction is still 8/15. The step
        // that follows raises signal and fraction to 15 and 1.0 without moving it again.
        ElementLink vessel = s.world().makeSectionIndependent(u.select().fromTo(2, 1, 2, 4, 4, 4)); s.world().moveSection(vessel, new Vec3(0, .65, 0), 45);
        client(s, C, EnderCrystalEntity.class, t -> { t.putInt("AntigravitySignal", 15); t.putDouble("AntigravityFraction", 1.0); });
        text(s, "At signal 15 the crystal needs 8,192 SU, regardless of RPM. More crystals cannot cancel beyond 100%%.", C.getCenter()); s.idle(95);
        // A 12-degree roll over 45 ticks shows that nothing is correcting it, unlike the gyro
        // scene.
        s.world().rotateSection(vessel, 0, 0, 12, 45);
        text(s, "Antigravity does not hold the vessel level or lock its heading. Use a Soul Gyro for leveling.", C.getCenter()); s.idle(95); s.markAsFinished();
    }
    public static void turbine(SceneBuilder b, SceneBuildingUtil u) {
        // Fuels the turbine, sets thrust and pushes the vessel. The exhaust and the vessel's
        // motion point in opposite directions along the z axis.
        var s = begin(b, u, "storm_turbine", "Storm Turbine: fuel and directional thrust"); machine(s, u);
        text(s, "Mount the turbine on a physical vessel. The nozzle points in the opposite direction to the vessel's thrust.", C.getCenter()); s.idle(95);
        // Reveals the fluid port above C and shows a bucket click on it.
        s.world().showSection(u.select().position(C.above()), Direction.DOWN); click(s, C.above().getCenter(), new ItemStack(Items.BUCKET), false);
        text(s, "Insert an accepted turbine fuel through the top fluid port. The internal tank holds 16,000 mB.", C.above().getCenter()); s.idle(95);
        click(s, C.getCenter(), ItemStack.EMPTY, false); text(s, "Open the settings to select a target thrust between 100 and 50,000.", C.getCenter()); s.idle(95);
        // Thrust 10000 with signal 15 gives full scaling by the caption's linear rule (10000 ×
        // 15/15).
        client(s, C, StormTurbineEntity.class, t -> { t.putInt("Thrust", 10000); t.putInt("RedstoneSignal", 15); t.putBoolean("Active", true); });
        // Exhaust leaves 0.6 blocks toward negative z with negative z velocity, while the vessel
        // then moves 1 block toward positive z and the green line extends +2 z. Together they show
        // the thrust opposite the nozzle.
        sparks(s, C.getCenter().add(0, 0, -.6), ParticleTypes.CLOUD, new Vec3(0, 0, -.15), 85);
        ElementLink vessel = s.world().makeSectionIndependent(u.select().fromTo(2, 1, 2, 4, 3, 4)); s.world().moveSection(vessel, new Vec3(0, 0, 1), 60);
        s.overlay().showBigLine(PonderPalette.GREEN, C.getCenter(), C.getCenter().add(0, 0, 2), 80);
        text(s, "Apply redstone to start. Signal strength scales thrust linearly; higher thrust also consumes more fuel.", C.getCenter()); s.idle(95);
        // Turns the turbine off before the wrench step, so the direction change does not show it
        // running.
        client(s, C, StormTurbineEntity.class, t -> { t.putInt("RedstoneSignal", 0); t.putBoolean("Active", false); });
        click(s, C.getCenter(), AllItems.WRENCH.asStack(), false);
        // Sets FACING straight to EAST without notifying neighbours, standing in for one wrench
        // click.
        s.world().modifyBlock(C, st -> st.setValue(StormTurbineBlock.FACING, Direction.EAST), false);
        text(s, "A normal wrench click cycles all six mounting directions. Sneak-wrench to recover the turbine.", C.getCenter()); s.idle(95); s.markAsFinished();
    }

    public static void warp(SceneBuilder b, SceneBuildingUtil u) {
        // Explains the structure in build order: base first, then lanterns and core, then the rear
        // blocks. After that it fuels the core and animates a jump.
        var s = begin(b, u, "annihilation_warp_core", "Annihilation Warp Core: assembling and jumping");
        // This text runs before machine, while only the layer-1 base is visible.
        text(s, "Build a 3 by 3 base of Enderitium Blocks beneath the core.", C.below().getCenter()); s.idle(95); machine(s, u);
        // Outlines layer y=2 of the cube for 80 ticks, where the corner lanterns and the lower
        // core half sit.
        s.overlay().showOutline(PonderPalette.GREEN, "lamps", u.select().fromTo(2, 2, 2, 4, 2, 4), 80);
        text(s, "Add an Annihilation Lantern at each of the four corners, then place the two-block core in the centre.", C.getCenter()); s.idle(95);
        // Reveals the rear row at z=4 on layer 3, sliding in from the north.
        s.world().showSection(u.select().fromTo(2, 3, 4, 4, 3, 4), Direction.NORTH);
        text(s, "Place two Enderitium Blocks behind the upper core. The complete structure must travel with the vessel.", C.above().getCenter()); s.idle(95);
        click(s, C.getCenter(), new ItemStack(Items.ENDER_EYE), false);
        // Puts 8 Eyes of Ender directly into the core's first inventory slot to show a supplied
        // cost.
        s.world().modifyBlockEntity(C, WarpCoreEntity.class, t -> t.eyes.setStackInSlot(0, new ItemStack(Items.ENDER_EYE, 8)));
        text(s, "Open the core, supply Eyes of Ender, and choose a destination. The interface shows the required cost.", C.getCenter()); s.idle(95);
        // Writes the phase field directly, and the portal particles that follow show the jump
        // starting.
        s.world().modifyBlockEntity(C, WarpCoreEntity.class, t -> t.phase = 1);
        sparks(s, C.above().getCenter(), ParticleTypes.PORTAL, new Vec3(0, .06, 0), 85);
        ElementLink vessel = s.world().makeSectionIndependent(u.select().fromTo(2, 1, 2, 4, 3, 4)); s.world().moveSection(vessel, new Vec3(0, .5, 0), 40); s.idle(40);
        // The vessel lifts 0.5 blocks and is hidden upward. After 25 ticks the same region
        // reappears at once, showing departure and arrival.
        s.world().hideIndependentSection(vessel, Direction.UP); s.idle(25); s.world().showIndependentSectionImmediately(u.select().fromTo(2, 1, 2, 4, 3, 4));
        text(s, "The vessel and its physical rope or joint connections jump together. Connections to static terrain prevent a jump.", C.getCenter()); s.idle(95); s.markAsFinished();
    }
    /**
     * Creates the shared target sheep east of the machine at (5.7, 2, 3.5). No AI keeps it at the
     * positions the scenes set, and yaw 90 fixes its facing.
     */
    private static ElementLink<EntityElement> target(SceneBuilder s) {
        return s.world().createEntity(level -> { Sheep sheep = EntityType.SHEEP.create(level); sheep.setPos(5.7, 2, 3.5); sheep.setNoAi(true); sheep.setYRot(90); return sheep; });
    }
    /**
     * Draws a beam in the OUTPUT colour; the callers pass 80 or 85 ticks so each beam lasts about
     * one caption.
     */
    private static void ray(SceneBuilder s, Vec3 a, Vec3 b, int ticks) { s.overlay().showBigLine(PonderPalette.OUTPUT, a, b, ticks); }
    public static void sonar(SceneBuilder b, SceneBuildingUtil u) {
        // The sonar sits at (2,2,3), on the west side of the cube, facing the sheep along +x.
        // Moving the sheep then changes which face of the sonar is shown outputting.
        var s = begin(b, u, "abyss_sonar", "Abyss Sonar: tracking and redstone outputs"); machine(s, u); BlockPos sonar = new BlockPos(2, 2, 3); var sheep = target(s);
        text(s, "The Abyss Sonar tracks a living target selected with Abyss Gaze. Its beam follows the mounted direction.", sonar.getCenter()); s.idle(95);
        click(s, sonar.getCenter(), MoreAeroLinks.GAZE.toStack(), true); text(s, "Sneak-right-click the sonar with Abyss Gaze to bind it to that item.", sonar.getCenter()); s.idle(95);
        // Moving the sheep to z=4.5 puts it off-centre toward +z. The ray aims at height 2.8,
        // roughly the sheep's body, and the south face is marked as the steering output.
        s.world().modifyEntity(sheep, e -> e.setPos(5.7, 2, 4.5)); ray(s, sonar.getCenter(), new Vec3(5.7, 2.8, 4.5), 85); s.effects().indicateRedstone(sonar.south());
        text(s, "Side outputs steer toward the target centre with a one-degree-wide tolerance and a brief settling hold to reduce chatter.", sonar.getCenter()); s.idle(95);
        // With the sheep back on the sonar's row at z=3.5, the west face is marked instead, which
        // is the caption's lock output.
        s.world().modifyEntity(sheep, e -> e.setPos(5.7, 2, 3.5)); ray(s, sonar.getCenter(), new Vec3(5.7, 2.8, 3.5), 85); s.effects().indicateRedstone(sonar.west());
        text(s, "When centre correction settles within half a degree and the unobstructed ray hits the target, the opposite face outputs strength 15.", sonar.getCenter()); s.idle(95);
        // Places stone at (4,2,3) between sonar and sheep without neighbour updates. The beam is
        // then cut short at x=4 to show it blocked.
        s.world().setBlock(new BlockPos(4, 2, 3), Blocks.STONE.defaultBlockState(), false); s.world().showSection(u.select().position(4, 2, 3), Direction.DOWN); ray(s, sonar.getCenter(), new Vec3(4, 2.5, 3.5), 80);
        text(s, "Walls block detection. Wrench right-click toggles beam visibility; sneak-wrench recovers the sonar.", sonar.getCenter()); s.idle(95); s.markAsFinished();
    }

    public static void gaze(SceneBuilder b, SceneBuildingUtil u) {
        // Uses the same sonar position and sheep as the sonar scene, but follows the player's
        // side: binding, scoping, selecting and releasing.
        var s = begin(b, u, "abyss_gaze", "Abyss Gaze: binding and selecting a target"); machine(s, u); BlockPos sonar = new BlockPos(2, 2, 3); var sheep = target(s);
        click(s, sonar.getCenter(), MoreAeroLinks.GAZE.toStack(), true); s.effects().indicateSuccess(sonar);
        text(s, "Hold Abyss Gaze and sneak-right-click a sonar to add it to the linked sonar list.", sonar.getCenter()); s.idle(95);
        click(s, new Vec3(5.7, 2.8, 3.5), MoreAeroLinks.GAZE.toStack(), false); text(s, "Hold right-click to look through the scope. Aim at a visible living creature.", new Vec3(5.7, 2.8, 3.5)); s.idle(95);
        // A separate 45-tick left-click hint, since the click helper only shows right-clicks.
        s.overlay().showControls(new Vec3(5.7, 2.8, 3.5), Pointing.RIGHT, 45).leftClick().withItem(MoreAeroLinks.GAZE.toStack());
        sparks(s, new Vec3(5.7, 2.8, 3.5), ParticleTypes.ENCHANT, new Vec3(0, .03, 0), 55); ray(s, sonar.getCenter(), new Vec3(5.7, 2.8, 3.5), 85);
        text(s, "Left-click while scoped to select the creature. The server confirms the lock and sends it to linked sonars.", sonar.getCenter()); s.idle(95);
        // The sheep moves to z=4.3 and the beam follows it, showing tracking after the scope
        // closes.
        s.world().modifyEntity(sheep, e -> e.setPos(5.7, 2, 4.3)); ray(s, sonar.getCenter(), new Vec3(5.7, 2.8, 4.3), 85);
        text(s, "Release right-click to close the scope. The linked sonars continue tracking the selected target.", sonar.getCenter()); s.idle(95);
        click(s, sonar.getCenter(), MoreAeroLinks.GAZE.toStack(), true); text(s, "Sneak-right-click in the air to manage links. Removing a link does not destroy the sonar.", sonar.getCenter()); s.idle(95); s.markAsFinished();
    }

    public static void belt(SceneBuilder b, SceneBuildingUtil u) {
        // Moves an armour stand holding the belt 3 blocks east along x to show a dash. This scene
        // does not call machine.
        var s = begin(b, u, "sandstorm_rocket_belt", "Sandstorm Rocket Belt: directional dashing");
        // The stand holds the belt in its main hand so the item is visible; the caption describes
        // the actual Curios slot.
        ElementLink wearer = s.world().createEntity(level -> { ArmorStand stand = EntityType.ARMOR_STAND.create(level); stand.setPos(2.5, 2, 3.5); stand.setShowArms(true); stand.setItemSlot(EquipmentSlot.MAINHAND, MoreAeroLinks.BELT.toStack()); return stand; });
        // A floating belt item above the stand illustrates equipping and is discarded when the
        // dash begins.
        ElementLink beltItem = s.world().createItemEntity(new Vec3(2.5, 3.1, 3.5), Vec3.ZERO, MoreAeroLinks.BELT.toStack());
        text(s, "Equip the Sandstorm Rocket Belt in a supported Curios slot before using its dash.", new Vec3(2.5, 3, 3.5)); s.idle(95);
        s.world().modifyEntity(beltItem, e -> e.discard()); s.overlay().showBigLine(PonderPalette.GREEN, new Vec3(2.5, 2, 3.5), new Vec3(5.5, 2, 3.5), 85);
        text(s, "Press the dash key shown in Controls. Directional movement keys choose the dash direction; no input dashes forward.", new Vec3(2.5, 2.8, 3.5));
        // Ten one-tick steps move the stand by x = 2.5 + 3(i+1)/10, so i=0 gives 2.8 and i=9 gives
        // 5.5, matching the green line's end. Each x is a fresh local per iteration, so every
        // lambda captures its own value. The clouds drift back toward −x as a trail.
        for (int i = 0; i < 10; i++) { double x = 2.5 + 3 * (i + 1) / 10.0; s.world().modifyEntity(wearer, e -> e.setPos(x, 2, 3.5)); sparks(s, new Vec3(x, 2.4, 3.5), ParticleTypes.CLOUD, new Vec3(-.05, 0, 0), 2); s.idle(1); }
        // The loop used only 10 ticks; this wait lets the 85-tick caption finish before the next
        // one.
        s.idle(85);
        text(s, "The default dash travels up to 5 blocks in half a second. Collision checks prevent dashing through solid walls.", new Vec3(5.5, 2.8, 3.5)); s.idle(95);
        click(s, new Vec3(4, 3, 3.5), MoreAeroLinks.BELT.toStack(), true); text(s, "Hold the belt and sneak-right-click to open its three upgrade slots. Insert Sandstorm in a Bottle items.", new Vec3(4, 3, 3.5)); s.idle(95);
        text(s, "One, two, or three bottles increase distance to 8, 10, or 15 blocks. Three bottles also reduce cooldown from 15 to 10 seconds.", new Vec3(4, 3, 3.5)); s.idle(95); s.markAsFinished();
    }
    public static void laser(SceneBuilder b, SceneBuildingUtil u) {
        // Loads dust, plays pulse mode for 70 ticks, then loads redstone blocks and plays heavy
        // mode for 100 ticks. Both loops script the laser's fields one tick at a time instead of
        // relying on its own update.
        var s = begin(b, u, "pioneer_laser", "Pioneer Laser: ammunition and firing modes"); machine(s, u);
        text(s, "Place the three-block cannon with two clear spaces along its firing direction. A wrench cycles available mounting directions.", C.above().getCenter()); s.idle(95);
        // Puts 32 redstone dust into the first of the ammunition slots.
        click(s, C.getCenter(), ItemStack.EMPTY, false); s.world().modifyBlockEntity(C, PioneerLaserEntity.class, t -> t.ammo.setStackInSlot(0, new ItemStack(Items.REDSTONE, 32)));
        text(s, "Right-click any cannon segment to open its five-slot ammunition inventory. Hoppers and item pipes can also refill it.", C.getCenter()); s.idle(95);
        click(s, C.getCenter(), new ItemStack(Items.REDSTONE), false);
        // Each of the 70 ticks rewrites the laser state. Signal is 15 only when tick%6 is 0, and
        // age counts 0 to 5 within each six-tick shot. The visual effect is added once per shot
        // with length 6. For example, tick 13 gives signal 0 and age 1; tick 18 starts a new shot.
        for (int t = 0; t < 70; t++) { final int tick = t; s.world().modifyBlockEntity(C, PioneerLaserEntity.class, l -> { l.signal = tick % 6 == 0 ? 15 : 0; l.cycle.mode = PioneerCycle.PULSE; l.cycle.phase = PioneerCycle.PULSE; l.cycle.age = tick % 6; l.beamLength = 3; if (tick % 6 == 0) PioneerEffects.addPonder(l, s.getScene().getWorld(), 6); }); s.idle(1); }
        // Resets signal and phase after the loop, so the laser is idle before the next caption.
        s.world().modifyBlockEntity(C, PioneerLaserEntity.class, l -> { l.signal = 0; l.cycle.phase = PioneerCycle.IDLE; });
        text(s, "One side redstone pulse starts one complete shot: one dust per pulse, with a six-tick shot cycle.", C.above(2).getCenter()); s.idle(95);
        // Swaps the ammo to 8 redstone blocks and sets mode 2, the mode the heavy loop writes
        // every tick.
        s.world().modifyBlockEntity(C, PioneerLaserEntity.class, l -> { l.ammo.setStackInSlot(0, new ItemStack(Items.REDSTONE_BLOCK, 8)); l.cycle.mode = 2; });
        click(s, C.getCenter(), new ItemStack(Items.REDSTONE_BLOCK), false);
        text(s, "Redstone blocks select heavy mode: one second charging, one second firing, then half a second cooling.", C.above(2).getCenter());
        // tick = t%50, so the 100 ticks play two 50-tick cycles. Phase 2 covers ticks 0–19, phase
        // 3 covers 20–39 and phase 4 covers 40–49, which is 20/20/10 ticks like the caption's one
        // second, one second and half second. Age restarts in each phase: t=67 gives tick 17,
        // phase 2, age 17; t=85 gives tick 35, phase 3, age 15. Sparks appear only during the
        // first phase, and the effect is added with length 50 at each cycle start.
        for (int t = 0; t < 100; t++) { final int tick = t % 50; s.world().modifyBlockEntity(C, PioneerLaserEntity.class, l -> { l.signal = 15; l.cycle.mode = 2; l.cycle.phase = tick < 20 ? 2 : tick < 40 ? 3 : 4; l.cycle.age = tick < 20 ? tick : tick < 40 ? tick - 20 : tick - 40; l.beamLength = 3; if (tick == 0) PioneerEffects.addPonder(l, s.getScene().getWorld(), 50); }); if (tick < 20) sparks(s, C.getCenter().add(0, 2.11, 0), ParticleTypes.ELECTRIC_SPARK, new Vec3(0, .02, 0), 1); s.idle(1); }
        s.world().modifyBlockEntity(C, PioneerLaserEntity.class, l -> { l.signal = 0; l.cycle.phase = PioneerCycle.IDLE; });
        text(s, "A short pulse completes one shot. Held redstone repeats complete shot cycles. Removing power finishes the current shot, then stops. Walls block the beam.", C.getCenter()); s.idle(95);
        // Hides the three cannon segments from (3,2,3) to (3,4,3).
        recover(s, u, C, u.select().fromTo(3, 2, 3, 3, 4, 3), "Sneak-wrench any segment to recover the cannon and its remaining ammunition, even on a physical vessel.");
    }

    public static void wither(SceneBuilder b, SceneBuildingUtil u) {
        var s = begin(b, u, "wither_network_controller", "Wither Network: receivers and lectern control"); machine(s, u);
        // The receiver shares the sonar scenes' west position, and the lectern stands opposite at
        // (4,2,3).
        BlockPos receiver = new BlockPos(2, 2, 3); BlockPos lectern = new BlockPos(4, 2, 3);
        click(s, receiver.getCenter(), MoreAeroLinks.CONTROLLER.toStack(), false);
        text(s, "Right-click a solid surface with the controller to attach a receiver. Each controller supports up to ten receivers.", receiver.getCenter()); s.idle(95);
        click(s, receiver.getCenter(), MoreAeroLinks.CONTROLLER.toStack(), false);
        text(s, "Right-click your receiver to assign its control key. Use the controller interface to view and manage the network.", receiver.getCenter()); s.idle(95);
        // Powers the receiver and lights the lamp at (2,2,4) without neighbour updates, so the
        // output is shown rather than propagated.
        s.world().modifyBlock(receiver, st -> st.setValue(WitherReceiverBlock.POWERED, true), false); s.world().modifyBlock(new BlockPos(2, 2, 4), st -> st.setValue(RedstoneLampBlock.LIT, true), false); s.effects().indicateRedstone(receiver);
        text(s, "Activating its assigned control sends redstone from the receiver. Connect that output to a vessel component.", receiver.getCenter()); s.idle(95);
        // Replaces the lectern with the dock block and puts a controller stack in its field,
        // standing in for the insertion step.
        click(s, lectern.getCenter(), MoreAeroLinks.CONTROLLER.toStack(), false); s.world().setBlock(lectern, MoreAeroLinks.DOCK.get().defaultBlockState(), false); s.world().modifyBlockEntity(lectern, WitherDockEntity.class, t -> t.controller = MoreAeroLinks.CONTROLLER.toStack());
        text(s, "Right-click an empty vanilla lectern with the controller to insert it and create a Wither Lectern.", lectern.getCenter()); s.idle(95);
        // Sets "Active" through the client tag so the dock shows as in use.
        click(s, lectern.getCenter(), ItemStack.EMPTY, false); client(s, lectern, WitherDockEntity.class, t -> t.putBoolean("Active", true));
        text(s, "Use the lectern to access the inserted controller's network without holding the item.", lectern.getCenter()); s.idle(95);
        // Only the lectern position is hidden; the receiver and the rest of the cube stay visible.
        click(s, lectern.getCenter(), AllItems.WRENCH.asStack(), true); s.world().hideSection(u.select().position(lectern), Direction.UP);
        text(s, "Sneak-wrench the lectern to recover the vanilla lectern and inserted controller. Receivers can also be removed with a wrench.", lectern.getCenter()); s.idle(95); s.markAsFinished();
    }
    /**
     * A private constructor keeps this static-only holder from being instantiated.
     */
    private ComponentScenes() { }
}
