package telleria.vineandbarrel.fabric;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import telleria.vineandbarrel.VineAndBarrel;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.crafting.RecipeBookCategory;

import org.jspecify.annotations.Nullable;

/**
 * Fabric side of the brewing recipe book: its book type, the categories search includes, the saved
 * settings and the payload that syncs them.
 */
public final class FabricRecipeBook {

    /** Name of the brewing {@link RecipeBookType} constant. */
    public static final String BREWING = "VINEANDBARREL_BREWING";

    /**
     * Volatile and replaced only by an immutable copy, so readers see either the old or the new
     * whole list. Empty until set.
     */
    private static volatile List<RecipeBookCategory> searchIncluded = List.of();

    private FabricRecipeBook() {}

    public static RecipeBookType brewingType() {
        // valueOf throws IllegalArgumentException until the BREWING constant exists in
        // RecipeBookType.
        return RecipeBookType.valueOf(BREWING);
    }

    /** The recipe book categories that search includes. */
    public static List<RecipeBookCategory> searchIncluded() {
        return searchIncluded;
    }

    public static void setSearchIncluded(List<RecipeBookCategory> categories) {
        // The copy detaches the list from later changes by the caller and rejects null elements.
        searchIncluded = List.copyOf(categories);
    }

    /**
     * The brewing settings added to {@link RecipeBookSettings}, saved with the player's recipe book.
     */
    public interface BrewingSettings {
        /**
         * Null while nothing has been set for brewing.
         */
        RecipeBookSettings.@Nullable TypeSettings vineandbarrel$knownBrewing();

        void vineandbarrel$setBrewing(RecipeBookSettings.@Nullable TypeSettings settings);

        /**
         * Falls back to DEFAULT so callers never see null.
         */
        default RecipeBookSettings.TypeSettings vineandbarrel$brewing() {
            RecipeBookSettings.TypeSettings known = vineandbarrel$knownBrewing();
            return known != null ? known : RecipeBookSettings.TypeSettings.DEFAULT;
        }
    }

    private static BrewingSettings brewing(RecipeBookSettings settings) {
        // Cast through Object because RecipeBookSettings does not declare BrewingSettings in
        // source. It throws ClassCastException unless the object implements it at run time.
        return (BrewingSettings) (Object) settings;
    }

    /** Saved under its own keys next to vanilla's. */
    private static final MapCodec<RecipeBookSettings.TypeSettings> BREWING_MAP_CODEC =
            RecordCodecBuilder.mapCodec(builder -> builder.group(
                    Codec.BOOL.optionalFieldOf("isVineandbarrelBrewingGuiOpen", false)
                            .forGetter(RecipeBookSettings.TypeSettings::open),
                    Codec.BOOL.optionalFieldOf("isVineandbarrelBrewingFilteringCraftable", false)
                            .forGetter(RecipeBookSettings.TypeSettings::filtering)
            ).apply(builder, RecipeBookSettings.TypeSettings::new));

    /**
     * Wraps vanilla's settings codec so the brewing settings are read and written alongside it.
     */
    public static MapCodec<RecipeBookSettings> withBrewing(MapCodec<RecipeBookSettings> vanilla) {
        // On decode the brewing half is stored into the vanilla settings object, and that same
        // object is returned. On encode, unset brewing settings are written as DEFAULT. Missing
        // keys read as closed and not filtering.
        return Codec.mapPair(vanilla, BREWING_MAP_CODEC).xmap(
                pair -> {
                    brewing(pair.getFirst()).vineandbarrel$setBrewing(pair.getSecond());
                    return pair.getFirst();
                },
                settings -> Pair.of(settings, brewing(settings).vineandbarrel$brewing()));
    }

    /**
     * A player's saved brewing book settings, sent to their client on join.
     *
     * @param open whether the brewing book is open
     * @param filtering whether the brewing book shows only craftable recipes
     */
    public record Payload(boolean open, boolean filtering) implements CustomPacketPayload {

        public static final Type<Payload> TYPE = new Type<>(VineAndBarrel.id("brewing_book_settings"));

        /** Reuses vanilla's stream codec for the same pair. */
        public static final StreamCodec<ByteBuf, Payload> CODEC =
                RecipeBookSettings.TypeSettings.STREAM_CODEC
                        .map(settings -> new Payload(settings.open(), settings.filtering()),
                                payload -> new RecipeBookSettings.TypeSettings(payload.open(), payload.filtering()));

        @Override
        public Type<Payload> type() {
            return TYPE;
        }

        public void applyTo(RecipeBookSettings settings) {
            // Replaces any stored brewing settings with this pair.
            brewing(settings).vineandbarrel$setBrewing(new RecipeBookSettings.TypeSettings(open, filtering));
        }
    }

    /**
     * Registers the payload and sends each joining player their saved brewing settings.
     */
    static void register() {
        // Registered before the join listener so the payload type is known when it is first sent.
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);
        ServerPlayConnectionEvents.JOIN.register((listener, sender, server) -> {
            // Clients that cannot receive the payload join without it.
            if (ServerPlayNetworking.canSend(listener, Payload.TYPE)) {
                RecipeBookSettings.TypeSettings saved = brewing(listener.player.getRecipeBook().getBookSettings())
                        .vineandbarrel$brewing();
                sender.sendPacket(new Payload(saved.open(), saved.filtering()));
            }
        });
    }
}
