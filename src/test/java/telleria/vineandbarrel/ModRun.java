/*
 * Gives every test the same way into a running game. server() starts the mod and its server
 * through the launcher, and every other helper goes through it, so whichever helper a test calls
 * first brings the run up. area() hands out build sites that do not overlap, player() joins a
 * server-side player with a packet listener, and client() links a local client to that listener,
 * so player() must run before client() for the same player.
 */
package telleria.vineandbarrel;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

/**
 * The mod started once per test run, the way the launcher starts it, with the running server, a
 * fresh piece of its level for each test, players joined to it and a joined player's client.
 */
public final class ModRun {
    /**
     * Counts the corners handed out so far; it is atomic so tests on several threads still get
     * distinct numbers.
     */
    private static final AtomicInteger AREAS = new AtomicInteger();

    private ModRun() {
    }

    public static MinecraftServer server() {
        return Launcher.start(Path.of("target", "test-run"));
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    /** A corner of the level no other test uses, at y 64; tests build around it. */
    public static BlockPos area() {
        server();
        // Corners sit 64 blocks apart along x at y 64: the first call gives (0, 64, 0), the second
        // (64, 64, 0), the third (128, 64, 0).
        return new BlockPos(AREAS.getAndIncrement() * 64, 64, 0);
    }

    /** A player who has joined the server, standing at {@code pos}. */
    public static ServerPlayer player(GameType mode, BlockPos pos) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "tester");
        ServerPlayer player = new ServerPlayer(server(), level(), profile, ClientInformation.createDefault());
        // The listener is not kept here, because Minecraft's listener constructor attaches itself
        // as the player's connection, and client() later links to that connection.
        new ServerGamePacketListenerImpl(server(), new Connection(PacketFlow.SERVERBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
        player.setGameMode(mode);
        // Adding 0.5 on x and z puts the player in the middle of the block rather than on its
        // corner.
        player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return player;
    }

    /** The joined player's client in a single-player game: its local player, and a local channel to the server. */
    public static Minecraft client(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setSingleplayerServer(server());
        minecraft.player = new LocalPlayer(new ClientLevel(level().dimension(), level().dimensionType(),
                level().registryAccess(), 0), player.getGameProfile());
        Connection channel = new Connection(PacketFlow.CLIENTBOUND);
        // The client-bound end is linked straight to the server listener that player() attached,
        // with no network in between.
        channel.connectLocal(player.connection);
        ClientPacketListener connection = new ClientPacketListener(channel);
        minecraft.setConnection(connection);
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, connection);
        return minecraft;
    }

    /** Runs the server for {@code ticks} ticks. */
    public static void tick(int ticks) {
        level().tickTime(ticks);
    }
}
