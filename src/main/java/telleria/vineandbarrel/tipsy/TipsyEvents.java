package telleria.vineandbarrel.tipsy;

import telleria.vineandbarrel.advancement.VBAdvancements;
import telleria.vineandbarrel.world.village.TavernKeeper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBedBlock;

import org.jspecify.annotations.Nullable;

/**
 * Every callback Tipsy listens to, as plain static methods.
 */
public final class TipsyEvents {

	private TipsyEvents() {
	}

	/**
	 * Server-side entity tick: tavern keepers, the blackout, going under, and the Tipsy effect itself.
	 */
	public static void onEntityTick(Entity tickingEntity) {
		// Runs on the server only, and only for living entities.
		if (!(tickingEntity instanceof LivingEntity entity) || entity.level().isClientSide()) {
			return;
		}
		if (entity instanceof Villager barkeep) {
			TavernKeeper.tick(barkeep);
		}
		if (entity instanceof ServerPlayer blackout && TipsyRegistry.BLACKOUT.has(blackout)) {
			Blackout.tick(blackout);
		}
		if (entity instanceof ServerPlayer downer && TipsyRegistry.GOING_UNDER.has(downer)) {
			GoingUnder.tick(downer);
		}

		// With Tipsy disabled, the effect is removed.
		boolean tipsy = entity.hasEffect(TipsyRegistry.TIPSY);
		// Done before the check below, so with Tipsy disabled only leftover drink state can keep
		// the entity ticking.
		if (tipsy && !TipsyConfig.enabled()) {
			entity.removeEffect(TipsyRegistry.TIPSY);
			tipsy = false;
		}
		// Keep ticking while anything drink-related is still on the entity.
		if (tipsy || TipsyRegistry.HEAVY_EFFECTS_OWNED.has(entity) || TipsyRegistry.LEGS.has(entity)
				|| TipsyRegistry.DRINK_BUFFS.has(entity)
				|| entity instanceof Player && TipsyRegistry.SYNCED_LEVEL.getExisting(entity) != null) {
			// A player who still has a synced level keeps ticking here, even with nothing else
			// left.
			Tipsy.tick(entity);
		}
	}

	/** A sobering drink takes a level off and eases the hangover. */
	public static void onFinishUsingItem(LivingEntity entity, ItemStack item) {
		if (Tipsy.isSoberingDrink(item)) {
			Tipsy.lowerLevel(entity);
			Hangover.onSoberingDrink(entity);
		}
	}

	/**
	 * A real wake-up from sleep clears Tipsy and may start a hangover, depending on the level slept
	 * off. Blacked-out players are left out.
	 */
	public static void onWakeUp(Player player, boolean wakeImmediately, boolean updateLevel) {
		// If either flag is set, this was not a finished sleep. A blacked-out player is left alone
		// entirely.
		if (wakeImmediately || updateLevel || Blackout.isOut(player)) {
			return;
		}
		// Read before clear, which drops the level. The advancement and afterSleep both need the
		// level that was slept off.
		int before = Tipsy.getLevel(player);
		if (before > 0) {
			VBAdvancements.award(VBAdvancements.SLEPT_IT_OFF, player);
		}
		Tipsy.clear(player);
		Hangover.start(player, Hangover.afterSleep(before));
	}

	/**
	 * A blacked-out player keeps sleeping as long as their sleeping position is still a bed.
	 */
	public static boolean keepsSleeping(Player player) {
		// No sleeping position, or a block there that is no longer a bed, ends the sleep.
		return Blackout.isOut(player)
				&& player.getSleepingPos()
						.map(bed -> player.level().getBlockState(bed).getBlock() instanceof AbstractBedBlock)
						.orElse(false);
	}

	/**
	 * While blacked out, fall damage and damage from entities are cancelled, unless it bypasses
	 * invulnerability.
	 */
	public static boolean cancelsIncomingDamage(LivingEntity entity, DamageSource source) {
		// Applies only to players, and only while they are out. Damage with neither an attacking
		// nor a direct entity, other than falling, still lands.
		return entity instanceof Player player && Blackout.isOut(player)
				&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				&& (source.is(DamageTypeTags.IS_FALL) || source.getEntity() != null
						|| source.getDirectEntity() != null);
	}

	/**
	 * A cut-off player can't trade: the trader refuses on the server, and the interaction is consumed
	 * on both sides so the trade screen never opens.
	 */
	public static @Nullable InteractionResult onEntityInteract(Player player, Entity target) {
		// Returning null leaves the interaction to go on as usual.
		if (target instanceof AbstractVillager trader && Rowdy.cutOff(player)) {
			if (!player.level().isClientSide()) {
				Rowdy.refuse(trader);
			}
			return InteractionResult.SUCCESS;
		}
		return null;
	}

}
