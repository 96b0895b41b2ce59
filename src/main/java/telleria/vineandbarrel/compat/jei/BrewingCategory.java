/*
 * Defines the JEI page for kettle brewing, drawn from crops of the kettle screen texture. The page
 * shows ingredients in a three-wide grid, an animated arrow to the result, a container slot linked
 * to a second output slot, and a heat indicator. setRecipe places the slots, draw paints the
 * cropped drawables behind them, and getTooltip shows brewing time and experience over the arrow
 * or a heat hint over the indicator.
 */
package telleria.vineandbarrel.compat.jei;

import java.util.List;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.KettleRegistry;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public class BrewingCategory implements IRecipeCategory<RecipeHolder<BrewingRecipe>> {

    public static final int WIDTH = 118;
    public static final int HEIGHT = 58;

    // the kettle screen's texture, cropped for the category's drawables
    private static final Identifier SCREEN = VineAndBarrel.id("textures/gui/brew_kettle.png");

    // top-left of the 3-wide ingredient grid
    private static final int BOTTLE1_X = 1;
    /**
     * Grid cells are 18 pixels apart from this top-left corner, matching the slot stride used in
     * setRecipe.
     */
    private static final int BOTTLE_Y = 1;

    /**
     * Arrow position on the page; the tooltip hit box in getTooltip is derived from these values.
     */
    private static final int ARROW_X = 60;
    private static final int ARROW_Y = 9;

    /**
     * The container slot sits under the arrow, and the experience icon sits above it at the same
     * x.
     */
    private static final int BUCKET_X = 63;
    private static final int BUCKET_Y = 39;
    private static final int XP_X = 63;
    private static final int XP_Y = 21;
    /**
     * The heat size matches the crop taken from the texture, and getTooltip uses the same
     * rectangle as its hit box.
     */
    private static final int HEAT_X = 18;
    private static final int HEAT_Y = 39;
    private static final int HEAT_W = 17;
    private static final int HEAT_H = 15;

    /**
     * Main output; the single-serving output sits 29 pixels lower at the same x.
     */
    private static final int OUTPUT_X = 96;
    private static final int OUTPUT_Y = 10;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable heatIndicator;
    private final IDrawable timeIcon;
    private final IDrawable expIcon;
    private final IDrawableAnimated arrow;
    private final IDrawable arrowBase;

    public BrewingCategory(IGuiHelper helper) {
        // Crops are given as texture x, texture y, width and height. This one is 54 by 36, room
        // for three columns and two rows of 18-pixel cells, and it is drawn at the page's
        // top-left.
        this.background = helper.createDrawable(SCREEN, 29, 16, 54, 36);
        this.icon = helper.createDrawableItemLike(KettleRegistry.kettleItem());
        this.heatIndicator = helper.createDrawable(SCREEN, 176, 0, HEAT_W, HEAT_H);
        this.timeIcon = helper.createDrawable(SCREEN, 176, 32, 8, 11);
        this.expIcon = helper.createDrawable(SCREEN, 176, 43, 9, 9);
        this.arrowBase = helper.createDrawable(SCREEN, 89, 25, 24, 17);
        // A 24 by 17 arrow that fills from the left over 200 ticks, drawn on top of the static
        // arrowBase crop of the same size.
        this.arrow = helper.drawableBuilder(SCREEN, 176, 15, 24, 17)
                .buildAnimated(200, IDrawableAnimated.StartDirection.LEFT, false);
    }

    @Override
    public IRecipeType<RecipeHolder<BrewingRecipe>> getRecipeType() {
        return VBJeiPlugin.BREWING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.vineandbarrel.brewing");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<BrewingRecipe> holder, IFocusGroup focuses) {
        BrewingRecipe recipe = holder.value();

        List<Ingredient> ingredients = recipe.ingredients();
        for (int i = 0; i < ingredients.size(); i++) {
            // Fills the grid row by row, with index i going to column i % 3 and row i / 3;
            // ingredient 4 lands at column 1, row 1, which is x 19, y 19.
            builder.addSlot(RecipeIngredientRole.INPUT, BOTTLE1_X + (i % 3) * 18, BOTTLE_Y + (i / 3) * 18)
                    .add(ingredients.get(i));
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                .setOutputSlotBackground()
                .add(recipe.result());

        // The container slot cycles between a bottle and a bucket. The linked output below cycles
        // between one item of the result and the recipe's bucket product, so focusing one
        // container selects its matching product.
        var container = builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, BUCKET_X, BUCKET_Y)
                .setStandardSlotBackground()
                .add(new ItemStack(Items.GLASS_BOTTLE))
                .add(new ItemStack(Items.BUCKET));
        // copyWithCount(1) shows a single item of the result, whatever count the main output
        // carries.
        var output = builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y + 29)
                .setStandardSlotBackground()
                .add(recipe.result().copyWithCount(1))
                .add(recipe.bucket());

        // links each container to the product it is filled with
        builder.createFocusLink(container, output);
    }

    @Override
    public void draw(RecipeHolder<BrewingRecipe> holder, IRecipeSlotsView slots, GuiGraphicsExtractor gui,
            double mouseX, double mouseY) {
        // Drawing order sets layering: the background goes first, and the animated arrow is drawn
        // after its base so that it appears on top.
        background.draw(gui, 0, 0);
        arrowBase.draw(gui, ARROW_X, ARROW_Y);
        arrow.draw(gui, ARROW_X, ARROW_Y);
        heatIndicator.draw(gui, HEAT_X, HEAT_Y);

        // The time icon is drawn at a fixed spot for every recipe, while the experience icon
        // appears only when experience is positive.
        timeIcon.draw(gui, 64, 2);
        if (holder.value().experience() > 0) {
            expIcon.draw(gui, XP_X, XP_Y);
        }
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, RecipeHolder<BrewingRecipe> holder,
            IRecipeSlotsView slots, double mouseX, double mouseY) {
        // The arrow hit box trims one pixel on each side (x 61 to 82) and stretches from y 2 to
        // 29, so it covers the time icon above the arrow.
        if (mouseX >= ARROW_X + 1 && mouseX < ARROW_X + 23 && mouseY >= ARROW_Y - 7 && mouseY < ARROW_Y + 21) {
            // Ticks become whole seconds at 20 per second, so 250 ticks show 12, and anything
            // under 20 ticks shows no time line.
            int seconds = holder.value().brewingTime() / 20;
            if (seconds > 0) {
                // Reuses JEI's own smelting time text, which takes the seconds as its argument.
                tooltip.add(Component.translatable("gui.jei.category.smelting.time.seconds", seconds));
            }
            float xp = holder.value().experience();
            if (xp > 0) {
                tooltip.add(Component.translatable("gui.jei.category.smelting.experience", xp));
            }
        } else if (mouseX >= HEAT_X && mouseX < HEAT_X + HEAT_W
                && mouseY >= HEAT_Y && mouseY < HEAT_Y + HEAT_H) {
            tooltip.add(Component.translatable("jei.vineandbarrel.brewing.heat"));
            tooltip.add(Component.translatable("jei.vineandbarrel.brewing.bigger"));
        }
    }
}
