// Stand-in for JEI's plugin loader: runs each plugin's registration steps against recording registrations and keeps what they registered.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableBuilder;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.advanced.IRecipeButtonControllerFactory;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

/**
 * Plays JEI for the plugins: {@link #load} calls each plugin's registration steps in JEI's order,
 * then hands it a runtime that has nothing under the mouse, and keeps everything registered.
 * Recipe types are told apart by uid. Nothing is drawn.
 */
public final class PluginHost {
    /** The host the last {@link #load} built, for tests that start through the launcher. */
    private static volatile @Nullable PluginHost current;

    private final List<IModPlugin> plugins;
    private final Helpers helpers = new Helpers();
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<Identifier, List<Object>> recipes = new LinkedHashMap<>();
    private final List<IngredientInfo<?>> ingredientInfo = new ArrayList<>();
    private final Map<Identifier, List<ItemLike>> catalysts = new LinkedHashMap<>();
    private final List<ClickArea> clickAreas = new ArrayList<>();
    private final List<TransferHandler> transferHandlers = new ArrayList<>();
    private final List<IRecipeButtonControllerFactory> buttonFactories = new ArrayList<>();
    private final Runtime runtime = new Runtime();

    private PluginHost(List<IModPlugin> plugins) {
        this.plugins = List.copyOf(plugins);
    }

    /** Registers every plugin, step by step across all plugins as JEI does, then starts the runtime. */
    public static PluginHost load(List<IModPlugin> plugins) {
        PluginHost host = new PluginHost(plugins);
        Registrations r = host.new Registrations();
        // A plugin that throws stops the whole load here, while JEI catches and logs a failing
        // plugin and goes on with the others.
        host.plugins.forEach(p -> p.registerCategories(r));
        host.plugins.forEach(p -> p.registerRecipes(r));
        host.plugins.forEach(p -> p.registerRecipeCatalysts(r));
        host.plugins.forEach(p -> p.registerGuiHandlers(r));
        host.plugins.forEach(p -> p.registerRecipeTransferHandlers(r));
        host.plugins.forEach(p -> p.registerAdvanced(r));
        host.plugins.forEach(p -> p.onRuntimeAvailable(host.runtime));
        current = host;
        return host;
    }

    /** The host the last load built, or null before any. */
    public static @Nullable PluginHost current() {
        return current;
    }

