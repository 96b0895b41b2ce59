// Stand-in for Fabric Loader's Version: a mod version, compared the semantic-versioning way.
package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Here Version is a single final class; in the loader it is an interface, and semantic versions
 * are instances of its SemanticVersion subtype.
 */
public final class Version implements Comparable<Version> {
    private final String friendly;
    /** Numeric release components, e.g. [1, 20, 4]; empty when the text is not a semantic version. */
    private final int[] numbers;
    /** Dot-separated pre-release parts after '-', empty for a release. */
    private final String[] preRelease;
    private final boolean semantic;

    private Version(String friendly, int[] numbers, String[] preRelease, boolean semantic) {
        this.friendly = friendly;
        this.numbers = numbers;
        this.preRelease = preRelease;
        this.semantic = semantic;
    }

    /** Parses "1.2.3", "1.2.3-beta.1+build"; any other text becomes a version that only equals itself. */
    public static Version parse(String text) {
        String core = text.trim();
        int plus = core.indexOf('+');
        if (plus >= 0) core = core.substring(0, plus);
        String pre = "";
        int dash = core.indexOf('-');
        if (dash >= 0) {
            pre = core.substring(dash + 1);
            core = core.substring(0, dash);
        }
        List<Integer> parts = new ArrayList<>();
        for (String part : core.split("\\.", -1)) {
            if (part.isEmpty() || part.length() > 9 || !part.chars().allMatch(Character::isDigit)) {
                return new Version(text, new int[0], new String[0], false);
            }
            parts.add(Integer.parseInt(part));
        }
        return new Version(text, parts.stream().mapToInt(Integer::intValue).toArray(),
                pre.isEmpty() ? new String[0] : pre.split("\\."), true);
    }

    public String getFriendlyString() {
        return friendly;
    }

    public boolean isSemantic() {
        return semantic;
    }

    /** Release component i, 0 past the end. */
    public int getVersionComponent(int index) {
        return index < numbers.length ? numbers[index] : 0;
    }

    public int getVersionComponentCount() {
        return numbers.length;
    }

    @Override
    public int compareTo(Version other) {
        if (!semantic || !other.semantic) return friendly.compareTo(other.friendly);
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int cmp = Integer.compare(getVersionComponent(i), other.getVersionComponent(i));
            if (cmp != 0) return cmp;
        }
        // A pre-release sorts before its release.
        if (preRelease.length == 0 || other.preRelease.length == 0) {
            return Integer.compare(other.preRelease.length == 0 ? 0 : 1, preRelease.length == 0 ? 0 : 1);
        }
        for (int i = 0; i < Math.min(preRelease.length, other.preRelease.length); i++) {
            String a = preRelease[i];
            String b = other.preRelease[i];
            boolean aNum = !a.isEmpty() && a.length() < 19 && a.chars().allMatch(Character::isDigit);
            boolean bNum = !b.isEmpty() && b.length() < 19 && b.chars().allMatch(Character::isDigit);
            int cmp = aNum && bNum ? Long.compare(Long.parseLong(a), Long.parseLong(b))
                    : aNum ? -1 : bNum ? 1 : a.compareTo(b);
            if (cmp != 0) return cmp;
        }
        return Integer.compare(preRelease.length, other.preRelease.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        return semantic ? Arrays.hashCode(Arrays.copyOf(numbers, trimmedLength()))
                ^ Arrays.hashCode(preRelease) : friendly.hashCode();
    }

    private int trimmedLength() {
        int n = numbers.length;
        while (n > 0 && numbers[n - 1] == 0) n--;
        return n;
    }

    @Override
    public String toString() {
        return friendly;
    }
}
