package telleria.vineandbarrel.platform;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;

/**
 * Where a module's game tests and environments register, handed out through
 * {@link Platform#addGameTests}.
 */
public interface GameTestRegistrar {

	/** Register an environment with no definitions of its own. */
	default Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier location) {
		// AllOf over an empty list, so this environment contributes no definitions.
		return registerEnvironment(location, new TestEnvironmentDefinition.AllOf(List.of()));
	}

	/** Register an environment that tests can run in. */
	Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier location, TestEnvironmentDefinition<?> definition);

	/** Register a test instance under the given id. */
	void registerTest(Identifier location, GameTestInstance test);
}
