/*
 * Exercises the aging barrel end to end on the shared test server: pouring bases by hand,
 * dispenser and sided item access, fermenting and aging as the world clock advances, tapping into
 * the right vessel, and every refusal with its message key. Helpers place a fresh barrel, act
 * through the player's game mode and read back the last message, so each test sees the same path a
 * player would. Later tests check the recipe and contents codecs, the stage borders, the
 * comparator signal, save and load, and the wording of the time-left message. The first test moves
 * the world clock and puts it back in a finally block, so later tests start from the original
 * time.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.List;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingBarrelItem;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.BarrelContents;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.barrel.BarrelStatus;
import telleria.vineandbarrel.barrel.BungState;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.platform.SlotAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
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
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.clock.WorldClock;

import org.junit.jupiter.api.Test;

/** The aging barrel: pouring, fermenting, aging, tapping, refusals, the barrel item and dispensers. */
class BarrelTest {
    /**
     * Tick lengths of the grape juice recipe's stages: young wine at 24000 elapsed ticks, aged
     * wine 72000 ticks after that; barrelContentsRoundTripAndStages pins these borders.
     */
    static final int FERMENT = 24000;
    static final int AGE = 72000;
    /**
     * Prefix shared by every barrel message key; tests add the case name, such as
     * still_fermenting.
     */
    static final String MSG = "message.vineandbarrel.aging_barrel.";

    static ServerLevel level() {
        return ModRun.level();
    }

    static AgingBarrelBlockEntity barrelAt(BlockPos pos) {
        // Replaces whatever stood at the position, so each call yields a new empty barrel.
        level().setBlockAndUpdate(pos, BarrelRegistry.AGING_BARREL.get().defaultBlockState());
        return (AgingBarrelBlockEntity) level().getBlockEntity(pos);
    }

    /** The player uses {@code held} on the barrel; returns what ends in the hand. */
    static ItemStack use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Goes through the server game mode, the path a real right-click takes, and hits the north
        // face at the block's centre.
        player.gameMode.useItemOn(player, level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        // Reads the hand after the use, because a successful use swaps or shrinks the held stack;
        // a refused use leaves it as given.
        return player.getMainHandItem();
    }

    /** The key of the last message the player got. */
    static String lastHint(Player player) {
        Component last = player.getReceivedMessages().getLast();
        // Translated messages are compared by key so the check does not depend on language files;
        // any other message falls back to its plain text.
        return last.getContents() instanceof TranslatableContents t ? t.getKey() : last.getString();
    }

