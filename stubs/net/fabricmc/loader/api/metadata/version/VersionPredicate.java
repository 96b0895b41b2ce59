// Stand-in for Fabric Loader's VersionPredicate: one version range of fabric.mod.json, e.g. ">=1.2 <2".
package net.fabricmc.loader.api.metadata.version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;

public final class VersionPredicate implements Predicate<Version> {
    private final String text;
    /** All terms must hold (space-separated terms). */
    private final List<Predicate<Version>> terms = new ArrayList<>();

    private VersionPredicate(String text) {
        this.text = text;
        for (String term : text.trim().split("\\s+")) {
            if (!term.isEmpty() && !term.equals("*")) terms.add(term(term));
        }
    }

    /**
     * This parse never fails, unlike the loader's VersionPredicate.parse, which declares a checked
     * VersionParsingException.
     */
    public static VersionPredicate parse(String text) {
        return new VersionPredicate(text);
    }

    @Override
    public boolean test(Version version) {
        return terms.stream().allMatch(term -> term.test(version));
    }

    private static Predicate<Version> term(String term) {
        String op = "=";
        for (String candidate : new String[]{">=", "<=", ">", "<", "=", "~", "^"}) {
            if (term.startsWith(candidate)) {
                op = candidate;
                term = term.substring(candidate.length());
                break;
            }
        }
        // "1.2.x" or "1.x": everything from 1.2 below 1.3.
        String[] parts = term.split("\\.");
        int wildcard = -1;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equalsIgnoreCase("x") || parts[i].equals("*")) {
                wildcard = i;
                break;
            }
        }
        if (wildcard >= 0) {
            if (wildcard == 0) return v -> true;
            Version low = Version.parse(String.join(".", Arrays.copyOf(parts, wildcard)));
            Version high = bump(low, wildcard - 1);
            return v -> v.compareTo(low) >= 0 && v.compareTo(high) < 0;
        }
        // Here a bound that is not a semantic version is compared as text under every operator,
        // whereas the loader accepts such a bound only with = and refuses the predicate otherwise.
        Version bound = Version.parse(term);
        return switch (op) {
            case ">=" -> v -> v.compareTo(bound) >= 0;
            case "<=" -> v -> v.compareTo(bound) <= 0;
            case ">" -> v -> v.compareTo(bound) > 0;
            case "<" -> v -> v.compareTo(bound) < 0;
            // Same major and minor.
            case "~" -> v -> v.compareTo(bound) >= 0 && v.compareTo(bump(bound, 1)) < 0;
            // Same major.
            case "^" -> v -> v.compareTo(bound) >= 0 && v.compareTo(bump(bound, 0)) < 0;
            default -> v -> v.compareTo(bound) == 0;
        };
    }

    /** The lowest version whose component {@code index} is one above the given one's, e.g. bump(1.2.3, 1) = 1.3. */
    private static Version bump(Version version, int index) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i <= index; i++) {
            if (i > 0) out.append('.');
            out.append(version.getVersionComponent(i) + (i == index ? 1 : 0));
        }
        return Version.parse(out.toString());
    }

    @Override
    public String toString() {
        return text;
    }
}
