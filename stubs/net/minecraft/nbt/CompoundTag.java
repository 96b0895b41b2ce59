// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags, with the typed getters this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keeps insertion order, so keySet and toString list keys in the order they were put;
        // Minecraft's uses a HashMap with no set order.
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Set<String> keySet() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public @Nullable Tag get(String key) { return tags.get(key); }

    /**
     * Accepts a null tag, unlike Minecraft's put, which throws IllegalArgumentException.
     */
    public @Nullable Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void remove(String key) { tags.remove(key); }

    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }

    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }

    public void putShort(String key, short value) { put(key, ShortTag.valueOf(value)); }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }

    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }

    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    private Optional<Number> number(String key) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : t.asNumber();
    }

    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }

    public Optional<Byte> getByte(String key) { return number(key).map(Number::byteValue); }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }

    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }

    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }

    public Optional<String> getString(String key) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : t.asString();
    }

    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }

    public byte getByteOr(String key, byte fallback) { return getByte(key).orElse(fallback); }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }

    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }

    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }

    public @Nullable String getStringOr(String key, @Nullable String fallback) { return getString(key).orElse(fallback); }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (BARE_KEY.matcher(e.getKey()).matches() ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
