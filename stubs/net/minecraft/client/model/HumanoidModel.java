// Stand-in for Minecraft's HumanoidModel: only what More Aero Links calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart body;

    /**
     * Only body is looked up; Minecraft also requires the head, hat, arm and leg parts.
     */
    public HumanoidModel(ModelPart root) { this.body = root.getChild("body"); }
}
