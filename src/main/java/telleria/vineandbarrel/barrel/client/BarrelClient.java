/*
 * Registers the barrel's client-side hooks through a ClientRegistrar: three particle providers,
 * the tooltip factory, block tint sources for the placed-drinks block and the aging barrel, and
 * the placed-drinks block-entity renderer. It also keeps the client copy of aging recipes in step
 * with the connection. Recipes received from the server replace that copy, and logging out resets
 * it to an empty list. The tint sources read block entities at render time, and each one names the
 * block-state properties its colour is tied to.
 */
package telleria.vineandbarrel.barrel.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingBarrelItem;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkColors;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;
import telleria.vineandbarrel.platform.client.ClientRegistrar;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Barrel-specific client wiring: particles, the tooltip, the tint sources for placed drinks and the barrel's gauge,
 * and the block-entity renderer.
 */
public final class BarrelClient {

    private BarrelClient() {
    }

    public static void register(ClientRegistrar registrar) {
        registrar.particle(BarrelRegistry.FERMENT_BUBBLE.get(), BarrelParticles.FermentBubble.Provider::new);
        registrar.particle(BarrelRegistry.TAP_DRIP.get(), BarrelParticles.TapDrip.Provider::new);
        registrar.particle(BarrelRegistry.CHEERS.get(), BarrelParticles.CheersSparkle.Provider::new);

        registrar.tooltip(AgingBarrelItem.BarrelTooltipData.class, BarrelTooltip::new);

        // One SpotTint per spot, added in spot order, so tint index i of the placed-drinks block
        // reads spot i and the list holds exactly SPOTS sources.
        List<BlockTintSource> spots = new ArrayList<>();
        for (int spot = 0; spot < PlacedDrinksBlock.SPOTS; spot++) {
            spots.add(new SpotTint(spot));
        }
        registrar.blockTints(spots, BarrelRegistry.PLACED_DRINKS.get());
        // Tint 0 is the barrel's level gauge.
        registrar.blockTints(List.of(new GaugeTint()), BarrelRegistry.AGING_BARREL.get());

        registrar.blockEntityRenderer(BarrelRegistry.PLACED_DRINKS_BE.get(), context -> new PlacedDrinksRenderer());
    }

    public static void onRecipesReceived(RecipeMap recipes) {
        // Keeps only the recipes of the aging type from the received map and replaces the client
        // list with them.
        AgingRecipes.setClientRecipes(recipes.byType(BarrelRegistry.AGING.get()));
    }

    public static void onLoggingOut() {
        // Emptying the list leaves no aging recipes behind once the player has left the world.
        AgingRecipes.setClientRecipes(List.of());
    }

    /**
     * Amber by default; while the barrel holds servings, the colour of its drink.
     */
    private static final class GaugeTint implements BlockTintSource {
        @Override
        public int color(BlockState state) {
            return 0xFFB8762E;
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter lightReader, BlockPos pos) {
            // Uses the drink colour only when the block entity is an aging barrel with at least
            // one serving; an empty barrel, another kind of block entity or none falls back to
            // color(state). ORing 0xFF000000 forces full alpha, so a colour from DrinkColors.of
            // without alpha bits still draws opaque.
            return lightReader.getBlockEntity(pos) instanceof AgingBarrelBlockEntity barrel
                    && barrel.servings() > 0
                    ? 0xFF000000 | DrinkColors.of(barrel.content())
                    : color(state);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set<Property<?>> relevantProperties() {
            // Ties the gauge tint to the barrel's fill and bung properties.
            return (Set<Property<?>>) (Set<?>) Set.of(
                    AgingBarrelBlock.FILL,
                    AgingBarrelBlock.BUNG);
        }
    }

    /**
     * Tints one spot with the colour of the drink placed there, amber when the spot holds none.
     */
    private record SpotTint(int spot) implements BlockTintSource {

        @Override
        public int color(BlockState state) {
            // Default amber, used where no block entity can be read.
            return 0xFFB8762E;
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter lightReader, BlockPos pos) {
            // Reads the stack at this record's own spot index; an empty stack or a different block
            // entity falls back to the default from color(state).
            if (lightReader.getBlockEntity(pos) instanceof PlacedDrinksBlockEntity drinks) {
                ItemStack drink = drinks.getItem(spot);
                if (!drink.isEmpty()) {
                    return 0xFF000000 | DrinkColors.of(drink);
                }
            }
            return color(state);
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            // Each source depends only on its own spot property, so a change at one spot concerns
            // only that spot's tint.
            return Set.of(PlacedDrinksBlock.SPOT.get(spot));
        }
    }
}
