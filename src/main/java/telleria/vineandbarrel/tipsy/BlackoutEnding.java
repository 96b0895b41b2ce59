package telleria.vineandbarrel.tipsy;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Where you end up after a blackout. Each ending carries a draw weight, the pose you wake
 * in, how many lines the wake-up scene draws from, and the souvenirs you may find on you.
 */
public enum BlackoutEnding {

    /** Your own bed. */
    HOME(30, Pose.BED, 4,
            "minecraft:cornflower", "minecraft:bone", "minecraft:string", "minecraft:sweet_berries"),
    IN_THE_OPEN(20, Pose.GROUND, 4,
            "minecraft:stick", "minecraft:dandelion", "minecraft:poppy", "minecraft:brown_mushroom"),
    FARMYARD(20, Pose.GROUND, 4,
            "minecraft:feather", "minecraft:egg", "minecraft:white_wool", "minecraft:carrot",
            "minecraft:lead"),
    IN_THE_HAY(15, Pose.GROUND, 4,
            "minecraft:wheat", "minecraft:wheat_seeds", "vineandbarrel:barley_seeds"),
    TAVERN(10, Pose.GROUND, 4, "vineandbarrel:mug", "vineandbarrel:wine_glass"),
    SOMEONE_ELSES_BED(10, Pose.BED, 4,
            "minecraft:bread", "minecraft:potato", "minecraft:flower_pot"),
    ON_THE_ROOF(8, Pose.GROUND, 4, "minecraft:feather", "minecraft:stick", "minecraft:vine"),
    IN_A_BOAT(8, Pose.SEAT, 4, "minecraft:cod", "minecraft:kelp", "minecraft:lily_pad"),
    /** When there's no spot to be found - waking up where you fell. */
    RIGHT_HERE(0, Pose.GROUND, 4);

    /** Every ending but RIGHT_HERE. */
    public static final List<BlackoutEnding> COLLECTABLE = Arrays.stream(values())
            .filter(ending -> ending != RIGHT_HERE)
            .toList();

    /**
     * The collectable endings' weights total 121. The draw only uses COLLECTABLE, where each
     * weight must be above zero.
     */
    private final int weight;
    private final Pose pose;
    private final int lines;
    private final List<Identifier> souvenirs;

    public enum Pose {
        GROUND,
        BED,
        SEAT;

        public static Pose byId(int id) {
            // Poses are stored by ordinal, so the order of these constants is what saved values
            // mean. Anything out of range reads as GROUND.
            return id >= 0 && id < values().length ? values()[id] : GROUND;
        }
    }

    BlackoutEnding(int weight, Pose pose, int lines, String... souvenirs) {
        this.weight = weight;
        this.pose = pose;
        this.lines = lines;
        // Identifier.parse throws on a malformed id, which would fail while the enum loads.
        this.souvenirs = Arrays.stream(souvenirs).map(Identifier::parse).toList();
    }

    public String id() {
        // The id is the lowercase name, so IN_A_BOAT gives "in_a_boat". Memory and scenes store
        // this id, so renaming a constant leaves saved ids unmatched.
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<BlackoutEnding> byId(@Nullable String id) {
        // A null or unknown id gives an empty result.
        return Arrays.stream(values()).filter(ending -> ending.id().equals(id)).findFirst();
    }

    public int weight() {
        return weight;
    }

    public Pose pose() {
        return pose;
    }

    /** Whether this ending needs a spot under the open sky. */
    public boolean needsOpenSky() {
        return this == IN_THE_OPEN
                || this == FARMYARD
                || this == IN_THE_HAY
                || this == ON_THE_ROOF
                || this == IN_A_BOAT;
    }

    public int lineCount() {
        return lines;
    }

    /** The translation key of one of this ending's wake-up lines. */
    public String lineKey(int line) {
        // For example, "blackout.vineandbarrel.in_a_boat.3". With four lines the indexes run from
        // 0 to 3.
        return "blackout.vineandbarrel." + id() + "." + line;
    }

    public List<Identifier> souvenirs() {
        // The 27 collectable entries include feather and stick twice each, so the distinct pool
        // holds 25.
        if (this == RIGHT_HERE) {
            // Waking where you fell can turn up any other ending's souvenir.
            return COLLECTABLE.stream().flatMap(ending -> ending.souvenirs.stream()).distinct().toList();
        }
        return souvenirs;
    }

    /**
     * A random souvenir that exists in the item registry, or an empty stack when none was
     * found in as many tries as there are souvenirs.
     */
    public ItemStack souvenir(RandomSource random) {
        // RIGHT_HERE's pool is rebuilt on every call.
        List<Identifier> pool = souvenirs();

        // Draws with replacement, so a registered item can be missed. With two souvenirs of which
        // one is unregistered, an empty stack comes back one time in four.
        for (int tries = 0; tries < pool.size(); tries++) {
            Optional<Holder.Reference<Item>> item = BuiltInRegistries.ITEM.get(
                    pool.get(random.nextInt(pool.size())));
            if (item.isPresent()) return new ItemStack(item.get());
        }

        return ItemStack.EMPTY;
    }
}
