// Stand-in for JEI's IIconButtonController: only what this mod calls.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.inputs.IJeiUserInput;

public interface IIconButtonController {
    default void initState(IButtonState state) {
    }

    default void getTooltips(ITooltipBuilder tooltip) {
    }

    default boolean onPress(IJeiUserInput input) {
        return false;
    }
}
