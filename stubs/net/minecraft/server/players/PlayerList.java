// Stand-in for Minecraft's PlayerList: the players on the server, joining, leaving and respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** The player joins: listed and added to its level. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        // Only lists the player and adds it to its level in this stub, while Minecraft's also
        // loads saved data and sends the login packets.
        if (!players.contains(player)) players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /**
     * A new player in the old one's place (at its respawn point when it has one), carrying what
     * survives death; the old one is removed.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.remove(reason);
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        ServerLevel level = config != null && server.getLevel(config.respawnData().globalPos().dimension()) != null
                ? server.getLevel(config.respawnData().globalPos().dimension()) : server.overworld();
        ServerPlayer reborn = new ServerPlayer(server, level, player.getGameProfile(), ClientInformation.createDefault());
        reborn.connection = player.connection;
        reborn.restoreFrom(player, keepAllPlayerData);
        // This stub never checks that the respawn block still stands, and without a config the
        // player stays where it died; Minecraft sends it to the level's shared spawn in both
        // cases.
        if (config != null) {
            var pos = config.respawnData().globalPos().pos();
            reborn.snapTo(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 0.0F, 0.0F);
        } else {
            reborn.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        }
        players.add(reborn);
        level.addFreshEntity(reborn);
        return reborn;
    }

}
