// Stand-in for Minecraft's HarvestFarmland: a farmer breaks a grown crop next to it and replants from its inventory.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class HarvestFarmland implements BehaviorControl<Villager> {
    private @Nullable BlockPos aboveFarmlandPos;

    public HarvestFarmland() {
    }

    @Override
    public boolean tryStart(ServerLevel level, Villager body, long timestamp) {
        if (!body.getVillagerData().profession().is(VillagerProfession.FARMER)) return false;
        aboveFarmlandPos = null;
        BlockPos origin = body.blockPosition();
        // The first valid position in scan order is kept, whereas Minecraft collects all valid
        // positions, picks one at random, and also requires the mob griefing rule.
        for (int dx = -1; dx <= 1 && aboveFarmlandPos == null; dx++) {
            for (int dy = -1; dy <= 1 && aboveFarmlandPos == null; dy++) {
                for (int dz = -1; dz <= 1 && aboveFarmlandPos == null; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (validPos(pos, level)) aboveFarmlandPos = pos;
                }
            }
        }
        return aboveFarmlandPos != null;
    }

    private static boolean validPos(BlockPos pos, ServerLevel level) {
        BlockState state = level.getBlockState(pos);
        boolean grown = state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
        return grown || state.isAir() && level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    /** One step: harvest a grown crop there, else plant the first seed from the inventory that places a crop. */
    @Override
    public void tickOrStop(ServerLevel level, Villager body, long timestamp) {
        if (aboveFarmlandPos == null) return;
        BlockPos pos = aboveFarmlandPos;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
            // The crop breaks at once with no walking or work delay, unlike Minecraft, which acts
            // only once the villager stands at the spot and has worked there a while.
            level.destroyBlock(pos, true, body);
            return;
        }
        if (state.isAir() && level.getBlockState(pos.below()).is(Blocks.FARMLAND)) {
            SimpleContainer inventory = body.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                // Any item that places a crop counts as a seed here, while Minecraft plants only
                // items in its villager plantable seeds tag.
                if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem
                        && blockItem.getBlock() instanceof CropBlock) {
                    level.setBlockAndUpdate(pos, blockItem.getBlock().defaultBlockState());
                    stack.shrink(1);
                    if (stack.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
                    aboveFarmlandPos = null;
                    return;
                }
            }
        }
    }
}
