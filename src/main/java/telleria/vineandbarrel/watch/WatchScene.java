/*
 * Defines a watch-mode scene as immutable records decoded from JSON through Mojang codecs: the
 * top-level record holds layout, camera, unlock targets and an ordered list of steps, and each
 * step holds timed actions. Block states travel as strings through parseState and writeState.
 * Actions are polymorphic: the "type" key picks an ActionType constant, whose MapCodec decodes the
 * rest of the same object. requirementsMet reads the raw JsonElement rather than a decoded scene,
 * while totalTicks and each action's end() give the timing used to lay steps out.
 */
package telleria.vineandbarrel.watch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import telleria.vineandbarrel.platform.Services;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

// Watch mode scenes, as data. A scene is a tiny diorama of real blocks plus
// an ordered script of steps, each carrying its own timed actions.
//
// Figure actions share one shape — { type, id, ... } — so a second character
// is just a second `id`, not a related type.

public record WatchScene(String title, Holder<Item> icon, int width, int depth,
        Optional<BlockState> floor, List<Placed> blocks, View view,
        Opens opens, List<Identifier> also, List<Step> steps,
        List<Either<Holder<Item>, RecipePart>> needs, Optional<Identifier> recipe) {

    /** A state string like "minecraft:obsidian" or "minecraft:barrel[facing=south,open=true]". */
    public static final Codec<BlockState> BLOCK_STATE = Codec.STRING.comapFlatMap(
            WatchScene::parseState, WatchScene::writeState);

    /** An item reference: a literal item, or a part of a recipe. */
    public static final Codec<Either<Holder<Item>, RecipePart>> ITEM_REF = Codec.either(
            BuiltInRegistries.ITEM.holderByNameCodec(), RecipePart.CODEC);

    /**
     * Only title, icon, width, depth and steps are required; width and depth must be 1 to 7
     * inclusive, absent lists become empty lists, and absent view or opens fall back to
     * View.DEFAULT and Opens.NONE. The field order here must match the record's constructor
     * parameters, because apply passes the decoded values to WatchScene::new in this order.
     */
    public static final Codec<WatchScene> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("title").forGetter(WatchScene::title),
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("icon").forGetter(WatchScene::icon),
            ExtraCodecs.intRange(1, 7).fieldOf("width").forGetter(WatchScene::width),
            ExtraCodecs.intRange(1, 7).fieldOf("depth").forGetter(WatchScene::depth),
            BLOCK_STATE.optionalFieldOf("floor").forGetter(WatchScene::floor),
            Placed.CODEC.listOf().optionalFieldOf("blocks", List.of()).forGetter(WatchScene::blocks),
            View.CODEC.optionalFieldOf("view", View.DEFAULT).forGetter(WatchScene::view),
            Opens.CODEC.optionalFieldOf("opens", Opens.NONE).forGetter(WatchScene::opens),
            Identifier.CODEC.listOf().optionalFieldOf("also", List.of()).forGetter(WatchScene::also),
            Step.CODEC.listOf().fieldOf("steps").forGetter(WatchScene::steps),
            ITEM_REF.listOf().optionalFieldOf("needs", List.of()).forGetter(WatchScene::needs),
            Identifier.CODEC.optionalFieldOf("recipe").forGetter(WatchScene::recipe)
    ).apply(inst, WatchScene::new));

    /**
     * parseForBlock with false refuses NBT suffixes and accepts only a single block, not a block
     * tag. Its syntax exception becomes a DataResult error naming the offending text, so a bad
     * state fails the decode instead of throwing.
     */
    private static DataResult<BlockState> parseState(String text) {
        try {
            return DataResult.success(BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, text, false).blockState());
        } catch (CommandSyntaxException e) {
            return DataResult.error(() -> "Bad block state '" + text + "': " + e.getMessage());
        }
    }

    /**
     * serialize produces the same "namespace:block[prop=value,...]" form that parseState reads, so
     * encoding and decoding round-trip.
     */
    private static String writeState(BlockState state) {
        return BlockStateParser.serialize(state);
    }

    /**
     * Whether a scene file's `requires` gate is satisfied — the mods it needs
     * are loaded. Checked on the raw JsonElement.
     */
    public static boolean requirementsMet(JsonElement json) {
        // The pattern match makes a missing or non-array "requires" count as satisfied. Each
        // element is read with getAsString, so entries are expected to be JSON strings of mod ids.
        if (json.isJsonObject() && json.getAsJsonObject().get("requires") instanceof JsonArray mods) {
            for (JsonElement mod : mods) {
                // Stops at the first mod that is not loaded; an empty array falls through to true.
                if (!Services.PLATFORM.isModLoaded(mod.getAsString())) return false;
            }
        }
        return true;
    }

    /** Total ticks across all steps. */
    public int totalTicks() {
        // A plain sum of the step durations; for steps of 40, 60 and 20 ticks the total is 120.
        int total = 0;
        for (Step step : steps) total += step.ticks();
        return total;
    }

    /**
     * Camera placement: yaw is unbounded, pitch is limited to 5 to 80 and height to 1 to 6.
     */
    public record View(float yaw, float pitch, float height) {
        public static final View DEFAULT = new View(135f, 30f, 1.9f);

        /**
         * Each field defaults on its own, so {"pitch": 45} decodes to yaw 135, pitch 45, height
         * 1.9.
         */
        public static final Codec<View> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.FLOAT.optionalFieldOf("yaw", DEFAULT.yaw).forGetter(View::yaw),
                Codec.floatRange(5f, 80f).optionalFieldOf("pitch", DEFAULT.pitch).forGetter(View::pitch),
                Codec.floatRange(1f, 6f).optionalFieldOf("height", DEFAULT.height).forGetter(View::height)
        ).apply(inst, View::new));
    }

    /** What a scene opens: item selectors, block entries and JEI ids. */
    public record Opens(List<String> items, List<Entry> blocks, List<Identifier> jei) {
        /**
         * Shared empty instance used when a scene has no "opens" key.
         */
        public static final Opens NONE = new Opens(List.of(), List.of(), List.of());

        public static final Codec<Opens> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.listOf().optionalFieldOf("items", List.of()).forGetter(Opens::items),
                Entry.CODEC.listOf().optionalFieldOf("blocks", List.of()).forGetter(Opens::blocks),
                Identifier.CODEC.listOf().optionalFieldOf("jei", List.of()).forGetter(Opens::jei)
        ).apply(inst, Opens::new));
    }

    /** A block entry, optionally narrowed to specific property values. */
    public record Entry(Identifier block, Map<String, String> when, Optional<Boolean> heated, int step,
                        Optional<String> now) {
        /**
         * step must be at least 1 and defaults to 1; an absent when becomes an empty map, which
         * makes fits accept every state of the block.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Identifier.CODEC.fieldOf("block").forGetter(Entry::block),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("when", Map.of()).forGetter(Entry::when),
                Codec.BOOL.optionalFieldOf("heated").forGetter(Entry::heated),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("step", 1).forGetter(Entry::step),
                Codec.STRING.optionalFieldOf("now").forGetter(Entry::now)
        ).apply(inst, Entry::new));

        /**
         * Matches on the block's registry id first, then on each listed property. heated, step and
         * now are not consulted here.
         */
        public boolean fits(BlockState state) {
            if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(block)) return false;
            for (Map.Entry<String, String> property : when.entrySet()) {
                Property<?> p = state.getBlock().getStateDefinition().getProperty(property.getKey());
                // A property name the block lacks fails the match. Values are compared by their
                // serialized names, so when {"open": "true"} matches a barrel whose open property
                // is true, because getName returns "true".
                if (p == null || !valueName(state, p).equals(property.getValue())) return false;
            }
            return true;
        }

        /**
         * The type parameter ties getValue and getName to the same T, which a bare Property<?>
         * cannot do.
         */
        private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
            return property.getName(state.getValue(property));
        }
    }

    /** A static block for the scene's resting state. */
    public record Placed(BlockPos pos, BlockState block) {
        /**
         * Both fields are required; pos and block decode with the same codecs the block-changing
         * actions use.
         */
        public static final Codec<Placed> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Placed::pos),
                BLOCK_STATE.fieldOf("block").forGetter(Placed::block)
        ).apply(inst, Placed::new));
    }

    /**
     * One beat of the script: a caption shown for this step's ticks, with
     * actions that may begin partway in (`at`).
     */
    public record Step(String caption, int ticks, List<Action> actions, Optional<Anchor> anchor,
                       List<Either<Holder<Item>, RecipePart>> with, List<CaptionVariant> variants) {
        /**
         * ticks is required and limited to 1 to 1200, so every step lasts at least one tick.
         * Omitted actions, with and variants become empty lists.
         */
        public static final Codec<Step> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.fieldOf("caption").forGetter(Step::caption),
                ExtraCodecs.intRange(1, 1200).fieldOf("ticks").forGetter(Step::ticks),
                Action.CODEC.listOf().optionalFieldOf("actions", List.of()).forGetter(Step::actions),
                Anchor.CODEC.optionalFieldOf("anchor").forGetter(Step::anchor),
                ITEM_REF.listOf().optionalFieldOf("with", List.of()).forGetter(Step::with),
                CaptionVariant.CODEC.listOf().optionalFieldOf("variants", List.of()).forGetter(Step::variants)
        ).apply(inst, Step::new));

        /** The default caption followed by each variant's caption. */
        public List<String> captions() {
            // Index 0 is always the default caption and index i + 1 is variants[i], so the list
            // has one more entry than variants.
            List<String> all = new ArrayList<>();
            all.add(caption);
            variants.forEach(v -> all.add(v.caption()));
            return all;
        }
    }

    /** A caption used instead of the step's default when the item matches one of `items`. */
    public record CaptionVariant(Either<Holder<Item>, RecipePart> of, List<String> items, String caption) {
        /**
         * All three fields are required; of is resolved through ITEM_REF like a step's with
         * entries.
         */
        public static final Codec<CaptionVariant> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ITEM_REF.fieldOf("of").forGetter(CaptionVariant::of),
                // Ids or #tags.
                Codec.STRING.listOf().fieldOf("items").forGetter(CaptionVariant::items),
                Codec.STRING.fieldOf("caption").forGetter(CaptionVariant::caption)
        ).apply(inst, CaptionVariant::new));

        /** Whether the stack matches one of the item ids or #tags. */
        public boolean fits(ItemStack held) {
            // Returns on the first matching entry; an empty items list never matches.
            for (String ref : items) {
                if (ref.startsWith("#")) {
                    // The leading # is stripped before parsing; a tag id that fails to parse is
                    // skipped rather than treated as an error.
                    Identifier tag = Identifier.tryParse(ref.substring(1));
                    if (tag != null && held.is(TagKey.create(Registries.ITEM, tag))) return true;
                } else if (BuiltInRegistries.ITEM.getKey(held.getItem()).toString().equals(ref)) return true;
            }
            return false;
        }
    }

    /**
     * Where a step points: a fixed position, or one of the diorama's figures
     * by id. Encodes as the "brewer" figure when neither is set.
     */
    public record Anchor(Optional<Vec3> pos, Optional<String> figure) {
        /**
         * Decoding tries Vec3 first, so a three-number list such as [1, 2, 3] becomes a position
         * and any string becomes a figure id; exactly one side is then set. When encoding, a set
         * position wins over a figure.
         */
        public static final Codec<Anchor> CODEC = Codec.either(Vec3.CODEC, Codec.STRING)
                .xmap(either -> either.map(p -> new Anchor(Optional.of(p), Optional.empty()),
                              f -> new Anchor(Optional.empty(), Optional.of(f))),
                      a -> a.pos().map(Either::<Vec3, String>left)
                              .orElseGet(() -> Either.<Vec3, String>right(a.figure().orElse("brewer"))));
    }

    // ---------------------------------------------------------------- actions

    public sealed interface Action {
        /**
         * The "type" string selects an ActionType, and that constant's MapCodec reads the
         * remaining fields of the same JSON object. Encoding goes the other way through type(), so
         * each record must return the constant that holds its own codec.
         */
        Codec<Action> CODEC = ActionType.CODEC.dispatch("type", Action::type, ActionType::codec);

        /**
         * Tick offset from the start of the owning step; it is non-negative and 0 when omitted.
         */
        int at();

        ActionType type();

        /** The last tick this action runs to. */
        default int end() {
            // Actions without a duration start and finish on the same tick.
            return at();
        }
    }

    /**
     * drop defaults to true, so a place action lasts DROP_TICKS unless it sets "drop": false.
     */
    public record Place(int at, BlockPos pos, BlockState block, boolean drop) implements Action {
        /** Ticks a dropped block takes to land. */
        public static final int DROP_TICKS = 8;

        static final MapCodec<Place> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                BlockPos.CODEC.fieldOf("pos").forGetter(Place::pos),
                BLOCK_STATE.fieldOf("block").forGetter(Place::block),
                Codec.BOOL.optionalFieldOf("drop", true).forGetter(Place::drop)
        ).apply(inst, Place::new));

        @Override
        public ActionType type() {
            return ActionType.PLACE;
        }

        @Override
        public int end() {
            // An action at 10 that drops ends at 18; one that does not drop ends at 10.
            return drop ? at + DROP_TICKS : at;
        }
    }

    /** Replaces the block at pos outright. */
    public record SetBlock(int at, BlockPos pos, BlockState block) implements Action {
        /**
         * Both pos and block are required; unlike Place, this action has no drop flag and so no
         * duration.
         */
        static final MapCodec<SetBlock> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                BlockPos.CODEC.fieldOf("pos").forGetter(SetBlock::pos),
                BLOCK_STATE.fieldOf("block").forGetter(SetBlock::block)
        ).apply(inst, SetBlock::new));

        @Override
        public ActionType type() {
            return ActionType.SET_BLOCK;
        }
    }

    /** The same block with changed property values. */
    public record SetProperties(int at, BlockPos pos, Map<String, String> properties)
            implements Action {
        /**
         * Names and values stay raw strings at decode time. They are resolved against the actual
         * block only in applyTo, so unknown names still decode.
         */
        static final MapCodec<SetProperties> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                BlockPos.CODEC.fieldOf("pos").forGetter(SetProperties::pos),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("properties")
                        .forGetter(SetProperties::properties)
        ).apply(inst, SetProperties::new));

        @Override
        public ActionType type() {
            return ActionType.SET_PROPERTIES;
        }

        /** The block's state with these values applied; unknown properties or values leave it as-is. */
        public BlockState applyTo(BlockState state) {
            // Each entry sets a different property, so the map's iteration order does not change
            // the resulting state.
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(entry.getKey());
                // A name the block lacks is skipped, so the remaining entries still apply.
                if (property != null) state = withValue(state, property, entry.getValue());
            }
            return state;
        }

        private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property,
                                                                      String value) {
            // The string is parsed by the property itself, so values use its serialized names,
            // such as "south" for facing. An unparsable value returns the state unchanged.
            return property.getValue(value)
                    .map(v -> state.setValue(property, v))
                    .orElse(state);
        }
    }

    /** A barrel's contents: the recipe, servings, stage and how far through it is. */
    public record Barrel(int at, BlockPos pos, Identifier recipe, int servings, String stage, float progress) implements Action {
        /**
         * servings is limited to 0 to 64, stage must pass validStage, and progress must be between
         * 0 and 1, defaulting to 0.
         */
        static final MapCodec<Barrel> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                BlockPos.CODEC.fieldOf("pos").forGetter(Barrel::pos),
                Identifier.CODEC.fieldOf("recipe").forGetter(Barrel::recipe),
                ExtraCodecs.intRange(0, 64).fieldOf("servings").forGetter(Barrel::servings),
                Codec.STRING.validate(WatchScene::validStage).fieldOf("stage").forGetter(Barrel::stage),
                Codec.floatRange(0f, 1f).optionalFieldOf("progress", 0f).forGetter(Barrel::progress)
        ).apply(inst, Barrel::new));

        @Override
        public ActionType type() {
            return ActionType.BARREL;
        }
    }

    /** A kettle's contents: the recipe and servings. */
    public record Kettle(int at, BlockPos pos, Identifier recipe, int servings) implements Action {
        /**
         * Same position, recipe and servings rules as Barrel, but without a stage or progress.
         */
        static final MapCodec<Kettle> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                BlockPos.CODEC.fieldOf("pos").forGetter(Kettle::pos),
                Identifier.CODEC.fieldOf("recipe").forGetter(Kettle::recipe),
                ExtraCodecs.intRange(0, 64).fieldOf("servings").forGetter(Kettle::servings)
        ).apply(inst, Kettle::new));

        @Override
        public ActionType type() {
            return ActionType.KETTLE;
        }
    }

    /**
     * Case-sensitive exact match, so "Aged" is rejected along with any other name.
     */
    private static DataResult<String> validStage(String stage) {
        return switch (stage) {
            case "fermenting", "young", "aged" -> DataResult.success(stage);
            default -> DataResult.error(() -> "Unknown barrel stage '" + stage + "' (fermenting, young or aged)");
        };
    }

    /** A recipe plus which part of it. */
    public record RecipePart(Identifier recipe, String part) {
        /**
         * Both fields are required. Within ITEM_REF this is the fallback after the item-id codec,
         * so a JSON object with recipe and part decodes here, while a string that is not a known
         * item fails both sides.
         */
        public static final Codec<RecipePart> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Identifier.CODEC.fieldOf("recipe").forGetter(RecipePart::recipe),
                Codec.STRING.fieldOf("part").forGetter(RecipePart::part)
        ).apply(inst, RecipePart::new));
    }

    /** Particles emitted around pos for the given ticks. */
    public record Particles(int at, int ticks, ParticleOptions particle, Vec3 pos,
                            Vec3 spread, Vec3 velocity, float rate,
                            Optional<Either<Holder<Item>, RecipePart>> colorOf) implements Action {
        /**
         * ticks must be at least 1; spread and velocity default to zero vectors and rate to 1,
         * capped at 20. ParticleTypes.CODEC also reads any parameters that the chosen particle
         * type needs.
         */
        static final MapCodec<Particles> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(Particles::ticks),
                ParticleTypes.CODEC.fieldOf("particle").forGetter(Particles::particle),
                Vec3.CODEC.fieldOf("pos").forGetter(Particles::pos),
                Vec3.CODEC.optionalFieldOf("spread", Vec3.ZERO).forGetter(Particles::spread),
                Vec3.CODEC.optionalFieldOf("velocity", Vec3.ZERO).forGetter(Particles::velocity),
                Codec.floatRange(0f, 20f).optionalFieldOf("rate", 1f).forGetter(Particles::rate),
                ITEM_REF.optionalFieldOf("color_of").forGetter(Particles::colorOf)
        ).apply(inst, Particles::new));

        @Override
        public ActionType type() {
            return ActionType.PARTICLES;
        }

        @Override
        public int end() {
            // Particles starting at 5 for 20 ticks end at 25.
            return at + ticks;
        }
    }

    /** A sound played at pos. */
    public record Sound(int at, Identifier sound, Vec3 pos, float volume, float pitch) implements Action {
        /**
         * The sound id is not checked against any registry here. volume and pitch are unbounded
         * floats defaulting to 1, and pos defaults to the origin.
         */
        static final MapCodec<Sound> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                Identifier.CODEC.fieldOf("sound").forGetter(Sound::sound),
                Vec3.CODEC.optionalFieldOf("pos", Vec3.ZERO).forGetter(Sound::pos),
                Codec.FLOAT.optionalFieldOf("volume", 1f).forGetter(Sound::volume),
                Codec.FLOAT.optionalFieldOf("pitch", 1f).forGetter(Sound::pitch)
        ).apply(inst, Sound::new));

        @Override
        public ActionType type() {
            return ActionType.SOUND;
        }
    }

    /** A pointer shown at pos for the given ticks. */
    public record Pointer(int at, int ticks, Vec3 pos) implements Action {
        /**
         * Both ticks, which must be at least 1, and pos are required.
         */
        static final MapCodec<Pointer> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(Pointer::ticks),
                Vec3.CODEC.fieldOf("pos").forGetter(Pointer::pos)
        ).apply(inst, Pointer::new));

        @Override
        public ActionType type() {
            return ActionType.POINTER;
        }

        @Override
        public int end() {
            // Lasts ticks past its start, the same way Particles does.
            return at + ticks;
        }
    }

    /** Days of time compressed into the given ticks, optionally taken from a recipe part. */
    public record Timelapse(int at, int ticks, float days, Optional<RecipePart> daysOf) implements Action {
        /**
         * days ranges over 0.25 to 30 and defaults to 1; days_of may be given alongside it, and
         * this codec does not choose between the two.
         */
        static final MapCodec<Timelapse> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(),
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(Timelapse::ticks),
                Codec.floatRange(0.25f, 30f).optionalFieldOf("days", 1f).forGetter(Timelapse::days),
                RecipePart.CODEC.optionalFieldOf("days_of").forGetter(Timelapse::daysOf)
        ).apply(inst, Timelapse::new));

        @Override
        public ActionType type() {
            return ActionType.TIMELAPSE;
        }

        @Override
        public int end() {
            return at + ticks;
        }
    }

    /** An action performed by the diorama figure named by `id`. */
    public sealed interface FigureAction extends Action permits Figure, Hold, Swing, Drink, Look {
        /**
         * Left out in JSON, the id becomes "brewer" through figureId, so every id-less figure
         * action targets the same figure.
         */
        String id();
    }

    /** A figure that appears at `at`, moves to `pos` and faces `yaw`, taking `ticks` to arrive. */
    public record Figure(int at, String id, Vec3 pos, float yaw, int ticks, String skin)
            implements FigureAction {
        /**
         * ticks may be 0, its default, in which case end() equals at and the figure arrives at
         * once; skin defaults to "viewer" and must pass validSkin.
         */
        static final MapCodec<Figure> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(), figureId(),
                Vec3.CODEC.fieldOf("pos").forGetter(Figure::pos),
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(Figure::yaw),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("ticks", 0).forGetter(Figure::ticks),
                // "viewer" or "default".
                Codec.STRING.validate(WatchScene::validSkin)
                        .optionalFieldOf("skin", "viewer").forGetter(Figure::skin)
        ).apply(inst, Figure::new));

        @Override
        public ActionType type() {
            return ActionType.FIGURE;
        }

        @Override
        public int end() {
            // A figure appearing at 10 with ticks 15 finishes moving at 25.
            return at + ticks;
        }
    }

    /** The figure holds an item, resolved like a step's `with`. */
    public record Hold(int at, String id, Either<Holder<Item>, RecipePart> item) implements FigureAction {
        /**
         * item is required and uses the same item-or-recipe-part form as ITEM_REF elsewhere.
         */
        static final MapCodec<Hold> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(), figureId(),
                ITEM_REF.fieldOf("item").forGetter(Hold::item)
        ).apply(inst, Hold::new));

        @Override
        public ActionType type() {
            return ActionType.HOLD;
        }
    }

    /** The figure swings its arm once. */
    public record Swing(int at, String id) implements FigureAction {
        /**
         * Carries only the start tick and the figure id, so it uses the default instantaneous
         * end().
         */
        static final MapCodec<Swing> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(), figureId()
        ).apply(inst, Swing::new));

        @Override
        public ActionType type() {
            return ActionType.SWING;
        }
    }

    /** The figure turns toward pos. */
    public record Look(int at, String id, Vec3 pos) implements FigureAction {
        /**
         * pos is required; like Swing and Hold, this action has no duration.
         */
        static final MapCodec<Look> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(), figureId(),
                Vec3.CODEC.fieldOf("pos").forGetter(Look::pos)
        ).apply(inst, Look::new));

        @Override
        public ActionType type() {
            return ActionType.LOOK;
        }
    }

    /**
     * Exact, case-sensitive check against the two skins the figure codec accepts.
     */
    private static DataResult<String> validSkin(String skin) {
        return skin.equals("viewer") || skin.equals("default")
                ? DataResult.success(skin)
                : DataResult.error(() -> "Unknown skin '" + skin + "' (viewer or default)");
    }

    /** The figure drinks over the given ticks. */
    public record Drink(int at, String id, int ticks) implements FigureAction {
        /**
         * ticks must be at least 1 and defaults to 32, so an action at 0 with no ticks ends at 32.
         */
        static final MapCodec<Drink> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                atField(), figureId(),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("ticks", 32).forGetter(Drink::ticks)
        ).apply(inst, Drink::new));

        @Override
        public ActionType type() {
            return ActionType.DRINK;
        }

        @Override
        public int end() {
            return at + ticks;
        }
    }

    /**
     * Each constant pairs the JSON "type" value with the MapCodec for its record; adding an action
     * needs both a constant here and a matching type() in the record.
     */
    public enum ActionType implements StringRepresentable {
        PLACE("place", Place.CODEC),
        SET_BLOCK("set_block", SetBlock.CODEC),
        SET_PROPERTIES("set_properties", SetProperties.CODEC),
        BARREL("barrel", Barrel.CODEC),
        KETTLE("kettle", Kettle.CODEC),
        PARTICLES("particles", Particles.CODEC),
        SOUND("sound", Sound.CODEC),
        POINTER("pointer", Pointer.CODEC),
        TIMELAPSE("timelapse", Timelapse.CODEC),
        FIGURE("figure", Figure.CODEC),
        HOLD("hold", Hold.CODEC),
        SWING("swing", Swing.CODEC),
        LOOK("look", Look.CODEC),
        DRINK("drink", Drink.CODEC);

        /**
         * Decodes by getSerializedName, so "set_block" picks SET_BLOCK and an unknown name fails
         * the decode.
         */
        static final Codec<ActionType> CODEC = StringRepresentable.fromEnum(ActionType::values);

        private final String name;
        private final MapCodec<? extends Action> codec;

        ActionType(String name, MapCodec<? extends Action> codec) {
            this.name = name;
            this.codec = codec;
        }

        MapCodec<? extends Action> codec() {
            return codec;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Generic so every action codec can share one "at" field whose getter is Action::at; it is
     * optional, defaults to 0 and rejects negatives.
     */
    private static <A extends Action> RecordCodecBuilder<A, Integer> atField() {
        return ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("at", 0).forGetter(Action::at);
    }

    /** The figure id, "brewer" when left out. */
    private static <A extends FigureAction> RecordCodecBuilder<A, String> figureId() {
        // This uses the same "brewer" id that Anchor writes when it has neither a position nor a
        // figure.
        return Codec.STRING.optionalFieldOf("id", "brewer").forGetter(FigureAction::id);
    }

}
