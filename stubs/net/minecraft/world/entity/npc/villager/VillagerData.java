// Stand-in for Minecraft's VillagerData: a villager's type, profession and level.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Has no codec and no level limits here, unlike Minecraft's record.
 */
public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    public VillagerData withType(Holder<VillagerType> type) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData withType(HolderLookup.Provider registries, ResourceKey<VillagerType> type) {
        return withType(registries.lookupOrThrow(Registries.VILLAGER_TYPE).getOrThrow(type));
    }

    public VillagerData withProfession(Holder<VillagerProfession> profession) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData withProfession(HolderLookup.Provider registries, ResourceKey<VillagerProfession> profession) {
        return withProfession(registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(profession));
    }

    public VillagerData withLevel(int level) {
        return new VillagerData(type, profession, level);
    }
}
