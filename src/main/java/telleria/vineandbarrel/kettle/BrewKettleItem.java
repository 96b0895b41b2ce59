/*
 * Lets a kettle carry its brew as an item. The stack's kettle-contents component, or an empty
 * default when the component is absent, drives three things: a fill bar that shows only for a
 * non-empty kettle, the bar's colour taken from the brew, and a grey tooltip line naming the brew
 * and its servings.
 */
package telleria.vineandbarrel.kettle;

import java.util.function.Consumer;

import telleria.vineandbarrel.barrel.BarrelStatus;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * The kettle's block item. What the kettle holds travels in {@link KettleRegistry#KETTLE_CONTENTS}:
 * it draws the fill bar and the hover text, and a placed kettle takes it back.
 */
public class BrewKettleItem extends BlockItem {

    public BrewKettleItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Reads the contents off a kettle stack (empty for a fresh one). */
    public static KettleContents contentsOf(ItemStack stack) {
        return stack.getOrDefault(KettleRegistry.KETTLE_CONTENTS.get(), KettleContents.EMPTY);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar stays hidden for an empty kettle, so a fresh stack looks like a plain block
        // item.
        return !contentsOf(stack).isEmpty();
    }

    /** The servings out of a single kettle's 64 on the 13-pixel bar. */
    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps servings onto 1 to 13 pixels with integer division rounding down. For example, with
        // 64 servings per block, 32 servings give 1 + 12 * 32 / 64 = 7 pixels. The cap at 13 holds
        // the bar in range if a stack carries more than a single block's worth.
        return Math.min(1 + 12 * contentsOf(stack).servings() / BrewKettleBlockEntity.SERVINGS_PER_BLOCK, 13);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return BaseItems.liquidColor(contentsOf(stack).brew());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
        KettleContents contents = contentsOf(stack);
        // An empty kettle adds no tooltip line, which matches its hidden bar.
        if (contents.isEmpty()) return;
        builder.accept(Component.translatable("jade.vineandbarrel.serving", contents.brew().getHoverName(),
                BarrelStatus.servings(contents.servings())).withStyle(ChatFormatting.GRAY));
    }
}
