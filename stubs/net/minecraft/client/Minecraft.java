// Stand-in for Minecraft's Minecraft: the client, with no window, world or sound; enough for screens and registrations.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine(null, new ParticleResources());
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable HitResult hitResult;
    private @Nullable ClientPacketListener connection;
    private @Nullable MinecraftServer singleplayerServer;
    /**
     * The partial tick is fixed at 1.0 here, whereas Minecraft's tracker gives each frame's
     * fraction of a tick.
     */
    private final DeltaTracker deltaTracker = new DeltaTracker.Fixed(1.0F);
    private final ModelManager modelManager = new ModelManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final GameNarrator narrator = new GameNarrator();
    private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private int windowWidth = 427;
    private int windowHeight = 240;

    protected Minecraft() {
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        // Created on first call here; in Minecraft the instance is set when the client starts and
        // getInstance only returns it.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** Stand-in only: what a joined world would set. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Stand-in only: the integrated server of a single-player world. */
    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public @Nullable Entity getCameraEntity() {
        // Always the player here; Minecraft returns its own camera entity, which differs while
        // spectating another entity.
        return player;
    }

    public boolean isPaused() {
        // Always false here; Minecraft reports true while a single-player game is paused.
        return false;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    public PlayerSkinRenderCache playerSkinRenderCache() {
        return playerSkinRenderCache;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The GUI size screens are laid out for (there is no window). */
    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }
}
