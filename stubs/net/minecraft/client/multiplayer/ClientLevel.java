// Stand-in for Minecraft's ClientLevel: the client's copy of a level, with its players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, long seed) {
        super(true, dimension, dimensionType, registryAccess, seed);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    @Override
    public @Nullable MinecraftServer getServer() {
        return null;
    }
}
