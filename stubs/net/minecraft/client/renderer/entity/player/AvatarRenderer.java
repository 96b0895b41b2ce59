// Stand-in for Minecraft's AvatarRenderer: renders players and mannequins (a mixin target; draws nothing).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<T extends Avatar>
        extends LivingEntityRenderer<T, AvatarRenderState, HumanoidModel<AvatarRenderState>> {
}
