/*
 * Sends game test results to the log and, when a system property gives a file path, to a
 * JUnit-like report at that path as well. enable swaps the global reporter for one that forwards
 * each failure, success and finish to the log reporter and then the JUnit reporter. It has to run
 * before tests report to catch their results; with the property unset or empty it changes nothing.
 */
package telleria.vineandbarrel.gametest;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;

import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GlobalTestReporter;
import net.minecraft.gametest.framework.JUnitLikeTestReporter;
import net.minecraft.gametest.framework.LogTestReporter;
import net.minecraft.gametest.framework.TestReporter;

/**
 * When the system property names a file, writes every test result to a JUnit-like report there
 * as well as to the log.
 */
public final class TestReports {

    /**
     * System property read by enable; its value is the report file path.
     */
    public static final String PROPERTY = "vineandbarrel.testReport";

    private TestReports() {
    }

    public static void enable() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent, so there is no directory to create.
        if (parent != null) {
            parent.mkdirs();
        }
        JUnitLikeTestReporter junit;
        try {
            junit = new JUnitLikeTestReporter(file);
        } catch (ParserConfigurationException e) {
            // The checked parser error is rethrown unchecked, so a failed setup stops enable
            // instead of carrying on without a report.
            throw new IllegalStateException("Could not set up the test report " + file, e);
        }
        LogTestReporter log = new LogTestReporter();
        // The log reporter is called first for each event, so its output is written even if the
        // JUnit reporter then throws.
        GlobalTestReporter.replaceWith(new TestReporter() {
            @Override
            public void onTestFailed(GameTestInfo testInfo) {
                log.onTestFailed(testInfo);
                junit.onTestFailed(testInfo);
            }

            @Override
            public void onTestSuccess(GameTestInfo testInfo) {
                log.onTestSuccess(testInfo);
                junit.onTestSuccess(testInfo);
            }

            @Override
            public void finish() {
                log.finish();
                junit.finish();
            }
        });
    }
}
