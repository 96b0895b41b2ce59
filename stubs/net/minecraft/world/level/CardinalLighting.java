// Stand-in for Minecraft's CardinalLighting: only the default value the client code hands back.
package net.minecraft.world.level;

public final class CardinalLighting {
    public static final CardinalLighting DEFAULT = new CardinalLighting();

    private CardinalLighting() {
    }
}
