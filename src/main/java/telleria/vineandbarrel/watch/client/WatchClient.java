package telleria.vineandbarrel.watch.client;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import telleria.vineandbarrel.mixin.AbstractContainerScreenAccessor;
import telleria.vineandbarrel.platform.client.ClientRegistrar;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of the inspector: the key in game and on open screens, and the tooltip line naming
 * the key.
 */
public final class WatchClient {

    /** The key that opens a scene. */
    public static final KeyMapping KEY = new KeyMapping("key.vineandbarrel.watch", GLFW.GLFW_KEY_G, KeyMapping.Category.INVENTORY);

    /** What JEI, when present, offers: the item its overlay or list hovers, and whether its filter
     *  is being typed in. Neutral until {@link #setJei} is handed the live ones. */
    private static Supplier<ItemStack> jeiHovered = () -> ItemStack.EMPTY;
    /**
     * Until JEI hands over its state, nothing is hovered and nothing is being typed, so the key
     * falls back to container slots.
     */
    private static BooleanSupplier jeiTyping = () -> false;

    private WatchClient() {
    }

    /**
     * Registers the scene renderer, the key, and the index reload listener.
     */
    public static void register(ClientRegistrar r) {
        r.pictureInPicture(SceneRenderState.class, SceneRenderer::new);
        r.keyMapping(KEY);
        r.reloadListener(WatchIndex.ID, WatchIndex.INSTANCE);
    }

    /**
     * Hands JEI's live state over: what its overlay or ingredient list hovers, and whether its
     * filter box is being typed in.
     */
    public static void setJei(Supplier<ItemStack> hovered,
                              BooleanSupplier typing) {
        jeiHovered = hovered;
        jeiTyping = typing;
    }

    /** Adds the line naming the key to the tooltip of an item that has a scene. */
    public static void onTooltip(ItemStack stack, List<Component> lines) {
        // There is no line when the key is unbound or outside a world, where the key could not
        // open anything.
        if (KEY.isUnbound() || Minecraft.getInstance().level == null) return;
        if (WatchIndex.INSTANCE.forItem(stack).isEmpty()) return;
        // The watch screen itself gets no line, because the key does nothing there.
        if (Minecraft.getInstance().gui.screen() instanceof WatchScreen) return;
        Component key = KEY.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.YELLOW);
        lines.add(Component.translatable("watch.vineandbarrel.press", key).withStyle(ChatFormatting.GRAY));
    }

    /**
     * The key on any open screen: opens the scene of the item under JEI's cursor or, failing that,
     * of the slot hovered in a container. Returns whether a scene was opened.
     */
    public static boolean onScreenKey(Screen screen, KeyEvent event) {
        // Typing is checked before the key is handled, so the key goes into a text box instead of
        // opening a scene.
        if (screen instanceof WatchScreen || !KEY.matches(event) || isTyping(screen)) return false;
        // JEI's hovered item wins; the container slot is read only when JEI hovers nothing.
        ItemStack hovered = jeiHovered.get();
        if (hovered.isEmpty() && screen instanceof AbstractContainerScreen<?> container) {
            Slot slot = ((AbstractContainerScreenAccessor) container).vineandbarrel$hoveredSlot();
            if (slot != null) hovered = slot.getItem();
        }
        Optional<Identifier> scene = WatchIndex.INSTANCE.forItem(hovered);
        // Returning false leaves the key to the screen.
        if (scene.isEmpty()) return false;
        // The scene opens at step 0 with the current screen as parent, and uses the recipe that
        // matches the hovered item.
        return WatchScreen.open(scene.get(), 0, null, screen, WatchIndex.INSTANCE.recipeFor(scene.get(), hovered));
    }

    /**
     * Whether a key press on the screen would be typed: a focused {@link EditBox}, JEI's filter box,
     * or any child that captures input.
     */
    private static boolean isTyping(Screen screen) {
        if (screen.getFocused() instanceof EditBox || jeiTyping.getAsBoolean()) return true;
        // Any child that captures input counts as typing, not only edit boxes.
        for (GuiEventListener child : screen.children()) {
            if (child.capturesInput()) return true;
        }
        return false;
    }

    /** The key in game, with no screen open: opens the scene of the block under the crosshair, or,
     *  where there is none, the menu of scenes. */
    public static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // This drains every queued press in one tick.
        while (KEY.consumeClick()) {
            // Presses made while a screen is open or outside a world are consumed and dropped, not
            // saved for later.
            if (minecraft.gui.screen() != null || minecraft.level == null) {
                continue;
            }
            Optional<WatchIndex.BlockEntry> entry = Optional.empty();
            if (minecraft.hitResult != null && minecraft.hitResult.getType() == HitResult.Type.BLOCK) {
                BlockPos pos = ((BlockHitResult) minecraft.hitResult).getBlockPos();
                entry = WatchIndex.INSTANCE.forBlock(minecraft.level, pos, minecraft.level.getBlockState(pos));
            }
            if (entry.isPresent()) {
                WatchScreen.open(entry.get().scene(), entry.get().step(),
                        entry.get().now().map(Component::translatable).orElse(null), null,
                        entry.get().recipe());
            } else if (WatchPathScreen.available()) {
                minecraft.gui.setScreen(new WatchPathScreen(null));
            }
        }
    }
}
