/*
 * Drives one client-side mannequin through a scripted scene. Callers set goals with teleport,
 * walkTo, lookAt, drink, hold and swing, and each tick moves position, body yaw, head yaw and
 * pitch toward those goals. The fields here hold the real pose; apply copies it onto the entity,
 * offset by the scene origin, both before and after the entity's own tick. Walking takes
 * precedence over looking, and drinking adds a pitch tilt on top of either.
 */
package telleria.vineandbarrel.watch.client;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One named brewer in a scene. A client mannequin, because that is the one entity a player
 * body already knows how to render; its skin is the viewer's or one picked from its id, and
 * its movement comes entirely from here.
 */
final class SceneFigure {
	/** Eye height of a standing player, used to aim the pitch. */
	private static final float EYE_HEIGHT = 1.62F;
	/**
	 * Most degrees body or head yaw may turn per tick, so a half turn of 180 degrees takes ten
	 * ticks.
	 */
	private static final float TURN_SPEED = 18.0F;

	/**
	 * Static and decremented for each figure, so every figure gets a distinct negative id.
	 */
	private static int nextId = -1_000_000;

	private final Brewer entity;

	private Vec3 pos;
	private float yaw;
	private float headYaw;
	private float pitch;

	private @Nullable Vec3 lookAt;

	/**
	 * A walk runs from walkFrom to walkTarget over walkTicks ticks, and walked counts the ticks
	 * done; walkTicks of zero means standing still.
	 */
	private Vec3 walkFrom;
	private Vec3 walkTarget = Vec3.ZERO;
	private int walkTicks;
	private int walked;

	private boolean broken;
	private int drinking;

