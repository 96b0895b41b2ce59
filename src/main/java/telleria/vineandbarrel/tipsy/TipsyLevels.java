package telleria.vineandbarrel.tipsy;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** The whole ladder: one table per effect, one row per level. */
public final class TipsyLevels {

    private static final int S = 20; // 1s

    // region --- the states ------------------------------------------------------------------

    // Courage: the share of knockback resisted and of fall damage reduced.
    public record Courage(double knockbackResistance, double fallDamageReduction) {
        public boolean any() { return knockbackResistance > 0 || fallDamageReduction > 0; }
    }
    /**
     * Row i is level i + 1. Levels 4 and 5 give no courage.
     */
    public static final List<Courage> COURAGE = List.of(
        new Courage(0.10, 0.15), new Courage(0.20, 0.25), new Courage(0.30, 0.35), new Courage(0.0, 0.0), new Courage(0.0, 0.0)
    );

    // Hiccups: a bout starts one time in `boutOneIn`; `fewest`/`most` count how many come in a row.
    public record Hiccups(int boutOneIn, int fewest, int most) {
        public boolean any() { return boutOneIn > 0; }
    }
    /**
     * Level 1 has no hiccups. At level 2 a bout starts about one tick in 900, roughly every 45
     * seconds.
     */
    public static final List<Hiccups> HICCUPS = List.of(
        new Hiccups(0, 0, 0),
        new Hiccups(900, 2, 3),
        new Hiccups(700, 3, 5),
        new Hiccups(600, 3, 5),
        new Hiccups(500, 3, 5));

    // Legs: the sway and gait of a drunken walk, the stumble and trip chances, the trip cooldown,
    // and how much slower the walker gets.
    public record Legs(float swayDegrees, float steer, float weave, float stepRoll,
                       float stride, float leanDegrees,
                       int legsOneIn, int tripOneIn, int tripCooldown,
                       float slower) {
        public boolean unsteady() { return legsOneIn > 0; }
        /** Whether the level changes the walk at all. */
        public boolean drunkWalk() { return steer < 1 || weave > 0; }
    }
    /**
     * Every row has steer below 1, so drunkWalk holds at every level. Only levels 4 and 5 have
     * legsOneIn > 0 and so stumble.
     */
    public static final List<Legs> LEGS = List.of(
        new Legs( 1.540f, 0.450f,  4.95f, 1.10f, 0.044f, 1.21f, 0, 0, 0, 0f ),
        new Legs( 1.890f, 0.430f,  6.30f, 1.58f, 0.084f, 1.58f, 0, 0, 0, 0f ),
        new Legs( 2.700f, 0.320f, 10.00f, 3.00f, 0.150f, 2.20f, 0, 0, 0, 0f ),

        // stumbling and tripping from here on
        new Legs( 5.140f, 0.219f, 15.30f, 4.92f, 0.270f, 3.17f, 160, 15, 1800, 0.05f ),
        new Legs(11.400f, 0.145f, 22.00f, 7.80f, 0.430f, 4.30f,  60, 15,  900, 0.17f )
    );

    /** The trip chance while sprinting, in place of the level's `tripOneIn`. */
    public static final int SPRINT_TRIP_ONE_IN = 6;

    // Eyes: soft edges, double vision and blurred signs.
    public record Eyes(float softEdges, float doubleVision, float signBlur) {}
    public static final List<Eyes> EYES = List.of(
        new Eyes( 0.240f, 0.0f,    0.00f ),
        new Eyes( 0.315f, 0.0f,    0.00f ),
        new Eyes( 0.450f, 0.0040f, 0.35f ),
        new Eyes( 0.600f, 0.0099f, 0.77f ),
        new Eyes( 0.780f, 0.0185f, 1.00f )
    );

    // Ears: muffled sound and a heartbeat.
    public record Ears(float muffle, float heartbeat) {}
    public static final List<Ears> EARS = List.of(
        new Ears( 0.00f, 0.0f ),
        new Ears( 0.00f, 0.0f ),
        new Ears( 0.30f, 0.0f ),
        new Ears( 0.55f, 0.0f ),
        new Ears( 0.78f, 1.0f )
    );

