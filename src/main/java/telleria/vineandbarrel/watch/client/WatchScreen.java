package telleria.vineandbarrel.watch.client;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.compat.jei.VBJeiPlugin;
import telleria.vineandbarrel.mixin.GuiGraphicsExtractorAccessor;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.watch.WatchScene;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Plays a watch scene live inside a panel: a rotatable view of the scene, a caption tag pointing
 * at the current step's anchor, clickable step chips, the items the scene needs, and an end card
 * suggesting what to watch next.
 *
 * <p>Animation is interpolated between client ticks. Drag the viewport to turn it, scroll to
 * zoom, double-click to reset the view.
 */
public class WatchScreen extends Screen {

    private static final int WINDOW_W = 400;
    private static final int WINDOW_H = 240;
    static final int ACCENT = 0xFFFFFFFF;
    private static final int INK = 0xFFFFFFFF;
    private static final int INK_MUTED = 0xFFA0A0A0;
    private static final int TITLE_INK = 0xFF404040;
    private static final int TITLE_MUTED = 0xFF707070;
    private static final int HIGHLIGHT = 0xFFFFFF55;
    private static final int STAGE = 0xFF1D2327;
    private static final int NIGHT = 0xFF141C30;
    private static final int DAY = 0xFF79A6DC;

    private static final Identifier PANEL = VineAndBarrel.id("watch/panel");
    /** Inset frame drawn around the stage. */
    private static final Identifier INSET = VineAndBarrel.id("watch/window");
    private static final Identifier SLOT = Identifier.withDefaultNamespace("container/slot");
    private static final Identifier SUN = Identifier.withDefaultNamespace("textures/environment/celestial/sun.png");
    private static final Identifier MOON = Identifier.withDefaultNamespace("textures/environment/celestial/moon/full_moon.png");
    private static final int CELESTIAL = 64;
    private static final int ADDED = 0x01FFFFFF;

    private static final int HEADER = 20;
    private static final int FOOTER = 36;
    private static final int CHIP = 20;
    private static final int DONE_W = 64;

    private static final int SLOT_SIZE = 18;
    private static final int LINE_H = 10;
    /** The caption tag's padding. */
    private static final int TAG_PAD = 6;
    /** Widest the caption tag may wrap to. */
    private static final int TAG_MAX = 200;
    /** The caption tag's fade-in, in milliseconds. */
    private static final int FADE_MS = 150;
    /** Width of the end card. */
    private static final int END_W = 156;

    private final ScenePlayer player;
    private final SceneView view;
    /** Shown over the stage while the step the screen was opened on plays. */
    private final @Nullable Component now;
    private final int nowStep;
    private final @Nullable Screen parent;
    /** The chapters of a path this scene was opened from, if any; the title shows the position. */
    private @Nullable List<Identifier> chapters;

    private int ox, oy, ow, oh;
    private int stageX, stageY, stageW, stageH;
    private int footerY;
    private int railX, railY, chipsX;
    private int tagW, tagH, cardX, cardY, cardW, cardH;
    /** The caption tag's current side — sticks between frames so it doesn't flicker between two
     *  roomy candidates as the anchor slides across the boundary. */
    private boolean tagOnLeft;
    /** Which step the tag's reveal timer counts from; -1 while no caption is shown. */
    private int tagStep = -1;
    private long stepShownAt;
    private long lastTick = Util.getNanos();
    private boolean dragging;
    private boolean moved;
    private double pressX, pressY;
    private @Nullable SpriteIconButton pauseButton;
    private @Nullable SpriteIconButton playButton;
    private final List<Button> endButtons = new ArrayList<>();

    public WatchScreen(ScenePlayer player, @Nullable Component now, @Nullable Screen parent) {
        super(Component.translatable(player.scene().title()));
        this.player = player;
        this.view = new SceneView(player.scene().view());
        this.now = now;
        // Read after open() has already jumped, so this is the step the screen was opened on, not
        // step 0.
        this.nowStep = player.step();
        this.parent = parent;
    }

    /** Opens the scene from its start; {@code false} if it can't be watched. */
    public static boolean open(Identifier scene) {
        return open(scene, 0, null, null);
    }

    /** Opens the scene at {@code step}, with an optional line shown over that step. */
    public static boolean open(Identifier scene, int step, @Nullable Component now, @Nullable Screen parent) {
        return open(scene, step, now, parent, Optional.empty());
    }

    /** As above, handing {@code expected} to the scene player as the recipe to show. */
    public static boolean open(Identifier scene, int step, @Nullable Component now,
                               @Nullable Screen parent, Optional<Identifier> expected) {
        Minecraft minecraft = Minecraft.getInstance();
        Optional<WatchScene> loaded = WatchIndex.INSTANCE.scene(scene);
        // Fails with no level loaded or an unknown scene, and leaves the current screen as it was.
        if (minecraft.level == null || loaded.isEmpty()) return false;
        ScenePlayer player = new ScenePlayer(loaded.get(), minecraft.level, expected);
        // Step 0 or below plays from the start without a jump.
        if (step > 0) {
            player.jumpTo(step);
        }
        minecraft.gui.setScreen(new WatchScreen(player, now, parent));
        return true;
    }

    /**
     * Opens {@code scene} as one chapter of a path — the title carries the chapter position and
     * “Watch next” goes to the following chapter.
     */
    static boolean openChapters(Identifier scene, List<Identifier> chapters, @Nullable Screen parent) {
        if (!open(scene, 0, null, parent)) return false;
        // open() has just set a new WatchScreen, so this is that screen, not the caller.
        if (Minecraft.getInstance().gui.screen() instanceof WatchScreen screen) {
            screen.chapters = List.copyOf(chapters);
            // Chapters must be present when the card builds, or the card never grows its button.
            screen.rebuildWidgets();
        }
        return true;
    }

    /** A window that fits the GUI, with an 8 px margin on each side. */
    static int[] windowSize(int guiWidth, int guiHeight) {
        return new int[] {
                Math.min(WINDOW_W, guiWidth - 16),
                Math.min(WINDOW_H, guiHeight - 16),
        };
    }

