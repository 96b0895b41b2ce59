/*
 * Registers the mod's brewing and aging recipe types with JEI, along with their categories,
 * recipes, info pages, catalysts, a click area on the kettle screen and recipe transfer into the
 * kettle menu. When JEI's runtime arrives it is stored in a static field, and two suppliers are
 * handed to WatchClient: one gives the item under the mouse, the other says whether the ingredient
 * list has keyboard focus. When the runtime goes away, both suppliers are reset. The public static
 * show methods act through the stored runtime and return false while none is held.
 * registerAdvanced adds a button that opens WatchScreen to each recipe layout whose category
 * WatchIndex maps to a scene.
 */
package telleria.vineandbarrel.compat.jei;

import java.util.List;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettleMenu;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.client.BrewKettleScreen;
import telleria.vineandbarrel.registry.VBCreativeTabs;
import telleria.vineandbarrel.registry.VBItems;
import telleria.vineandbarrel.watch.client.WatchClient;
import telleria.vineandbarrel.watch.client.WatchIndex;
import telleria.vineandbarrel.watch.client.WatchScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.buttons.IButtonState;
import mezz.jei.api.gui.buttons.IIconButtonController;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.recipe.advanced.IRecipeButtonControllerFactory;
import mezz.jei.api.recipe.types.IRecipeHolderType;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

@JeiPlugin
public class VBJeiPlugin implements IModPlugin {

    /**
     * Unique id JEI uses to identify this plugin; getPluginUid returns it.
     */
    private static final Identifier ID = VineAndBarrel.id("jei_plugin");

    /**
     * Brewing recipe type, shared by the category, the recipe list, the kettle catalyst, the
     * screen click area, the transfer handler and showOurCategories.
     */
    public static final IRecipeType<RecipeHolder<BrewingRecipe>> BREWING =
            IRecipeHolderType.create(VineAndBarrel.id("brewing"));

    public static final IRecipeType<RecipeHolder<AgingRecipe>> AGING =
            IRecipeHolderType.create(VineAndBarrel.id("aging"));

    /**
     * Set in onRuntimeAvailable and cleared in onRuntimeUnavailable; while it is null, every show
     * method returns false without doing anything.
     */
    private static @Nullable IJeiRuntime runtime;

    @Override
    public Identifier getPluginUid() {
        return ID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        // The lambdas capture the jeiRuntime parameter rather than the static field, so
        // WatchClient keeps these exact suppliers until onRuntimeUnavailable replaces them.
        WatchClient.setJei(() -> {
            // Hovered stack: ingredient list first, then bookmarks, then the
            // recipe screen.
            var listed = jeiRuntime.getIngredientListOverlay()
                    .getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
            if (listed == null) {
                listed = jeiRuntime.getBookmarkOverlay()
                        .getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
            }
            if (listed == null) {
                // The recipes GUI returns an Optional, and orElse(null) folds it into the same
                // null check as the two overlays.
                listed = jeiRuntime.getRecipesGui()
                        .getIngredientUnderMouse(VanillaTypes.ITEM_STACK)
                        .orElse(null);
            }
            // Falling back to EMPTY means WatchClient never receives null from this supplier.
            return listed == null ? ItemStack.EMPTY : listed;
        }, () -> jeiRuntime.getIngredientListOverlay().hasKeyboardFocus());

        // Items hidden from the creative tabs are hidden from JEI as well.
        List<ItemStack> hidden = VBCreativeTabs.hidden().stream()
                .map(ItemStack::new)
                .toList();
        // Removal is skipped when no items are hidden.
        if (!hidden.isEmpty()) {
            jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
        }
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        // After this, WatchClient always sees an empty stack and no keyboard focus until a new
        // runtime arrives.
        WatchClient.setJei(() -> ItemStack.EMPTY, () -> false);
    }

    /**
     * Adds a guide button to every recipe layout whose category has a watch
     * scene.
     */
    @Override
    public void registerAdvanced(IAdvancedRegistration registration) {
        // Draws the whole 8x8 watch texture: the region from 0,0 with size 8x8 on a texture
        // declared as 8x8.
        IDrawableStatic icon = registration.getJeiHelpers().getGuiHelper()
                .drawableBuilder(WATCH_ICON, 0, 0, 8, 8).setTextureSize(8, 8).build();

        registration.addRecipeButtonFactory(new IRecipeButtonControllerFactory() {
            @Override
            public <T> @Nullable IIconButtonController createButtonController(
                    IRecipeLayoutDrawable<T> layout) {
                // The recipe type's uid is the key WatchIndex uses to find a watch scene for this
                // category.
                Identifier category = layout.getRecipeCategory().getRecipeType().getUid();
                // A recipe id is passed only when the layout shows a RecipeHolder wrapping an
                // AgingRecipe; brewing and any other recipes get an empty Optional.
                var recipe = layout.getRecipe() instanceof RecipeHolder<?> holder
                        && holder.value() instanceof AgingRecipe
                        ? Optional.of(holder.id().identifier())
                        : Optional.<Identifier>empty();
                // Returning null leaves layouts whose category has no scene without a button.
                return WatchIndex.INSTANCE.forJeiCategory(category)
                        .map(scene -> (IIconButtonController) new WatchButton(scene, recipe, icon))
                        .orElse(null);
            }
        });
    }

