// Stand-in for Minecraft's AbstractRecipeBookScreen: a menu's screen with the recipe book beside it and the button that opens it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

public abstract class AbstractRecipeBookScreen<T extends RecipeBookMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    public AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBookComponent;
    }

    /** Where the book button sits, once the screen is placed. */
    protected abstract ScreenPosition getRecipeBookButtonPosition();

    /** The book takes the left side while it is open, and its button opens or closes it. */
    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(width, height, minecraft, width < imageWidth + RecipeBookComponent.IMAGE_WIDTH);
        leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
        ScreenPosition button = getRecipeBookButtonPosition();
        // This stub uses a plain button with an empty label, where Minecraft's is an image button
        // drawn with the recipe-book sprites.
        addRenderableWidget(Button.builder(Component.empty(), pressed -> {
            recipeBookComponent.toggleVisibility();
            rebuildWidgets();
        }).bounds(button.x(), button.y(), 20, 18).build());
        addRenderableWidget(recipeBookComponent);
    }
}
