/*
 * Places the vessel as a block only when the player sneaks while using it on a block, handing
 * placement to DrinkPlacing. Otherwise the click is left to the block. Every vessel's tooltip gets
 * the shared placeable-while-sneaking line.
 */
package telleria.vineandbarrel.drink;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/** An empty mug or wine glass: filled at a barrel, and put down on a block while sneaking. */
public class VesselItem extends Item {

    public VesselItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only sneaking places the vessel; PASS otherwise leaves the click to the block.
        return context.isSecondaryUseActive() ? DrinkPlacing.place(context) : InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> components, TooltipFlag flag) {
        // The line is added whatever the stack or tooltip flag, so every vessel of this class
        // shows it.
        components.accept(DrinkPlacing.PLACEABLE_SNEAKING);
    }
}
