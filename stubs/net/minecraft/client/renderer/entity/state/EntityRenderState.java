// Stand-in for Minecraft's EntityRenderState: what an entity renderer reads from its entity.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public float shadowRadius;
    public final List<Object> shadowPieces = new ArrayList<>();
    public @Nullable Component nameTag;
}
