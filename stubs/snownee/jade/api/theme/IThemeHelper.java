// Stand-in for Jade's IThemeHelper: only what this mod calls.
package snownee.jade.api.theme;

import net.minecraft.network.chat.Component;

public interface IThemeHelper {
    static IThemeHelper get() {
        return name -> name instanceof Component component ? component : Component.literal(String.valueOf(name));
    }

    /** The name as Jade's title line (no styling here). */
    Component title(Object name);
}