    /** Tells every plugin the runtime is gone, as JEI does when the player leaves the world. */
    public void unload() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
    }

    public List<IModPlugin> plugins() {
        return plugins;
    }

    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories);
    }

    public Optional<IRecipeCategory<?>> category(IRecipeType<?> type) {
        return categories.stream().filter(c -> c.getRecipeType().getUid().equals(type.getUid())).findFirst();
    }

    /** The recipes registered for the type (matched by uid), in registration order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(IRecipeType<T> type) {
        return List.copyOf((List<T>) recipes.getOrDefault(type.getUid(), List.of()));
    }

    /** Recipe type uid to its recipes. */
    public Map<Identifier, List<Object>> recipes() {
        return Collections.unmodifiableMap(recipes);
    }

    public List<IngredientInfo<?>> ingredientInfo() {
        return List.copyOf(ingredientInfo);
    }

    public List<ItemLike> catalysts(IRecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type.getUid(), List.of()));
    }

    /** Recipe type uid to its crafting stations. */
    public Map<Identifier, List<ItemLike>> catalysts() {
        return Collections.unmodifiableMap(catalysts);
    }

    public List<ClickArea> clickAreas() {
        return List.copyOf(clickAreas);
    }

    public List<TransferHandler> transferHandlers() {
        return List.copyOf(transferHandlers);
    }

    public List<IRecipeButtonControllerFactory> buttonFactories() {
        return List.copyOf(buttonFactories);
    }

    public IJeiHelpers helpers() {
        return helpers;
    }

    /** The runtime handed to the plugins; it records what they ask it to show or hide. */
    public Runtime runtime() {
        return runtime;
    }

    /** One info page: the ingredients that share it and its lines. */
    public record IngredientInfo<T>(List<T> ingredients, IIngredientType<T> type, List<Component> lines) {
    }

    /** A screen area that opens the recipe types when clicked. */
    public record ClickArea(Class<?> screenClass, int x, int y, int width, int height, List<IRecipeType<?>> recipeTypes) {
    }

    /** Moves a recipe's ingredients into a menu's slots. */
    public record TransferHandler(Class<?> menuClass, @Nullable MenuType<?> menuType, IRecipeType<?> recipeType,
            int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
    }

    /** A focus on one ingredient in one role. */
    public record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) implements IFocus<V> {
    }

    /**
     * A drawable that only remembers where it comes from: a texture region, an item, or JEI's arrow.
     * Drawing does nothing.
     */
    public record Drawable(@Nullable Identifier texture, int u, int v, int width, int height, int textureWidth,
            int textureHeight, @Nullable ItemLike item, int ticksPerCycle) implements IDrawableStatic, IDrawableAnimated {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void draw(GuiGraphicsExtractor guiGraphics, int xOffset, int yOffset) {
        }
    }

    /** All the registrations in one: each step only reaches the methods of its own interface. */
    private final class Registrations implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
            IGuiHandlerRegistration, IRecipeTransferRegistration, IAdvancedRegistration {
        @Override
        public IJeiHelpers getJeiHelpers() {
            return helpers;
        }

        @Override
        public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
            categories.addAll(List.of(recipeCategories));
        }

        @Override
        public <T> void addRecipes(IRecipeType<T> recipeType, List<T> list) {
            recipes.computeIfAbsent(recipeType.getUid(), k -> new ArrayList<>()).addAll(list);
        }

        @Override
        public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
            addIngredientInfo(List.of(ingredient), ingredientType, descriptionComponents);
        }

        @Override
        public <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> ingredientType, Component... descriptionComponents) {
            ingredientInfo.add(new IngredientInfo<>(List.copyOf(ingredients), ingredientType, List.of(descriptionComponents)));
        }

        @Override
        public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... ingredients) {
            catalysts.computeIfAbsent(recipeType.getUid(), k -> new ArrayList<>()).addAll(List.of(ingredients));
        }

        @Override
        public void addRecipeClickArea(Class<?> screenClass, int x, int y, int width, int height, IRecipeType<?>... recipeTypes) {
            clickAreas.add(new ClickArea(screenClass, x, y, width, height, List.of(recipeTypes)));
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> menuClass,
                @Nullable MenuType<C> menuType, IRecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount,
                int inventorySlotStart, int inventorySlotCount) {
            transferHandlers.add(new TransferHandler(menuClass, menuType, recipeType, recipeSlotStart, recipeSlotCount,
                    inventorySlotStart, inventorySlotCount));
        }

        @Override
        public void addRecipeButtonFactory(IRecipeButtonControllerFactory factory) {
            buttonFactories.add(factory);
        }
    }

    /** The helpers JEI hands out: drawables and focuses as plain records. */
    private static final class Helpers implements IJeiHelpers, IGuiHelper, IFocusFactory {
        @Override
        public IGuiHelper getGuiHelper() {
            return this;
        }

        @Override
        public IFocusFactory getFocusFactory() {
            return this;
        }

        @Override
        public IDrawableStatic createDrawable(Identifier texture, int u, int v, int width, int height) {
            return new Drawable(texture, u, v, width, height, 256, 256, null, 0);
        }

        @Override
        public IDrawableBuilder drawableBuilder(Identifier texture, int u, int v, int width, int height) {
            return new Builder(texture, u, v, width, height);
        }

        @Override
        public IDrawable createDrawableItemLike(ItemLike itemLike) {
            return new Drawable(null, 0, 0, 16, 16, 0, 0, itemLike, 0);
        }

        @Override
        public IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle) {
            return new Drawable(null, 0, 0, 24, 17, 0, 0, null, ticksPerCycle);
        }

        @Override
        public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
            return new Focus<>(role, ingredientType, ingredient);
        }
    }

    private static final class Builder implements IDrawableBuilder {
        private final Identifier texture;
        private final int u;
        private final int v;
        private final int width;
        private final int height;
        private int textureWidth = 256;
        private int textureHeight = 256;

        Builder(Identifier texture, int u, int v, int width, int height) {
            this.texture = texture;
            this.u = u;
            this.v = v;
            this.width = width;
            this.height = height;
        }

        @Override
        public IDrawableBuilder setTextureSize(int width, int height) {
            textureWidth = width;
            textureHeight = height;
            return this;
        }

        @Override
        public IDrawableStatic build() {
            return new Drawable(texture, u, v, width, height, textureWidth, textureHeight, null, 0);
        }

        @Override
        public IDrawableAnimated buildAnimated(int ticksPerCycle, IDrawableAnimated.StartDirection startDirection, boolean inverted) {
            // The start direction and the inverted flag are ignored here, unlike JEI, whose
            // animated drawable uses them to choose the side the fill starts from and whether it
            // empties instead of filling.
            return new Drawable(texture, u, v, width, height, textureWidth, textureHeight, null, ticksPerCycle);
        }
    }

    /**
     * The runtime: no ingredient is under the mouse and the list never has keyboard focus; the
     * recipe types and focuses asked to be shown, and the ingredients removed, are recorded.
     */
    public final class Runtime implements IJeiRuntime, IIngredientListOverlay, IBookmarkOverlay, IIngredientManager {
        private final List<Object> removed = new ArrayList<>();
        private final List<IRecipeType<?>> shownTypes = new ArrayList<>();
        private final List<IFocus<?>> shownFocuses = new ArrayList<>();
        private final IRecipesGui recipesGui = new IRecipesGui() {
            @Override
            public <V> void show(IFocus<V> focus) {
                // The focus is only recorded and no screen opens, unlike JEI, which opens its
                // recipes screen on that focus.
                shownFocuses.add(focus);
            }

            @Override
            public void showTypes(List<IRecipeType<?>> recipeTypes) {
                // The types are only recorded, whereas JEI opens its recipes screen showing these
                // categories.
                shownTypes.addAll(recipeTypes);
            }

            @Override
            public <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType) {
                return Optional.empty();
            }
        };

        private Runtime() {
        }

        public List<Object> removedIngredients() {
            return List.copyOf(removed);
        }

        public List<IRecipeType<?>> shownTypes() {
            return List.copyOf(shownTypes);
        }

        public List<IFocus<?>> shownFocuses() {
            return List.copyOf(shownFocuses);
        }

        @Override
        public IIngredientListOverlay getIngredientListOverlay() {
            return this;
        }

        @Override
        public IBookmarkOverlay getBookmarkOverlay() {
            return this;
        }

        @Override
        public IRecipesGui getRecipesGui() {
            return recipesGui;
        }

        @Override
        public IIngredientManager getIngredientManager() {
            return this;
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return helpers;
        }

        @Override
        public <T> @Nullable T getIngredientUnderMouse(IIngredientType<T> ingredientType) {
            return null;
        }

        @Override
        public boolean hasKeyboardFocus() {
            return false;
        }

        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
            // The ingredients are only recorded and stay everywhere else, unlike JEI, which takes
            // them out of its ingredient list.
            removed.addAll(ingredients);
        }
    }
}
