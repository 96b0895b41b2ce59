// Stand-in for Fabric Loader's ModDependency: one entry of a depends/suggests/breaks/... block of fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

public final class ModDependency {
    private final Kind kind;
    private final String modId;
    /** Any one of them matching is enough (a JSON array of ranges). */
    private final List<VersionPredicate> ranges;

    public ModDependency(Kind kind, String modId, List<VersionPredicate> ranges) {
        this.kind = kind;
        this.modId = modId;
        this.ranges = List.copyOf(ranges);
    }

    public Kind getKind() {
        return kind;
    }

    public String getModId() {
        return modId;
    }

    public boolean matches(Version version) {
        return ranges.stream().anyMatch(range -> range.test(version));
    }

    public Collection<VersionPredicate> getVersionRequirements() {
        return ranges;
    }

    @Override
    public String toString() {
        return kind.getKey() + " " + modId + " " + ranges;
    }

    public enum Kind {
        DEPENDS("depends"),
        RECOMMENDS("recommends"),
        SUGGESTS("suggests"),
        CONFLICTS("conflicts"),
        BREAKS("breaks");

        private final String key;

        Kind(String key) {
            this.key = key;
        }

        /** The fabric.mod.json field name. */
        public String getKey() {
            return key;
        }
    }
}
