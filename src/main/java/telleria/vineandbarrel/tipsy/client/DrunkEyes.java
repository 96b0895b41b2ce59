package telleria.vineandbarrel.tipsy.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyEyes;
import telleria.vineandbarrel.tipsy.TipsyLevels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** Drunk eyes: the double vision, and the one-pixel texture its shader reads the look from. */
public final class DrunkEyes {
    public static final Identifier EFFECT = VineAndBarrel.id("tipsy_eyes");

    /** Where the look crosses to the shader: one pixel holding glare, split, ghost and edges. */
    private static final Identifier PARAMS = VineAndBarrel.id("textures/effect/tipsy_eyes.png");

    /**
     * The texture is created and registered on the first write.
     */
    private static @Nullable DynamicTexture params;
    private static TipsyEyes.Look look = TipsyEyes.Look.NONE;

    /** 0 to 1, rising while sneaking and easing back after. */
    private static float squint;

    /** How much sign text is blurred, eased toward the level's target. */
    private static float signBlur;

    /** The last pixel written: most ticks the look is the same again and there is no work to do. */
    private static int written = -1;

    private DrunkEyes() {}

    static void tick(LocalPlayer player) {
        // At 0.15 per tick the squint takes about seven ticks to reach full.
        squint = Mth.approach(squint, player.isShiftKeyDown() ? 1 : 0, 0.15f);
        TipsyEyes.Look target = TipsyEyes.Look.NONE;
        if (TipsyConfig.doubleVision()) {
            // No double vision while blacked out.
            target = Blackout.isOut(player)
                ? TipsyEyes.Look.NONE
                : TipsyEyes.look(TipsyLevels.at(Tipsy.getLevel(player)).eyes(), squint);
            // The hangover's glare is part of the vision.
            target = target.withGlare(HangoverClient.glare(player, squint));
        }
        // The look eases toward the target rather than jumping to it.
        look = look.toward(target);
        // A fresh hangover's glare comes in at once.
        if (HangoverClient.fresh() > 0.95f) look = look.withGlare(target.glare());

        // The sign blur follows the same rule as the double vision: off while blacked out or
        // turned off.
        float signTarget = TipsyConfig.doubleVision() && !Blackout.isOut(player)
            ? TipsyEyes.signBlur(TipsyLevels.at(Tipsy.getLevel(player)).eyes(), squint) : 0;
        signBlur = Mth.approach(signBlur, signTarget, 0.08f);

        // The post effect runs only while there is something to show.
        List<Identifier> effects = player.getActivePostEffects();
        boolean on = look.any();
        if (on) {
            write(look);
            // The contains check keeps the effect from being added twice.
            if (!effects.contains(EFFECT)) effects.add(EFFECT);
        } else {
            effects.remove(EFFECT);
        }
    }

    static void reset() {
        look = TipsyEyes.Look.NONE;
        squint = 0;
        signBlur = 0;
    }

    /** The current look's glare. */
    static float glare() {
        return look.glare();
    }

    /** How much sign text is blurred. */
    public static float signBlur() {
        return signBlur;
    }

    /** A sign line's color, faded as the blur grows. */
    public static int signLineColor(int color) {
        return signBlur <= 0.01f ? color : withAlpha(color, TipsyEyes.sharpAlpha(signBlur));
    }

    /** Faint offset copies of a sign line, for the blur. */
    public static void signSmear(
        SubmitNodeCollector collector,
        PoseStack pose,
        float x, float y,
        FormattedCharSequence line,
        Font.DisplayMode mode,
        int light,
        int color) {
        float blur = signBlur;
        if (blur <= 0.01f) return;
        int faint = withAlpha(color, TipsyEyes.copyAlpha(blur));
        float r = TipsyEyes.SIGN_SMEAR * blur; // the copies sit close
        for (int i = 0; i < TipsyEyes.SMEAR_COPIES; i++) {
            float side = i % 2 == 0 ? 1 : -1;
            float dist = r * (i < 2 ? 0.5f : 1);
            collector.submitText(pose, x + side * dist, y, line, false, mode, light, faint, 0, 0);
        }
    }

    /** Scales a color's alpha; a color with next to no alpha bits counts as opaque. */
    private static int withAlpha(int color, float alpha) {
        // An alpha under 4 counts as opaque. So 0x00FFFFFF becomes opaque white before scaling.
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        return ARGB.color(Math.round(ARGB.alpha(base) * Mth.clamp(alpha, 0, 1)), base);
    }

    private static void write(TipsyEyes.Look look) {
        // Glare is divided by 1.5 so values up to 1.5 fit the channel. The bytes hold glare,
        // split, ghost and edges, from the top.
        int pixel = channel(look.glare() / TipsyEyes.MOST_GLARE) << 24
            | channel(look.split()) << 16
            | channel(look.ghost()) << 8
            | channel(look.edges());
        DynamicTexture texture = params;
        if (texture == null) {
            texture = new DynamicTexture(() -> "Tipsy eyes", 1, 1, true);
            Minecraft.getInstance().getTextureManager().register(PARAMS, texture);
            params = texture;
            // Resetting written makes a new texture always get its first upload.
            written = -1;
        }
        // The texture is uploaded only when the packed pixel changed.
        if (pixel != written) {
            texture.getPixels().setPixel(0, 0, pixel);
            texture.upload();
            written = pixel;
        }
    }

    private static int channel(float value) {
        // A value of 0.5 gives 128, since 127.5 rounds up.
        return Math.round(Mth.clamp(value, 0, 1) * 255);
    }
}
