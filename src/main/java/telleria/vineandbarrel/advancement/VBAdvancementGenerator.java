/*
 * Builds the mod's advancement tree as data. generate gets the item and block lookups from the
 * bootstrap context. It creates each node through child, which sets the parent, icon, translated
 * title and description, and frame. It then adds criteria and saves the node under main/<name>.
 * The holder each save returns becomes the parent of later nodes, so a parent must be saved before
 * its children. Collection nodes get one criterion per drink or ending from the helpers drank or
 * the ending loop. With no explicit requirements set, the builder asks for every criterion.
 */
package telleria.vineandbarrel.advancement;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.tipsy.BlackoutEnding;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.triggers.ConsumeItemTrigger;
import net.minecraft.advancements.triggers.InventoryChangeTrigger;
import net.minecraft.advancements.triggers.ItemUsedOnLocationTrigger;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Datagen for the main advancement tree: root → first_brew → {patience_pays → {vintner, brewmaster,
 * mead_hall, cider_house}, cellar_master}, and root → on_tap → cheers → sleep_it_off → where_am_i →
 * lost_weekend. Titles and descriptions use the lang keys
 * {@code advancements.vineandbarrel.<name>.title} and {@code advancements.vineandbarrel.<name>.description}.
 */
public class VBAdvancementGenerator extends AdvancementSubProvider {

    /** Every advancement name generated here. */
    public static final List<String> ALL = List.of(
            "root",
            "first_brew", "patience_pays",
            "vintner", "brewmaster", "mead_hall", "cider_house",
            "cellar_master", "on_tap",
            "cheers",
            "sleep_it_off", "where_am_i",
            "lost_weekend");

    /**
     * The superclass keeps this context as output, which generate uses for registry lookups and
     * for saving.
     */
    public VBAdvancementGenerator(BootstrapContext<Advancement> output) {
        super(output);
    }

    /** A mod-namespaced identifier for an advancement under {@code main/}. */
    public static Identifier id(String path) {
        // For example, id("vintner") gives vineandbarrel:main/vintner.
        return VineAndBarrel.id("main/" + path);
    }

