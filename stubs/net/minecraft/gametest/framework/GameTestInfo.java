// Stand-in for Minecraft's GameTestInfo: the state of one game-test run (plain).
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class GameTestInfo {
    private final Identifier id;
    private @Nullable Throwable error;

    public GameTestInfo(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    public @Nullable Throwable getError() {
        return error;
    }

    public void fail(Throwable error) {
        this.error = error;
    }
}
