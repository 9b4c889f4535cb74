/*
 * Draws a placed block entity's animated shulker model and, while that entity is working and
 * almost open, spawns portal particles at a limited rate. The open amount is blended between the
 * previous and current tick values, and the pose is turned by the block's facing and roll before
 * ShulkerModels draws the interface mesh. Particle emission runs at most once per entity per game
 * tick, tracked in a weak map, and only on every fourth tick. Each particle's offset is turned by
 * the same rotation. If the block sits inside a client sub-level, the offset is also carried
 * through that sub-level's render pose.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MachineOrientation;
import com.welrelia.more_aero_links.ShulkerInterfaceBlock;
import com.welrelia.more_aero_links.ShulkerInterfaceEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;

import org.joml.Matrix4d;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class ShulkerInterfaceRenderer implements BlockEntityRenderer<ShulkerInterfaceEntity> {
    // Last game tick a particle was considered per entity, so several render calls in one tick emit once.
    private static final Map<ShulkerInterfaceEntity, Long> emitted = new WeakHashMap<>();
    public ShulkerInterfaceRenderer(BlockEntityRendererProvider.Context c) {}
    @Override
    public void render(ShulkerInterfaceEntity e, float t, PoseStack pose, MultiBufferSource buf, int light, int overlay) {
        // The partial tick blends the two open values; for example, previousOpen 0.5, open 0.7 and
        // t 0.5 give 0.6.
        float open = Mth.lerp(t, e.previousOpen, e.open);
        var rot = MachineOrientation.rotation(e.getBlockState().getValue(ShulkerInterfaceBlock.FACING), e.getBlockState().getValue(ShulkerInterfaceBlock.ROLL));
        pose.pushPose();
        pose.translate(.5, .5, .5);
        pose.mulPose(rot);
        // Mirroring Z flips the frame, so the offset on the next line is measured along the
        // mirrored Z axis.
        pose.scale(1,1,-1);
        pose.translate(0, -5 / 16f, -4.7 / 16f);
        // Time is (game time + partial tick) / 20, which is seconds at 20 ticks per second. The
        // false flag selects the interface mesh.
        ShulkerModels.draw(false, pose, buf, light, overlay, (e.getLevel().getGameTime() + t) / 20d, open, e.working);
        pose.popPose();
        // This check uses the raw, unblended open value, so particles start only once the stored
        // value reaches 0.8.
        if (!e.working || e.open < .8f) return;
        long tick = e.getLevel().getGameTime();
        // The Long.MIN_VALUE default means the first call for an entity never matches, and later
        // calls in the same tick return here.
        if (emitted.getOrDefault(e, Long.MIN_VALUE) == tick) return;
        emitted.put(e, tick);
        // The tick is recorded before the modulus test, so the test runs once per tick and ticks
        // 100 and 104 emit while ticks 101 to 103 do not.
        if (tick % 4 != 0) return;
        // The x offset is random in [-0.2, 0.2), and the rotation keeps the emission point on the
        // block's working face.
        Vector3f local = new Vector3f((e.getLevel().random.nextFloat() - .5f) * .4f, .2f, -.17f).rotate(rot);
        Vector3d world = new Vector3d(e.getBlockPos().getX() + .5 + local.x, e.getBlockPos().getY() + .5 + local.y, e.getBlockPos().getZ() + .5 + local.z);
        // Inside a moving sub-level, carry the particle position into world space.
        var container = SubLevelContainer.getContainer(e.getLevel());
        if (container != null && container.inBounds(e.getBlockPos())) {
            var plot = container.getPlot(new ChunkPos(e.getBlockPos()));
            // With no plot or a non-client sub-level, the position stays in the block's own
            // coordinates.
            if (plot != null && plot.getSubLevel() instanceof ClientSubLevel sub) {
                Matrix4d mat = new Matrix4d();
                // The pose is taken at the same partial tick, and transformPosition overwrites the
                // vector in place.
                sub.renderPose(t).bakeIntoMatrix(mat);
                mat.transformPosition(world);
            }
        }
        // A pulse within the last 8 ticks switches the particle type: with lastPulse 200, tick 204
        // gives REVERSE_PORTAL and tick 208 gives PORTAL.
        e.getLevel().addParticle(tick - e.lastPulse < 8 ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.PORTAL, world.x, world.y, world.z, 0, .015, 0);
    }
    /**
     * Returning true asks the dispatcher to draw this entity even when its block fails the view
     * frustum check.
     */
    @Override public boolean shouldRenderOffScreen(ShulkerInterfaceEntity e) { return true; }
}
