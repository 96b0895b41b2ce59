// Stand-in for Minecraft's EntityAnchorArgument: where on an entity to aim (feet or eyes).
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument {
    private EntityAnchorArgument() {}

    public enum Anchor {
        FEET, EYES
    }
}
