// Stand-in for Minecraft's ArmedEntityRenderState: the arm poses of an entity holding items.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
}
