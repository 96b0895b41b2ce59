// Stand-in for Homeostatic's DrinkableItem (what a drink restores): only what this mod calls.
package homeostatic.common.item;

public record DrinkableItem(int amount, float saturation, float chance) {
}
