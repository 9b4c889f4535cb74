/*
 * Registers the behemoth_engine tutorial scene and scripts it as a timed sequence. The engine
 * appears, is fuelled, is started and drives a shaft. It is then paused, resumed, fed from above
 * and shown with a wrench. Engine behaviour is faked rather than simulated: the state helper
 * writes the block entity's NBT flags, can restock its fuel slot and toggles the LIT block state.
 * The scene sets the shaft's kinetic speed separately to match. After adding this storyboard, the
 * same helper is handed to ComponentScenes.register.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.BehemothEngineBlock;
import com.welrelia.more_aero_links.BehemothEngineEntity;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreatePonderPlugin;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.registration.IndexExclusionHelper;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class EnginePonder extends CreatePonderPlugin {

    public String getModId() {
        return "more_aero_links";
    }

    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Binds the storyboard to the more_aero_links:behemoth_engine component; the scene id
        // passed to title() in engine() uses the same name.
        helper.forComponents(ResourceLocation.fromNamespaceAndPath("more_aero_links", "behemoth_engine"))
                .addStoryBoard("behemoth_engine", EnginePonder::engine);
        ComponentScenes.register(helper);
    }

    /**
     * Tags, shared text and index exclusions are left empty, so only the scenes above are
     * contributed.
     */
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
    }

    public void registerSharedText(SharedTextRegistrationHelper helper) {
    }

    public void indexExclusions(IndexExclusionHelper helper) {
    }

    /**
     * Each idle(n) pauses the script for n ticks, and each text's duration is a little shorter
     * than the idle that follows it, so one caption ends before the next begins.
     */
    public static void engine(SceneBuilder raw, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(raw);
        scene.title("behemoth_engine", "Generating Rotation with the Behemoth Engine");
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(.9f);
        // The engine sits at z=1 and the shaft selection runs from z=1 to z=4, so one
        // setKineticSpeed call drives the engine's rotor and the shaft behind it together.
        BlockPos engine = util.grid().at(2, 1, 1);
        Selection shaft = util.select().fromTo(2, 1, 1, 2, 1, 4);
        Vec3 side = util.vector().centerOf(engine);

        // The engine must start still, because the narration says a newly placed engine is paused.
        scene.world().setKineticSpeed(shaft, 0);
        scene.showBasePlate();
        scene.idle(10);
        // Only the engine cell is revealed here; the shaft cells z=2..4 stay hidden until the
        // shaft is introduced.
        scene.world().showSection(util.select().position(engine), Direction.DOWN);
        scene.overlay().showText(90)
                .text("The Behemoth Engine burns furnace fuel to generate rotational force.")
                .pointAt(side).attachKeyFrame();
        scene.idle(100);

        scene.overlay().showControls(side, Pointing.RIGHT, 45).rightClick()
                .withItem(new ItemStack(Items.COAL));
        scene.idle(20);
        // Eight coal appear in slot 0 to mirror the right-click, but no NBT is changed, so the
        // engine stays paused.
        scene.world().modifyBlockEntity(engine, BehemothEngineEntity.class,
                entity -> entity.inventory.setStackInSlot(0, new ItemStack(Items.COAL, 8)));
        scene.overlay().showText(85)
                .text("Right-click with coal or other furnace fuel. A newly placed engine starts paused.")
                .pointAt(side).attachKeyFrame();
        scene.idle(95);

        emptyHand(scene, side);
        scene.idle(25);
        // Starting with refuel=true simulates burning one item: BurnRemaining becomes 1600 and the
        // stack drops from 8 to 7 coal.
        state(scene, util, engine, true, true);
        // 256 matches the 256 RPM quoted in the caption below.
        scene.world().setKineticSpeed(shaft, 256);
        scene.effects().indicateSuccess(engine);
        scene.overlay().showText(90)
                .text("Right-click with an empty hand to START. The pistons and output shaft begin moving.")
                .colored(PonderPalette.GREEN).pointAt(side).attachKeyFrame();
        scene.idle(100);

        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 1, 4), Direction.NORTH);
        scene.effects().rotationSpeedIndicator(util.grid().at(2, 1, 3));
        // The camera turns 70 degrees to show the rear shaft and is turned back by the same amount
        // afterwards, so later captions point at the same view.
        scene.rotateCameraY(70);
        scene.overlay().showText(100)
                .text("Connect a shaft to the rear. One engine supplies 15360 SU at 256 RPM.")
                .pointAt(util.vector().centerOf(2, 1, 3)).attachKeyFrame();
        scene.idle(110);
        scene.rotateCameraY(-70);

        scene.idle(15);
        emptyHand(scene, side);
        scene.idle(25);
        // refuel=false leaves BurnRemaining and the inventory untouched, which is what the
        // following captions about preserved burn time rely on.
        state(scene, util, engine, false, false);
        scene.world().setKineticSpeed(shaft, 0);
        scene.overlay().showText(110)
                .text("Right-click again with an empty hand to PAUSE. Rotation stops and no fuel is consumed.")
                .colored(PonderPalette.RED).pointAt(side).attachKeyFrame();
        scene.idle(120);
        scene.overlay().showText(90)
                .text("The remaining burn time is preserved while paused, even after saving and loading.")
                .pointAt(side);
        scene.idle(100);

        emptyHand(scene, side);
        scene.idle(25);
        // Resuming again passes refuel=false, so the stack stays at 7, matching the claim that
        // restarting spends no extra coal.
        state(scene, util, engine, true, false);
        scene.world().setKineticSpeed(shaft, 256);
        scene.effects().rotationSpeedIndicator(util.grid().at(2, 1, 3));
        scene.overlay().showText(100)
                .text("Right-click once more with an empty hand to RESUME using the remaining fuel. No extra coal is spent to restart.")
                .colored(PonderPalette.GREEN).pointAt(side).attachKeyFrame();
        scene.idle(110);

        // Reveals the two cells stacked above the engine; the coal icon is placed at the top one
        // to show fuel entering from above.
        scene.world().showSection(util.select().fromTo(2, 2, 1, 2, 3, 1), Direction.DOWN);
        scene.overlay().showControls(util.vector().centerOf(2, 3, 1), Pointing.RIGHT, 40)
                .withItem(new ItemStack(Items.COAL));
        scene.overlay().showText(100)
                .text("Hoppers and item pipes can insert fuel automatically. Refilling is also possible while paused.")
                .pointAt(util.vector().centerOf(2, 2, 1)).attachKeyFrame();
        scene.idle(110);
        scene.overlay().showControls(side, Pointing.RIGHT, 45).rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.overlay().showText(110)
                .text("Right-click the housing with a wrench to cycle through all six mounting directions. The output shaft always stays at the rear.")
                .pointAt(side).attachKeyFrame();
        scene.idle(120);
        scene.markAsFinished();
    }

    /**
     * Shows a bare right-click icon for 40 ticks, standing for an empty-hand click.
     */
    private static void emptyHand(CreateSceneBuilder scene, Vec3 side) {
        scene.overlay().showControls(side, Pointing.RIGHT, 40).rightClick();
    }

    /**
     * Enabled and Running are always written with the same value. BurnRemaining and the coal stack
     * are written only when refuel is set. LIT follows enabled, so the block model's lit look
     * tracks the simulated on/off state.
     */
    private static void state(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos engine, boolean enabled,
            boolean refuel) {
        scene.world().modifyBlockEntityNBT(util.select().position(engine), BehemothEngineEntity.class, tag -> {
            tag.putBoolean("Enabled", enabled);
            tag.putBoolean("Running", enabled);
            if (refuel)
                tag.putInt("BurnRemaining", 1600);
        });
        if (refuel)
            scene.world().modifyBlockEntity(engine, BehemothEngineEntity.class,
                    entity -> entity.inventory.setStackInSlot(0, new ItemStack(Items.COAL, 7)));
        scene.world().modifyBlock(engine, state -> state.setValue(BehemothEngineBlock.LIT, enabled), false);
    }
}
