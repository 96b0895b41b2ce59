package telleria.vineandbarrel.platform;

import java.util.Optional;
import java.util.function.Consumer;

import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The loader services, one interface, so common code needs no loader imports.
 * Each loader module implements it.
 */
public interface Platform {

	/** The running loader. */
	Loader loader();

	/**
	 * Takes a mod id, the same kind of id that modVersion takes.
	 */
	boolean isModLoaded(String id);

	/** The version of a loaded mod, or empty when no mod with that id is present. */
	Optional<String> modVersion(String modId);

	/** True when running in a development environment. */
	boolean isDevelopment();

	<T> void register(DeferredRegister<T> registry);

	/** Resolve a registry holder. */
	<T> Holder<T> holder(ResourceKey<T> key);

	/** Declare an entity-attached value (see {@link EntityAttachment}). */
	<T> EntityAttachment<T> attachment(Identifier id, EntityAttachment.Spec<T> spec);

	/** Register game tests through the given registrar callback. */
	void addGameTests(Consumer<GameTestRegistrar> tests);

	/** A loader-side test body for the given name, or null where the loader has none. */
	@Nullable
	Consumer<GameTestHelper> loaderGameTest(String name);

	/** Register the AppleSkin integration where the loader supports it. */
	void registerAppleSkin();

	/** The loader's builder for a creative tab. */
	CreativeModeTab.Builder creativeTabBuilder();

	/** A menu type whose factory receives the block position the menu was opened for. */
	<M extends AbstractContainerMenu> MenuType<M> blockMenuType(BlockMenuFactory<M> factory);

	/** Open a block-bound menu for a player. */
	void openBlockMenu(ServerPlayer player, MenuProvider menu, BlockPos pos);

	/** Open a block-bound menu for a game test's player. */
	void openMenuForGameTest(ServerPlayer player, MenuProvider provider, BlockPos pos);

	/** The recipe book type used by the brewing menu. */
	RecipeBookType brewingRecipeBookType();

	/** Whether a crop at the given position may grow. */
	boolean canCropGrow(ServerLevel level, BlockPos pos, BlockState state, boolean isBonemealSuccess);

	/** Report that a crop has grown. */
	void cropGrown(ServerLevel level, BlockPos pos, BlockState state);

	/** Whether an entity may change blocks in the level. */
	boolean canEntityGrief(ServerLevel level, Entity entity);

	/** A waxed block's unwaxed counterpart, or null when there is none. */
	@Nullable Block unwaxed(Block block);

	/** What a crafting slot leaves behind, or null when nothing. */
	@Nullable ItemStackTemplate craftingRemainder(ItemStack stack);

	/** Slot access to the item storage at a position, or null when there is none. */
	@Nullable SlotAccess itemAccess(ServerLevel level, BlockPos pos, @Nullable Direction side);

	/** A new transaction for slot moves. */
	SlotAccess.Tx openTransaction();

	/** Creates a block-bound menu from the container id, the player's inventory and the
	 *  block position. */
	@FunctionalInterface
	interface BlockMenuFactory<M extends AbstractContainerMenu> {
		/**
		 * The factory gets the block position the menu was opened for, so the menu can find its
		 * block.
		 */
		M create(int containerId, Inventory inventory, BlockPos pos);
	}

	/**
	 * Code that switches on loader() has to handle both constants.
	 */
	enum Loader {
		NEOFORGE, FABRIC
	}
}
