// Stand-in for Minecraft's ServerAdvancementManager: the advancements loaded from data/<ns>/advancement/**.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.triggers.ConsumeItemTrigger;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.advancements.triggers.CriterionTriggerInstance;
import net.minecraft.advancements.triggers.InventoryChangeTrigger;
import net.minecraft.advancements.triggers.ItemUsedOnLocationTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerAdvancementManager");
    /** Vanilla triggers the mod's advancements use; others come from Registries.TRIGGER_TYPE. */
    private static final Map<Identifier, CriterionTrigger<?>> VANILLA = Map.of(
            Identifier.withDefaultNamespace("consume_item"), ConsumeItemTrigger.INSTANCE,
            Identifier.withDefaultNamespace("inventory_changed"), InventoryChangeTrigger.INSTANCE,
            Identifier.withDefaultNamespace("placed_block"), ItemUsedOnLocationTrigger.PLACED_BLOCK,
            Identifier.withDefaultNamespace("item_used_on_block"), ItemUsedOnLocationTrigger.PLACED_BLOCK);

    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Reads every data/<ns>/advancement/**.json on the class path (the launcher calls this at server start). */
    public void load() {
        // Advancements come only from class-path data here, while Minecraft loads them from the
        // data packs during a resource reload.
        advancements.clear();
        LootDataLoader.scanData("advancement").forEach((id, json) -> {
            try {
                if (!LootDataLoader.conditionsMet(json.getAsJsonObject())) return;
                advancements.put(id, new AdvancementHolder(id, parse(json.getAsJsonObject())));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse advancement {}: {}", id, e.toString());
            }
        });
    }

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
    }

    private static Advancement parse(JsonObject json) {
        Optional<Identifier> parent = json.has("parent") ? Optional.of(Identifier.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = json.has("display") ? Optional.of(display(json.getAsJsonObject("display"))) : Optional.empty();
        AdvancementRewards rewards = AdvancementRewards.EMPTY;
        if (json.has("rewards")) {
            JsonObject r = json.getAsJsonObject("rewards");
            AdvancementRewards.Builder b = AdvancementRewards.Builder.experience(r.has("experience") ? r.get("experience").getAsInt() : 0);
            if (r.has("recipes")) {
                for (JsonElement e : r.getAsJsonArray("recipes")) b.addRecipe(ResourceKey.create(Registries.RECIPE, Identifier.parse(e.getAsString())));
            }
            rewards = b.build();
        }
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            Identifier triggerId = Identifier.parse(c.get("trigger").getAsString());
            CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPE.getValue(triggerId);
            // VANILLA maps item_used_on_block to the placed-block trigger, so such criteria fire
            // on block placement, unlike Minecraft, which has a separate item-used-on-block
            // trigger.
            if (trigger == null) trigger = VANILLA.get(triggerId);
            // An unknown trigger drops only that criterion here, while in Minecraft the whole
            // advancement fails to load.
            if (trigger == null) {
                LOGGER.warn("Trigger {} is not known to the stand-in; criterion {} is never met", triggerId, e.getKey());
                continue;
            }
            criteria.put(e.getKey(), criterion(trigger, c.has("conditions") ? c.get("conditions") : new JsonObject()));
        }
        // Requirement names are not checked against the criteria here, while Minecraft's
        // advancement codec rejects names that are not criteria.
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement any : json.getAsJsonArray("requirements")) {
                requirements.add(any.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList());
            }
        } else {
            for (String name : json.getAsJsonObject("criteria").keySet()) requirements.add(List.of(name));
        }
        return new Advancement(parent, display, rewards, java.util.Collections.unmodifiableMap(criteria), List.copyOf(requirements));
    }

    private static <T extends CriterionTriggerInstance> Criterion<T> criterion(CriterionTrigger<T> trigger, JsonElement conditions) {
        return new Criterion<>(trigger, trigger.codec().parse(JsonOps.INSTANCE, conditions).getOrThrow(IllegalArgumentException::new));
    }

    private static DisplayInfo display(JsonObject json) {
        Item icon = null;
        if (json.has("icon")) {
            JsonElement i = json.get("icon");
            // Only the item is kept from the icon here, while Minecraft's icon also keeps the
            // count and the components.
            String id = i.isJsonObject() ? i.getAsJsonObject().get("id").getAsString() : i.getAsString();
            icon = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        }
        AdvancementType type = AdvancementType.TASK;
        if (json.has("frame")) {
            // An unknown frame name stays a task here, while Minecraft's codec fails on it.
            for (AdvancementType t : AdvancementType.values()) if (t.getSerializedName().equals(json.get("frame").getAsString())) type = t;
        }
        return new DisplayInfo(icon, component(json.get("title")), component(json.get("description")),
                json.has("background") ? Optional.of(Identifier.parse(json.get("background").getAsString())) : Optional.empty(),
                type, bool(json, "show_toast", true), bool(json, "announce_to_chat", true), bool(json, "hidden", false));
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    private static Component component(@Nullable JsonElement json) {
        // A missing title or description gives an empty text here, and one that fails to parse
        // becomes plain text, while in Minecraft both fields are required and must parse.
        if (json == null) return Component.empty();
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json).result()
                .orElseGet(() -> Component.literal(json.isJsonPrimitive() ? json.getAsString() : json.toString()));
    }
}
