/*
 * Fabric entry point that wires the mod into the Fabric and vanilla registries and events.
 * onInitialize runs its steps in a fixed order: common init, config load, payload, recipe-book and
 * platform registration, then common setup, cauldron hooks and item access, and last
 * registerContent and registerEvents. registerContent adds kettle copper aging, villager
 * composting, house-loot injection and recipe syncing. registerEvents attaches the tipsy, entity
 * and server-lifecycle listeners. The two static flags outlive each server, so the SERVER_STARTING
 * listener does its global registrations only on the first start in a process.
 */
package telleria.vineandbarrel.fabric;

import com.google.common.collect.Lists;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelDispenserBehaviors;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.cauldron.VBCauldrons;
import telleria.vineandbarrel.drink.Cheers;
import telleria.vineandbarrel.entity.VBEntityEvents;
import telleria.vineandbarrel.fabric.transfer.FabricItemAccess;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.tipsy.TipsyEvents;
import telleria.vineandbarrel.world.village.TavernKeeper;
import telleria.vineandbarrel.world.village.VillageStructures;
import telleria.vineandbarrel.world.village.VillageType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.recipe.v1.sync.RecipeSynchronization;
import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry;
import net.fabricmc.fabric.api.registry.VillagerInteractionRegistries;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.WeatheringCopper;

public final class VineAndBarrelFabric implements ModInitializer {
    /** Dispenser behaviors are global and must be attached only once. */
    private static boolean dispenserBehaviorsAdded;
    /** Guards the one-time POI block-state registration across server starts. */
    private static boolean leatherworkerStatesAdded;

    @Override
    public void onInitialize() {
        VineAndBarrel.init();
        FabricConfig.load();
        ServerConfigPayload.register();
        FabricRecipeBook.register();
        FabricPlatform.registerAll();
        VineAndBarrel.setup();
        VBCauldrons.addInteractions();
        // Each cauldron dispatcher is stored in the vanilla cauldron ID_MAPPER under the string
        // form of its identifier.
        VBCauldrons.registerDispatchers((id, dispatcher) ->
                CauldronInteractions.ID_MAPPER.put(id.toString(), dispatcher));
        FabricItemAccess.register();
        registerContent();
        registerEvents();
    }

    private static void registerContent() {
        // Kettle waxing and oxidation progression.
        for (WeatheringCopper.WeatherState state : WeatheringCopper.WeatherState.values()) {
            // Every weather state maps both the kettle and its separate part block to their waxed
            // variants, so waxing works at any stage.
            OxidizableBlocksRegistry.registerWaxable(KettleRegistry.KETTLES.get(state).get(),
                    KettleRegistry.WAXED_KETTLES.get(state).get());
            OxidizableBlocksRegistry.registerWaxable(KettleRegistry.PARTS.get(state).get(),
                    KettleRegistry.WAXED_PARTS.get(state).get());
            // Only states that have a successor get a next oxidation stage. With four states,
            // ordinal 3 gives 3 + 1 = 4, which is not below the length 4, so the last stage ends
            // the chain.
            if (state.ordinal() + 1 < WeatheringCopper.WeatherState.values().length) {
                // The next stage is the state whose ordinal is one higher. Kettle and part advance
                // through the same sequence independently.
                OxidizableBlocksRegistry.registerNextStage(KettleRegistry.KETTLES.get(state).get(),
                        KettleRegistry.KETTLES.get(
                                WeatheringCopper.WeatherState.values()[state.ordinal() + 1]).get());
                OxidizableBlocksRegistry.registerNextStage(KettleRegistry.PARTS.get(state).get(),
                        KettleRegistry.PARTS.get(
                                WeatheringCopper.WeatherState.values()[state.ordinal() + 1]).get());
            }
        }
        // Villagers may compost barley seeds.
        VillagerInteractionRegistries.registerCompostable(VBItems.BARLEY_SEEDS.get());
        FabricWildCrops.register();
        // Each village type's house loot is added to the matching vanilla house chest.
        LootTableEvents.MODIFY.register((resourceKey, tableBuilder, source, registries) -> {
            // Every village type is checked against the table being built, so a type only gets its
            // loot added when its vanilla house chest key matches.
            for (VillageType type : VillageType.values()) {
                if (resourceKey.equals(type.vanillaHouseLoot())) {
                    // A new pool is appended whose only entry is a reference to the type's own
                    // house table, so the vanilla pools are left as they are. getOrThrow throws if
                    // that table is not in the loot registry.
                    tableBuilder.withPool(net.minecraft.world.level.storage.loot.LootPool.lootPool()
                            .add(net.minecraft.world.level.storage.loot.entries.NestedLootTable
                                    .lootTableReference(registries.lookupOrThrow(
                                                    net.minecraft.core.registries.Registries.LOOT_TABLE)
                                            .getOrThrow(type.houseLoot()))));
                }
            }
        });
        // Send the kettle brewing and barrel aging recipes to clients.
        RecipeSynchronization.synchronizeRecipeSerializer(KettleRegistry.BREWING_SERIALIZER.get());
        // Both custom serializers must be synchronized, otherwise clients would not receive the
        // brewing or aging recipes.
        RecipeSynchronization.synchronizeRecipeSerializer(BarrelRegistry.AGING_SERIALIZER.get());
    }

