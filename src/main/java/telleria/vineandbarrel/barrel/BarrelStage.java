package telleria.vineandbarrel.barrel;

/**
 * The barrel's life: what it holds and what stands in the bung.
 */
public enum BarrelStage {
    /** Holding nothing. */
    EMPTY,
    /** Fermenting under an airlock; not yet a drink. */
    FERMENTING,
    /** A pourable drink, still aging. */
    YOUNG,
    /** A pourable, fully aged drink. */
    AGED;

    /** The bung shown for this stage. */
    public BungState bung() {
        // EMPTY and YOUNG both show a cork.
        return switch (this) {
            case FERMENTING -> BungState.AIRLOCK;
            case AGED -> BungState.WAX;
            default -> BungState.CORK;
        };
    }

    /**
     * Only YOUNG and AGED can be poured; a fermenting barrel holds no drink yet.
     */
    public boolean isDrink() {
        return this == YOUNG || this == AGED;
    }
}
