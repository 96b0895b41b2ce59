// Stand-in for Minecraft's GameTestSequence: timed steps of a game test (plain: no tick loop runs them).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    /**
     * Steps are only collected and never run, and tick counts are ignored; Minecraft's sequence
     * runs them on test ticks.
     */
    private final List<Runnable> steps = new ArrayList<>();

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(condition);
        return this;
    }

    public GameTestSequence thenWaitUntil(long ticks, Runnable condition) {
        steps.add(condition);
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        return this;
    }

    public GameTestSequence thenExecute(Runnable step) {
        steps.add(step);
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable step) {
        steps.add(step);
        return this;
    }

    public GameTestSequence thenExecuteFor(int ticks, Runnable step) {
        steps.add(step);
        return this;
    }

    public void thenSucceed() {
    }

    public void thenFail(java.util.function.Supplier<GameTestAssertException> error) {
    }
}