    private static void registerEvents() {
        // Being tipsy can cancel incoming damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(
                (entity, source, amount) -> !TipsyEvents.cancelsIncomingDamage(entity, source));
        // Returning false from ALLOW_DAMAGE cancels the damage, which is why the tipsy check is
        // negated in the line above.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Spectators never trigger tipsy interactions.
            if (player.isSpectator()) return InteractionResult.PASS;
            InteractionResult result = TipsyEvents.onEntityInteract(player, entity);
            // A null result from TipsyEvents means it did not handle the interaction. It is turned
            // into PASS so that other handlers and vanilla still run.
            return result != null ? result : InteractionResult.PASS;
        });
        // Runs for each entity as it loads into a server level.
        ServerEntityEvents.ENTITY_LOAD.register(
                (entity, level) -> VBEntityEvents.onJoinLevel(entity));
        // The tipsy tick runs for every entity of each server level once the level has ticked. The
        // entities are copied first, so a tick that adds or removes one does not disturb the loop.
        ServerTickEvents.END_WORLD_TICK.register(
                level -> Lists.newArrayList(level.getAllEntities()).forEach(TipsyEvents::onEntityTick));
        // Re-read the server config after a reload and send it to the clients.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            // The config is re-read whether or not the reload succeeded, and then sent to every
            // connected client.
            FabricConfig.loadServer(server);
            ServerConfigPayload.sendToAll(server);
        });
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // The server config is loaded before village structures are prepared for this server.
            FabricConfig.loadServer(server);
            VillageStructures.onServerAboutToStart(server);
            // One-time hooks, guarded across server instances.
            if (!leatherworkerStatesAdded) {
                // The flag is set before registering. Because it is static, a later server start
                // in the same process skips these global POI registrations.
                leatherworkerStatesAdded = true;
                // The leatherworker also claims the mod's cauldrons.
                PoiTypes.registerBlockStates(
                        BuiltInRegistries.POINT_OF_INTEREST_TYPE.getOrThrow(PoiTypes.LEATHERWORKER),
                        VBCauldrons.states());
                // The tavern keeper's job site is the kettle.
                PoiTypes.registerBlockStates(BuiltInRegistries.POINT_OF_INTEREST_TYPE
                                .getOrThrow(TavernKeeper.JOB_SITE),
                        TavernKeeper.kettleStates());
            }
            // Dispenser behaviors are attached on the first server start only, for the same reason
            // as the POI states.
            if (!dispenserBehaviorsAdded) {
                dispenserBehaviorsAdded = true;
                BarrelDispenserBehaviors.register();
            }
        });
        // Aging recipes are handled once the server has fully started.
        ServerLifecycleEvents.SERVER_STARTED.register(AgingRecipes::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // On stop, the Cheers state and the server config are dropped, and SERVER_STARTING
            // loads them again for the next server.
            Cheers.onServerStopped();
            FabricConfig.unloadServer();
        });
        // Called on each data pack sync. The server is taken from the player's level and passed to
        // the aging recipes.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register(
                (player, joined) -> AgingRecipes.onDatapackSync(player.level().getServer()));
    }
}
