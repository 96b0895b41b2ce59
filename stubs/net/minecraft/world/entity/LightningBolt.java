// Stand-in for Minecraft's LightningBolt: harmless here; visual-only flag kept.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        // It only vanishes. Minecraft's bolt also sets fires and strikes entities.
        if (tickCount > 2) discard();
    }
}
