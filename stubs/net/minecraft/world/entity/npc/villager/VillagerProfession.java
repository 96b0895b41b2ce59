// Stand-in for Minecraft's VillagerProfession: job sites, work sound and trade sets by level; vanilla NONE and FARMER registered.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableSet;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.TradeSets;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite,
                                 Predicate<Holder<PoiType>> acquirableJobSite, ImmutableSet<Item> requestedItems,
                                 ImmutableSet<Block> secondaryPoi, @Nullable SoundEvent workSound,
                                 Int2ObjectMap<ResourceKey<TradeSet>> tradeSetsByLevel) {
    /**
     * Only these two professions are registered, unlike the game's full set.
     */
    public static final ResourceKey<VillagerProfession> NONE = register("none", PoiType.NONE, PoiType.NONE, new Int2ObjectOpenHashMap<>());
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer", t -> t.is(PoiTypes.FARMER), t -> t.is(PoiTypes.FARMER),
            Int2ObjectMap.ofEntries(Int2ObjectMap.entry(1, TradeSets.FARMER_LEVEL_1), Int2ObjectMap.entry(2, TradeSets.FARMER_LEVEL_2),
                    Int2ObjectMap.entry(3, TradeSets.FARMER_LEVEL_3), Int2ObjectMap.entry(4, TradeSets.FARMER_LEVEL_4),
                    Int2ObjectMap.entry(5, TradeSets.FARMER_LEVEL_5)));

    private static ResourceKey<VillagerProfession> register(String name, Predicate<Holder<PoiType>> held,
                                                            Predicate<Holder<PoiType>> acquirable,
                                                            Int2ObjectMap<ResourceKey<TradeSet>> trades) {
        ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
        // Every profession gets no requested items, no secondary POI and no work sound;
        // Minecraft's farmer asks for wheat and seeds, works farmland and has a work sound.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key, new VillagerProfession(
                Component.translatable("entity.minecraft.villager." + name), held, acquirable, ImmutableSet.of(),
                ImmutableSet.of(), null, trades));
        return key;
    }
}
