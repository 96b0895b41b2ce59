// Stand-in for Fabric API's VillagerInteractionRegistries: records the items farmer villagers may compost.
package net.fabricmc.fabric.api.registry;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class VillagerInteractionRegistries {
    private static final Set<Item> COMPOSTABLES = Collections.synchronizedSet(new LinkedHashSet<>());

    private VillagerInteractionRegistries() {
    }

    public static void registerCompostable(ItemLike item) {
        COMPOSTABLES.add(item.asItem());
    }

    /** Stand-in only: the items registered so far. */
    public static Set<Item> compostables() {
        return Collections.unmodifiableSet(COMPOSTABLES);
    }
}
