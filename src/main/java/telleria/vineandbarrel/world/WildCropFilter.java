package telleria.vineandbarrel.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * A wild crop rule, as read from a biome-modifier file: a biome filter and a
 * list of placed features to add to the biomes the filter accepts.
 *
 * <p>Besides allowed and denied biomes, the filter may carry a
 * {@code min_temperature} and a {@code max_temperature}, checked against the
 * biome's base temperature.
 */
public record WildCropFilter(
        Keys<Biome> allowedBiomes,
        Optional<Keys<Biome>> deniedBiomes,
        Optional<Float> minimumTemperature,
        Optional<Float> maximumTemperature,
        List<ResourceKey<PlacedFeature>> features,
        GenerationStep.Decoration step) {
    /** The wild crop files this mod ships. */
    public static final List<String> NAMES = List.of(
            "wild_grapes", "wild_grapes_extra", "wild_hops", "wild_hops_extra",
            "wild_barley", "wild_barley_extra", "wild_white_grapes", "wild_white_grapes_extra");

    /**
     * The folder and type match the biome-modifier files shipped in the jar; load reads them from
     * this folder.
     */
    public static final String FOLDER = "neoforge/biome_modifier";
    public static final String TYPE = "vineandbarrel:add_features_by_filter";

    public static Identifier file(String wildCropName) {
        // For "wild_hops" the path part is "neoforge/biome_modifier/wild_hops.json".
        return VineAndBarrel.id(FOLDER + "/" + wildCropName + ".json");
    }

    /**
     * A set of keys, written either as a tag or as a list of ids, the way
     * NeoForge's biome modifiers write them.
     */
    public record Keys<T>(Optional<TagKey<T>> tag, List<ResourceKey<T>> ids) {
        public static <T> Codec<Keys<T>> codec(ResourceKey<? extends Registry<T>> registry) {
            Codec<TagKey<T>> tag = TagKey.hashedCodec(registry);
            Codec<List<ResourceKey<T>>> ids = ExtraCodecs.compactListCodec(ResourceKey.codec(registry));
            // A "#"-prefixed string decodes as a tag, and a single id or a list decodes as ids. So
            // a decoded Keys has a tag or ids, never both. Encoding writes the tag when present,
            // otherwise the ids.
            return Codec.either(tag, ids).xmap(
                    either -> either.map(
                            tagged -> new Keys<>(Optional.of(tagged), List.of()),
                            listed -> new Keys<>(Optional.empty(), listed)),
                    keys -> keys.tag().map(Either::<TagKey<T>, List<ResourceKey<T>>>left)
                            .orElseGet(() -> Either.right(keys.ids())));
        }

        public boolean contains(Holder<T> thing) {
            // An unbound holder has no key, so it can only match through the tag; a list of keys
            // never contains null.
            return contains(thing::is, thing.unwrapKey().orElse(null));
        }

        public boolean contains(Predicate<TagKey<T>> isInTag, ResourceKey<T> key) {
            // The set holds a key if it is in the tag or in the id list.
            return tag.map(isInTag::test).orElse(false) || ids.contains(key);
        }
    }

    public static final Codec<WildCropFilter> CODEC = RecordCodecBuilder.create(builder -> builder.group(
            Keys.codec(Registries.BIOME).fieldOf("allowed_biomes").forGetter(WildCropFilter::allowedBiomes),
            Keys.codec(Registries.BIOME).optionalFieldOf("denied_biomes").forGetter(WildCropFilter::deniedBiomes),
            Codec.FLOAT.optionalFieldOf("min_temperature").forGetter(WildCropFilter::minimumTemperature),
            Codec.FLOAT.optionalFieldOf("max_temperature").forGetter(WildCropFilter::maximumTemperature),
            ExtraCodecs.compactListCodec(ResourceKey.codec(Registries.PLACED_FEATURE))
                    .fieldOf("features").forGetter(WildCropFilter::features),
            GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(WildCropFilter::step)
    ).apply(builder, WildCropFilter::new));

    /** Reads one of the crop files this mod ships. They are in the jar, so a missing or bad one is a broken build -- loudly. */
    public static WildCropFilter load(String wildCropName) {
        // The leading "/" makes the class resolve the path from the classpath root, not from this
        // class's package.
        String path = "/data/vineandbarrel/" + FOLDER + "/" + wildCropName + ".json";
        try (InputStream json = WildCropFilter.class.getResourceAsStream(path)) {
            // getResourceAsStream gives null, not an exception, when the file is absent.
            if (json == null)
                throw new IllegalStateException("Missing " + path);
            JsonElement element = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8));
            // Here a neoforge:none or foreign type counts as a broken build, not as a skip.
            return fromJson(element, path).orElseThrow(
                    () -> new IllegalStateException(path + " adds nothing"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The {@code type} of a biome-modifier file, without parsing the rest of it. */
    public static String typeOf(JsonElement element) {
        // A non-object or a missing type gives "", which fromJson logs and skips like any other
        // foreign type.
        return element.isJsonObject() && element.getAsJsonObject().has("type")
                ? element.getAsJsonObject().get("type").getAsString()
                : "";
    }

    /**
     * Parses a biome-modifier file. {@code neoforge:none} adds nothing; any
     * type other than {@link #TYPE} is logged and skipped, since it only works
     * on NeoForge.
     */
    public static Optional<WildCropFilter> fromJson(JsonElement element, String source) {
        String type = typeOf(element);
        // Returns without a warning, unlike other foreign types.
        if (type.equals("neoforge:none"))
            return Optional.empty();
        if (!type.equals(TYPE)) {
            VineAndBarrel.LOGGER.warn("{}: biome modifier type {} only works on NeoForge; no wild crops from it", source, type);
            return Optional.empty();
        }
        // A file of this type that does not parse fails at once, with its source named, instead of
        // being skipped.
        return Optional.of(CODEC.parse(JsonOps.INSTANCE, element)
                .getOrThrow(message -> new IllegalStateException(source + ": " + message)));
    }

    public boolean accepts(Holder<Biome> biome) {
        // Only the biome's base temperature is checked.
        return accepts(biome::is, biome.unwrapKey().orElse(null), biome.value().getBaseTemperature());
    }

    public boolean accepts(Predicate<TagKey<Biome>> isInTag, ResourceKey<Biome> key, float temperature) {
        // Denied wins over allowed. A missing denied set denies nothing.
        if (!allowedBiomes.contains(isInTag, key) || deniedBiomes.map(denied -> denied.contains(isInTag, key)).orElse(false))
            return false;
        // Both bounds are inclusive and each is optional. With min 0.5 and max 1.0, temperatures
        // 0.5 and 1.0 pass and 0.4 fails. If min is above max, no biome passes.
        if (!minimumTemperature.map(min -> temperature >= min).orElse(true))
            return false;
        if (!maximumTemperature.map(max -> temperature <= max).orElse(true))
            return false;
        return true;
    }
}
