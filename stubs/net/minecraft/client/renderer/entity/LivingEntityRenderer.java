// Stand-in for Minecraft's LivingEntityRenderer: submits a living entity's model (a mixin target; draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M>
        extends EntityRenderer<T, S> {
}
