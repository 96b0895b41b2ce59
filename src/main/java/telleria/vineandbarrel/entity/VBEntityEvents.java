package telleria.vineandbarrel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.fox.Fox;

/** Entity event hooks. */
public final class VBEntityEvents {
    private VBEntityEvents() {
    }

    /**
     * Gives a fox joining a server level the grape picking goal, once: a fox that already has the
     * goal doesn't get a second one.
     */
    public static void onJoinLevel(Entity entity) {
        // Goals are added only on the server side. A fox that already has the goal is left alone,
        // so joining again doesn't add a second copy.
        if (!entity.level().isClientSide() && entity instanceof Fox fox
                && fox.goalSelector.getAvailableGoals().stream()
                .noneMatch(goal -> goal.getGoal() instanceof FoxPickGrapesGoal)) {
            fox.goalSelector.addGoal(FoxPickGrapesGoal.PRIORITY, new FoxPickGrapesGoal(fox));
        }
    }
}
