// Stand-in for Minecraft's ItemUsedOnLocationTrigger: fires when a player places a block (item_used_on_block / placed_block).
package net.minecraft.advancements.triggers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootDataLoader;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class ItemUsedOnLocationTrigger extends SimpleCriterionTrigger<ItemUsedOnLocationTrigger.TriggerInstance> {
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();

    @Override
    public Codec<TriggerInstance> codec() {
        return JsonTriggerInstance.codec(TriggerInstance::new);
    }

    /** The location conditions are loot conditions on the block state at pos and the tool. */
    public void trigger(ServerPlayer player, BlockPos pos, ItemStack tool) {
        // Minecraft builds this context with the advancement-location parameter set, while this
        // stub uses the block-use set.
        LootContext context = new LootContext.Builder(new LootParams.Builder(player.level())
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.BLOCK_STATE, player.level().getBlockState(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .create(LootContextParamSets.BLOCK_USE)).create(Optional.empty());
        trigger(player, instance -> {
            JsonElement location = instance.json.get("location");
            return location == null || LootDataLoader.condition(location).test(context);
        });
    }

    public static final class TriggerInstance extends JsonTriggerInstance {
        TriggerInstance(JsonObject json) {
            super(json);
        }

        public static <T extends Comparable<T>> Criterion<TriggerInstance> placedBlockWithProperties(
                HolderGetter<Block> blocks, Block block, Property<T> property, T value) {
            JsonObject condition = new JsonObject();
            condition.addProperty("condition", "minecraft:block_state_property");
            condition.addProperty("block", BuiltInRegistries.BLOCK.getKey(block).toString());
            JsonObject properties = new JsonObject();
            properties.addProperty(property.getName(), property.getName(value));
            condition.add("properties", properties);
            JsonArray location = new JsonArray();
            location.add(condition);
            JsonObject json = new JsonObject();
            json.add("location", location);
            return PLACED_BLOCK.createCriterion(new TriggerInstance(json));
        }
    }
}
