// Stand-in for Minecraft's DyeColor: only what this mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;

/**
 * No ids or colors here, unlike the game's DyeColor.
 */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** By lower-case name, e.g. "light_blue". */
    public static final Codec<DyeColor> CODEC = Codec.STRING.comapFlatMap(DyeColor::byName, DyeColor::getSerializedName);

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    private static DataResult<DyeColor> byName(String name) {
        for (DyeColor color : values()) {
            if (color.getSerializedName().equals(name)) {
                return DataResult.success(color);
            }
        }
        return DataResult.error(() -> "Unknown dye color " + name);
    }
}
