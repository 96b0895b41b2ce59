package telleria.vineandbarrel.compat.appleskin;

import java.util.Optional;

import telleria.vineandbarrel.drink.DrinkItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodConstants;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

/** Turns a drink's buff into a {@link FoodProperties} for AppleSkin to show.
 *  Only a SATURATION buff translates; anything else gives nothing. */
public final class DrinkFood {

    private DrinkFood() {}

    public static Optional<FoodProperties> of(ItemStack stack) {
        if (stack.getItem() instanceof DrinkItem drink) {
            MobEffectInstance buff = drink.buff();
            // Any buff other than saturation gives empty, just like a stack that is not a drink.
            if (!buff.is(MobEffects.SATURATION)) return Optional.empty();

            // The saturation effect feeds amplifier + 1 points with a modifier of 1.0
            // every tick, so the totals are that amount times the duration.
            int perTick = buff.getAmplifier() + 1;
            int nutrition = perTick * buff.getDuration();
            // saturationByModifier returns nutrition × modifier × 2. With amplifier 0 over 100
            // ticks that is nutrition 100 and saturation 2.0 × 100 = 200.
            float saturation = FoodConstants.saturationByModifier(perTick, 1.0f) * buff.getDuration();

            // A drink that is already food adds the buff totals to its own values and keeps its
            // own canAlwaysEat. Without a food component, canAlwaysEat is true.
            FoodProperties own = stack.get(DataComponents.FOOD);
            return Optional.of(own == null
                    ? new FoodProperties(nutrition, saturation, true)
                    : new FoodProperties(own.nutrition() + nutrition, own.saturation() + saturation, own.canAlwaysEat()));
        }
        return Optional.empty();
    }
}
