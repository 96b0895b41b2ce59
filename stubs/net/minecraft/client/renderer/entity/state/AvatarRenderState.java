// Stand-in for Minecraft's AvatarRenderState: a player-like entity's render state (the mod mixes data into it).
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
