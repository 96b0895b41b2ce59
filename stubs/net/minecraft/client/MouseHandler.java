// Stand-in for Minecraft's MouseHandler: turns the player with the mouse (a mixin target; does nothing).
package net.minecraft.client;

public class MouseHandler {
}
