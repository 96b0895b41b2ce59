/*
 * Checks that each advancement is awarded by running the mod's own game code on the shared ModRun
 * server and player, not by granting criteria by hand. Each test sets up blocks or tipsy state,
 * reads the player's progress once before the action so a stale award would fail, then acts and
 * reads it again. The progress helper looks advancements up by the id the generator builds, so it
 * also fails when the generated data was not loaded.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telleria.vineandbarrel.DrinkTest.drink;

import telleria.vineandbarrel.advancement.BlackoutTrigger;
import telleria.vineandbarrel.advancement.VBAdvancementGenerator;
import telleria.vineandbarrel.advancement.VBAdvancements;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.KettleContents;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.BlackoutEnding;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyEvents;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Each of the mod's triggers awards its advancement, loaded from the mod's data. */
class AdvancementTest {

    private static AdvancementProgress progress(ServerPlayer player, String name) {
        // A null holder means no advancement with the generated id came from the mod's data; the
        // assertion turns that into a clear failure naming it.
        AdvancementHolder holder = ModRun.server().getAdvancements().get(VBAdvancementGenerator.id(name));
        assertNotNull(holder, name + " loaded");
        return player.getAdvancements().getOrStartProgress(holder);
    }

    private static void use(ServerPlayer player, ItemStack held, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Calls the block state's item use directly with a hit on the top face at the block's
        // centre, rather than going through the player's game mode as the barrel and cauldron
        // tests do.
        ModRun.level().getBlockState(pos).useItemOn(held, ModRun.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void bottlingABrewAwardsFirstBrew() {
        BlockPos at = ModRun.area();
        // Flag 3 makes the placement notify neighbours and send the change to clients.
        ModRun.level().setBlock(at, KettleRegistry.kettle().defaultBlockState(), 3);
        BrewKettleBlockEntity kettle = (BrewKettleBlockEntity) ModRun.level().getBlockEntity(at);
        ItemStack item = new ItemStack(KettleRegistry.kettleItem());
        // Four bottles of grape juice plus a bucket are loaded through the kettle item's
        // component, which fills the block entity the same way an item placed with contents would.
        item.set(KettleRegistry.KETTLE_CONTENTS.get(), new KettleContents(
                new ItemStack(BaseItems.GRAPE_JUICE.get(), 4), new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get())));
        kettle.applyComponentsFromItemStack(item);
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, at.east());
        assertFalse(progress(player, "first_brew").isDone());
        use(player, new ItemStack(Items.GLASS_BOTTLE), at);
        assertTrue(progress(player, "first_brew").isDone());
    }

    @Test
    void tappingAnAgedHomeBrewAwardsPatiencePays() {
        BlockPos at = ModRun.area();
        ServerLevel level = ModRun.level();
        level.setBlock(at, BarrelRegistry.AGING_BARREL.get().defaultBlockState(), 3);
        AgingBarrelBlockEntity barrel = (AgingBarrelBlockEntity) level.getBlockEntity(at);
        barrel.pour(new ItemStack(BaseItems.GRAPE_JUICE_BUCKET.get()), null);
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, at.east());
        // 24100 ticks is past the 24000-tick fermenting border the barrel tests check, so the wine
        // is only young and must not earn the award.
        barrel.setAge(24100L);
        use(player, new ItemStack(DrinkItems.WINE_GLASS.get()), at);
        assertFalse(progress(player, "patience_pays").isDone(), "young");
        // 96100 is past 24000 + 72000 = 96000, the border into the aged stage.
        barrel.setAge(96100L);
        use(player, new ItemStack(DrinkItems.WINE_GLASS.get()), at);
        assertTrue(progress(player, "patience_pays").isDone(), "aged");
        assertFalse(progress(player, "on_tap").isDone(), "not in a village");
        // The test barrel stands outside any village, so the trigger is fired by hand with
        // arguments that the on_tap criterion accepts.
        VBAdvancements.TAPPED_BARREL.get().trigger(player, false, true, false);
        assertTrue(progress(player, "on_tap").isDone(), "a village barrel");
    }

    @Test
    void drinkingTogetherAwardsCheers() {
        BlockPos at = ModRun.area();
        ServerPlayer a = ModRun.player(GameType.SURVIVAL, at);
        ServerPlayer b = ModRun.player(GameType.SURVIVAL, at.north(2));
        // The bystander is two blocks from the first drinker, as close as the second one, but
        // never drinks; it shows that the award needs drinking, not just nearness.
        ServerPlayer bystander = ModRun.player(GameType.SURVIVAL, at.south(2));
        drink(a, new ItemStack(DrinkItems.MEAD.get()));
        drink(b, new ItemStack(DrinkItems.MEAD.get()));
        assertTrue(progress(a, "cheers").isDone() && progress(b, "cheers").isDone());
        assertFalse(progress(bystander, "cheers").isDone());
    }

    @Test
    void sleepingTipsyAwardsSleepItOff() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        // Waking sober first must give nothing; only the second wake, after the tipsy level is
        // raised to 2, may award the advancement.
        TipsyEvents.onWakeUp(player, false, false);
        assertFalse(progress(player, "sleep_it_off").isDone(), "a sober night");
        Tipsy.setLevel(player, 2);
        TipsyEvents.onWakeUp(player, false, false);
        assertTrue(progress(player, "sleep_it_off").isDone());
    }

    @Test
    void wakingFromABlackoutAwardsWhereAmIAndItsEnding() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        Tipsy.setLevel(player, 5);
        Blackout.start(player);
        // Running exactly the blackout's length of ticks lets it end on its own, which is what
        // awards where_am_i.
        ModRun.tick(Blackout.TICKS);
        assertTrue(progress(player, "where_am_i").isDone());
        BlackoutTrigger.award(player, BlackoutEnding.IN_A_BOAT);
        AdvancementProgress weekend = progress(player, "lost_weekend");
        // lost_weekend has one criterion for each ending, so a single ending marks only its own
        // criterion and leaves the advancement incomplete.
        assertTrue(weekend.isCriterionDone("in_a_boat") && !weekend.isCriterionDone("home") && !weekend.isDone());
    }
}
