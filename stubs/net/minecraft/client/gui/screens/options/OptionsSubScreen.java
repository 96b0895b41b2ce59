// Stand-in for Minecraft's OptionsSubScreen: a screen listing options, with a parent to go back to.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public abstract class OptionsSubScreen extends Screen {
    protected final @Nullable Screen lastScreen;
    protected final Options options;
    protected OptionsList list = new OptionsList();

    protected OptionsSubScreen(@Nullable Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    /**
     * This stub only rebuilds the list and its options, while Minecraft's also lays out the title
     * and a Done button.
     */
    @Override
    protected void init() {
        list = new OptionsList();
        addOptions();
    }

    protected abstract void addOptions();

    @Override
    public void removed() {
        options.save();
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
