// Stand-in only (no Minecraft class): loads data/<ns>/loot_table/**.json from the class path, keeps the tables, and reads vanilla loot JSON.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.NestedLootTable;
import net.minecraft.world.level.storage.loot.entries.UniformContainerBase;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LootDataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootDataLoader");
    private static final Map<ResourceKey<LootTable>, LootTable> TABLES = new LinkedHashMap<>();

    private LootDataLoader() {
    }

    /**
     * Loads every {@code data/<ns>/loot_table/**.json} on the class path, gives each vanilla table of
     * {@link BuiltInLootTables} a placeholder when no data defines it, lets {@code modifier} edit each
     * builder (the launcher passes Fabric's LootTableEvents.MODIFY here), and keeps the result.
     */
    public static Map<ResourceKey<LootTable>, LootTable> load(@Nullable BiConsumer<ResourceKey<LootTable>, LootTable.Builder> modifier) {
        Map<ResourceKey<LootTable>, LootTable.Builder> builders = new LinkedHashMap<>();
        scanData("loot_table").forEach((id, json) -> {
            try {
                if (conditionsMet(json.getAsJsonObject())) {
                    builders.put(ResourceKey.create(Registries.LOOT_TABLE, id), tableBuilder(json.getAsJsonObject()));
                }
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse loot table {}: {}", id, e.toString());
            }
        });
        for (ResourceKey<LootTable> key : BuiltInLootTables.ALL) {
            builders.computeIfAbsent(key, k -> vanillaPlaceholder());
        }
        TABLES.clear();
        builders.forEach((key, builder) -> {
            if (modifier != null) modifier.accept(key, builder);
            TABLES.put(key, builder.build());
        });
        return Map.copyOf(TABLES);
    }

    /** The loaded table, or {@link LootTable#EMPTY}. */
    public static LootTable get(@Nullable ResourceKey<LootTable> key) {
        LootTable table = key == null ? null : TABLES.get(key);
        return table != null ? table : LootTable.EMPTY;
    }

    public static Map<ResourceKey<LootTable>, LootTable> tables() {
        return Map.copyOf(TABLES);
    }

    /** A vanilla house chest's own loot is not here; one pool of bread stands in for it. */
    private static LootTable.Builder vanillaPlaceholder() {
        LootTable.Builder builder = LootTable.lootTable();
        Identifier bread = Identifier.withDefaultNamespace("bread");
        if (BuiltInRegistries.ITEM.containsKey(bread)) {
            builder.withPool(LootPool.lootPool().setRolls(ContextIntProviders.between(1, 3))
                    .add(LootItem.lootTableItem(BuiltInRegistries.ITEM.getValue(bread))));
        }
        return builder;
    }

    // --- class path scanning ---------------------------------------------------------------

    /** Every {@code data/<ns>/<folder>/**.json} on the class path, keyed {@code ns:path} without ".json". */
    public static Map<Identifier, JsonElement> scanData(String folder) {
        Map<Identifier, JsonElement> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String rel = dir.relativize(file).toString().replace('\\', '/');
                            Identifier id = idOf(rel, folder);
                            if (id != null && Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    out.put(id, read(in));
                                }
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection conn = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(conn.getJarFileURL().getPath())) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (!e.getName().startsWith("data/")) continue;
                            Identifier id = idOf(e.getName().substring(5), folder);
                            if (id != null && !e.isDirectory()) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    out.put(id, read(in));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Fabric's {@code fabric:load_conditions}: all_mods_loaded, any_mods_loaded, not, and, or; others hold. */
    public static boolean conditionsMet(JsonObject json) {
        return array(json, "fabric:load_conditions").stream().allMatch(c -> loadCondition(c.getAsJsonObject()));
    }

    private static boolean loadCondition(JsonObject c) {
        String type = c.get("condition").getAsString();
        return switch (type) {
            case "fabric:all_mods_loaded" -> array(c, "values").stream()
                    .allMatch(v -> net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded(v.getAsString()));
            case "fabric:any_mods_loaded" -> array(c, "values").stream()
                    .anyMatch(v -> net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded(v.getAsString()));
            case "fabric:not" -> !loadCondition(c.getAsJsonObject("value"));
            case "fabric:and" -> array(c, "values").stream().allMatch(v -> loadCondition(v.getAsJsonObject()));
            case "fabric:or" -> array(c, "values").stream().anyMatch(v -> loadCondition(v.getAsJsonObject()));
            default -> true;
        };
    }

    private static @Nullable Identifier idOf(String rel, String folder) {
        int slash = rel.indexOf('/');
        if (slash <= 0 || !rel.endsWith(".json")) return null;
        String ns = rel.substring(0, slash);
        String rest = rel.substring(slash + 1);
        if (!rest.startsWith(folder + "/")) return null;
        return Identifier.fromNamespaceAndPath(ns, rest.substring(folder.length() + 1, rest.length() - 5));
    }

    private static JsonElement read(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    // --- JSON: tables, pools, entries ------------------------------------------------------

    public static LootTable.Builder tableBuilder(JsonObject json) {
        LootTable.Builder builder = LootTable.lootTable();
        for (JsonElement pool : array(json, "pools")) builder.addPool(pool(pool.getAsJsonObject()));
        for (JsonElement f : array(json, "functions")) builder.addFunction(function(f.getAsJsonObject()));
        return builder;
    }

    private static LootPool pool(JsonObject json) {
        // This stub never reads bonus_rolls, so luck adds no rolls. In Minecraft, bonus_rolls
        // times the context's luck is added to the rolls.
        LootPool.Builder builder = LootPool.lootPool().setRolls(json.has("rolls") ? number(json.get("rolls")) : ContextIntProviders.exactly(1));
        for (JsonElement e : array(json, "entries")) builder.addEntry(entry(e.getAsJsonObject()));
        for (JsonElement c : array(json, "conditions")) builder.when(condition(c));
        for (JsonElement f : array(json, "functions")) builder.addFunction(function(f.getAsJsonObject()));
        return builder.build();
    }

    private static LootPoolEntryContainer entry(JsonObject json) {
        String type = Identifier.parse(json.get("type").getAsString()).toString();
        List<LootItemCondition> conditions = new ArrayList<>();
        for (JsonElement c : array(json, "conditions")) conditions.add(condition(c));
        if (type.equals("minecraft:alternatives") || type.equals("minecraft:group") || type.equals("minecraft:sequence")) {
            List<LootPoolEntryContainer> children = new ArrayList<>();
            for (JsonElement c : array(json, "children")) children.add(entry(c.getAsJsonObject()));
            return new Composite(type, children, conditions);
        }
        UniformContainerBase.Builder<?> builder = switch (type) {
            case "minecraft:item" -> LootItem.lootTableItem(item(json.get("name").getAsString()));
            case "minecraft:loot_table" -> json.get("value").isJsonObject()
                    ? NestedLootTable.inlineLootTable(tableBuilder(json.getAsJsonObject("value")).build())
                    : NestedLootTable.lootTableReference(ResourceKey.create(Registries.LOOT_TABLE,
                            Identifier.parse(json.get("value").getAsString())));
            case "minecraft:empty" -> NestedLootTable.inlineLootTable(LootTable.EMPTY);
            default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
        };
        // This stub never reads quality, so an entry's weight does not change with luck. In
        // Minecraft, quality times luck is added to the weight.
        if (json.has("weight")) builder.setWeight(json.get("weight").getAsInt());
        for (LootItemCondition c : conditions) builder.when(c);
        for (JsonElement f : array(json, "functions")) {
            LootItemFunction function = function(f.getAsJsonObject());
            builder.apply(() -> function);
        }
        return builder.build();
    }

    /** alternatives (first child that can run), group (all children), sequence (children until one can't run). */
    private static final class Composite extends LootPoolEntryContainer {
        private final String type;
        private final List<LootPoolEntryContainer> children;

        Composite(String type, List<LootPoolEntryContainer> children, List<LootItemCondition> conditions) {
            super(conditions);
            this.type = type;
            this.children = children;
        }

        /**
         * A composite counts as one choice of weight 1 in the pool's roll and, when picked, gives
         * items from the children it runs. In Minecraft, alternatives, group and sequence instead
         * add their children's own weighted choices to the roll, so one roll picks one child.
         */
        @Override
        public int getWeight(LootContext context) {
            return 1;
        }

        @Override
        public void createItemStack(Consumer<ItemStack> output, LootContext context) {
            for (LootPoolEntryContainer child : children) {
                boolean runs = child.canRun(context);
                if (runs) child.createItemStack(output, context);
                if (type.equals("minecraft:alternatives") && runs) return;
                if (type.equals("minecraft:sequence") && !runs) return;
            }
        }
    }

    private static Item item(String id) {
        Identifier itemId = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) throw new IllegalArgumentException("Unknown item " + id);
        return BuiltInRegistries.ITEM.getValue(itemId);
    }

    private static List<JsonElement> array(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull()) return List.of();
        if (e.isJsonArray()) return e.getAsJsonArray().asList();
        return List.of(e);
    }

    // --- number providers ------------------------------------------------------------------

    /** A number, or {@code {type: constant|uniform|binomial, …}}; counts are whole numbers. */
    public static ContextIntProvider number(JsonElement json) {
        if (json.isJsonPrimitive()) return ContextIntProviders.exactly(Math.round(json.getAsFloat()));
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? Identifier.parse(o.get("type").getAsString()).getPath() : (o.has("value") ? "constant" : "uniform");
        return switch (type) {
            case "constant" -> ContextIntProviders.exactly(Math.round(o.get("value").getAsFloat()));
            case "uniform" -> {
                ContextIntProvider min = number(o.get("min"));
                ContextIntProvider max = number(o.get("max"));
                yield context -> {
                    int lo = min.sample(context);
                    int hi = max.sample(context);
                    return hi <= lo ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
                };
            }
            case "binomial" -> {
                ContextIntProvider n = number(o.get("n"));
                float p = o.get("p").getAsFloat();
                yield context -> {
                    int count = 0;
                    for (int i = n.sample(context); i > 0; i--) if (context.getRandom().nextFloat() < p) count++;
                    return count;
                };
            }
            default -> throw new IllegalArgumentException("Unknown number provider " + type);
        };
    }

    // --- conditions ------------------------------------------------------------------------

    /** A condition read from JSON; it keeps its JSON so that codecs can write it back. */
    public record JsonCondition(JsonElement json, LootItemCondition test) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return test.test(context);
        }
    }

    public static LootItemCondition condition(JsonElement json) {
        if (json.isJsonArray()) {
            List<LootItemCondition> all = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) all.add(condition(e));
            return new JsonCondition(json, c -> all.stream().allMatch(t -> t.test(c)));
        }
        JsonObject o = json.getAsJsonObject();
        String type = Identifier.parse(o.get("condition").getAsString()).toString();
        LootItemCondition test = switch (type) {
            case "minecraft:inverted" -> {
                LootItemCondition term = condition(o.get("term"));
                yield c -> !term.test(c);
            }
            case "minecraft:any_of", "minecraft:alternative" -> {
                List<LootItemCondition> terms = array(o, "terms").stream().map(LootDataLoader::condition).toList();
                yield c -> terms.stream().anyMatch(t -> t.test(c));
            }
            case "minecraft:all_of" -> {
                List<LootItemCondition> terms = array(o, "terms").stream().map(LootDataLoader::condition).toList();
                yield c -> terms.stream().allMatch(t -> t.test(c));
            }
            case "minecraft:random_chance" -> {
                float chance = o.get("chance").getAsFloat();
                yield c -> c.getRandom().nextFloat() < chance;
            }
            case "minecraft:survives_explosion" -> c -> {
                Float radius = c.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
                return radius == null || c.getRandom().nextFloat() <= 1.0F / radius;
            };
            case "minecraft:block_state_property" -> blockStateProperty(o);
            case "minecraft:match_tool" -> matchTool(o.has("predicate") ? o.getAsJsonObject("predicate") : new JsonObject());
            case "minecraft:entity_properties" -> entityProperties(o);
            default -> {
                LOGGER.warn("Loot condition {} is not known to the stand-in; it always holds", type);
                yield c -> true;
            }
        };
        return new JsonCondition(json, test);
    }

    private static LootItemCondition blockStateProperty(JsonObject o) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(o.get("block").getAsString()));
        JsonObject props = o.has("properties") ? o.getAsJsonObject("properties") : new JsonObject();
        return c -> {
            BlockState state = c.getOptionalParameter(LootContextParams.BLOCK_STATE);
            if (state == null || !state.is(block)) return false;
            for (Map.Entry<String, JsonElement> e : props.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(e.getKey());
                if (property == null) return false;
                String value = valueName(state, property);
                JsonElement want = e.getValue();
                if (want.isJsonPrimitive()) {
                    if (!value.equals(want.getAsString())) return false;
                } else {
                    JsonObject range = want.getAsJsonObject();
                    try {
                        int v = Integer.parseInt(value);
                        if (range.has("min") && v < Integer.parseInt(range.get("min").getAsString())) return false;
                        if (range.has("max") && v > Integer.parseInt(range.get("max").getAsString())) return false;
                    } catch (NumberFormatException ex) {
                        return false;
                    }
                }
            }
            return true;
        };
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /**
     * The {@code this} entity, checked against the villager type ids of the predicate's
     * {@code minecraft:villager/variant} (the one entity sub-predicate the stand-in reads).
     */
    private static LootItemCondition entityProperties(JsonObject o) {
        if (!o.get("entity").getAsString().equals("this")) throw new IllegalArgumentException("Only entity \"this\" is known to the stand-in");
        JsonObject predicates = o.has("predicate") && o.getAsJsonObject("predicate").has("predicates")
                ? o.getAsJsonObject("predicate").getAsJsonObject("predicates") : new JsonObject();
        List<Identifier> types = array(predicates, "minecraft:villager/variant").stream().map(e -> Identifier.parse(e.getAsString())).toList();
        return c -> c.getOptionalParameter(LootContextParams.THIS_ENTITY) instanceof net.minecraft.world.entity.Entity entity
                && (!predicates.has("minecraft:villager/variant") || entity instanceof net.minecraft.world.entity.npc.villager.Villager villager
                        && types.stream().anyMatch(villager.getVillagerData().type()::is));
    }

    /** {@code items}: an id, a list of ids or a {@code #tag}. */
    private static LootItemCondition matchTool(JsonObject predicate) {
        // Only the predicate's items field is read here. Other item predicate fields, such as
        // count or components, are ignored, while Minecraft checks them too.
        List<java.util.function.Predicate<ItemStack>> tests = new ArrayList<>();
        for (JsonElement e : array(predicate, "items")) {
            String s = e.getAsString();
            if (s.startsWith("#")) {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(s.substring(1)));
                tests.add(stack -> stack.is(tag));
            } else {
                Identifier id = Identifier.parse(s);
                tests.add(stack -> !stack.isEmpty() && id.equals(BuiltInRegistries.ITEM.getKey(stack.getItem())));
            }
        }
        return c -> {
            ItemStack tool = c.getOptionalParameter(LootContextParams.TOOL);
            if (tool == null) return false;
            return tests.isEmpty() || tests.stream().anyMatch(t -> t.test(tool));
        };
    }

    // --- functions -------------------------------------------------------------------------

    public static LootItemFunction function(JsonObject json) {
        Identifier type = Identifier.parse(json.get("function").getAsString());
        List<LootItemCondition> conditions = new ArrayList<>();
        LootItemFunction f;
        if (type.getNamespace().equals("minecraft")) {
            for (JsonElement c : array(json, "conditions")) conditions.add(condition(c));
            f = switch (type.getPath()) {
                case "set_count" -> new SetItemCountFunction(number(json.get("count")),
                        json.has("add") && json.get("add").getAsBoolean());
                case "copy_components" -> copyComponents(json);
                case "copy_name" -> copyComponents(parse("{\"include\":[\"minecraft:custom_name\"]}"));
                case "set_components" -> setComponents(json.getAsJsonObject("components"));
                // This stub returns the stack unchanged. Minecraft's explosion_decay keeps each
                // item of the stack with chance 1 / explosion radius.
                case "explosion_decay" -> new Fn((s, c) -> s);
                default -> {
                    LOGGER.warn("Loot function {} is not known to the stand-in; it does nothing", type);
                    yield new Fn((s, c) -> s);
                }
            };
        } else {
            // A function type registered by a mod (Registries.LOOT_FUNCTION_TYPE): its own codec reads it.
            MapCodec<? extends LootItemFunction> codec = BuiltInRegistries.LOOT_FUNCTION_TYPE.getValue(type);
            if (codec == null) throw new IllegalArgumentException("Unknown loot function " + type);
            f = codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new);
        }
        if (conditions.isEmpty()) return f;
        LootItemFunction inner = f;
        return new Fn((s, c) -> conditions.stream().allMatch(t -> t.test(c)) ? inner.apply(s, c) : s);
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A vanilla function read from JSON; it has no codec of its own here. */
    private record Fn(java.util.function.BiFunction<ItemStack, LootContext, ItemStack> body) implements LootItemFunction {
        @Override
        public ItemStack apply(ItemStack stack, LootContext context) {
            return body.apply(stack, context);
        }

        @Override
        public MapCodec<? extends LootItemFunction> codec() {
            throw new UnsupportedOperationException("vanilla loot functions are read by the stand-in loader");
        }
    }

    /** Copies components of the block entity ({@code source: block_entity}) onto the stack. */
    private static LootItemFunction copyComponents(JsonObject json) {
        List<Identifier> include = json.has("include") ? array(json, "include").stream().map(e -> Identifier.parse(e.getAsString())).toList() : null;
        List<Identifier> exclude = array(json, "exclude").stream().map(e -> Identifier.parse(e.getAsString())).toList();
        return new Fn((stack, context) -> {
            BlockEntity be = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
            if (be == null) return stack;
            DataComponentMap components = be.collectComponents();
            for (DataComponentType<?> type : components.keySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if ((include == null || include.contains(id)) && !exclude.contains(id)) copy(stack, components, type);
            }
            return stack;
        });
    }

    private static <T> void copy(ItemStack stack, DataComponentMap from, DataComponentType<T> type) {
        stack.set(type, from.get(type));
    }

    /** Applies a component patch ({@code "id": value}, {@code "!id": {}} removes). */
    private static LootItemFunction setComponents(JsonObject components) {
        DataComponentPatch patch = DataComponentPatch.CODEC.parse(JsonOps.INSTANCE, components).getOrThrow(IllegalArgumentException::new);
        return new Fn((stack, context) -> {
            stack.applyComponents(patch);
            return stack;
        });
    }

    // --- DynamicOps <-> JSON ---------------------------------------------------------------

    public static <T> JsonElement toJson(DynamicOps<T> ops, T input) {
        if (input instanceof JsonElement json) return json;
        Optional<List<Pair<T, T>>> map = ops.getMapValues(input).result().map(s -> s.toList());
        if (map.isPresent()) {
            JsonObject o = new JsonObject();
            for (Pair<T, T> p : map.get()) o.add(ops.getStringValue(p.getFirst()).getOrThrow(), toJson(ops, p.getSecond()));
            return o;
        }
        Optional<String> string = ops.getStringValue(input).result();
        if (string.isPresent()) return new JsonPrimitive(string.get());
        Optional<Number> number = ops.getNumberValue(input).result();
        if (number.isPresent()) return new JsonPrimitive(number.get());
        Optional<List<T>> list = ops.getStream(input).result().map(s -> s.toList());
        if (list.isPresent()) {
            JsonArray a = new JsonArray();
            for (T t : list.get()) a.add(toJson(ops, t));
            return a;
        }
        return JsonNull.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(DynamicOps<T> ops, JsonElement json) {
        if (ops == (Object) JsonOps.INSTANCE) return (T) json;
        if (json.isJsonObject()) {
            return ops.createMap(json.getAsJsonObject().entrySet().stream()
                    .map(e -> Pair.of(ops.createString(e.getKey()), fromJson(ops, e.getValue()))));
        }
        if (json.isJsonArray()) return ops.createList(json.getAsJsonArray().asList().stream().map(e -> fromJson(ops, e)));
        if (json.isJsonNull()) return ops.empty();
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return ops.createBoolean(p.getAsBoolean());
        if (p.isNumber()) return ops.createNumeric(p.getAsNumber());
        return ops.createString(p.getAsString());
    }
}
