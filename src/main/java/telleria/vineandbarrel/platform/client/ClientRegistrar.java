package telleria.vineandbarrel.platform.client;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The loader's client-side registrations, one interface, so common code needs no
 * loader imports. Each loader module implements it.
 */
public interface ClientRegistrar {

	/** Bind a menu type to its screen. */
	<M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void menuScreen(
			MenuType<M> type, ScreenFactory<M, U> factory
	);

	/** Bind a particle type to a provider built from its sprite set. */
	<T extends ParticleOptions> void particle(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> provider);

	/** Bind a tooltip data class to the factory that builds its client view. */
	<T extends TooltipComponent> void tooltip(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory);

	/** Tint the given blocks with the given tint sources. */
	void blockTints(List<BlockTintSource> tints, Block... blocks);

	/** Bind a block entity type to its renderer. */
	<T extends BlockEntity, S extends BlockEntityRenderState> void blockEntityRenderer(
			BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider
	);

	/** Register a client key binding. */
	void keyMapping(KeyMapping mapping);

	/**
	 * Register a {@link PreparableReloadListener} under a given identifier
	 */
	void reloadListener(Identifier id, PreparableReloadListener reloadListener);

	/**
	 * Register a picture-in-picture renderer for a GUI render state type
	 */
	<T extends PictureInPictureRenderState> void pictureInPicture(Class<T> stateType,
			Supplier<PictureInPictureRenderer<T>> rendererSupplier);

	/**
	 * Creates ExtendedRecipeBookCategory from parent categories for search
	 */
	ExtendedRecipeBookCategory recipeBookSearch(RecipeBookCategory parentCategory, RecipeBookCategory... includedCategories);

	/**
	 * The arguments (menu, inventory, title) match a typical screen constructor, so a constructor
	 * reference fits.
	 */
	@FunctionalInterface
	interface ScreenFactory<M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> {
		/**
		 * U must be both a Screen and a MenuAccess for M, so the screen is tied to the menu's
		 * type.
		 */
		U create(M menu, Inventory inventory, Component title);
	}
}
