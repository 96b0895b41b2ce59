// Stand-in for Minecraft's WalkAnimationState: the limb swing position and speed.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public float speed() {
        return speed;
    }

    /**
     * The partial tick is ignored here, unlike Minecraft, which interpolates from the previous
     * tick's value.
     */
    public float speed(float partialTick) {
        return speed;
    }

    public float position() {
        return position;
    }

    public float position(float partialTick) {
        return position;
    }

    public void update(float targetSpeed, float factor, float positionScale) {
        speed += (targetSpeed - speed) * factor;
        position += speed * positionScale;
    }
}
