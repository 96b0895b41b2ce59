/*
 * Shows a map of the watch path and lets the player pick one stop on it to watch. The constructor
 * keeps only the stations and branches whose scenes exist. Stations and branches share one index
 * space: stations come first, then branches. init works out the layout for the window size and
 * places the card's buttons for the selected stop. Rendering and hit testing read that same
 * layout. Selecting with a click or an arrow key calls rebuildWidgets, so init runs again and the
 * card's buttons follow the new selection. A stop counts as done when the client's advancement
 * progress for it is complete.
 */
package telleria.vineandbarrel.watch.client;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.mixin.GuiGraphicsExtractorAccessor;
import telleria.vineandbarrel.platform.Services;
import telleria.vineandbarrel.watch.WatchPath;
import telleria.vineandbarrel.watch.WatchScene;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The watch path: the stations laid out as one line with their branches hanging below it, and
 * beneath that a card for the selected stop showing its last frame, what it is and how it stands.
 */
public class WatchPathScreen extends Screen {

    /**
     * Colours used throughout. INK is for main text and the selected or hovered frame. INK_MUTED
     * is for secondary lines. DONE marks a walked road and done status. HIGHLIGHT marks the next
     * station. TITLE_INK is for the title and the progress label. STAGE fills the stage. TRACK is
     * for unwalked road and branch stems.
     */
    private static final int INK = 0xFFFFFFFF;
    private static final int INK_MUTED = 0xFFA0A0A0;
    private static final int DONE = 0xFFC6C6C6;
    private static final int HIGHLIGHT = 0xFFFFFF55;
    private static final int TITLE_INK = 0xFF404040;
    private static final int STAGE = 0xFF1D2327;
    private static final int TRACK = 0xFF555555;

    /**
     * PANEL is stretched over the whole window in extractBackground; INSET frames the stage in
     * extractRenderState.
     */
    private static final Identifier PANEL = VineAndBarrel.id("watch/panel");
    private static final Identifier INSET = VineAndBarrel.id("watch/window");

    /**
     * BOX and BOX_COMPACT size the station cells in the regular and compact layouts. BRANCH_BOX
     * stays fixed in both layouts. DONE_W sizes the Done button and also right-aligns the progress
     * label in progressX.
     */
    private static final int BOX = 40;
    private static final int BOX_COMPACT = 28;
    private static final int BRANCH_BOX = 24;
    private static final int DONE_W = 64;

    // One folder per language; a language without a folder gets the wiki's root
    private static final String WIKI = "https://docs.example/VineAndBarrel/";
    /**
     * openWiki looks up the selected language code exactly as given; a code that is not listed
     * returns null.
     */
    private static final Map<String, String> WIKI_LANGUAGES = Map.ofEntries(
            Map.entry("de_de", "de"), Map.entry("es_es", "es"), Map.entry("fr_fr", "fr"),
            Map.entry("it_it", "it"), Map.entry("pl_pl", "pl"), Map.entry("pt_br", "pt-br"),
            Map.entry("tr_tr", "tr"), Map.entry("ru_ru", "ru"), Map.entry("uk_ua", "uk"),
            Map.entry("zh_cn", "zh-cn"), Map.entry("ja_jp", "ja"), Map.entry("ko_kr", "ko"));

    /**
     * May be null. Escape returns straight here, while Done passes it through WatchScreen.outside.
     */
    private final @Nullable Screen parent;

    /**
     * One selectable stop. Stations carry an advancement, no note and branch false. Branches carry
     * a note, no advancement and branch true, so branches are never tracked, ticked or dimmed.
     */
    private record Spot(Identifier scene, Component name, Optional<Identifier> advancement,
                        Optional<String> note, boolean branch, Optional<String> wiki) {}

    /**
     * Stations take indices 0 to size-1, and branch b takes stations.size() + b; spot, spotAt,
     * select and watch all rely on this.
     */
    private final List<Spot> stations = new ArrayList<>();
    private final List<Spot> branches = new ArrayList<>();
    /**
     * Runs parallel to branches, with one entry added alongside each branch. Each entry is an
     * index into stations.
     */
    private final List<Integer> branchAt = new ArrayList<>(); // the station each branch forks from

