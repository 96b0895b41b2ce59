/*
 * Exercises the tipsy system on both sides. Server tests build players through ModRun, raise
 * levels with drink() or Tipsy.setLevel, advance server ticks and then read effects, attachments
 * and the drink-buff ledger. Client tests put a fresh ClientLevel and LocalPlayer into Minecraft's
 * shared instance with joinClient(). They then set the values the server would sync through
 * TipsyRegistry, run clientTick() and call the same hooks the mod's mixins call. That client state
 * is shared by every test, so leaveClient() clears it after each one.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telleria.vineandbarrel.DrinkTest.drink;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.DrinkBuffs;
import telleria.vineandbarrel.tipsy.GoingUnder;
import telleria.vineandbarrel.tipsy.Hangover;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyEvents;
import telleria.vineandbarrel.tipsy.TipsyConfig;
import telleria.vineandbarrel.tipsy.TipsyLevels;
import telleria.vineandbarrel.tipsy.TipsyMotion;
import telleria.vineandbarrel.tipsy.TipsyRegistry;
import telleria.vineandbarrel.tipsy.client.BlackoutClient;
import telleria.vineandbarrel.tipsy.client.DrunkEars;
import telleria.vineandbarrel.tipsy.client.DrunkEyes;
import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tipsy levels and their symptoms, going under, the drink-buff ledger and the hangover. */
class TipsyTest {

    /**
     * Barley ale, the drink most tests use to raise the level by one.
     */
    private static ItemStack ale() {
        return new ItemStack(DrinkItems.BARLEY_ALE.get());
    }

