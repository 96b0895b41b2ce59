// Stand-in for Minecraft's EntityRenderDispatcher: extracts and submits entity drawing (no entity renderers here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        // Always a HumanoidRenderState holding only the current position, unlike Minecraft, whose
        // entity renderer fills it and interpolates by partialTick.
        EntityRenderState state = new HumanoidRenderState();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack pose,
            SubmitNodeCollector collector) {
    }
}
