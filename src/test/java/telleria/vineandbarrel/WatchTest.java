/*
 * These tests cover the watch guide on both client and server in one JVM. They check the index the
 * client built from scene and path files, and the path screen's narration as advancement progress
 * changes. They resolve a scene's items, times and captions against the aging recipes, press the
 * watch key over a barrel to open its scene, and check the scene codec's validation. Tests that
 * set Minecraft singletons, such as the connection, level, player, screen and hit result, clear
 * them at the end so that later tests start clean.
 */
package telleria.vineandbarrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.drink.DrinkItems;
import telleria.vineandbarrel.kettle.BaseItems;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.watch.WatchParts;
import telleria.vineandbarrel.watch.WatchPath;
import telleria.vineandbarrel.watch.WatchScene;
import telleria.vineandbarrel.watch.client.WatchClient;
import telleria.vineandbarrel.watch.client.WatchIndex;
import telleria.vineandbarrel.watch.client.WatchPathScreen;
import telleria.vineandbarrel.watch.client.WatchScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The watch guide: the index the client reload built, the key in game, and the scene model against the recipes. */
class WatchTest {
    /**
     * The aging barrel scene that most of these tests load and compare against.
     */
    private static final Identifier SCENE = VineAndBarrel.id("aging_barrel");

    private static Identifier aging(String name) {
        return VineAndBarrel.id("aging/" + name);
    }

    /** Recipe lookups from the running server's recipes, as the client's synced copy holds them. */
    private static final WatchParts.Recipes RECIPES = new WatchParts.Recipes() {
        @Override
        public AgingRecipe aging(Identifier id) {
            return AgingRecipes.all(ModRun.level()).stream().filter(h -> h.id().identifier().equals(id))
                    .map(RecipeHolder::value).findFirst().orElse(null);
        }

        @Override
        public BrewingRecipe brewing(Identifier id) {
            return null;
        }
    };

    @Test
    void indexLoadsTheSceneAndPathFiles() {
        ModRun.server();
        WatchIndex index = WatchIndex.INSTANCE;
        assertTrue(index.scene(SCENE).isPresent(), "scene loaded");
        // The same scene is reached from the barrel item, from the JEI category id and from the
        // placed block state.
        assertEquals(Optional.of(SCENE), index.forItem(new ItemStack(BarrelRegistry.AGING_BARREL_ITEM.get())));
        assertEquals(Optional.of(SCENE), index.forJeiCategory(VineAndBarrel.id("aging")));
        assertEquals(SCENE, index.forBlock(ModRun.level(), BlockPos.ZERO.above(300),
                BarrelRegistry.AGING_BARREL.get().defaultBlockState()).orElseThrow().scene());
        assertTrue(index.forItem(new ItemStack(DrinkItems.MUG.get())).isEmpty(), "no scene for a mug");
        List<WatchPath.Station> stations = index.path().stations();
        // The path's first station is the aging barrel scene.
        assertEquals(SCENE, stations.getFirst().scene());
    }

    @Test
    void pathScreenTicksAStationOnceItsAdvancementIsDone() {
        ServerPlayer player = ModRun.player(GameType.SURVIVAL, ModRun.area());
        AdvancementHolder aging = ModRun.server().getAdvancements().get(VineAndBarrel.id("main/patience_pays"));
        Minecraft minecraft = Minecraft.getInstance();
        // A bare client-bound connection with no server behind it; its advancement state is fed by
        // hand below.
        ClientPacketListener connection = new ClientPacketListener(new Connection(PacketFlow.CLIENTBOUND));
        minecraft.setConnection(connection);
        try {
            // What the server's advancement packets tell the client, before and after.
            connection.getAdvancements().update(aging, player.getAdvancements().getOrStartProgress(aging));
            WatchPathScreen screen = new WatchPathScreen(null);
            minecraft.gui.setScreen(screen);
            // Before the award, the station is narrated as the next one to do.
            assertEquals("The Path. Age a drink. Next for you", screen.getNarrationMessage().getString());
            // Awarding the tapped_aged criterion and feeding the new progress to the client
            // switches the narration to Done with the advancement's title.
            player.getAdvancements().award(aging, "tapped_aged");
            connection.getAdvancements().update(aging, player.getAdvancements().getOrStartProgress(aging));
            assertEquals("The Path. Age a drink. Done: Patience Pays", screen.getNarrationMessage().getString());
        } finally {
            // Resets the screen and connection even on failure, so later tests do not see this
            // fake connection.
            minecraft.gui.setScreen(null);
            minecraft.setConnection(null);
        }
    }

