/*
 * Drives the brew kettle through the server: loading ingredient slots and ticking the level so it
 * brews over a lit campfire, serving into bottles and buckets by hand and through the container
 * slot, joining eight kettles into a big kettle and splitting it again, building the chimney,
 * waxing and scraping copper stages, and hopper access by face. The static helpers build kettles
 * with the support state a placement would compute, fill the slots, inject brew through the
 * item-component path and simulate a use on a top face. The later tests check the rules directly:
 * per-slot recipe consumption, codec defaults and errors, save loading, comparator signals, fill
 * and gauge levels and the quiet check.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import telleria.vineandbarrel.inventory.ItemSlots;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettleMenu;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.BrewingRecipeBookTab;
import telleria.vineandbarrel.kettle.KettleChimneyBlock;
import telleria.vineandbarrel.kettle.KettleContents;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettleRecipeInput;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.kettle.KettleShape;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.SlotAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.SearchRecipeBookCategory;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The brew kettle: brewing over heat, serving, the big kettle, the chimney, copper care and hoppers. */
class KettleTest {

    static BlockState lit() {
        return Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true);
    }

    static ServerLevel level() {
        return ModRun.level();
    }

    /** A kettle set over {@code below}, with the support a placed kettle would get there. */
    static BrewKettleBlockEntity kettleOn(BlockPos pos, BlockState below) {
        level().setBlockAndUpdate(pos.below(), below);
        // SUPPORT is computed by trayState after the block below has been set, which is why that
        // block goes in first; otherwise the support would reflect whatever stood there before.
        level().setBlockAndUpdate(pos, KettleRegistry.kettle().defaultBlockState()
                .setValue(BrewKettleBlock.SUPPORT, BrewKettleBlock.trayState(level(), pos)));
        return (BrewKettleBlockEntity) level().getBlockEntity(pos);
    }

    /** One sweet berry batch per count: berries in slots 0-3, sugar in slot 4. */
    static void loadBatch(BrewKettleBlockEntity kettle, int count) {
        // Each berry slot and the sugar slot hold count items. Since a batch takes four berries
        // and one sugar, this makes exactly count batches; with 2, that is two batches.
        for (int i = 0; i < 4; i++) kettle.setStack(i, new ItemStack(Items.SWEET_BERRIES, count));
        kettle.setStack(4, new ItemStack(Items.SUGAR, count));
    }

    static void giveBrew(BrewKettleBlockEntity kettle, int servings) {
        ItemStack item = new ItemStack(KettleRegistry.kettleItem());
        // The brew and its bucket form travel as a KETTLE_CONTENTS component on a kettle item and
        // are applied to the block entity. The servings are the brew stack's count.
        item.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(
                new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), servings),
                new ItemStack(BaseItems.SWEET_BERRY_JUICE_BUCKET.get())));
        kettle.applyComponentsFromItemStack(item);
    }

    /** The player uses {@code held} on the top face of the block at {@code pos}. */
    static void use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit is at the block centre on the UP face.
        player.gameMode.useItemOn(player, level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static int count(Player player, Item item) {
        // Sums the counts over every inventory slot, so items split across several stacks are all
        // counted.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void brewsOverHeatAndFillsBottlesAndBuckets() {
        BlockPos pos = ModRun.area();
        BrewKettleBlockEntity kettle = kettleOn(pos, lit());
        loadBatch(kettle, 2);
        // 150 ticks is short of one 200-tick batch.
        ModRun.tick(150);
        assertTrue(kettle.getBrew().isEmpty(), "not done after 150 ticks");
        // 150 + 260 = 410 ticks is past the 400 that two batches need.
        ModRun.tick(260);
        // A single kettle brews one set per batch: two batches of 200 ticks.
        assertTrue(kettle.getBrew().is(BaseItems.SWEET_BERRY_JUICE.get()));
        // Two batches of four servings each give 8.
        assertEquals(8, kettle.getServings());
        for (int i = 0; i < 6; i++) assertTrue(kettle.stackIn(i).isEmpty(), "slot " + i + " used up");
        // Eight servings show FILL 1, as fillLevel maps 1 to 16 to 1.
        assertEquals(1, level().getBlockState(pos).getValue(BrewKettleBlock.FILL), "the sight glass shows it");

        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        // One of the two bottles is used: one juice comes back, one bottle is left, and the
        // servings drop from 8 to 7.
        use(player, pos, new ItemStack(Items.GLASS_BOTTLE, 2));
        assertEquals(1, count(player, BaseItems.SWEET_BERRY_JUICE.get()), "a bottle filled");
        assertEquals(1, count(player, Items.GLASS_BOTTLE));
        use(player, pos, new ItemStack(Items.BUCKET));
        assertTrue(player.getMainHandItem().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()), "a bucket filled");
        // The bucket took four servings: 8 - 1 - 4 = 3.
        assertEquals(3, kettle.getServings());

        // Bottles waiting in CONTAINER_SLOT are filled on the next tick, one serving each, until
        // the servings run out: 3 of the 5 are filled, 2 wait.
        kettle.setStack(BrewKettleBlockEntity.CONTAINER_SLOT, new ItemStack(Items.GLASS_BOTTLE, 5));
        ModRun.tick(1);
        assertEquals(3, kettle.stackIn(BrewKettleBlockEntity.OUTPUT_SLOT).getCount(), "waiting bottles filled");
        assertEquals(2, kettle.stackIn(BrewKettleBlockEntity.CONTAINER_SLOT).getCount());
        assertEquals(0, kettle.getServings());
        assertTrue(kettle.getBucketForm().isEmpty(), "an emptied kettle forgets its bucket form");
    }

    static void click(Screen screen, AbstractWidget widget) {
        // Presses button 0 at the widget's own x and y so the screen routes the click to it.
        screen.mouseClicked(new MouseButtonEvent(widget.getX(), widget.getY(), 0), false);
    }

    @Test
    void theBookPlacesARecipeInTheGridAndANewRecipeRestartsTheBatch() {
        BlockPos pos = ModRun.area();
        BrewKettleBlockEntity kettle = kettleOn(pos, lit());
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        // An empty-hand use opens the kettle menu, which is the BrewKettleMenu the screen is built
        // on below.
        use(player, pos, ItemStack.EMPTY);
        loadBatch(kettle, 1);
        // 190 ticks leaves the berry batch 10 ticks from its 200-tick end, so a restart shows.
        ModRun.tick(190);
        player.getInventory().add(new ItemStack(Items.APPLE, 4));
        player.getInventory().add(new ItemStack(Items.SUGAR));
        Minecraft minecraft = ModRun.client(player);
        minecraft.gui.setScreen(MenuScreens.create(KettleRegistry.BREW_KETTLE_MENU.get(),
                (BrewKettleMenu) player.containerMenu, player.getInventory(), Component.empty()));
        Screen screen = minecraft.gui.screen();
        // The screen's first child is clicked, and its last child is then read as the recipe book.
        click(screen, (AbstractWidget) screen.children().getFirst());
        RecipeBookComponent<?> book = (RecipeBookComponent<?>) screen.children().getLast();
        // The search category comes first, then the juice, wort and misc tabs in this order.
        assertEquals(List.of(SearchRecipeBookCategory.VINEANDBARREL_BREWING, KettleRegistry.BREWING_JUICES.get(),
                KettleRegistry.BREWING_WORTS.get(), KettleRegistry.BREWING_MISC.get()),
                book.tabs().stream().map(RecipeBookComponent.TabInfo::category).toList());
        Predicate<AbstractWidget> appleJuice = b -> b.getMessage().getString().equals("vineandbarrel:brewing/apple_juice");
        assertTrue(book.buttons().stream().anyMatch(appleJuice), "the search tab lists the brewing recipes");
        click(screen, book.buttons().get(1));
        // Picking apple juice returns the four single berries from slots 0-3 to the player and
        // moves the player's apples into the grid.
        click(screen, book.buttons().stream().filter(appleJuice).findFirst().orElseThrow());
        assertEquals(4, count(player, Items.SWEET_BERRIES), "the berries went back");
        assertTrue(kettle.stackIn(0).is(Items.APPLE));
        // 190 + 16 = 206 ticks would have finished the old batch, so an empty brew proves its
        // progress was reset.
        ModRun.tick(16);
        assertTrue(kettle.getBrew().isEmpty(), "the batch started over");
        // 16 + 190 = 206 ticks from the new recipe completes a 200-tick apple batch.
        ModRun.tick(190);
        assertTrue(kettle.getBrew().is(BaseItems.APPLE_JUICE.get()));
    }

    @Test
    void withoutHeatNothingBrews() {
        BlockPos pos = ModRun.area();
        BrewKettleBlockEntity onStone = kettleOn(pos, Blocks.STONE.defaultBlockState());
        // The second kettle stands on a campfire with LIT set to false, the same block as lit()
        // but without heat.
        BrewKettleBlockEntity unlit = kettleOn(pos.east(2), lit().setValue(CampfireBlock.LIT, false));
        loadBatch(onStone, 1);
        loadBatch(unlit, 1);
        assertFalse(onStone.isHeated() || unlit.isHeated());
        ModRun.tick(260);
        for (BrewKettleBlockEntity kettle : new BrewKettleBlockEntity[] {onStone, unlit}) {
            assertTrue(kettle.getBrew().isEmpty());
            // The sugar still in slot 4 shows that not even one batch started.
            assertEquals(1, kettle.stackIn(4).getCount(), "sugar left");
        }
    }

    /** Places a kettle item by hand against the top of the block below {@code pos}. */
    static void place(ServerPlayer player, BlockPos pos) {
        // Sneaking makes the held kettle item be placed against the block below instead of using
        // that block; the flag is reset afterwards.
        player.setShiftKeyDown(true);
        use(player, pos.below(), new ItemStack(KettleRegistry.kettleItem()));
        player.setShiftKeyDown(false);
    }

    @Test
    void eightKettlesJoinAndSplitWhenAPartBreaks() {
        BlockPos base = ModRun.area();
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, base.north(3));
        for (int i = 0; i < 8; i++) {
            // The bits of i pick the corner of a 2x2x2 cube: bit 0 moves x, bit 1 z and bit 2 y.
            // So i 0-3 are the bottom layer and i 7 is (1, 1, 1).
            BlockPos at = base.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1);
            // Only the four bottom kettles get a lit campfire below them.
            if (i < 4) level().setBlockAndUpdate(at.below(), lit());
            place(player, at);
            // Up to the seventh kettle the base stays a plain BrewKettleBlock; the join happens
            // only when the eighth completes the cube.
            if (i < 7) assertInstanceOf(BrewKettleBlock.class, level().getBlockState(base).getBlock(), "still single");
        }
        BrewKettleBlockEntity controller = KettleMultiblock.controller(level(), base);
        assertEquals(KettleShape.BIG, controller.shape());
        // 64 per kettle times eight gives 512.
        assertEquals(8 * 64, controller.capacity());
        for (int i = 0; i < 8; i++) {
            assertInstanceOf(BrewKettlePartBlock.class,
                    level().getBlockState(base.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1)).getBlock());
        }
        giveBrew(controller, 32);
        // Breaks the top corner (1, 1, 1), the one placed as i 7.
        player.gameMode.destroyBlock(base.offset(1, 1, 1));
        int kept = 0;
        for (int i = 0; i < 7; i++) {
            BlockPos at = base.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1);
            assertInstanceOf(BrewKettleBlock.class, level().getBlockState(at).getBlock(), "split into singles");
            kept += ((BrewKettleBlockEntity) level().getBlockEntity(at)).getServings();
        }
        // 32 servings shared by eight parts is four each; the seven remaining singles hold 28.
        assertEquals(28, kept, "seven shares of four");
        // Only the broken kettle's item carries KETTLE_CONTENTS; other item entities count 0
        // through the EMPTY default.
        int dropped = level().getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(4)).stream()
                .mapToInt(e -> e.getItem().getOrDefault(KettleRegistry.KETTLE_CONTENTS.get(), KettleContents.EMPTY)
                        .servings()).sum();
        assertEquals(4, dropped, "the broken block carries its share");
    }

    @Test
    void copperIngotsBuildTheChimney() {
        BlockPos pos = ModRun.area();
        kettleOn(pos, lit());
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        ItemStack ingots = new ItemStack(Items.COPPER_INGOT, 3);
        // Each use spends one ingot and adds a chimney piece: two uses give pieces at pos + 1 and
        // pos + 2 and set EXTENDED, leaving 1 of the 3 ingots.
        use(player, pos, ingots);
        use(player, pos, ingots);
        assertTrue(level().getBlockState(pos).getValue(BrewKettleBlock.EXTENDED));
        assertInstanceOf(KettleChimneyBlock.class, level().getBlockState(pos.above(2)).getBlock());
        assertFalse(level().getBlockState(pos.above()).getValue(KettleChimneyBlock.TOP));
        assertTrue(level().getBlockState(pos.above(2)).getValue(KettleChimneyBlock.TOP));
        assertEquals(1, ingots.getCount(), "one ingot per piece");
    }

    @Test
    void honeycombWaxesAndAnAxeScrapes() {
        BlockPos pos = ModRun.area();
        BrewKettleBlockEntity kettle = kettleOn(pos, Blocks.STONE.defaultBlockState());
        giveBrew(kettle, 4);
        // Swaps in the EXPOSED stage while keeping every property; the block entity stays, as
        // checked at the end.
        level().setBlockAndUpdate(pos, KettleRegistry.KETTLES.get(WeatherState.EXPOSED).get()
                .withPropertiesOf(level().getBlockState(pos)));
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        ItemStack combs = new ItemStack(Items.HONEYCOMB, 2);
        // One honeycomb turns the kettle into its waxed EXPOSED form.
        use(player, pos, combs);
        assertTrue(level().getBlockState(pos).is(KettleRegistry.WAXED_KETTLES.get(WeatherState.EXPOSED).get()));
        use(player, pos, combs);
        assertEquals(1, combs.getCount(), "a waxed kettle takes no more wax");
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        // The first axe use removes the wax, the second scrapes EXPOSED back to the base kettle,
        // and the third changes nothing, so the axe wears only twice.
        use(player, pos, axe);
        assertTrue(level().getBlockState(pos).is(KettleRegistry.KETTLES.get(WeatherState.EXPOSED).get()), "unwaxed");
        use(player, pos, axe);
        assertTrue(level().getBlockState(pos).is(KettleRegistry.kettle()), "scraped a stage");
        use(player, pos, axe);
        assertEquals(2, axe.getDamageValue(), "fresh copper has nothing to scrape");
        assertTrue(level().getBlockEntity(pos) == kettle, "the same block entity stays");
        // The servings survive every stage swap, since the same block entity is kept.
        assertEquals(4, kettle.getServings());
    }

    @Test
    void hoppersFollowTheSideRules() {
        BlockPos pos = ModRun.area();
        BrewKettleBlockEntity kettle = kettleOn(pos, Blocks.STONE.defaultBlockState());
        giveBrew(kettle, 4);
        // Two filled bottles wait in OUTPUT_SLOT for extraction, next to four servings of the same
        // item as brew.
        kettle.setStack(BrewKettleBlockEntity.OUTPUT_SLOT, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 2));
        // One access per face: the top takes ingredients, a side takes containers, the bottom
        // gives filled output.
        SlotAccess top = Services.PLATFORM.itemAccess(level(), pos, Direction.UP);
        SlotAccess side = Services.PLATFORM.itemAccess(level(), pos, Direction.EAST);
        SlotAccess bottom = Services.PLATFORM.itemAccess(level(), pos, Direction.DOWN);
        ItemStack juice = SlotAccess.of(BaseItems.SWEET_BERRY_JUICE.get());
        // Every move runs in one transaction that is closed without a commit; the asserts after
        // the block show it was all undone.
        try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
            assertEquals(1, side.insertAny(SlotAccess.of(Items.GLASS_BOTTLE), 1, tx), "a bottle into a side");
            assertEquals(1, kettle.getInventory().getAmount(BrewKettleBlockEntity.CONTAINER_SLOT), "it waits in slot 7");
            assertEquals(1, top.insertAny(SlotAccess.of(Items.SUGAR), 1, tx), "sugar into the top");
            assertEquals(0, side.insertAny(SlotAccess.of(Items.SUGAR), 1, tx), "no ingredients by a side");
            assertEquals(0, bottom.insertAny(SlotAccess.of(Items.GLASS_BOTTLE), 1, tx), "nothing in from below");
            // With a bottle already waiting in the container slot, a bucket cannot be added from a
            // side.
            assertEquals(0, side.insertAny(SlotAccess.of(Items.BUCKET), 1, tx), "no bucket beside bottles");
            assertEquals(0, side.extractAny(juice, 64, tx), "nothing out of a side");
            assertEquals(0, top.extractAny(SlotAccess.of(Items.SUGAR), 64, tx), "nothing out of the top");
            // The bottom yields the 2 filled bottles from OUTPUT_SLOT; the brew stack, although it
            // is the same item, is not offered.
            assertEquals(2, bottom.extractAny(juice, 64, tx), "filled bottles out below, never the brew");
        }
        assertEquals(4, kettle.getServings());
        assertEquals(2, kettle.stackIn(BrewKettleBlockEntity.OUTPUT_SLOT).getCount(), "rolled back");
    }

    // -- rules --

    static BrewingRecipe sweetBerryJuice() {
        // Looks up the data-driven recipe by id; orElseThrow fails the test when it is not loaded.
        return (BrewingRecipe) level().recipeAccess().byKey(ResourceKey.create(Registries.RECIPE,
                Identifier.fromNamespaceAndPath("vineandbarrel", "brewing/sweet_berry_juice"))).orElseThrow().value();
    }

    static ItemStack s(Item item, int count) {
        return new ItemStack(item, count);
    }

    @Test
    void recipeTakesOneItemPerIngredientFromPooledSlots() {
        BrewingRecipe recipe = sweetBerryJuice();
        Item berry = Items.SWEET_BERRIES;
        Item sugar = Items.SUGAR;
        // The grids and what one batch takes from each slot; null when no batch matches.
        Object[][] cases = {
                {List.of(s(berry, 3), s(berry, 3), s(berry, 3), s(berry, 3), s(sugar, 3)), new int[] {1, 1, 1, 1, 1, 0}},
                {List.of(s(berry, 4), s(sugar, 1)), new int[] {4, 1, 0, 0, 0, 0}},
                {List.of(s(berry, 5), s(sugar, 2), s(berry, 2)), new int[] {2, 1, 2, 0, 0, 0}},
                {List.of(s(berry, 3), s(sugar, 5)), null},
                {List.of(s(berry, 64)), null},
                {List.of(s(berry, 4), s(sugar, 1), s(Items.STONE, 1)), null}};
        // Case 1 takes one from each slot. In case 2, a single slot of 4 berries covers all four
        // berry ingredients. In case 3, the berries are split 2 and 2 between slots 0 and 2, plus
        // 1 sugar. Case 4 has only three berries, case 5 has no sugar, and in case 6 the stone
        // fits no ingredient, so nothing matches.
        for (Object[] c : cases) {
            ItemSlots grid = new ItemSlots(6);
            @SuppressWarnings("unchecked") List<ItemStack> stacks = (List<ItemStack>) c[0];
            for (int i = 0; i < stacks.size(); i++) grid.set(i, stacks.get(i));
            KettleRecipeInput input = new KettleRecipeInput(grid);
            // Returns how many items one batch takes from each of the six slots, or null when no
            // batch fits.
            int[] taken = recipe.consumption(input);
            assertTrue(Arrays.equals((int[]) c[1], taken), stacks + " gave " + Arrays.toString(taken));
            // matches must agree with consumption: true exactly when a consumption array exists.
            assertEquals(c[1] != null, recipe.matches(input, level()));
        }
    }

    static DataResult<BrewingRecipe> parseRecipe(String json) {
        // Parsing through the inner codec on a JSON tree turns failures into a DataResult instead
        // of throwing.
        return BrewingRecipe.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    @Test
    void brewingRecipeCodecDefaultsAndErrors() {
        // The server is obtained first, before any JSON with item ids is decoded.
        ModRun.server();
        String result = "\"result\":{\"id\":\"vineandbarrel:grape_juice\",\"count\":4},"
                + "\"bucket\":{\"id\":\"vineandbarrel:grape_juice_bucket\"}";
        BrewingRecipe plain = parseRecipe("{\"ingredients\":[\"minecraft:apple\"]," + result + "}").getOrThrow();
        // With only ingredients, result and bucket given, the time defaults to 200 ticks and the
        // tab to MISC; the servings come from the result count, 4.
        assertEquals(200, plain.brewingTime(), "default brewing time");
        assertEquals(BrewingRecipeBookTab.MISC, plain.tab(), "default tab");
        assertEquals(4, plain.servings());
        // Ingredients are required, must hold at least one entry and at most six; the bucket is
        // required too.
        assertTrue(parseRecipe("{" + result + "}").isError(), "ingredients missing");
        assertTrue(parseRecipe("{\"ingredients\":[]," + result + "}").isError(), "no ingredient");
        assertTrue(parseRecipe("{\"ingredients\":[" + "\"minecraft:apple\",".repeat(6) + "\"minecraft:apple\"],"
                + result + "}").isError(), "seven ingredients");
        assertTrue(parseRecipe("{\"ingredients\":[\"minecraft:apple\"],"
                + "\"result\":{\"id\":\"vineandbarrel:grape_juice\"}}").isError(), "bucket missing");
    }

    @Test
    void kettleContentsRoundTripOverJsonAndNbt() {
        ModRun.server();
        KettleContents contents = new KettleContents(new ItemStack(BaseItems.GRAPE_JUICE.get(), 12),
                new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()));
        // Encodes and decodes through both JSON and NBT; equality on the record checks that the
        // brew and the bucket survive.
        var json = KettleContents.CODEC.encodeStart(JsonOps.INSTANCE, contents).getOrThrow();
        assertEquals(contents, KettleContents.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        var nbt = KettleContents.CODEC.encodeStart(NbtOps.INSTANCE, contents).getOrThrow();
        assertEquals(contents, KettleContents.CODEC.parse(NbtOps.INSTANCE, nbt).getOrThrow());
        // A JSON without a bucket still parses: the servings come from the brew count and the
        // bucket reads as empty.
        KettleContents noBucket = KettleContents.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"brew\":{\"id\":\"vineandbarrel:grape_juice\",\"count\":3}}")).getOrThrow();
        assertEquals(3, noBucket.servings());
        assertTrue(noBucket.bucket().isEmpty(), "a missing bucket reads as empty");
    }

    static void load(BrewKettleBlockEntity kettle, CompoundTag tag) {
        // Loads through TagValueInput with a DISCARDING reporter, so problems reported while
        // reading are dropped and only the assertions below catch them.
        kettle.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level().registryAccess(), tag));
    }

    @Test
    void savesLoad1_0SavesAndMoreThanAStack() throws Exception {
        BlockPos pos = ModRun.area();
        // A kettle as 1.0 saved it (MultiKettleGameTests.DATA_1_0).
        BrewKettleBlockEntity old = kettleOn(pos, lit());
        // The nine-entry Inventory list uses index 6 for the 8 juice and index 7 for the 2
        // bottles, which come back as the servings and the container slot. BrewTime 50 of 200
        // keeps the batch's progress.
        load(old, TagParser.parseCompoundFully(
                "{id:\"vineandbarrel:brew_kettle\",Inventory:{stacks:[{id:\"minecraft:sweet_berries\",count:3},"
                        + "{},{},{},{},{},{id:\"vineandbarrel:sweet_berry_juice\",count:8},"
                        + "{id:\"minecraft:glass_bottle\",count:2},{}]},BrewTime:50,BrewTimeTotal:200,"
                        + "BucketForm:{id:\"vineandbarrel:sweet_berry_juice_bucket\",count:1},"
                        + "RecipesUsed:{\"vineandbarrel:brewing/sweet_berry_juice\":2}}"));
        assertEquals(8, old.getServings());
        assertTrue(old.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()));
        assertEquals(3, old.stackIn(0).getCount());
        assertEquals(2, old.stackIn(BrewKettleBlockEntity.CONTAINER_SLOT).getCount());
        assertEquals(50, old.getBrewTime(), "the batch's progress kept");

        // A big kettle holding 320 servings, more than a saved stack's 99.
        BlockPos base = pos.east(4);
        // Eight plain kettles are set without placement, then joined by an explicit tryJoin call.
        for (int i = 0; i < 8; i++) level().setBlockAndUpdate(base.offset(i & 1, (i >> 2) & 1, (i >> 1) & 1),
                KettleRegistry.kettle().defaultBlockState());
        assertTrue(KettleMultiblock.tryJoin(level(), base));
        BrewKettleBlockEntity big = KettleMultiblock.controller(level(), base);
        giveBrew(big, 64);
        // Sets 320 directly into BREW_SLOT, beyond the stack size, so the save must keep the full
        // count.
        big.setStack(BrewKettleBlockEntity.BREW_SLOT, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 320));
        CompoundTag tag = big.saveWithFullMetadata(level().registryAccess());
        // Clearing before the load makes sure the checked values come from the tag, not from what
        // was left in memory.
        big.clearContent();
        load(big, tag);
        assertEquals(320, big.getServings());
        assertTrue(big.getBucketForm().is(BaseItems.SWEET_BERRY_JUICE_BUCKET.get()));
    }

    @Test
    void comparatorFillAndQuietRules() {
        BlockPos pos = ModRun.area();
        BrewKettleBlockEntity kettle = kettleOn(pos, Blocks.STONE.defaultBlockState());
        BlockState state = level().getBlockState(pos);
        assertEquals(0, state.getAnalogOutputSignal(level(), pos, Direction.NORTH), "empty");
        kettle.setStack(0, new ItemStack(Items.SWEET_BERRIES, 32));
        // The signals match 1 + floor(14 × average fullness) over nine slots: 32/64 in one slot
        // gives 1 + floor(0.78) = 1, a full slot gives 2, six full give 1 + floor(9.33) = 10.
        assertEquals(1, kettle.comparatorSignal(), "half a slot of nine");
        kettle.setStack(0, new ItemStack(Items.SWEET_BERRIES, 64));
        assertEquals(2, state.getAnalogOutputSignal(level(), pos, Direction.NORTH), "one full slot of nine");
        for (int i = 1; i < 6; i++) kettle.setStack(i, new ItemStack(Items.SUGAR, 64));
        assertEquals(10, kettle.comparatorSignal(), "six full slots");
        giveBrew(kettle, 64);
        kettle.setStack(BrewKettleBlockEntity.CONTAINER_SLOT, new ItemStack(Items.GLASS_BOTTLE, 64));
        kettle.setStack(BrewKettleBlockEntity.OUTPUT_SLOT, new ItemStack(BaseItems.SWEET_BERRY_JUICE.get(), 16));
        // With the brew at 64 of the 64 capacity, 64 bottles and 16 filled juices, every slot
        // counts as full, giving 15.
        assertEquals(15, kettle.comparatorSignal(), "all full, the brew at 64 of 64");

        // fillLevel is the servings divided by 16, rounded up and capped at 4: 17 gives 2, 200
        // gives 4.
        int[][] fill = {{0, 0}, {1, 1}, {16, 1}, {17, 2}, {32, 2}, {33, 3}, {48, 3}, {49, 4}, {64, 4}, {200, 4}};
        for (int[] f : fill) assertEquals(f[1], BrewKettleBlockEntity.fillLevel(f[0]), "fill for " + f[0]);
        // gaugeLevel is 0 only when empty; any content gives at least 1, half capacity 2 and full
        // capacity 4.
        assertEquals(0, BrewKettleBlockEntity.gaugeLevel(0, 512));
        assertEquals(1, BrewKettleBlockEntity.gaugeLevel(1, 512));
        assertEquals(2, BrewKettleBlockEntity.gaugeLevel(256, 512));
        assertEquals(4, BrewKettleBlockEntity.gaugeLevel(512, 512));
        // The kettle stays quiet unless a batch can run (second argument) or there is brew left
        // (third argument); ingredients alone do not count.
        assertTrue(BrewKettleBlockEntity.staysQuiet(false, false, 0));
        assertTrue(BrewKettleBlockEntity.staysQuiet(true, false, 0), "ingredients that make nothing");
        assertFalse(BrewKettleBlockEntity.staysQuiet(true, true, 0), "a batch");
        assertFalse(BrewKettleBlockEntity.staysQuiet(true, false, 4), "a brew");
    }
}
