// Stand-in for Minecraft's SignBlockEntity: a sign's two faces of text (plain; no vanilla sign blocks are placed here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = SignText.EMPTY;
    private SignText backText = SignText.EMPTY;

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public SignText getText(SignTextSlot slot) {
        return slot == SignTextSlot.FRONT ? frontText : backText;
    }

    public void setText(SignTextSlot slot, SignText text) {
        // Unlike the game's sign, this stub has no waxing, no editor lock and no client block
        // update on change.
        if (slot == SignTextSlot.FRONT) frontText = text;
        else backText = text;
        setChanged();
    }
}
