/*
 * Generated accessor that lets mod code read the container screen's private hovered slot.
 */
package telleria.vineandbarrel.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the slot the cursor rests over.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
	/**
	 * Returns null while the cursor is over no slot.
	 */
	@Nullable
	@Accessor("hoveredSlot")
	Slot vineandbarrel$hoveredSlot();
}
