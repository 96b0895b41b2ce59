// Stand-in for Minecraft's SpriteIconButton: a button showing a sprite.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class SpriteIconButton extends Button {
    protected final @Nullable Identifier sprite;

    protected SpriteIconButton(int width, int height, Component message, @Nullable Identifier sprite, OnPress onPress) {
        super(0, 0, width, height, message, onPress, DEFAULT_NARRATION);
        this.sprite = sprite;
    }

    public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress, iconOnly);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private final boolean iconOnly;
        private int width = 150;
        private int height = 20;
        private @Nullable Identifier sprite;

        Builder(Component message, OnPress onPress, boolean iconOnly) {
            this.message = message;
            this.onPress = onPress;
            this.iconOnly = iconOnly;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The sprite's width and height are dropped here, while Minecraft keeps them as the icon's
         * drawn size.
         */
        public Builder sprite(Identifier sprite, int spriteWidth, int spriteHeight) {
            this.sprite = sprite;
            return this;
        }

        /** Vanilla's spelling. */
        public Builder withTootip() {
            return this;
        }

        public SpriteIconButton build() {
            return new SpriteIconButton(width, height, message, sprite, onPress);
        }
    }
}
