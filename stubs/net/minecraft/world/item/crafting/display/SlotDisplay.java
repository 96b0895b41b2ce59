// Stand-in for Minecraft's SlotDisplay: only what this mod calls.
package net.minecraft.world.item.crafting.display;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

/** What a recipe book slot shows: an item, a stack, a tag's items, or several of these. */
public sealed interface SlotDisplay
        permits SlotDisplay.Empty, SlotDisplay.ItemSlotDisplay, SlotDisplay.ItemStackSlotDisplay, SlotDisplay.TagSlotDisplay, SlotDisplay.Composite {
    /** Dispatched on "type": empty, item, item_stack, tag, composite. */
    Codec<SlotDisplay> CODEC = Codec.STRING.dispatch("type", SlotDisplay::typeName, SlotDisplay::codecOf);
    /** The CODEC's JSON as text. */
    StreamCodec<RegistryFriendlyByteBuf, SlotDisplay> STREAM_CODEC = StreamCodec.of(
            (buf, display) -> buf.writeUtf(CODEC.encodeStart(JsonOps.INSTANCE, display).getOrThrow().toString()),
            buf -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());

    String typeName();

    default boolean isEnabled(FeatureFlagSet enabledFeatures) {
        return true;
    }

    private static MapCodec<? extends SlotDisplay> codecOf(String type) {
        return switch (type) {
            case "item" -> Item.CODEC.fieldOf("item").xmap(ItemSlotDisplay::new, ItemSlotDisplay::item);
            case "item_stack" -> ItemStackTemplate.CODEC.fieldOf("stack").xmap(ItemStackSlotDisplay::new, ItemStackSlotDisplay::stack);
            case "tag" -> Identifier.CODEC.fieldOf("tag").xmap(
                    id -> new TagSlotDisplay(TagKey.create(Registries.ITEM, id)), display -> display.tag().location());
            case "composite" -> CODEC.listOf().fieldOf("contents").xmap(Composite::new, Composite::contents);
            // An unknown type name decodes as Empty here, where Minecraft's type registry fails
            // the decode.
            default -> Empty.CODEC;
        };
    }

    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();
        private static final MapCodec<Empty> CODEC = new MapCodec<>() {
            @Override
            public <T> DataResult<Empty> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(Empty.INSTANCE);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Empty input, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(out);
            }
        };

        private Empty() {
        }

        @Override
        public String typeName() {
            return "empty";
        }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        public ItemSlotDisplay(Item item) {
            this(item.builtInRegistryHolder());
        }

        @Override
        public String typeName() {
            return "item";
        }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override
        public String typeName() {
            return "item_stack";
        }
    }

    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
        @Override
        public String typeName() {
            return "tag";
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public String typeName() {
            return "composite";
        }
    }
}
