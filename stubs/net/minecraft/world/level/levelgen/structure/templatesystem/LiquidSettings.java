// Stand-in for Minecraft's LiquidSettings: whether placed blocks take on water already there.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum LiquidSettings implements StringRepresentable {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING;

    public static final Codec<LiquidSettings> CODEC = StringRepresentable.fromEnum(LiquidSettings::values);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
