// Stand-in for Minecraft's ProblemReporter: collects problems met while loading data (logs them).
package net.minecraft.util;

import org.slf4j.Logger;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override
        public ProblemReporter forChild(PathElement child) { return this; }

        @Override
        public void report(Problem problem) {}
    };

    ProblemReporter forChild(PathElement child);

    void report(Problem problem);

    @FunctionalInterface
    interface PathElement {
        String get();
    }

    @FunctionalInterface
    interface Problem {
        String description();
    }

    /** Logs the problems it is given when closed. */
    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement path;
        private final Logger logger;
        private final StringBuilder problems = new StringBuilder();

        public ScopedCollector(PathElement path, Logger logger) {
            this.path = path;
            this.logger = logger;
        }

        public ScopedCollector(Logger logger) {
            this(() -> "", logger);
        }

        /**
         * Returns this collector itself, so child path elements are dropped and every problem is
         * logged under the root path; Minecraft's collector builds a child reporter that keeps the
         * nested path.
         */
        @Override
        public ProblemReporter forChild(PathElement child) { return this; }

        @Override
        public void report(Problem problem) {
            problems.append("\n  ").append(problem.description());
        }

        @Override
        public void close() {
            if (!problems.isEmpty()) {
                logger.warn("Problems at {}:{}", path.get(), problems);
            }
        }
    }
}
