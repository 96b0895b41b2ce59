/*
 * Exercises drinks through the server game paths: drinking a stack, placing drinks on a block top,
 * taking them back and knocking them over, and the cheers raised when players drink close together
 * in time and space. The drink helper repeats the finish-use sequence, so tipsy tracking sees the
 * item before it is consumed. The cheers helper wraps any run of actions with a temporary
 * DrankTogether listener and returns the events it collected. Each test sets its players at
 * ModRun.area() and then checks effects, block-state properties, inventories and dropped item
 * entities.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrankTogether;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.drink.PlacedDrink;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;
import telleria.vineandbarrel.tipsy.DrinkBuffs;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Drinks: drinking, placed drinks and cheers. */
class DrinkTest {

    /**
     * The player finishes drinking the stack as the game does: the mod's LivingEntityMixin hands the
     * item to the tipsy code first, then the item's finishUsingItem runs and its result goes in the hand.
     */
    static ItemStack drink(ServerPlayer player, ItemStack stack) {
        // The stack is put in the hand first, and the tipsy hook runs before finishUsingItem, so
        // the hook sees the stack as it was before drinking.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        TipsyEvents.onFinishUsingItem(player, stack);
        ItemStack rest = stack.finishUsingItem(player.level(), player);
        // The result of finishUsingItem becomes the held stack; with two aged wines it holds the
        // one left, while the empty glass lands elsewhere in the inventory.
        player.setItemInHand(InteractionHand.MAIN_HAND, rest);
        return rest;
    }

    /**
     * Collects every DrankTogether raised while body runs, in order. The finally block unregisters
     * the listener even when body throws, so a failing test leaves nothing collecting events in
     * later tests.
     */
    static List<DrankTogether> cheers(Runnable body) {
        List<DrankTogether> events = new ArrayList<>();
        Consumer<DrankTogether> listener = events::add;
        DrankTogether.addListener(listener);
        try {
            body.run();
        } finally {
            DrankTogether.removeListener(listener);
        }
        return events;
    }

