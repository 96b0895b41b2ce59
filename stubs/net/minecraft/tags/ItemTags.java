// Stand-in for Minecraft's ItemTags: the vanilla item tags this mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> CHICKEN_FOOD = create("chicken_food");
    public static final TagKey<Item> COW_FOOD = create("cow_food");
    public static final TagKey<Item> FOX_FOOD = create("fox_food");
    public static final TagKey<Item> GOAT_FOOD = create("goat_food");
    public static final TagKey<Item> HORSE_FOOD = create("horse_food");
    public static final TagKey<Item> LLAMA_FOOD = create("llama_food");
    public static final TagKey<Item> PARROT_FOOD = create("parrot_food");
    public static final TagKey<Item> SHEEP_FOOD = create("sheep_food");
    public static final TagKey<Item> VILLAGER_PICKS_UP = create("villager_picks_up");
    public static final TagKey<Item> VILLAGER_PLANTABLE_SEEDS = create("villager_plantable_seeds");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