    // Nod: how long a player stands still before the head nods, and the length of a nod cycle.
    public record Nod(int stillTicks, int cycleTicks) {
        public boolean any() { return stillTicks > 0; }
    }
    public static final List<Nod> NOD = List.of(
        new Nod(0, 0), new Nod(0, 0), new Nod(0, 0),
        new Nod(70, 150), new Nod(50, 110)
    );

    // Chat: `stage` is how far the words have turned; from `SLURRED` on, chat slurs.
    public record Chat(int stage) { public static final int SLURRED = 2; public boolean slurs() { return stage >= SLURRED; } }
    /**
     * Stage 2 onward slurs, so chat slurs from level 3.
     */
    public static final List<Chat> CHAT = List.of(
        new Chat(0),
        new Chat(1),
        new Chat(2),
        new Chat(3),
        new Chat(4)
    );

    // Rules: whether buffs still work, the rowdy swing chance, and whether the drinker is cut off.
    public record Rules(boolean buffs, int rowdySwingOneIn, boolean cutOff) {
        public boolean rowdy() { return rowdySwingOneIn > 0; }
    }
    /**
     * Levels 4 and 5 lose buffs, turn rowdy and are cut off.
     */
    public static final List<Rules> RULES = List.of(
        new Rules(true,  0, false),
        new Rules(true,  0, false),
        new Rules(true,  0, false),
        new Rules(false, 400, true),
        new Rules(false, 200, true)
    );
    // endregion

    /** One full level, every table's row for it. */
    public record Level(int level, Courage courage, Hiccups hiccups, Legs legs,
                        Eyes eyes, Ears ears, Nod nod, Chat chat, Rules rules) {}

    /**
     * Here steer is 1, weave 0 and legsOneIn 0, so the sober walk is neither drunk nor unsteady.
     */
    public static final Level SOBER = new Level(0,
        new Courage(0, 0), new Hiccups(0, 0, 0),
        new Legs(0, 1, 0, 0, 0, 0, 0, 0, 0, 0),
        new Eyes(0, 0, 0), new Ears(0, 0), new Nod(0, 0), new Chat(0), new Rules(true, 0, false));

    /**
     * Levels start at 1 and rows at 0. Every table needs a row for each level, or get throws.
     */
    private static Level level(int l) {
        int i = l - 1;
        return new Level(l, COURAGE.get(i), HICCUPS.get(i), LEGS.get(i), EYES.get(i),
                EARS.get(i), NOD.get(i), CHAT.get(i), RULES.get(i));
    }

    /**
     * These must stay below the tables: static fields initialise in order, and level() reads them.
     */
    public static final List<Level> LEVELS = List.of(level(1), level(2), level(3), level(4), level(5));

    private TipsyLevels() {}

    public static Level at(int level) {
        if (level <= 0) return SOBER;
        // Levels above the top are clamped to it, so level 7 reads level 5's row.
        return LEVELS.get(Math.min(level, LEVELS.size()) - 1);
    }

    /** The first level at which `does` comes true, or 0 if none does. */
    public static int first(Predicate<Level> does) {
        // Levels are tried in ascending order. For example, a cut-off test returns 4.
        for (Level l : LEVELS) if (does.test(l)) return l.level();
        return 0;
    }

    // region --- dump ------------------------------------------------------------------------

    /** One table by name, its rows, and how to read its row off a level. */
    public record Section(String name, List<? extends Record> rows,
                          Function<Level, ? extends Record> of) {}

    /**
     * Each name is paired with its table and the Level accessor for that same table.
     */
    public static List<Section> sections() {
        return List.of(
            new Section("courage", COURAGE, Level::courage),
            new Section("hiccups", HICCUPS, Level::hiccups),
            new Section("legs", LEGS, Level::legs),
            new Section("eyes", EYES, Level::eyes),
            new Section("ears", EARS, Level::ears),
            new Section("nod", NOD, Level::nod),
            new Section("chat", CHAT, Level::chat),
            new Section("rules", RULES, Level::rules));
    }
    // endregion
}
