// Stand-in for Minecraft's EntityRenderState (with Fabric's render-state data): what an entity renderer reads from its entity.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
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
    private final Map<RenderStateDataKey<?>, Object> data = new IdentityHashMap<>();

    /** Fabric's extra data on render states (FabricRenderState). */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    public <T> void setData(RenderStateDataKey<T> key, @Nullable T value) {
        if (value == null) data.remove(key);
        else data.put(key, value);
    }

    public void clearData() {
        data.clear();
    }
}