    @Test
    void drinkingGivesTheBuffAndATipsyLevel() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        // Two wines are held so one remains: the returned stack should count 1, and the glass must
        // arrive in the inventory instead of replacing the hand.
        ItemStack rest = drink(player, new ItemStack(DrinkItems.AGED_RED_WINE.get(), 2));
        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        // Aged wine gives regeneration at amplifier 1 for 1800 ticks; the null check sits in the
        // same expression, so a missing effect fails the assertion instead of throwing.
        assertTrue(regen != null && regen.getAmplifier() == 1 && regen.getDuration() == 1800, "aged buff: " + regen);
        assertEquals(1, Tipsy.getLevel(player));
        assertEquals(1, rest.getCount(), "one drunk");
        assertEquals(1, player.getInventory().countItem(DrinkItems.WINE_GLASS.get()), "glass back");
        assertEquals(1, DrinkBuffs.list(player).size(), "buff in the ledger");
    }

    @Test
    void drinksArePlacedTakenAndKnockedOver() {
        BlockPos table = ModRun.area();
        ModRun.level().setBlock(table, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        BlockPos spot = table.above();
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, table.offset(2, 1, 0));
        player.setShiftKeyDown(true);
        // Hit points on the table top relative to its lower corner, in x/z: (0.25, 0.25), (0.75,
        // 0.75) and (0.75, 0.25). The asserts below map them to spots 0, 3 and 1, which fits x
        // past the middle adding 1 and z adding 2.
        Vec3[] corners = {new Vec3(0.25, 1, 0.25), new Vec3(0.75, 1, 0.75), new Vec3(0.75, 1, 0.25)};
        ItemStack[] held = {new ItemStack(DrinkItems.MUG.get()), new ItemStack(DrinkItems.RED_WINE.get()),
                new ItemStack(DrinkItems.BARLEY_ALE.get())};
        for (int i = 0; i < 3; i++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, held[i]);
            player.gameMode.useItemOn(player, player.level(), held[i], InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atLowerCornerOf(table).add(corners[i]), Direction.UP, table, false));
            // A successful placement shrinks the held single item to empty.
            assertTrue(held[i].isEmpty(), "placed " + i);
        }
        BlockState state = ModRun.level().getBlockState(spot);
        assertEquals(PlacedDrink.MUG, state.getValue(PlacedDrinksBlock.SPOT.get(0)));
        assertEquals(PlacedDrink.GLASS_FULL, state.getValue(PlacedDrinksBlock.SPOT.get(3)));
        assertEquals(PlacedDrink.MUG_FULL, state.getValue(PlacedDrinksBlock.SPOT.get(1)));

        // An empty hand takes the aimed drink back.
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The hit at x 0.75, z 0.75 on the drinks block aims at spot 3, the red wine, so that is
        // the drink returned.
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atLowerCornerOf(spot).add(0.75, 0.2, 0.75), Direction.UP, spot, false));
        assertEquals(1, player.getInventory().countItem(DrinkItems.RED_WINE.get()), "wine taken");
        PlacedDrinksBlockEntity drinks = (PlacedDrinksBlockEntity) ModRun.level().getBlockEntity(spot);
        // Two drinks remain: the mug in spot 0 and the ale in spot 1.
        assertEquals(2, drinks.count());

        // Breaking, looking down at the ale, knocks only the ale over.
        player.snapTo(spot.getX() + 0.75, spot.getY() + 0.5, spot.getZ() + 0.25, 0, 90);
        // onDestroyedByPlayer is called directly on the block. While other drinks remain, the
        // block survives, and only the aimed drink is dropped.
        BlockState now = ModRun.level().getBlockState(spot);
        ((PlacedDrinksBlock) now.getBlock()).onDestroyedByPlayer(now, ModRun.level(), spot, player,
                player.getMainHandItem(), player.hasCorrectToolForDrops(now), ModRun.level().getFluidState(spot));
        assertTrue(ModRun.level().getBlockState(spot).is(BarrelRegistry.PLACED_DRINKS.get()), "block stays");
        assertEquals(1, drinks.count());
        assertFalse(drinks.getItem(0).isEmpty(), "the mug stays");
        assertTrue(ModRun.level().getEntitiesOfClass(ItemEntity.class, new AABB(spot).inflate(2)).stream()
                .anyMatch(item -> item.getItem().is(DrinkItems.BARLEY_ALE.get())), "ale dropped");
    }

    @Test
    void twoPlayersDrinkingTogetherCheer() {
        BlockPos at = ModRun.area();
        ServerPlayer a = ModRun.player(GameType.SURVIVAL, at);
        // b stands three blocks east, well inside the range that the next test pins at under five
        // blocks.
        ServerPlayer b = ModRun.player(GameType.SURVIVAL, at.east(3));
        List<DrankTogether> events = cheers(() -> {
            drink(a, new ItemStack(DrinkItems.BARLEY_ALE.get()));
            drink(b, new ItemStack(DrinkItems.BARLEY_ALE.get()));
        });
        assertEquals(1, events.size(), "one cheers");
        // One event lists both players in drinking order, a first.
        assertEquals(List.<Player>of(a, b), events.get(0).players());
        // Ale's haste lasts 900 ticks; a cheers adds 20%, 180 ticks, to each player's buff, for
        // 1080.
        assertEquals(900 + 180, a.getEffect(MobEffects.HASTE).getDuration(), "a's buff +20%");
        assertEquals(900 + 180, b.getEffect(MobEffects.HASTE).getDuration(), "b's buff +20%");
    }

    @Test
    void cheersOnlyWithinThreeSecondsAndFiveBlocks() {
        BlockPos at = ModRun.area();
        ServerPlayer a = ModRun.player(GameType.SURVIVAL, at);
        ServerPlayer near = ModRun.player(GameType.SURVIVAL, at.east(4));
        ServerPlayer far = ModRun.player(GameType.SURVIVAL, at.west(5));
        ServerPlayer late = ModRun.player(GameType.SURVIVAL, at.south(2));
        ItemStack ale = new ItemStack(DrinkItems.BARLEY_ALE.get());
        // a drinking alone raises no cheers, but its drink is the one that near later pairs with.
        assertEquals(0, cheers(() -> drink(a, ale.copy())).size());
        // far is exactly five blocks west of a, so the range must be strictly under five.
        assertEquals(0, cheers(() -> drink(far, ale.copy())).size(), "5 blocks is too far");
        ModRun.tick(60);
        // 60 ticks after a's drink, near at four blocks east still cheers with a; far is nine
        // blocks from near and cannot pair.
        assertEquals(1, cheers(() -> drink(near, ale.copy())).size(), "60 ticks later still counts");
        ModRun.tick(61);
        // late is 2 south of a and about 4.5 blocks from near, so it is in range; 61 ticks after
        // near (121 after a) is past the window, which makes 60 ticks the last that counts.
        assertEquals(0, cheers(() -> drink(late, ale.copy())).size(), "61 ticks is too late");
    }
}
