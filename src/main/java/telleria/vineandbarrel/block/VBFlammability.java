package telleria.vineandbarrel.block;

import telleria.vineandbarrel.registry.VBBlocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sets the fire odds of the mod's plants, trellis and barley bale directly on the fire block.
 */
public final class VBFlammability {
        private VBFlammability() {
        }

        public static void register() {
                // Changes the shared vanilla fire block itself. The blocks are read through their
                // suppliers, so this runs once they exist.
                FireBlock fire = (FireBlock) Blocks.FIRE;
                // Bushes, vines and wild plants catch and burn quickly.
                Block[] plants = {
                        VBBlocks.GRAPE_BUSH.get(), VBBlocks.WHITE_GRAPE_BUSH.get(), VBBlocks.HOP_BUSH.get(),
                        VBBlocks.GRAPE_VINE_ON_ROPE.get(), VBBlocks.WHITE_GRAPE_VINE_ON_ROPE.get(), VBBlocks.HOP_VINE_ON_ROPE.get(),
                        VBBlocks.GRAPE_VINE_ON_TRELLIS.get(), VBBlocks.WHITE_GRAPE_VINE_ON_TRELLIS.get(), VBBlocks.HOP_VINE_ON_TRELLIS.get(),
                        VBBlocks.GRAPE_VINE_ON_SUPPORT.get(), VBBlocks.WHITE_GRAPE_VINE_ON_SUPPORT.get(), VBBlocks.HOP_VINE_ON_SUPPORT.get(),
                        VBBlocks.WILD_GRAPES.get(), VBBlocks.WILD_WHITE_GRAPES.get(), VBBlocks.WILD_HOPS.get(), VBBlocks.WILD_BARLEY.get(),
                };
                for (Block plant : plants) {
                        // 60 is the odds of catching fire and 100 the odds of burning away.
                        fire.setFlammable(plant, 60, 100);
                }
                // The bare trellis catches slowly.
                fire.setFlammable(VBBlocks.TRELLIS.get(), 5, 20);
                // The bale catches as readily as the plants but burns away much more slowly.
                fire.setFlammable(VBBlocks.BARLEY_BALE.get(), 60, 20);
        }

        // The odds as the fire block currently has them.

        public static int igniteOdds(BlockState state) {
                // Reads the fire block's current table, so it reflects whatever register() or
                // anything else last set.
                return ((FireBlock) Blocks.FIRE).getIgniteOdds(state);
        }

        public static int burnOdds(BlockState state) {
                return ((FireBlock) Blocks.FIRE).getBurnOdds(state);
        }
}
