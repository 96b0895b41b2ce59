// Stand-in for Jade's ITooltip: only what this mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public interface ITooltip {
    void add(Component component);

    /** Replaces the line Jade tagged with the id. */
    void replace(Identifier tag, Component component);
}
