/*
 * Builds a Ponder tutorial scene for the ancient sandstone turntable by scripting a timed sequence
 * of instructions on a CreateSceneBuilder. Shaft blocks are spun around the turntable at (3, 2,
 * 3), and the block above it is split into an independent section that is rotated. The turntable's
 * block entity is patched each tick so its own angles match that section's rotation. The scene
 * then resets the entity and cycles the six mounting directions. Each idle call sets when the next
 * instruction starts, so reordering steps changes the timeline.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AncientTurntableEntity;
import com.welrelia.more_aero_links.AncientTurntableOrientation;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only the static scene builder.
 */
public final class AncientTurntableScenes {
    public static void turntable(SceneBuilder scene_builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(scene_builder);
        // Every position below is derived from this one, so moving it moves the whole setup
        // consistently.
        BlockPos turntable = new BlockPos(3, 2, 3);

        scene.title("ancient_sandstone_turntable", "远古砂岩回转机构：双轴传动与动态结构");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.8f);
        scene.showBasePlate();
        // Reveals the 5x4x5 block region around the turntable, which includes the shafts below it
        // and on its east and west sides.
        scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 4, 5), Direction.DOWN);
        scene.idle(20);

        // 1. 下部控制水平转动，侧面控制俯仰
        scene.overlay().showText(80)
                .text("底部传动轴控制水平回转；左右竖轴小齿轮通过齿缘啮合控制俯仰。两路动力相互独立。")
                .pointAt(turntable.getCenter())
                .attachKeyFrame();
        
        // 激活底部
        scene.world().setKineticSpeed(util.select().position(turntable.below()), 16);
        // 激活侧面
        scene.world().setKineticSpeed(util.select().position(turntable.east()), -32);
        // East and west inputs are given the same speed so both side gears turn together during
        // the pitch explanation.
        scene.world().setKineticSpeed(util.select().position(turntable.west()), -32);
        
        scene.idle(90);

        // 2. 介绍回转台放置
        scene.overlay().showControls(turntable.getCenter(), Pointing.RIGHT, 40).rightClick();
        scene.overlay().showText(80)
                .text("在转台上放置方块，用强力胶连接更多方块。对准底座侧面的状态控件，按住右键打开选择条，选择结构化。")
                .pointAt(turntable.above().getCenter())
                .attachKeyFrame();
        
        scene.idle(90);
        
        // 3. 进入结构化状态
        ElementLink<WorldSectionElement> structure = scene.world().makeSectionIndependent(util.select().position(turntable.above()));
        // Pivot sits 1/16 below the bottom face of the lifted section.
        scene.world().configureCenterOfRotation(structure, new Vec3(3.5, 2.9375, 3.5));
        
        // 初始化状态
        scene.world().modifyBlockEntity(turntable, AncientTurntableEntity.class, ate -> {
            ate.running = true;
            ate.yaw = 0;
            ate.prevYaw = 0;
            ate.pitch = 0;
            ate.prevPitch = 0;
        });
        
        scene.idle(20);
        
        // 演示水平转动
        scene.world().rotateSection(structure, 0, 45, 0, 40);
        // Steps the entity's yaw over the same 40 ticks that rotateSection uses, so the block
        // entity and the moving section stay in step; for example, i = 20 gives 45 * 20 / 40 =
        // 22.5 degrees.
        for (int i = 1; i <= 40; i++) {
            float angle = 45 * i / 40.0f;
            scene.world().modifyBlockEntity(turntable, AncientTurntableEntity.class, ate -> {
                // prevYaw trails yaw by one tick, 1.125 degrees here, giving the pair a
                // frame-to-frame difference to interpolate between.
                ate.prevYaw = ate.yaw;
                ate.yaw = angle;
            });
            scene.idle(1);
        }
        
        scene.idle(5);
        
        // 演示俯仰
        scene.world().rotateSection(structure, 30, 0, 0, 40);
        // Pitch follows the same scheme at 30 / 40 = 0.75 degrees per tick, ending at 30 degrees
        // after the 40 ticks of rotateSection.
        for (int i = 1; i <= 40; i++) {
            float angle = 30 * i / 40.0f;
            scene.world().modifyBlockEntity(turntable, AncientTurntableEntity.class, ate -> {
                ate.prevPitch = ate.pitch;
                ate.pitch = angle;
            });
            scene.idle(1);
        }

        scene.overlay().showText(80)
                .text("结构化状态使用机械动力动态结构：方块随台面水平回转和俯仰，停转后保持角度。")
                .pointAt(turntable.above().getCenter())
                .attachKeyFrame();
        scene.idle(90);

        // 重新配置控制以显示方块化
        scene.overlay().showControls(turntable.getCenter(), Pointing.RIGHT, 40).rightClick();
        scene.overlay().showText(80)
                .text("对准底座侧面的状态控件，按住右键打开选择条，选择方块化或结构化。方块化会回到原装配位置；位置被占用时保留结构。")
                .pointAt(turntable.getCenter())
                .attachKeyFrame();
                
        scene.idle(90);

        // 4. 侧面齿轮介绍
        scene.overlay().showText(80)
                .text("左右齿轮输入支持机械动力转速与序列齿轮箱角度指令。航空学载具上也可装配和调整结构。")
                .pointAt(turntable.east().getCenter())
                .attachKeyFrame();
        scene.idle(90);

        // Hides the lifted block and all three shafts, each sliding out toward the side it sits
        // on.
        scene.world().hideSection(util.select().position(turntable.above()), Direction.UP);
        scene.world().hideSection(util.select().position(turntable.east()), Direction.EAST);
        scene.world().hideSection(util.select().position(turntable.west()), Direction.WEST);
        scene.world().hideSection(util.select().position(turntable.below()), Direction.DOWN);

        // Clears running and all angles so the bare base is drawn unrotated for the
        // mounting-direction demo.
        scene.world().modifyBlockEntity(turntable, AncientTurntableEntity.class, ate -> {
            ate.running = false;
            ate.pitch = 0;
            ate.prevPitch = 0;
            ate.yaw = 0;
            ate.prevYaw = 0;
        });

        scene.overlay().showControls(turntable.getCenter(), Pointing.RIGHT, 80)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.overlay().showText(100)
                .text("点击支撑面可正放、倒置或侧挂；扳手右键循环六个安装方向。轴输入在台面的背面，侧面齿缘输入和结构装配方向一起转向。")
                .pointAt(turntable.getCenter())
                .attachKeyFrame();
                
        // 演示六个安装方向
        for (Direction dir : Direction.values()) {
             // Visits all six Direction values in enum order, 16 ticks each, applying each mount
             // through AncientTurntableOrientation.
             scene.world().modifyBlock(turntable, s -> AncientTurntableOrientation.mounted(s, dir), false);
             scene.idle(16);
        }
        // Ends the cycle on the upright mount so the final frame shows the normal placement.
        scene.world().modifyBlock(turntable, s -> AncientTurntableOrientation.mounted(s, Direction.UP), false);
        scene.idle(10);
        
        scene.markAsFinished();
    }
}
