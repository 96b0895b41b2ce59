// Stand-in for Fabric API's ServerLifecycleEvents: the server start/stop and data pack events this mod hooks.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Unlike Fabric API, this stub has no SERVER_STOPPING or START_DATA_PACK_RELOAD event; only the
 * five shown here exist.
 */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {
    }

    public static final Event<ServerStarting> SERVER_STARTING = EventFactory.createArrayBacked(ServerStarting.class,
            listeners -> server -> {
                for (ServerStarting listener : listeners) listener.onServerStarting(server);
            });

    public static final Event<ServerStarted> SERVER_STARTED = EventFactory.createArrayBacked(ServerStarted.class,
            listeners -> server -> {
                for (ServerStarted listener : listeners) listener.onServerStarted(server);
            });

    public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class,
            listeners -> server -> {
                for (ServerStopped listener : listeners) listener.onServerStopped(server);
            });

    /** Fired for each player the data pack contents are sent to: joined is true on join, false after a reload. */
    public static final Event<SyncDataPackContents> SYNC_DATA_PACK_CONTENTS = EventFactory.createArrayBacked(
            SyncDataPackContents.class, listeners -> (player, joined) -> {
                for (SyncDataPackContents listener : listeners) listener.onSyncDataPackContents(player, joined);
            });

    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = EventFactory.createArrayBacked(
            EndDataPackReload.class, listeners -> (server, resourceManager, success) -> {
                for (EndDataPackReload listener : listeners) listener.endDataPackReload(server, resourceManager, success);
            });

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }

    @FunctionalInterface
    public interface SyncDataPackContents {
        void onSyncDataPackContents(ServerPlayer player, boolean joined);
    }

    @FunctionalInterface
    public interface EndDataPackReload {
        /**
         * Fabric API passes a LifecycledResourceManager here, where this stub takes the plainer
         * ResourceManager.
         */
        void endDataPackReload(MinecraftServer server, ResourceManager resourceManager, boolean success);
    }
}
