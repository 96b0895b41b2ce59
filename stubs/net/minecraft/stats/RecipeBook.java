// Stand-in for Minecraft's RecipeBook: only what this mod calls.
package net.minecraft.stats;

/** A player's recipe book: its per-type settings. */
public class RecipeBook {
    protected final RecipeBookSettings bookSettings = new RecipeBookSettings();

    public RecipeBookSettings getBookSettings() {
        return bookSettings;
    }
}