    /**
     * Read only when registerAdvanced runs, after class initialisation, so declaring it below that
     * method does no harm.
     */
    private static final Identifier WATCH_ICON =
            VineAndBarrel.id("textures/gui/watch_jei.png");

    /**
     * Opens the watch scene; for aging recipes the recipe id is passed along.
     */
    private record WatchButton(Identifier scene, Optional<Identifier> recipe, IDrawableStatic icon)
            implements IIconButtonController {

        @Override
        public void initState(IButtonState state) {
            state.setIcon(icon);
        }

        @Override
        public void getTooltips(ITooltipBuilder tooltip) {
            tooltip.add(net.minecraft.network.chat.Component.translatable("watch.vineandbarrel.button"));
        }

        @Override
        public boolean onPress(IJeiUserInput input) {
            // JEI can call onPress in simulate mode, so the screen opens only on a real press;
            // returning true in both cases reports the press as handled.
            if (!input.isSimulate()) {
                Minecraft minecraft = Minecraft.getInstance();
                // Opens at position 0 with the screen currently shown, passing along the aging
                // recipe id when one was found.
                WatchScreen.open(scene, 0, null, minecraft.gui.screen(), recipe);
            }
            return true;
        }
    }

    /**
     * Shows the brewing category. Returns false if JEI has no runtime.
     */
    public static boolean showOurCategories() {
        if (runtime == null) return false;
        // Despite the plural name, only the brewing type is shown.
        runtime.getRecipesGui().showTypes(java.util.List.of(BREWING));
        return true;
    }

    /**
     * Every JEI recipe that makes the given item.
     */
    public static boolean showRecipes(ItemStack stack) {
        if (runtime == null) return false;
        // A focus with the OUTPUT role lists the recipes that produce the stack.
        runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                .createFocus(mezz.jei.api.recipe.RecipeIngredientRole.OUTPUT,
                        VanillaTypes.ITEM_STACK, stack));
        return true;
    }

    public static boolean showAging() {
        // Same pattern as showOurCategories, but opens the aging type.
        if (runtime == null) return false;
        runtime.getRecipesGui().showTypes(java.util.List.of(AGING));
        return true;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories are built with the same GUI helper from the registration.
        registration.addRecipeCategories(new BrewingCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new AgingCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipe lists come from JeiRecipeCache, one list per type.
        registration.addRecipes(BREWING, JeiRecipeCache.brewing());
        registration.addRecipes(AGING, JeiRecipeCache.aging());
        registration.addIngredientInfo(new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get()),
                VanillaTypes.ITEM_STACK, info("aging_barrel"));
        // Each info page is attached to every stack in its list, so the wild and cultivated forms
        // share one text.
        registration.addIngredientInfo(
                List.of(new ItemStack(VBItems.WILD_GRAPES.get()), new ItemStack(VBItems.RED_GRAPES.get())),
                VanillaTypes.ITEM_STACK, info("wild_grapes"));
        registration.addIngredientInfo(
                List.of(new ItemStack(VBItems.WILD_WHITE_GRAPES.get()), new ItemStack(VBItems.WHITE_GRAPES.get())),
                VanillaTypes.ITEM_STACK, info("wild_white_grapes"));
        registration.addIngredientInfo(
                List.of(new ItemStack(VBItems.WILD_HOPS.get()), new ItemStack(VBItems.HOPS.get())),
                VanillaTypes.ITEM_STACK, info("wild_hops"));
        registration.addIngredientInfo(
                List.of(new ItemStack(VBItems.WILD_BARLEY.get()), new ItemStack(VBItems.BARLEY.get()),
                        new ItemStack(VBItems.BARLEY_SEEDS.get())),
                VanillaTypes.ITEM_STACK, info("wild_barley"));
    }

    /**
     * For example, info("wild_hops") gives the translatable key
     * "jei.vineandbarrel.info.wild_hops".
     */
    private static net.minecraft.network.chat.Component info(String name) {
        return net.minecraft.network.chat.Component.translatable("jei.vineandbarrel.info." + name);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Lists the kettle and the aging barrel as the stations for their recipe types.
        registration.addCraftingStation(BREWING, KettleRegistry.kettleItem());
        registration.addCraftingStation(AGING, BarrelRegistry.AGING_BARREL_ITEM.get());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Clicking the kettle screen's arrow opens the brewing recipes.
        registration.addRecipeClickArea(BrewKettleScreen.class,
                89, 25,
                24, 17, BREWING);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Slots 0..5 are the kettle inputs, 6..41 the player inventory and hotbar.
        registration.addRecipeTransferHandler(BrewKettleMenu.class, KettleRegistry.BREW_KETTLE_MENU.get(),
                BREWING, 0, BrewKettleBlockEntity.GRID_SIZE, BrewKettleMenu.INDEX_INVENTORY, Inventory.INVENTORY_SIZE);
    }
}
