/*
 * A food item that grants the nourishment effect when eating finishes, for a length fixed at
 * construction. It then hands off to Item's own handling for hunger, saturation and the bowl left
 * behind. The tooltip shows the same effect with the same duration. Both paths resolve the effect
 * on each call through FDCompat.nourishment(), so without it the meal behaves as plain food.
 */
package telleria.vineandbarrel.compat.farmersdelight;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** A meal that also grants Farmer's Delight's nourishment effect when eaten. */
public class MealItem extends Item {

    /**
     * This is FDCompat.MEDIUM_DURATION or LONG_DURATION, that is 3600 or 6000 ticks.
     */
    private final int nourishmentTicks;

    public MealItem(Item.Properties properties, int nourishmentTicks) {
        super(properties);
        this.nourishmentTicks = nourishmentTicks;
    }

    public int nourishmentTicks() {
        return nourishmentTicks;
    }

    /** Amplifier 0, not ambient, no particles and no icon. */
    public static MobEffectInstance nourishment(Holder<MobEffect> effect, int ticks) {
        return new MobEffectInstance(effect, ticks, 0, false, false);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only the server-side call adds the effect. The client-side pass through this method goes
        // straight to the food handling.
        if (!level.isClientSide()) {
            // The effect is added before super runs, so it lands before the stack is consumed and
            // turned into a bowl.
            FDCompat.nourishment().ifPresent(e -> entity.addEffect(nourishment(e, nourishmentTicks)));
        }
        // Hunger and saturation come from the food component.
        return super.finishUsingItem(stack, level, entity);
    }

    /** Shows the nourishment effect and its duration, when Farmer's Delight provides it. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> builder,
                                TooltipFlag flag) {
        Optional<Holder.Reference<MobEffect>> nourishment = FDCompat.nourishment();
        if (nourishment.isPresent()) {
            // Amplifier 0 matches what finishUsingItem grants, so the tooltip shows the real
            // level. For example, 6000 ticks at a tick rate of 20 reads as 05:00.
            var instance = new MobEffectInstance(nourishment.get(), nourishmentTicks, 0);
            builder.accept(Component.translatable(
                    "potion.withDuration",
                    PotionContents.getPotionDescription(instance.getEffect(), 0),
                    MobEffectUtil.formatDuration(instance, 1.0f, context.tickRate())).withStyle(ChatFormatting.BLUE));
        }
    }

}
