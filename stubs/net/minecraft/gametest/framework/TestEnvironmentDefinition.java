// Stand-in for Minecraft's TestEnvironmentDefinition: the set-up a game test runs in (plain).
package net.minecraft.gametest.framework;

import java.util.List;
import net.minecraft.core.Holder;

public interface TestEnvironmentDefinition<SavedDataType> {
    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}
