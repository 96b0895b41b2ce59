// Stand-in for Minecraft's GlobalTestReporter: the reporter game-test results go to.
package net.minecraft.gametest.framework;

public final class GlobalTestReporter {
    private static TestReporter delegate = new LogTestReporter();

    private GlobalTestReporter() {
    }

    public static void replaceWith(TestReporter reporter) {
        delegate = reporter;
    }

    public static void onTestFailed(GameTestInfo testInfo) {
        delegate.onTestFailed(testInfo);
    }

    public static void onTestSuccess(GameTestInfo testInfo) {
        delegate.onTestSuccess(testInfo);
    }

    public static void finish() {
        delegate.finish();
    }
}
