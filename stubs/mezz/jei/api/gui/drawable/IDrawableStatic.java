// Stand-in for JEI's IDrawableStatic: only what this mod calls.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