    /** The first screen below {@code from} that is neither a watch screen nor a path screen. */
    static @Nullable Screen outside(@Nullable Screen from) {
        Screen at = from;
        // Walks parents until null or any other screen type.
        while (at instanceof WatchScreen || at instanceof WatchPathScreen) {
            at = at instanceof WatchScreen screen ? screen.parent : ((WatchPathScreen) at).parent();
        }
        return at;
    }

    public ScenePlayer player() {
        return player;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    protected void init() {
        int[] size = windowSize(width, height);
        ow = size[0];
        oh = size[1];
        ox = (width - ow) / 2;
        oy = (height - oh) / 2;

        stageX = ox + 8;
        stageY = oy + HEADER;
        stageW = ow - 16;
        footerY = oy + oh - FOOTER;
        stageH = footerY - 4 - stageY;

        railY = footerY + 12;
        // The tag's wrap width: what fits beside the scene, within the stage's half.
        int gap = Math.round(stageW / 2f - 0.8f * sceneScale()) - 16 - 8;
        // The result is clamped to 90–200 px and to half the stage minus 24. With a 384 px stage
        // that cap is 168, and a gap of 50 still yields 90.
        int span = Math.max(90, Math.min(TAG_MAX, Math.min(stageW / 2 - 24, gap)));
        // Starts at one, so a scene with only empty captions still gets a one-line tag.
        int maxLines = 1;
        int longest = 0;
        for (int i = 0; i < player.scene().steps().size(); i++) {
            List<FormattedCharSequence> lines = font.split(player.caption(i), span);
            maxLines = Math.max(maxLines, lines.size());
            for (FormattedCharSequence line : lines) longest = Math.max(longest, font.width(line));
        }
        // Sized for the longest caption, so the tag keeps its size from step to step.
        tagW = longest + TAG_PAD * 2;
        // Two lines give 10 × 2 + 12 − 2 = 30 px.
        tagH = LINE_H * maxLines + 2 * TAG_PAD - 2;

        int finalRow = footerY + 12;
        int steps = player.scene().steps().size();
        // Each chip is 20 px with a 2 px gap, and no gap after the last. Five steps give 5 × 22 −
        // 2 = 108 px.
        int row = steps * (CHIP + 2) - 2;
        int selectorW = SLOT_SIZE * needs().size();
        int selectorLeft = ox + 8 + selectorW + 8;
        // The path button sits 4 px left of Done: ox + ow − 96.
        int pathX = ox + ow - 8 - DONE_W - 4 - CHIP;
        // Chips centre in the window; the needs rail only shows if it fits beside them.
        int rowStart = ox + (ow - row) / 2;
        // −1 marks the rail as hidden for extractRail and railSlotAt.
        railX = -1;
        // The rail needs its full width plus 8 px before the chips, and the chips must end 8 px
        // short of the path button.
        if (selectorW > 0 && selectorLeft + row <= pathX - 8) {
            railX = ox + 8;
            // Centring is kept unless it would overlap the rail. Then the chips start just right
            // of it.
            rowStart = Math.max(rowStart, selectorLeft);
        } else {
            rowStart = Math.max(rowStart, ox + 8);
        }
        chipsX = rowStart;

        SpriteIconButton pathDoor = addRenderableWidget(icon("watch/big/path",
                Component.translatable("watch.vineandbarrel.path"), CHIP, b -> openPath()));
        pathDoor.setPosition(pathX, finalRow);
        pathDoor.visible = WatchPathScreen.available();
        // Done leaves past every watch and path screen on the stack.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> minecraft.gui.setScreen(outside(parent)))
                .bounds(ox + ow - 8 - DONE_W, finalRow, DONE_W, 20).build());
        // Pause and play share the stage's top-left corner; only one shows at a time.
        pauseButton = addRenderableWidget(icon("watch/big/pause",
                keyHint("watch.vineandbarrel.pause"), 18, b -> togglePause()));
        pauseButton.setPosition(stageX + 6, stageY + 6);
        playButton = addRenderableWidget(icon("watch/big/play",
                keyHint("watch.vineandbarrel.play"), 18, b -> togglePause()));
        playButton.setPosition(stageX + 6, stageY + 6);

        layoutEndCard();
        updateButtons();
    }

    private static SpriteIconButton icon(String sprite, Component name, int size, Button.OnPress press) {
        return SpriteIconButton.builder(name, press, true)
                .sprite(VineAndBarrel.id(sprite), 14, 14).size(size, size).withTootip().build();
    }

    /** Named in the tooltip, so nobody has to infer the key from the icon. */
    private static Component keyHint(String prefix) {
        return Component.translatable(prefix)
                .append(" (").append(Component.translatable("key.keyboard.space")).append(")");
    }

    /** Rebuilds the end card's buttons: watch next, replay and the path. */
    private void layoutEndCard() {
        // init can run again on resize or rebuild, so old end-card buttons are removed before new
        // ones are added.
        endButtons.forEach(this::removeWidget);
        endButtons.clear();

        List<Identifier> also = alsoScenes();
        int beyond = Math.max(0, also.size() - 1);
        cardW = END_W;
        // With no "also" scenes the card is 76 px tall, and with one it is 112. Three give 112 +
        // 12 + 2 × 18 = 160, room for the header and two listed rows.
        cardH = (also.isEmpty() ? 76 : 112 + (beyond > 0 ? 12 + beyond * 18 : 0));
        cardX = stageX + stageW - cardW - 8;
        cardY = stageY + 8;
        // Buttons start below the header text: at 28 px for the plain card, at 44 px under the
        // "next up" block.
        int y = cardY + (also.isEmpty() ? 28 : 44);

        // “Watch next” exists only where there's somewhere to go; from a chapter it keeps the
        // path, from an also card it's just that scene.
        if (!also.isEmpty()) {
            Identifier next = also.getFirst();
            endButtons.add(addRenderableWidget(Button.builder(
                    Component.translatable("watch.vineandbarrel.watch_next"),
                    b -> {
                        if (chapters != null) openChapters(next, chapters, parent);
                        else open(next, 0, null, parent);
                    })
                    .bounds(cardX + 8, y, cardW - 16, 20).build()));
            y += 22;
        }
        endButtons.add(addRenderableWidget(Button.builder(
                Component.translatable("watch.vineandbarrel.replay"), b -> replay())
                .bounds(cardX + 8, y, cardW - 16, 20).build()));

        if (WatchPathScreen.available()) {
            endButtons.add(addRenderableWidget(Button.builder(
                    Component.translatable("watch.vineandbarrel.path"), b -> openPath())
                    .bounds(cardX + 8, y + 22, cardW - 16, 20).build()));
        }
    }

