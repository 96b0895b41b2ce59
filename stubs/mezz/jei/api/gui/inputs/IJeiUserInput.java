// Stand-in for JEI's IJeiUserInput: only what this mod calls.
package mezz.jei.api.gui.inputs;

public interface IJeiUserInput {
    /** True when JEI only asks whether the press would be handled. */
    boolean isSimulate();
}
