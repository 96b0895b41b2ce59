// Stand-in for Minecraft's FunctionGameTestInstance: a game test that runs a registered test function.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;
    /** Set by whoever resolves the function key; the stand-in has no test runner that does. */
    private @Nullable Consumer<GameTestHelper> resolved;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
            TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    public ResourceKey<Consumer<GameTestHelper>> function() {
        return function;
    }

    public void bind(Consumer<GameTestHelper> body) {
        this.resolved = body;
    }

    @Override
    public void run(GameTestHelper helper) {
        // Does nothing until bind supplies a body; Minecraft's looks the function up by its key
        // instead.
        if (resolved != null) resolved.accept(helper);
    }
}
