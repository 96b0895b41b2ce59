// Stand-in for JEI's IFocus: only what this mod calls.
package mezz.jei.api.recipe;

public interface IFocus<V> {
}
