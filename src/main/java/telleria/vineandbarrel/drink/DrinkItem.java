/*
 * A drink item that stores its color, buff and aged flag. On finishing, it first runs the base
 * item's consume. Then, on the server only, it either records the buff or, if the drinker was too
 * drunk, undoes what the drink changed. After that it raises tipsiness, lets Cheers look for
 * drinking partners, and may send the drinker under. Using it on a block while sneaking places it.
 * Its tooltip shows the effect, a tipsy note when that system is enabled, and the placing hint.
 */
package telleria.vineandbarrel.drink;

import java.util.function.Consumer;

import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.DrinkBuffs;
import telleria.vineandbarrel.tipsy.GoingUnder;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** An alcoholic drink: applies its buff, makes the drinker tipsier and can be placed while sneaking. */
public class DrinkItem extends Item {
    private final int color;
    private final MobEffectInstance buff;
    private final boolean aged;

    public DrinkItem(Properties properties, int color, MobEffectInstance buff, boolean aged) {
        super(properties);
        this.color = color;
        this.buff = buff;
        this.aged = aged;
    }

    /** The liquid's RGB color. */
    public int color() {
        return color;
    }

    /** The buff this drink gives. */
    public MobEffectInstance buff() {
        return buff;
    }

    /** Whether this is the aged variant. */
    public boolean isAged() {
        return aged;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Decided before the drink is consumed, so this check reflects the drinker's state before
        // drinking.
        boolean tooDrunk = DrinkBuffs.tooDrunk(entity);
        // Keep the current effect so it can be restored when the drink's buff doesn't take
        MobEffectInstance before = tooDrunk ? entity.getEffect(buff.getEffect()) : null;
        // A copy is kept because the live instance may be changed or replaced once the drink's own
        // effect is applied.
        MobEffectInstance kept = before == null ? null : new MobEffectInstance(before);
        // Saved so it can be put back if the drink's effect, such as Absorption from cider, raises
        // absorption while too drunk.
        float absorption = entity.getAbsorptionAmount();
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide()) {
            if (tooDrunk) {
                // Removes whatever instance the drink just applied. Re-adding the saved copy then
                // leaves the effect exactly as it was before drinking.
                entity.removeEffect(buff.getEffect());
                if (kept != null) {
                    entity.addEffect(kept);
                }
                DrinkBuffs.removeAll(entity);
                entity.setAbsorptionAmount(absorption);
            } else {
                DrinkBuffs.remember(entity, buff);
            }
            // Checked before the tipsy level rises
            boolean blackout = entity instanceof ServerPlayer player && Blackout.wouldBlackOut(player);
            Tipsy.addLevel(entity);

            // Passes false when the buff didn't take, so cheering won't extend or re-apply it.
            Cheers.onDrink(entity, this, !tooDrunk);
            if (blackout) {
                // blackout can only be true when entity is a ServerPlayer, so the cast holds.
                GoingUnder.drankOneTooMany((ServerPlayer) entity, entity.getRandom());
            }
        }
        return result;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Without sneaking, PASS lets the normal drinking use go ahead.
        return context.isSecondaryUseActive() ? DrinkPlacing.place(context) : InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> components, TooltipFlag flag) {
        components.accept(effectLine(this.buff, context.tickRate()));
        if (TipsyConfig.enabled()) {
            components.accept(Component.translatable("tooltip.vineandbarrel.drink.tipsy").withStyle(ChatFormatting.GRAY));
        }

        components.accept(DrinkPlacing.PLACEABLE_SNEAKING);
    }

    /** Potion-style effect line: bare name for very short effects, duration appended otherwise; the amplifier is already in the name. */
    private static Component effectLine(MobEffectInstance effect, float tickRate) {
        Component name = PotionContents.getPotionDescription(effect.getEffect(), effect.getAmplifier());
        // endsWithin(20) holds for effects of at most 20 ticks. Wheat beer's 5- and 4-tick
        // Saturation therefore shows only its name, while a 900-tick buff shows a duration as
        // well.
        return (effect.endsWithin(20) ? name.copy() : Component.translatable("potion.withDuration", name, MobEffectUtil.formatDuration(effect, 1.0F, tickRate))).withStyle(ChatFormatting.BLUE);
    }
}
