package telleria.vineandbarrel.advancement;

import java.util.function.Supplier;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.drink.DrankTogether;
import telleria.vineandbarrel.platform.registry.DeferredRegister;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The deferred registry for Vine and Barrel's custom advancement criterion triggers, collected in
 * {@link #TRIGGERS} and registered to {@code Registries.TRIGGER_TYPE} via {@link DeferredRegister}.
 */
public final class VBAdvancements {

    /**
     * Each entry registers under the mod namespace, for example vineandbarrel:tapped_barrel.
     * Advancement JSON refers to that id.
     */
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, VineAndBarrel.MODID);

    /** Used by {@code first_brew}. */
    public static final Supplier<VBTrigger> BREWED = TRIGGERS.register("brewed", VBTrigger::new);
    /** Drink together: awarded to every player of a {@code DrankTogether} event. */
    public static final Supplier<VBTrigger> CHEERS = TRIGGERS.register("cheers", VBTrigger::new);
    /** Used by {@code sleep_it_off}. */
    public static final Supplier<VBTrigger> SLEPT_IT_OFF = TRIGGERS.register("slept_it_off", VBTrigger::new);
    /** Used by {@code where_am_i}. */
    public static final Supplier<VBTrigger> BLACKED_OUT = TRIGGERS.register("blacked_out", VBTrigger::new);
    /** Ending-aware wake-up, used per ending id by {@code lost_weekend}. */
    public static final Supplier<BlackoutTrigger> WOKE_UP = TRIGGERS.register("woke_up", BlackoutTrigger::new);
    /** A barrel tapped by the player, checked by age/village/home-brewed; used by {@code patience_pays} and {@code on_tap}. */
    public static final Supplier<TappedBarrelTrigger> TAPPED_BARREL = TRIGGERS.register("tapped_barrel", TappedBarrelTrigger::new);

    /**
     * Static registry holder only.
     */
    private VBAdvancements() {
    }

    /**
     * Registers the custom triggers and the {@code DrankTogether} listener.
     */
    public static void register() {
        // The deferred triggers are registered before the listener that fires CHEERS is added.
        TRIGGERS.register();
        // Cheers: award every player who drank together.
        DrankTogether.addListener(event -> {
            // Every participant gets CHEERS. An empty player list awards nothing.
            for (Player player : event.players()) {
                award(CHEERS, player);
            }
        });
    }

    /**
     * Fires {@code trigger} for {@code player} if they're a server player; otherwise does nothing.
     */
    public static void award(Supplier<VBTrigger> trigger, Player player) {
        // Non-server players, such as client-side instances, are skipped silently, so callers may
        // pass any Player.
        if (player instanceof ServerPlayer serverPlayer) {
            trigger.get().trigger(serverPlayer);
        }
    }
}
