// Stand-in for Minecraft's MobEffectUtil: effect duration text.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    /** "m:ss" (or "h:mm:ss"), "**:**" for infinite; scale multiplies the duration. */
    public static Component formatDuration(MobEffectInstance instance, float scale, float tickRate) {
        if (instance.isInfiniteDuration()) return Component.translatable("effect.duration.infinite");
        int seconds = (int) Math.floor(instance.getDuration() * scale / tickRate);
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return Component.literal(h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s));
    }
}
