// Stand-in for Minecraft's SwingAnimation: how an arm swing looks (nothing is drawn here).
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
