// Stand-in for Minecraft's PlayerSkin: named by client code only.
package net.minecraft.world.entity.player;

/**
 * Empty, unlike the game's record of skin textures.
 */
public final class PlayerSkin {
}
