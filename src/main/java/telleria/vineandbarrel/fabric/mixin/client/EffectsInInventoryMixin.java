/*
 * Edits the inventory effect panel in two places. The effect collection stored in
 * extractRenderState loses each TipsyClient.SIDE_EFFECTS entry that
 * TipsyClient.isVisibleInInventory rejects. Each extractText call in extractEffects is wrapped so
 * that, after the normal text is drawn, a hovered effect may get a tooltip filled by
 * TipsyClient.onEffectTooltip, using the effect local captured from the calling method.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import com.google.common.collect.Lists;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.EffectsInInventory;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hides the tipsy side effects from the inventory's effect list unless they are meant to be visible,
 * and adds their lines to the hovered effect's tooltip.
 */
@Mixin(EffectsInInventory.class)
abstract class EffectsInInventoryMixin {

    /**
     * With STORE and ordinal 0 this replaces the first Collection local assigned in the method.
     */
    @ModifyVariable(method = "extractRenderState", ordinal = 0,
            at = @At("STORE"))
    private Collection<MobEffectInstance> vineandbarrel$hideSideEffects(
            Collection<MobEffectInstance> effects) {
        // If nothing would be removed, the original collection is returned, avoiding a copy.
        if (effects.stream().noneMatch(effect -> TipsyClient.SIDE_EFFECTS.contains(effect.getEffect())
                && !TipsyClient.isVisibleInInventory(effect))) return effects;
        return effects.stream()
                .filter(effect -> !TipsyClient.SIDE_EFFECTS.contains(effect.getEffect())
                        || TipsyClient.isVisibleInInventory(effect))
                .toList();
    }

    /**
     * Draws the effect's text as usual, then shows a tooltip with the tipsy lines when the mouse is over
     * the effect. In the compact layout the tooltip also repeats the name and duration.
     */
    @WrapOperation(method = "extractEffects",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/EffectsInInventory;"
                            + "extractText(Lnet/minecraft/client/gui/GuiGraphicsExtractor;"
                            + "Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/Component;"
                            + "Lnet/minecraft/client/gui/Font;IIIIII)V"))
    private void vineandbarrel$tipsyTooltip(EffectsInInventory self, GuiGraphicsExtractor graphics,
            Component effectText, Component duration, Font font, int x0, int y0, int textureWidth, int yStep,
            int mouseX, int mouseY, Operation<Void> original,
            @Local MobEffectInstance effect) {
        original.call(self, graphics, effectText, duration, font, x0, y0, textureWidth, yStep,
                mouseX, mouseY);
        // Hover bounds are inclusive at both ends; outside them only the normal text is drawn.
        if (mouseX < x0 || mouseX > x0 + textureWidth || mouseY < y0 || mouseY > y0 + yStep) return;
        // Compact means the name does not fit beside the 39 pixels reserved. With textureWidth
        // 120, text wider than 81 pixels is compact, and a textureWidth of 39 or less always is.
        boolean compact = textureWidth - 32 - 7 <= 0
                || font.width(effectText) > textureWidth - 32 - 7;
        // Kept mutable so onEffectTooltip can add lines.
        List<Component> tooltip = new ArrayList<>(compact ? List.of(effectText, duration) : List.of());
        int before = tooltip.size();
        TipsyClient.onEffectTooltip(effect, tooltip);
        // No tooltip is set unless onEffectTooltip changed the line count, so a compact effect
        // without tipsy lines shows no name-and-duration tooltip.
        if (tooltip.size() != before) {
            graphics.setTooltipForNextFrame(font, Lists.transform(tooltip, Component::getVisualOrderText),
                    DefaultTooltipPositioner.INSTANCE, mouseX, mouseY, true);
        }
    }
}
