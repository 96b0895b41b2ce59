package telleria.vineandbarrel.barrel;

import net.minecraft.util.StringRepresentable;

/** What the barrel's bung shows, derived from the {@link BarrelStage}. */
public enum BungState implements StringRepresentable {
    CORK("cork"),
    AIRLOCK("airlock"),
    WAX("wax");

    /**
     * The serialized name; renaming it changes every stored or synced value that uses it.
     */
    private final String name;

    BungState(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
