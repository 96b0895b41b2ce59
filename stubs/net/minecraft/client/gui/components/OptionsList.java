// Stand-in for Minecraft's OptionsList: the rows of an options screen.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;

public class OptionsList {
    private final List<Object> rows = new ArrayList<>();

    public void addHeader(Component header) {
        rows.add(header);
    }

    public void addBig(OptionInstance<?> option) {
        rows.add(option);
    }

    /** The headers (Components) and options (OptionInstances) in order. */
    public List<Object> rows() {
        return rows;
    }
}
