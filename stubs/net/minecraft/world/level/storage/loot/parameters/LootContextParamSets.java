// Stand-in for Minecraft's LootContextParamSets: the parameter sets of the loot contexts used here.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;
import net.minecraft.util.context.ContextKeySet;

import static net.minecraft.world.level.storage.loot.parameters.LootContextParams.*;

public final class LootContextParamSets {
    public static final ContextKeySet EMPTY = new ContextKeySet(Set.of(), Set.of());
    public static final ContextKeySet CHEST = new ContextKeySet(Set.of(ORIGIN), Set.of(ORIGIN, THIS_ENTITY));
    public static final ContextKeySet BLOCK = new ContextKeySet(Set.of(BLOCK_STATE, ORIGIN, TOOL),
            Set.of(BLOCK_STATE, ORIGIN, TOOL, THIS_ENTITY, BLOCK_ENTITY, EXPLOSION_RADIUS));
    public static final ContextKeySet BLOCK_USE = new ContextKeySet(Set.of(BLOCK_STATE, ORIGIN),
            Set.of(BLOCK_STATE, ORIGIN, TOOL, THIS_ENTITY, BLOCK_ENTITY));
    public static final ContextKeySet VILLAGER_TRADE = new ContextKeySet(Set.of(ORIGIN, THIS_ENTITY),
            Set.of(ORIGIN, THIS_ENTITY, ADDITIONAL_COST_COMPONENT_ALLOWED));

    private LootContextParamSets() {
    }
}
