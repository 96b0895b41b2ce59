/*
 * Makes a fox walk to a grape bush that passes canPick, wait there, and pick it. canUse hands the
 * target search to MoveToBlockGoal. start resets the wait counter and stands the fox up. tick
 * counts ticksWaited while the target is reached, until WAIT_TICKS lets onReachedTarget run. That
 * method checks the block again on the server side and, when the platform lets the fox grief,
 * calls pickGrapes, which fills an empty mouth first, drops the rest and sets the bush back to age
 * 1.
 */
package telleria.vineandbarrel.entity;

import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.registry.VBBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A fox walking to a grape bush it can pick and taking the grapes off it.
 * <p>
 * The first grape goes into the fox's mouth if it is empty, the rest drop at the bush, and the bush
 * goes back to age 1.
 */
public class FoxPickGrapesGoal extends MoveToBlockGoal {
    public static final int PRIORITY = 10;

    /** Ticks spent at the bush before picking it. */
    private static final int WAIT_TICKS = 40;

    private final Fox fox;
    protected int ticksWaited;

    public FoxPickGrapesGoal(Fox fox) {
        // Speed modifier about 1.2, and a search range of 12 blocks across and 1 up or down around
        // the fox.
        super(fox, 1.2000000476837158, 12, 1);
        this.fox = fox;
    }

    @Override
    public double acceptedDistance() {
        return 2.0;
    }

    @Override
    public boolean shouldRecalculatePath() {
        // Asks for a new path when tryTicks is a multiple of 100, so at 0, 100, 200 and so on.
        return this.tryTicks % 100 == 0;
    }

    @Override
    protected boolean isValidTarget(LevelReader level, BlockPos pos) {
        return canPick(level, pos);
    }

    /**
     * A grape bush or white grape bush that can be picked.
     */
    public static boolean canPick(LevelReader level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return (state.is(VBBlocks.GRAPE_BUSH.get()) || state.is(VBBlocks.WHITE_GRAPE_BUSH.get()))
                && ClimbingCropBlock.canPick(state);
    }

    @Override
    public void tick() {
        if (this.isReachedTarget()) {
            // ticksWaited isn't reset after a pick, so once it reaches 40 every further tick at
            // the target calls onReachedTarget again, and only the check there stops a bush that
            // no longer passes canPick from being picked.
            if (this.ticksWaited >= WAIT_TICKS) {
                this.onReachedTarget();
            } else {
                this.ticksWaited++;
            }
        } else if (this.fox.getRandom().nextFloat() < 0.05F) {
            this.fox.playSound(SoundEvents.FOX_SNIFF, 1.0F, 1.0F);
        }
        super.tick();
    }

    protected void onReachedTarget() {
        if (this.fox.level() instanceof ServerLevel level && Services.PLATFORM.canEntityGrief(level, this.fox)) {
            BlockState state = level.getBlockState(this.blockPos);
            // The block may have changed during the wait, so it is checked again right before
            // picking.
            if (this.isValidTarget(level, this.blockPos)) {
                this.pickGrapes(level, this.blockPos, state);
            }
        }
    }

    public void pickGrapes(ServerLevel level, BlockPos pos, BlockState state) {
        // One to three grapes: 1, plus 0 or 1 at random, plus 1 if ripe. A ripe bush with a roll
        // of 1 gives 3, and with an empty mouth one is held and 2 drop. An unripe bush with a roll
        // of 0 gives 1, which goes into an empty mouth with nothing dropped.
        int grapes = 1 + level.getRandom().nextInt(2) + (ClimbingCropBlock.isRipe(state) ? 1 : 0);
        // Needs the state's block to be a ClimbingCropBlock, or the cast throws.
        Item produce = ((ClimbingCropBlock) state.getBlock()).produce();
        ItemStack mouth = this.fox.getItemBySlot(EquipmentSlot.MAINHAND);
        if (mouth.isEmpty()) {
            this.fox.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(produce));
            grapes--;
        }
        if (grapes > 0) {
            Block.popResource(level, pos, new ItemStack(produce, grapes));
        }
        this.fox.playSound(SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, 1.0F, 1.0F);
        // The flag sends the change to clients only, and BLOCK_CHANGE is then raised with the fox
        // as its source.
        level.setBlock(pos, state.setValue(ClimbingCropBlock.AGE, 1), Block.UPDATE_CLIENTS);
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(this.fox));
    }

    @Override
    public boolean canUse() {
        // A sleeping fox never starts, and otherwise the parent's check does the target search.
        return !this.fox.isSleeping() && super.canUse();
    }

    @Override
    public void start() {
        this.ticksWaited = 0;
        this.fox.setSitting(false);
        super.start();
    }
}
