// Stand-in for Minecraft's Fluid: a fluid kind with its default state; tags through its registry holder.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;

public class Fluid {
    private final String name;
    private final FluidState defaultState;

    protected Fluid(String name) {
        this.name = name;
        this.defaultState = new FluidState(this, 0, false, false);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /**
     * Always 0 in this stub, while Minecraft's Fluid leaves this abstract for each fluid.
     */
    public int getTickDelay(LevelReader level) {
        return 0;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
