// Stand-in for Minecraft's LookControl: remembers where the mob wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 target) {
        setLookAt(target.x, target.y, target.z);
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    /**
     * The turn limits are ignored in this stub, while Minecraft stores them and uses them to turn
     * the head a bit each tick.
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        // The flag never clears here, unlike Minecraft, which counts it down each tick so that a
        // look request lasts only briefly.
        lookAtCooldown = true;
    }

    public boolean isLookingAtTarget() {
        return lookAtCooldown;
    }

    public double getWantedX() {
        return wantedX;
    }

}
