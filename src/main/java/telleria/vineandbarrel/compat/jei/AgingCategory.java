/*
 * Defines the JEI page for barrel aging. The base item, shown alongside its bucket when the recipe
 * has one, leads through a fermenting arrow to the young drink and through an aging arrow to the
 * aged drink. setRecipe places the slots, with vessel slots under the drinks when
 * AgingBarrelBlockEntity.vesselOf finds one. draw paints both animated arrows with day labels
 * beneath them, and getTooltip explains whichever arrow the mouse is over.
 */
package telleria.vineandbarrel.compat.jei;

import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStatus;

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

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class AgingCategory implements IRecipeCategory<RecipeHolder<AgingRecipe>> {

    /**
     * Page size in pixels; all slot, arrow and label coordinates below fall within 120 by 58.
     */
    public static final int WIDTH = 120;
    public static final int HEIGHT = 58;

    /**
     * The three slot columns sit 50 pixels apart, and each arrow starts 21 pixels right of the
     * slot before it (1 to 22, 51 to 72).
     */
    private static final int BASE_X = 1;
    private static final int YOUNG_X = 51;
    private static final int AGED_X = 101;
    private static final int SLOT_Y = 5;
    /**
     * Vessel slots sit 23 pixels below the top row, under the young and aged columns.
     */
    private static final int VESSEL_Y = SLOT_Y + 23;

    private static final int ARROW_1_X = 22;
    private static final int ARROW_2_X = 72;
    private static final int ARROW_Y = SLOT_Y;
    /**
     * Labels are centred at arrow x plus 12, the middle of the 24-pixel-wide arrow.
     */
    private static final int LABEL_Y = 48;

    private static final int TEXT_COLOR = 0xff808080;

    private final IDrawable icon;
    private final IDrawableAnimated fermentArrow;
    private final IDrawableAnimated ageArrow;

    public AgingCategory(IGuiHelper helper) {
        this.icon = helper.createDrawableItemLike(BarrelRegistry.AGING_BARREL_ITEM.get());
        // The aging arrow's animation period is three times the fermenting arrow's, 300 against
        // 100.
        this.fermentArrow = helper.createAnimatedRecipeArrow(100);
        this.ageArrow = helper.createAnimatedRecipeArrow(300);
    }

    @Override
    public IRecipeType<RecipeHolder<AgingRecipe>> getRecipeType() {
        return VBJeiPlugin.AGING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.vineandbarrel.aging");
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
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<AgingRecipe> holder, IFocusGroup focuses) {
        AgingRecipe recipe = holder.value();

        var base = builder.addSlot(RecipeIngredientRole.INPUT, BASE_X, SLOT_Y)
                .setStandardSlotBackground()
                .add(new ItemStack(recipe.base()));
        // The bucket goes into the same input slot, so JEI cycles between the base and the bucket
        // instead of showing two inputs.
        recipe.bucket().ifPresent(bucket -> base.add(new ItemStack(bucket)));

        builder.addSlot(RecipeIngredientRole.OUTPUT, YOUNG_X, SLOT_Y)
                .setOutputSlotBackground()
                .add(recipe.young());
        builder.addSlot(RecipeIngredientRole.OUTPUT, AGED_X, SLOT_Y)
                .setOutputSlotBackground()
                .add(recipe.aged());

        // carriers, not inputs
        Item youngVessel = AgingBarrelBlockEntity.vesselOf(recipe.young());
        // vesselOf can return null, in which case that column gets no vessel slot.
        if (youngVessel != null) {
            builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, YOUNG_X, VESSEL_Y)
                    .add(youngVessel);
        }
        Item agedVessel = AgingBarrelBlockEntity.vesselOf(recipe.aged());
        if (agedVessel != null) {
            builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, AGED_X, VESSEL_Y)
                    .add(agedVessel);
        }
    }

    @Override
    public void draw(RecipeHolder<AgingRecipe> holder, IRecipeSlotsView slots, GuiGraphicsExtractor gui,
            double mouseX, double mouseY) {
        AgingRecipe recipe = holder.value();

        fermentArrow.draw(gui, ARROW_1_X, ARROW_Y);
        ageArrow.draw(gui, ARROW_2_X, ARROW_Y);

        Font font = Minecraft.getInstance().font;
        // The fermenting label shows only the days, while the aging label wraps its days in a
        // separate translation key.
        label(gui, font, days(recipe.fermentingTime()), ARROW_1_X + 12, LABEL_Y);
        label(gui, font, Component.translatable("jei.vineandbarrel.aging.more", days(recipe.agingTime())),
                ARROW_2_X + 12, LABEL_Y);
    }

    private static void label(GuiGraphicsExtractor gui, Font font, Component text, int centerX, int y) {
        // Subtracting half the text width from the centre x centres the label; for a 30-pixel text
        // at centre 34, drawing starts at x 19.
        gui.text(font, text, centerX - font.width(text) / 2, y, TEXT_COLOR, false);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, RecipeHolder<AgingRecipe> holder,
            IRecipeSlotsView slots, double mouseX, double mouseY) {
        // Ignores the strip above the slot row and anything at or past the bottom edge.
        if (mouseY < SLOT_Y || mouseY >= HEIGHT) {
            return;
        }

        AgingRecipe recipe = holder.value();
        // Each arrow's hit box spans 24 pixels from its x, so mouseX 30 falls on the fermenting
        // arrow (22 to 45) and mouseX 80 falls on the aging arrow (72 to 95).
        if (mouseX >= ARROW_1_X && mouseX < ARROW_1_X + 24) {
            tooltip.add(Component.translatable("jei.vineandbarrel.aging.fermenting",
                    days(recipe.fermentingTime())));
            // Recipes with a bucket state SERVINGS_PER_BUCKET servings; recipes without one use
            // the bottle text instead.
            tooltip.add((recipe.bucket().isPresent()
                    ? Component.translatable("jei.vineandbarrel.aging.servings", AgingBarrelBlockEntity.SERVINGS_PER_BUCKET)
                    : Component.translatable("jei.vineandbarrel.aging.servings_bottle"))
                    .withStyle(ChatFormatting.GRAY));
        } else if (mouseX >= ARROW_2_X && mouseX < ARROW_2_X + 24) {
            tooltip.add(Component.translatable("jei.vineandbarrel.aging.aging",
                    days(recipe.agingTime())));
        }
    }

    /** A tick count as days. */
    static Component days(int ticks) {
        // Delegates to BarrelStatus so that this page formats ticks as days in the same way as the
        // rest of the mod that uses BarrelStatus.
        return BarrelStatus.days(ticks);
    }
}
