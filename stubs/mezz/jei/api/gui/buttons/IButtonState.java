// Stand-in for JEI's IButtonState: only what this mod calls.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.drawable.IDrawable;
import org.jspecify.annotations.Nullable;

public interface IButtonState {
    void setIcon(@Nullable IDrawable icon);
}
