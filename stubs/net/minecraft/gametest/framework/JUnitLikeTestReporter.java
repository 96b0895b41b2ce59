// Stand-in for Minecraft's JUnitLikeTestReporter: writes game-test results as a JUnit-style XML file.
package net.minecraft.gametest.framework;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.ParserConfigurationException;

public class JUnitLikeTestReporter implements TestReporter {
    private final File destination;
    private final StringBuilder cases = new StringBuilder();
    private int tests;
    private int failures;

    public JUnitLikeTestReporter(File destination) throws ParserConfigurationException {
        // Never throws here despite its signature; Minecraft's builds an XML document builder in
        // the constructor, which can throw it.
        this.destination = destination;
    }

    @Override
    public void onTestFailed(GameTestInfo testInfo) {
        tests++;
        failures++;
        cases.append("  <testcase name=\"").append(escape(testInfo.id().toString())).append("\"><failure message=\"")
                .append(escape(String.valueOf(testInfo.getError()))).append("\"/></testcase>\n");
    }

    @Override
    public void onTestSuccess(GameTestInfo testInfo) {
        tests++;
        cases.append("  <testcase name=\"").append(escape(testInfo.id().toString())).append("\"/>\n");
    }

    @Override
    public void finish() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuite tests=\"" + tests + "\" failures=\"" + failures
                + "\">\n" + cases + "</testsuite>\n";
        try {
            Files.writeString(destination.toPath(), xml, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