    @Test
    void sceneStepsResolveAgainstTheRecipes() {
        WatchScene scene = WatchIndex.INSTANCE.scene(SCENE).orElseThrow();
        assertEquals(340, scene.totalTicks());
        // With no recipe asked for, the parts resolve to red wine's: a grape juice bucket and a
        // wine glass.
        WatchParts red = WatchParts.of(scene, RECIPES, Optional.empty());
        assertTrue(red.item(scene.needs().get(0)).is(BaseItems.GRAPE_JUICE_BUCKET.get()), "bucket");
        assertTrue(red.item(scene.needs().get(1)).is(DrinkItems.WINE_GLASS.get()), "vessel");
        WatchScene.Timelapse ferment = (WatchScene.Timelapse) scene.steps().get(1).actions().getFirst();
        // Days are the recipe's fermenting ticks divided by 24000; for example, 48000 ticks give 2
        // days. A tolerance of 1e-6 absorbs float rounding.
        assertEquals(RECIPES.aging(aging("red_wine")).fermentingTime() / 24000f, red.days(ferment), 1e-6);
        assertEquals("watch.vineandbarrel.aging_barrel.tap", red.captionKey(scene.steps().get(3)));

        // Asked for the ale, the same scene shows the ale's parts and captions.
        WatchParts ale = WatchParts.of(scene, RECIPES, Optional.of(aging("barley_ale")));
        assertTrue(ale.item(scene.needs().get(0)).is(BaseItems.BARLEY_WORT_BUCKET.get()), "ale bucket");
        assertEquals("watch.vineandbarrel.aging_barrel.pour.wort", ale.captionKey(scene.steps().get(0)));
        assertEquals("watch.vineandbarrel.aging_barrel.tap.mug", ale.captionKey(scene.steps().get(3)));
        // An id with no matching recipe resolves the first need to an empty stack rather than
        // failing.
        assertTrue(WatchParts.of(scene, RECIPES, Optional.of(aging("missing"))).item(scene.needs().get(0)).isEmpty(),
                "an unknown recipe resolves to nothing");
    }

    @Test
    void aJoinedPlayersWatchKeyOverTheBarrelOpensItsScene() {
        BlockPos pos = ModRun.area();
        Minecraft minecraft = Minecraft.getInstance();
        // A client level built by hand from the server's dimension type and registries, with seed
        // 0, so the client can hold the barrel block.
        minecraft.level = new ClientLevel(Level.OVERWORLD, ModRun.level().dimensionType(),
                ModRun.level().registryAccess(), 0L);
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "tester"));
        // The server's join listeners send their payloads to this client.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(
                ModRun.player(GameType.SURVIVAL, pos.north()).connection, ClientPlayNetworking::deliver, ModRun.server());
        minecraft.level.setBlockAndUpdate(pos, BarrelRegistry.AGING_BARREL.get().defaultBlockState());
        // The crosshair is set to the barrel's centre, as if the player were looking at it.
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        // The click is only handled when the end-of-tick listeners run, so both calls are needed
        // before a screen appears.
        WatchClient.KEY.click();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        WatchScreen screen = assertInstanceOf(WatchScreen.class, minecraft.gui.screen());
        assertEquals(WatchIndex.INSTANCE.scene(SCENE).orElseThrow(), screen.player().scene());
        // The right arrow steps on; a left click on the stage without a drag pauses.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_RIGHT, 0, 0));
        assertEquals(1, screen.player().step());
        // Button 0 is the left button; the centre of the screen lies on the stage.
        MouseButtonEvent click = new MouseButtonEvent(screen.width / 2.0, screen.height / 2.0, 0);
        assertTrue(screen.mouseClicked(click, false), "left click on the stage");
        // Releasing at the same point as the press counts as a click without a drag.
        screen.mouseReleased(click);
        assertTrue(screen.player().isPaused(), "the click paused");

        minecraft.gui.setScreen(null);
        // Firing the disconnect event lets the client listeners drop what the join gave them,
        // before the fields are cleared by hand.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft);
        minecraft.level = null;
        minecraft.player = null;
        minecraft.hitResult = null;
    }

    @Test
    void sceneCodecRefusesBadScenes() {
        // The smallest scene the codec accepts: title, icon, width, depth and a single step.
        String good = "{\"title\":\"t\",\"icon\":\"vineandbarrel:mug\",\"width\":3,\"depth\":3,"
                + "\"steps\":[{\"caption\":\"c\",\"ticks\":20}]}";
        assertTrue(parse(good).isSuccess(), "minimal scene");
        // A width of 8 must be refused.
        assertTrue(parse(good.replace("\"width\":3", "\"width\":8")).isError(), "wider than 7");
        assertTrue(parse(good.replace(",\"steps\":[{\"caption\":\"c\",\"ticks\":20}]", "")).isError(), "no steps");
        // An unknown floor block must fail with a message naming a bad block state.
        assertTrue(parse(good.replace("\"width\":3", "\"floor\":\"minecraft:no_such_block\",\"width\":3"))
                .error().orElseThrow().message().contains("Bad block state"), "bad floor");
        assertTrue(parse(good.replace("vineandbarrel:mug", "vineandbarrel:nothing")).isError(), "unknown icon");

        JsonObject json = JsonParser.parseString(good).getAsJsonObject();
        assertTrue(WatchScene.requirementsMet(json), "no requires");
        // requirementsMet checks the listed mods against those loaded: JEI is present in this test
        // run and Farmer's Delight is not.
        json.add("requires", JsonParser.parseString("[\"jei\"]"));
        assertTrue(WatchScene.requirementsMet(json), "JEI is present");
        json.add("requires", JsonParser.parseString("[\"jei\",\"farmersdelight\"]"));
        assertFalse(WatchScene.requirementsMet(json), "Farmer's Delight is absent");
    }

    private static DataResult<WatchScene> parse(String json) {
        // Starts the server first so that the item and block ids in the scene can be looked up.
        ModRun.server();
        return WatchScene.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }
}