    @Override
    public void generate() {
        // The consume-item criteria need the item lookup, and the placed-block criterion needs the
        // block lookup.
        HolderGetter<Item> items = output.lookup(Registries.ITEM);
        HolderGetter<Block> blocks = output.lookup(Registries.BLOCK);

        // Root — granted on any inventory change.
        AdvancementHolder root = Advancement.Builder.advancement()
                .rootDisplay(BarrelRegistry.AGING_BARREL_ITEM.get(), title("root"), description("root"),
                        Identifier.withDefaultNamespace("block/spruce_planks"), AdvancementType.TASK, false, false, false)
                .addCriterion("any_item", InventoryChangeTrigger.TriggerInstance.hasItems(new ItemLike[0]))
                .save(output, path("root"));

        // TASK frame, so child shows a toast but does not announce this in chat.
        AdvancementHolder firstBrew = child(root, KettleRegistry.kettleItem(), "first_brew", AdvancementType.TASK)
                .addCriterion("brewed", VBTrigger.criterion(VBAdvancements.BREWED))
                .save(output, path("first_brew"));

        // Tap an aged, home-brewed barrel.
        AdvancementHolder patiencePays = child(firstBrew, DrinkItems.AGED_RED_WINE.get(), "patience_pays", AdvancementType.GOAL)
                .addCriterion("tapped_aged", TappedBarrelTrigger.criterion(Optional.of(true), Optional.empty(), Optional.of(true)))
                .save(output, path("patience_pays"));

        // Drink-collection leaves under patience_pays.
        Advancement.Builder vintner = child(patiencePays, DrinkItems.AGED_SWEET_BERRY_WINE.get(), "vintner", AdvancementType.CHALLENGE);
        // Adds six criteria named by item path, such as red_wine, and all six must be drunk
        // because requirements default to all criteria.
        drank(vintner, items, DrinkItems.RED_WINE, DrinkItems.AGED_RED_WINE,
                DrinkItems.WHITE_WINE, DrinkItems.AGED_WHITE_WINE,
                DrinkItems.SWEET_BERRY_WINE, DrinkItems.AGED_SWEET_BERRY_WINE);
        // The CHALLENGE children vintner, brewmaster and lost_weekend also give 100 experience;
        // the GOAL children mead_hall and cider_house give none.
        vintner.rewards(AdvancementRewards.Builder.experience(100)).save(output, path("vintner"));

        // Same pattern as vintner: both ales and both beers, aged and unaged, must each be
        // consumed.
        Advancement.Builder brewmaster = child(patiencePays, DrinkItems.AGED_BARLEY_ALE.get(), "brewmaster", AdvancementType.CHALLENGE);
        drank(brewmaster, items, DrinkItems.BARLEY_ALE, DrinkItems.AGED_BARLEY_ALE,
                DrinkItems.WHEAT_BEER, DrinkItems.AGED_WHEAT_BEER);
        brewmaster.rewards(AdvancementRewards.Builder.experience(100)).save(output, path("brewmaster"));

        // Only two drinks are needed here, so this is a GOAL with no experience reward.
        Advancement.Builder meadHall = child(patiencePays, DrinkItems.AGED_MEAD.get(), "mead_hall", AdvancementType.GOAL);
        drank(meadHall, items, DrinkItems.MEAD, DrinkItems.AGED_MEAD);
        meadHall.save(output, path("mead_hall"));

        // Mirrors mead_hall for cider: plain and aged hard cider, no reward.
        Advancement.Builder ciderHouse = child(patiencePays, DrinkItems.AGED_HARD_CIDER.get(), "cider_house", AdvancementType.GOAL);
        drank(ciderHouse, items, DrinkItems.HARD_CIDER, DrinkItems.AGED_HARD_CIDER);
        ciderHouse.save(output, path("cider_house"));

        // Granted when the player places an aging barrel whose resulting block state has STACKED
        // set to true.
        child(firstBrew, BarrelRegistry.AGING_BARREL_ITEM.get(), "cellar_master", AdvancementType.GOAL)
                .addCriterion("stacked_barrel", ItemUsedOnLocationTrigger.TriggerInstance
                        .placedBlockWithProperties(blocks, BarrelRegistry.AGING_BARREL.get(), AgingBarrelBlock.STACKED, true))
                .save(output, path("cellar_master"));

        // Only in_village is fixed, so tapping any village barrel counts, aged or not and
        // home-brewed or not.
        AdvancementHolder onTap = child(root, DrinkItems.MUG.get(), "on_tap", AdvancementType.TASK)
                .addCriterion("tapped_village_barrel", TappedBarrelTrigger.criterion(Optional.empty(), Optional.of(true), Optional.empty()))
                .save(output, path("on_tap"));

        // Cheers, sleep_it_off and where_am_i form a straight chain, each a child of the previous
        // holder, so they unlock in that order in the tree.
        AdvancementHolder cheers = child(onTap, DrinkItems.WHEAT_BEER.get(), "cheers", AdvancementType.TASK)
                .addCriterion("cheers", VBTrigger.criterion(VBAdvancements.CHEERS))
                .save(output, path("cheers"));
        // Items.BED.red() gives the red bed item used as this node's icon.
        AdvancementHolder sleepItOff = child(cheers, Items.BED.red(), "sleep_it_off", AdvancementType.TASK)
                .addCriterion("slept_it_off", VBTrigger.criterion(VBAdvancements.SLEPT_IT_OFF))
                .save(output, path("sleep_it_off"));
        // A plain VBTrigger criterion here; the ending-specific BlackoutTrigger criteria are used
        // only by lost_weekend below.
        AdvancementHolder whereAmI = child(sleepItOff, Items.COMPASS, "where_am_i", AdvancementType.TASK)
                .addCriterion("blacked_out", VBTrigger.criterion(VBAdvancements.BLACKED_OUT))
                .save(output, path("where_am_i"));

        // Wake up from every collectable blackout ending.
        Advancement.Builder lostWeekend = child(whereAmI, Items.CLOCK, "lost_weekend", AdvancementType.CHALLENGE);
        // One criterion per collectable ending, keyed by its id, so adding an ending to
        // COLLECTABLE adds a required criterion here.
        for (BlackoutEnding ending : BlackoutEnding.COLLECTABLE) {
            lostWeekend.addCriterion(ending.id(), BlackoutTrigger.criterion(Optional.of(ending)));
        }
        lostWeekend.rewards(AdvancementRewards.Builder.experience(100)).save(output, path("lost_weekend"));
    }

    /** Adds a {@code consume_item} criterion per drink, keyed by its item name. */
    @SafeVarargs
    private static void drank(Advancement.Builder builder, HolderGetter<Item> items, Supplier<? extends Item>... drinks) {
        // Each supplier is resolved here, so the drink items must already be registered when
        // datagen runs.
        for (Supplier<? extends Item> d : drinks) {
            Item item = d.get();
            // The criterion name is the item's registry path, for example "mead" for
            // vineandbarrel:mead.
            builder.addCriterion(item.builtInRegistryHolder().key().identifier().getPath(),
                    ConsumeItemTrigger.TriggerInstance.usedItem(items, item));
        }
    }

    /** Common display for child advancements: toast shown, announced in chat unless a task, never hidden. */
    private static Advancement.Builder child(AdvancementHolder parent, ItemLike icon, String name, AdvancementType frame) {
        // The toast is always shown and the node is never hidden. Chat announcement depends on the
        // frame: a GOAL or CHALLENGE is announced, a TASK is not.
        return Advancement.Builder.advancement().parent(parent)
                .display(icon.asItem(), title(name), description(name),
                        frame, true, frame != AdvancementType.TASK, false);
    }

    private static String path(String name) {
        // Gives the full string form, such as "vineandbarrel:main/root", which save takes as the
        // advancement id.
        return id(name).toString();
    }

    private static Component title(String name) {
        // For example, title("cheers") gives the key advancements.vineandbarrel.cheers.title.
        return Component.translatable("advancements." + VineAndBarrel.MODID + "." + name + ".title");
    }

    private static Component description(String name) {
        return Component.translatable("advancements." + VineAndBarrel.MODID + "." + name + ".description");
    }
}