	SceneFigure(Level level, String id, boolean viewerSkin, Vec3 pos, float yaw) {
		// A name-based UUID gives the same id the same default skin every time, while a null skin
		// means the viewer's.
		this.entity = new Brewer(level, viewerSkin ? null
			: DefaultPlayerSkin.get(UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8))));
		this.entity.setId(nextId--);
		this.pos = pos;
		this.walkFrom = pos;
		this.headYaw = yaw;
		this.yaw = yaw;
		apply();
		// Without this step, the first interpolated frame would slide from the entity's initial
		// position instead of starting at the spawn pose.
		this.entity.setOldPosAndRot();
		this.entity.yBodyRotO = this.entity.yBodyRot;
		this.entity.yHeadRotO = this.entity.yHeadRot;
	}

	ClientMannequin entity() {
		return this.entity;
	}

	Vec3 pos() {
		return this.pos;
	}

	void teleport(Vec3 to, float facing) {
		this.walkFrom = to;
		this.pos = to;
		this.walked = 0;
		this.walkTicks = 0;
		this.headYaw = facing;
		this.yaw = facing;
		this.lookAt = null;
	}

	void walkTo(Vec3 to, int ticks) {
		this.walkFrom = this.pos;
		this.walkTicks = ticks;
		this.walked = 0;
		Vec3 delta = to.subtract(this.pos);
		// No ticks, or a horizontal move under a centimetre (squared distance 1.0E-4), jumps
		// straight to the target.
		if (ticks <= 0 || delta.horizontalDistanceSqr() < 1.0E-4) {
			this.pos = to;
			this.walkTicks = 0;
		} else {
			this.walkTarget = to;
		}
	}

	void lookAt(Vec3 target, boolean instant) {
		this.lookAt = target;
		if (instant) {
			// A non-instant look leaves turning to tick, at the capped speed.
			this.headYaw = this.yaw = yawTo(target);
			this.pitch = pitchTo(target);
		}
	}

	void hold(ItemStack stack) {
		this.entity.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
	}

	void drink(int ticks) {
		this.drinking = ticks;
	}

	boolean isDrinking() {
		return this.drinking > 0;
	}

	void swing() {
		this.entity.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
	}

	void tick() {
		this.entity.commonTick();
		// Copies this tick's starting pose into the old values so rendering interpolates from it.
		this.entity.yBodyRotO = this.entity.yBodyRot;
		this.entity.yHeadRotO = this.entity.yHeadRot;

		if (this.walkTicks > 0) {
			this.walked++;
			// For example, with 20 walk ticks and 5 walked, progress is 0.25, a quarter of the
			// way.
			float progress = Math.min(1.0F, (float) this.walked / this.walkTicks);
			this.pos = this.walkFrom.lerp(this.walkTarget, progress);
			Vec3 delta = this.walkTarget.subtract(this.walkFrom);
			// Minecraft yaw zero faces +z, so moving along +z gives 90 - 90 = 0 and moving along
			// +x gives -90.
			float heading = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
			this.yaw = approach(this.yaw, heading);
			this.headYaw = approach(this.headYaw, heading);
			this.pitch = Mth.approach(this.pitch, 0.0F, 6.0F);
			if (this.walked >= this.walkTicks) {
				this.walkTicks = 0;
			}
		} else if (this.lookAt != null) {
			this.yaw = approach(this.yaw, yawTo(this.lookAt));
			this.headYaw = approach(this.headYaw, yawTo(this.lookAt));
			this.pitch = Mth.approach(this.pitch, pitchTo(this.lookAt), 8.0F);
		}

		if (this.drinking > 0) {
			this.drinking--;
			// Negative pitch tilts the head up; drinking pulls toward -25 degrees at 8 per tick,
			// over any look pitch.
			this.pitch = Mth.approach(this.pitch, -25.0F, 8.0F);
		}

		apply();
		if (!this.broken) {
			try {
				this.entity.tick();
			} catch (RuntimeException e) {
				// The entity's own tick can fail outside a level; everything needed ran above,
				// so stop trying after the first failure.
				this.broken = true;
				VineAndBarrel.LOGGER.warn("Watch it: the figure can't tick outside a level", e);
			}
			// Reapplies because the entity's own tick may have moved or turned it.
			apply();
		}
	}

	private void apply() {
		Vec3 at = ScenePlayer.PARTICLE_ORIGIN.add(this.pos);
		this.entity.setPos(at.x, at.y, at.z);
		this.entity.setYRot(this.yaw);
		this.entity.setYBodyRot(this.yaw);
		this.entity.setYHeadRot(this.headYaw);
		this.entity.setXRot(this.pitch);
	}

	private float yawTo(Vec3 target) {
		Vec3 d = target.subtract(this.pos);
		return (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
	}

	private float pitchTo(Vec3 target) {
		Vec3 d = target.subtract(this.pos.add(0.0, EYE_HEIGHT, 0.0));
		// Negated because Minecraft pitch is positive downward: a target 1.62 above the eyes and
		// 1.62 away gives -45.
		return (float) -(Mth.atan2(d.y, d.horizontalDistance()) * Mth.RAD_TO_DEG);
	}

	private static float approach(float from, float to) {
		// wrapDegrees takes the short way round: from 170 to -170 the difference wraps to 20,
		// clamped to 18, giving 188.
		return from + Mth.clamp(Mth.wrapDegrees(to - from), -TURN_SPEED, TURN_SPEED);
	}

	/** A mannequin with a fixed or the viewer's skin and nothing shown below its name. */
	private static final class Brewer extends ClientMannequin {
		private final @Nullable PlayerSkin skin;

		Brewer(Level level, @Nullable PlayerSkin skin) {
			super(level, Minecraft.getInstance().playerSkinRenderCache());
			this.skin = skin;
			// The entity's own tick then does not pull it downward between applies.
			setNoGravity(true);
		}

		@Override
		public PlayerSkin getSkin() {
			if (this.skin != null) {
				return this.skin;
			}
			LocalPlayer player = Minecraft.getInstance().player;
			// Without a fixed skin, uses the viewer's, or the mannequin default when no player
			// exists.
			return player != null ? player.getSkin() : super.getSkin();
		}

		/**
		 * Null shows nothing below the name.
		 */
		public @Nullable Component belowNameDisplay() {
			return null;
		}
	}
}