    private void updateButtons() {
        boolean playing = !player.isPaused() && !player.isFinished();
        if (pauseButton != null && playButton != null) {
            pauseButton.visible = playing;
            // Both are hidden once finished. The end card's buttons take over.
            playButton.visible = !playing && !player.isFinished();
        }
        for (Button b : endButtons) b.visible = player.isFinished();
    }

    private void togglePause() {
        // Once the scene has finished, pausing becomes a replay.
        if (player.isFinished()) replay();
        else player.setPaused(!player.isPaused());
        updateButtons();
    }

    private void back() {
        // First ten ticks of a step: back means the previous one.
        player.jumpTo(player.tick() > 10 || player.step() == 0 ? player.step() : player.step() - 1);
        updateButtons();
    }

    private void next() {
        // On the last step this does nothing.
        if (player.step() + 1 < player.scene().steps().size()) {
            player.jumpTo(player.step() + 1);
            updateButtons();
        }
    }

    private void replay() {
        player.restart();
        player.setPaused(false);
        view.reset();
        updateButtons();
    }

    private void openPath() {
        minecraft.gui.setScreen(new WatchPathScreen(this));
    }

    public void tick() {
        int step = player.step();
        boolean ended = player.isFinished();
        player.clientTick();
        // Stamped after the player advances, so the interpolation counts from the state this tick
        // just produced.
        lastTick = Util.getNanos();
        // A new step is read out by the narrator.
        if (player.step() != step) {
            minecraft.getNarrator().saySystemQueued(player.caption());
        }
        // Acts only on the transition into or out of finished, not on every tick.
        if (player.isFinished() != ended) {
            updateButtons();
            // Focus moves to the end card's first button once the scene ends.
            if (player.isFinished() && !endButtons.isEmpty()) {
                setFocused(endButtons.getFirst());
            }
        }
    }

