// Stand-in for Minecraft's BlockStateParser: reads and writes "namespace:block[property=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.jspecify.annotations.Nullable;

public final class BlockStateParser {
    private BlockStateParser() {}

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, @Nullable CompoundTag nbt) {
    }

    /**
     * allowNbt is ignored and nbt is always null in this stub, so a trailing {...} is never read;
     * Minecraft's parser reads that block-entity tag when nbt is allowed.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String text, boolean allowNbt)
            throws CommandSyntaxException {
        String s = text.strip();
        int open = s.indexOf('[');
        String id = open < 0 ? s : s.substring(0, open);
        Identifier key = Identifier.tryParse(id);
        if (key == null) throw new CommandSyntaxException("Invalid block id '" + id + "' in " + text);
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, key))
                .orElseThrow(() -> new CommandSyntaxException("Unknown block '" + id + "'")).value();
        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> set = new LinkedHashMap<>();
        if (open >= 0) {
            if (!s.endsWith("]")) throw new CommandSyntaxException("Expected ']' in " + text);
            String body = s.substring(open + 1, s.length() - 1).strip();
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw new CommandSyntaxException("Expected property=value, got '" + pair + "'");
                Property<?> property = block.getStateDefinition().getProperty(kv[0].strip());
                if (property == null) throw new CommandSyntaxException("Unknown property '" + kv[0].strip() + "' of " + id);
                // A property written twice keeps its last value here; Minecraft's parser rejects
                // it as a duplicate property.
                state = with(state, property, kv[1].strip(), set);
            }
        }
        return new BlockResult(state, set, null);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value,
            Map<Property<?>, Comparable<?>> set) throws CommandSyntaxException {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) {
            throw new CommandSyntaxException("Invalid value '" + value + "' for property " + property.getName());
        }
        set.put(property, parsed.get());
        return state.setValue(property, parsed.get());
    }

    public static String serialize(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (state.getValues().isEmpty()) return id;
        return state.getValues().entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", id + "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
