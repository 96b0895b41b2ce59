package telleria.vineandbarrel.watch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * The order scenes play in: stations in sequence, and branches offered alongside them.
 */
public record WatchPath(List<Station> stations, List<Branch> branches) {
	public static final String FILE = "path.json";
	/**
	 * A path with neither stations nor branches, and the identity for with() on either side.
	 */
	public static final WatchPath EMPTY = new WatchPath(List.of(), List.of());

	/**
	 * @param advancement the advancement tied to this station, if any
	 */
	public record Station(String verb, Identifier scene, Optional<Identifier> advancement, Optional<String> wiki) {
		public static final Codec<Station> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			Codec.STRING.fieldOf("verb").forGetter(Station::verb),
			Identifier.CODEC.fieldOf("scene").forGetter(Station::scene),
			Identifier.CODEC.optionalFieldOf("advancement").forGetter(Station::advancement),
			Codec.STRING.optionalFieldOf("wiki").forGetter(Station::wiki)
		).apply(inst, Station::new));
	}

	/**
	 * An extra scene offered after {@code after}, with an optional note, requirement and wiki page.
	 */
	public record Branch(Identifier after, Identifier scene, Optional<String> note, Optional<String> requires, Optional<String> wiki) {
		public static final Codec<Branch> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			Identifier.CODEC.fieldOf("after").forGetter(Branch::after),
			Identifier.CODEC.fieldOf("scene").forGetter(Branch::scene),
			Codec.STRING.optionalFieldOf("note").forGetter(Branch::note),
			Codec.STRING.optionalFieldOf("requires").forGetter(Branch::requires),
			Codec.STRING.optionalFieldOf("wiki").forGetter(Branch::wiki)
		).apply(inst, Branch::new));
	}

	public static final Codec<WatchPath> CODEC = RecordCodecBuilder.create(inst -> inst.group(
		Station.CODEC.listOf().optionalFieldOf("stations", List.of()).forGetter(WatchPath::stations),
		Branch.CODEC.listOf().optionalFieldOf("branches", List.of()).forGetter(WatchPath::branches)
	).apply(inst, WatchPath::new));

	/**
	 * Joins two paths: this path's stations unless it has none, and the branches of both.
	 */
	public WatchPath with(WatchPath other) {
		List<Branch> joined = new ArrayList<>(branches);
		joined.addAll(other.branches);
		// Stations aren't merged: this path's list wins if it has any. Branches keep both lists in
		// order, this path's first, and duplicates are kept.
		return new WatchPath(stations.isEmpty() ? other.stations : stations, List.copyOf(joined));
	}
}