    /**
     * Window, stage and footer geometry set in init and read by rendering and hit testing; all of
     * it is recomputed on every init.
     */
    private int ox, oy, ow, oh, stageY, stageH, footerY;
    private boolean compact, cardPreview;
    private int box = BOX;
    private int pathY;
    /**
     * Index into the combined stop space. It is -1 only until the first init, which keeps any
     * existing value, so the selection survives rebuildWidgets.
     */
    private int selected = -1;
    private @Nullable ScenePlayer preview;
    private @Nullable SceneView previewView;
    /**
     * Names the stop that preview and previewView were built for; -2 matches no stop, so the first
     * call always builds.
     */
    private int previewFor = -2;
    private int cardX, cardY, cardW, cardH;
    /**
     * Records whether init added the card's wiki link, so the status row is drawn at the height
     * init checked.
     */
    private boolean cardWiki;

    /** Assembles the layout from the path; entries whose scene is missing are dropped. */
    public WatchPathScreen(@Nullable Screen parent) {
        super(Component.translatable("watch.vineandbarrel.path"));
        this.parent = parent;

        // Stations keep their path order; those whose scene is missing are skipped before any
        // branch is placed.
        WatchPath path = WatchIndex.INSTANCE.path();
        for (WatchPath.Station station : path.stations()) {
            if (WatchIndex.INSTANCE.scene(station.scene()).isPresent()) {
                stations.add(new Spot(station.scene(), Component.translatable(station.verb()), station.advancement(), Optional.empty(), false, station.wiki()));
            }
        }
        // A fork only makes sense around a station that exists to fork from
        for (WatchPath.Branch branch : path.branches()) {
            // Looks in the already filtered stations, so a branch whose station was dropped gets
            // -1 and is dropped too.
            int at = indexOf(branch.after());
            if (at >= 0 && WatchIndex.INSTANCE.scene(branch.scene()).isPresent()
                    && branch.requires().map(Services.PLATFORM::isModLoaded).orElse(true)) {
                branches.add(new Spot(branch.scene(), titleOf(branch.scene()), Optional.empty(), branch.note(), true, branch.wiki()));
                // Added in the same step as the branch so branchAt stays index-aligned with
                // branches.
                branchAt.add(at);
            }
        }
    }

    /** Whether any station on the path has a scene to show. */
    static boolean available() {
        // Applies the constructor's station test. The screen needs at least one kept station:
        // init's spot(selected) indexes the lists directly.
        return WatchIndex.INSTANCE.path().stations().stream()
                .anyMatch(station -> WatchIndex.INSTANCE.scene(station.scene()).isPresent());
    }

