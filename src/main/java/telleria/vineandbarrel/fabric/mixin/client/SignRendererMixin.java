/*
 * Wraps each submitText call in AbstractSignRenderer.submitSignText. For every sign line,
 * DrunkEyes.signSmear submits extra text first, using the line's position, light and colour. Then
 * the original call runs with its colour passed through DrunkEyes.signLineColor, and every other
 * argument unchanged.
 */
package telleria.vineandbarrel.fabric.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import telleria.vineandbarrel.tipsy.client.DrunkEyes;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.AbstractSignRenderer;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Blurs sign text for drunk eyes: faint copies of each line, then the line itself in its faded colour.
 */
@Mixin(AbstractSignRenderer.class)
abstract class SignRendererMixin {

    @WrapOperation(method = "submitSignText",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitText("
                            + "Lcom/mojang/blaze3d/vertex/PoseStack;FFLnet/minecraft/util/FormattedCharSequence;Z"
                            + "Lnet/minecraft/client/gui/Font$DisplayMode;IIII)V"))
    private void vineandbarrel$drunkText(SubmitNodeCollector collector, PoseStack pose, float x, float y,
            FormattedCharSequence line, boolean dropShadow, Font.DisplayMode mode, int light, int color,
            int backgroundColor, int outlineColor, Operation<Void> original) {
        // The smear is submitted before the line itself and gets only the position, line, mode,
        // light and original colour; the shadow, background and outline arguments are not passed
        // to it.
        DrunkEyes.signSmear(collector, pose, x, y, line, mode, light, color);
        original.call(collector, pose, x, y, line, dropShadow, mode, light, DrunkEyes.signLineColor(color),
                backgroundColor, outlineColor);
    }
}
