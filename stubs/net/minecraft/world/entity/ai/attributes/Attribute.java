// Stand-in for Minecraft's Attribute: a default value within a range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * Clamps here, with NaN giving the minimum; Minecraft's base Attribute returns the value
     * unchanged and leaves clamping to RangedAttribute.
     */
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
