// Stand-in for Minecraft's Options: the client options the mod reads, at their defaults.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class Options {
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("options.screenEffectScale",
            OptionInstance.noTooltip(), (c, v) -> genericValueLabel(c, Component.literal(String.valueOf(v))), new OptionInstance.UnitDouble(), 1.0, v -> {
            });
    private final OptionInstance<Double> darknessEffectScale = new OptionInstance<>("options.darknessEffectScale",
            OptionInstance.noTooltip(), (c, v) -> genericValueLabel(c, Component.literal(String.valueOf(v))), new OptionInstance.UnitDouble(), 1.0, v -> {
            });
    private final OptionInstance<Integer> sprintWindow = new OptionInstance<>("options.sprintWindow",
            OptionInstance.noTooltip(), Options::genericValueLabel, new OptionInstance.IntRange(0, 10), 7, v -> {
            });
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }

    public OptionInstance<Double> darknessEffectScale() {
        return darknessEffectScale;
    }

    public OptionInstance<Integer> sprintWindow() {
        return sprintWindow;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    /**
     * Does nothing here, while Minecraft writes every option to options.txt.
     */
    public void save() {
    }

    public static Component genericValueLabel(Component caption, Component value) {
        return Component.translatable("options.generic_value", caption, value);
    }

    public static Component genericValueLabel(Component caption, int value) {
        return genericValueLabel(caption, Component.literal(Integer.toString(value)));
    }
}
