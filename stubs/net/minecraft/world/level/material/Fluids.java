// Stand-in for Minecraft's Fluids: empty, water and lava (source and flowing), registered under their vanilla ids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid("empty"));
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid("flowing_water", 5, false));
    public static final FlowingFluid WATER = register("water",
            FlowingFluid.pair(new FlowingFluid("water", 5, true), FLOWING_WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid("flowing_lava", 30, false));
    public static final FlowingFluid LAVA = register("lava",
            FlowingFluid.pair(new FlowingFluid("lava", 30, true), FLOWING_LAVA));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
