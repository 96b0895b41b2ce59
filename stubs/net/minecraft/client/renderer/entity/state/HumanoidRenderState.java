// Stand-in for Minecraft's HumanoidRenderState: a humanoid's render state.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public boolean isCrouching;
}
