// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, each held in REGISTRY under its Registries key.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * The registries are created before anything is registered into them. The vanilla constants of
 * this package group (sounds, effects, particles, data components) register when their classes
 * load; {@link #bootStrap()} loads them. Items and blocks register in their own classes.
 */
public final class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    public static final Registry<Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<RecipeDisplay.Type<?>> RECIPE_DISPLAY = create(Registries.RECIPE_DISPLAY);
    public static final Registry<RecipeBookCategory> RECIPE_BOOK_CATEGORY = create(Registries.RECIPE_BOOK_CATEGORY);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE);
    public static final Registry<VillagerType> VILLAGER_TYPE = create(Registries.VILLAGER_TYPE);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION);
    public static final Registry<MapCodec<? extends LootItemFunction>> LOOT_FUNCTION_TYPE = create(Registries.LOOT_FUNCTION_TYPE);
    public static final Registry<MapCodec<? extends StructureProcessor>> STRUCTURE_PROCESSOR = create(Registries.STRUCTURE_PROCESSOR);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPE = create(Registries.TRIGGER_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Consumer<GameTestHelper>> TEST_FUNCTION = create(Registries.TEST_FUNCTION);

    static {
        // Loading this class runs bootStrap here; in vanilla the game's bootstrap calls it, and it
        // also fills, freezes and validates every registry.
        bootStrap();
    }

    private BuiltInRegistries() {
    }

    /**
     * Vanilla also records a loader for each registry that fills it; here the contents come only
     * from the classes that bootStrap and freeze load.
     */
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        @SuppressWarnings("unchecked")
        ResourceKey<Registry<?>> rootKey = (ResourceKey<Registry<?>>) (Object) key;
        WRITABLE_REGISTRY.register(rootKey, registry, RegistrationInfo.BUILT_IN);
        return registry;
    }

    /** Loads the classes whose vanilla constants register themselves (not Items or Blocks). */
    public static void bootStrap() {
        for (String name : new String[] {"net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.core.component.DataComponents"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Registers the remaining vanilla content (items, blocks, recipe types and serializers, cauldron
     * interactions, block entity types, entity types, POI types, villager professions and types), then freezes every registry; registering afterwards throws.
     */
    public static void freeze() {
        for (String name : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.core.cauldron.CauldronInteractions",
                "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.entity.EntityTypes", "net.minecraft.world.entity.ai.village.poi.PoiTypes",
                "net.minecraft.world.entity.npc.villager.VillagerProfession", "net.minecraft.world.entity.npc.villager.VillagerType"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // not in this build
            }
        }
        net.minecraft.world.item.crafting.RecipeSerializers.bootstrap();
        REGISTRY.freeze();
        for (Registry<?> registry : REGISTRY) {
            registry.freeze();
        }
    }
}
