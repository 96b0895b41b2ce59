// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection, game mode, stats, advancements and respawn point.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile gameProfile;
    public final ServerPlayerGameMode gameMode;
    public @Nullable ServerGamePacketListenerImpl connection;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private @Nullable PlayerAdvancements advancements;
    private @Nullable RespawnConfig respawnConfig;
    private long lastActionTime = System.currentTimeMillis();
    private int sleepCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level);
        this.server = server;
        this.gameProfile = profile;
        this.uuid = profile.id();
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return net.minecraft.network.chat.Component.literal(gameProfile.name());
    }

    @Override
    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    /** Whether the client decides this player's movement (a real client); test players are not. */
    public boolean isClientAuthoritative() {
        return true;
    }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = new PlayerAdvancements(this, server.getAdvancements());
        return advancements;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Unlocks the recipes in the player's recipe book; returns how many were new. */
    public int awardRecipes(java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes) {
        int added = 0;
        for (var recipe : recipes) {
            if (!recipeBook.contains(recipe.id())) {
                recipeBook.add(recipe.id());
                added++;
            }
        }
        return added;
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }

    public @Nullable RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(@Nullable RespawnConfig config, boolean showMessage) {
        // The showMessage flag is ignored here, while the game tells the player that the respawn
        // point was set when it asks to.
        this.respawnConfig = config;
    }

    public boolean canHarmPlayer(Player other) {
        // Checks spectators only, leaving out the server's PvP setting and team friendly fire,
        // which the game also checks.
        return !isSpectator() && !other.isSpectator();
    }

    // === Ticking (done by the connection in the game, so by tests here) ===

    public void doTick() {
        tick();
    }

    @Override
    public void tick() {
        super.tick();
        if (isSleeping()) sleepCounter = Math.min(100, sleepCounter + 1);
        else sleepCounter = 0;
    }

    public int getSleepTimer() {
        return sleepCounter;
    }

    @Override
    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    @Override
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        super.stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers);
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    public long getLastActionTime() {
        return lastActionTime;
    }

    public void resetLastActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (getAbilities().invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, amount);
    }

    public void forceSetRotation(float yRot, boolean relativeY, float xRot, boolean relativeX) {
        setYRot(relativeY ? getYRot() + yRot : yRot);
        setXRot(relativeX ? getXRot() + xRot : xRot);
    }

    /** Moving players through the server, as a dimension change would, is not supported: the player just moves. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<?> relatives, float yRot,
                              float xRot, boolean resetCamera) {
        if (level != level()) {
            level().removeEntity(this);
            level.addFreshEntity(this);
        }
        // The relatives set and resetCamera are ignored, so the coordinates and rotations always
        // count as absolute, unlike the game, which applies relative flags.
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    /** Copies what survives a respawn from the old player: attachments that copy on death, experience, game mode. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        old.attachments().forEach((type, value) -> {
            if (keepEverything || type.copyOnDeath()) attachments().put(type, value);
        });
        setGameMode(old.gameMode());
        if (keepEverything) {
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
            getInventory().clearContent();
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) {
                getInventory().setItem(i, old.getInventory().getItem(i).copy());
            }
        }
        respawnConfig = old.respawnConfig;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
