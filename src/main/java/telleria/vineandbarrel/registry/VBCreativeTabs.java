/*
 * Defines the mod's single creative tab and the list of items it shows. The tab's display callback
 * asks tabOrder for a fresh list each time it runs. That list joins the item groups in a fixed
 * order and then strips the Farmer's Delight entries when that mod is absent.
 */
package telleria.vineandbarrel.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.compat.farmersdelight.FDCompat;
import telleria.vineandbarrel.drink.DrinkItem;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class VBCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "vineandbarrel");

    /**
     * The icon and the entries are suppliers, so the items are looked up only when the tab asks
     * for them.
     */
    public static final Supplier<CreativeModeTab> VINE_AND_BARREL = TABS.register(
            "vineandbarrel",
            () -> Services.PLATFORM.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.vineandbarrel"))
                    .icon(() -> new ItemStack(VBItems.RED_GRAPES.get()))
                    .displayItems((parameters, output) -> VBCreativeTabs.tabOrder().forEach(output::accept))
                    .build()
            );

    private VBCreativeTabs() {}

    /**
     * Tab entries in display order: the full registered set minus {@link #hidden()} items.
     */
    public static List<Item> tabOrder() {
        List<Item> items = allInOrder();
        // removeAll drops every occurrence of each hidden item; when Farmer's Delight is loaded
        // the hidden list is empty and nothing changes.
        items.removeAll(hidden());
        return items;
    }

    /**
     * Items that need Farmer's Delight: its compat items plus the melon wines.
     */
    public static List<Item> needsFarmersDelight() {
        List<Item> items = new ArrayList<>(FDCompat.items());
        // The casts require both melon wine entries to hold DrinkItem instances. Copying
        // FDCompat.items() into a new list first means addAll does not touch that list.
        items.addAll(List.of((DrinkItem) DrinkItems.MELON_WINE.get(), (DrinkItem) DrinkItems.AGED_MELON_WINE.get()));
        return items;
    }

    /**
     * Items hidden from the tab: empty when Farmer's Delight is present.
     */
    public static List<Item> hidden() {
        return FDCompat.isLoaded() ? List.of() : VBCreativeTabs.needsFarmersDelight();
    }

    private static List<Item> allInOrder() {
        // The tab shows items in this order: kettle items, the aging barrel, crates and bale,
        // drinkware, wild plants, crops, base items, drinks, then compat items. A new list is
        // built on every call, so callers may change it.
        List<Item> items = new ArrayList<>(KettleRegistry.allKettleItems());
        items.add(BarrelRegistry.AGING_BARREL_ITEM.get());
        items.addAll(List.of(
                VBItems.GRAPE_CRATE.get(),
                VBItems.WHITE_GRAPE_CRATE.get(),
                VBItems.HOPS_CRATE.get(),
                VBItems.BARLEY_BALE.get()
        ));
        items.addAll(List.of(DrinkItems.MUG.get(), DrinkItems.WINE_GLASS.get()));
        items.addAll(List.of(
                VBItems.WILD_GRAPES.get(),
                VBItems.WILD_WHITE_GRAPES.get(),
                VBItems.WILD_HOPS.get(),
                VBItems.WILD_BARLEY.get()
        ));
        items.addAll(List.of(
                VBItems.RED_GRAPES.get(),
                VBItems.WHITE_GRAPES.get(),
                VBItems.HOPS.get(),
                VBItems.TRELLIS.get(),
                VBItems.BARLEY.get(),
                VBItems.BARLEY_SEEDS.get()
        ));
        items.addAll(BaseItems.all());
        items.addAll(DrinkItems.allDrinks());
        items.addAll(FDCompat.items());
        return items;
    }

    public static void register() {
        // Calling this first initializes the class, so VINE_AND_BARREL has been added to TABS
        // before its register() runs.
        TABS.register();
    }
}
