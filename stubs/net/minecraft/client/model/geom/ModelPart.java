// Stand-in for Minecraft's ModelPart: a model part's position and rotation.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
}
