package telleria.vineandbarrel.compat.appleskin;

/** Constants for the AppleSkin integration. */
public final class AppleSkinCompat {

    public static final String MODID = "appleskin";

    private AppleSkinCompat() {}
}
