// Stand-in for Minecraft's PushReaction: how a block reacts to pistons (only a value here).
package net.minecraft.world.level.material;

public enum PushReaction {
    /**
     * Minecraft's constants are NORMAL, DESTROY, BLOCK, IGNORE and PUSH_ONLY; this stub's names
     * differ.
     */
    PUSH_PULL, POPPED, IMMOVEABLE, PUSH_ONLY
}
