package telleria.vineandbarrel.fabric.client;

import telleria.vineandbarrel.tipsy.client.TipsyClient;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * Render-state keys for the drunk sway: the body pose, and whether a pose was pushed.
 */
public final class TipsySway {
    /**
     * Ids carry the mod namespace to keep them apart from other mods' render-state keys.
     */
    public static final RenderStateDataKey<TipsyClient.BodyPose> POSE =
            RenderStateDataKey.create(() -> "vineandbarrel:tipsy_body_pose");
    public static final RenderStateDataKey<Boolean> PUSHED =
            RenderStateDataKey.create(() -> "vineandbarrel:tipsy_sway_pushed");

    private TipsySway() {}
}
