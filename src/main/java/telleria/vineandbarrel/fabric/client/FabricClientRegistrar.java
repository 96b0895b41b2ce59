/*
 * Implements the platform-neutral ClientRegistrar by forwarding each request straight to the
 * matching Fabric API or vanilla client registry. No state is kept here. The one exception is
 * recipeBookSearch, which records the included categories in FabricRecipeBook and returns a fixed
 * search category. Callers register menus, particles, tooltips, tints, renderers, keys, reload
 * listeners and picture-in-picture renderers through these methods during client setup.
 */
package telleria.vineandbarrel.fabric.client;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import telleria.vineandbarrel.fabric.FabricRecipeBook;
import telleria.vineandbarrel.platform.client.ClientRegistrar;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.recipebook.SearchRecipeBookCategory;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Fabric glue for platform-independent client registration. */
final class FabricClientRegistrar implements ClientRegistrar {
    @Override
    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>>
    void menuScreen(MenuType<M> type, ScreenFactory<M, U> factory) {
        // The method reference adapts the mod's ScreenFactory to the constructor interface that
        // vanilla MenuScreens expects.
        MenuScreens.register(type, factory::create);
    }

    @Override
    public <T extends ParticleOptions> void particle(ParticleType<T> type,
                                                     Function<SpriteSet, ParticleProvider<T>> provider) {
        // The Function is adapted to Fabric's provider factory, which is handed the particle's
        // SpriteSet when sprites are loaded.
        ParticleProviderRegistry.getInstance().register(type, provider::apply);
    }

    @Override
    public <T extends TooltipComponent> void tooltip(Class<T> type,
                                                     Function<? super T, ? extends ClientTooltipComponent> factory) {
        // Each call adds a separate listener. A listener returns null for data of any other class,
        // which leaves it to other listeners. For example, registering two tooltip classes gives
        // two listeners, each answering only instances of its own class.
        ClientTooltipComponentCallback.EVENT.register(data ->
                type.isInstance(data) ? factory.apply(type.cast(data)) : null);
    }

    @Override
    public void blockTints(List<BlockTintSource> tints, Block... blocks) {
        // The tint sources apply to every block passed in.
        BlockColorRegistry.register(tints, blocks);
    }

    @Override
    public <T extends BlockEntity, S extends BlockEntityRenderState> void blockEntityRenderer(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        BlockEntityRendererRegistry.register(type, provider);
    }

    @Override
    public void keyMapping(KeyMapping key) {
        KeyMappingHelper.registerKeyMapping(key);
    }

    @Override
    public void reloadListener(Identifier id, PreparableReloadListener listener) {
        // Listeners go to client resource reloads only, not to server data reloads.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(id, listener);
    }

    @Override
    public <T extends PictureInPictureRenderState> void pictureInPicture(Class<T> state,
                                                                         Supplier<PictureInPictureRenderer<T>> renderer) {
        // The registry gets a factory that asks the supplier for a renderer each time the factory
        // is invoked.
        PictureInPictureRendererRegistry.register(context -> renderer.get());
    }

    @Override
    public ExtendedRecipeBookCategory recipeBookSearch(RecipeBookCategory search,
                                                       RecipeBookCategory... included) {
        // List.of copies the categories into an unmodifiable list and throws on a null entry.
        FabricRecipeBook.setSearchIncluded(List.of(included));
        // The category is looked up by name, so SearchRecipeBookCategory must contain a
        // VINEANDBARREL_BREWING constant. Otherwise valueOf throws IllegalArgumentException.
        return SearchRecipeBookCategory.valueOf("VINEANDBARREL_BREWING");
    }
}
