// Stand-in for Minecraft's TagValueInput: a ValueInput over a CompoundTag; codecs read through registry-aware NBT ops.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, DynamicOps<Tag> ops, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.ops = ops;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, lookup.createSerializationContext(NbtOps.INSTANCE), tag);
    }

    public static ValueInput.ValueInputList create(ProblemReporter reporter, HolderLookup.Provider lookup, List<CompoundTag> tags) {
        DynamicOps<Tag> ops = lookup.createSerializationContext(NbtOps.INSTANCE);
        return new InputList(tags.stream().<ValueInput>map(t -> new TagValueInput(reporter, lookup, ops, t)).toList());
    }

    private <T> Optional<T> report(String key, DataResult<T> result) {
        if (result.isError()) {
            String message = result.error().map(e -> e.message()).orElse("?");
            reporter.report(() -> "Failed to read field '" + key + "': " + message);
        }
        // A failed decode gives empty here even when the codec has a partial value, whereas
        // Minecraft's TagValueInput reports the error and returns that partial value.
        return result.result();
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : report(key, codec.parse(ops, value));
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        Map<String, Tag> fields = new LinkedHashMap<>();
        for (String key : tag.keySet()) fields.put(key, tag.get(key));
        return report("<map>", codec.decode(ops, fields));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(child -> new TagValueInput(reporter, lookup, ops, child));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporter, lookup, ops, new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return tag.getList(key).map(this::children);
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new InputList(List.of()));
    }

    private ValueInputList children(ListTag list) {
        List<ValueInput> inputs = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            inputs.add(new TagValueInput(reporter, lookup, ops, list.getCompoundOrEmpty(i)));
        }
        return new InputList(inputs);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return tag.getByteOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return tag.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getString(key).orElse(fallback);
    }

    @Override
    public boolean isEmpty() {
        return tag.isEmpty();
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }

    private record InputList(List<ValueInput> inputs) implements ValueInputList {
        @Override
        public boolean isEmpty() {
            return inputs.isEmpty();
        }

        @Override
        public Stream<ValueInput> stream() {
            return inputs.stream();
        }

        @Override
        public Iterator<ValueInput> iterator() {
            return inputs.iterator();
        }
    }
}
