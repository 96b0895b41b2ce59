// Stand-in for Minecraft's KeyMapping: a named key binding (no keyboard: never pressed).
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Stand-in only: what a key press would do. */
    public void click() {
        clickCount++;
    }

    public boolean isUnbound() {
        return defaultKey < 0;
    }

    public boolean matches(KeyEvent event) {
        // Compares with the default key only; Minecraft compares with the key currently bound,
        // which players may rebind.
        return event.key() == defaultKey;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(Character.toString((char) defaultKey));
    }

    public record Category(Identifier id) {
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
