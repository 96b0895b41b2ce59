// Stand-in for Minecraft's NbtOps: DataFixerUpper's DynamicOps over NBT tags, so codecs read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag createNumeric(Number value) {
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createByte(byte value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createShort(short value) { return ShortTag.valueOf(value); }

    @Override
    public Tag createInt(int value) { return IntTag.valueOf(value); }

    @Override
    public Tag createLong(long value) { return LongTag.valueOf(value); }

    @Override
    public Tag createFloat(float value) { return FloatTag.valueOf(value); }

    @Override
    public Tag createDouble(double value) { return DoubleTag.valueOf(value); }

    @Override
    public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Always yields a ListTag; Minecraft's NbtOps turns a stream made only of bytes, ints or longs
     * into the matching array tag.
     */
    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(p -> tag.put(p.getFirst().asString().orElseThrow(
                () -> new IllegalArgumentException("Not a string key: " + p.getFirst())), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    /**
     * Only a ListTag streams here; Minecraft's NbtOps also streams its byte, int and long array
     * tags.
     */
    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag list ? DataResult.success(list.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag tag
                ? DataResult.success(tag.keySet().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), tag.get(k))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list instanceof EndTag) {
            ListTag result = new ListTag();
            result.add(value);
            return DataResult.success(result);
        }
        if (list instanceof ListTag l) {
            ListTag result = l.copy();
            result.add(value);
            return DataResult.success(result);
        }
        return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        if (key.asString().isEmpty()) {
            return DataResult.error(() -> "key is not a string: " + key, map);
        }
        CompoundTag result = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        result.put(key.asString().get(), value);
        return DataResult.success(result);
    }

    @Override
    public String toString() { return "NBT"; }
}
