// Stand-in for Minecraft's Potions: only what this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public final class Potions {
    /** The potions below by name. */
    static final Map<String, Holder<Potion>> BY_NAME = new LinkedHashMap<>();

    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> AWKWARD = register("awkward");
    public static final Holder<Potion> SWIFTNESS = register("swiftness");

    private Potions() {
    }

    private static Holder<Potion> register(String name) {
        // Direct holders kept only in BY_NAME, unlike Minecraft's, which registers potions in
        // BuiltInRegistries.POTION.
        Holder<Potion> potion = Holder.direct(new Potion(name));
        BY_NAME.put(name, potion);
        return potion;
    }
}
