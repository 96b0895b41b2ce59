// Stand-in for Minecraft's PlayerSkinRenderCache: player skins for rendering (plain).
package net.minecraft.client.renderer;

public class PlayerSkinRenderCache {
}
