// Stand-in for Minecraft's Potion: only what this mod calls.
package net.minecraft.world.item.alchemy;

/** A potion kind, known by its name (e.g. "water"). */
public record Potion(String name) {
}
