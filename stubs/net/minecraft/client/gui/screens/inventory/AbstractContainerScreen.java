// Stand-in for Minecraft's AbstractContainerScreen: a screen over a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import org.jspecify.annotations.Nullable;

/** Implements the mod's AbstractContainerScreenAccessor, as the accessor mixin makes the game's class do (the stand-in applies no mixins). */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
        implements MenuAccess<T>, telleria.vineandbarrel.mixin.AbstractContainerScreenAccessor {
    protected final T menu;
    protected @Nullable Slot hoveredSlot;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    /**
     * The inventory argument is ignored here, while Minecraft's constructor takes the player
     * inventory's label from it.
     */
    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    public @Nullable Slot vineandbarrel$hoveredSlot() {
        return hoveredSlot;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
