// Stand-in for Minecraft's VillagerTrades: helpers to restrict trades to villager types.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class VillagerTrades {
    private VillagerTrades() {
    }

    public static HolderSet<VillagerType> villagerTypeHolderSet(HolderGetter<VillagerType> types, List<ResourceKey<VillagerType>> keys) {
        List<Holder<VillagerType>> holders = new ArrayList<>();
        for (ResourceKey<VillagerType> key : keys) holders.add(types.getOrThrow(key));
        return HolderSet.direct(holders);
    }

    /** Holds when the context's entity is a villager of one of the types. */
    public static LootItemCondition villagerTypeRestriction(HolderSet<VillagerType> types) {
        return context -> context.getOptionalParameter(LootContextParams.THIS_ENTITY) instanceof Villager villager
                && types.stream().anyMatch(h -> h.is(villager.getVillagerData().type()));
    }
}
