// Stand-in for Minecraft's ItemStackTemplate: only what this mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** An immutable recipe of a stack: item, count and component changes. */
public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    /** Same shape as ItemStack.CODEC: {id, count, components}. */
    public static final Codec<ItemStackTemplate> CODEC = ItemStack.CODEC.xmap(ItemStackTemplate::fromStack, ItemStackTemplate::create);
    /**
     * Sends the codec's JSON as one string, whereas Minecraft's stream codec writes the item,
     * count and components as binary fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.of(
            (buf, template) -> buf.writeUtf(CODEC.encodeStart(JsonOps.INSTANCE, template).getOrThrow().toString()),
            buf -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow());

    public ItemStackTemplate(Item item, int count) {
        this(item.builtInRegistryHolder(), count, DataComponentPatch.EMPTY);
    }

    private static ItemStackTemplate fromStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItemHolder(), stack.getCount(), stack.getComponentsPatch());
    }

    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}
