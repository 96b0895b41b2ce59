// Stand-in for Minecraft's Ingredient: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import org.jspecify.annotations.Nullable;

/** Accepts stacks of some items: a list of items, or an item tag. */
public final class Ingredient implements Predicate<ItemStack> {
    /** "minecraft:apple", "#minecraft:logs" or a list of item ids. */
    public static final Codec<Ingredient> CODEC = Codec.either(Codec.STRING, Item.CODEC.listOf()).comapFlatMap(
            Ingredient::decode,
            ingredient -> ingredient.tag != null ? Either.left("#" + ingredient.tag.location())
                    : ingredient.items.size() == 1 ? Either.left(BuiltInRegistries.ITEM.getKey(ingredient.items.get(0).value()).toString())
                    : Either.right(ingredient.items));
    /** The CODEC's JSON as text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> buf.writeUtf(CODEC.encodeStart(JsonOps.INSTANCE, ingredient).getOrThrow().toString()),
            buf -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());

    private final List<Holder<Item>> items;
    private final @Nullable TagKey<Item> tag;

    private Ingredient(List<Holder<Item>> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    private static DataResult<Ingredient> decode(Either<String, List<Holder<Item>>> json) {
        if (json.right().isPresent()) {
            List<Holder<Item>> items = json.right().get();
            return items.isEmpty() ? DataResult.error(() -> "Empty ingredient") : DataResult.success(new Ingredient(List.copyOf(items), null));
        }
        String text = json.left().orElseThrow();
        if (text.startsWith("#")) {
            Identifier id = Identifier.tryParse(text.substring(1));
            return id == null ? DataResult.error(() -> "Bad tag " + text)
                    : DataResult.success(new Ingredient(List.of(), TagKey.create(Registries.ITEM, id)));
        }
        return Item.CODEC.parse(JsonOps.INSTANCE, new com.google.gson.JsonPrimitive(text))
                .map(item -> new Ingredient(List.of(item), null));
    }

    /** The accepted items; for a tag, the registered items in it. */
    public Stream<Holder<Item>> items() {
        if (tag != null) {
            return BuiltInRegistries.ITEM.listElements().filter(holder -> holder.is(tag)).map(holder -> (Holder<Item>) holder);
        }
        return items.stream();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (tag != null) {
            return stack.is(tag);
        }
        for (Holder<Item> item : items) {
            if (stack.is(item)) {
                return true;
            }
        }
        return false;
    }

    public SlotDisplay display() {
        if (tag != null) {
            return new SlotDisplay.TagSlotDisplay(tag);
        }
        return items.size() == 1 ? new SlotDisplay.ItemSlotDisplay(items.get(0))
                : new SlotDisplay.Composite(items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && items.equals(ingredient.items) && java.util.Objects.equals(tag, ingredient.tag);
    }

    @Override
    public int hashCode() {
        return items.hashCode() * 31 + java.util.Objects.hashCode(tag);
    }

    @Override
    public String toString() {
        return tag != null ? "#" + tag.location() : items.toString();
    }
}
