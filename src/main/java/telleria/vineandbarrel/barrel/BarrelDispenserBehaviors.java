package telleria.vineandbarrel.barrel;

import java.util.ArrayList;
import java.util.List;

import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.core.dispenser.OptionalDispenseItemBehavior;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Dispenser behaviors for the Aging Barrel: a dispenser facing a barrel taps it with a mug or
 * wine glass and pours bases into it. Facing anything else, the item keeps its previous behavior.
 */
public final class BarrelDispenserBehaviors {

    private BarrelDispenserBehaviors() {
    }

    public static void register() {
        // true marks a vessel that taps the barrel. The bases further down pour into it instead.
        wrap(DrinkItems.MUG.get(), true);
        wrap(DrinkItems.WINE_GLASS.get(), true);
        // Farmer's Delight drinks join only when that mod is present.
        List<Item> bases = new ArrayList<>(BaseItems.all());
        for (String fd : List.of("apple_cider", "melon_juice")) {
            // A missing Farmer's Delight item is skipped. Lookup happens at registration, so the
            // registry must already hold these items.
            BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath("farmersdelight", fd)).ifPresent(bases::add);
        }
        // Bases are registered as non-vessels, so they pour.
        bases.forEach(base -> wrap(base, false));
    }

    /** Routes the item to the barrel when the dispenser faces one, otherwise to its previous behavior. */
    private static void wrap(Item item, boolean vessel) {
        // The old behavior must be read before registerBehavior replaces it. An item with none
        // falls back to plain dropping.
        DispenseItemBehavior previous = DispenserBlock.DISPENSER_REGISTRY.getOrDefault(item, new DefaultDispenseItemBehavior());
        DispenseItemBehavior atBarrel = new OptionalDispenseItemBehavior() {
            @Override
            protected ItemStack execute(BlockSource source, ItemStack dispensed) {
                BlockPos target = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
                if (source.level().getBlockEntity(target) instanceof AgingBarrelBlockEntity barrel) {
                    // The barrel gets a copy, so the dispensed stack is untouched if the barrel
                    // refuses.
                    ItemStack carried = dispensed.copy();
                    // null stands in for a player, since no player is involved here.
                    ItemStack result = vessel ? barrel.tap(carried, null) : barrel.pour(carried, null);
                    // A null result is a refusal; a tap must also hand back a filled vessel.
                    setSuccess(result != null && !(vessel && result.isEmpty()));
                    // On refusal the stack goes back unchanged and nothing is consumed.
                    if (!isSuccess()) return dispensed;
                    source.level().gameEvent(null, vessel ? GameEvent.FLUID_PICKUP : GameEvent.FLUID_PLACE, target);
                    // One item is used up, and the result, either the filled vessel or whatever
                    // pour hands back, is given out in its place.
                    return consumeWithRemainder(source, dispensed, result);
                }
                // No barrel in front: fail without consuming anything.
                setSuccess(false);
                return dispensed;
            }
        };
        DispenserBlock.registerBehavior(item, (source, dispensed) -> {
            BlockPos target = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
            // The target is checked on every dispense, so a barrel placed or removed later is
            // honoured.
            return source.level().getBlockEntity(target) instanceof AgingBarrelBlockEntity
                    ? atBarrel.dispense(source, dispensed)
                    : previous.dispense(source, dispensed);
        });
    }
}
