// Stand-in for Minecraft's DimensionType: sky, ceiling, fixed time and the default clock.
package net.minecraft.world.level.dimension;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

public record DimensionType(boolean hasFixedTime, boolean hasSkyLight, boolean hasCeiling, Skybox skybox,
                            Optional<Holder<WorldClock>> defaultClock) {
    public static DimensionType overworld(Holder<WorldClock> clock) {
        return new DimensionType(false, true, false, Skybox.OVERWORLD, Optional.of(clock));
    }

    public static DimensionType nether() {
        return new DimensionType(true, false, true, Skybox.NONE, Optional.empty());
    }

    public static DimensionType end() {
        return new DimensionType(true, false, false, Skybox.END, Optional.empty());
    }

    public enum Skybox {
        NONE,
        OVERWORLD,
        END
    }
}
