// Stand-in for Minecraft's AvatarRenderState: a player-like entity's render state (the mod mixes data into it).
package net.minecraft.client.renderer.entity.state;

import org.jspecify.annotations.Nullable;
import telleria.vineandbarrel.tipsy.BlackoutPose;

/** Implements the mod's BlackoutCarrier with the fields its AvatarRenderStateMixin adds (the stand-in applies no mixins). */
public class AvatarRenderState extends HumanoidRenderState implements telleria.vineandbarrel.tipsy.client.TipsyClient.BlackoutCarrier {
    public int id;
    private BlackoutPose.@Nullable Body vineandbarrel$blackout;
    private float vineandbarrel$balance;
    private float vineandbarrel$windup;

    @Override
    public BlackoutPose.@Nullable Body vineandbarrel$blackout() {
        return vineandbarrel$blackout;
    }

    @Override
    public void vineandbarrel$setBlackout(BlackoutPose.@Nullable Body pose) {
        vineandbarrel$blackout = pose;
    }

    @Override
    public float vineandbarrel$balance() {
        return vineandbarrel$balance;
    }

    @Override
    public void vineandbarrel$setBalance(float balance) {
        vineandbarrel$balance = balance;
    }

    @Override
    public float vineandbarrel$windup() {
        return vineandbarrel$windup;
    }

    @Override
    public void vineandbarrel$setWindup(float windup) {
        vineandbarrel$windup = windup;
    }
}
