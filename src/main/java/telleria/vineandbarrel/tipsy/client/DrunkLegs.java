package telleria.vineandbarrel.tipsy.client;

import telleria.vineandbarrel.tipsy.Blackout;
import telleria.vineandbarrel.tipsy.DrunkWalk;
import telleria.vineandbarrel.tipsy.Tipsy;
import telleria.vineandbarrel.tipsy.TipsyGait;
import telleria.vineandbarrel.tipsy.TipsyLevels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Drunk legs: the swaying walk, the double-tap sprint, and the lean into turns. */
public final class DrunkLegs {
    private static final DrunkWalk WALK = new DrunkWalk();

    /** Body lean in degrees, this tick and the last. */
    private static float lean, leanO;

    /** Last tick's movement heading, for telling a turn from a line. */
    private static float headingO;

    private DrunkLegs() {}

    /** Whether this player walks drunk at all. */
    static boolean walksDrunk(Player player) {
        return DrunkWalk.walksDrunk(player);
    }

    /** Steers the walk, and turns a double tap forward into a sprint for a drunk walker. */
    static void onMovementInput(Player player, ClientInput input) {
        Input keys = input.keyPresses;
        // The tap is read before step() rewrites the move vector, so it sees the raw forward
        // input.
        boolean tapped = WALK.doubleTap(input.moveVector.y > 1e-5f, keys.shift() || keys.backward(),
            Minecraft.getInstance().options.sprintWindow().get());
        input.moveVector = WALK.step(player, input.moveVector, TipsyClient.stumbleLurch(player, 0));
        // The Input is rebuilt with sprint set and every other key kept. This is done only when
        // sprint is not already held.
        if (tapped && walksDrunk(player) && !keys.sprint()) {
            input.keyPresses = new Input(keys.forward(), keys.backward(), keys.left(), keys.right(),
                keys.jump(), keys.shift(), true);
        }
    }

    static void reset() {
        WALK.reset();
        lean = 0;
        leanO = 0;
        headingO = 0;
    }

    static void tick(LocalPlayer player) {
        // The old lean is saved before the update, for per-frame interpolation.
        leanO = lean;

        // The heading from the movement that happened, not from the keys.
        Vec3 motion = player.position().subtract(player.xo, player.yo, player.zo);
        float heading = TipsyGait.heading(motion.x, motion.z, headingO);
        float turning = TipsyGait.turning(headingO, heading);
        // The old heading is replaced only after the turn has been measured against it.
        headingO = heading;

        float target = 0;
        // Leaning into turns only on the ground, and not while blacked out.
        if (Tipsy.getLevel(player) > 0
            && !Blackout.isOut(player)
            && player.onGround()) {
            target = TipsyGait.leanTarget(turning, TipsyLevels.at(Tipsy.getLevel(player)).legs().leanDegrees());
        }
        lean = TipsyGait.ease(lean, target);
    }

    /** The eased lean, plus a roll from the walking legs. */
    static float lean(LocalPlayer player, float partial) {
        float step = 0;
        // Step roll applies only to a drunk walker with a level above 0.
        if (Tipsy.getLevel(player) > 0 && walksDrunk(player)) {
            step = TipsyGait.OWN_STEP_SHARE * TipsyGait.stepRoll(player.walkAnimation.position(partial),
                player.walkAnimation.speed(partial),
                TipsyLevels.at(Tipsy.getLevel(player)).legs().stepRoll());
        }
        // The step roll is added on top of the interpolated lean, not eased.
        return Mth.lerp(partial, leanO, lean) + step;
    }

}
