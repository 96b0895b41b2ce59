package telleria.vineandbarrel.compat;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.compat.thirst.Quench;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Builds the data our drinks contribute to thirst mods: Homeostatic JSONs,
 *  Thirst Was Taken's single file and Tough as Nails tag keys. */
public final class CompatData {

    public static final String TAN = "toughasnails";
    /**
     * This is TWT_FOLDER plus "/vineandbarrel.json" under our namespace, so all our Thirst Was
     * Taken entries go into one file.
     */
    public static final Identifier TWT_FILE = VineAndBarrel.id("thirstwastaken2/drinks/vineandbarrel.json");

    public static final String HOMEOSTATIC_FOLDER = "environment/drinkable";
    public static final String TWT_FOLDER = "thirstwastaken2/drinks";

    private CompatData() {}

    /** The Tough as Nails tag for drinks restoring the given thirst. */
    public static TagKey<Item> tanThirstTag(int thirst) {
        // For example, thirst 3 gives toughasnails:thirst/3_thirst_drinks.
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(TAN, "thirst/" + thirst + "_thirst_drinks"));
    }

    /** The Tough as Nails tag for drinks giving the given hydration. */
    public static TagKey<Item> tanHydrationTag(int hydration) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(TAN, "hydration/" + hydration + "_hydration_drinks"));
    }

    /** The file a drink's Homeostatic JSON lives in, named after the item's path. */
    public static Identifier homeostaticFile(Item item) {
        // Only the item's path is kept, so the file always sits under our namespace whatever the
        // item's namespace is.
        return VineAndBarrel.id(HOMEOSTATIC_FOLDER + "/" + BuiltInRegistries.ITEM.getKey(item).getPath() + ".json");
    }

    /** A drink's Homeostatic entry, with no side effect. */
    public static JsonObject homeostaticJson(Item item, Quench q) {
        JsonObject o = new JsonObject();
        o.addProperty("type", BuiltInRegistries.ITEM.getKey(item).toString());
        o.addProperty("amount", q.homeostaticAmount);
        o.addProperty("saturation", q.homeostaticSaturation);
        // The zero chance, duration and potency are what make this entry carry no side effect.
        o.addProperty("effect_chance", 0f);
        o.addProperty("effect_duration", 0);
        o.addProperty("effect_potency", 0);
        return o;
    }

    /** Thirst Was Taken's single {@code values} map, keyed by item id. */
    public static JsonObject thirstWasTakenJson() {
        JsonObject values = new JsonObject();
        for (Item item : quenching(Quench::twtDrink)) {
            // This cannot throw, because quenching() only returns items whose Quench.of is
            // present.
            Quench q = Quench.of(item).orElseThrow();
            JsonObject v = new JsonObject();
            v.addProperty("thirst", q.twtThirst);
            v.addProperty("quenched", q.twtQuenched);
            values.add(BuiltInRegistries.ITEM.getKey(item).toString(), v);
        }
        JsonObject root = new JsonObject();
        root.add("values", values);
        return root;
    }

    /** The registered drinks whose quench profile matches the given filter. */
    public static List<Item> quenching(Predicate<Quench> which) {
        // Items without a quench profile yield an empty Optional, so they are dropped whatever the
        // filter says.
        return Quench.items().stream().filter(item -> Quench.of(item).filter(which).isPresent()).toList();
    }
}
