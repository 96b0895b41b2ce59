/*
 * Registers mod GameTests in two passes through the registry freeze hook, with the PENDING list
 * shared between them. When the test environment registry comes by, each GAME_TESTS consumer gets
 * a registrar that registers environments at once and parks tests in PENDING. When the test
 * instance registry comes by, PENDING is registered and emptied. The environment pass has to come
 * first, or PENDING is empty at the instance pass and no test gets registered.
 */
package telleria.vineandbarrel.fabric;

import java.util.ArrayList;
import java.util.List;

import telleria.vineandbarrel.platform.GameTestRegistrar;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Fabric's half of mod-shipped GameTests: registers what {@link FabricPlatform#GAME_TESTS} holds
 * before the registries freeze.
 * <ul>
 * <li>At the test environment registry, the environments are registered and the tests collected.</li>
 * <li>At the test instance registry, the collected tests are registered.</li>
 * </ul>
 */
public final class FabricGameTestRegistration {
    /** A test collected with the environments, registered with the test instances. */
    private record Pending(Identifier name, GameTestInstance test) {

    }
    private static final List<Pending> PENDING = new ArrayList<>();

    private FabricGameTestRegistration() {

    }

    public static void beforeFreeze(WritableRegistry<?> registry) {
        // With nothing to register, both registries are left untouched.
        if (FabricPlatform.GAME_TESTS.isEmpty()) {
            return;
        }
        if (registry.key().equals(Registries.TEST_ENVIRONMENT)) {
            var environments = (WritableRegistry<TestEnvironmentDefinition<?>>) registry;
            synchronized (PENDING) {
                // Drops tests left over from an earlier environment pass, so that none is
                // registered twice.
                PENDING.clear();
                GameTestRegistrar registrar = new GameTestRegistrar() {
                    @Override
                    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> environment) {
                        return environments.register(
                                ResourceKey.create(Registries.TEST_ENVIRONMENT, id),
                                environment, RegistrationInfo.BUILT_IN
                        );
                    }

                    @Override
                    public void registerTest(Identifier id, GameTestInstance test) {
                        // Tests go to PENDING because this call only has the environment registry
                        // in hand.
                        PENDING.add(new Pending(id, test));
                    }
                };
                FabricPlatform.GAME_TESTS.forEach(register -> register.accept(registrar));
            }
        } else if (registry.key().equals(Registries.TEST_INSTANCE)) {
            var tests = (WritableRegistry<GameTestInstance>) registry;
            synchronized (PENDING) {
                for (Pending pending : PENDING) {
                    tests.register(ResourceKey.create(Registries.TEST_INSTANCE, pending.name()), pending.test(), RegistrationInfo.BUILT_IN);
                }
                // Emptied after registering, so a later instance pass doesn't register the same
                // keys again.
                PENDING.clear();
            }
        }
    }
}
