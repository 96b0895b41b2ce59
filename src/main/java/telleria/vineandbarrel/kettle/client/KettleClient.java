/*
 * Wires the kettle into the client once, through register. It binds the menu to its screen and the
 * steam particle to its provider, tints every kettle and part block, and creates the book's search
 * category. That category is kept in a static field that the recipe book component reads later. In
 * the world the tint follows the controller's brew and falls back to water colour when the kettle
 * is empty or has no controller. Steam puffs drift upward and fade linearly over their lifetime.
 */
package telleria.vineandbarrel.kettle.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.client.ClientRegistrar;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/** The kettle's client registrations: its screen, its steam, its liquid tint and its book search. */
public final class KettleClient {
    /** The brewing book's search tab, as the loader made it; the kettle screen's book shows it first. */
    static @Nullable ExtendedRecipeBookCategory brewingSearch;

    private KettleClient() {}

    public static void register(ClientRegistrar registrar) {
        registrar.menuScreen(KettleRegistry.BREW_KETTLE_MENU.get(), BrewKettleScreen::new);
        registrar.particle(KettleRegistry.STEAM.get(), Steam.Provider::new);
        // The liquid in the kettle, and the gauge of a big kettle, show the brew's colour.
        List<Block> tinted = new ArrayList<>(KettleRegistry.allKettleBlocks());
        tinted.addAll(KettleRegistry.allPartBlocks());
        registrar.blockTints(List.of(new LiquidTint()), tinted.toArray(Block[]::new));
        // The brewing book's search tab covers the juices, worts and misc tabs.
        brewingSearch = registrar.recipeBookSearch(KettleRegistry.BREWING_SEARCH.get(),
                KettleRegistry.BREWING_JUICES.get(), KettleRegistry.BREWING_WORTS.get(), KettleRegistry.BREWING_MISC.get());
    }

    /** Water blue, or the colour of the brew in the kettle. */
    private static final class LiquidTint implements BlockTintSource {
        @Override
        public int color(BlockState state) {
            // OR-ing in the alpha byte makes the water colour fully opaque. This is also the
            // fallback colour that colorInWorld uses.
            return 0xFF000000 | BaseItems.WATER_COLOR;
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            BrewKettleBlockEntity kettle = KettleMultiblock.controller(level, pos);
            // Falls back to water colour when no controller is found or the kettle holds no
            // servings, whatever brew it last had.
            return kettle != null && kettle.getServings() > 0
                    ? 0xFF000000 | BaseItems.liquidColor(kettle.getBrew())
                    : color(state);
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            // FILL is the one block state property declared as affecting this tint.
            return Set.of(BrewKettleBlock.FILL);
        }
    }

    /** A puff of steam rising from the chimney and fading. */
    public static class Steam extends SingleQuadParticle {
        Steam(ClientLevel level, double x, double y, double z, double ySpeed, SpriteSet sprites) {
            // Always takes the first sprite of the set, so a puff keeps one image for its whole
            // life.
            super(level, x, y, z, sprites.get(0, 1));
            this.lifetime = 30;
            // Negative gravity makes the puff rise. It starts at the emitter's vertical speed and
            // passes through blocks, since physics is off.
            this.gravity = -0.02F;
            this.hasPhysics = false;
            this.quadSize = 0.15F;
            this.yd = ySpeed;
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        public void tick() {
            super.tick();
            // Thins out over its life.
            this.alpha = 1F - this.age / (float) this.lifetime;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                           double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
                // The provider drops the horizontal speeds, so steam only ever moves vertically.
                return new Steam(level, x, y, z, ySpeed, this.sprites);
            }
        }
    }
}
