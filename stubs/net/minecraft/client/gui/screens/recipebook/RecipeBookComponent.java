// Stand-in for Minecraft's RecipeBookComponent: the recipe book beside a menu's screen (drawing is plain).
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.ExtendedRecipeBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import org.jspecify.annotations.Nullable;

/**
 * The book's tabs, and one button per tab and per recipe of the selected tab. Whether it is open and
 * whether it shows only what can be made now are the player's recipe-book settings for the menu's book
 * type. The recipes are the single-player server's, all counted as known; a click on one asks the
 * server to place it into the menu.
 */
public abstract class RecipeBookComponent<T extends RecipeBookMenu> implements GuiEventListener, Renderable {
    public static final int IMAGE_WIDTH = 147;
    public static final int IMAGE_HEIGHT = 166;
    protected final T menu;
    private final List<TabInfo> tabInfos;
    private final List<Button> buttons = new ArrayList<>();
    private ExtendedRecipeBookCategory selectedTab;
    private @Nullable Minecraft minecraft;
    private boolean widthTooNarrow;
    private int left;
    private int top;

    public RecipeBookComponent(T menu, List<TabInfo> tabInfos) {
        this.menu = menu;
        this.tabInfos = tabInfos;
        this.selectedTab = tabInfos.getFirst().category();
    }

    /** Whether a slot of the menu is one of the grid's, which recipes are placed into. */
    protected abstract boolean isCraftingSlot(Slot slot);

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow) {
        this.minecraft = minecraft;
        this.widthTooNarrow = widthTooNarrow;
        this.top = (height - IMAGE_HEIGHT) / 2;
    }

    /** The screen's left edge: right of the open book, or centred. */
    public int updateScreenPosition(int width, int imageWidth) {
        left = widthTooNarrow ? (width - IMAGE_WIDTH) / 2 : (width - IMAGE_WIDTH - imageWidth) / 2;
        showTab(selectedTab);
        return isVisible() && !widthTooNarrow ? left + IMAGE_WIDTH : (width - imageWidth) / 2;
    }

    private RecipeBookSettings settings() {
        return minecraft.player.getRecipeBook().getBookSettings();
    }

    public boolean isVisible() {
        return settings().isOpen(menu.getRecipeBookType());
    }

    public void toggleVisibility() {
        // This stub only flips the local setting, while Minecraft's also sends the new setting to
        // the server.
        settings().setOpen(menu.getRecipeBookType(), !isVisible());
    }

    private void showTab(ExtendedRecipeBookCategory tab) {
        selectedTab = tab;
        buttons.clear();
        for (int i = 0; i < tabInfos.size(); i++) {
            ExtendedRecipeBookCategory category = tabInfos.get(i).category();
            buttons.add(Button.builder(Component.empty(), pressed -> showTab(category))
                    .bounds(left - 30, top + 3 + 27 * i, 32, 27).build());
        }
        List<RecipeBookCategory> categories = tab instanceof SearchRecipeBookCategory search
                ? search.includedCategories() : List.of((RecipeBookCategory) tab);
        MinecraftServer server = minecraft.getSingleplayerServer();
        // With no single-player server the list is empty, so a tab shows no recipes, while
        // Minecraft's book uses the recipes the server sent to the client.
        List<RecipeHolder<?>> recipes = server == null ? List.of() : List.copyOf(server.getRecipeManager().recipes.values());
        boolean filtering = settings().isFiltering(menu.getRecipeBookType());
        for (int i = 0, shown = 0; i < recipes.size(); i++) {
            Recipe<?> recipe = recipes.get(i).value();
            if (!categories.contains(recipe.recipeBookCategory()) || filtering && !canMake(recipe)) continue;
            RecipeDisplayId id = new RecipeDisplayId(i);
            buttons.add(Button.builder(Component.literal(recipes.get(i).id().identifier().toString()),
                    pressed -> minecraft.gameMode.handlePlaceRecipe(menu.containerId, id, false))
                    .bounds(left + 11 + 25 * (shown % 5), top + 31 + 25 * (shown / 5), 25, 25).build());
            shown++;
        }
    }

    /** Whether the player's inventory and the grid hold one of each of the recipe's ingredients. */
    private boolean canMake(Recipe<?> recipe) {
        List<ItemStack> held = new ArrayList<>();
        for (Slot slot : menu.slots) {
            if (isCraftingSlot(slot) || slot.container instanceof Inventory) held.add(slot.getItem().copy());
        }
        for (Ingredient ingredient : recipe.placementInfo().ingredients()) {
            ItemStack match = held.stream().filter(stack -> !stack.isEmpty() && ingredient.test(stack)).findFirst().orElse(null);
            if (match == null) return false;
            match.shrink(1);
        }
        return true;
    }

    /** Stand-in only: the tabs, in order. */
    public List<TabInfo> tabs() {
        return tabInfos;
    }

    /** Stand-in only: the buttons shown, one per tab, then one per recipe of the selected tab (named by its id). */
    public List<Button> buttons() {
        return List.copyOf(buttons);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isVisible()) return false;
        for (Button button : List.copyOf(buttons)) {
            if (button.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    /**
     * This stub draws nothing, so the buttons are never drawn either, while Minecraft's draws the
     * book, its tabs and its recipe buttons.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    /** A tab: its icon and the category it shows. */
    public record TabInfo(Item icon, ExtendedRecipeBookCategory category) {
    }
}
