// Stand-in for Minecraft's LogTestReporter: logs game-test results.
package net.minecraft.gametest.framework;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTestReporter implements TestReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameTest");

    @Override
    public void onTestFailed(GameTestInfo testInfo) {
        // Every failure is logged as an error here; the game logs an optional test's failure as a
        // warning.
        LOGGER.error("{} failed: {}", testInfo.id(), String.valueOf(testInfo.getError()));
    }

    @Override
    public void onTestSuccess(GameTestInfo testInfo) {
        LOGGER.info("{} passed", testInfo.id());
    }
}
