// Stand-in for Minecraft's RecipeBookSettings: only what this mod calls.
package net.minecraft.stats;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.inventory.RecipeBookType;
import org.jspecify.annotations.Nullable;

/**
 * Whether each recipe book type is open and filtering. Implements the mod's BrewingSettings with the
 * field its RecipeBookSettingsMixin adds (the stand-in applies no mixins).
 */
public class RecipeBookSettings implements telleria.vineandbarrel.fabric.FabricRecipeBook.BrewingSettings {
    /** "<type>_open" and "<type>_filtering" booleans per type, e.g. "furnace_open"; missing ones are false. */
    public static final MapCodec<RecipeBookSettings> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<RecipeBookSettings> decode(DynamicOps<T> ops, Map<String, T> input) {
            RecipeBookSettings settings = new RecipeBookSettings();
            for (RecipeBookType type : RecipeBookType.values()) {
                String name = type.name().toLowerCase(Locale.ROOT);
                boolean open = flag(ops, input.get(name + "_open"));
                boolean filtering = flag(ops, input.get(name + "_filtering"));
                settings.updateSettings(type, state -> new TypeSettings(open, filtering));
            }
            return DataResult.success(settings);
        }

        private static <T> boolean flag(DynamicOps<T> ops, T value) {
            return value != null && ops.getBooleanValue(value).result().orElse(false);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(RecipeBookSettings settings, DynamicOps<T> ops, Map<String, T> out) {
            // Minecraft's codec uses fixed keys such as isGuiOpen and isFurnaceFilteringCraftable,
            // and only for its four vanilla types; here every enum value, the brewing one
            // included, is written and read.
            for (RecipeBookType type : RecipeBookType.values()) {
                String name = type.name().toLowerCase(Locale.ROOT);
                TypeSettings state = settings.getSettings(type);
                out.put(name + "_open", ops.createBoolean(state.open()));
                out.put(name + "_filtering", ops.createBoolean(state.filtering()));
            }
            return DataResult.success(out);
        }
    };

    private final Map<RecipeBookType, TypeSettings> states = new EnumMap<>(RecipeBookType.class);
    private @Nullable TypeSettings vineandbarrel$brewing;

    public RecipeBookSettings() {
    }

    @Override
    public @Nullable TypeSettings vineandbarrel$knownBrewing() {
        return vineandbarrel$brewing;
    }

    @Override
    public void vineandbarrel$setBrewing(@Nullable TypeSettings settings) {
        vineandbarrel$brewing = settings;
    }

    /** The brewing type's settings are the mixin's field, as it routes them. */
    private TypeSettings getSettings(RecipeBookType type) {
        if (type == RecipeBookType.VINEANDBARREL_BREWING) return vineandbarrel$brewing();
        return states.getOrDefault(type, TypeSettings.DEFAULT);
    }

    private void updateSettings(RecipeBookType type, UnaryOperator<TypeSettings> update) {
        if (type == RecipeBookType.VINEANDBARREL_BREWING) vineandbarrel$brewing = update.apply(vineandbarrel$brewing());
        else states.put(type, update.apply(getSettings(type)));
    }

    public boolean isOpen(RecipeBookType type) {
        return getSettings(type).open();
    }

    public void setOpen(RecipeBookType type, boolean open) {
        updateSettings(type, state -> new TypeSettings(open, state.filtering()));
    }

    public boolean isFiltering(RecipeBookType type) {
        return getSettings(type).filtering();
    }

    public void setFiltering(RecipeBookType type, boolean filtering) {
        updateSettings(type, state -> new TypeSettings(state.open(), filtering));
    }

    public RecipeBookSettings copy() {
        RecipeBookSettings copy = new RecipeBookSettings();
        copy.replaceFrom(this);
        return copy;
    }

    public void replaceFrom(RecipeBookSettings other) {
        states.clear();
        states.putAll(other.states);
        if (other.vineandbarrel$brewing != null) vineandbarrel$brewing = other.vineandbarrel$brewing;
    }

    /** One type's two flags. */
    public record TypeSettings(boolean open, boolean filtering) {
        public static final TypeSettings DEFAULT = new TypeSettings(false, false);
        public static final StreamCodec<ByteBuf, TypeSettings> STREAM_CODEC = StreamCodec.of(
                (buf, settings) -> {
                    buf.writeBoolean(settings.open());
                    buf.writeBoolean(settings.filtering());
                },
                buf -> new TypeSettings(buf.readBoolean(), buf.readBoolean()));
    }
}
