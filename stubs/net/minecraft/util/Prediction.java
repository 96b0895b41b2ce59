// Stand-in for Minecraft's Prediction: who predicts a player action (plain).
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
