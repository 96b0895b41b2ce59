/*
 * Lists what a single kettle rests on or hangs from. Each constant carries the lowercase name that
 * getSerializedName hands out whenever the value is written as a string, so those names must stay
 * stable.
 */
package telleria.vineandbarrel.kettle;

import net.minecraft.util.StringRepresentable;

/** What a single kettle stands on or hangs from. */
public enum KettleSupport implements StringRepresentable {
    /** Stands on whatever is below. */
    NONE("none"),
    /** Stands on a tray over an open heat source. */
    TRAY("tray"),
    /** Hangs by its handle; a handled kettle never joins a big kettle and has no chimney. */
    HANDLE("handle");

    private final String name;

    KettleSupport(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
