package telleria.vineandbarrel.barrel;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * The block-item. What the barrel holds is one component, {@link BarrelRegistry#BARREL_CONTENTS}
 * — read here to draw the contents bar (shown only while the barrel holds something), the
 * {@link BarrelTooltipData} tooltip image and the stage lines of the hover text.
 */
public class AgingBarrelItem extends BlockItem {

    /**
     * Opaque, with red and green at 0.4 and blue at full. The bar keeps this one colour whatever
     * the fill or stage.
     */
    private static final int BAR_COLOR = ARGB.colorFromFloat(1f, 0.4f, 0.4f, 1f);

    public AgingBarrelItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Reads the contents off a barrel stack (empty for a fresh one). */
    public static BarrelContents contentsOf(ItemStack stack) {
        // A stack without the component reads as EMPTY, so callers never see null.
        return stack.getOrDefault(BarrelRegistry.BARREL_CONTENTS.get(), BarrelContents.EMPTY);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !contentsOf(stack).isEmpty();
    }

    // Scales the servings (out of 8) onto the 13-pixel bar.
    @Override
    public int getBarWidth(ItemStack stack) {
        // Multiplying before dividing keeps the integer steps even: 1 serving gives 1 + 12/8 = 2
        // pixels, 4 give 7 and 8 give 13. The min caps any count above 8.
        return Math.min(1 + 12 * contentsOf(stack).servings() / AgingBarrelBlockEntity.CAPACITY, 13);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return BAR_COLOR;
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        BarrelContents contents = contentsOf(stack);
        // The image is always present. An empty barrel sends an empty stack with 0 servings. A
        // fermenting batch shows the young drink, since drinkAt never returns the base.
        return Optional.of(new BarrelTooltipData(contents.isEmpty() ? ItemStack.EMPTY : contents.drinkAt(contents.elapsed()), contents.servings()));
    }

    // A stage line, plus a pause line while the batch isn't aged yet.
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
        BarrelContents contents = contentsOf(stack);
        if (contents.isEmpty()) return;
        // Locale.ROOT keeps the key the same under every default locale.
        String stage = contents.stageAt(contents.elapsed()).name().toLowerCase(Locale.ROOT);
        builder.accept(Component.translatable("tooltip.vineandbarrel.aging_barrel." + stage).withStyle(ChatFormatting.GRAY));
        // The pause line shows for FERMENTING and YOUNG. EMPTY has already returned above.
        if (contents.stageAt(contents.elapsed()) != BarrelStage.AGED) {
            builder.accept(Component.translatable("tooltip.vineandbarrel.aging_barrel.paused").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** Tooltip image data: the drink on offer and how many servings are left. */
    public record BarrelTooltipData(ItemStack drink, int servings) implements TooltipComponent {
    }

}
