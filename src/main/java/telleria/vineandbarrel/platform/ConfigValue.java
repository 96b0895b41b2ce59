package telleria.vineandbarrel.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * A config option, declared once in common code. A loader points it at its own
 * storage through {@link #bind}; until then the value lives here.
 */
public final class ConfigValue<T> {

	public enum Side { SERVER, CLIENT }

	/** Every option, registered as it is constructed. */
	private static final List<ConfigValue<?>> ALL = new ArrayList<>();

	private final Side side;
	private final String section;
	private final String name;
	private final String comment;
	private final T defaultValue;
	@Nullable private final T min;
	@Nullable private final T max;

	@Nullable private Supplier<T> getter;
	@Nullable private Consumer<T> setter;
	/** Backing value used before the loader binds real storage. */
	@Nullable private T unboundValue;
	/** A forced value, ahead of everything else. Null = no override. */
	@Nullable private T testValue;

	/** A name this option was saved under before, and how to translate the saved text
	 *  found there into this option's value. Null = no rename. */
	@Nullable private String formerName;
	@Nullable private Function<String, @Nullable String> fromFormer;

	/**
	 * Each declaration adds itself to ALL, so a factory call is enough to list an option in all().
	 * Nothing removes entries or checks for duplicate names.
	 */
	private ConfigValue(Side side, String section, String name, String comment, T defaultValue, @Nullable T min, @Nullable T max) {
		this.side = side;
		this.section = section;
		this.name = name;
		this.comment = comment;
		// A null default fails here. get() returns defaultValue as its last fallback, so it must
		// never be null.
		this.defaultValue = Objects.requireNonNull(defaultValue);
		this.min = min;
		this.max = max;
		ALL.add(this);
	}

	public static ConfigValue<Boolean> define(Side side, String section, String name, String comment, boolean defaultValue) {
		return new ConfigValue<>(side, section, name, comment, defaultValue, null, null);
	}

	public static ConfigValue<Integer> defineInRange(Side side, String section, String name, String comment, int defaultValue, int min, int max) {
		return new ConfigValue<>(side, section, name, comment, defaultValue, min, max);
	}

	public static ConfigValue<Double> defineInRange(Side side, String section, String name, String comment, double defaultValue, double min, double max) {
		return new ConfigValue<>(side, section, name, comment, defaultValue, min, max);
	}

	/** Declare that this option replaced an older field named {@code formerName}, and how
	 *  to carry the old saved value over; see {@link #savedText}. */
	public ConfigValue<T> formerly(String formerName, Function<String, @Nullable String> convert) {
		this.formerName = formerName;
		this.fromFormer = convert;
		return this;
	}

	/** The former name of this option, or null when it was never renamed. */
	@Nullable
	public String formerName() {
		return this.formerName;
	}

	/**
	 * The saved text for this option, or null to keep the default. Falls back to the
	 * former name, translated, when nothing is saved under the current name.
	 *
	 * @param savedByName looks a field name up in the saved config, or returns null if
	 *        it is absent
	 */
	@Nullable
	public String savedText(Function<String, @Nullable String> savedByName) {
		String own = savedByName.apply(this.name);
		// Text saved under the current name always wins. The former name is read only when nothing
		// is saved under the current name and both formerName and fromFormer are set.
		if (own != null || this.formerName == null || this.fromFormer == null) return own;
		String old = savedByName.apply(this.formerName);
		// The old text is trimmed before conversion. The converter may return null, which keeps
		// the default.
		return old == null ? null : this.fromFormer.apply(old.trim());
	}

	/** Every option declared so far. */
	public static List<ConfigValue<?>> all() {
		// A read-only view over ALL, not a copy. Options declared later also appear in it.
		return Collections.unmodifiableList(ALL);
	}

	/**
	 * Lookup order: test pin, then bound storage, then the unbound value, then the default.
	 */
	public T get() {
		if (this.testValue != null) return this.testValue;
		if (this.getter != null) return this.getter.get();
		return this.unboundValue != null ? this.unboundValue : this.defaultValue;
	}

	/**
	 * set() does not touch testValue, so get() keeps returning a pinned value after a set.
	 */
	public void set(T value) {
		if (this.setter != null) this.setter.accept(value);
		else this.unboundValue = value;
	}

	/** Pin (or with null, release) a value ahead of everything else. */
	public void setForTest(@Nullable T value) {
		this.testValue = value;
	}

	public T getDefault() {
		return this.defaultValue;
	}

	/** Point this declaration at loader storage. */
	public void bind(Supplier<T> getter, Consumer<T> setter) {
		// Binding does not copy unboundValue into the new storage. A value set before bind is
		// ignored from then on.
		this.getter = getter;
		this.setter = setter;
	}

	public Side side() { return this.side; }
	public String section() { return this.section; }
	public String name() { return this.name; }
	public String comment() { return this.comment; }
	@Nullable public T min() { return this.min; }
	@Nullable public T max() { return this.max; }

	@Override
	public String toString() {
		// Uses get(), so a test pin shows here too.
		return this.section + "." + this.name + "=" + get();
	}
}