    /** Where the current frame sits between the last tick and the next, 0–1. */
    private float partialTick() {
        // One client tick is 50 ms (50,000,000 ns), so a frame 25 ms after the last tick gets 0.5.
        // A late tick clamps to 1 rather than overshooting the next tick's state.
        return Mth.clamp((Util.getNanos() - lastTick) / 50_000_000f, 0.0f, 1.0f);
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        extractBlurredBackground(graphics);
        extractMenuBackground(graphics);
        graphics.fill(0, 0, width, height, 0x60000000);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL, ox, oy, ow, oh);
        graphics.fill(stageX, stageY, stageX + stageW, stageY + stageH, STAGE);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float frameTicks) {
        // One interpolation value for everything animated on the stage this frame.
        float a = partialTick();

        int titleRoom = ow - 16;
        // The chapter count rides the title.
        Component chapter = chapters == null ? null : Component.translatable(
                "watch.vineandbarrel.path.chapter", chapters.indexOf(sceneId()) + 1, chapters.size());
        // Leaves a 6 px gap before the chapter text.
        if (chapter != null) titleRoom -= font.width(chapter) + 6;
        // A title too wide is cut to leave room for the ellipsis.
        FormattedCharSequence title = font.width(this.title) <= titleRoom
                ? this.title.getVisualOrderText()
                : net.minecraft.locale.Language.getInstance()
                        .getVisualOrder(FormattedText.composite(
                                font.substrByWidth(this.title, titleRoom - font.width("…")), FormattedText.of("…")));
        graphics.text(font, title, ox + 8, oy + 6, TITLE_INK, false);
        if (chapter != null) {
            graphics.text(font, chapter, ox + 8 + font.width(title) + 6, oy + 6, TITLE_MUTED, false);
        }

        extractSky(graphics, a);

        int x = sceneX();
        int y = sceneY();
        // The anchor block is highlighted while the scene plays.
        ((GuiGraphicsExtractorAccessor) graphics).vineandbarrel$guiRenderState()
                .addPicturesInPictureState(new SceneRenderState(player, view, a,
                        x, y, x + sceneW(), y + sceneH(), sceneScale(),
                        player.isFinished() ? null : anchorBlock(a), null));
        // Everything from here stacks above the scene.
        graphics.nextStratum();
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, INSET, stageX - 2, stageY - 2, stageW + 4, stageH + 4);

        // Top of the stage: the “now” line on its step, then the paused badge.
        int y0 = stageY + 8;
        // The "now" line shows only while the opened-on step plays.
        if (now != null && player.step() == nowStep && !player.isFinished()) {
            int nw = font.width(now) + 12;
            int nx = stageX + (stageW - nw) / 2;
            graphics.fill(nx, y0, nx + nw, y0 + 16, 0xC0000000);
            graphics.centeredText(font, now, stageX + stageW / 2, y0 + 4, HIGHLIGHT);
            // The paused badge moves down 20 px when the "now" line is shown.
            y0 += 20;
        }
        if (player.isPaused() && !player.isFinished()) {
            Component tag = Component.translatable("watch.vineandbarrel.paused");
            int tw = font.width(tag) + 12;
            graphics.fill(stageX + (stageW - tw) / 2, y0, stageX + (stageW + tw) / 2, y0 + 14, 0xA0000000);
            graphics.centeredText(font, tag, stageX + stageW / 2, y0 + 3, INK);
        }

        if (player.isFinished()) {
            graphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xD0000000);
            extractEndCard(graphics);
        } else {
            extractTag(graphics, a);
        }
        extractRail(graphics);
        extractSteps(graphics, mouseX, mouseY, a);
        super.extractRenderState(graphics, mouseX, mouseY, frameTicks);
        extractHover(graphics, mouseX, mouseY);
    }

    private int sceneX() { return stageX + 8; }
    private int sceneY() { return stageY + 8; }
    private int sceneW() { return stageW - 16; }
    private int sceneH() { return stageH - 16; }
    /**
     * The scene fills 86% of what would fit.
     */
    private float sceneScale() { return SceneView.scale(player.scene(), sceneW(), sceneH()) * 0.86f; }

    private net.minecraft.world.phys.Vec3 centre() {
        return SceneView.centre(player.scene());
    }

    /** Projection into GUI space. {@code p} is stage-relative. */
    private Vector3f toGui(net.minecraft.world.phys.Vec3 p) {
        Matrix4f view = SceneView.viewMatrix(this.view.yaw, this.view.pitch, this.view.zoom);
        // Coordinates are made relative to the scene centre, so turning pivots about it.
        Vector3f projected = SceneView.project(view, p.subtract(centre()), sceneScale());
        return projected.add(sceneX() + sceneW() / 2f, sceneY() + sceneH() / 2f, 0);
    }

    /**
     * The block the current step's anchor points at: the first non-air block at the anchor or
     * one below it. None for figure anchors or when the search reaches the scene's floor.
     */
    private @Nullable BlockPos anchorBlock(float a) {
        Optional<net.minecraft.world.phys.Vec3> anchor = player.anchor(a);
        if (anchor.isEmpty() || player.currentStep().anchor().flatMap(WatchScene.Anchor::figure).isPresent()) return null;
        BlockPos at = BlockPos.containing(anchor.get());
        // Looks at the anchor cell and then the one below it, nothing further.
        for (int i = 0; i < 2; i++) {
            // The floor is staging, not part of the subject.
            if (at.getY() == 0 && player.scene().floor().isPresent()) return null;
            if (!player.world().getBlockState(at).isAir()) return at;
            at = at.below();
        }
        return null;
    }

    private Optional<net.minecraft.world.phys.Vec3> anchorPoint(float a) {
        Optional<net.minecraft.world.phys.Vec3> explicit = player.currentStep().anchor().flatMap(WatchScene.Anchor::pos);
        // An explicit anchor position wins over any block under it.
        if (explicit.isPresent()) return explicit;
        BlockPos block = anchorBlock(a);
        if (block == null) return player.anchor(a);
        net.minecraft.world.phys.shapes.VoxelShape shape = player.world()
                .getBlockState(block).getShape(player.world(), block, CollisionContext.empty());
        // The centre of the block's actual shape, or of the cell when it has none.
        return Optional.of(shape.isEmpty() ? Vec3.atCenterOf(block)
                : shape.bounds().getCenter().add(block.getX(), block.getY(), block.getZ()));
    }

    /**
     * The caption: a tag beside the current step's anchor, with a line drawn to it.
     *
     * <p>The tag sits to the right of the anchor's screen box or to the left, whichever fits and
     * isn't crossed by a figure, and fades in when the step's caption starts.
     */
    private void extractTag(GuiGraphicsExtractor graphics, float a) {
        // No caption before the step's caption tick.
        if (player.tick() < player.captionAt()) {
            // Resetting to -1 means the fade restarts from zero when the caption comes back, even
            // on the same step.
            tagStep = -1;
            return;
        }
        if (tagStep != player.step()) {
            tagStep = player.step();
            stepShownAt = Util.getMillis();
        }
        // With screen effects turned down to zero, the tag appears at full strength with no fade.
        float reveal = minecraft.options.screenEffectScale().get() <= 0.0
                ? 1.0f
                : Mth.clamp((Util.getMillis() - stepShownAt) / (float) FADE_MS, 0.0f, 1.0f);
        // Quadratic ease-out: reveal 0.5 gives 1 − 0.25 = 0.75, so most of the fade happens early.
        float eased = 1.0f - (1.0f - reveal) * (1.0f - reveal);
        float alpha = eased;
        // The tag rises four pixels as it fades in.
        int drop = Math.round((1.0f - eased) * 4.0f);

        List<FormattedCharSequence> lines = font.split(player.caption(), tagW - TAG_PAD * 2);

        Optional<net.minecraft.world.phys.Vec3> anchor = anchorPoint(a);
        int x, y;
        if (anchor.isPresent()) {
            Vector3f p = toGui(anchor.get());
            int ax = Math.round(p.x), ay = Math.round(p.y);
            int[] box = anchorBox(a, ax, ay);
            // The pointed-at height stays 3 px inside the anchor's screen box, so the line meets
            // the box rather than its edge.
            int destY = Mth.clamp(ay, box[1] + 3, box[3] - 3);
            // A 16 px gap separates the anchor box from the tag on either side.
            int rightDst = box[2] + 16, leftDst = box[0] - 16 - tagW;
            boolean rightFits = rightDst + tagW <= stageX + stageW - 8
                    && !figureBetween(box[2], rightDst + tagW, destY);
            boolean leftFits = leftDst >= stageX + 8 && !figureBetween(leftDst, box[0], destY);
            // Hysteresis: once on the left, the tag stays there unless the left no longer fits and
            // the right does. Once on the right, it moves left only when the right fails and the
            // left fits. When neither fits, it keeps its current side.
            tagOnLeft = tagOnLeft ? (leftFits || !rightFits) : (!rightFits && leftFits);
            int rawX = tagOnLeft ? leftDst : rightDst;
            // Whichever side wins, the tag is kept 8 px inside the stage's left and right edges.
            x = Mth.clamp(rawX, stageX + 8, stageX + stageW - 8 - tagW);
            int destX = tagOnLeft ? box[0] : box[2];
            y = Mth.clamp(destY - tagH / 2, stageY + 8, stageY + stageH - tagH - 8);
            // The stem's end stays at least 3 px inside the tag's top and 4 px inside its bottom,
            // even when the anchor lies above or below the tag.
            int stemY = Mth.clamp(destY, y + 3, y + tagH - 4);
            // The line grows from the anchor toward the tag as it fades in.
            int mouth = tagOnLeft ? x + tagW : x;
            // The line's drawn length follows alpha. With 40 px between anchor and tag mouth, it
            // is 20 px long at alpha 0.5.
            int tail = Math.round(alpha * Math.abs(mouth - destX));
            int from = tagOnLeft ? destX - tail : destX;
            int to = tagOnLeft ? destX : destX + tail;
            int line = mulAlpha(0xFFFFFFFF, alpha), shadow = mulAlpha(0x80000000, alpha);
            // A vertical stroke at the anchor when the tag couldn't centre on it.
            if (stemY != destY) {
                graphics.fill(destX + 1, Math.min(destY, stemY) + 1, destX + 2, Math.max(destY, stemY) + 2, shadow);
                graphics.fill(destX, Math.min(destY, stemY), destX + 1, Math.max(destY, stemY) + 1, line);
            }
            graphics.fill(from + 1, stemY + 1, to + 2, stemY + 2, shadow);
            graphics.fill(from, stemY, to + 1, stemY + 1, line);
            // A 3 × 3 dot marks the anchor itself.
            graphics.fill(destX - 1, destY - 1, destX + 2, destY + 2, line);
        } else {
            // No anchor: centred near the bottom of the stage.
            x = stageX + (stageW - tagW) / 2;
            y = stageY + stageH - tagH - 12;
        }
        // The drop is added after the line is drawn, so only the box and its text sink. The line
        // and its stem stay where they were computed.
        y += drop;

        graphics.fill(x, y, x + tagW, y + tagH, mulAlpha(0xC0000000, alpha));
        int ty = y + TAG_PAD;
        for (FormattedCharSequence l : lines) {
            graphics.text(font, l, x + TAG_PAD + (tagOnLeft ? 0 : 1), ty,
                    mulAlpha(INK, Math.max(alpha, 0.05f)), false);
            ty += LINE_H;
        }
    }

    /** Whether a figure's body crosses the span {@code clear..end} at height {@code stemY}. */
    private boolean figureBetween(int clear, int end, int stemY) {
        for (SceneFigure figure : player.figures()) {
            net.minecraft.world.phys.Vec3 feet = figure.entity().position()
                    .subtract(ScenePlayer.PARTICLE_ORIGIN);
            // Same body box as a figure anchor: 0.6 wide and 1.9 tall from the feet.
            int[] box = screenBox(feet.add(-0.3, 0, -0.3), feet.add(0.3, 1.9, 0.3));
            // Blocks when the line's height is within 4 px of the body vertically and the two
            // spans overlap horizontally by at least a pixel.
            if (stemY >= box[1] - 4 && stemY <= box[3] + 4
                    && Math.max(clear, box[0]) < Math.min(end, box[2])) return true;
        }
        return false;
    }

    /**
     * The screen box the caption points at: the anchor block's shape, a figure's body, or a
     * small box around the fallback point.
     */
    private int[] anchorBox(float a, int fallbackX, int fallbackY) {
        BlockPos anchor = anchorBlock(a);
        if (anchor != null) {
            net.minecraft.world.phys.shapes.VoxelShape shape = player.world()
                    .getBlockState(anchor).getShape(player.world(), anchor, CollisionContext.empty());
            net.minecraft.world.phys.AABB box = shape.isEmpty()
                    ? new net.minecraft.world.phys.AABB(anchor)
                    : shape.bounds().move(anchor);
            return screenBox(new net.minecraft.world.phys.Vec3(box.minX, box.minY, box.minZ),
                    new net.minecraft.world.phys.Vec3(box.maxX, box.maxY, box.maxZ));
        }
        if (player.currentStep().anchor().flatMap(WatchScene.Anchor::figure).isPresent()) {
            // Only reached with an anchor present, because extractTag calls this only then. A
            // figure anchor sits 1.05 above the feet, and the body box is 0.6 wide and 1.9 tall.
            net.minecraft.world.phys.Vec3 feet = player.anchor(a).orElseThrow().subtract(0, 1.05, 0);
            return screenBox(feet.add(-0.3, 0, -0.3), feet.add(0.3, 1.9, 0.3));
        }
        // A fallback box 8 px square around the projected point.
        return new int[] {fallbackX - 4, fallbackY - 4, fallbackX + 4, fallbackY + 4};
    }

    /** Projects a stage-space box onto the screen and keeps its full envelope. */
    private int[] screenBox(net.minecraft.world.phys.Vec3 min, net.minecraft.world.phys.Vec3 max) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        // Bits 0, 1 and 2 of i pick min or max for x, y and z. For example, i = 5 (binary 101)
        // takes max x, min y and max z.
        for (int i = 0; i < 8; i++) {
            net.minecraft.world.phys.Vec3 corner = new net.minecraft.world.phys.Vec3(
                    (i & 1) == 0 ? min.x : max.x,
                    (i & 2) == 0 ? min.y : max.y,
                    (i & 4) == 0 ? min.z : max.z);
            Vector3f screen = toGui(corner);
            minX = Math.min(minX, Math.round(screen.x)); minY = Math.min(minY, Math.round(screen.y));
            maxX = Math.max(maxX, Math.round(screen.x)); maxY = Math.max(maxY, Math.round(screen.y));
        }
        return new int[] {minX, minY, maxX, maxY};
    }

    /** One numbered chip per step; the current one shows its progress. */
    private void extractSteps(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        int n = player.scene().steps().size();
        int hover = stepAt(mouseX, mouseY);
        int y = footerY + 12;
        for (int i = 0; i < n; i++) {
            int x = stepX(i);
            // Once finished, no chip is current and every chip counts as done.
            boolean current = i == player.step() && !player.isFinished();
            boolean done = player.isFinished() || i < player.step();
            // Vanilla button sprites: highlighted for the current or hovered step, normal
            // behind, disabled ahead.
            Identifier sprite = Identifier.withDefaultNamespace(current || i == hover
                    ? "widget/button_highlighted"
                    : done ? "widget/button" : "widget/button_disabled");
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, CHIP, CHIP);
            if (current) {
                // Progress 0–1 maps onto a 14 px bar. Half the step fills 7 px.
                int fill = Math.round(14.0f * player.stepProgress(a));
                graphics.fill(x + 3, y + CHIP - 4, x + 3 + fill, y + CHIP - 3, 0xFFFFFFFF);
            }
            Component name = Component.literal(String.valueOf(i + 1));
            if (current) name = name.copy().withStyle(ChatFormatting.BOLD);
            graphics.text(font, name, x + (CHIP - font.width(name)) / 2 + 1, y + 6,
                    done || current ? INK : INK_MUTED, true);
        }
        if (hover >= 0) {
            graphics.requestCursor(CursorTypes.POINTING_HAND);
            graphics.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable("watch.vineandbarrel.step", hover + 1, n)
                            .withStyle(s -> s.withColor(HIGHLIGHT)),
                    player.caption(hover)), mouseX, mouseY);
        }
    }

    // Left to right in step order.
    private int stepX(int i) {
        return chipsX + i * (CHIP + 2);
    }

    private int stepAt(double mouseX, double mouseY) {
        // Only the chip row's 20 px band counts.
        if (mouseY < footerY + 12 || mouseY >= footerY + 12 + CHIP) return -1;
        for (int i = 0; i < player.scene().steps().size(); i++) {
            if (mouseX >= stepX(i) && mouseX < stepX(i) + CHIP) return i;
        }
        return -1;
    }

    /** The scene's needs as items, skipping any that resolve to nothing. */
    private List<net.minecraft.world.item.ItemStack> needs() {
        // Stacks that come back empty are dropped before counting, so rail width and slot indices
        // agree.
        return player.scene().needs().stream().map(player.parts()::item).filter(stack -> !stack.isEmpty()).toList();
    }

    /** What the scene needs, as item slots in the footer. */
    private void extractRail(GuiGraphicsExtractor graphics) {
        if (railX < 0) return; // Didn't fit beside the chips → not drawn.
        graphics.text(font, Component.translatable("watch.vineandbarrel.needs"), railX, footerY + 2, TITLE_INK, false);
        List<net.minecraft.world.item.ItemStack> items = needs();
        // Slots whose item a figure currently holds are outlined.
        List<net.minecraft.world.item.ItemStack> hands = player.heldItems();
        int x = railX;
        for (net.minecraft.world.item.ItemStack stack : items) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, x, railY, SLOT_SIZE, SLOT_SIZE);
            graphics.item(stack, x + 1, railY + 1);
            // Matches by item alone, regardless of count.
            if (hands.stream().anyMatch(held -> net.minecraft.world.item.ItemStack.isSameItem(held, stack))) {
                // White inside and black outside, so one of the two shows on any background.
                graphics.outline(x - 1, railY - 1, 20, 20, 0xFFFFFFFF);
                graphics.outline(x - 2, railY - 2, 22, 22, 0xFF000000);
            }
            x += SLOT_SIZE;
        }
    }

    /** The rail slot under the cursor, or -1. */
    private int railSlotAt(double mouseX, double mouseY) {
        if (railX < 0 || mouseY < railY || mouseY >= railY + SLOT_SIZE || mouseX < railX) return -1;
        // For example, a cursor 40 px right of railX is in slot 2.
        int i = (int) Math.floor((mouseX - railX) / (double) SLOT_SIZE);
        // Past the last item gives −1. This uses the same filtered list as extractRail, so indices
        // match.
        return i < needs().size() ? i : -1;
    }

    /** Whether JEI is loaded, so rail slots can open its recipes. */
    private static boolean jei() {
        return Services.PLATFORM.isModLoaded("jei");
    }

    /** Cursor and tooltips for the rail, figures' held items and blocks on the stage. */
    private void extractHover(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // While a real drag is in progress, no tooltips are shown.
        if (dragging && moved) {
            graphics.requestCursor(CursorTypes.RESIZE_ALL);
            return;
        }
        int need = railSlotAt(mouseX, mouseY);
        if (need >= 0) {
            net.minecraft.world.item.ItemStack item = needs().get(need);
            List<Component> tip = new java.util.ArrayList<>(Screen.getTooltipFromItem(minecraft, item));
            if (jei()) {
                tip.add(Component.translatable("watch.vineandbarrel.click_recipes")
                        .withStyle(s -> s.withColor(INK_MUTED)));
                graphics.requestCursor(CursorTypes.POINTING_HAND);
            }
            graphics.setComponentTooltipForNextFrame(font, tip, mouseX, mouseY);
        } else if (isInStage(mouseX, mouseY) && !(player.isFinished() && isInCard(mouseX, mouseY))
                && !isOverButton(mouseX, mouseY)) {
            // A figure's held item wins over the block behind it.
            net.minecraft.world.item.ItemStack held = heldUnder(mouseX, mouseY);
            if (!held.isEmpty()) {
                graphics.setTooltipForNextFrame(font, held, mouseX, mouseY);
                return;
            }
            BlockPos at = blockUnder(mouseX, mouseY);
            if (at != null) {
                net.minecraft.world.level.block.state.BlockState state = player.world().getBlockState(at);
                List<Component> tip = new java.util.ArrayList<>();
                tip.add(state.getBlock().getName());
                // Blocks with a scene of their own can be clicked to watch it.
                if (sceneOf(state).isPresent()) {
                    tip.add(Component.translatable("watch.vineandbarrel.click_watch")
                            .withStyle(s -> s.withColor(INK_MUTED)));
                    graphics.requestCursor(CursorTypes.POINTING_HAND);
                }
                graphics.setComponentTooltipForNextFrame(font, tip, mouseX, mouseY);
            }
        }
    }

    /** The stage buttons keep their own tooltips. */
    private boolean isOverButton(double mouseX, double mouseY) {
        return (pauseButton != null && pauseButton.isMouseOver(mouseX, mouseY))
                || (playButton != null && playButton.isMouseOver(mouseX, mouseY));
    }

    /** The scene that features {@code state}'s block, unless it is this one. */
    private java.util.Optional<Identifier> sceneOf(net.minecraft.world.level.block.state.BlockState state) {
        // Excludes the current scene, so clicking its own blocks doesn't reopen it.
        return WatchIndex.INSTANCE.forItem(new net.minecraft.world.item.ItemStack(state.getBlock().asItem()))
                .filter(id -> !id.equals(sceneId()));
    }

    /** The main-hand item of a figure whose hand is under the cursor. */
    private net.minecraft.world.item.ItemStack heldUnder(double mouseX, double mouseY) {
        for (SceneFigure figure : player.figures()) {
            net.minecraft.world.item.ItemStack item = figure.entity().getMainHandItem();
            if (item.isEmpty()) continue;
            Vector3f hand = toGui(figure.entity().position()
                    .subtract(ScenePlayer.PARTICLE_ORIGIN)
                    .add(0, 1.0, 0));
            // The hand is taken as one block above the feet, with a 24 px square hit area around
            // it.
            if (Math.abs(mouseX - hand.x) < 12 && Math.abs(mouseY - hand.y) < 12) return item;
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * The nearest block under the cursor, found by casting a ray through the inverse of the view
     * matrix against each block's shape. The floor layer is skipped when the scene has a floor.
     */
    private @Nullable BlockPos blockUnder(double mouseX, double mouseY) {
        org.joml.Matrix4f view = SceneView.viewMatrix(this.view.yaw, this.view.pitch, this.view.zoom);
        org.joml.Matrix4f inv = view.invert();
        float scale = sceneScale();
        // Undoes the screen offset and scale, giving view-space x and y. The ray then spans depth
        // −50 to 50 through the inverse view.
        float dx = (float) (mouseX - (sceneX() + sceneW() / 2f)) / scale;
        float dy = (float) (mouseY - (sceneY() + sceneH() / 2f)) / scale;
        Vector3f origin = inv.transformPosition(dx, dy, -50f, new Vector3f());
        Vector3f end = inv.transformPosition(dx, dy, 50f, new Vector3f());
        net.minecraft.world.phys.Vec3 from = centre().add(origin.x, origin.y, origin.z);
        net.minecraft.world.phys.Vec3 to = centre().add(end.x, end.y, end.z);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Map.Entry<BlockPos, net.minecraft.world.level.block.state.BlockState> entry
                : player.world().blocks().entrySet()) {
            if (entry.getKey().getY() == 0 && player.scene().floor().isPresent()) continue;
            BlockPos pos = entry.getKey();
            var shape = entry.getValue().getShape(player.world(), pos, CollisionContext.empty());
            net.minecraft.world.phys.BlockHitResult hit = shape.clip(from, to, pos);
            if (hit != null) {
                // The nearest hit by squared distance from the ray's start. On a tie, the first
                // block met is kept.
                double d = hit.getLocation().distanceToSqr(from);
                if (d < bestDist) {
                    bestDist = d;
                    best = pos;
                }
            }
        }
        return best;
    }

    private boolean isInStage(double mouseX, double mouseY) {
        return mouseX >= stageX && mouseX < stageX + stageW && mouseY >= stageY && mouseY < stageY + stageH;
    }

    private boolean isInCard(double mouseX, double mouseY) {
        return mouseX >= cardX && mouseX < cardX + cardW && mouseY >= cardY && mouseY < cardY + cardH;
    }

    /** Time-lapse sky: tints the stage by daylight and moves the sun or moon along an arc. */
    private void extractSky(GuiGraphicsExtractor graphics, float a) {
        Optional<ScenePlayer.Lapse> lapse = player.timelapse(a);
        if (lapse.isEmpty()) return;
        float t = lapse.get().dayFraction();
        // Daylight goes 0.5 at t = 0, clamps to 1 by about t = 0.05 (sin 0.25 × 1.6 + 0.5 > 1),
        // and reaches 0 at t = 0.75 (−1.6 + 0.5). This gives long stretches of full day and full
        // night.
        float daylight = Mth.clamp(Mth.sin(t * Mth.TWO_PI) * 1.6f + 0.5f, 0.0f, 1.0f);
        graphics.fill(stageX, stageY, stageX + stageW, stageY + stageH,
                (ARGB.srgbLerp(daylight, NIGHT, DAY) & 0xFFFFFF) | 0xA0000000);

        // The sun crosses during the first half of the cycle, the moon during the second.
        boolean day = t < 0.5f;
        // Each half of the cycle is stretched to 0–1 across the arc.
        float arc = day ? t * 2f : (t - 0.5f) * 2f;
        // At arc 1 the body's right edge lands 8 px inside the stage.
        int x = stageX + 8 + (int) (arc * (stageW - 16 - CELESTIAL));
        int arcTop = stageY - 14, arcLow = stageY + Math.round(stageH * 0.38f) - CELESTIAL / 2;
        // The arc peaks at the midpoint (sin of π/2 = 1), reaching arcTop, 14 px above the stage
        // top.
        int y = arcLow - (int) (Mth.sin(arc * Mth.PI) * (arcLow - arcTop));
        graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, day ? SUN : MOON,
                x, y, 0, 0, CELESTIAL, CELESTIAL, CELESTIAL, CELESTIAL, ADDED);
    }

    private void extractEndCard(GuiGraphicsExtractor graphics) {
        List<Identifier> also = alsoScenes();
        if (also.isEmpty()) {
            graphics.text(font, Component.translatable("watch.vineandbarrel.finished"), cardX + 8, cardY + 10, INK, true);
            return;
        }

        Identifier next = also.getFirst();
        graphics.text(font, Component.translatable("watch.vineandbarrel.next_up"), cardX + 8, cardY + 6, INK_MUTED, false);
        graphics.item(WatchIndex.INSTANCE.icon(next), cardX + 8, cardY + 18);
        graphics.text(font, titleOf(next).copy().withStyle(ChatFormatting.BOLD), cardX + 28, cardY + 18, INK, true);
        int nextSteps = WatchIndex.INSTANCE.scene(next).map(scene -> scene.steps().size()).orElse(0);
        graphics.text(font, Component.translatable("watch.vineandbarrel.steps", nextSteps), cardX + 28, cardY + 29, INK_MUTED, false);
        if (also.size() <= 1) return;

        // The first entry is “next up”; the rest are listed below it and can be clicked.
        graphics.text(font, Component.translatable("watch.vineandbarrel.also"), cardX + 8, cardY + 114, INK_MUTED, false);
        for (int i = 1; i < also.size(); i++) {
            int y = alsoY(i);
            graphics.item(WatchIndex.INSTANCE.icon(also.get(i)), cardX + 8, y);
            graphics.text(font, titleOf(also.get(i)), cardX + 28, y + 4, INK, false);
        }
    }

    private int alsoY(int index) {
        // The first listed entry (index 1) sits at 124 px, and each further one 18 px lower. This
        // matches the 12 + 18-per-entry growth in layoutEndCard.
        return cardY + 124 + (index - 1) * 18;
    }

    private static Component titleOf(Identifier scene) {
        return WatchIndex.INSTANCE.scene(scene)
                .map(text -> (Component) Component.translatable(text.title()))
                .orElse(Component.empty());
    }

    private List<Identifier> alsoScenes() {
        if (chapters != null) {
            int at = chapters.indexOf(sceneId());
            // In a path, only the following chapter is offered. The last chapter, or a scene not
            // in the list, gets none.
            return at >= 0 && at + 1 < chapters.size() ? List.of(chapters.get(at + 1)) : List.of();
        }
        return player.scene().also().stream()
                .filter(id -> WatchIndex.INSTANCE.scene(id).isPresent() && !WatchIndex.INSTANCE.icon(id).isEmpty())
                .toList();
    }

    private @Nullable Identifier sceneId() {
        return WatchIndex.INSTANCE.idOf(player.scene());
    }

    private static int mulAlpha(int color, float alpha) {
        // Only the top byte is scaled; RGB passes through unchanged. The unsigned shift keeps an
        // alpha of 0xFF at 255 rather than -1. For example, 0xC0000000 at alpha 0.5 gives 192 ×
        // 0.5 = 96, so 0x60000000.
        return ((int) ((color >>> 24) * alpha)) << 24 | (color & 0xFFFFFF);
    }

    /**
     * Widgets first, then step chips, rail slots, the end card's list and the stage: clicking a
     * block with its own scene opens it, double-click resets the view, otherwise a drag starts.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;
        int step = stepAt(event.x(), event.y());
        if (step >= 0) {
            player.jumpTo(step);
            updateButtons();
            return true;
        }
        int need = railSlotAt(event.x(), event.y());
        // Without JEI the click is not consumed and passes on.
        if (need >= 0) return jei() && VBJeiPlugin.showRecipes(needs().get(need));
        if (player.isFinished() && isInCard(event.x(), event.y())) {
            List<Identifier> also = alsoScenes();
            for (int i = 1; i < also.size(); i++) {
                int y = alsoY(i);
                // A row is clickable across the card minus 8 px on each side and 16 px tall.
                if (event.x() >= cardX + 8 && event.x() < cardX + cardW - 8
                        && event.y() >= y && event.y() < y + 16) {
                    return open(also.get(i), 0, null, parent);
                }
            }
            // Clicks elsewhere inside the card are swallowed.
            return true;
        }
        if (isInStage(event.x(), event.y())) {
            // A double-click resets the view before any block under it is considered.
            if (doubleClick) {
                view.reset();
                return true;
            }
            BlockPos at = blockUnder(event.x(), event.y());
            if (at != null) {
                Optional<Identifier> themselves = sceneOf(player.world().getBlockState(at));
                // Opened with this screen as parent, so closing returns here. Done still leaves
                // past every watch screen.
                if (themselves.isPresent()) return open(themselves.get(), 0, null, this);
            }
            dragging = true;
            moved = false;
            pressX = event.x();
            pressY = event.y();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (dragging) {
            // Horizontal movement turns faster than vertical: 1.2 versus 0.8 per pixel.
            view.turn((float) deltaX * 1.2f, (float) deltaY * 0.8f);
            // Once the cursor strays more than 3 px (|dx| + |dy|) from the press, the gesture
            // counts as a drag for good.
            moved |= Math.abs(event.x() - pressX) + Math.abs(event.y() - pressY) > 3;
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /** A click without a drag is the pause gesture. */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ignored after the end, so releasing on a finished scene doesn't restart it.
        if (dragging && !moved && !player.isFinished()) togglePause();
        dragging = false;
        return super.mouseReleased(event);
    }

    /** Scroll up, scene grows toward you. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInStage(mouseX, mouseY) && scrollY != 0) {
            // Up and down steps are reciprocal, so one of each returns to the same zoom.
            float factor = scrollY > 0 ? 1.1f : 1f / 1.1f;
            view.zoomBy(factor);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        switch (event.key()) {
            case GLFW.GLFW_KEY_R -> replay();
            case GLFW.GLFW_KEY_SPACE -> togglePause();
            case GLFW.GLFW_KEY_HOME -> view.reset();
            case GLFW.GLFW_KEY_RIGHT -> next();
            case GLFW.GLFW_KEY_LEFT -> back();
            default -> {
                return super.keyPressed(event);
            }
        }
        return true;
    }

    /** Title, step, the “now” line when there is one, and the caption. */
    @Override
    public Component getNarrationMessage() {
        // Steps are narrated 1-based.
        Component position = Component.translatable("watch.vineandbarrel.step",
                player.step() + 1, player.scene().steps().size());
        Component voice = player.caption();
        return now != null
                ? CommonComponents.joinForNarration(title, position, now, voice)
                : CommonComponents.joinForNarration(title, position, voice);
    }
}