    /**
     * Linear search returning the first matching station, or -1.
     */
    private int indexOf(Identifier scene) {
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).scene().equals(scene)) return i;
        }
        return -1;
    }

    /**
     * Gives an empty component when the scene is unknown.
     */
    private static Component titleOf(Identifier scene) {
        return WatchIndex.INSTANCE.scene(scene)
                .map(s -> Component.translatable(s.title()))
                .orElse(Component.empty());
    }

    @Nullable Screen parent() {
        return parent;
    }

    private int spots() {
        return stations.size() + branches.size();
    }

    private Spot spot(int index) {
        // Maps a combined index to its list: with 5 stations, index 6 is branches.get(1).
        return index < stations.size() ? stations.get(index) : branches.get(index - stations.size());
    }

    private @Nullable AdvancementHolder advancement(Spot spot) {
        // Null when the stop tracks no advancement or there is no connection.
        return spot.advancement().isEmpty() || minecraft.getConnection() == null ? null
                : minecraft.getConnection().getAdvancements().get(spot.advancement().get());
    }

    /**
     * False when there is no holder or no progress entry for it. This is called several times per
     * stop each frame.
     */
    private boolean done(Spot spot) {
        AdvancementHolder holder = advancement(spot);
        if (holder == null) return false;
        ClientAdvancements advancements = minecraft.getConnection().getAdvancements();
        AdvancementProgress progress = advancements.progress().get(holder);
        return progress != null && progress.isDone();
    }

    /** The first station with an advancement that isn't done yet, or -1. */
    private int nextForYou() {
        // Only stations are scanned, and untracked stations are skipped. The result is -1 when
        // every tracked station is done or none is tracked.
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).advancement().isPresent() && !done(stations.get(i))) return i;
        }
        return -1;
    }

    @Override
    protected void init() {
        int[] size = WatchScreen.windowSize(width, height);
        ow = size[0];
        oh = size[1];
        ox = (width - ow) / 2;
        oy = (height - oh) / 2;
        // The stage starts 20 below the window top, the footer takes the bottom 36, and 4 pixels
        // separate them. For example, oy=10 and oh=300 give stageY=30, footerY=274 and stageH=240.
        stageY = oy + 20;
        footerY = oy + oh - 36;
        stageH = footerY - 4 - stageY;
        // Branches need a taller stage before the regular layout is used. A stageH of 240 is
        // compact either way, giving box 28 and pathY = stageY + 18.
        compact = stageH < (branches.isEmpty() ? 255 : 290);
        box = compact ? BOX_COMPACT : BOX;
        pathY = stageY + (compact ? 18 : 40);

        // Defaults to the next tracked station, or to 0 when there is none.
        if (selected < 0) selected = Math.max(0, nextForYou());

        cardW = Math.min(ow - 48, 520);
        // Without branches the card starts below the station labels; otherwise it starts below the
        // lowest branch row.
        cardY = branches.isEmpty() ? pathY + box + (compact ? 22 : 40)
                : branchY(branchRows() - 1) + BRANCH_BOX + (compact ? 6 : 16);
        // Height is capped at 220 and ends 12 above the stage bottom; the preview half is used
        // only from 94 up.
        cardH = Math.min(stageY + stageH - 12 - cardY, 220);
        cardX = ox + (ow - cardW) / 2;
        cardPreview = cardH >= 94;

        // With a preview, text and the Watch button sit in the right half; without one, text
        // starts at the card's left edge.
        int colX = cardX + cardW / 2 + 12;
        int colW = cardX + cardW - 10 - colX;
        // The Watch button goes at the card's bottom with a preview and at its top without one.
        int buttonsY = cardPreview ? cardY + cardH - 28 : cardY + 8;
        Spot spot = spot(selected);
        Component page = Component.translatable("watch.vineandbarrel.path.wiki_page");
        int textX = cardPreview ? colX : cardX + 10;
        int wikiRight = cardPreview ? cardX + cardW - 10 : colX - 8;
        // The card's wiki link only shows when it fits the text column and the status below it still fits
        cardWiki = spot.wiki().isPresent()
                && textX + font.width(page) <= wikiRight
                && cardY + statusY(spot, true) + 9 <= (cardPreview ? buttonsY - 4 : cardY + cardH - 6);
        if (cardWiki) {
            addRenderableWidget(new WikiLink(textX, cardY + wikiY(spot), page,
                    b -> openWiki(spot.wiki().get())));
        }
        // Plays the stop that is selected when pressed; Watch all plays the line from its first
        // station.
        addRenderableWidget(Button.builder(Component.translatable("watch.vineandbarrel.path.watch"),
                b -> watch(selected)).bounds(colX, buttonsY, colW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("watch.vineandbarrel.path.watch_all"),
                b -> watch(0)).bounds(ox + 8, footerY + 12, 100, 20).build());
        // Only when it fits before the progress label
        Component wiki = Component.translatable("watch.vineandbarrel.path.wiki");
        // The optional wiki button sits 10 right of Watch all and must end 10 short of the
        // progress label; its width is at least 40.
        int wikiX = ox + 8 + 100 + 10;
        int wikiW = Math.max(40, font.width(wiki) + 20);
        if (wikiX + wikiW + 10 <= progressX(progress())) {
            addRenderableWidget(Button.builder(wiki, b -> openWiki(""))
                    .bounds(wikiX, footerY + 12, wikiW, 20).build());
        }
        // Done goes to WatchScreen.outside(parent), unlike Escape, which returns to parent
        // directly.
        Button done = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE,
                        b -> minecraft.gui.setScreen(WatchScreen.outside(parent)))
                .bounds(ox + ow - 8 - DONE_W, footerY + 12, DONE_W, 20).build());
        setInitialFocus(done);
    }

    /** Opens the wiki in the game's language, on the given page (or the overview when empty). */
    private void openWiki(String page) {
        String language = WIKI_LANGUAGES.get(minecraft.getLanguageManager().getSelected());
        // With language "de_de" and page "x" the address ends "de/x/"; with an unlisted language
        // and an empty page it is the root.
        String url = WIKI + (language == null ? "" : language + "/")
                + (page.isEmpty() ? "" : page + "/");
        // Asks for confirmation before opening, returning to this screen.
        ConfirmLinkScreen.confirmLinkNow(this, URI.create(url));
    }

    private void watch(int from) {
        // Indices outside the combined range are ignored.
        if (from < 0 || from >= spots()) return;
        if (from >= stations.size()) {
            // A branch plays alone, not as part of the line
            WatchScreen.open(spot(from).scene(), 0, null, this);
            return;
        }
        // Stations play as chapters of the whole line, starting from this one
        WatchScreen.openChapters(stations.get(from).scene(),
                stations.stream().map(Spot::scene).toList(), this);
    }

    /** Selects a card and narrates what it now stands for. */
    private void select(int index) {
        // Picking the same stop again does nothing, so there is no rebuild or narration. Arrow
        // keys past either end stop here. Stepping right from the last station moves onto the
        // first branch.
        if (index == selected || index < 0 || index >= spots()) return;
        selected = index;
        // Reruns init so the card's link and buttons match the new stop.
        rebuildWidgets();
        minecraft.getNarrator().saySystemQueued(CommonComponents.joinForNarration(
                spot(index).name(), status(index)));
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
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
    public void extractBackground(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Layering order: blur, menu background, a translucent shade, the panel, then the stage
        // fill 8 in from the panel's sides.
        extractBlurredBackground(gui);
        extractMenuBackground(gui);
        gui.fill(0, 0, width, height, 0x60000000);
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL, ox, oy, ow, oh);
        gui.fill(ox + 8, stageY, ox + ow - 8, stageY + stageH, STAGE);
    }

    private int stationX(int i) {
        int margin = 72;
        // Returns the centre of station i, spread evenly between 72-pixel margins. With ox=0,
        // ow=400 and 5 stations the step is 64: 72, 136, 200, 264, 328. With one station the
        // divisor is clamped to 1, so it sits at the left margin.
        return ox + margin + Math.round((float) i * (ow - 2 * margin) / Math.max(1, stations.size() - 1));
    }

    /** A branch hangs off the road between the station it forks from and the next one. */
    private int branchX(int b) {
        int at = branchAt.get(b);
        // A branch off the last station has no next stretch, so it hangs directly below that
        // station.
        return at + 1 < stations.size() ? (stationX(at) + stationX(at + 1)) / 2 : stationX(at);
    }

    /** How many earlier branches fork from the same station: they stack below it. */
    private int branchRow(int b) {
        // For branchAt [1, 3, 1] the rows are 0, 0 and 1.
        int row = 0;
        for (int i = 0; i < b; i++) {
            row += branchAt.get(i).equals(branchAt.get(b)) ? 1 : 0;
        }
        return row;
    }

    private int branchRows() {
        // Is 0 with no branches; init calls branchY with it only when branches exist.
        int rows = 0;
        for (int b = 0; b < branches.size(); b++) rows = Math.max(rows, branchRow(b) + 1);
        return rows;
    }

    /** Where a branch row sits. */
    private int branchY(int row) {
        // Rows are 30 apart, starting below the station boxes.
        return pathY + box + (compact ? 20 : 34) + row * 30;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Worked out once and reused for the road, labels and boxes this frame.
        int next = nextForYou();

        gui.text(font, title, ox + 8, oy + 6, TITLE_INK, false);
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, INSET, ox + 6, stageY - 2, ow - 12, stageH + 4);

        Component progress = progress();
        gui.text(font, progress, progressX(progress), footerY + 18, TITLE_INK, false);

        // The road runs along the vertical middle of the station boxes.
        int y = pathY + box / 2;

        // The road: a stretch lights once its start is done and its end is done or next
        for (int i = 0; i + 1 < stations.size(); i++) {
            // With stations 0 and 1 done and 2 next, stretches 0–1 and 1–2 light up and 2–3 stays
            // TRACK.
            boolean walked = done(stations.get(i)) && (done(stations.get(i + 1)) || next == i + 1);
            // Each stretch spans only the gap between box edges, 3 pixels tall.
            gui.fill(stationX(i) + box / 2, y - 1, stationX(i + 1) - box / 2, y + 2,
                    walked ? DONE : TRACK);
        }
        for (int b = 0; b < branches.size(); b++) {
            extractBranch(gui, b, y, mouseX, mouseY);
        }

        for (int i = 0; i < stations.size(); i++) {
            Spot station = stations.get(i);
            int x = stationX(i) - box / 2;
            // Station boxes take the current box size; branches are drawn by extractBranch.
            extractStation(gui, i, station, x, pathY, box, done(station), i == next, mouseX, mouseY);

            gui.centeredText(font, station.name().copy().withStyle(ChatFormatting.BOLD),
                    x + box / 2, pathY + box + (compact ? 4 : 6), i == next ? HIGHLIGHT : INK);
            // The scene title under a station appears only in the regular layout.
            if (!compact) {
                gui.centeredText(font, titleOf(station.scene()), x + box / 2, pathY + box + 17, INK_MUTED);
            }
            if (i == next) {
                int above = compact ? 12 : 14;
                gui.centeredText(font, Component.translatable("watch.vineandbarrel.path.next_for_you"),
                        x + box / 2, pathY - above, HIGHLIGHT);
            }
        }

        // The selected stop, in the space left below: its last frame, then what it is and how it stands
        gui.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xC0000000);
        // The preview fills the card's left half, inset 8.
        int px0 = cardX + 8;
        int py0 = cardY + 8;
        int px1 = cardX + cardW / 2;
        int py1 = cardY + cardH - 8;
        // Without a preview there is only the card's background.
        ScenePlayer shown = cardPreview ? preview(selected) : null;
        if (shown != null && previewView != null) {
            gui.fill(px0, py0, px1, py1, 0xFF161B1E);
            ((GuiGraphicsExtractorAccessor) gui).vineandbarrel$guiRenderState().addPicturesInPictureState(
                    new SceneRenderState(shown, previewView, 0.0F,
                            px0, py0, px1, py1, SceneView.scale(shown.scene(), px1 - px0, py1 - py0) * 0.9F,
                            null, null));
        }

        // Starts a new stratum so the card text is drawn over the preview.
        gui.nextStratum();
        Spot spot = spot(selected);
        // Same column as init's textX, so the wiki link lines up with this text.
        int colX = cardPreview ? cardX + cardW / 2 + 12 : cardX + 10;
        gui.text(font, spot.name().copy().withStyle(ChatFormatting.BOLD), colX,
                cardY + (compact ? 9 : 12), INK, true);
        Optional<WatchScene> scene = WatchIndex.INSTANCE.scene(spot.scene());
        // Counts 0 steps when the scene is missing.
        Component steps = Component.translatable("watch.vineandbarrel.steps",
                scene.map(s -> s.steps().size()).orElse(0));
        // A branch's name already is its scene's title: just how long
        if (spot.branch()) {
            gui.text(font, steps, colX, cardY + (compact ? 21 : 24), INK_MUTED, false);
        } else if (compact) {
            // Fold the title and the step count onto one line
            gui.text(font, Component.empty().append(titleOf(spot.scene())).append(" · ").append(steps),
                    colX, cardY + 21, INK_MUTED, false);
        } else {
            gui.text(font, titleOf(spot.scene()), colX, cardY + 24, INK_MUTED, false);
            gui.text(font, steps, colX, cardY + 35, INK_MUTED, false);
        }
        // Uses cardWiki, so the row lands where init's fit check placed it.
        gui.text(font, status(selected), colX, cardY + statusY(spot, cardWiki),
                statusColor(selected), true);

        // Widgets are drawn after the card so buttons sit above its text.
        super.extractRenderState(gui, mouseX, mouseY, partialTick);

        // Any station or branch under the mouse, label included, shows a pointing hand.
        if (spotAt(mouseX, mouseY) >= 0) {
            gui.requestCursor(CursorTypes.POINTING_HAND);
        }
    }

    private void extractBranch(GuiGraphicsExtractor gui, int b, int roadY, int mouseX, int mouseY) {
        Spot branch = branches.get(b);
        int bx = branchX(b);
        int by = branchY(branchRow(b));

        // A 2-pixel stem from just under the road down to the branch box.
        gui.fill(bx, roadY + 2, bx + 2, by, TRACK);
        // Passes the branch's combined index, and done and next are false, so only selection or
        // hover frames it.
        extractStation(gui, stations.size() + b, branch, bx - BRANCH_BOX / 2 + 1, by, BRANCH_BOX,
                false, false, mouseX, mouseY);

        Component name = branch.name().copy().withStyle(ChatFormatting.BOLD);
        // The name reads beside the box, on the left only when the right has no room
        int room = ox + ow - 10 - (bx + 20);
        int labelX = font.width(name) <= room ? bx + 20
                : bx - 16 - font.width(name);
        gui.text(font, name, labelX, by + 3, INK, true);
        branch.note().map(Component::translatable).ifPresent(n -> {
            // A note too wide for its side is left out
            boolean right = labelX > bx;
            if (font.width(n) <= (right ? room : bx - 16 - (ox + 10))) {
                gui.text(font, n, right ? labelX : bx - 16 - font.width(n),
                        by + 14, INK_MUTED, false);
            }
        });
    }

    private Component progress() {
        // Counts done and tracked stations only. If nothing is tracked, nextForYou is -1 and the
        // label reads all done.
        int done = (int) stations.stream().filter(this::done).count();
        int tracked = (int) stations.stream().filter(s -> s.advancement().isPresent()).count();
        return nextForYou() < 0
                ? Component.translatable("watch.vineandbarrel.path.all_done")
                : Component.translatable("watch.vineandbarrel.path.progress", done, tracked);
    }

    /** Right-aligned just left of the Done button. */
    private int progressX(Component progress) {
        // The progress label ends 10 left of the Done button.
        return ox + ow - 8 - DONE_W - 10 - font.width(progress);
    }

    /** The card's wiki link row, just below the lines under the name. */
    private int wikiY(Spot spot) {
        // Gives 47 for a regular station, 36 for a regular branch and 33 in the compact layout, 12
        // under the last line drawn below the name.
        return (!spot.branch() && !compact ? 35 : spot.branch() && !compact ? 24 : 21) + 12;
    }

    /** The status row settles past the wiki link when the two stack, so they never cross. */
    private int statusY(Spot spot, boolean wiki) {
        // A regular station with a link gives max(54, 61) = 61. A regular branch gives max(54, 50)
        // = 54. Compact gives max(35, 47) = 47.
        int plain = compact ? 35 : 54;
        return wiki ? Math.max(plain, wikiY(spot) + 14) : plain;
    }

    private Component status(int index) {
        Spot spot = spot(index);
        // Every branch lands here, having no advancement.
        if (spot.advancement().isEmpty()) {
            return Component.translatable("watch.vineandbarrel.path.optional");
        }
        if (done(spot)) {
            AdvancementHolder holder = advancement(spot);
            // The advancement's title is used only when it has a parent and display info;
            // otherwise it falls back to plain done.
            Optional<Component> name = holder == null || holder.value().parent().isEmpty() ? Optional.empty()
                    : holder.value().display().map(DisplayInfo::title);
            return name
                    .map(n -> (Component) Component.translatable("watch.vineandbarrel.path.done_with", n))
                    .orElseGet(() -> Component.translatable("watch.vineandbarrel.path.done"));
        }
        return index == nextForYou()
                ? Component.translatable("watch.vineandbarrel.path.next_for_you")
                : Component.translatable("watch.vineandbarrel.path.not_yet");
    }

    private int statusColor(int index) {
        Spot spot = spot(index);
        // Colours follow the same order of cases as status.
        return spot.advancement().isEmpty() ? INK_MUTED
                : done(spot) ? DONE
                : index == nextForYou() ? HIGHLIGHT : INK_MUTED;
    }

    /** One stop: an icon on a cell, a frame for next or selected, and a tick when it is done. */
    private void extractStation(GuiGraphicsExtractor gui, int index, Spot spot, int x, int y, int size,
                                boolean done, boolean next, int mouseX, int mouseY) {
        // The hit test is half-open, so a box's right and bottom edges are outside it.
        boolean hover = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;

        // A fill with 2-pixel borders on the top and left and on the bottom and right.
        gui.fill(x, y, x + size, y + size, 0xFF8B8B8B);
        gui.fill(x, y, x + size, y + 2, 0xFF373737);
        gui.fill(x, y, x + 2, y + size, 0xFF373737);
        gui.fill(x, y + size - 2, x + size, y + size, 0xFFFFFFFF);
        gui.fill(x + size - 2, y, x + size, y + size, 0xFFFFFFFF);

        // The next frame wins over selected and hover.
        if (next) {
            gui.outline(x - 2, y - 2, size + 4, size + 4, HIGHLIGHT);
            gui.outline(x - 3, y - 3, size + 6, size + 6, 0xFF000000);
        } else if (index == selected || hover) {
            gui.outline(x - 2, y - 2, size + 4, size + 4, INK);
        }

        // The scene's icon, doubled in the larger boxes
        int scale = size >= 32 ? 2 : 1;
        gui.pose().pushMatrix();
        gui.pose().translate(x + (size - 16 * scale) / 2.0F, y + (size - 16 * scale) / 2.0F);
        gui.pose().scale(scale, scale);
        gui.item(WatchIndex.INSTANCE.icon(spot.scene()), 0, 0);
        gui.pose().popMatrix();

        // Shades tracked stops that are neither done nor next.
        if (!done && !next && spot.advancement().isPresent()) {
            gui.fill(x + 2, y + 2, x + size - 2, y + size - 2, 0x80373737);
        }

        if (done) {
            // A 12×12 badge overlapping the top-right corner, 4 above the box.
            int tx = x + size - 9;
            int ty = y - 4;
            gui.fill(tx, ty, tx + 12, ty + 12, 0xFF3B3B3B);
            gui.outline(tx, ty, 12, 12, INK);
            int[][] tick = new int[][]{ {2, 6}, {3, 7}, {4, 8}, {5, 7}, {6, 6}, {7, 5}, {8, 4}, {9, 3} };
            // Each tick point is a 1×2 fill.
            for (int[] p : tick) gui.fill(tx + p[0], ty + p[1], tx + p[0] + 1, ty + p[1] + 2, INK);
        }
    }

    private int spotAt(double mx, double my) {
        for (int i = 0; i < stations.size(); i++) {
            // The station's hit area includes its label: 14 pixels below in compact, 28 in
            // regular. Stations are tested before branches.
            int x = stationX(i) - box / 2;
            // The label below the box counts too
            if (mx >= x && mx < x + box && my >= pathY && my < pathY + box + (compact ? 14 : 28)) return i;
        }
        for (int b = 0; b < branches.size(); b++) {
            // Same +1 offset that extractBranch uses for the box.
            int x = branchX(b) - BRANCH_BOX / 2 + 1;
            int y = branchY(branchRow(b));
            if (mx >= x && mx < x + BRANCH_BOX && my >= y && my < y + BRANCH_BOX) return stations.size() + b;
        }
        return -1;
    }

    /** The selected stop paused on its own last step; built again only when the selection changes. */
    private @Nullable ScenePlayer preview(int index) {
        // Without a level the cache is left as it was.
        if (minecraft.level == null) return null;
        if (previewFor != index) {
            Optional<WatchScene> scene = WatchIndex.INSTANCE.scene(spot(index).scene());
            preview = null;
            if (scene.isPresent()) {
                preview = new ScenePlayer(scene.get(), minecraft.level);
                // Jumps to the last step index and pauses to hold that frame.
                preview.jumpTo(scene.get().steps().size() - 1);
                preview.setPaused(true);
                previewView = new SceneView(scene.get().view());
            }
            // Recorded even when the scene is missing, so the lookup is not repeated each frame.
            previewFor = index;
        }
        return preview;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click on a stop selects it, and a double click also plays it; either consumes the
        // event.
        int spot = spotAt(event.x(), event.y());
        if (spot >= 0) {
            select(spot);
            if (doubleClick) watch(spot);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The right and left arrow keys step the selection forward and back
        switch (event.key()) {
            // Other keys, including Escape, go to the base screen.
            case GLFW.GLFW_KEY_RIGHT -> select(selected + 1);
            case GLFW.GLFW_KEY_LEFT -> select(selected - 1);
            default -> { return super.keyPressed(event); }
        }
        return true;
    }

    // A text link that underlines and highlights while hovered or focused
    private class WikiLink extends Button {

        private final Component underlined;

        WikiLink(int x, int y, Component message, Button.OnPress onPress) {
            // Sized to the text width and 9 pixels high, so only the text itself is clickable.
            super(x, y, font.width(message), 9, message, onPress, DEFAULT_NARRATION);
            this.underlined = ComponentUtils.mergeStyles(
                    message, Style.EMPTY.withUnderlined(true));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
            boolean lit = isHoveredOrFocused();
            // When hovered or focused: underlined, HIGHLIGHT and shadowed; otherwise muted with no
            // shadow.
            gui.text(font, lit ? underlined : getMessage(), getX(), getY(), lit ? HIGHLIGHT : INK_MUTED, lit);
        }
    }

    @Override
    public Component getNarrationMessage() {
        // Reads the screen title, then the selected stop's name and status.
        return CommonComponents.joinForNarration(title, spot(selected).name(), status(selected));
    }
}
