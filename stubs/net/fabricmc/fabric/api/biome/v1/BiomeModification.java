// Stand-in for Fabric API's BiomeModification: records the selector and modifier of each addition.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public final class BiomeModification {
    private final Identifier id;
    private final List<Addition> additions = new ArrayList<>();

    BiomeModification(Identifier id) {
        this.id = id;
    }

    public BiomeModification add(ModificationPhase phase, Predicate<BiomeSelectionContext> selector,
                                 BiConsumer<BiomeSelectionContext, BiomeModificationContext> modifier) {
        additions.add(new Addition(phase, selector, modifier));
        return this;
    }

    /** Stand-in only: the id given to BiomeModifications.create. */
    public Identifier id() {
        return id;
    }

    /** Stand-in only: whether any of this modification's selectors picks the biome. */
    public boolean matches(BiomeSelectionContext biome) {
        return additions.stream().anyMatch(addition -> addition.selector().test(biome));
    }

    /** Stand-in only: runs the modifiers whose selectors pick the biome, by phase; true if any ran. */
    public boolean apply(BiomeSelectionContext biome, BiomeModificationContext context) {
        boolean any = false;
        List<Addition> sorted = new ArrayList<>(additions);
        sorted.sort(Comparator.comparing(Addition::phase));
        for (Addition addition : sorted) {
            if (addition.selector().test(biome)) {
                addition.modifier().accept(biome, context);
                any = true;
            }
        }
        return any;
    }

    private record Addition(ModificationPhase phase, Predicate<BiomeSelectionContext> selector,
                            BiConsumer<BiomeSelectionContext, BiomeModificationContext> modifier) {
    }
}