    static int count(Player player, Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            // Sums every slot, since a tapped drink may go into a free inventory slot rather than
            // the hand.
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    static Holder<WorldClock> clock() {
        // The dimension's default clock; orElseThrow fails the test at once if the dimension has
        // none.
        return level().dimensionType().defaultClock().orElseThrow();
    }

    @Test
    void poursFermentsAgesAndTapsByHand() {
        BlockPos pos = ModRun.area();
        AgingBarrelBlockEntity barrel = barrelAt(pos);
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        // A bucket adds four servings and a bottle one, so the barrel holds 5 and each container
        // comes back empty.
        assertTrue(use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get())).is(Items.BUCKET));
        assertTrue(use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE.get())).is(Items.GLASS_BOTTLE));
        assertEquals(5, barrel.servings(), "a bucket and a bottle");
        assertTrue(barrel.isHomeBrewed());
        // One tick lets the barrel push its fill and bung into the block state before they are
        // read.
        ModRun.tick(1);
        BlockState state = level().getBlockState(pos);
        assertEquals(5, state.getValue(AgingBarrelBlock.FILL));
        assertEquals(BungState.AIRLOCK, state.getValue(AgingBarrelBlock.BUNG), "fermenting");
        // Both glasses stay in hand because nothing can be tapped while the batch ferments.
        assertEquals(2, use(player, pos, new ItemStack(DrinkItems.WINE_GLASS.get(), 2)).getCount());
        assertEquals(MSG + "still_fermenting", lastHint(player));

        // The clock total is saved so the finally block can restore it; the server is shared, and
        // a shifted clock would age barrels in other tests.
        long before = level().getServer().clockManager().getInstance(clock()).totalTicks();
        try {
            // A day passes on the clock (a night slept, /time add): the batch ferments.
            level().getServer().clockManager().addTicks(clock(), FERMENT);
            ModRun.tick(1);
            assertEquals(BarrelStage.YOUNG, barrel.stage());
            assertEquals(BungState.CORK, level().getBlockState(pos).getValue(AgingBarrelBlock.BUNG));
            // A mug is the wrong vessel for wine, so neither mug is used and the wrong_vessel hint
            // is sent.
            assertEquals(2, use(player, pos, new ItemStack(DrinkItems.MUG.get(), 2)).getCount(), "no wine in a mug");
            assertEquals(MSG + "wrong_vessel", lastHint(player));
            // One of the two glasses is filled, so one stays in hand and the wine goes into the
            // inventory, which is why it is counted there.
            assertEquals(1, use(player, pos, new ItemStack(DrinkItems.WINE_GLASS.get(), 2)).getCount());
            assertEquals(1, count(player, DrinkItems.RED_WINE.get()), "young wine tapped");
            assertEquals(4, barrel.servings());
            assertTrue(level().getBlockState(pos).getValue(AgingBarrelBlock.TAPPING));
            // After eight ticks the TAPPING property is expected to be cleared again.
            ModRun.tick(8);
            assertFalse(level().getBlockState(pos).getValue(AgingBarrelBlock.TAPPING), "the tap turns back");

            // Adding AGE more ticks puts the batch at FERMENT + AGE, the aged border, so the next
            // tap gives aged wine.
            level().getServer().clockManager().addTicks(clock(), AGE);
            ModRun.tick(1);
            assertEquals(BarrelStage.AGED, barrel.stage());
            assertEquals(BungState.WAX, level().getBlockState(pos).getValue(AgingBarrelBlock.BUNG));
            assertTrue(use(player, pos, new ItemStack(DrinkItems.WINE_GLASS.get())).is(DrinkItems.AGED_RED_WINE.get()));
            assertEquals(3, barrel.servings());
            use(player, pos, ItemStack.EMPTY);
            assertEquals(MSG + "status", lastHint(player), "an empty hand shows the status");
            // Ale is served in a mug.
            AgingBarrelBlockEntity ale = barrelAt(pos.east());
            // Stocks two servings already FERMENT ticks old, so the ale is young and can be tapped
            // at once without waiting.
            ale.stock(AgingBarrelBlockEntity.recipeFor(level(), new ItemStack(BaseItems.BARLEY_WORT_BOTTLE.get())), 2, FERMENT);
            assertTrue(use(player, pos.east(), new ItemStack(DrinkItems.MUG.get())).is(DrinkItems.BARLEY_ALE.get()));
        } finally {
            level().getServer().clockManager().setTotalTicks(clock(), before);
        }
    }

    @Test
    void refusalsKeepTheItemAndSayWhy() {
        BlockPos pos = ModRun.area();
        AgingBarrelBlockEntity barrel = barrelAt(pos);
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        assertEquals(1, use(player, pos, new ItemStack(DrinkItems.WINE_GLASS.get())).getCount());
        assertEquals(MSG + "nothing_to_tap", lastHint(player));
        use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()));
        use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE.get()));
        record Refused(Item item, String hint) {}
        // Sweet berry juice is a different base from the grape juice already in the barrel; the
        // bucket would bring 5 + 4 = 9 servings, more than the 8 a barrel holds.
        for (Refused r : List.of(new Refused(BaseItems.SWEET_BERRY_JUICE.get(), "other_base"),
                new Refused(BaseItems.GRAPE_JUICE_BUCKET.get(), "full"))) {
            assertTrue(use(player, pos, new ItemStack(r.item())).is(r.item()), r.item() + " kept");
            assertEquals(MSG + r.hint(), lastHint(player));
        }
        // Taking back while it ferments: a bottle takes one, a bucket needs four.
        assertTrue(use(player, pos, new ItemStack(Items.BUCKET)).is(BaseItems.GRAPE_JUICE_BUCKET.get()), "undo");
        // With one serving left, a second bucket is refused and stays empty.
        assertTrue(use(player, pos, new ItemStack(Items.BUCKET)).is(Items.BUCKET));
        assertEquals(MSG + "bucket_needs_four", lastHint(player));
        // The bottle takes the last serving, so the barrel falls back to EMPTY rather than holding
        // a zero-serving batch.
        assertTrue(use(player, pos, new ItemStack(Items.GLASS_BOTTLE)).is(BaseItems.GRAPE_JUICE.get()), "undo");
        assertEquals(0, barrel.servings());
        assertEquals(BarrelStage.EMPTY, barrel.stage(), "emptied by undo");

        // Two servings already at FERMENT are young wine; from here on, juice can't be added and a
        // glass bottle can't take any back.
        barrel.stock(AgingBarrelBlockEntity.recipeFor(level(), new ItemStack(BaseItems.GRAPE_JUICE.get())), 2, FERMENT);
        assertTrue(use(player, pos, new ItemStack(BaseItems.GRAPE_JUICE.get())).is(BaseItems.GRAPE_JUICE.get()));
        assertEquals(MSG + "already_a_drink", lastHint(player));
        assertTrue(use(player, pos, new ItemStack(Items.GLASS_BOTTLE)).is(Items.GLASS_BOTTLE), "wine isn't taken back");
        assertEquals(MSG + "wrong_vessel", lastHint(player));
        assertEquals(2, barrel.servings());
    }

    @Test
    void barrelItemKeepsItsBrew() {
        BlockPos pos = ModRun.area();
        // Stone below gives the barrel item a top face to be placed against later.
        level().setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        AgingBarrelBlockEntity barrel = barrelAt(pos);
        barrel.pour(new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()), null);
        barrel.setAge(30000);
        level().destroyBlock(pos, true);
        // The drop is copied so later changes to the item entity's stack cannot affect the item
        // used in the rest of the test.
        ItemStack item = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(BarrelRegistry.AGING_BARREL_ITEM.get()))
                .findFirst().orElseThrow().copy();
        BarrelContents contents = AgingBarrelItem.contentsOf(item);
        assertEquals(4, contents.servings());
        // The 30000 elapsed ticks are stored on the item's contents along with the servings.
        assertEquals(30000, contents.elapsed(), "the age rides on the item");
        assertTrue(item.has(BarrelRegistry.HOME_BREWED.get()));
        assertFalse(item.has(DataComponents.COOKING_FUEL), "a filled barrel is no fuel");

        // Forty ticks pass while the barrel is an item; the placed barrel must still report 30000.
        ModRun.tick(40);
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, pos.north());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        // Clicking the top of the stone below places the barrel back at pos.
        player.gameMode.useItemOn(player, level(), item, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        AgingBarrelBlockEntity placed = (AgingBarrelBlockEntity) level().getBlockEntity(pos);
        assertEquals(4, placed.servings());
        assertEquals(30000, placed.age(), "no aging as an item");
        // 30000 is past the 24000 fermenting border, so the content reads as young red wine.
        assertTrue(placed.content().is(DrinkItems.RED_WINE.get()));
        assertTrue(placed.isHomeBrewed());
    }

    @Test
    void dispensersPourAndTap() {
        BlockPos pos = ModRun.area();
        // The dispenser faces east, at the barrel placed on the next line.
        level().setBlockAndUpdate(pos, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        AgingBarrelBlockEntity barrel = barrelAt(pos.east());
        DispenserBlockEntity dispenser = (DispenserBlockEntity) level().getBlockEntity(pos);
        BlockSource source = new BlockSource(level(), pos, level().getBlockState(pos), dispenser);
        ItemStack bucket = new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get());
        // A dispensed juice bucket pours four servings and returns an empty bucket as the new
        // dispenser stack.
        assertTrue(DispenserBlock.DISPENSER_REGISTRY.get(bucket.getItem()).dispense(source, bucket).is(Items.BUCKET));
        ItemStack bottles = new ItemStack(BaseItems.GRAPE_JUICE.get(), 3);
        // Of three bottles only one is poured per dispense, leaving two; 4 + 1 gives the 5
        // servings checked next.
        assertEquals(2, DispenserBlock.DISPENSER_REGISTRY.get(bottles.getItem()).dispense(source, bottles).getCount());
        assertEquals(5, barrel.servings());
        // The emptied bottle cannot replace a stack that still holds two bottles, so it is put
        // into the dispenser's first slot.
        assertTrue(dispenser.getItem(0).is(Items.GLASS_BOTTLE), "the glass bottle goes into the dispenser");

        // Setting the age to FERMENT jumps the batch straight to the young stage without moving
        // the clock.
        barrel.setAge(FERMENT);
        ItemStack mugs = new ItemStack(DrinkItems.MUG.get(), 2);
        assertEquals(2, DispenserBlock.DISPENSER_REGISTRY.get(mugs.getItem()).dispense(source, mugs).getCount(),
                "wrong vessel: nothing used");
        ItemStack glass = new ItemStack(DrinkItems.WINE_GLASS.get());
        assertTrue(DispenserBlock.DISPENSER_REGISTRY.get(glass.getItem()).dispense(source, glass)
                .is(DrinkItems.RED_WINE.get()), "the glass comes back as wine");
        assertEquals(4, barrel.servings());

        // Facing no barrel, a mug keeps its old behaviour and is thrown out.
        level().setBlockAndUpdate(pos, level().getBlockState(pos).setValue(DispenserBlock.FACING, Direction.UP));
        BlockSource up = new BlockSource(level(), pos, level().getBlockState(pos), dispenser);
        assertEquals(1, DispenserBlock.DISPENSER_REGISTRY.get(mugs.getItem()).dispense(up, mugs).getCount());
    }

    /** Moves through the barrel's sided item access in a committed transaction. */
    static int move(BlockPos pos, Direction side, boolean in, Item item) {
        // Access is asked for one face of the barrel, since it accepts and gives different items
        // on different faces.
        SlotAccess access = Services.PLATFORM.itemAccess(level(), pos, side);
        try (SlotAccess.Tx tx = Services.PLATFORM.openTransaction()) {
            // Insertion offers a single item; extraction asks for up to 64 but returns only what
            // the face allows.
            int moved = in ? access.insertAny(SlotAccess.of(item), 1, tx) : access.extractAny(SlotAccess.of(item), 64, tx);
            // The commit comes before the try block closes the transaction, so the move is applied
            // before the count is returned.
            tx.commit();
            return moved;
        }
    }

    @Test
    void hoppersPourAndTapThroughTheSides() {
        BlockPos pos = ModRun.area();
        AgingBarrelBlockEntity barrel = barrelAt(pos);
        assertEquals(0, move(pos, Direction.EAST, true, BaseItems.GRAPE_JUICE.get()), "bases only from the top");
        assertEquals(1, move(pos, Direction.UP, true, BaseItems.GRAPE_JUICE.get()));
        assertEquals(0, move(pos, Direction.UP, true, Items.STONE), "no other item");
        ModRun.tick(1);
        // An inserted bottle is only poured on the barrel's next tick, so servings are read after
        // one tick.
        assertEquals(1, barrel.servings(), "poured on the tick");
        assertEquals(0, move(pos, Direction.UP, false, Items.GLASS_BOTTLE), "containers not out of the top");
        // The emptied bottle left by pouring is taken out of a side face, not the top.
        assertEquals(1, move(pos, Direction.EAST, false, Items.GLASS_BOTTLE), "its bottle out of a side");
        barrel.setAge(FERMENT);
        assertEquals(0, move(pos, Direction.UP, true, DrinkItems.WINE_GLASS.get()), "vessels not from the top");
        assertEquals(1, move(pos, Direction.DOWN, true, DrinkItems.WINE_GLASS.get()));
        ModRun.tick(1);
        // The glass inserted from below is filled on the next tick and the red wine is taken out
        // of a side face, leaving no servings.
        assertEquals(1, move(pos, Direction.NORTH, false, DrinkItems.RED_WINE.get()), "tapped on the tick");
        assertEquals(0, barrel.servings());
    }

    // -- rules --

    static DataResult<AgingRecipe> parseRecipe(String json) {
        // codec() turns the recipe's map codec into a full codec so a whole JSON object can be
        // parsed.
        return AgingRecipe.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    @Test
    void agingRecipeCodecDefaultsAndErrors() {
        // Called only for its side effect of having the shared server running before item ids in
        // the JSON are read.
        ModRun.server();
        // The shortest valid recipe is a base plus young and aged drinks; the fermenting time,
        // aging time and bucket take defaults.
        String drinks = "\"young\":{\"id\":\"vineandbarrel:red_wine\"},\"aged\":{\"id\":\"vineandbarrel:aged_red_wine\"}";
        AgingRecipe recipe = parseRecipe("{\"base\":\"vineandbarrel:grape_juice\"," + drinks + "}").getOrThrow();
        assertEquals(AgingRecipe.DEFAULT_FERMENTING_TIME, recipe.fermentingTime());
        assertEquals(AgingRecipe.DEFAULT_AGING_TIME, recipe.agingTime());
        assertTrue(recipe.bucket().isEmpty(), "the bucket is optional");
        assertEquals(1, recipe.servingsOf(new ItemStack(BaseItems.GRAPE_JUICE.get())));
        assertTrue(recipe.problem().isEmpty(), "its drinks name their vessels");
        // Missing required fields, or a fermenting or aging time below 1, make parsing return an
        // error rather than throw.
        assertTrue(parseRecipe("{" + drinks + "}").isError(), "base missing");
        assertTrue(parseRecipe("{\"base\":\"vineandbarrel:grape_juice\",\"young\":{\"id\":\"vineandbarrel:red_wine\"}}")
                .isError(), "aged missing");
        assertTrue(parseRecipe("{\"base\":\"vineandbarrel:grape_juice\"," + drinks + ",\"fermenting_time\":0}")
                .isError(), "fermenting time below 1");
        assertTrue(parseRecipe("{\"base\":\"vineandbarrel:grape_juice\"," + drinks + ",\"aging_time\":-5}")
                .isError(), "aging time below 1");
        // A drink without a vessel can't be tapped.
        assertTrue(parseRecipe("{\"base\":\"vineandbarrel:grape_juice\",\"young\":{\"id\":\"minecraft:apple\"},"
                + "\"aged\":{\"id\":\"vineandbarrel:aged_red_wine\"}}").getOrThrow().problem().isPresent());
    }

    @Test
    void barrelContentsRoundTripAndStages() {
        AgingRecipe recipe = AgingBarrelBlockEntity.recipeFor(level(), new ItemStack(BaseItems.GRAPE_JUICE.get()));
        // A six-serving batch aged 30000 ticks, already in the young stage, is used for both round
        // trips and for the stage borders below.
        BarrelContents contents = recipe.newBatch().withServings(6).withElapsed(30000);
        var json = BarrelContents.CODEC.encodeStart(JsonOps.INSTANCE, contents).getOrThrow();
        assertEquals(contents, BarrelContents.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        var nbt = BarrelContents.CODEC.encodeStart(NbtOps.INSTANCE, contents).getOrThrow();
        assertEquals(contents, BarrelContents.CODEC.parse(NbtOps.INSTANCE, nbt).getOrThrow());
        assertTrue(BarrelContents.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"young\":{\"id\":\"vineandbarrel:red_wine\"},\"servings\":9}")).isError(), "over 8 servings");
        BarrelContents lost = BarrelContents.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"young\":{\"id\":\"gone:wine\"},\"aged\":{\"id\":\"gone:old_wine\"},\"servings\":3}")).getOrThrow();
        // Drinks whose ids no longer exist don't fail the parse; the batch comes back empty.
        assertTrue(lost.isEmpty(), "a batch of vanished drinks is empty");

        // Stage borders belong to the next stage.
        assertEquals(BarrelStage.FERMENTING, contents.stageAt(FERMENT - 1));
        assertEquals(1, contents.ticksToNextStage(FERMENT - 1));
        assertEquals(BarrelStage.YOUNG, contents.stageAt(FERMENT));
        assertEquals(AGE, contents.ticksToNextStage(FERMENT));
        assertEquals(BarrelStage.YOUNG, contents.stageAt(FERMENT + AGE - 1));
        assertEquals(BarrelStage.AGED, contents.stageAt(FERMENT + AGE));
        assertTrue(contents.contentAt(0).is(BaseItems.GRAPE_JUICE.get()), "juice while fermenting");
        assertTrue(contents.drinkAt(0).is(DrinkItems.RED_WINE.get()), "it becomes red wine");
    }

    @Test
    void barrelSaveComparatorAndWhenRules() {
        BlockPos pos = ModRun.area();
        AgingBarrelBlockEntity barrel = barrelAt(pos);
        // Pairs of servings and expected comparator signal: 0 gives 0, 1 gives 1, 4 gives 7, and a
        // full 8 gives 15.
        int[][] signals = {{0, 0}, {1, 1}, {4, 7}, {8, 15}};
        for (int[] s : signals) {
            while (barrel.servings() < s[0]) barrel.pour(new ItemStack(BaseItems.GRAPE_JUICE.get()), null);
            assertEquals(s[1], level().getBlockState(pos).getAnalogOutputSignal(level(), pos, Direction.NORTH),
                    s[0] + " servings");
        }
        barrel.setAge(FERMENT + 10);
        barrel.setStack(AgingBarrelBlockEntity.VESSEL_SLOT, new ItemStack(DrinkItems.WINE_GLASS.get(), 3));
        CompoundTag tag = barrel.saveWithFullMetadata(level().registryAccess());
        // A separate block entity with the same state loads the saved tag; it is given the level
        // first so loading has a world to work in.
        AgingBarrelBlockEntity copy = new AgingBarrelBlockEntity(pos, level().getBlockState(pos));
        copy.setLevel(level());
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level().registryAccess(), tag));
        assertEquals(8, copy.servings());
        assertEquals(barrel.age(), copy.age());
        // The vessel slot's three glasses are saved with the batch, and so is the home-brewed
        // flag.
        assertEquals(3, copy.stackIn(AgingBarrelBlockEntity.VESSEL_SLOT).getCount());
        assertTrue(copy.isHomeBrewed());

        // Each case gives a time value, the ticks left and the expected message suffix; for
        // example 1000 with 600 ticks left gives soon, and 20000 with 6000 gives tomorrow.morning.
        record When(long time, long ticks, String key) {}
        for (When w : List.of(new When(1000, 600, "soon"), new When(1000, 10000, "today.afternoon"),
                new When(6000, 10000, "today.night"), new When(20000, 6000, "tomorrow.morning"),
                new When(12500, FERMENT, "tomorrow.evening"), new When(1000, 3L * FERMENT, "in_days"),
                new When(-1, 30000, "in_days"), new When(-1, FERMENT, "within_a_day"))) {
            Component when = BarrelStatus.when(w.time(), w.ticks());
            assertEquals(MSG + "when." + w.key(), ((TranslatableContents) when.getContents()).getKey(), w.toString());
        }
    }
}
