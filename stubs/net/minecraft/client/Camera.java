// Stand-in for Minecraft's Camera: position, rotation and the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

public class Camera {
    private @Nullable Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;
    private boolean initialized;

    /** Follows the entity's eyes (the stand-in has no third person, so never detached). */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.initialized = true;
        this.entity = entity;
        this.detached = detached;
        // The detached flag is only stored and the camera stays at the eyes, whereas Minecraft
        // pulls it back behind the entity in third person.
        alignWithEntity(partialTick);
    }

    protected void alignWithEntity(float partialTick) {
        if (entity == null) return;
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    public Vec3 position() {
        return position;
    }

    public @Nullable Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
