// Stand-in for Minecraft's EntityRenderer: extracts an entity's render state (a mixin target; draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
}
