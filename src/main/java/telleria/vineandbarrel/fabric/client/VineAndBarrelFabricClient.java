/*
 * Sets up the client at startup. It registers each feature's client parts through one shared
 * registrar, then hooks ticks, chat, tooltips and screen keys. It adds hud layers for the tipsy
 * vision and the blackout in both hud-shown and hud-hidden forms. It forwards synced recipes and
 * server payloads, and on disconnect it drops server-supplied recipes and config. After
 * registration, all state lives in the feature classes; this class only routes events to them.
 */
package telleria.vineandbarrel.fabric.client;

import telleria.vineandbarrel.barrel.client.BarrelClient;
import telleria.vineandbarrel.cauldron.client.CauldronClient;
import telleria.vineandbarrel.compat.jei.JeiRecipeCache;
import telleria.vineandbarrel.fabric.FabricConfig;
import telleria.vineandbarrel.fabric.FabricRecipeBook;
import telleria.vineandbarrel.fabric.ServerConfigPayload;
import telleria.vineandbarrel.kettle.client.KettleClient;
import telleria.vineandbarrel.tipsy.client.BlackoutClient;
import telleria.vineandbarrel.tipsy.client.TipsyClient;
import telleria.vineandbarrel.watch.client.WatchClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.recipe.v1.sync.ClientRecipeSynchronizedEvent;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeMap;

public final class VineAndBarrelFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // One registrar is handed to each feature, which adds its own client registrations to it.
        FabricClientRegistrar registrar = new FabricClientRegistrar();
        KettleClient.register(registrar);
        BarrelClient.register(registrar);
        CauldronClient.register(registrar);
        TipsyClient.register(registrar);
        WatchClient.register(registrar);
        SupportedVineModel.register();
        TrellisFrameModel.register();

        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            // These run at the end of every client tick, tipsy before blackout before watch.
            TipsyClient.onClientTick();
            BlackoutClient.onClientTick();
            WatchClient.onClientTick();
        });
        // Chat the player sends passes through TipsyClient, which may change the message before it
        // is sent.
        ClientSendMessageEvents.MODIFY_CHAT.register(TipsyClient::ownChat);
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> WatchClient.onTooltip(stack, lines));

        // The watch may claim a key press on any screen; a claimed press goes no further.
        ScreenEvents.AFTER_INIT.register((minecraft, screen, width, height) ->
                ScreenKeyboardEvents.allowKeyPress(screen).register(
                        (s, event) -> !WatchClient.onScreenKey(s, event)));

        // The tipsy vision draws after the misc overlays while the hud is shown.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.MISC_OVERLAYS, TipsyClient.VISION_LAYER, unlessHidden(false, TipsyClient::renderVision));
        // Last of all, so the blackout covers everything else.
        HudElementRegistry.addLast(BlackoutClient.LAYER, unlessHidden(false, BlackoutClient::renderBlackout));
        // While the hud is hidden, copies attached after the sleep overlay draw instead.
        Identifier visionHidden = TipsyClient.VISION_LAYER.withSuffix("_hidden_hud");
        Identifier blackoutHidden = BlackoutClient.LAYER.withSuffix("_hidden_hud");
        // The hidden-hud copies get their own ids, made from the originals with a suffix, so they
        // do not clash with the shown-hud layers.
        HudElementRegistry.attachElementAfter(VanillaHudElements.SLEEP, visionHidden,
                unlessHidden(true, TipsyClient::renderVision));
        // The blackout copy is attached after the vision copy so that, as with the shown-hud pair,
        // the blackout draws over the vision.
        HudElementRegistry.attachElementAfter(visionHidden, blackoutHidden,
                unlessHidden(true, BlackoutClient::renderBlackout));

        // The vanilla sleep overlay is skipped while a blackout hides it.
        HudElementRegistry.replaceElement(VanillaHudElements.SLEEP, sleepOverlay -> (graphics, delta) -> {
            // The wrapped vanilla element is kept, so the normal sleep overlay still draws
            // whenever no blackout hides it.
            if (BlackoutClient.hidesSleepOverlay()) return;
            sleepOverlay.extractRenderState(graphics, delta);
        });

        ClientRecipeSynchronizedEvent.EVENT.register((minecraft, recipes) -> {
            // The synced recipes are converted to a RecipeMap once, and that one map is given to
            // both the JEI cache and the barrel client.
            RecipeMap map = FabricRecipes.map(recipes.recipes());
            JeiRecipeCache.onRecipesReceived(map);
            BarrelClient.onRecipesReceived(map);
        });

        ClientPlayNetworking.registerGlobalReceiver(ServerConfigPayload.TYPE,
                (payload, context) -> FabricConfig.useServerValues(payload.values()));
        ClientPlayNetworking.registerGlobalReceiver(FabricRecipeBook.Payload.TYPE,
                (payload, context) -> payload.applyTo(context.player().getRecipeBook().getBookSettings()));

        // Leaving a server drops its barrel recipes and its config values.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> {
            BarrelClient.onLoggingOut();
            FabricConfig.useOwnValues();
        });
    }

    /** Draws the element only while the hud's hidden state equals {@code hidden}. */
    private static HudElement unlessHidden(boolean hidden, HudElement element) {
        return (graphics, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            // Each layer is registered twice, once with false and once with true, so in any frame
            // exactly one of the pair draws, depending on whether the hud is hidden.
            if (mc.gui.hud.isHidden() == hidden) element.extractRenderState(graphics, delta);
        };
    }
}