    /** A player standing on a stone floor. */
    private static ServerPlayer grounded() {
        BlockPos at = ModRun.area();
        // A 7 × 7 stone floor one block below the corner, from offset −3 to 3 on x and z with both
        // ends included.
        for (BlockPos floor : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, -1, 3))) {
            ModRun.level().setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, at);
        // Marked as on the ground at once, without waiting for a tick to detect the floor.
        player.setOnGround(true);
        return player;
    }

    private static int items(ServerPlayer player) {
        int count = 0;
        // Adds stack counts over the main inventory slots, so the going-under test sees a change
        // in the number of items, not of stacks.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) count += player.getInventory().getItem(i).getCount();
        return count;
    }

    /** The client joined to a world of the server's kind, with its own player in it. */
    private static LocalPlayer joinClient() {
        ServerLevel server = ModRun.level();
        // The client level shares the server level's dimension, type and registries; the new
        // player goes into both Minecraft.player and the return value.
        Minecraft.getInstance().level =
                new ClientLevel(server.dimension(), server.dimensionType(), server.registryAccess(), 0);
        return Minecraft.getInstance().player = clientPlayer();
    }

    /** A player as the client sees it in its world. */
    private static LocalPlayer clientPlayer() {
        ClientLevel level = Minecraft.getInstance().level;
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "tester"));
        // Added to the level's player list so that code looking through the level's players can
        // find it.
        level.players().add(player);
        return player;
    }

    /** Client ticks: the player's own, then the mod's end-of-tick work. */
    private static void clientTick(LocalPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The player's own tick runs before the mod's end-of-tick handler, the same order as
            // in a client tick.
            player.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        }
    }

    /** Movement input as LocalPlayerMixin hands it over: walking forward, then what the mod makes of it. */
    private static Vec2 walk(LocalPlayer player) {
        // Forward key only, with a move vector of (0, 1). The mod's hook may rewrite the vector in
        // place, so what comes back tells the case: (0, 1) is an unchanged walk and Vec2.ZERO a
        // frozen one.
        player.input.keyPresses = new Input(true, false, false, false, false, false, false);
        player.input.moveVector = new Vec2(0, 1);
        TipsyClient.onMovementInput(player, player.input);
        return player.input.moveVector;
    }

    @AfterEach
    void leaveClient() {
        // Minecraft's instance is shared by every test; clearing its level and player keeps one
        // test's client from leaking into the next.
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
    }

    @Test
    void twoDrinksAndTheServerTicksBringHiccups() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        drink(player, ale());
        drink(player, ale());
        assertEquals(2, Tipsy.getLevel(player));
        // A fixed seed makes the hiccup rolls the same on every run, and 4000 ticks leaves room
        // for at least one bout.
        player.getRandom().setSeed(42);
        ModRun.tick(4000);
        // The null check guards against no counts ever having been recorded.
        TipsyMotion.Counts counts = TipsyRegistry.MOTION.getExisting(player);
        assertTrue(counts != null && counts.hiccups() > 0, "hiccups at II: " + counts);
    }

    @Test
    void oneTooManyGoesUnderAndWakesInAnEnding() {
        ServerPlayer player = grounded();
        // Seed 3 keeps this test's random rolls the same on every run.
        player.getRandom().setSeed(3);
        Tipsy.setLevel(player, 4);
        drink(player, ale());
        assertEquals(-1L, GoingUnder.hitAt(player), "IV to V: nothing scheduled");
        long now = ModRun.level().getGameTime();
        drink(player, ale());
        long at = GoingUnder.hitAt(player);
        // The second ale, taken at V, schedules going under 200 to 800 ticks after the time read
        // just before it; the difference is printed on failure.
        assertTrue(at >= now + 200 && at <= now + 800, "scheduled " + (at - now));

        // Moves the hit to the next tick rather than waiting hundreds of ticks.
        GoingUnder.comeAt(player, now + 1);
        ModRun.tick(1);
        assertTrue(Blackout.isOut(player), "blacked out");
        // Counted while the player is out, so the comparison after waking isolates the single item
        // the ending adds.
        int items = items(player);
        ModRun.tick(Blackout.TICKS);
        assertFalse(Blackout.isOut(player), "awake");
        assertNotNull(Blackout.memory(player).lastEnding(), "woke in an ending");
        assertEquals(0, Tipsy.getLevel(player));
        assertEquals(4800, player.getEffect(TipsyRegistry.HANGOVER).getDuration());
        assertEquals(items + 1, items(player), "a souvenir");
    }

    @Test
    void tooDrunkTakesBackOnlyTheDrinksBuffs() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        Tipsy.setLevel(player, 2);
        // From II, one ale reaches III, a level that still grants the ale's Haste.
        drink(player, ale());
        assertTrue(player.hasEffect(MobEffects.HASTE), "II to III: Haste");
        // Potions: a stronger Haste over the ale's, Speed, and a Regeneration the wine would give too.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 2000, 1));
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1000, 0));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 6000, 1));
        // The aged wine takes the level to IV, NO_BUFF_LEVEL, where the buffs the ledger recorded
        // are taken back.
        drink(player, new ItemStack(DrinkItems.AGED_RED_WINE.get()));
        assertEquals(Tipsy.NO_BUFF_LEVEL, Tipsy.getLevel(player));
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        assertTrue(haste.getAmplifier() == 1 && haste.getDuration() == 2000, "the potion's Haste stays: " + haste);
        // Encoding shows what the effect carries beneath it. Minecraft saves a weaker effect of
        // the same type waiting underneath as hidden_effect, so its absence means the ale's Haste
        // was removed and not merely hidden.
        Tag saved = MobEffectInstance.CODEC.encodeStart(NbtOps.INSTANCE, haste).getOrThrow();
        assertFalse(((CompoundTag) saved).contains("hidden_effect"), "the ale's Haste beneath is gone");
        assertEquals(1000, player.getEffect(MobEffects.SPEED).getDuration(), "Speed stays");
        assertEquals(6000, player.getEffect(MobEffects.REGENERATION).getDuration(), "Regeneration stays as it was");
        assertTrue(DrinkBuffs.list(player).isEmpty(), "ledger cleared");
    }

    @Test
    void sleepingItOffBringsAHangoverAndWaterEasesIt() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        Tipsy.setLevel(player, 4);
        // Leaving the bed early (as the mod's PlayerMixin reports it) changes nothing.
        TipsyEvents.onWakeUp(player, true, true);
        player.stopSleepInBed(true, true);
        assertEquals(4, Tipsy.getLevel(player), "left early");
        // Each wake-up is reported to the mod's hook and then performed on the player, the same
        // pair of calls both times; only the arguments differ.
        TipsyEvents.onWakeUp(player, false, false);
        player.stopSleepInBed(false, false);
        assertEquals(0, Tipsy.getLevel(player), "slept it off");
        // A full sleep from IV gives the after-sleep hangover for that level and leaves the food
        // level at 6.
        assertEquals(Hangover.AFTER_SLEEP_IV, player.getEffect(TipsyRegistry.HANGOVER).getDuration());
        assertEquals(6, player.getFoodData().getFoodLevel(), "hungry");

        Tipsy.setLevel(player, 3);
        drink(player, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        assertEquals(2, Tipsy.getLevel(player), "water lowers by one");
        // Water lowers III to II and sets the hangover to round(2400 × 0.55) = 1320 ticks.
        assertEquals(Math.round(2400 * 0.55f), player.getEffect(TipsyRegistry.HANGOVER).getDuration());
        drink(player, new ItemStack(BaseItems.GRAPE_JUICE.get()));
        assertEquals(1, Tipsy.getLevel(player), "juice sobers too");
        // An awkward potion is the same potion item as water, so this shows that the check looks
        // at the potion's contents and not only at the item.
        drink(player, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        assertEquals(1, Tipsy.getLevel(player), "an awkward potion does not");
    }

    @Test
    void levelsTableDecidesEachSymptom() {
        assertEquals(2, Tipsy.HICCUP_LEVEL);
        assertEquals(3, Tipsy.SLUR_LEVEL);
        assertEquals(4, Tipsy.NO_BUFF_LEVEL);
        assertEquals(4, Tipsy.STUMBLE_LEVEL);
        // A level below zero reads as sober, and one above the table's top reads as its top row.
        assertEquals(TipsyLevels.SOBER, TipsyLevels.at(-1));
        assertEquals(TipsyLevels.at(5), TipsyLevels.at(9), "clamped to the top");
        assertFalse(Tipsy.rollsHiccupBout(1, RandomSource.create(1)), "none at I");
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        double[] knockback = {0, 0.1, 0.2, 0.3, 0, 0};
        for (int level = 0; level <= 5; level++) {
            Tipsy.setLevel(player, level);
            assertEquals(knockback[level], player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6, "courage " + level);
        }
        Tipsy.setLevel(player, 9);
        assertEquals(5, Tipsy.getLevel(player), "capped at V");
        Tipsy.lowerLevel(player);
        assertEquals(4, Tipsy.getLevel(player));
        assertEquals(2 * TipsyConfig.ticksPerLevel(), player.getEffect(TipsyRegistry.TIPSY).getDuration(), "the new top keeps the rung below's time");
    }

    @Test
    void ledgerEdgeCases() {
        // A buff that is gone is forgotten on the tick.
        ServerPlayer one = ModRun.player(GameType.SURVIVAL, ModRun.area());
        drink(one, ale());
        one.removeEffect(MobEffects.HASTE);
        // A single entity tick is enough for the ledger to drop a buff whose effect has been
        // removed.
        TipsyEvents.onEntityTick(one);
        assertTrue(DrinkBuffs.list(one).isEmpty(), "gone, forgotten");

        // A weaker potion hidden under the drink's buff comes back when the drink's is taken away.
        ServerPlayer two = ModRun.player(GameType.SURVIVAL, ModRun.area());
        Tipsy.setLevel(two, 1);
        MobEffectInstance strong = new MobEffectInstance(MobEffects.HASTE, 400, 1);
        two.addEffect(strong);
        // The strong Haste is recorded as a drink's buff by hand, without drinking.
        DrinkBuffs.remember(two, strong);
        // The longer, weaker Haste goes beneath the stronger one, as Minecraft keeps a weaker
        // effect hidden under a stronger one.
        two.addEffect(new MobEffectInstance(MobEffects.HASTE, 6000, 0));
        // Removing the drink's buff must bring the hidden potion back.
        DrinkBuffs.removeAll(two);
        MobEffectInstance back = two.getEffect(MobEffects.HASTE);
        assertTrue(back != null && back.getAmplifier() == 0 && back.getDuration() == 6000, "potion back: " + back);

        // A cheers lengthens the drink's buff, and the ledger follows it.
        BlockPos at = ModRun.area();
        ServerPlayer a = ModRun.player(GameType.SURVIVAL, at);
        drink(a, ale());
        // A second player one block east drinks too, which counts as a cheers and adds 180 ticks
        // to the first player's 900.
        drink(ModRun.player(GameType.SURVIVAL, at.east()), ale());
        // left() of the first ledger entry is the recorded duration: 900 + 180 = 1080.
        assertEquals(900 + 180, DrinkBuffs.list(a).getFirst().left(), "cheered");
        DrinkBuffs.removeAll(a);
        // The ledger follows the lengthened buff, so removeAll still strips it.
        assertFalse(a.hasEffect(MobEffects.HASTE), "the cheered buff is still the drink's");

        // Saved and loaded, the ledger still finds the drink's buff; sober forgets the ledger only.
        ServerPlayer three = ModRun.player(GameType.SURVIVAL, ModRun.area());
        drink(three, ale());
        // Round-trips the ledger through NBT with its codec, as a save and load would.
        Tag saved = DrinkBuffs.CODEC.codec().encodeStart(NbtOps.INSTANCE, DrinkBuffs.list(three)).getOrThrow();
        TipsyRegistry.DRINK_BUFFS.set(three, DrinkBuffs.CODEC.codec().parse(NbtOps.INSTANCE, saved).getOrThrow());
        assertEquals(1, DrinkBuffs.list(three).size());
        // clear empties the ledger but leaves the Haste on the player.
        Tipsy.clear(three);
        assertTrue(DrinkBuffs.list(three).isEmpty() && three.hasEffect(MobEffects.HASTE), "sober: forgotten, kept");
        // Restoring the saved ledger alone is enough for removeAll to find the Haste and remove
        // it.
        TipsyRegistry.DRINK_BUFFS.set(three, DrinkBuffs.CODEC.codec().parse(NbtOps.INSTANCE, saved).getOrThrow());
        DrinkBuffs.removeAll(three);
        assertFalse(three.hasEffect(MobEffects.HASTE), "after a reload the ale's Haste is still known");
    }

    @Test
    void theDrunkViewRollsFreezesAndMufflesAtIVAndNothingSober() {
        LocalPlayer player = joinClient();
        player.setOnGround(true);
        // Three client ticks with nothing set give the sober baseline.
        clientTick(player, 3);
        assertTrue(TipsyClient.cameraAngles(player, 0).isNone(), "sober: a still camera");
        // Sensitivity passes through unchanged when sober.
        assertEquals(0.5, TipsyClient.mouseSensitivity(0.5));
        assertEquals(new Vec2(0, 1), walk(player), "walks straight");
        assertEquals(0, DrunkEars.muffle());
        assertEquals(0, signCopies(), "a sober sign has no smear");

        // Tipsy IV and a trip, as the server syncs them.
        player.addEffect(new MobEffectInstance(TipsyRegistry.TIPSY, 1800, 3));
        // Matches the effect's amplifier 3 above, since Minecraft counts amplifiers from 0.
        TipsyRegistry.SYNCED_LEVEL.set(player, 4);
        TipsyRegistry.MOTION.set(player, new TipsyMotion.Counts(0, 0, false, 1, 0));
        // Five ticks let the client act on the synced values before the checks.
        clientTick(player, 5);
        assertNotEquals(0f, TipsyClient.cameraAngles(player, 0).roll(), "the camera rolls");
        assertEquals(BlackoutClient.NO_TURNING, TipsyClient.mouseSensitivity(0.5), "looking frozen");
        assertEquals(Vec2.ZERO, walk(player), "walking frozen");
        assertTrue(DrunkEars.muffle() > 0, "sounds muffled");
        // At IV a sign line is drawn with four faint copies before it.
        assertEquals(4, signCopies(), "a sign line is smeared");
    }

    /** How many faint copies SignRendererMixin's call submits before one sign line. */
    private static int signCopies() {
        // A one-slot array, because the anonymous collector cannot assign to a local variable.
        int[] copies = {0};
        // Counts submitText calls and overrides nothing else the collector could receive.
        SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override
            public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode mode, int lightCoords, int color, int backgroundColor, int outlineColor) {
                copies[0]++;
            }
        };
        // Smears an empty line at the origin; only the number of submits matters, not the text or
        // its colour.
        DrunkEyes.signSmear(collector, new PoseStack(), 0, 0, FormattedCharSequence.EMPTY, Font.DisplayMode.NORMAL,
            0xF000F0, 0xFF000000);
        return copies[0];
    }

    @Test
    void goingOutFreezesTheWalkKeepsTheBedChatShutAndShrinksAnotherPlayersShadow() {
        LocalPlayer player = joinClient();
        // A second client player, used only for the shadow check.
        LocalPlayer other = clientPlayer();
        // Going under, as the server syncs it: not out yet.
        TipsyRegistry.GOING_UNDER.set(player, Minecraft.getInstance().level.getGameTime() + 20);
        // Going under is set twenty ticks ahead on the client's clock, so after one tick the
        // player is not out yet.
        clientTick(player, 1);
        assertFalse(BlackoutClient.blocksScreen(new InBedChatScreen()), "not out yet");
        assertEquals(new Vec2(0, 1), walk(player));

        // Blackout counters as the server would sync them: the full length for this player and
        // sixty ticks less for the other.
        TipsyRegistry.BLACKOUT.set(player, Blackout.TICKS);
        TipsyRegistry.BLACKOUT.set(other, Blackout.TICKS - 60);
        clientTick(player, 1);
        assertEquals(Vec2.ZERO, walk(player), "no walking while out");
        // While the player is out the hook clears the pressed keys as well as the move vector.
        assertEquals(Input.EMPTY, player.input.keyPresses);
        // GuiMixin asks before a screen opens.
        assertTrue(BlackoutClient.blocksScreen(new InBedChatScreen()), "no bed chat while out");
        AvatarRenderState state = new AvatarRenderState();
        state.shadowRadius = 0.5f;
        state.shadowPieces.add(new Object());
        // The other player is also blacked out, so its shadow radius must shrink from 0.5.
        TipsyClient.blackoutShadow(other, state);
        assertTrue(state.shadowRadius < 0.5f, "shadow " + state.shadowRadius);
    }
}
