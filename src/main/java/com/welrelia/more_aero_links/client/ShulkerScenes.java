/*
 * Builds two Ponder tutorial scenes from shared helpers. begin titles the scene, lays a 7 by 7
 * base plate, reveals layer 1 and the 5 by 5 area at height 2, and waits one second. text shows a
 * keyframed caption pointed at a block and waits until it ends. on switches an interface entity's
 * state with no animation. item throws an item at a block with a burst of portal particles. Each
 * scene is a timeline set by the order of these calls and their idle waits.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.ShulkerInterfaceEntity;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Create Ponder scenes for the shulker transfer network. */
public final class ShulkerScenes {
    /**
     * All three positions lie in the height-2 area that begin reveals.
     */
    static final BlockPos A = new BlockPos(2, 2, 2), B = new BlockPos(4, 2, 2), C = new BlockPos(3, 2, 4);

    static CreateSceneBuilder begin(SceneBuilder raw, SceneBuildingUtil util, String id, String title) {
        var scene = new CreateSceneBuilder(raw);
        scene.title(id, title);
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(.8f); scene.showBasePlate();
        scene.world().showSection(util.select().layer(1), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(1, 2, 1, 5, 2, 5), Direction.DOWN);
        scene.idle(20);
        return scene;
    }

    static void text(SceneBuilder scene, String text, BlockPos pos) {
        // The caption lasts 85 ticks and the wait lasts 90, so the next caption starts after a
        // 5-tick gap. The key frame lets viewers jump to each caption.
        scene.overlay().showText(85).text(text).pointAt(pos.getCenter()).attachKeyFrame();
        scene.idle(90);
    }

    static void on(SceneBuilder scene, SceneBuildingUtil util, BlockPos pos, boolean value) {
        scene.world().modifyBlockEntity(pos, ShulkerInterfaceEntity.class, entity -> {
            // Setting open and previousOpen together makes the renderer's blend give exactly 1 or
            // 0, so the lid snaps rather than animating. The renderer then emits particles at once
            // when value is true.
            entity.working = value; entity.open = entity.previousOpen = value ? 1 : 0;
        });
    }

    static void item(SceneBuilder scene, BlockPos pos, Item item) {
        // The item appears one block toward negative Z and a quarter block above the centre, and
        // drifts back at 0.08 blocks per tick.
        scene.world().createItemEntity(pos.getCenter().add(0, .25, -1.0), new Vec3(0, 0, .08), new ItemStack(item));
        // Two particles per cycle for 25 cycles, each rising slowly.
        scene.effects().emitParticles(pos.getCenter(), scene.effects().simpleParticleEmitter(ParticleTypes.REVERSE_PORTAL, new Vec3(0, .01, 0)), 2f, 25);
        scene.idle(30);
    }

    public static void terminal(SceneBuilder raw, SceneBuildingUtil util) {
        var scene = begin(raw, util, "shulker_terminal", "Shulker Terminal: inventory and round-robin delivery");
        // The 45-tick control hint overlaps the caption that follows it.
        scene.overlay().showControls(A.getCenter(), Pointing.RIGHT, 45).rightClick().withItem(new ItemStack(MoreAeroLinks.SHULKER_TERMINAL.get()));
        text(scene, "Right-click a block surface with the terminal to place an interface. Each terminal supports up to eight interfaces.", A);
        scene.overlay().showControls(A.getCenter(), Pointing.RIGHT, 45).rightClick().whileSneaking().withItem(new ItemStack(MoreAeroLinks.SHULKER_TERMINAL.get()));
        text(scene, "Sneak and right-click with the terminal to open its ten storage slots and interface list.", A);
        on(scene, util, A, true); on(scene, util, B, true);
        text(scene, "Enable each container separately. Slots display empty / total, including the entire merged Item Vault.", B);
        // i = 0..3 sends items to A, B, A, B, which acts out the round-robin order.
        for (int i = 0; i < 4; i++) item(scene, i % 2 == 0 ? A : B, Items.IRON_INGOT);
        text(scene, "Items go to enabled interfaces in round-robin order. Full or incompatible containers are skipped without consuming items.", B);
        text(scene, "A non-container appears grey with 'Unable to transfer'. Keep the terminal in your inventory to continue delivery.", C);
        // Only after separating the area into its own section can it be turned and moved as one
        // piece, about the middle of its footprint.
        var movement = scene.world().makeSectionIndependent(util.select().fromTo(1, 1, 1, 5, 2, 5));
        scene.world().configureCenterOfRotation(movement, new Vec3(3, 1, 3));
        // No idle separates these two calls, so the 15-degree Y and 8-degree Z turn and the
        // 0.6-block rise run together over the same 40 ticks.
        scene.world().rotateSection(movement, 0, 15, 8, 40); scene.world().moveSection(movement, new Vec3(0,.6,0), 40);
        text(scene, "Aeronautics assembly and movement preserve interface identity and container links. Unloaded interfaces pause safely.", A);
        scene.markAsFinished();
    }

    public static void port(SceneBuilder raw, SceneBuildingUtil util) {
        var scene = begin(raw, util, "shulker_interface", "Shulker Interface: containers and vessel mounting");
        text(scene, "The interface uses the inventory of the block directly behind it. It can attach to any of the six block faces.", A);
        on(scene, util, A, true);
        text(scene, "While enabled on a container, the interface stays open with its eye exposed and emits Ender particles.", A);
        item(scene, A, Items.COAL);
        text(scene, "Engines, laser cannons and CBC loading chambers retain their normal fuel or ammunition restrictions.", B);
        // on skips the animation, so A closes at once while the caption describes the real
        // sequence.
        on(scene, util, A, false);
        text(scene, "Disabling transmission retracts the eye before closing the lid. A stone block cannot receive items.", C);
        scene.overlay().showControls(B.getCenter(), Pointing.RIGHT, 45).rightClick().whileSneaking().withItem(AllItems.WRENCH.asStack());
        text(scene, "Sneak and right-click with a Create wrench to remove an interface and free its terminal slot.", B);
        // Hiding B upward stands for the interface being removed by the wrench click shown above.
        scene.world().hideSection(util.select().position(B), Direction.UP);
        scene.idle(30);
        scene.markAsFinished();
    }
}
