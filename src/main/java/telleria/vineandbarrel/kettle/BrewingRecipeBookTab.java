/*
 * Names the three brewing recipe book tabs, each with the lowercase name CODEC reads and writes,
 * so a recipe's tab value must be "juices", "worts" or "misc".
 */
package telleria.vineandbarrel.kettle;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * The three tabs of the brewing recipe book.
 */
public enum BrewingRecipeBookTab implements StringRepresentable {
    JUICES("juices"),
    WORTS("worts"),
    MISC("misc");

    public static final Codec<BrewingRecipeBookTab> CODEC = StringRepresentable.fromEnum(BrewingRecipeBookTab::values);

    private final String name;

    private BrewingRecipeBookTab(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }
}
