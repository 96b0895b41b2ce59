// Stand-in for Minecraft's Mob: goal selectors (holding goals), look control, navigation, AI flag and persistence.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final LookControl lookControl;
    protected final PathNavigation navigation;
    private boolean noAi;
    private boolean persistenceRequired;
    private @Nullable LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this);
        registerGoals();
    }

    protected void registerGoals() {
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        return groupData;
    }

    /**
     * Plays nothing in this stub, unlike Minecraft's Mob, which plays the mob's ambient sound when
     * it has one.
     */
    public void playAmbientSound() {
    }

    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Goes straight to mobInteract in this stub, whereas Minecraft's Mob first handles leads and
     * similar checks before falling back to mobInteract.
     */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }
}
